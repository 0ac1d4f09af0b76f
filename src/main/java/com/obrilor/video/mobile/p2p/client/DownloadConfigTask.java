/*
 * Downloads the player configuration off the main thread. With a non-null context, doInBackground
 * fills a ConfigUpdateFunplayer with the saved file name, the files directory from
 * Utils.getAppFilesDir and the source address, then hands it to the P2pHelper singleton's
 * downloadP2PConfig. An IOException ends the task quietly, and the result is always null.
 */
package com.obrilor.video.mobile.p2p.client;

import android.content.Context;
import android.os.AsyncTask;

import com.obrilor.video.mobile.p2p.ConfigUpdateFunplayer;
import com.obrilor.video.mobile.p2p.Utils;

import java.io.IOException;

public class DownloadConfigTask extends AsyncTask<Object, Object, Object> {

  private Context mContext;

  public DownloadConfigTask(Context c) {
    super();
    this.mContext = c;
  }

  @Override
  protected Object doInBackground(Object... arg0) {
    if (null != mContext) {
      ConfigUpdateFunplayer configUpdateFunplayer = new ConfigUpdateFunplayer();
      configUpdateFunplayer.setDisplayName("temp_config.ini");//when download ,save this;
      // External storage when mounted, otherwise the internal files directory.
      configUpdateFunplayer.setPath(Utils.getAppFilesDir(mContext));
      configUpdateFunplayer.setDownloadUrl("http://update.vendor.example/update/INI/config_update_player.txt");
      try {
        P2pHelper p2pHelper = P2pHelper.getInstance(mContext);
        p2pHelper.downloadP2PConfig(configUpdateFunplayer);
      } catch (IOException e) {
        final StringBuilder sb = new StringBuilder();
        sb.append("message: ").append(e.getMessage()).append(", cause: ")
            .append(e.getCause());
      }
    }


    return null;
  }

}
