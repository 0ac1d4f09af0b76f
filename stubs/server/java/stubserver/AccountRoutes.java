/*
 * Part of the replacement back end: the account (login QR code, login state, VIP info), pay
 * (balance, pay state), VIP picture, questionnaire and cloud-sync routes. Sign-in and billing are
 * not rebuilt: a QR token is logged in only once a test's own call has signed it in (signIn), and
 * an order stays unpaid unless a test's own call sets it paid (setPaid). Uploaded sync rows are
 * kept per account; a download returns the rows of that account changed since its ts.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {
	public static final String HOST = "ott-api.example";
	static final String BASE = "http://" + HOST;
	/** The tables a sync download returns; an upload may also carry searchHistory. */
	static final String[] SYNC_TABLES = {"playHistory", "apkHistory", "mediaFavorite", "retrievalHistory", "specialFavorite"};
	/** The fields that tell one row of a table from another. */
	private static final String[] ROW_KEYS = {"media_id", "special_id", "package_name", "staff_id", "mtype", "region", "tag", "rdate", "order", "origin"};
	/** The VIP pictures: tag name, colour, timestamp. */
	private static final Object[][] VIP_PICS = {{"vip_free", Color.GREEN, 1500000001L}, {"vip_half", Color.ORANGE, 1500000002L},
			{"vip_exclusive", Color.MAGENTA, 1500000003L}};

	private static final AtomicInteger sNext = new AtomicInteger(1000);
	/** QR token -> account id, once signed in. */
	private static final Map<String, String> sQrLogins = new ConcurrentHashMap<String, String>();
	/** account id -> {name, sso token}. */
	private static final Map<String, String[]> sAccounts = new ConcurrentHashMap<String, String[]>();
	/** "account/media" -> order id, and the paid orders. */
	private static final Map<String, String> sOrders = new ConcurrentHashMap<String, String>();
	private static final Set<String> sPaid = ConcurrentHashMap.newKeySet();
	/** account id -> table -> row key -> {row, time received}. */
	private static final Map<String, Map<String, Map<String, Object[]>>> sSync = new ConcurrentHashMap<String, Map<String, Map<String, Object[]>>>();

	private AccountRoutes() {
	}

	/** A test's own sign-in of the QR token shown to it; returns the new account id. */
	public static String signIn(String qrToken, String accountName) {
		String accountId = String.valueOf(sNext.incrementAndGet());
		sAccounts.put(accountId, new String[] {accountName, "sso" + accountId + "x" + System.nanoTime()});
		sQrLogins.put(qrToken, accountId);
		return accountId;
	}

	/** A test's own payment of the order that the balance route opened for this account and media. */
	public static void setPaid(String accountId, String mediaId) {
		sPaid.add(orderOf(accountId, mediaId));
	}

	/** The rows kept for an account's table. */
	public static JSONArray syncedRows(String accountId, String table) {
		JSONArray rows = new JSONArray();
		for (Object[] entry : table(accountId, table).values()) {
			rows.add(entry[0]);
		}
		return rows;
	}

	static void install(BackEnd backEnd) {
		backEnd.route(HOST, "/ajax/tv/login", AccountRoutes::loginQr);
		backEnd.route(HOST, "/ajax/tv/login_state", AccountRoutes::loginState);
		backEnd.route(HOST, "/ajax/tv/get_vip_info", AccountRoutes::vipInfo);
		backEnd.route(HOST, "/ajax/tv/get_account_balance", AccountRoutes::balance);
		backEnd.route(HOST, "/ajax/tv/pay_state", AccountRoutes::payState);
		backEnd.route(HOST, "/ottauth-service/survey/api/index", AccountRoutes::questionnaire);
		backEnd.route(HOST, "/ottauth-service/open-picture/api/vip_pic", AccountRoutes::vipPictures);
		backEnd.route("img.example", "/vip/", AccountRoutes::picture);
		backEnd.route(HOST, "/ocs-report/cocos/report/incr", AccountRoutes::upload);
		backEnd.route(HOST, "/ocs-report/cocos/sync/incr", AccountRoutes::download);
		backEnd.route("report-api.example", "/ocs-report/cocos/report/index", AccountRoutes::browseUpload);
	}

	private static BackEnd.Response loginQr(BackEnd.Request request) {
		String token = "qr" + sNext.incrementAndGet();
		JSONObject msg = new JSONObject(true);
		msg.put("qrurl", BASE + "/ajax/tv/qrlogin?qrcode=" + token);
		msg.put("qrsrc", token);
		msg.put("lpurl", BASE + "/ajax/tv/login_state");
		return answer(200, "msg", msg);
	}

	/** JSONP: the callback parameter names the wrapper; the TV sends none, so it reads "undefined(...)". */
	private static BackEnd.Response loginState(BackEnd.Request request) {
		String accountId = request.params.get("qrcode") == null ? null : sQrLogins.get(request.params.get("qrcode"));
		JSONObject body;
		if (accountId == null) {
			body = status(201, "retMsg", "waiting for login");
		} else {
			body = status(200, "msg", account(accountId));
		}
		String callback = request.params.containsKey("callback") ? request.params.get("callback") : "undefined";
		return BackEnd.Response.text(200, callback + "(" + body.toJSONString() + ")");
	}

	private static BackEnd.Response vipInfo(BackEnd.Request request) {
		String accountId = request.params.get("accountId");
		if (!tokenMatches(accountId, request.params.get("sso_token"))) {
			return answer(401, "retMsg", "not logged in");
		}
		JSONObject msg = account(accountId);
		msg.remove("sso_token");
		boolean vip = false;
		for (Map.Entry<String, String> order : sOrders.entrySet()) {
			vip |= order.getKey().startsWith(accountId + "/") && sPaid.contains(order.getValue());
		}
		msg.put("vip", vip);
		return answer(200, "msg", msg);
	}

	/** Opens (or finds) the order of this account for this media; its state is polled at lpurl. */
	private static BackEnd.Response balance(BackEnd.Request request) {
		String accountId = request.params.get("accountid");
		String mediaId = request.params.get("mediaid");
		if (accountId == null || !sAccounts.containsKey(accountId) || mediaId == null) {
			return answer(401, "retMsg", "no such account");
		}
		JSONObject msg = new JSONObject(true);
		msg.put("balance", 0);
		msg.put("lpurl", BASE + "/ajax/tv/pay_state?order=" + orderOf(accountId, mediaId));
		msg.put("rpurl", BASE + "/ajax/tv/pay");
		return answer(200, "msg", msg);
	}

	private static BackEnd.Response payState(BackEnd.Request request) {
		String order = request.params.get("order");
		if (order == null || !sOrders.containsValue(order)) {
			JSONObject body = new JSONObject(true);
			body.put("retCode", 500);
			body.put("retMsg", "no such order");
			return BackEnd.Response.json(body.toJSONString());
		}
		JSONObject body = new JSONObject(true);
		body.put("retCode", "200");
		body.put("payState", sPaid.contains(order) ? "valid" : "unpaid");
		return BackEnd.Response.json(body.toJSONString());
	}

	/** The one running survey: its window is the day around now, every draw shows it, on screen 2. */
	private static BackEnd.Response questionnaire(BackEnd.Request request) {
		long now = System.currentTimeMillis();
		JSONObject body = new JSONObject(true);
		body.put("retCode", 200);
		body.put("id", 7);
		body.put("marknum", 2);
		JSONObject period = new JSONObject(true);
		period.put("from", now - 86400000L);
		period.put("to", now + 86400000L);
		body.put("period", period);
		JSONObject probability = new JSONObject(true);
		probability.put("denominator", 1);
		probability.put("numerator", 1);
		body.put("probability", probability);
		body.put("intervalday", 30);
		body.put("url", BASE + "/survey/7?type=" + request.params.get("type"));
		body.put("content", "Tell us about your TV");
		return BackEnd.Response.json(body.toJSONString());
	}

	private static BackEnd.Response vipPictures(BackEnd.Request request) throws Exception {
		JSONObject body = new JSONObject(true);
		body.put("retCode", "200");
		for (Object[] pic : VIP_PICS) {
			JSONObject item = new JSONObject(true);
			item.put("url", "http://img.example/vip/" + pic[0] + ".png");
			item.put("timestamp", pic[2]);
			item.put("pic_md5", ContentRoutes.md5(ContentRoutes.png((Color) pic[1])));
			JSONArray items = new JSONArray();
			items.add(item);
			body.put((String) pic[0], items);
		}
		return BackEnd.Response.json(body.toJSONString());
	}

	private static BackEnd.Response picture(BackEnd.Request request) throws Exception {
		for (Object[] pic : VIP_PICS) {
			if (request.path.equals("/vip/" + pic[0] + ".png")) {
				return new BackEnd.Response(200, "image/png", ContentRoutes.png((Color) pic[1]));
			}
		}
		return BackEnd.Response.text(404, "no picture " + request.path);
	}

	/** Keeps each uploaded row under its account (user_id; a guest's rows under ""), deleted rows drop out. */
	private static BackEnd.Response upload(BackEnd.Request request) {
		JSONObject body;
		try {
			body = JSON.parseObject(request.bodyText());
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			return answer(400, "retMsg", "bad json");
		}
		long now = System.currentTimeMillis();
		for (String table : body.keySet()) {
			JSONArray rows = body.getJSONArray(table);
			for (int i = 0; rows != null && i < rows.size(); i++) {
				JSONObject row = rows.getJSONObject(i);
				String accountId = row.getString("user_id") == null ? "" : row.getString("user_id");
				StringBuilder key = new StringBuilder();
				for (String name : ROW_KEYS) {
					key.append(row.getString(name)).append('/');
				}
				if ("1".equals(row.getString("is_del"))) {
					table(accountId, table).remove(key.toString());
				} else {
					table(accountId, table).put(key.toString(), new Object[] {row, now});
				}
			}
		}
		return BackEnd.Response.json("{\"retCode\":\"200\"}");
	}

	private static BackEnd.Response download(BackEnd.Request request) {
		String accountId = request.params.get("user_id");
		if (accountId == null || !sAccounts.containsKey(accountId)) {
			return answer(401, "retMsg", "no such account");
		}
		long since = request.params.containsKey("ts") ? Long.parseLong(request.params.get("ts")) : 0;
		JSONObject data = new JSONObject(true);
		for (String table : SYNC_TABLES) {
			JSONArray rows = new JSONArray();
			for (Object[] entry : table(accountId, table).values()) {
				if ((Long) entry[1] >= since) {
					rows.add(entry[0]);
				}
			}
			data.put(table, rows);
		}
		JSONObject body = new JSONObject(true);
		body.put("retCode", "200");
		body.put("ts", System.currentTimeMillis());
		body.put("data", data);
		return BackEnd.Response.json(body.toJSONString());
	}

	private static BackEnd.Response browseUpload(BackEnd.Request request) {
		try {
			if (JSON.parseObject(request.bodyText()).getJSONArray("indexMedia") != null) {
				return BackEnd.Response.json("{\"retCode\":\"200\"}");
			}
		} catch (RuntimeException e) {
			// answered below
		}
		return answer(400, "retMsg", "no indexMedia");
	}

	private static Map<String, Object[]> table(String accountId, String table) {
		return sSync.computeIfAbsent(accountId, k -> new ConcurrentHashMap<String, Map<String, Object[]>>())
				.computeIfAbsent(table, k -> new ConcurrentHashMap<String, Object[]>());
	}

	private static String orderOf(String accountId, String mediaId) {
		return sOrders.computeIfAbsent(accountId + "/" + mediaId, k -> "o" + sNext.incrementAndGet());
	}

	private static boolean tokenMatches(String accountId, String ssoToken) {
		String[] account = accountId == null ? null : sAccounts.get(accountId);
		return account != null && account[1].equals(ssoToken);
	}

	private static JSONObject account(String accountId) {
		JSONObject msg = new JSONObject(true);
		msg.put("account_id", accountId);
		msg.put("account_name", sAccounts.get(accountId)[0]);
		msg.put("sso_token", sAccounts.get(accountId)[1]);
		return msg;
	}

	private static JSONObject status(int status, String key, Object value) {
		JSONObject body = new JSONObject(true);
		body.put("status", status);
		body.put(key, value);
		return body;
	}

	private static BackEnd.Response answer(int status, String key, Object value) {
		return BackEnd.Response.json(status(status, key, value).toJSONString());
	}
}
