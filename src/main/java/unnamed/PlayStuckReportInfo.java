package unnamed;

/**
 * 播放卡顿上报
 */
public class PlayStuckReportInfo {
	public String infoHash;
	public String server;
	public String ok;
	public String stuckPosition;
	public String stuckTime;
	public String downloadRate;
	public String stuckResult;
	public String playType;
	public String clarity;
	public int stype;
	public String reportProtocol;
}
