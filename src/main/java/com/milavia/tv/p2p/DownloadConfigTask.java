/*
 * Runs on a background thread to fetch a remote config file into the app's files directory as
 * temp_config.ini. It prepares the cache file, fills a ConfigUpdateFunplayer job and hands it to
 * P2pHelper.downloadP2PConfig, which does the HTTP copy.
 */
package com.milavia.tv.p2p;

import android.os.AsyncTask;

import com.cocos.funtv.FunApplication;
import com.obrilor.video.mobile.p2p.ConfigUpdateFunplayer;
import com.obrilor.video.mobile.p2p.Utils;

import java.io.IOException;

public class DownloadConfigTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		Utils.initCacheFile(FunApplication.getInstance());
		ConfigUpdateFunplayer was = new ConfigUpdateFunplayer();
		was.setDisplayName("temp_config.ini");
		was.setPath(Utils.getAppFilesDir(FunApplication.getInstance()));
		was.setDownloadUrl("http://update.example/config/config_update.txt");
		try {
			P2pHelper.getInstance(FunApplication.getInstance())
					.downloadP2PConfig(was);
		} catch (IOException e) {
			// An I/O failure is only logged, and the task returns null either way, so a caller
			// cannot tell success from failure.
			e.printStackTrace();
		}
		return null;
	}

}
