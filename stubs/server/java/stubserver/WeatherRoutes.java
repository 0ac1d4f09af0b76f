/*
 * Part of the replacement back end: the clock, IP-location and weather services that the launcher's
 * clock and weather call. The time is this machine's clock; the location comes from a small table of
 * address prefixes (the server listens on 127.0.0.1, so callers that name no ip are 127.0.0.1); the
 * forecast comes from a small table of areas, for signed requests only.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class WeatherRoutes {
	/** Address prefix: country, province, city. */
	static final Map<String, String[]> LOCATIONS = new LinkedHashMap<String, String[]>();
	/** Area id: name, city, province, then the day's fa..fi. */
	static final Map<String, String[]> AREAS = new LinkedHashMap<String, String[]>();
	/** App id: private key. */
	static final Map<String, String> APPS = new LinkedHashMap<String, String>();

	static {
		LOCATIONS.put("127.", new String[] {"中国", "广东", "深圳"});
		LOCATIONS.put("10.", new String[] {"中国", "北京", "北京"});
		AREAS.put("101010100", new String[] {"北京", "北京", "北京", "00", "01", "18", "6", "8", "8", "1", "0", "06:50|17:10"});
		AREAS.put("101280601", new String[] {"深圳", "深圳", "广东", "03", "07", "30", "24", "4", "5", "0", "0", "06:10|18:40"});
		AREAS.put("101210101", new String[] {"杭州", "杭州", "浙江", "02", "14", "4", "-2", "7", "8", "2", "1", "06:40|17:20"});
		APPS.put("YOUR_APP_ID", "YOUR_PRIVATE_KEY");
	}

	static void install(BackEnd backEnd) {
		backEnd.route("ott-api.example", "/api/v2/get_timestamp",
				r -> BackEnd.Response.json("{\"time\":" + System.currentTimeMillis() / 1000 + "}"));
		backEnd.route("int.dpool.sina.com.cn", "/iplookup/iplookup.php", WeatherRoutes::location);
		backEnd.route("weather-api.example", "/data/", WeatherRoutes::forecast);
	}

	static BackEnd.Response location(BackEnd.Request r) {
		String ip = r.params.getOrDefault("ip", "127.0.0.1");
		for (Map.Entry<String, String[]> e : LOCATIONS.entrySet()) {
			if (ip.startsWith(e.getKey())) {
				String[] l = e.getValue();
				return BackEnd.Response.json("{\"ret\":1,\"country\":\"" + l[0] + "\",\"province\":\"" + l[1]
						+ "\",\"city\":\"" + l[2] + "\"}");
			}
		}
		return BackEnd.Response.text(200, "-3");
	}

	static BackEnd.Response forecast(BackEnd.Request r) throws Exception {
		String query = r.query == null ? "" : r.query;
		int k = query.indexOf("&key=");
		String key = APPS.get(r.params.get("appid"));
		if (k < 0 || key == null) {
			return BackEnd.Response.text(403, "unsigned");
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String publicUrl = "http://" + r.host + r.path + "?" + query.substring(0, k);
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(publicUrl.getBytes(StandardCharsets.UTF_8)));
		if (!query.substring(k + 5).equals(URLEncoder.encode(expected, "UTF-8"))) {
			return BackEnd.Response.text(403, "bad key");
		}
		String id = r.params.get("areaid");
		String[] a = AREAS.get(id);
		if (a == null) {
			return BackEnd.Response.json("{\"error\":\"unknown area " + id + "\"}");
		}
		return BackEnd.Response.json("{\"c\":{\"c1\":\"" + id + "\",\"c3\":\"" + a[0] + "\",\"c5\":\"" + a[1]
				+ "\",\"c7\":\"" + a[2] + "\"},\"f\":{\"f1\":[{\"fa\":\"" + a[3] + "\",\"fb\":\"" + a[4]
				+ "\",\"fc\":\"" + a[5] + "\",\"fd\":\"" + a[6] + "\",\"fe\":\"" + a[7] + "\",\"ff\":\"" + a[8]
				+ "\",\"fg\":\"" + a[9] + "\",\"fh\":\"" + a[10] + "\",\"fi\":\"" + a[11] + "\"}],\"f0\":\""
				+ r.params.get("date") + "\"}}");
	}
}
