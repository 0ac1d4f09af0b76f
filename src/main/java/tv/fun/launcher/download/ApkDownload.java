/*
 * Keeps an in-memory registry of APK downloads keyed by provider row id. It mirrors each download
 * to a download content provider and reports state changes to the launcher's JavaScript layer
 * through AppStoreManager. Loading the class reloads every stored row for this author whose status
 * is not 200, so unfinished downloads are known again after a restart. add() creates, inserts and
 * starts a download only when checkDuplicatedDownload finds none for the package. pause, resume
 * and cancel look downloads up by package name and act on the entry's DownloadManager.
 * afterInstall later drops the row, the map entry and the APK file.
 */
package tv.fun.launcher.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.appstore.AppInstallUninstallManager;
import com.milavia.launcher.appstore.AppStoreManager;
import com.milavia.launcher.utils.HttpUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.milavia.tv.utils.report.UploadLauncherReport;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;

import unnamed.DownloadContract;
import unnamed.DownloadEntry;
import unnamed.DownloadHelper;
import unnamed.DownloadInfo;
import unnamed.DownloadManager;
import unnamed.DownloadObserver;
import unnamed.DownloadTask;
import unnamed.RemoveCompletedTask;

public final class ApkDownload {
    private final static boolean DEBUG = true;
    public static final String TAG = ApkDownload.class.getSimpleName();

    private static DownloadHelper helper = new DownloadHelper();
    /**
     * Shared registry from row id to download, filled by getLastDownloads and start() and emptied
     * by cancel and removeCompletedTask. As a ConcurrentHashMap, its loops never throw
     * ConcurrentModificationException when entries change during iteration.
     */
    public  static Map<Long, ApkDownload> sMap = new ConcurrentHashMap<Long, ApkDownload>();

    public DownloadEntry mDr;
    /**
     * Provider row id; it stays 0 for a new download until start() inserts the row.
     */
    private long mId;
    public String mPackageName;
    /**
     * Copied only by the entry-based constructor; the package-and-url constructor leaves it null.
     */
    public String mFilename;

    /**
     * Author tag written into each inserted row; getLastDownloads queries by it, so only rows
     * created here are reloaded.
     */
    private static String sAuthor = "apk_update";
    private static Context sContext = FunApplication.getInstance().getApplicationContext();
    private static String sDir = sContext.getFilesDir().getPath();
    private static DownloadObserver sObserver = new DownloadObserver();

    /**
     * Static initializers run in textual order, so sContext, sDir and sObserver are already set
     * when the reloaded entries are built; moving this block above them would hand those entries a
     * null observer.
     */
    static 
    {
        getLastDownloads();
    }

    /**
     * Registers each stored row under its id unless its status is 200, so downloads that completed
     * before a restart are not reported by the lookup methods below.
     */
    private static void getLastDownloads() {
        List<DownloadEntry> list = DownloadEntry.queryByAuthor(sAuthor);
        for (DownloadEntry entry : list) {
            final int status = entry.status;
            if (status != 200) {
                final long id = entry.id;
                if (DEBUG)
                    Log.v(TAG, "Get history downlod entry: pack-" + entry.packageName + " id:" + id  + " status:" +status);
                ApkDownload dl = new ApkDownload(entry);
                sMap.put(id, dl);
            }
        }
    }

    /**
     * Builds an entry that is not yet in the provider; the row and its id only come from start().
     */
    public ApkDownload(String packageName, String url)
    {
        if (DEBUG) Log.v(TAG, "ApkDownload() packageName : " + packageName);
        mPackageName = packageName;
        mDr = new DownloadEntry(sAuthor, sObserver, url, sDir);
        mDr.packageName = packageName;
    }

    /**
     * Wraps a stored row and attaches the shared observer; it throws when the row has no package
     * name, because every lookup compares by package name.
     */
    public ApkDownload(DownloadEntry entry)
    {
        this.mDr = entry;
        this.mDr.observer = sObserver;
        mId = this.mDr.id;
        mPackageName = entry.packageName;
        mFilename = entry.filename;

        if (mPackageName == null) {
            throw new IllegalStateException("Construct a ApkDownload with empty package name:" + mId);
        }
    }

    /**
     * On the first call it inserts a provider row and takes the new id; later calls (enqueued
     * already true) only re-register and restart. In both cases the download enters sMap before
     * startDownload is called.
     */
    private void start()
    {
        DownloadEntry entry = mDr;
        if (!entry.enqueued) {
            // Register the download in the provider before starting it
            entry.enqueued = true;
            if (DEBUG) Log.v(DownloadEntry.logTag, "Enqueue " + entry.uri);
            assert entry.uri != null;
            assert entry.directory != null;
            // Destination 7 with the directory as hint is used unless a filename is known; then
            // destination 4 and the full path are sent, e.g. directory /data/files with filename
            // a.apk gives hint /data/files/a.apk.
            int destination = 7;
            String path = entry.directory.getPath();
            if (entry.filename != null) {
                destination = 4;
                path = path + "/" + entry.filename;
            }
            ContentValues values = new ContentValues();
            values.put("no_integrity", false);
            values.put("control", 0);
            values.put("author", entry.author);
            values.put("uri", entry.uri.toString());
            values.put("destination", destination);
            values.put("hint", path);
            values.put("entity", entry.packageName);
            // The id is the last segment of the URI returned by the insert, parsed with
            // Integer.parseInt, so an id beyond int range throws NumberFormatException.
            entry.id = Integer.parseInt(entry.resolver.insert(DownloadContract.CONTENT_URI, values).getLastPathSegment());
        }
        // The download is registered only once an id exists, because sMap is keyed by row id.
        mId = entry.id;
        sMap.put(mId, this);
        mDr.startDownload();
    }

    /**
     * Logs the queue and then either hands an existing download for the package to
     * checkDuplicatedDownload or starts a new one. A new one is followed by notify state 2 and two
     * report events. A repeated call never adds a second row while the package is in sMap.
     */
    public static void add(String packageName, String url)
    {
        StringBuffer sb = new StringBuffer("queue: ");
        for (Long key : sMap.keySet()) {
            sb.append("[ "+ sMap.get(key).mPackageName + " ], ");
        }
        if (DEBUG) Log.v(TAG, sb.toString());

        if (checkDuplicatedDownload(packageName)) {
            if (DEBUG) Log.d(TAG, "add fail: " + packageName);
        } else {
            if (DEBUG) Log.d(TAG, "add success: " + packageName);
            new ApkDownload(packageName, url).start();
            notifyJSDownloadChanged(packageName, 2);
            ReportUtil.doAppStoreReportImpl(packageName, "download", "begin");
            UploadLauncherReport.doEventUpload("download_apk", packageName);
        }
    }

    /**
     * Restarts only entries at status 193; all other statuses are left alone.
     */
    public static void resumeAllTasks()
    {
        if (DEBUG) Log.d(TAG, "resumeAllTasks:");
        for (ApkDownload dl : sMap.values()) {
            if (DEBUG) Log.d(TAG, "pack:" + dl.mPackageName + " status:" + dl.mDr.status);
            if (dl.mDr.status == 193) {
                dl.mDr.startDownload();
            }
        }
    }

    /**
     * Sends a blocking GET with a 15000 ms timeout and the package name as pkgname. Each listed
     * exception is printed and swallowed, so callers get no failure signal.
     */
    public static void uploadDownloadCountAdd(String packageName) {
        String request = "http://ott-api.example/meedo-service/meedo/v1/api/addAppDownloadCount";
        request = request + "?pkgname=" + packageName;
        try {
            byte[] resultBytes = HttpUtil.requestGet(HttpUtil.parseUri(request),15000);
            if (DEBUG) Log.d(TAG, "result: " + new String(resultBytes));
        } catch(ClientProtocolException e) {
            e.printStackTrace();
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } catch(URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever any download exists for the package, after acting on its status.
     * Status 200 notifies state 5 and starts installing mFilename, 190 or 192 do nothing, and any
     * other status is treated as paused and resumed. Returns false only when none is found, which
     * lets add() create one.
     */
    private static boolean checkDuplicatedDownload(String packageName)
    {
        ApkDownload iter = getApkDownload(packageName);
        
        if (iter != null) {
            if (iter.mDr.status == 200) {
                // trigger event to launcher and install
                notifyJSDownloadChanged(packageName, 5);
                AppInstallUninstallManager.startInsallApp(iter.mPackageName, new File(iter.mFilename));
            } else if (iter.mDr.status == 190 || iter.mDr.status == 192) {
                // Do nothing
            } else {
                if (DEBUG) Log.d(TAG,"resume in checkDuplicatedDownload: "+packageName);
                if (DEBUG) Log.d(TAG,"pkgName["+packageName+"] state is "+ iter.mDr.status
                        + ", now we assume this is state DOWNLOAD_PAUSED");
                resume(packageName);
            }
            return true;
        }
        return false;
    }
    
    /**
     * With no active task, it builds a DownloadTask from the manager's stored info and puts it in
     * activeTasks without starting it. A task whose status is not 192 is marked 193 directly. A
     * status-192 task gets control 1 instead, so the running task handles the request.
     */
    public static void pause(String packageName)
    {
        ApkDownload apk = getApkDownload(packageName);
        if (apk == null) {
            if (DEBUG) Log.d(TAG, "Request to pause a non-existant task:" + packageName);
        }
        else {
            DownloadEntry entry = apk.mDr;
            DownloadManager manager = entry.manager;
            long id = entry.id;
            DownloadTask task = manager.activeTasks.get(id);
            if (task == null) {
                DownloadInfo info = manager.getDownloadInfo(id);
                if (info == null) {
                    if (DEBUG) Log.w(TAG, DownloadManager.logTag + id);
                } else {
                    manager.activeTasks.put(id, new DownloadTask(manager, info, null));
                }
            } else if (task.info.status != 192) {
                if (DEBUG) Log.d(DownloadManager.logTag, "Pause a no running task:" + task.info.status);
                task.info.status = 193;
            } else {
                // Ask the running task to pause itself
                task.info.control = 1;
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose package matches, or null; with two entries
     * for one package, the one returned depends on map iteration order.
     */
    private static ApkDownload getApkDownload(String packageName)
    {
        ApkDownload apk = null;
        for (ApkDownload iter : sMap.values()) {
            if (iter.mDr.packageName.equals(packageName)) {
                apk = iter;
                break;
            }
        }
        return apk;
    }

    /**
     * The package must be registered; otherwise getApkDownload returns null and this throws
     * NullPointerException.
     */
    public static String getDownloadApkPath(String packageName)
    {
        ApkDownload apk = getApkDownload(packageName);
        return apk.mFilename;
    }

    public static void resume(String packageName)
    {
        ApkDownload apk = getApkDownload(packageName);
        if (apk == null) {
            if (DEBUG) Log.d(TAG, "Request to resume a non-existant task:" + packageName);
        }
        else {
            apk.mDr.startDownload();
        }
    }

    /**
     * An entry with no active task has only its provider row deleted. An active task at status 192
     * is switched to 490 and its row is left in place here. Any other active task has its file
     * deleted, is dropped from activeTasks and loses its row. In every case the entry leaves sMap.
     */
    public static void cancel(String packageName)
    {
        ApkDownload apk = getApkDownload(packageName);
        if (apk != null) {
            DownloadEntry entry = apk.mDr;
            DownloadManager manager = entry.manager;
            long id = entry.id;
            DownloadTask task = manager.activeTasks.get(id);
            if (task == null) {
                if (DEBUG) Log.d(DownloadManager.logTag, "Cancel a newly added task: " + id);
                if (manager.contentResolver.delete(DownloadContract.CONTENT_URI, "_id = ?",
                        new String[] {String.valueOf(id)}) != 1) {
                    Log.e(DownloadManager.logTag, "Failed to cancel new task:" + id);
                }
            } else {
                DownloadInfo info = task.info;
                if (info.status == 192) {
                    info.status = 490;
                } else {
                    if (info.filename != null) {
                        if (DEBUG) Log.d(TAG, DownloadManager.logTag + id);
                        if (DEBUG) Log.d(TAG, "Cancel remove file:" + info.filename);
                        new File(info.filename).delete();
                    }
                    manager.activeTasks.remove(id);
                    if (manager.contentResolver.delete(DownloadContract.CONTENT_URI, "_id = ?",
                            new String[] {String.valueOf(id)}) != 1) {
                        Log.e(DownloadManager.logTag, "Failed to delete no running task:" + id);
                    }
                }
            }
            // Removed by mId, the row id that start() or the entry constructor set.
            sMap.remove(apk.mId);
        } 
        // Send the canceled event even when no task was found here
        notifyJSDownloadChanged(packageName, 1);
    }

    public static String getManagedDownloads()
    {
        return getManagedDownloadsArray().toJSONString();
    }

    /**
     * Lists each package at most once and skips null names and status 200. Status 190 becomes
     * state 2, 192 becomes 3, and any other status becomes 4, each with the entry's progress. For
     * example, status 193 with progress 40 gives downloadState 4 and downloadProgress 40.
     */
    public static JSONArray getManagedDownloadsArray()
    {
        JSONArray array = new JSONArray();
        // The package is marked as seen before its status is checked, so a status-200 entry found
        // first also hides a later entry for the same package.
        Set<String> set = new HashSet<String>(sMap.size());
        for (ApkDownload iter : sMap.values()) {
            if (iter.mPackageName == null || set.contains(iter.mPackageName))
                continue;
            else
                set.add(iter.mPackageName);

            int state = 0;
            switch (iter.mDr.status) {
            case 200:
                // continue skips the array add for status 200.
                continue;
            case 190:
                state = 2;
                
                break;
            case 192:
                state = 3;
                break;
            default:
                state = 4;
                break;
            }
            
            array.add(createStateJson(iter.mPackageName, state, iter.mDr.progress));
        }
        
        return array;
    }

    /**
     * Deletes the row by id through the application resolver; any count other than exactly 1, such
     * as 0 when the row is already gone, is only logged.
     */
    private static void removeRecord(long id)
    {
        final int count = sContext.getContentResolver().delete(
            DownloadContract.CONTENT_URI,
            "_id = ?",
            new String[] {String.valueOf(id)});
        if (count != 1) {
            Log.e(TAG, "Failed to remove record:" + id);
        }
    }
    
    /**
     * Progress -1 makes createStateJson leave the progress key out.
     */
    public static void notifyJSDownloadChanged(String packageName,int state)
    {
        notifyJSDownloadChanged(packageName, state, -1);
    }

    /**
     * Wraps the state JSON in a launcher.eventCenter.onDownloadChanged(...) call and passes the
     * script to AppStoreManager. For example, state 2 for package p passes an object with
     * downloadState 2 and packageName p.
     */
    public static void notifyJSDownloadChanged(String packageName,int state,int progress)
    {   
        if (DEBUG) Log.d(TAG, "notifyJSDownloadChanged packageName : " + packageName +" , state : " + state);
        String i = String.format("launcher.eventCenter.onDownloadChanged(%s);", 
                createStateJson(packageName, state, progress).toJSONString());
        AppStoreManager.javaCallJs(i);
    }
    
    private static JSONObject createStateJson(String packageName, int state, int progress) {
        JSONObject json = new JSONObject();
        json.put("downloadState", state);
        json.put("packageName", packageName);

        // Only negative progress is dropped, so a progress of 0 is still sent.
        if (progress >= 0) {
            json.put("downloadProgress", progress);
        }

        return json;
    }

    /**
     * Notifies state 1 only if the id was actually in sMap, but deletes the row and then the APK
     * file (when it exists) either way.
     */
    private static void removeCompletedTask(ApkDownload apk)
    {
        long id = apk.mId;
        ApkDownload item = sMap.remove(id);
        if (item != null)
            notifyJSDownloadChanged(item.mPackageName, 1);
        removeRecord(id);
        
        // remove apk
        File file = new File(apk.mFilename);
        if (file.exists()) 
            file.delete();
    }
    
    //Use AsyncTask to remove all record and apk.
    public static void removeAllCompletedTask()
    {
        new RemoveCompletedTask().execute();
    }
    
    /**
     * Removes the record, map entry and APK for the package; an unregistered package only prints a
     * stack trace.
     */
    public static void afterInstall(String packageName)
    {
        if (DEBUG) Log.d(TAG, "onInstall pack:" + packageName);
        if (sMap == null) {
            return;
        }
        
        ApkDownload apk = getApkDownload(packageName);
        if (apk == null) {
            new Exception("onInstall, package not exist: " + packageName).printStackTrace();
        } else {
            if (DEBUG) Log.d(TAG, "Install done, remove record and file:" + packageName);
            removeCompletedTask(apk);
        }
    }

    /**
     * Returns the raw status of the first matching entry, or -1 when the package is not
     * registered.
     */
    public static int getDownloadState(String packageName)
    {
        int state = -1;
        for (ApkDownload iter : sMap.values()) {
            if (packageName.equals(iter.mPackageName)) {
                state = iter.mDr.status;
                break;
            }
        }
        return state;
    }

    /**
     * Returns the stored progress of the first matching entry, or -1 when the package is not
     * registered.
     */
    public static int getDownloadProgress(String packageName)
    {
        int progress = -1;
        for (ApkDownload iter : sMap.values()) {
            if (packageName.equals(iter.mPackageName)) {
                progress = iter.mDr.progress;
                break;
            }
        }
        return progress;
    }
                
    /**
     * True only when a matching entry exists and its status is not 200.
     */
    public static boolean isInDownloadQueue(String packageName)
    {
        boolean inQue = false;
        for (ApkDownload iter : sMap.values()) {
            if (packageName.equals(iter.mPackageName)) {
                inQue = (iter.mDr.status != 200);
                break;
            }
        }
        return inQue;
    }

    /**
     * True only when a matching entry has status 192.
     */
    public static boolean isDownloading(String packageName)
    {
        boolean downloading = false;
        for (ApkDownload iter : sMap.values()) {
            if (packageName.equals(iter.mPackageName)) {
                downloading = (iter.mDr.status == 192);
                break;
            }
        }
        return downloading;
    }
    
    /**
     * Scans every installed application for the entry's package name, so its cost grows with the
     * number installed.
     */
    public static boolean checkInstalled(ApkDownload apk)
    {
        final PackageManager pm = sContext.getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (ApplicationInfo info : list) {
            if (info.packageName.equals(apk.mPackageName))
                return true;
        }
        return false;
    }
}
