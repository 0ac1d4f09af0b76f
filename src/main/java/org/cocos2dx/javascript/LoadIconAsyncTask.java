/*
 * On a background thread, takes a package name and saves that app's icon as a PNG under the app
 * cache directory. On the main thread it then passes a launcher.eventCenter.onImageLoaded call,
 * with a JSON "url" holding the file path, to AppStoreManager.javaCallJs. An icon already on disk
 * is reused without asking the package manager again.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.appstore.AppStoreManager;
import com.milavia.launcher.utils.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description： 根据包名加载图标的后台任务
 */

public class LoadIconAsyncTask extends AsyncTask<String, Void, Boolean> {
    private static final String extenalPath = FileUtil.getAppCacheDir().getAbsolutePath();
    private static final  String TAG="LoadIconAsyncTask";
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private String mPkgName;

    @Override
    protected Boolean doInBackground(String... params) {
        boolean success = false;
        mPkgName = params[0];
        PackageManager pkgManager = FunApplication.getInstance().getPackageManager();
        try {
            String filePath=extenalPath + File.separator + mPkgName;
            File file = new File(filePath);
            if (!file.exists()) {
                Drawable drawable = pkgManager.getApplicationIcon(mPkgName);
                ImageUtil.saveDrawrable(extenalPath, mPkgName, drawable);
            }
            // The cached case counts as success too; an uninstalled package makes
            // getApplicationIcon throw, giving false.
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Cancelled or failed tasks send nothing to the script side.
        if (!isCancelled()){
            if(aBoolean) {
                try {
                    JSONObject data=new JSONObject();
                    data.put("url",extenalPath + File.separator + mPkgName);
                    String callString=String.format("launcher.eventCenter.onImageLoaded(%s)",data.toString());
                    AppStoreManager.javaCallJs(callString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
