/*
 * Plain mutable holder with no methods; every field is public and keeps its Java default (null, 0
 * or false) until the player sets it.
 */
package unnamed;

/**
 * 一次播放中累计的统计值，由播放器设置，ReportUtil读取
 */
public class ReportAssistant {
	public String infoHashId;
	public String serverIp;
	public String playerType;
	public String clarity;
	public int stype;
	public String mediaType;
	public String mediaId;
	public String serialId;
	public boolean lian;
	public int retryCount;

	public long firstBufferTime;
	public long currentNetRate;

	public long playStartPosition;
	public long playEndPosition;
	public long dragStartPosition;
	public long bufferingPosition;

	/**
	 * The stuck and pause groups each pair start and end times with a count and a running total.
	 */
	public long startStuckTime;
	public long endStuckTime;
	public long lastStuckTime;
	public int stuckNum;
	public long totalStuckTime;

	public long startPauseTime;
	public long endPauseTime;
	public long totalPauseTime;
	public int pauseNum;
}
