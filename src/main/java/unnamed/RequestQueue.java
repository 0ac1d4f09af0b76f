/*
 * Extends the Volley request queue with its own dispatch bookkeeping and holds static helpers for
 * the fun_search SQLite table. Requests enter through add, which sends them to the network queue
 * or, when cacheable, lets only one request per cache key reach the cache queue while later ones
 * wait. The finish listener registered in the constructor releases the waiting ones. start must be
 * called to launch the cache dispatcher and the network dispatchers that drain these queues. The
 * static helpers record searched media or staff, list them newest first, track which rows still
 * need reporting through ucs_status, and delete or count rows.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.android.volley.CacheDispatcher;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyLog;
import com.cocos.funtv.FunApplication;
import com.telvelio.dataManager.HttpUrl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestQueue extends com.android.volley.RequestQueue {

	private final DiskBasedCache cache;
	private final Network network;

	// The key is a JSON array holding the LIMIT arguments; without one the first page is queried.
	public static String searchToJson(String key) {
		Object[] args = null;
		if (key == null) {
			args = null;
		} else {
			String stripKey = key.trim();
			if (stripKey.length() == 0) {
				args = null;
			} else {
				// The key is parsed with fastjson, so "[10,20]" gives the arguments "10" and "20":
				// skip 10 rows and return at most 20.
				List<Object> list = JSON.parseArray(stripKey, Object.class);
				args = list.toArray(new Object[list.size()]);
			}
		}
		String[] selectionArgs = null;
		if (args == null) {
			// Offset 0 with limit -1, which SQLite treats as no upper bound, so every row is
			// returned, newest first.
			selectionArgs = new String[] { "0", "-1" };
		} else {
			selectionArgs = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				// Null elements stay null and other values go through toString, so the number 20
				// becomes "20".
				selectionArgs[i] = args[i] == null ? null : args[i].toString();
			}
		}
		JSONArray jsonArray = queryRecords(
				"select * from fun_search order by " + "operation_time desc limit ?,?",
				selectionArgs);
		JSONObject result = new JSONObject();
		try {
			// Rows are returned wrapped as {"items":[...]} in string form.
			result.put("items", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	private final ResponseDelivery delivery;
	private NetworkDispatcher[] dispatchers;
	private CacheDispatcher cacheDispatcher;
	private AtomicInteger sequenceGenerator = new AtomicInteger();
	/**
	 * Maps a cache key to the requests waiting behind the one in flight; a null value means one
	 * request for that key is in flight and none wait. Guarded by its own monitor.
	 */
	final Map<String, Queue<Request>> waitingRequests = new HashMap<String, Queue<Request>>();
	/**
	 * Every added request that has not finished yet, scanned by cancelAll; guarded by its own
	 * monitor.
	 */
	final Set<Request> currentRequests = new HashSet<Request>();
	/**
	 * Drained by the cache dispatcher, which forwards cache misses to networkQueue.
	 */
	final PriorityBlockingQueue<Request<?>> cacheQueue = new PriorityBlockingQueue<Request<?>>();
	private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<Request<?>>();

	private RequestQueue(DiskBasedCache cache, Network network, int threadPoolSize,
			ResponseDelivery delivery) {
		super(cache, network, threadPoolSize, delivery);
		this.cache = cache;
		this.network = network;
		this.dispatchers = new NetworkDispatcher[threadPoolSize];
		this.delivery = delivery;
		// The base class's finish clears only its own maps, so a finished request is taken out of
		// these here, and the requests staged behind its cache key go to the cache queue.
		addRequestFinishedListener(new RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				synchronized (currentRequests) {
					currentRequests.remove(request);
				}
				if (request.shouldCache()) {
					synchronized (waitingRequests) {
						// Removing the entry also clears the in-flight marker, so the next add for
						// this key goes straight to the cache queue; the staged requests go there
						// too and can be answered from the response the finished request left in
						// the cache.
						Queue<Request> stagedRequests = waitingRequests.remove(request.getCacheKey());
						if (stagedRequests != null) {
							for (Request staged : stagedRequests) {
								cacheQueue.add(staged);
							}
						}
					}
				}
			}
		});
	}

	public static JSONArray queryRecords(String sql, String[] selectArgs) {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance())
				.getWritableDatabase();
		Cursor cursor = null;
		JSONArray array = new JSONArray();
		try {
			cursor = db.rawQuery(sql, selectArgs);
			String[] columnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				for (int i = 0; i < columnNames.length - 3; i++) {
					obj.put(columnNames[i], cursor.getString(i));
					if ("staff".equals(cursor.getString(6))) {
						String staffid = cursor.getString(2);
						obj.put("action_type", "@retrieve");
						obj.put("action_data",
								String.format(HttpUrl.getStarRelationUrl(), staffid));
					} else {
						String mediaid = cursor.getString(1);
						obj.put("action_type", "@media_detail_page");
						obj.put("action_data",
								String.format(HttpUrl.getFunMediaUrl(), mediaid));
					}
				}
				// Every row carries the same item_style value.
				obj.put("item_style", "home_search_result_style");
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return array;
	}

	/**
	 * Parses param as JSON. Type "media" keys the row by mediaid, and any other type, including a
	 * missing one, keys it by staffid. An unseen id is inserted with frequency and increase 1. An
	 * existing row has both counters incremented, operation_time refreshed and ucs_status reset to
	 * 0, so getPendingUploads reports it again.
	 */
	public static void insertOrUpdateRecord(String param) {
		Cursor cursor = null;
		int operTimes = 1;
		int increase=1;
		String type = null;
		try {
			JSONObject object = new JSONObject(param);
			type = object.getString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (type != null && "media".equals(type)) {
			SQLiteDatabase db = FunDatabaseHelper
					.getInstance(FunApplication.getInstance()).getWritableDatabase();
			String name_cn = null;
			String mediaid = null;
			String picture = null;
			int from = 0;
			int to = 0;
			String releasedate = null;
			String mtype = null;
			int cutpictime = 0;
			try {
				JSONObject object = new JSONObject(param);
				mediaid = object.getString("mediaid");
				name_cn = object.getString("name_cn");
				from = object.getInt("from");
				to = object.getInt("to");
				releasedate = object.getString("releasedate");
				mtype = object.getString("mtype");
				cutpictime = object.getInt("cutpictime");
				picture = object.getString("p_pic");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				cursor = db.rawQuery("SELECT * FROM fun_search WHERE mediaid=?",
						new String[] { mediaid });
				// moveToNext returning false means no row matches this id, so a new one is
				// inserted.
				if (cursor != null && cursor.moveToNext() == false) {
					db
							.execSQL(
									"insert into fun_search(mediaid, staffid, name_cn, 'from', 'to', type, releasedate, mtype, picture, frequency, operation_time, cutpictime, increase)values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
									new Object[] { mediaid, "", name_cn, from, to, "media",
											releasedate, mtype, picture, operTimes,
											System.currentTimeMillis(), cutpictime, increase });
				} else {
					// Columns 10 and 13 are read as the current frequency and increase, so 3 and 1
					// become 4 and 2.
					operTimes = cursor.getInt(10) + 1;
					increase = cursor.getInt(13) + 1;
					db
							.execSQL(
									"UPDATE fun_search SET frequency = ?, increase=?, operation_time=?, ucs_status=? WHERE mediaid=?",
									new Object[] { operTimes, increase, System.currentTimeMillis(),
											0, mediaid });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			SQLiteDatabase db = FunDatabaseHelper
					.getInstance(FunApplication.getInstance()).getWritableDatabase();
			String name_cn = null;
			String staffid = null;
			String picture = null;
			int from = 0;
			int to = 0;
			try {
				JSONObject object = new JSONObject(param);
				staffid = object.getString("staffid");
				name_cn = object.getString("name_cn");
				from = object.getInt("from");
				to = object.getInt("to");
				picture = object.getString("picture");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				cursor = db.rawQuery("SELECT * FROM fun_search WHERE staffid=?",
						new String[] { staffid });
				if (cursor != null && cursor.moveToNext() == false) {
					// Staff rows store an empty mediaid, mtype and releasedate, and cutpictime 0.
					db
							.execSQL(
									"insert into fun_search(mediaid,staffid, name_cn, 'from', 'to', type, mtype, releasedate, picture, frequency, operation_time, cutpictime, increase)values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
									new Object[] { "", staffid, name_cn, from, to, "staff", "",
											"", picture, operTimes, System.currentTimeMillis(), 0, increase });
				} else {
					// Same counter step as the media branch, matched by staffid instead.
					operTimes = cursor.getInt(10) + 1;
					increase = cursor.getInt(13) + 1;
					db
							.execSQL(
									"UPDATE fun_search SET frequency = ?, increase=?, operation_time=?, ucs_status=? WHERE staffid=?",
									new Object[] { operTimes, increase, System.currentTimeMillis(),
											0, staffid });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	// Records not yet reported (ucs_status=0).
	public static JSONArray getPendingUploads() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance())
				.getWritableDatabase();
		Cursor cursor = null;
		JSONArray jsonArray = new JSONArray();
		try {
			cursor = db.rawQuery("SELECT * FROM fun_search WHERE ucs_status=0", null);
			String[] columnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();
				// Five fields are sent: the ids under media_id and staff_id, columns 3 and 6 under
				// their own names, and the value of column 13 under the name of column 10.
				obj.put("media_id", cursor.getString(1));
				obj.put("staff_id", cursor.getString(2));
				obj.put(columnNames[3], cursor.getString(3));
				obj.put(columnNames[6], cursor.getString(6));
				obj.put(columnNames[10], cursor.getInt(13));
				jsonArray.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return jsonArray;
	}

	/**
	 * Marks every row as reported and zeroes its increase counter. Afterwards getPendingUploads
	 * skips each row until its ucs_status is set back to 0, as insertOrUpdateRecord does on
	 * update.
	 */
	public synchronized static void markAllUploaded() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance())
				.getWritableDatabase();
		try {
			db.execSQL("UPDATE fun_search SET ucs_status=?, increase=?",
					new Object[] { 1, 0 });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any type other than "media" deletes by staffid; an id with no matching row deletes nothing.
	 */
	public static void deleteRecord(String type, String param) {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance())
				.getWritableDatabase();
		try {
			if ("media".equals(type)) {
				db.execSQL("delete from fun_search where mediaid=?",
						new String[] { param });
			} else {
				db.execSQL("delete from fun_search where staffid=?", new String[] { param });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearRecords() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance())
				.getWritableDatabase();
		try {
			db.execSQL("delete from fun_search");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the count is above zero; a failed query also yields false.
	 */
	public static boolean hasRecords() {
		SQLiteDatabase db = FunDatabaseHelper.getInstance(FunApplication.getInstance())
				.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from fun_search", null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private RequestQueue(DiskBasedCache cache, Network network, int threadPoolSize) {
		// Responses are delivered through a handler on the main looper, so listeners run on the UI
		// thread.
		this(cache, network, threadPoolSize,
				new ExecutorDelivery(new Handler(Looper.getMainLooper())));
	}

	public RequestQueue(DiskBasedCache cache, Network network) {
		// Four network dispatcher threads.
		this(cache, network, 4);
	}

	/**
	 * Stops any dispatchers left from an earlier start first, so a second call does not leave two
	 * sets of threads reading the same queues. It then starts one cache dispatcher and one network
	 * dispatcher per slot.
	 */
	public final void start() {
		if (cacheDispatcher != null) {
			cacheDispatcher.quit();
			cacheDispatcher.interrupt();
		}
		for (int i = 0; i < dispatchers.length; i++) {
			if (dispatchers[i] != null) {
				dispatchers[i].quit();
				dispatchers[i].interrupt();
			}
		}
		cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, cache, delivery);
		cacheDispatcher.start();
		for (int i = 0; i < dispatchers.length; i++) {
			NetworkDispatcher networkDispatcher = new NetworkDispatcher(networkQueue, network,
					cache, delivery);
			dispatchers[i] = networkDispatcher;
			networkDispatcher.start();
		}
	}

	/**
	 * Cancels, while holding the currentRequests lock, each tracked request that the filter
	 * accepts.
	 */
	private void cancelByFilter(RequestFilter filter) {
		synchronized (currentRequests) {
			for (Request request : currentRequests) {
				if (filter.apply(request)) {
					request.cancel();
				}
			}
		}
	}

	public final void cancelAll(final Object tag) {
		if (tag == null) {
			throw new IllegalArgumentException("Cannot cancelAll with a null tag");
		}
		cancelByFilter(new RequestFilter() {
			@Override
			public boolean apply(Request request) {
				// Tags are compared by identity, so an equal but distinct tag object cancels
				// nothing.
				return request.getTag() == tag;
			}
		});
	}

	/**
	 * Registers the request and numbers it in add order. Requests that skip the cache go straight
	 * to the network queue. For cacheable ones only the first per cache key reaches the cache
	 * queue: if A is in flight for key k, then B and C added later wait under k until A finishes.
	 */
	public final Request add(Request request) {
		request.setRequestQueue(this);
		synchronized (currentRequests) {
			currentRequests.add(request);
		}
		request.setSequence(sequenceGenerator.incrementAndGet());
		request.addMarker("add-to-queue");

		if (!request.shouldCache()) {
			networkQueue.add(request);
			return request;
		}

		synchronized (waitingRequests) {
			String cacheKey = request.getCacheKey();
			if (waitingRequests.containsKey(cacheKey)) {
				Queue<Request> stagedRequests = this.waitingRequests.get(cacheKey);
				// The first waiting request finds the null in-flight marker, so its list is
				// created here.
				if (stagedRequests == null) {
					stagedRequests = new LinkedList<Request>();
				}
				stagedRequests.add(request);
				waitingRequests.put(cacheKey, stagedRequests);
				if (VolleyLog.DEBUG) {
					VolleyLog.d("Request for cacheKey=%s is in flight, putting on hold.",
							cacheKey);
				}
			} else {
				// The null value marks the key as in flight with no waiting requests.
				waitingRequests.put(cacheKey, null);
				cacheQueue.add(request);
			}
			return request;
		}
	}

}
