/*
 * Starts the player config download as the application does and expects temp_config.ini in the app
 * files folder, fetched from the update host. The file must hold a [media] section that names the
 * first PlayerMedia hash at 6000. A second download of a file the server lacks must fail and leave
 * the saved config as it was.
 */
package com.obrilor.video.mobile.p2p.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.funtv.FunApplication;
import com.obrilor.video.mobile.p2p.ConfigUpdateFunplayer;
import com.obrilor.video.mobile.p2p.Kernel;
import com.obrilor.video.mobile.p2p.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.BackEnd;
import stubserver.PlayerMedia;

@RunWith(RobolectricTestRunner.class)
public class DownloadConfigTaskTest {

	@Test
	public void applicationStartDownloadsPlayerConfig() throws Exception {
		BackEnd backEnd = BackEnd.start();
		// Clears earlier requests so that the check on the update host sees only this test's
		// fetch.
		backEnd.clearReceived();
		FunApplication app = (FunApplication) RuntimeEnvironment.getApplication();
		File config = new File(Utils.getAppFilesDir(app), "temp_config.ini");
		FunApplication.startConfigDownload(app);
		// exists and length are tested first so that readAllLines never runs on an absent file,
		// and the wait lasts until all three lines are there.
		Kernel.waitFor(() -> config.exists() && config.length() > 0 && Files.readAllLines(config.toPath()).size() == 3);
		String ini = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertTrue(ini.startsWith("[media]\n" + PlayerMedia.MEDIA.keySet().iterator().next() + "=6000\n"));
		assertFalse(backEnd.received("update.vendor.example", "/update/INI/config_update_player.txt").isEmpty());

		// a config that the server does not have leaves the downloaded one
		ConfigUpdateFunplayer missing = new ConfigUpdateFunplayer();
		missing.setDisplayName("temp_config.ini");
		missing.setPath(Utils.getAppFilesDir(app));
		missing.setDownloadUrl("http://update.vendor.example/update/INI/missing.txt");
		// Same name and folder as the saved config, so the failed fetch must return false without
		// overwriting it.
		assertFalse(P2pHelper.getInstance(app).downloadP2PConfig(missing));
		assertEquals(ini, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
	}
}
