/*
 * String tags for two request kinds, each formed by putting WeatherState.cityName in front when
 * the interface initializes, plus a fixed tag for image requests. Since the prefix is read once,
 * later changes to cityName do not change the tags.
 */
package unnamed;

/**
 * 申请一些标识tag值 <br/>
 */
public interface RequestTags {
	/** 用于媒体信息请求 */
	public static final String mediaRequestTag = WeatherState.cityName + "com.milavia.tv.open.media";
	/** 用于服务器时间请求 */
	public static final String serverTimeTag = WeatherState.cityName + "com.milavia.tv.server.time";
	/** 用于volley自身图片的请求 */
	public static final Object volleyTag = createVolleyTag();

	private static Object createVolleyTag() {
		return "com.milavia.tv.tag.volley";
	}
}
