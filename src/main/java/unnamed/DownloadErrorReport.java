package unnamed;

/**
 * 资源下载出错上报：ctype 0 为json，1 为图片
 */
public class DownloadErrorReport {
	public String ctype;
	public String url;
	public long time;
	public String urlError;
	public String rTimeout;
	public String message;
	public String errorMessage;
	public String imgOk;

	public DownloadErrorReport(String ctype, String url, long time, String urlError, String rTimeout,
			String message, String errorMessage, String imgOk) {
		this.ctype = ctype;
		this.url = url;
		this.time = time;
		this.urlError = urlError;
		this.rTimeout = rTimeout;
		this.message = message;
		this.errorMessage = errorMessage;
		this.imgOk = imgOk;
	}
}
