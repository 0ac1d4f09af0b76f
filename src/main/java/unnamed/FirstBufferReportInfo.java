package unnamed;

/**
 * 首次缓冲上报，bufferTime先记开始时间，上报时换成耗时
 */
public class FirstBufferReportInfo {
	public String infoHash;
	public String server;
	public String ok;
	public String bufferPosition;
	public long bufferTime;
	public String downloadRate;
	public String networkRate;
	public String msok;
	public String playType;
	public String clarity;
	public String mediaId;
	public String episodeId;
	public String videoType;
	public String type;
	public String lian;
	public String loadTime;
	public int stype;
	public String reportProtocol;
}
