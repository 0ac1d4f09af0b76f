/*
 * Helpers for the weather fetch: string checks, a municipality test, and tables that turn codes
 * into text for weather, wind force and wind direction. fetchWeather builds a signed URL,
 * downloads the reply and flattens today's forecast into a JSONObject whose status is success or
 * failed. Parsing errors are turned into the failed form and are not thrown.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.milavia.launcher.utils.HttpUtil;
import com.milavia.launcher.utils.LogUtils;

import java.util.HashMap;

public final class WeatherUtils {

	// 天气现象
	private static final HashMap<String, String> weatherMap = new HashMap<String, String>();
	// 风力等级
	private static final HashMap<String, String> windLevelMap = new HashMap<String, String>();
	// 风向
	private static final HashMap<String, String> windDirMap = new HashMap<String, String>();
	// 直辖市
	private static final String[] municipality = { "北京", "上海", "天津", "重庆" };

	/**
	 * Only the first character is checked; fetchWeather does the full parse afterwards and handles
	 * its failure.
	 */
	public static boolean isJsonString(String str) {
		if (WeatherUtils.isEmpty(str)) {
			return false;
		}
		return str.startsWith("{") || str.startsWith("[");
	}

	public static boolean isEmpty(String str) {
		// The literal four-letter text null also counts as empty, so a stringified null value is
		// treated as absent.
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static boolean isMunicipality(final String name) {
		boolean ans = false;
		try {

			// Exact match against the four names; a null name matches none and yields false.
			for (String city : municipality) {
				if (city.equals(name)) {
					ans = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ans;
	}

	static {
		// Weather keys are two-digit strings, so 1 does not find the 01 entry.
		weatherMap.put("00", "晴");
		weatherMap.put("01", "多云");
		weatherMap.put("02", "阴");
		weatherMap.put("03", "阵雨");
		weatherMap.put("04", "雷阵雨");
		weatherMap.put("05", "雷阵雨伴有冰雹");
		weatherMap.put("06", "雨夹雪");
		weatherMap.put("07", "小雨");
		weatherMap.put("08", "中雨");
		weatherMap.put("09", "大雨");
		weatherMap.put("10", "暴雨");
		weatherMap.put("11", "大暴雨");
		weatherMap.put("12", "特大暴雨");
		weatherMap.put("13", "阵雪");
		weatherMap.put("14", "小雪");
		weatherMap.put("15", "中雪");
		weatherMap.put("16", "大雪");
		weatherMap.put("17", "暴雪");
		weatherMap.put("18", "雾");
		weatherMap.put("19", "冻雨");
		weatherMap.put("20", "沙尘暴");
		weatherMap.put("21", "小到中雨");
		weatherMap.put("22", "中到大雨");
		weatherMap.put("23", "大到暴雨");
		weatherMap.put("24", "暴雨到大暴雨");
		weatherMap.put("25", "大暴雨到特大暴雨");
		weatherMap.put("26", "小到中雪");
		weatherMap.put("27", "中到大雪");
		weatherMap.put("28", "大到暴雪");
		weatherMap.put("29", "浮尘");
		weatherMap.put("30", "扬沙");
		weatherMap.put("31", "强沙尘暴");
		weatherMap.put("53", "霾");
		weatherMap.put("99", "无");

		// Wind force keys are single digits; for example 3 maps to 5-6级.
		windLevelMap.put("0", "微风");
		windLevelMap.put("1", "3-4级");
		windLevelMap.put("2", "4-5级");
		windLevelMap.put("3", "5-6级");
		windLevelMap.put("4", "6-7级");
		windLevelMap.put("5", "7-8级");
		windLevelMap.put("6", "8-9级");
		windLevelMap.put("7", "9-10级");
		windLevelMap.put("8", "10-11级");
		windLevelMap.put("9", "11-12级");

		windDirMap.put("0", "无持续风向");
		windDirMap.put("1", "东北风");
		windDirMap.put("2", "东风");
		windDirMap.put("3", "东南风");
		windDirMap.put("4", "南风");
		windDirMap.put("5", "西南风");
		windDirMap.put("6", "西风");
		windDirMap.put("7", "西北风");
		windDirMap.put("8", "北风");
		windDirMap.put("9", "旋转风");
	}

	// 天气现象代码
	private static String getWeatherDesc(String oriDesc) {
		// An unknown or null code falls back to 无; for example 45 is not a key and returns 无.
		String desc = weatherMap.get(oriDesc);
		if (desc == null || desc.length() == 0) {
			desc = "无";
		}
		return desc;
	}

	// 风力等级代码
	private static String getWindLevel(String oriLevel) {
		String desc = windLevelMap.get(oriLevel);
		if (desc == null || desc.length() == 0) {
			desc = "无";
		}
		return desc;
	}

	// 风向代码
	private static String getWindDirection(String oriWindDir) {
		String desc = windDirMap.get(oriWindDir);
		if (desc == null || desc.length() == 0) {
			desc = "无";
		}
		return desc;
	}

	/**
	 * 获取并解析天气信息
	 * 
	 * @param areaId 城市编码
	 * @param city 城市名，为空时使用接口返回的名称
	 * @return 天气信息，失败时status为failed
	 */
	public static JSONObject fetchWeather(String areaId, String city) {
		// The area id, the literal forecast_v, a fresh nonce and the two credential strings go to
		// UrlSigner, which builds the request URL.
		String url = UrlSigner.buildSignedUrl(areaId, "forecast_v",
				UrlSigner.getNonce(), "YOUR_APP_ID",
				"YOUR_PRIVATE_KEY");
		LogUtils.d("WeatherUtils", "WEATHER url:" + url);

		String result = HttpUtil.requestJson(url);
		LogUtils.d("WeatherUtils", "WEATHER result" + result);

		if (!isJsonString(result)) {
			return buildFailedResult();
		}

		JSONObject jsonObj;
		try {
			// A body that starts like JSON but fails to parse gives the failed result instead of
			// an exception.
			jsonObj = JSON.parseObject(result);
		} catch (JSONException e) {
			// A truncated body or a JSON array
			return buildFailedResult();
		}
		if (jsonObj == null) {
			return buildFailedResult();
		}

		try {

			JSONObject cObj = jsonObj.getJSONObject("c");
			if (cObj == null) {
				// Throwing here sends a missing c section to the catch below, which returns the
				// failed result.
				throw new NullPointerException();
			}

			JSONObject infoObj = new JSONObject();

			infoObj.put("area_id", cObj.getString("c1"));

			String provinceCn = cObj.getString("c7");
			infoObj.put("prov_cn", provinceCn);
			// Name order: the caller's city first, then c5 for ordinary provinces, then c3 for
			// municipalities.
			if (!isEmpty(city)) {
				infoObj.put("name_cn", city);
			} else if (!isMunicipality(provinceCn)) {
				infoObj.put("name_cn", cObj.getString("c5"));
			} else {
				infoObj.put("name_cn", cObj.getString("c3"));
			}

			// A missing f object throws NullPointerException, which the catch below handles; only
			// the first f1 entry is read.
			JSONArray fArray = jsonObj.getJSONObject("f").getJSONArray("f1");

			JSONObject today = fArray.getJSONObject(0);
			if (today == null) {
				throw new NullPointerException();
			}

			infoObj.put("weather_day", getWeatherDesc(today.getString("fa")));
			infoObj
					.put("weather_night", getWeatherDesc(today.getString("fb")));

			// The raw weather codes are stored next to their text descriptions.
			infoObj.put("weatherpic_day", today.getString("fa"));
			infoObj.put("weatherpic_night", today.getString("fb"));

			infoObj.put("temp_day", today.getString("fc"));
			infoObj.put("temp_night", today.getString("fd"));

			infoObj.put("winddir_day", getWindDirection(today.getString("fe")));
			infoObj
					.put("winddir_night", getWindDirection(today
							.getString("ff")));

			infoObj
					.put("windlevel_day", getWindLevel(today.getString("fg")));
			infoObj
					.put("windlevel_night", getWindLevel(today
							.getString("fh")));

			infoObj.put("day_time", today.getString("fi"));

			// status is set only after every field has been read without error.
			infoObj.put("status", "success");

			return infoObj;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d("WeatherUtils", "WEATHER parse" + e.getMessage());
			return buildFailedResult();
		}
	}

	/**
	 * Holds only status failed and no other keys, so callers check status before reading any other
	 * field.
	 */
	private static JSONObject buildFailedResult() {
		JSONObject obj = new JSONObject();
		obj.put("status", "failed");
		return obj;
	}

}
