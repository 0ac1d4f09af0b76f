package unnamed;

/**
 * 播放时长上报，realWatchTime先记开始时间，上报时换成观看时长
 */
public class PlayTimeReportInfo {
	public String infoHash;
	public String startPosition;
	public String endPosition;
	public long realWatchTime;
	public String pn;
	public long tu;
	public String playType;
	public String playBreakReason;
	public String ip;
	public String clarity;
	public String videoType;
	public String type;
	public String contentId;
	public String episodeId;
	public String sn;
	public long st;
	public int stype;
	public String reportProtocol;
}
