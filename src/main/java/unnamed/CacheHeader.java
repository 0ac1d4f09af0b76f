/*
 * write and read use one fixed field order, so the two must change together: key, etag,
 * serverDate, ttl, softTtl, a header count, then each key and value. A header read back keeps size
 * at 0 until its caller sets it.
 */
package unnamed;

import com.android.volley.Cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Header at the start of each DiskBasedCache file: key, etag, times and response headers. size is
 * the body length when written and the whole file length when read back by initialize().
 */
public class CacheHeader {
	public long size;
	public String key;
	public String etag;
	public long serverDate;
	public long ttl;
	public long softTtl;
	public Map<String, String> responseHeaders = Collections.emptyMap();

	private CacheHeader() {
	}

	public CacheHeader(String key, Cache.Entry entry) {
		this.key = key;
		// The header map is shared with the entry by reference, not copied.
		this.size = entry.data.length;
		this.etag = entry.etag;
		this.serverDate = entry.serverDate;
		this.ttl = entry.ttl;
		this.softTtl = entry.softTtl;
		this.responseHeaders = entry.responseHeaders;
	}

	public static CacheHeader read(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		CacheHeader header = new CacheHeader();
		// Each readUTF, readLong or readInt throws EOFException when the file is truncated.
		header.key = in.readUTF();
		header.etag = in.readUTF();
		// An empty etag becomes null, so both null and an empty string round-trip to null.
		if (header.etag.length() == 0) {
			header.etag = null;
		}
		header.serverDate = in.readLong();
		header.ttl = in.readLong();
		header.softTtl = in.readLong();
		int count = in.readInt();
		// With count 0 the immutable empty map is kept, and calling put on it would throw.
		if (count > 0) {
			header.responseHeaders = new HashMap<String, String>();
			for (int i = 0; i < count; i++) {
				header.responseHeaders.put(in.readUTF(), in.readUTF());
			}
		}
		return header;
	}

	public void write(OutputStream os) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		out.writeUTF(key);
		out.writeUTF(etag == null ? "" : etag);
		out.writeLong(serverDate);
		out.writeLong(ttl);
		out.writeLong(softTtl);
		// A null header map is written as count 0; two headers write an int 2 followed by four UTF
		// strings.
		Map<String, String> headers = responseHeaders == null ? Collections.<String, String>emptyMap() : responseHeaders;
		out.writeInt(headers.size());
		for (Map.Entry<String, String> e : headers.entrySet()) {
			out.writeUTF(e.getKey());
			out.writeUTF(e.getValue());
		}
		// Flushes but does not close, so the caller owns the stream. writeUTF throws
		// UTFDataFormatException for any string over 65535 encoded bytes.
		out.flush();
	}
}
