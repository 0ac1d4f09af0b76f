package unnamed;

/**
 * Thrown by DiskBasedCache.hexToBytes for a string that is not hex.
 */
public class HexFormatException extends Exception {
	public HexFormatException(String message) {
		super(message);
	}
}
