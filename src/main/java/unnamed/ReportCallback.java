/*
 * Single-method callback; implementations receive the report as a URL string.
 */
package unnamed;

/**
 * 发送一条统计上报
 */
public interface ReportCallback {
	void send(String url);
}
