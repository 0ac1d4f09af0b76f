/*
 * Keeps two content-provider tables in step with the device, the signed-in user and a remote
 * service: one of installed launcher apps and one of per-user app open and delete history. Both
 * are served as JSON to the JavaScript UI. initLocalApps, onAppInstalled and onAppUninstalled sync
 * the apps table with the package manager, while updateLocalAppsInfo and updateLocalAppsPermission
 * set each app's permission flag and poster from server data. History rows are soft-deleted
 * through is_del and carry an is_uploaded flag: getAppHistoryForUpload collects pending rows, and
 * onAppHistoryUploadSuccess marks them and then purges the deleted ones. Bulk reads and
 * read-then-write sequences share the static monitor sLock, and UI fetches run on a two-thread
 * pool.
 */
package com.milavia.launcher.apps;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.appstore.AppDetailUtils;
import com.milavia.launcher.appstore.AppStoreManager;
import com.milavia.launcher.settings.CommonSetting;
import com.milavia.launcher.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.LoadIconAsyncTask;
import org.cocos2dx.javascript.PackageUtil;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

import unnamed.DiskBasedCache;

public class LocalAppsHelper {
    public static final String TAG = "LocalAppsHelper";
    /**
     * Filter values for getLocalAppsJSON. APP_ALL selects every row, while the other two are
     * concatenated straight into a "permission = n" selection, so they must stay equal to the
     * stored flag values 0 and 1.
     */
    public static final int APP_ALL = -1;
    public static final int APP_BLACK_LIST = 0;
    public static final int APP_WHITE_LIST = 1;

    /**
     * Puts the most recently opened or added apps first, because updateAppUseTime, initLocalApps
     * and onAppInstalled all write last_open with the current time.
     */
    public static final String DEFAULT_ORDER_BY = "last_open DESC";

    /**
     * Column names in the provider tables; getAppHistoryForUpload also uses them as the keys of
     * its upload objects.
     */
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_IS_DEL = "is_del";
    public static final String KEY_OPERATION_TIME = "operation_time";
    /**
     * Newest history operations first; used by both the upload query and the UI history query.
     */
    public static final String ORDER_BY_OPERATION_TIME = KEY_OPERATION_TIME + " DESC";
    /**
     * Monitor shared by every synchronized block in this class. It keeps check-then-write
     * sequences, such as the existence query followed by insert or update in onAppInstalled and
     * recordAppOperationOpen, from interleaving with each other. Java monitors are reentrant, so
     * initLocalApps can call getStoredPacakgeNames while it already holds the lock.
     */
    private static final Object sLock = new Object();

    private static LocalAppsHelper sInstance = null;

    /**
     * Held in a static field so the listener object stays reachable for as long as the class is
     * loaded.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener settingListener = new SettingChangeListener();

    static {
        // Registered when the class is initialised, so FAVORITE_STATUS changes are handled even if
        // getInstance is never called.
        CommonSetting.addPreferenceListener(settingListener);
    }

    /**
     * Creates the instance lazily on first call. Every field and method of the class is static, so
     * the instance itself carries no state.
     */
    public static LocalAppsHelper getInstance() {
        if(sInstance == null) {
            sInstance = new LocalAppsHelper();
        }
        return sInstance;
    }


    /**
     * Receives the new FAVORITE_STATUS value. When favourites are switched off and the current
     * user still has visible history for installed apps, the home page is cleared; switching
     * favourites on does nothing here.
     */
    static void handleSettingChange(boolean newFavoriteStatus) {
        if(isTableNotEmpty() && !newFavoriteStatus) {
            clearHomePage();
        }
    }

    /**
     * Marks the app as opened and stamps last_open with the current time, which moves it to the
     * front of DEFAULT_ORDER_BY. A null or empty name is ignored, a package with no row matches
     * nothing, and errors are printed and swallowed.
     */
    public static void updateAppUseTime(String packageName) {
        synchronized (sLock) {
            if (!(TextUtils.isEmpty(packageName))) {
                try {
                    ContentResolver contentResolver = FunApplication.getInstance().getContentResolver();
                    ContentValues contentValues = new ContentValues();

                    contentValues.put("is_opened", 1);
                    contentValues.put("last_open", System.currentTimeMillis());
                    contentResolver.update(LocalAppsProvider.URI_APPS, contentValues,
                            KEY_PACKAGE_NAME + " = ?",
                            new String[]{packageName});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists every package name in the apps table, newest last_open first. When the query yields no
     * cursor or fails, the list comes back empty, and initLocalApps then treats every launcher app
     * as new.
     */
    private static ArrayList<String> getStoredPacakgeNames() {
        synchronized (sLock) {
            ArrayList<String> list = new ArrayList<String>();
            Cursor cursor = null;

            try {
                cursor = FunApplication.getInstance().getContentResolver().query(LocalAppsProvider.URI_APPS,
                        new String[]{KEY_PACKAGE_NAME},
                        null,
                        null,
                        DEFAULT_ORDER_BY);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            list.add(cursor.getString(cursor.getColumnIndex(KEY_PACKAGE_NAME)));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                if (cursor != null && !cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }
    }


    /**
     * Reconciles the apps table with the activities that answer ACTION_MAIN with
     * CATEGORY_LAUNCHER, in one batch. Packages missing from the table, except this launcher
     * itself, are inserted, and stored packages no longer found are deleted. Example: installed
     * {a, b} and stored {b, c} yield an insert for a and a delete for c, and b's row is left
     * untouched.
     */
    public static void initLocalApps(){
        synchronized (sLock) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> mApps = PackageUtil.queryIntentActivities(mainIntent, 0);
            // Read inside the same sLock block, so no other synchronized writer can change the
            // table between this snapshot and the batch below.
            final ArrayList<String> storedAppNames = getStoredPacakgeNames();
            new StringBuilder("installedApps  = ").append(mApps);
            new StringBuilder("storedAppNames  = ").append(storedAppNames);

            FunApplication.getInstance().getPackageManager();
            ContentValues values = new ContentValues();
            // Sized for the inserts; the deletes from the second loop are appended to the same
            // list.
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>(mApps.size());

            ArrayList<String> installedAppNames = new ArrayList<>();

            for (ResolveInfo info : mApps) {
                final String pkgName = info.activityInfo.packageName;
                installedAppNames.add(pkgName);
                // The own-package check keeps this launcher out of the table. Its name is still
                // added to installedAppNames above, so any stored row for it is not deleted.
                if (!storedAppNames.contains(pkgName) &&
                        !pkgName.equals(FunApplication.getInstance().getApplicationInfo().packageName)) {
                    String name = PackageUtil.loadAppLabel(pkgName);
                    int versionCode = PackageUtil.getVersionCode(pkgName);
                    String versionName = PackageUtil.getVersionName(pkgName);
                    // icon_file is set to the package name below, and the icon itself is loaded
                    // separately by the LoadIconAsyncTask started here.
                    new LoadIconAsyncTask().execute(pkgName);
                    values.clear();
                    values.put(KEY_PACKAGE_NAME, pkgName);
                    values.put("label", name);
                    values.put("icon_file", pkgName);
                    // New rows get last_open set to now, is_opened set to 0, an empty poster and
                    // permission 0, until updateLocalAppsInfo or updateLocalAppsPermission grants
                    // permission.
                    values.put("last_open", System.currentTimeMillis());
                    values.put("is_opened", 0);
                    values.put("version_code", versionCode);
                    values.put("version_name", versionName);
                    values.put("poster_url", "");
                    values.put("permission", 0);

                    cpos.add(ContentProviderOperation.newInsert(LocalAppsProvider.URI_APPS).withValues(values).build());
                    new StringBuilder("added pkg is ").append(pkgName);
                }
            }
            new StringBuilder("installedAppNames  = ").append(installedAppNames);

            // Any stored package with no launcher activity left, including one whose app is still
            // installed but no longer launchable, gets a delete keyed by package name.
            for (String name : storedAppNames) {
                if (!installedAppNames.contains(name)) {
                    cpos.add(ContentProviderOperation.newDelete(LocalAppsProvider.URI_APPS).withSelection(KEY_PACKAGE_NAME + " = ?", new String[]{name}).build());
                    new StringBuilder("deleted pkg is ").append(name);
                }
            }
            // Only RemoteException and OperationApplicationException are caught here; any other
            // exception thrown while applying the batch propagates to the caller.
            try {
                FunApplication.getInstance().getContentResolver().applyBatch(LocalAppsProvider.AUTHORITY, cpos);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts icon loading for one package on LoadIconAsyncTask's default executor.
     */
    public static void loadLocalAppIcon(String pkgName) {
        new LoadIconAsyncTask().execute(pkgName);
    }

    /**
     * Runs updateLocalAppsInfo on a new plain thread so the blocking HTTP request stays off the
     * caller's thread; the boolean result is discarded.
     */
    public static void updateLocalAppsInfoWithThread() {
        new Thread(new UpdateLocalAppsInfoRunnable()).start();
    }

    /**
     * Sends every stored package with its versionCode to the app-info service and rewrites
     * permission flags from the reply. Each package the reply lists gets permission 1, with its
     * name and posterUrl written to label and poster_url; every other stored package gets
     * permission 0. Example: stored {a, b, c} with a reply listing only a sets a to 1 and b and c
     * to 0. Returns false on any exception, such as a failed request, a null reply or a reply
     * without appInfos. The table is written only by the final batch, so a failure before that
     * point changes nothing.
     */
    public static boolean updateLocalAppsInfo() {
        synchronized (sLock) {
            // Holds every stored app, since APP_ALL is passed.
            JSONArray blackListAppsInfo = getLocalAppsJSON(LocalAppsHelper.APP_ALL);
            int appsSize = blackListAppsInfo.size();
            // Starts as the set of all stored packages. Names found in the reply are removed, so
            // whatever remains is the set whose permission is revoked.
            Set<String> removedPkgs = new HashSet<String>(appsSize);
            JSONArray pkgVersion = new JSONArray();
            JSONObject jsonObject = null;
            try {
                for (int i = 0; i < appsSize; i++) {
                    jsonObject = blackListAppsInfo.getJSONObject(i);
                    JSONObject appInfo = new JSONObject();
                    // The request body becomes {"appInfos": [{packageName, versionCode}, ...]}.
                    appInfo.put("packageName", jsonObject.get("packageName"));
                    appInfo.put("versionCode", jsonObject.get("versionCode"));
                    pkgVersion.add(appInfo);

                    removedPkgs.add(jsonObject.getString("packageName"));
                }

                JSONObject post = new JSONObject();
                post.put("appInfos", pkgVersion);
                // A blocking network call made while sLock is held, so other synchronized table
                // operations wait until the response arrives.
                String result = HttpUtil.requestJson("http://ott-api.launcher.example/launcher-service/v1/api/getAppInfoList", post.toString());
                JSONObject resultJson = JSON.parseObject(result);
                JSONArray appInfos = resultJson.getJSONArray("appInfos");

                final String COL_LABEL = "label";
                final String COL_POSTER_URL = "poster_url";
                final String COL_PERMISSION = "permission";
                final String COL_PACKAGE_NAME = KEY_PACKAGE_NAME;

                ArrayList<ContentProviderOperation> opers = new ArrayList<ContentProviderOperation>(appsSize);
                for (int i = 0, size = appInfos.size(); i < size; i++) {
                    jsonObject = appInfos.getJSONObject(i);
                    if(removedPkgs.contains(jsonObject.getString("packageName"))) {
                        removedPkgs.remove(jsonObject.getString("packageName"));
                    }
                    ContentValues values = new ContentValues();
                    values.put(COL_PERMISSION, 1);
                    values.put(COL_LABEL, jsonObject.getString("name"));
                    values.put(COL_POSTER_URL, jsonObject.getString("posterUrl"));
                    // One update per reply entry, keyed by package name. A package in the reply
                    // that is not stored locally yields an update whose selection matches no
                    // stored row.
                    opers.add(ContentProviderOperation.newUpdate(LocalAppsProvider.URI_APPS).withSelection(COL_PACKAGE_NAME + " = ?",
                            new String [] {jsonObject.getString("packageName")}).withValues(values).build());
                    new StringBuilder().append(jsonObject.getString("packageName")).append("has permission");
                }

                if(!removedPkgs.isEmpty()) {
                    for(String pkgName : removedPkgs) {
                        ContentValues values = new ContentValues();
                        values.put(COL_PERMISSION, 0);
                        // Revoking only changes the flag; label and poster_url keep their previous
                        // values.
                        opers.add(ContentProviderOperation.newUpdate(LocalAppsProvider.URI_APPS).withSelection(COL_PACKAGE_NAME + " = ?", new String [] {pkgName}).withValues(values).build());
                        new StringBuilder().append(pkgName).append("doesn't have permission");
                    }
                }
                // Every grant and revoke is applied together in one applyBatch call.
                FunApplication.getInstance().getContentResolver().applyBatch(LocalAppsProvider.AUTHORITY, opers);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Reconciles permission with a map of allowed apps keyed by package name. Permitted apps
     * missing from the map lose permission and their poster, and forbidden apps present in it gain
     * permission plus the entry's posterUrl. Apps already in the right state produce no operation,
     * and JavaScript is notified on the GL thread only after a non-empty batch applies without
     * throwing. Example: permitted {a}, forbidden {b} and map {b} set a to 0 and b to 1 with b's
     * poster.
     */
    public static void updateLocalAppsPermission(Map<String, JSONObject> info) {
        // Each list is read under sLock on its own; the batch below is applied without holding the
        // lock.
        JSONArray permissionApps = getLocalAppsJSON(LocalAppsHelper.APP_WHITE_LIST);
        JSONArray forbiddenApps = getLocalAppsJSON(LocalAppsHelper.APP_BLACK_LIST);

		ArrayList<ContentProviderOperation> pos = new ArrayList<ContentProviderOperation>();
        for(int i = 0, size = permissionApps.size(); i < size; i++) {
			String pkgName = permissionApps.getJSONObject(i).getString("packageName");
			if(!info.containsKey(pkgName)) {
				ContentValues values = new ContentValues();
				values.put("permission", 0);
				values.put("poster_url", "");
				pos.add(ContentProviderOperation.newUpdate(LocalAppsProvider.URI_APPS).withSelection(KEY_PACKAGE_NAME + " = ?", new String[]{pkgName}).withValues(values).build());
				new StringBuilder().append(pkgName).append(" has forbidden");
			}
        }

        for(int i = 0, size = forbiddenApps.size(); i < size; i++) {
            String pkgName = forbiddenApps.getJSONObject(i).getString("packageName");
            if(info.containsKey(pkgName)) {
                ContentValues values = new ContentValues();
                values.put("permission", 1);
                values.put("poster_url", info.get(pkgName).getString("posterUrl"));
                pos.add(ContentProviderOperation.newUpdate(LocalAppsProvider.URI_APPS).withSelection(KEY_PACKAGE_NAME + " = ?", new String[]{pkgName}).withValues(values).build());
                new StringBuilder().append(pkgName).append(" has permission");
            }
        }

        if(pos.size() > 0) {
            try {
                FunApplication.getInstance().getContentResolver().applyBatch(LocalAppsProvider.AUTHORITY, pos);
                // Runs only after applyBatch returns, so the UI is not told about changes that
                // threw.
                Cocos2dxHelper.runOnGLThread(new PermissionChangedRunnable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: APP_WHITE_LIST gives the selection "permission = 1", and APP_ALL gives null, which
     * selects all rows. Results are ordered newest last_open first.
     */
    public static JSONArray getLocalAppsJSON(int type) {
        return getAppsWithSelection(type == APP_ALL ? null : "permission = " + type, null, DEFAULT_ORDER_BY);
    }

    /**
     * Uses the full apps projection, so every JSON field that getAppsWithSelection can fill is
     * present.
     */
    private static JSONArray getAppsWithSelection(String selection, String[] selectionArgs, String orderBy) {
        return getAppsWithSelection(new String[]{"id",
                KEY_PACKAGE_NAME,
                "label",
                "icon_file",
                "last_open",
                "is_opened",
                "version_code",
                "poster_url",
                "version_name",
                "permission"
        }, selection, selectionArgs, orderBy);
    }

    /**
     * Turns each apps row into a UI object and renames columns along the way: label becomes name,
     * icon_file becomes iconPath and last_open becomes date. Columns absent from the projection
     * are skipped, so callers may pass a narrower column list. hasUpdate, downloadState and
     * progress are fixed defaults for the UI to overwrite. On an exception, the rows built so far
     * are returned.
     */
    public static JSONArray getAppsWithSelection(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        synchronized (sLock) {
            JSONArray result = new JSONArray();
            Cursor cursor = null;
            try {
                cursor = FunApplication.getInstance().getContentResolver().query(LocalAppsProvider.URI_APPS,
                        columns,
                        selection,
                        selectionArgs,
                        orderBy);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject obj = new JSONObject();
                            fillDataToJSONObject(cursor, obj, "packageName", KEY_PACKAGE_NAME);
                            fillDataToJSONObject(cursor, obj, "name", "label");
                            fillDataToJSONObject(cursor, obj, "iconPath", "icon_file");
                            fillDataToJSONObject(cursor, obj, "posterUrl", "poster_url");
                            final String KEY_VERSION_CODE = "version_code";
                            int index = cursor.getColumnIndex(KEY_VERSION_CODE);
                            if(index >= 0) {
                                // versionCode is stored as an int; the other copied fields are
                                // strings.
                                obj.put("versionCode", cursor.getInt(index));
                            }
                            fillDataToJSONObject(cursor, obj, "versionName", "version_name");
                            // date holds last_open read through getString, so the UI receives it
                            // as text, not as a number.
                            fillDataToJSONObject(cursor, obj, "date", "last_open");
                            final String KEY_PERMISSION = "permission";
                            index = cursor.getColumnIndex(KEY_PERMISSION);
                            if(index >= 0) {
                                // Stored 1 becomes true and any other value false.
                                obj.put("permission", cursor.getInt(index) == 1);
                            }

                            obj.put("hasUpdate", false);
                            obj.put("downloadState", -1);
                            obj.put("progress", -1);

                            // installType is added only when the projection included package_name.
                            String pkgName = obj.getString("packageName");
                            if(pkgName != null) {
                                obj.put("installType", PackageUtil.getAppInstallType(pkgName));
                            }

                            result.add(obj);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            new StringBuilder("app infos:").append(result.toString());
            return result;
        }
    }

    /**
     * Copies one column as a string under a new key. getColumnIndex returns -1 for a column
     * outside the projection, which leaves the key unset instead of failing.
     */
    private static void fillDataToJSONObject(Cursor cursor, JSONObject obj, String keyOfJSONObj, String keyOfCursor) {
        int index = cursor.getColumnIndex(keyOfCursor);
        if(index >= 0) {
            obj.put(keyOfJSONObj, cursor.getString(index));
        }
    }

    /**
     * Two worker threads shared by the fetch tasks. executeOnExecutor sends them here instead of
     * AsyncTask's default serial executor, so an apps fetch and a history fetch can run at the
     * same time.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    /**
     * Returns at once; AppsFetchTask delivers the result to JavaScript.
     */
    public static void getAllLocalApps() {
        new AppsFetchTask().executeOnExecutor(sExecutor);
    }

    /**
     * Returns poster_url from the first row for the package. It yields "" when there is no row or
     * the query fails, and null when the stored value is NULL.
     */
    public static String getPosterUrl(String packageName) {
        ContentResolver cr = FunApplication.getInstance().getContentResolver();
        String posterUrl = "";
        String[] projection = new String[]{"poster_url"};
        String selection = KEY_PACKAGE_NAME + " = ?";
        String[] selectionArgs = new String[]{packageName};
        Cursor c = null;
        try {
            c = cr.query(LocalAppsProvider.URI_APPS, projection, selection, selectionArgs, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    final String KEY_POSTER_URL = "poster_url";
                    int index = c.getColumnIndexOrThrow(KEY_POSTER_URL);
                    posterUrl = c.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        new StringBuilder("getPosterUrl, pkgName = ").append(packageName).append(", posterUrl = ").append(posterUrl);
        return posterUrl;
    }

    /**
     * Same lookup as getPosterUrl for icon_file, which initLocalApps and onAppInstalled set to the
     * package name.
     */
    public static String getIconPath(String packageName) {
        ContentResolver cr = FunApplication.getInstance().getContentResolver();
        String iconPath = "";
        String[] projection = new String[]{"icon_file"};
        String selection = KEY_PACKAGE_NAME + " = ?";
        String[] selectionArgs = new String[]{packageName};
        Cursor c = null;
        try {
            c = cr.query(LocalAppsProvider.URI_APPS, projection, selection, selectionArgs, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    final String KEY_ICON_FILE = "icon_file";
                    int index = c.getColumnIndexOrThrow(KEY_ICON_FILE);
                    iconPath = c.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        new StringBuilder("getIconPath, pkgName = ").append(packageName).append(", iconPath = ").append(iconPath);
        return iconPath;
    }

    /**
     * Returns the stored flag, or 0 when the package has no row or the query fails, so an unknown
     * app counts as not permitted.
     */
    public static int getPermission(String packageName) {
        ContentResolver cr = FunApplication.getInstance().getContentResolver();
        int permission = 0;
        String[] projection = new String[]{"permission"};
        String selection = KEY_PACKAGE_NAME + " = ?";
        String[] selectionArgs = new String[]{packageName};
        Cursor c = null;
        try {
            c = cr.query(LocalAppsProvider.URI_APPS, projection, selection, selectionArgs, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    final String KEY_PERMISSION= "permission";
                    int index = c.getColumnIndexOrThrow(KEY_PERMISSION);
                    permission = c.getInt(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        new StringBuilder("getPermission, pkgName = ").append(packageName).append(", permission = ").append(permission);
        return permission;
    }

    /**
     * Builds the upload payload from history rows whose is_uploaded is 0, newest first. Each
     * object carries the package name, operation time and is_del, plus the current user id, an app
     * label ("" when none) and the given account as virtual_user. It uses org.json, whose put
     * declares JSONException, and any failure returns the objects built so far.
     */
    public static org.json.JSONArray getAppHistoryForUpload(String account) {
        org.json.JSONArray result = new org.json.JSONArray();
        String[] columns = new String[]{KEY_PACKAGE_NAME,
                LocalAppsHelper.KEY_OPERATION_TIME,
                LocalAppsHelper.KEY_IS_DEL};
        ContentResolver cr = FunApplication.getInstance().getContentResolver();
        // Resolved once, so every object in the payload carries the same user id.
        String userId = getCurrentUserId();
        String selection = "is_uploaded = ?";
        String[] selectionArgs = new String[]{"0"};
        Cursor cursor = null;
        try {
            cursor = cr.query(LocalAppsProvider.URI_APPS_HISTORY,
                    columns,
                    selection,
                    selectionArgs,
                    ORDER_BY_OPERATION_TIME);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        org.json.JSONObject obj = new org.json.JSONObject();
                        String pkgName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PACKAGE_NAME));
                        obj.put(LocalAppsHelper.KEY_PACKAGE_NAME, pkgName);
                        obj.put(LocalAppsHelper.KEY_OPERATION_TIME, cursor.getLong(cursor.getColumnIndexOrThrow(KEY_OPERATION_TIME)));
                        obj.put(LocalAppsHelper.KEY_USER_ID, userId);
                        obj.put(LocalAppsHelper.KEY_IS_DEL, cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_DEL)));
                        String appName = AppDetailUtils.getAppLabel(pkgName);
                        if(TextUtils.isEmpty(appName)) {
                            appName = "";
                        }
                        obj.put(KEY_APP_NAME, appName);
                        obj.put("virtual_user", account);
                        result.put(obj);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        new StringBuilder("getAppHistoryForUpload result is ").append(result);
        return result;
    }

    /**
     * Marks the current user's pending history rows as uploaded, then permanently deletes that
     * user's rows with is_del = 1. Each step has its own try block, so a failed update does not
     * skip the purge.
     */
    public static void onAppHistoryUploadSuccess() {
        ContentResolver cr = FunApplication.getInstance().getContentResolver();
        String userId = getCurrentUserId();
        String selection = "is_uploaded = ? AND " + KEY_USER_ID + " = ?";
        String[] selectionArgs = new String[]{"0", userId};
        try {
            ContentValues values = new ContentValues();
            values.put("is_uploaded", 1);
            cr.update(LocalAppsProvider.URI_APPS_HISTORY,
                    values,
                    selection,
                    selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selection = KEY_IS_DEL + " = ? AND " + KEY_USER_ID + " = ?";
            selectionArgs = new String[]{"1", userId};
            cr.delete(LocalAppsProvider.URI_APPS_HISTORY, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one history record received as JSON for the current user, and ignores it when the
     * package is not installed (getVersionCode returns -1). A record with is_del = 1 removes the
     * local row. Otherwise an existing row takes the record's operation time, has is_del cleared
     * and becomes pending upload again, while a missing row is inserted with is_uploaded = 1 so
     * getAppHistoryForUpload skips it. Only JSONException is caught; other exceptions propagate.
     */
    public static void onSingleAppOperationDownloaded(org.json.JSONObject obj) {
        new StringBuilder("onSingleAppOperationDownloaded, jsonObject is ").append(obj);
        ContentResolver cr = FunApplication.getInstance().getContentResolver();
        String userId = getCurrentUserId();
        try {
            String pkgName = obj.getString(KEY_PACKAGE_NAME);
            int appVersion = PackageUtil.getVersionCode(pkgName);
            if(appVersion == -1) {
                return;
            }

            if(obj.getInt(KEY_IS_DEL) == 1) {
                String selection = KEY_PACKAGE_NAME + " = ? AND " + KEY_USER_ID + " = ?";
                String[] selectionArgs = new String[]{pkgName, userId};
                cr.delete(LocalAppsProvider.URI_APPS_HISTORY, selection, selectionArgs);
            } else {
                String selection = KEY_PACKAGE_NAME + " = ? AND " + KEY_USER_ID + " = ?";
                String[] selectionArgs = new String[]{pkgName, userId};
                Cursor cursor = cr.query(LocalAppsProvider.URI_APPS_HISTORY, null, selection, selectionArgs, null);
                // Only existence matters, so the cursor is closed before any write.
                boolean exists = cursor != null && cursor.moveToFirst();
                if(cursor != null) {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                if(exists) {
                    values.put(KEY_OPERATION_TIME, obj.getLong(KEY_OPERATION_TIME));
                    values.put(KEY_IS_DEL, 0);
                    values.put("is_uploaded", 0);
                    cr.update(LocalAppsProvider.URI_APPS_HISTORY,
                            values,
                            selection,
                            selectionArgs);
                } else {
                    values.put(KEY_PACKAGE_NAME, pkgName);
                    String appName = AppDetailUtils.getAppLabel(pkgName);
                    values.put("label", appName);
                    values.put(LocalAppsHelper.KEY_OPERATION_TIME, obj.getLong(KEY_OPERATION_TIME));
                    values.put(LocalAppsHelper.KEY_USER_ID, userId);
                    values.put(LocalAppsHelper.KEY_IS_DEL, 0);
                    values.put("is_uploaded", 1);
                    cr.insert(LocalAppsProvider.URI_APPS_HISTORY, values);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's history rows that are not soft-deleted, newest operation first,
     * as UI objects, and drops rows for packages no longer installed. posterUrl, permission and
     * iconPath come from a separate apps-table lookup per row, so an app with no apps row gets "",
     * false and "".
     */
    public static JSONArray getAllAppsHistoryInternal() {
        String[] columns = new String[]{KEY_PACKAGE_NAME, "label", KEY_OPERATION_TIME};
        ContentResolver cr = FunApplication.getInstance().getContentResolver();
        JSONArray result = new JSONArray();
        String selection = KEY_IS_DEL + " != ? AND " + LocalAppsHelper.KEY_USER_ID + " = ?";
        String[] selectionArgs = new String[]{"1", getCurrentUserId()};
        Cursor cursor = null;
        try {
            cursor = cr.query(LocalAppsProvider.URI_APPS_HISTORY,
                    columns,
                    selection,
                    selectionArgs,
                    ORDER_BY_OPERATION_TIME);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject obj = new JSONObject();
                        String pkgName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PACKAGE_NAME));
                        if(PackageUtil.getVersionCode(pkgName) == -1) {
                            // In a do-while loop, continue jumps to the moveToNext condition, so a
                            // skipped row still advances the cursor.
                            continue;
                        }
                        obj.put("packageName", pkgName);
                        obj.put("posterUrl", getPosterUrl(pkgName));
                        obj.put("name", cursor.getString(cursor.getColumnIndexOrThrow("label")));
                        obj.put("date", cursor.getLong(cursor.getColumnIndexOrThrow(KEY_OPERATION_TIME)));
                        obj.put("permission", getPermission(pkgName) == 1);
                        obj.put("iconPath", getIconPath(pkgName));
                        result.add(obj);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns at once; AppHistoryFetchTask delivers the result to JavaScript through the shared
     * pool.
     */
    public static void getAllAppsHistory() {
        new AppHistoryFetchTask().executeOnExecutor(sExecutor, new Void[0]);
    }

    /**
     * Upserts the current user's history row for the package with the current time. Both branches
     * leave is_del at 0 and is_uploaded at 0, so reopening a soft-deleted app restores its entry
     * and queues it for upload.
     */
    public static void recordAppOperationOpen(String pkgName) {
        synchronized (sLock) {
            ContentResolver cr = FunApplication.getInstance().getContentResolver();
            String userId = getCurrentUserId();
            String selection = KEY_PACKAGE_NAME + " = ? AND " + KEY_USER_ID + " = ?";
            String[] selectionArgs = new String[]{pkgName, userId};
            Cursor cursor = null;
            try {
                cursor = cr.query(LocalAppsProvider.URI_APPS_HISTORY,
                        null,
                        selection,
                        selectionArgs,
                        null);
                ContentValues values = new ContentValues();
                if (cursor != null && cursor.moveToFirst()) {
                    values.put(KEY_OPERATION_TIME, System.currentTimeMillis());
                    values.put(KEY_IS_DEL, 0);
                    values.put("is_uploaded", 0);
                    cr.update(LocalAppsProvider.URI_APPS_HISTORY,
                            values,
                            selection,
                            selectionArgs);
                } else {
                    values.put(KEY_PACKAGE_NAME, pkgName);
                    String appName = AppDetailUtils.getAppLabel(pkgName);
                    values.put("label", appName);
                    values.put(LocalAppsHelper.KEY_OPERATION_TIME, System.currentTimeMillis());
                    values.put(LocalAppsHelper.KEY_USER_ID, userId);
                    values.put(LocalAppsHelper.KEY_IS_DEL, 0);
                    values.put("is_uploaded", 0);
                    cr.insert(LocalAppsProvider.URI_APPS_HISTORY, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Soft-deletes the current user's history row for the package: is_del becomes 1, the time
     * becomes now, and the row is queued for upload. A package with no row is a no-op. The row
     * stays until onAppHistoryUploadSuccess purges it.
     */
    public static void recordAppOperationDelete(String pkgName) {
        synchronized (sLock) {
            ContentResolver cr = FunApplication.getInstance().getContentResolver();
            String userId = getCurrentUserId();
            String selection = KEY_PACKAGE_NAME + " = ? AND " + KEY_USER_ID + " = ?";
            String[] selectionArgs = new String[]{pkgName, userId};
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_OPERATION_TIME, System.currentTimeMillis());
                values.put(KEY_IS_DEL, 1);
                values.put("is_uploaded", 0);
                cr.update(LocalAppsProvider.URI_APPS_HISTORY,
                        values,
                        selection,
                        selectionArgs);
                // isTableNotEmpty ignores rows with is_del = 1, so this fires once the last
                // visible entry has been soft-deleted.
                if(!isTableNotEmpty()) {
                    clearHomePage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Soft-deletes every history row of the current user and queues each one for upload; the home
     * page is cleared whether or not any row matched.
     */
    public static void clearAppOperationHistory() {
        synchronized (sLock) {
            ContentResolver cr = FunApplication.getInstance().getContentResolver();
            String userId = getCurrentUserId();
            String selection = KEY_USER_ID + " = ?";
            String[] selectionArgs = new String[]{userId};
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_OPERATION_TIME, System.currentTimeMillis());
                values.put(KEY_IS_DEL, 1);
                values.put("is_uploaded", 0);
                cr.update(LocalAppsProvider.URI_APPS_HISTORY,
                        values,
                        selection,
                        selectionArgs);
                clearHomePage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void clearHomePage() {
    }

    /**
     * Never returns null: a missing or empty account id becomes the empty string, which is also
     * the user id stored on history rows written while no account is set.
     */
    private static String getCurrentUserId() {
        String userId = DiskBasedCache.getAccountId();
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        new StringBuilder("getCurrentUserId is ").append(userId);
        return userId;
    }

    /**
     * Removes the package's apps row, then its history rows that are not soft-deleted, for every
     * user id. Rows with is_del = 1 are kept, so getAppHistoryForUpload and
     * onAppHistoryUploadSuccess still see them. Each delete has its own try block, so the second
     * runs even if the first fails.
     */
    public static void onAppUninstalled(String packageName) {
        synchronized (sLock) {
            try {
                FunApplication.getInstance().getContentResolver().delete(LocalAppsProvider.URI_APPS,
                        KEY_PACKAGE_NAME + "= ?",
                        new String[]{packageName});
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FunApplication.getInstance().getContentResolver().delete(LocalAppsProvider.URI_APPS_HISTORY,
                        KEY_PACKAGE_NAME + " = ? AND " + KEY_IS_DEL + " = ?",
                        new String[]{packageName, "0"});
                if (!isTableNotEmpty()) {
                    clearHomePage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts the apps row for a newly installed package from its PackageInfo, and does nothing
     * when no PackageInfo is found. permission and poster_url come from the app store's cached
     * info: a cached entry gives 1 and its posterUrl, otherwise the values are 0 and "". The
     * values are built outside sLock; only the existence query and the write hold it.
     */
    public static void onAppInstalled(String packageName) {
    	PackageInfo info = PackageUtil.getPackageInfo(FunApplication.getInstance(), packageName);
        if(info != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_PACKAGE_NAME, packageName);
            values.put("label", PackageUtil.loadAppLabel(packageName));
            values.put("version_code", info.versionCode);
            String versionName = info.versionName;
            values.put("version_name", versionName == null ? "" : versionName);
            values.put("icon_file", packageName);
            // last_open set to now puts a freshly installed or updated app first in
            // DEFAULT_ORDER_BY.
            values.put("last_open", System.currentTimeMillis());
            JSONObject appInfoFromStore = AppStoreManager.getCacheAppInfo(packageName);
            if(appInfoFromStore != null) {
                values.put("poster_url", appInfoFromStore.getString("posterUrl"));
                values.put("permission", 1);
            } else {
                values.put("poster_url", "");
                values.put("permission", 0);
            }
            Uri uri = LocalAppsProvider.URI_APPS;
            String selection = KEY_PACKAGE_NAME + " = ?";
            String[] selectionArgs = new String[]{packageName};
            synchronized (sLock) {
                Cursor c = null;
                try {
                    ContentResolver cr = FunApplication.getInstance().getContentResolver();
                    c = cr.query(uri, new String[]{"id"}, selection, selectionArgs, null);
                    // is_opened is not in values, so an update keeps the row's previous value,
                    // while an insert leaves that column unset.
                    if (c != null && c.getCount() > 0) {
                        cr.update(uri, values, selection, selectionArgs);
                    } else {
                        cr.insert(uri, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null && !c.isClosed()) {
                        try {
                            c.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the favourite setting is on and the current user has at least one visible
     * history entry for an installed app.
     */
    public static boolean isTableExist() {
        if (CommonSetting.getFavoriteStatus() == false) {
            return false;
        }

        return isTableNotEmpty();
    }

    /**
     * Builds the full history list, including the per-row apps-table lookups, only to test whether
     * its size is above zero.
     */
    private static boolean isTableNotEmpty() {
        JSONArray resultArr = getAllAppsHistoryInternal();
        return resultArr.size() > 0;
    }

}
