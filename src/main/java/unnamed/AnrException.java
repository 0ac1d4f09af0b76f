package unnamed;

/**
 * An application-not-responding event; its stack trace is what DiskBasedCache.writeAnrTrace writes.
 */
public class AnrException extends Exception {
}
