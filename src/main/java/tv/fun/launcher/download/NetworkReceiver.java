/*
 * Broadcast receiver that hands every active download task back to the DownloadManager for a
 * restart once the network is connected. It checks connectivity through a static
 * ConnectivityManager taken from the application context.
 */
package tv.fun.launcher.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cocos.funtv.FunApplication;

import java.util.Collection;

import unnamed.DownloadManager;
import unnamed.DownloadTask;

public class NetworkReceiver extends BroadcastReceiver {

    private static String logTag = "DownloadNetworkReceiver";
    private static Context appContext = FunApplication.getInstance().getApplicationContext();
    private static ConnectivityManager connectivityManager =
            (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Returns false when there is no active network, otherwise whether that network reports
     * connected; synchronized on the class.
     */
    public static synchronized boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Log.v(logTag, "Network disconnected");
            return false;
        }
        Log.v(logTag, networkInfo.getTypeName()
                + " connected: " + networkInfo.isConnected());
        return networkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while disconnected are ignored.
        if (!isNetworkConnected()) {
            return;
        }

        DownloadManager downloadManager = DownloadManager.getInstance();
        Collection<DownloadTask> collection = downloadManager.activeTasks.values();
        for (DownloadTask task : collection) {
            // The 195 check only adds a log line; tasks in every status reach refreshAndStart.
            if (task.info.status == 195) {
                Log.v(DownloadManager.logTag, "Resume task waiting for network:"
                        + task.info.id);
            }
            // Restart every active download task
            downloadManager.refreshAndStart(task);
        }
    }
}
