package unnamed;

import com.cocos.funtv.FunApplication;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 在后台线程GET上报地址，不关心返回内容
 */
public class UrlReportUtil {

	public static void requestUrl(final String url) {
		FunApplication.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// 参数值没有编码，这里把空格、中文等转成%XX
					URL u = new URL(url);
					URI uri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null);
					conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
