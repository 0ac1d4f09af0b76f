/*
 * Receives each weather load result, stores successful ones as the current city and latest weather
 * in WeatherManagerJS, and always forwards the result to JavaScript.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.milavia.launcher.utils.LogUtils;
import com.milavia.launcher.weather.WeatherManagerJS;

/**
 * 天气加载完成后的回调：更新当前天气并通知JavaScript。
 */
public class WeatherCallback {
    public void onWeatherLoaded(JSONObject object) {
	if (object != null && "success".equals(object.getString("status"))) {
	    // 更新当前城市和最新天气
	    WeatherManagerJS.setCurrentCity(object.getString("name_cn"));
	    WeatherManagerJS.setWeatherLatest(object);
	}

	LogUtils.d("WeatherManagerJS", "OnWeatherListener:" + object);
	// Runs for failed and null results too, so the script receives whatever object arrived.
	WeatherManagerJS
	.callBackJavaScript(
		"launcher.eventCenter.onWeatherUpdated(jsonData)",
		object);
    }
}
