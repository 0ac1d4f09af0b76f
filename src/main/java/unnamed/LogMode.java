/*
 * Integer constants that PlayerLogger compares against to choose between writing entries at once
 * and buffering them in memory.
 */
package unnamed;

public final class LogMode {
	public static final int DIRECT_MODE = 1;// 直接模式，日志内容不缓存
	public static final int BUFFERED_MODE = 2;// 缓存模式，日志内容缓存在内存中
	@SuppressWarnings("unused")
	private static final int[] allModes = { LogMode.DIRECT_MODE, LogMode.BUFFERED_MODE };

	protected LogMode() {
	}
}
