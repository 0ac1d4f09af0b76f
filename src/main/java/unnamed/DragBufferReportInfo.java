package unnamed;

/**
 * 拖动后缓冲上报
 */
public class DragBufferReportInfo {
	public String infoHash;
	public String server;
	public String ok;
	public String reason;
	public String dragPosition;
	public String startPosition;
	public String bufferPosition;
	public long bufferTime;
	public String downloadRate;
	public String playType;
	public long reportTime;
	public String ip;
	public String clarity;
	public int stype;
	public String reportProtocol;
}
