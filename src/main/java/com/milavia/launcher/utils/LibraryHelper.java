/*
 * Copies native .so libraries from the APK assets into a libs folder under the app's files
 * directory and loads them with System.load. loadLibrary compares an integer stored in
 * SharedPreferences with VERSION. On a mismatch it wipes the libs folder, extracts again, and
 * records the version only if no file failed to copy. Later calls with a matching version skip
 * extraction and just load the file.
 */
package com.milavia.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LibraryHelper {
    private static final String TAG = "LibraryHelper";

    private static final String KEY = "VERSION";
    private static final String SHARED_PREFERENCES = "LIBRARY_VERSION";
    /**
     * The stored value defaults to 0 when absent, so the first run always extracts. Raising
     * VERSION forces a fresh extraction on the next load.
     */
    private static final int VERSION = 1;

    private static final String LIBRARY_ASSET_PATH = "libs";
    private static final String CPU_ARMEABI_V7A = "armeabi-v7a";
    private static final String CPU_MIPS = "mips";
    private static final String CPU_ARMEABI = "armeabi";

    private final Context mContext;
    private final File mRootPath;
    private final byte[] mBuffer = new byte[1024];
    /**
     * Set by extract when any single library fails to copy. It keeps loadLibrary from recording
     * the version, so the next call extracts again.
     */
    private boolean mExtractFailed;

    public static boolean loadLibrary(Context context, String libraryName) {
        if (TextUtils.isEmpty(libraryName)) {
            throw new IllegalArgumentException("加载库名称为空");
        }

        // Old files are deleted before extracting, so libraries from an earlier version do not
        // linger. The version is recorded only when extract copied every file without error.
        if (!checkVersion(context)) {
            LibraryHelper helper = new LibraryHelper(context);
            helper.clean();
            helper.extract();
            if (!helper.mExtractFailed) {
                setVersion(context, VERSION);
            }
        }

        File path = new File(context.getFilesDir(), LibraryHelper.LIBRARY_ASSET_PATH);
        // libraryName must be the full file name as extracted from assets, such as libgame.so,
        // because extract keeps asset names unchanged.
        File libPath = new File(path, libraryName);
        // A missing file throws instead of returning false, so the method returns true whenever it
        // returns normally.
        if (!libPath.exists()) {
            throw new IllegalStateException("加载" + libraryName + "失败, 文件不存在");
        }

        System.load(libPath.getAbsolutePath());

        return true;
    }

    private static boolean checkVersion(Context context) {
        return getVersion(context) == VERSION;
    }

    private static int getVersion(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, 0).getInt(KEY, 0);
    }

    private static void setVersion(Context context, int version) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the version is on disk before
        // loading continues.
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, 0).edit();
        editor.putInt(KEY, version).commit();
    }

    private LibraryHelper(Context context) {
        mContext = context;
        mRootPath = new File(context.getFilesDir(), LIBRARY_ASSET_PATH);
    }

    public void extract() {
        AssetManager manager = mContext.getAssets();
        try {
            String libAbi = getCPUArchitecture();
            // Assets are read from res/libs/<abi>, and getCPUArchitecture fixes the ABI to
            // armeabi-v7a.
            String libraryPath = "res" + File.separator + LIBRARY_ASSET_PATH + File.separator + libAbi;
            if (!mRootPath.exists()) {
                mRootPath.mkdirs();
            }
            String[] libLists = manager.list(libraryPath);
            if ((libLists != null) && (libLists.length > 0)) {
                for (String dir : libLists) {
                    // Only entries ending in .so are copied, each to a file of the same name in
                    // mRootPath.
                    if ((dir != null) && (dir.endsWith(".so"))) {
                        File file = new File(mRootPath, dir);
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            inputStream = manager.open(libraryPath + File.separator + dir);
                            outputStream = new FileOutputStream(file);
                            copyStream(inputStream, outputStream);
                        } catch (IOException exp) {
                            exp.printStackTrace();
                            mExtractFailed = true;
                            // A file that failed partway is deleted, so loadLibrary never finds a
                            // truncated library.
                            file.delete();
                        } finally {
                            // copyStream already closes both streams on success. These closes
                            // cover the case where open or copy threw first.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException exp) {
                                exp.printStackTrace();
                            }
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException exp) {
                                exp.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (IOException exp) {}
    }

    public void clean() {
        if (mRootPath.exists()) {
            File[] children = mRootPath.listFiles();
            if ((children != null) && (children.length > 0)) {
                for (File file : children) {
                    file.delete();
                }
            }
        }
    }

    private String getCPUArchitecture() {
        // No detection of the device ABI is done, so the armeabi-v7a folder is always used.
        return CPU_ARMEABI_V7A;
    }

    private void copyStream(InputStream is, OutputStream os) throws IOException {
        int count = -1;
        while ((count = is.read(mBuffer)) != -1) {
            os.write(mBuffer, 0, count);
        }
        is.close();
        os.flush();
        os.close();
    }
}
