/*
 * Loads weather off the main thread and reports it on the main thread through AsyncTask. The
 * background step finds a city code when the manager has none, looks up the city name, and fetches
 * the weather. The result step then notifies the callback and queues the next refresh message an
 * hour later. The handler, this task and the manager therefore form a repeating cycle that writes
 * the shared cityCode field.
 */
package unnamed;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.milavia.launcher.utils.HttpUtil;
import com.milavia.launcher.utils.LogUtils;

final class WeatherLoadTask extends AsyncTask<Void, Void, JSONObject> {
    private WeatherManager manager;

    WeatherLoadTask(WeatherManager weatherManager) {
	super();
	this.manager = weatherManager;
    }

    /**
     * 如果城市码为空 用ip获取。
     */
    @Override
	protected final JSONObject doInBackground(Void... params) {
	return fetchWeather();
    }

    /**
     * Any exception leaves obj null, and that null still reaches the callback in onPostExecute.
     */
    private JSONObject fetchWeather() {
	JSONObject obj = null;
	try {
	    if (WeatherUtils.isEmpty(manager.cityCode)) {
		// 首先确定城市编码，通过IP定位得到城市名
		String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
		String result = HttpUtil.requestJson(url);
		if (WeatherUtils.isJsonString(result)) {
		    JSONObject jobj = JSONObject.parseObject(result);
		    if (jobj != null) {
			String cityName = jobj.getString("city");
			if (!WeatherUtils.isEmpty(cityName)) {
			    manager.cityCode = manager.getAreaIdByName(cityName);
			}
		    }
		}
		// getAreaIdByName already returns its default code when nothing matches; this check covers
		// an empty or non-JSON lookup reply, where it was never called.
		if (WeatherUtils.isEmpty(manager.cityCode)) {
		    manager.cityCode = "101010100";
		}
	    }

	    JSONObject cityInfo = manager.getCityInfo(manager.cityCode);
	    String cityName = null;
	    if (cityInfo != null) {
		cityName = cityInfo.getString("name_cn");
	    }
	    LogUtils.d("WeatherManager", "loaderWeather:" + manager.cityCode
		    + "," + cityName);
	    obj = WeatherUtils.fetchWeather(manager.cityCode, cityName);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return obj;
    }

    /**
     * 天气获得后，根据需要做出回调操作，然后一小时后再次发送刷新消息。
     */
    @Override
	protected final void onPostExecute(JSONObject object) {

	if (manager.callback != null) {
	    manager.callback.onWeatherLoaded(object);
	}
	// 发送消息
	try {
	    // 60 * 60 * 1000 = 3,600,000 ms. The code matches the one scheduleRefresh clears, so a
	    // manual refresh cancels this pending one.
	    manager.handler.sendEmptyMessageDelayed(215428, 60 * 60 * 1000);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

}
