/*
 * Lazily created, synchronized singleton for report state. The report records are public fields
 * that stay null until assigned elsewhere, while the ReportAssistant and the ReportCallback are
 * created with the instance.
 */
package unnamed;

/**
 * 统计上报的状态：各上报信息、播放统计和发送上报的callback
 */
public class AppContext2 {
	private static AppContext2 sInstance;

	public BootStartReportInfo bootStartReportInfo;
	public FirstBufferReportInfo firstBufferReportInfo;
	public PlayTimeReportInfo playTimeReportInfo;
	public DragBufferReportInfo dragBufferReportInfo;
	public PlayStuckReportInfo playStuckReportInfo;
	public ReportAssistant reportAssistant = new ReportAssistant();
	/**
	 * The default callback hands each URL to UrlReportUtil.requestUrl; the field is public, so
	 * other code can replace it.
	 */
	public ReportCallback reportCallback = new ReportCallback() {
		@Override
		public void send(String url) {
			UrlReportUtil.requestUrl(url);
		}
	};

	public static synchronized AppContext2 getInstance() {
		if (sInstance == null) {
			sInstance = new AppContext2();
		}
		return sInstance;
	}
}
