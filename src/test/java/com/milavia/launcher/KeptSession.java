/*
 * Shadow for PackageInstaller.Session that sends every write into a per-session buffer instead of
 * the session's stream. On commit it appends the buffered bytes to the static COMMITTED list. The
 * list is static and lives as long as the JVM, so tests read it in commit order.
 */
package com.milavia.launcher;

import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/** Robolectric's installer session that also keeps the bytes of each committed session, in commit order. */
@Implements(PackageInstaller.Session.class)
public class KeptSession extends ShadowPackageInstaller.ShadowSession {
	public static final List<byte[]> COMMITTED = new CopyOnWriteArrayList<byte[]>();
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	@Implementation
	@Override
	protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
		final OutputStream session = super.openWrite(name, offsetBytes, lengthBytes);
		// Bytes go only to the buffer. Closing closes the session stream from the superclass, so
		// its bookkeeping still sees a closed write.
		return new FilterOutputStream(written) {
			@Override
			public void close() throws IOException {
				session.close();
			}
		};
	}

	@Implementation
	@Override
	protected void commit(IntentSender statusReceiver) {
		super.commit(statusReceiver);
		// Recorded after the real commit, holding everything written through any openWrite of this
		// session, concatenated.
		COMMITTED.add(written.toByteArray());
	}
}
