/*
 * One public static string, initially empty, that any class can read or replace with no
 * synchronization.
 */
package unnamed;

public final class SharedStrings {
	public static String sharedText = "";
}
