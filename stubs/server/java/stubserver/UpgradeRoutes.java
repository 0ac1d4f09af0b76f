/*
 * Part of the replacement back end: the launcher's upgrade server. It holds one version record (flag,
 * version, release notes, the channel it is for, and the size, md5 and url of the apk it serves) and answers
 * the two upgrade indexes from it: the channel index only for the record's own channel (else an empty
 * object, so that the client asks the all-channel index), and either index "none" when the asking version is
 * not older than the record. The apk is placeholder bytes made from the version, not a real package, served
 * with Range (206) so that a broken download resumes.
 */
package stubserver;

import com.alibaba.fastjson.JSON;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public final class UpgradeRoutes {
	public static final String CHANNEL_HOST = "ott-api.example";
	public static final String HOST = "update.example";
	private static final int APK_SIZE = 300 * 1024;

	/** A version record, as the index answers it. */
	public static final class Version {
		public String flag;
		public String version;
		public String name;
		public String filesize;
		public String url;
		public String md5;
		public String info;
		public transient String channel;
	}

	/** The record that the indexes answer from; none until a run publishes one. */
	public static volatile Version record = publish("none", "1.0", null);

	static void install(BackEnd backEnd) {
		backEnd.route(CHANNEL_HOST, "/ottauth-service/ott/api/", r -> index(r.params.get("version"), r.params.get("channel")));
		backEnd.route(HOST, "/interface/", r -> index(r.params.get("v"), null));
		backEnd.route(HOST, "/apk/", UpgradeRoutes::apk);
	}

	/** Publishes version with flag (force, normal or none) for all channels, its apk served here. */
	public static Version publish(String flag, String version, String info) {
		Version v = new Version();
		v.flag = flag;
		v.version = version;
		v.name = "launcher-" + version;
		v.info = info;
		v.filesize = String.valueOf(APK_SIZE);
		v.md5 = md5(apkBytes(version));
		v.url = "http://" + HOST + "/apk/" + version + ".apk";
		record = v;
		return v;
	}

	/** The index answer for a client of version asking for channel (null: all channels). */
	public static BackEnd.Response index(String version, String channel) {
		Version v = record;
		if (channel != null && !channel.equals(v.channel)) {
			return BackEnd.Response.json("{}");
		}
		if ("none".equals(v.flag) || compare(version, v.version) >= 0) {
			return BackEnd.Response.json("{\"flag\":\"none\"}");
		}
		return BackEnd.Response.json(JSON.toJSONString(v));
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	public static byte[] apkBytes(String version) {
		byte[] bytes = new byte[APK_SIZE];
		byte[] name = ("launcher-" + version + "\n").getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = name[i % name.length];
		}
		return bytes;
	}

	static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The apk of the version named by the path's last segment, <version>.apk; a Range bytes=start-[end] gets 206. */
	public static BackEnd.Response apk(BackEnd.Request r) {
		String version = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.apk$", "");
		if (!version.matches("\\d+(\\.\\d+)*")) {
			return BackEnd.Response.text(404, "no apk " + r.path);
		}
		byte[] bytes = apkBytes(version);
		String range = r.header("Range");
		if (range == null || !range.matches("bytes=\\d+-\\d*")) {
			return new BackEnd.Response(200, "application/vnd.android.package-archive", bytes);
		}
		String[] ends = range.substring(6).split("-", -1);
		int start = Integer.parseInt(ends[0]);
		int end = ends[1].isEmpty() ? bytes.length - 1 : (int) Math.min(Long.parseLong(ends[1]), bytes.length - 1);
		if (start > end) {
			BackEnd.Response response = BackEnd.Response.text(416, "range not satisfiable");
			response.headers.put("Content-Range", "bytes */" + bytes.length);
			return response;
		}
		BackEnd.Response response = new BackEnd.Response(206, "application/vnd.android.package-archive",
				Arrays.copyOfRange(bytes, start, end + 1));
		response.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
		return response;
	}
}
