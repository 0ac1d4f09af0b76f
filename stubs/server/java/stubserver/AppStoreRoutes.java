/*
 * Part of the replacement back end: the app store. Its catalogue (columns of apps, one column
 * hidden), the market switch, the launcher service's app info list (name and poster of the listed
 * apps that the device has), the download counter, and the apk, icon and poster files of the
 * catalogue's apps. An apk here is placeholder bytes of the catalogue's size, not a real package:
 * installing goes through the system installer's intent, which is not rebuilt. Apks are served
 * with an ETag and honour Range (206) so that paused downloads resume.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class AppStoreRoutes {
	static final String HOST = "api.appstore.example";
	/** column name, display (0 shown), then its apps: package, name, versionCode, versionName, size in MB, colour. */
	static final Object[][] COLUMNS = {
			{"精品推荐", 0, new Object[][] {
					{"com.example.video", "影视大全", 20, "2.0", "0.3", Color.RED},
					{"com.example.music", "音乐盒", 5, "1.5", "0.2", Color.BLUE}}},
			{"游戏", 0, new Object[][] {
					{"com.example.racing", "极速赛车", 3, "1.0.3", "0.4", Color.GREEN}}},
			{"内部", 1, new Object[][] {
					{"com.example.tool", "工具箱", 1, "1.0", "0.1", Color.GRAY}}}};
	/** Downloads counted per package. */
	public static final Map<String, Integer> DOWNLOAD_COUNTS = new ConcurrentHashMap<String, Integer>();

	static void install(BackEnd backEnd) {
		backEnd.route(HOST, "/meedo-service/meedo/v1/api/getChannels", r -> BackEnd.Response.json(catalogue().toJSONString()));
		backEnd.route(HOST, "/meedo-admin/qudaoConf-api/index", AppStoreRoutes::marketSwitch);
		backEnd.route("ott-api.launcher.example", "/launcher-service/v1/api/getAppInfoList", AppStoreRoutes::appInfoList);
		backEnd.route("ott-api.example", "/meedo-service/meedo/v1/api/addAppDownloadCount", r -> {
			int count = DOWNLOAD_COUNTS.merge(r.params.get("pkgname"), 1, Integer::sum);
			return BackEnd.Response.json("{\"retCode\":200,\"downloadCount\":" + count + "}");
		});
		backEnd.route(HOST, "/apk/", AppStoreRoutes::apk);
		backEnd.route(HOST, "/icon/", r -> image(r, "/icon/", 64, 64));
		backEnd.route(HOST, "/poster/", r -> image(r, "/poster/", 128, 72));
	}

	static Object[] app(String packageName) {
		for (Object[] column : COLUMNS) {
			for (Object[] app : (Object[][]) column[2]) {
				if (app[0].equals(packageName)) {
					return app;
				}
			}
		}
		return null;
	}

	static JSONObject catalogue() {
		JSONArray columns = new JSONArray();
		for (Object[] column : COLUMNS) {
			JSONArray apps = new JSONArray();
			for (Object[] app : (Object[][]) column[2]) {
				JSONObject info = new JSONObject(true);
				info.put("packageName", app[0]);
				info.put("name", app[1]);
				info.put("versionCode", app[2]);
				info.put("versionName", app[3]);
				info.put("size", app[4]);
				info.put("apkUrl", "http://" + HOST + "/apk/" + app[0] + ".apk");
				info.put("iconUrl", "/icon/" + app[0] + ".png");
				info.put("posterUrl", "/poster/" + app[0] + ".png");
				info.put("downloadCount", String.valueOf(DOWNLOAD_COUNTS.getOrDefault(app[0], 0)));
				info.put("developer", app[1] + "工作室");
				info.put("brief", app[1]);
				apps.add(info);
			}
			JSONObject col = new JSONObject(true);
			col.put("name", column[0]);
			col.put("display", column[1]);
			col.put("appInfos", apps);
			columns.add(col);
		}
		JSONObject body = new JSONObject(true);
		body.put("retCode", 200);
		body.put("columnInfos", columns);
		return body;
	}

	private static BackEnd.Response marketSwitch(BackEnd.Request r) {
		JSONObject body = new JSONObject(true);
		body.put("retCode", 200);
		body.put("qudao", r.params.get("qudao"));
		body.put("version", r.params.get("version"));
		body.put("open", r.params.containsKey("qudao") && r.params.containsKey("version"));
		return BackEnd.Response.json(body.toJSONString());
	}

	/** {"appInfos":[{packageName, versionCode}]} in, the catalogue's name and poster of each listed one out. */
	private static BackEnd.Response appInfoList(BackEnd.Request r) {
		JSONArray out = new JSONArray();
		for (Object o : JSON.parseObject(r.bodyText()).getJSONArray("appInfos")) {
			Object[] app = app(((JSONObject) o).getString("packageName"));
			if (app != null) {
				JSONObject info = new JSONObject(true);
				info.put("packageName", app[0]);
				info.put("name", app[1]);
				info.put("posterUrl", "/poster/" + app[0] + ".png");
				out.add(info);
			}
		}
		return BackEnd.Response.json("{\"retCode\":200,\"appInfos\":" + out.toJSONString() + "}");
	}

	public static byte[] apkBytes(String packageName) {
		Object[] app = app(packageName);
		byte[] bytes = new byte[(int) (Float.parseFloat((String) app[4]) * 1024 * 1024)];
		byte[] name = (app[0] + "-" + app[2] + "\n").getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = name[i % name.length];
		}
		return bytes;
	}

	/** The apk named by the path's last segment, <package>.apk. */
	public static BackEnd.Response apk(BackEnd.Request r) {
		Object[] app = app(r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.apk$", ""));
		if (app == null) {
			return BackEnd.Response.text(404, "no apk " + r.path);
		}
		byte[] bytes = apkBytes((String) app[0]);
		String etag = "\"" + app[0] + "-" + app[2] + "\"";
		String range = r.header("Range");
		String ifRange = r.header("If-Range");
		BackEnd.Response response;
		if (range != null && range.startsWith("bytes=") && (ifRange == null || ifRange.equals(etag))) {
			int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
			response = new BackEnd.Response(206, "application/vnd.android.package-archive",
					Arrays.copyOfRange(bytes, start, bytes.length));
			response.headers.put("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
		} else {
			response = new BackEnd.Response(200, "application/vnd.android.package-archive", bytes);
		}
		response.headers.put("ETag", etag);
		return response;
	}

	/** A solid picture in the app's colour. */
	private static BackEnd.Response image(BackEnd.Request r, String prefix, int width, int height) throws Exception {
		Object[] app = app(r.path.substring(prefix.length()).replaceFirst("\\.png$", ""));
		if (app == null) {
			return BackEnd.Response.text(404, "no picture " + r.path);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, ((Color) app[5]).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new BackEnd.Response(200, "image/png", out.toByteArray());
	}
}
