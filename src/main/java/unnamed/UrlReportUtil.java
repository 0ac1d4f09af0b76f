/*
 * Sends a GET to a report URL on the application's task executor. Only the response code is read,
 * and errors are printed and dropped.
 */
package unnamed;

import com.cocos.funtv.FunApplication;

import java.net.HttpURLConnection;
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
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Reading the response code is what actually sends the request.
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
