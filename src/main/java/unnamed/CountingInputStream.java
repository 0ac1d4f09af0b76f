/*
 * A FilterInputStream whose two read overrides add each successful read to bytesRead; end of
 * stream (-1) adds nothing. FilterInputStream.read(byte[]) goes through the three-argument read,
 * so it is counted too.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it, so DiskBasedCache.get() knows where the header ends.
 */
public class CountingInputStream extends FilterInputStream {
	private int bytesRead = 0;

	public CountingInputStream(InputStream in, byte unused) {
		super(in);
	}

	/**
	 * Static accessor that takes the stream; the count is an int.
	 */
	public static int getBytesRead(CountingInputStream stream) {
		return stream.bytesRead;
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		if (result != -1) {
			bytesRead++;
		}
		return result;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int result = super.read(buffer, offset, count);
		// A read(buf, 0, 10) that returns 4 adds 4.
		if (result != -1) {
			bytesRead += result;
		}
		return result;
	}
}
