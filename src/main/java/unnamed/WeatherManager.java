/*
 * Process-wide singleton that answers city queries against a SQLite area table and drives periodic
 * weather loads. scheduleRefresh posts a message to a main-looper handler, which starts a
 * WeatherLoadTask; the task reads and writes cityCode and queues the next message itself. The
 * caller must assign the database field before any query runs. All three queries lock on the class
 * object, the same lock getInstance uses while creating the instance.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.milavia.launcher.utils.LogUtils;

/**
 * 天气管理。负责城市信息的查询以及定时刷新天气信息，
 * 获取的天气通过回调返回。
 */
public class WeatherManager {

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile WeatherManager instance = null;
	public Context context;
	public String cityCode = null;
	public WeatherCallback callback = null;
	public SQLiteDatabase database = null;
	Handler handler = null;

	static void loadFromHandler(WeatherManager weatherManager) {
		new WeatherLoadTask(weatherManager).execute();
	}

	private WeatherManager(Context context) {
		this.context = context;
		// Bound to the main looper, so load tasks are started from the main thread whatever thread
		// calls scheduleRefresh.
		handler = new WeatherHandler(this, Looper.getMainLooper());
	}

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static WeatherManager getInstance(Context context) {
		if (instance == null) {
			synchronized (WeatherManager.class) {
				if (instance == null) {
					instance = new WeatherManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 通过handler触发天气加载。加载完成后约一个小时会再次刷新。
	 */
	public final void scheduleRefresh() {
		// Clearing a queued message first keeps a pending hourly refresh from running on top of
		// this immediate one.
		if (this.handler.hasMessages(215428)) {
			this.handler.removeMessages(215428);
		}
		this.handler.sendEmptyMessage(215428);
	}

	public final JSONArray getCityNames(final String province) {
		Cursor c = null;
		LogUtils.d("WeatherManager", "getCitys:" + province);
		JSONArray jsonArray = new JSONArray();
		synchronized (WeatherManager.class) {
			try {
				String sql = "SELECT *   FROM area_item where prov_cn=? and level<3";
				// For a municipality every row of the province is returned; for other provinces
				// only rows with level below 3 qualify.
				if (WeatherUtils.isMunicipality(province)) {
					sql = "SELECT *   FROM area_item where prov_cn=?";
				}
				c = database.rawQuery(sql,
						new String[] { String.valueOf(province) });
				if (c.moveToFirst()) {
					do {
						if (WeatherUtils.isMunicipality(province)) {
							// Columns are read by position from SELECT *, so the table's column
							// order must stay fixed: column 1 for municipalities, column 3
							// otherwise.
							jsonArray.add(c.getString(1));
						} else {
							jsonArray.add(c.getString(3));
						}

					} while (c.moveToNext());
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		LogUtils.d("WeatherManager", "getCitys:" + province);
		return jsonArray;
	}

	public final JSONObject getCityInfo(final String cityId) {
		LogUtils.d("WeatherManager", "getCity:" + cityId);
		JSONObject jsonObject = null;
		synchronized (WeatherManager.class) {
			Cursor c = null;
			try {
				String sql = "SELECT *  FROM area_item where area_id=?";
				c = database.rawQuery(sql,
						new String[] { String.valueOf(cityId) });
				// When no row matches, jsonObject stays null and the method returns null.
				if (c.moveToFirst()) {
					jsonObject = new JSONObject();
					try {
						String provinceCn = c.getString(5);
						jsonObject.put("area_id", c.getString(0));
						if (WeatherUtils.isMunicipality(provinceCn)) {
							jsonObject.put("name_cn", c.getString(1));
						} else {
							jsonObject.put("name_cn", c.getString(3));
						}
						jsonObject.put("prov_cn", c.getString(5));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LogUtils.d("WeatherManager", "getCity:" + jsonObject);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				jsonObject = null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return jsonObject;
	}

	public final String getAreaIdByName(final String name) {
		LogUtils.d("WeatherManager", "getAreaId:" + name);
		String areaId = null;
		synchronized (WeatherManager.class) {
			Cursor c = null;

			try {
				String sql = "SELECT *  FROM area_item where name_cn=?";
				c = database.rawQuery(sql,
						new String[] { String.valueOf(name) });
				if (c.moveToFirst()) {
					areaId = c.getString(0);
				}
				// 按名称搜索出来的结果id为空时，再按区县名查找
				if (WeatherUtils.isEmpty(areaId)) {
					// Closing before c is reassigned keeps the first cursor from staying open,
					// since finally closes only the last one.
					c.close();
					sql = "SELECT *  FROM area_item where district_cn=?";
					c = database.rawQuery(sql,
							new String[] { String.valueOf(name) });
					if (c.moveToFirst()) {
						areaId = c.getString(0);
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		// A miss, and a query that fails with IllegalStateException, both end in the default code,
		// so this method never returns null or an empty id.
		if (WeatherUtils.isEmpty(areaId)) {
			areaId = "101010100";
		}
		LogUtils.d("WeatherManager", "getAreaId:" + areaId);
		return areaId;
	}

}
