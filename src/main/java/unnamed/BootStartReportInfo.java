/*
 * Public fields only: the booleans default to false, bootTime to 0, and the strings to null.
 */
package unnamed;

/**
 * 启动时间上报
 */
public class BootStartReportInfo {
	public String bootType;
	public boolean noUi;
	public long bootTime;
	public String ok;
	public String screenResolution;
	public String reportProtocol;
	public boolean postBack;
}
