/*
 * Five public string fields with no logic; each stays null until assigned.
 */
package unnamed;

/**
 * 推荐播放上报的参数：媒体id、视频id、infohash、推荐策略、播放位置
 */
public class ReportParams {
	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;
}
