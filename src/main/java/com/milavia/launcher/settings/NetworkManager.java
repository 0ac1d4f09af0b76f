/*
 * Static tracker of the active network type and Wi-Fi signal level that forwards changes to
 * JavaScript through JavascriptCaller. create must run first: it caches system services from the
 * application, reads starting values and registers a receiver for connectivity and RSSI
 * broadcasts, which destroy removes. Events are forwarded only when a value actually changes, and
 * the first connection after having none can also trigger a home page JSON request when the cache
 * holds the empty marker.
 */
package com.milavia.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.utils.JavascriptCaller;
import com.telvelio.dataManager.FuntvSharedPreferences;
import com.telvelio.dataManager.WebDataManager;

public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    private NetworkManager() {
    }

    /**
     * Three bars, so levels run 0 to 2.
     */
    private static final int RSSI_LEVEL_NUM = 3;

    private static Context sContext;

    private static ConnectivityManager sConnectivityManager;

    private static WifiManager sWifiManager;

    private static int sSignalLevel = 0;

    /**
     * -1 means no connected network, matching what getActiveNetworkType returns when disconnected.
     */
    private static int sNetworkType = -1;

    private static String NONECACHE = "empty";

    public static void create() {
        // Repeated calls do nothing until destroy clears sContext, so the receiver is registered
        // once.
        if (sContext == null) {
            sContext = FunApplication.getInstance();
            sConnectivityManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            sWifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);

            sNetworkType = getActiveNetworkType();

            if (sNetworkType == ConnectivityManager.TYPE_WIFI) {
                sSignalLevel = getRssiLevel();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            sContext.registerReceiver(sNetworkReceiver, filter);
        }
    }

    public static int getNetworkType() {
        return sNetworkType;
    }

    public static int getSignalLevel() {
        // Reads a fresh level on each call and overwrites the cache, so a later RSSI broadcast
        // with that same level sends no event.
        sSignalLevel = getRssiLevel();

        return sSignalLevel;
    }

    private static int getActiveNetworkType() {
        int type = -1;
        NetworkInfo info = sConnectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            type = info.getType();
        }
        return type;
    }

    private static int getRssiLevel() {
        int level = 0;
        WifiInfo info = sWifiManager.getConnectionInfo();
        // Level stays 0 unless supplicant association has completed, even if an RSSI value is
        // available.
        if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {

            level = WifiManager.calculateSignalLevel(info.getRssi(), RSSI_LEVEL_NUM);
        }
        return level;
    }

    private static BroadcastReceiver sNetworkReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            handleEvent(context, intent);
        }
    };

    static void handleEvent(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            int nType = getActiveNetworkType();
            if (sNetworkType != nType) {
                // Coming from no connection: if the cached home page JSON equals the NONECACHE
                // marker, WebDataManager is asked to fetch it with the JavaScript callback string.
                if(sNetworkType == -1) {
                    String nowActivityJsonInfo = FuntvSharedPreferences.getInstance().getFromSharePreference("homepageJson");
                    if(nowActivityJsonInfo.equals(NONECACHE)) {
                        String javaCallJSTagcFunc = "home.onGetHomeJsonCallBack('replaceData')";
                        WebDataManager.cocosGetHomePageJsonString(javaCallJSTagcFunc);
                    }
                }
                sNetworkType = nType;
                // The type goes out as a decimal string, e.g. "1" for Wi-Fi or "-1" after
                // disconnecting.
                JavascriptCaller.callEventCenter(JavascriptCaller.EventMethod.onNetworkChanged, "" + nType);
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            int level = getRssiLevel();
            if (sSignalLevel != level) {
                sSignalLevel = level;
                JavascriptCaller.callEventCenter(JavascriptCaller.EventMethod.onRssiChanged, "" + sSignalLevel);
            }
        }
    }

    public static void destroy() {
        if (sContext != null) {
            sContext.unregisterReceiver(sNetworkReceiver);
            // Clearing sContext lets a later create register the receiver again.
            sContext = null;
            sConnectivityManager = null;
        }
    }
}
