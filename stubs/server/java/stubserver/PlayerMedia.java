/*
 * Part of the replacement back end: what the player fetches. The media that the stand-in P2P
 * kernel's play URLs point at (http://127.0.0.1:8088/fsp/<hash id>), each a tiny MP4 made of a
 * file-type box and a movie header that holds its duration, with no samples; an unknown hash id
 * gets 404. And the player's config file (http://update.vendor.example/update/INI/...), an INI
 * made from the same data set.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PlayerMedia {
	/** Hash id (as the fsp URLs give it) and duration in ms of each media. */
	public static final Map<String, Integer> MEDIA = new LinkedHashMap<String, Integer>();

	static {
		MEDIA.put("3A0E7C1F6B2D49A8851C0F2E7D4B6A9C1E3F5A70", 6000);
		MEDIA.put("8C41D2E09B7F4A3651E8C0D2F4A6B8C0E2D4F6A8", 4000);
	}

	static void install(BackEnd backEnd) {
		backEnd.route("127.0.0.1", "/fsp/", request -> {
			Integer duration = MEDIA.get(request.path.substring(5).toUpperCase(Locale.US));
			if (duration == null) {
				return BackEnd.Response.text(404, "no media " + request.path);
			}
			return new BackEnd.Response(200, "video/mp4", mp4(duration));
		});
		backEnd.route("update.vendor.example", "/update/INI/config_update_player.txt", request -> {
			StringBuilder ini = new StringBuilder("[media]\n");
			for (Map.Entry<String, Integer> e : MEDIA.entrySet()) {
				ini.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
			return BackEnd.Response.text(200, ini.toString());
		});
	}

	/** ftyp, then moov holding a version-0 mvhd with a 1000 Hz timescale. */
	static byte[] mp4(int durationMs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(20);
		out.write("ftypisom".getBytes(StandardCharsets.US_ASCII));
		out.writeInt(0x200);
		out.write("isom".getBytes(StandardCharsets.US_ASCII));
		out.writeInt(8 + 108);
		out.write("moov".getBytes(StandardCharsets.US_ASCII));
		out.writeInt(108);
		out.write("mvhd".getBytes(StandardCharsets.US_ASCII));
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1000);
		out.writeInt(durationMs);
		out.writeInt(0x10000);
		out.writeShort(0x100);
		out.write(new byte[10]);
		int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
		for (int m : matrix) {
			out.writeInt(m);
		}
		out.write(new byte[24]);
		out.writeInt(2);
		return bytes.toByteArray();
	}
}
