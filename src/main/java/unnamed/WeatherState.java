package unnamed;

public final class WeatherState {
	/**
	 * Shared static state, starting with an empty name and not loaded.
	 */
	public static String cityName = "";
	public static boolean loaded = false;
}
