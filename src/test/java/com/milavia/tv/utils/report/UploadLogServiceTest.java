/*
 * Checks the native crash upload from dump files to the FTP server. Two dump files and one
 * unrelated file go into the crash handler's log folder, and handleLog must leave exactly two
 * crash logs. Launcher.start() must then ask for UploadLogService, which the test runs by hand.
 * Both logs must reach the FTP server under /crash_log with their bytes unchanged and then be
 * deleted, while the unrelated file stays and is never uploaded.
 */
package com.milavia.tv.utils.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cocos.funtv.FunApplication;
import com.obrilor.player.utils.NativeCrashHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.javascript.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEnd;
import stubserver.ReportRoutes;

@RunWith(RobolectricTestRunner.class)
public class UploadLogServiceTest {

	@Test
	public void nativeCrashLogsGoToTheFtpServerAndAreDeleted() throws Exception {
		BackEnd.start();
		File logDir = new File(NativeCrashHandler.SAVE_FILE_PATH_DIRECTORY + "/log");
		logDir.mkdirs();
		Files.write(new File(logDir, "a.dmp").toPath(), "dump one".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(logDir, "b.dmp").toPath(), "dump two".getBytes(StandardCharsets.UTF_8));
		File other = new File(logDir, "notes.txt");
		Files.write(other.toPath(), "not a crash".getBytes(StandardCharsets.UTF_8));
		// the native crash hook turns each dump into a crash log
		new NativeCrashHandler(FunApplication.getInstance()).handleLog();
		// Only names that start with the crash type prefix count, so the two dumps must give
		// exactly two logs and notes.txt none.
		File[] crashLogs = logDir.listFiles((d, name) -> name.startsWith(NativeCrashHandler.CRASH_TYPE));
		assertEquals(2, crashLogs.length);
		// The bytes are read now because a successful upload deletes the files.
		byte[][] contents = {Files.readAllBytes(crashLogs[0].toPath()), Files.readAllBytes(crashLogs[1].toPath())};

		// the launcher starts the service as it comes up with the network
		Launcher.start();
		// Robolectric records started services instead of running them, so the test takes the
		// recorded intent and builds the service from it.
		Intent started = shadowOf(FunApplication.getInstance()).getNextStartedService();
		assertEquals(UploadLogService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(UploadLogService.class, started).create().startCommand(0, 1);

		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s until both logs are gone; the assertions below then name any log
		// that remains.
		while ((crashLogs[0].exists() || crashLogs[1].exists()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		for (int i = 0; i < 2; i++) {
			assertFalse(crashLogs[i].exists());
			assertArrayEquals(contents[i], ReportRoutes.ftpFile("/crash_log/" + crashLogs[i].getName()));
		}
		assertTrue(other.exists());
		assertNull(ReportRoutes.ftpFile("/crash_log/notes.txt"));
	}
}
