/*
 * Builds the text shown about installed apps that have newer store versions, and runs automatic
 * upgrades. Upgradeable apps come from AppStoreManager.getUpgradeableApps, so results depend on
 * its column cache having been loaded. generateInfoContent joins as many app names as fit a width
 * of 1130 measured with a size-35 Paint, then the app count, the total size and an estimated
 * download time. The auto-upgrade switch is stored in SharedPreferences and defaults to off.
 * AutoUpgrade queues each upgradeable app with ApkDownload only when the switch is on and
 * SuperUtil reports super permission.
 */
package com.milavia.launcher.appstore;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.apps.CardInfo;
import com.milavia.launcher.apps.LocalAppsHelper;
import com.milavia.launcher.utils.MeasureUtils;
import com.milavia.launcher.utils.SuperUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import tv.fun.launcher.download.ApkDownload;

public class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    private static final boolean DEBUG = false;

    private static final String FONT_NAME = "";
    private static final int FONT_SIZE = 35;
    private static final int MAX_WIDTH = 1130;
    private static final String PREFS_NAME = "upgrade";
    private static final String KEY_AUTO_UPGRADE = "is_auto_upgrade_on";
    private static final String SEPARATOR = "、";
    /**
     * Assumed download rate in size units (M) per second, used by getDownloadTime.
     */
    private static final float DEFAULT_SPEED = 0.4f;

    private static SharedPreferences mPrefs;
    /**
     * Set at the very start of AutoUpgrade.run, before its checks, so a run that returns early
     * still counts as launched for this process.
     */
    static boolean mHasLaunchAutoUpgrade = false;

    /**
     * The upgrade card is wanted only while auto upgrade is off.
     */
    public static boolean needUpgradeManagerCard() {
        return !isAutoUpgradeOn();
    }

    public static String getUpgradeableApps() {
        return AppStoreManager.getUpgradeableApps().toString();
    }

    public static String getUpgradeManagerCardInfo() {
        CardInfo info = new CardInfo();
        JSONArray array = AppStoreManager.getUpgradeableApps();
        info.setCellTitle("可更新应用：" + array.size());
        info.setInfoTitle("更新详情");
        info.setInfoContent(generateInfoContent(array));
        return info.toJsonObject().toString();
    }

    /**
     * Output order is the fitted names, the count line, then total size and time. For example,
     * three apps of sizes 10, 20 and 30 give a total of "60" and a time of "2" minutes (see
     * getDownloadTime).
     */
    public static String generateInfoContent(JSONArray array) {
        StringBuffer sb = new StringBuffer();
        int size = array.size();
        String preContent = "等" + size + "款应用可更新\n";
        int count = measureAppNameCount(array, preContent);
        sb.append(getAppsName(array, SEPARATOR, count)).append(preContent);
        // Formatted with Locale.US, so the decimal mark is a dot that Float.valueOf can parse back
        // on the next line.
        String mFormatStr = getTotalSize(array);
        String memoSize = "一共更新" + mFormatStr + "M，";
        String speedContent = "根据目前网速，大约需要" + getDownloadTime(Float.valueOf(mFormatStr)) + "（更新过程可观影）";
        sb.append(memoSize).append(speedContent);
        return sb.toString();
    }

    public static String getInfoContent() {
        StringBuffer sb = new StringBuffer();
        JSONArray array = AppStoreManager.getUpgradeableApps();
        int size = array.size();
        String preContent = "等" + size + "款应用可更新\n";
        int count = measureAppNameCount(array, preContent);
        sb.append(getAppsName(array, SEPARATOR, count)).append(preContent);
        String mFormatStr = getTotalSize(array);
        String memoSize = "一共更新" + mFormatStr + "M，";
        String speedContent = "根据目前网速，大约需要" + getDownloadTime(Float.valueOf(mFormatStr)) + "（更新过程可观影）";
        sb.append(memoSize).append(speedContent);
        return sb.toString();
    }

    // how many app names fit into MAX_WIDTH next to preContent
    private static int measureAppNameCount(JSONArray array, String preContent) {
        long current = System.currentTimeMillis();
        Paint paint = MeasureUtils.createPaint(FONT_SIZE, FONT_NAME);
        float w_preContent = paint.measureText(preContent);
        float w_splitter = paint.measureText(SEPARATOR);
        float resultWidth = MAX_WIDTH - w_preContent;

        int size = array.size();
        int i = 0;
        for ( ; i < size; ++i) {
            if (i != 0) {
                resultWidth -= w_splitter;
                if (resultWidth <= 0) {
                    return i;
                }
            }
            JSONObject object = array.getJSONObject(i);
            resultWidth -= paint.measureText(object.getString(AppStoreManager.NAME_NAME));
            if (resultWidth <= 0) {
                break;
            }
        }
        return i;
    }

    /**
     * Minutes are memo / 0.4 / 60. Anything under one minute shows as one minute, and "#" rounds
     * half-even: 60 M gives 150 s, which is 2.5 minutes and shows as "2".
     */
    private static String getDownloadTime(float memo) {
        float speed = DEFAULT_SPEED;
        float minutes = memo / speed / 60;
        if (DEBUG) {
            Log.d(TAG, "getDownloadTime: " + speed + ", memo: " + memo + ", minutes: " + minutes);
        }
        return minutes < 1 ? "1分钟" : new DecimalFormat("#").format(minutes) + "分钟";
    }

    private static String getAppsName(JSONArray array, String separator, int count) {
        boolean hasSeparator = !TextUtils.isEmpty(separator);
        // Caps count at the array size so the loop never reads past the end.
        if (array.size() <= count) {
            count = array.size();
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for ( ; i < count; ++i) {
            JSONObject object = array.getJSONObject(i);
            sb.append(object.getString(AppStoreManager.NAME_NAME));
            if (hasSeparator && i != count - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Sizes are parsed from each app's size string, and values that are not numbers are logged and
     * skipped. The sum keeps at most one decimal: 12.34 + 5 gives "17.3".
     */
    private static String getTotalSize(JSONArray array) {
        float totalSize = 0;
        for (int i = 0, size = array.size(); i < size; ++i) {
            try {
                totalSize += Float.valueOf(array.getJSONObject(i).getString(AppStoreManager.NAME_SIZE));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.US)).format(totalSize);
    }

    public static boolean isApkDownloadFinished(String id) {
        // TODO: we need find a way to know whether apk file of id is downloaded.
        return false;
    }

    /**
     * Opened lazily once, in private mode (0), and reused.
     */
    private static SharedPreferences getUpgradePrefs() {
        if (mPrefs == null) {
            mPrefs = FunApplication.getInstance().getSharedPreferences(PREFS_NAME, 0);
        }
        return mPrefs;
    }

    public static void setAutoUpgrade(boolean on) {
        // commit writes synchronously, so the new value is on disk before this returns.
        getUpgradePrefs().edit().putBoolean(KEY_AUTO_UPGRADE, on).commit();
    }

    public static boolean isAutoUpgradeOn() {
        return getUpgradePrefs().getBoolean(KEY_AUTO_UPGRADE, false);
    }

    public static boolean isAutoUpgradeLaunched() {
        return mHasLaunchAutoUpgrade;
    }

    public static class AutoUpgrade extends Thread {
        @Override
        public void run() {
            mHasLaunchAutoUpgrade = true;
            if (!SuperUtil.hasSuperPermission()) {
                return;
            }
            if (!isAutoUpgradeOn()) {
                return;
            }
            // Refreshes installed-app data before the upgradeable list is computed from it.
            LocalAppsHelper.updateLocalAppsInfo();
            JSONArray array = AppStoreManager.getUpgradeableApps();
            if (array == null || array.size() == 0) {
                return;
            }
            for (int i = 0, size = array.size(); i < size; ++i) {
                JSONObject appInfo = array.getJSONObject(i);
                // Each app is queued by package name and its store apkUrl.
                ApkDownload.add(appInfo.getString("packageName"), appInfo.getString("apkUrl"));
            }
        }
    }
}
