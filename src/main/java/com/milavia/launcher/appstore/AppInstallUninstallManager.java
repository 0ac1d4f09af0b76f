/*
 * Holds the install and uninstall routes that the two tasks choose from, plus the state used to
 * put installs off. The public entry points hand work to AsyncTasks, and each route reports a
 * start or recovery event to JavaScript through notifyJsAppStateChanged. Deferred installs live in
 * a synchronized list shared by background tasks and a main-looper handler. Each time its message
 * fires, the handler relaunches every queued pair and re-arms itself while the list is not empty.
 */
package com.milavia.launcher.appstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.PackageUtil;

public final class AppInstallUninstallManager {

    static final String TAG = AppInstallUninstallManager.class.getSimpleName();

    /**
     * Message code and delay in milliseconds for install retries; InstallAppTask and
     * InstallHandler use the same values as the literals 1 and 60000L.
     */
    private static final int MSG_DELAY_INSTALL = 1;
    private static final int ONE_MIN = 60000;

    /**
     * Touched from task threads and from the main thread, hence the synchronized wrapper.
     */
    static List<AbstractMap.SimpleEntry<String, File>> mDelayInstallList = Collections.synchronizedList(
            new ArrayList<AbstractMap.SimpleEntry<String, File>>());
    /**
     * Bound to the main looper, so retry messages sent from background tasks are handled on the UI
     * thread.
     */
    static Handler mCheckTopPackageTask = new AppInstallUninstallManager$InstallHandler(Looper.getMainLooper());

    /**
     * Each call builds a fresh task, because an AsyncTask instance can run only once.
     */
    public static void startInsallApp(final String packageName, final File apkFile) {
        new AppInstallUninstallManager$InstallAppTask().execute(packageName, apkFile);
    }

    public static void startUninstallApp(final String packageName) {
        new AppInstallUninstallManager$UninstallAppTask().execute(packageName);
    }

    /**
     * Writes the APK into a platform installer session and commits it. The result arrives as the
     * package broadcasts; true means the session was committed.
     */
    static boolean installAppByPackageManager(final String packageName, final File apkFile) {
        // PackageInstaller exists only from API 21, and false here sends the caller to its
        // fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Context context = FunApplication.getInstance();
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        PackageInstaller.Session session = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            input = new FileInputStream(apkFile);
            output = session.openWrite(packageName, 0, apkFile.length());
            // Copies the APK in 8 KB chunks; fsync then forces the written bytes to storage before
            // the commit.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            session.fsync(output);
            // The session refuses to commit while its stream is open.
            output.close();
            session.commit(statusReceiver(context, sessionId));
            // The event fires as soon as the commit is handed off, not when installation finishes.
            notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_START_INSTALL);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtil.closeStream(input);
            FileUtil.closeStream(output);
            if (session != null) {
                session.close();
            }
        }
    }

    static boolean uninstallAppByPackageManager(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Context context = FunApplication.getInstance();
        // Every uninstall uses request code 0, while installs use their session id as the request
        // code.
        context.getPackageManager().getPackageInstaller().uninstall(packageName, statusReceiver(context, 0));
        notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_START_UNINSTALL);
        return true;
    }

    /** The platform requires a status receiver; completion is read from the package broadcasts. */
    private static IntentSender statusReceiver(Context context, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, new Intent(), 0).getIntentSender();
    }

    static boolean installAppByRoot(final String packageName, File apkFile) {
        // Quoting keeps spaces or quotes in the path from splitting the shell command.
        String savePath = shellQuote(apkFile.getAbsolutePath());
        StringBuilder sb = new StringBuilder();
        // The script loosens the APK's permissions, reinstalls with -r to replace an existing
        // package, and exits so that waitFor returns.
        sb.append("chmod 777").append(" ").append(savePath).append('\n');
        sb.append("LD_LIBRARY_PATH=/vendor/lib:/system/lib").append(" ")
                .append("pm install -r").append(" ").append(savePath)
                .append('\n');
        sb.append("exit\n");

        Process process = null;
        PrintWriter writer = null;
        InputStream input = null;
        InputStream error = null;
        try {
            process = Runtime.getRuntime().exec("su");
            writer = new PrintWriter(process.getOutputStream());
            writer.print(sb.toString());
            writer.flush();

            // This is sent before waiting, so JavaScript hears of the start even if the install
            // then fails.
            notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_START_INSTALL);
            int rst = process.waitFor();
            // 正常执行 exit 会得到 : 0
            if (0 != rst) {
                return false;
            }

            // Success needs a single stdout read to equal exactly "Success\n". Output split over
            // two reads, or sharing a read with other text, does not match and falls through to
            // the stderr scan.
            byte[] buffer = new byte[256];
            input = process.getInputStream();
            String success = "Success\n";
            while (true) {
                int len = input.read(buffer);
                if (-1 == len) {
                    break;
                }
                String value = new String(buffer, 0, len);
                if (value.equals(success)) {
                    return true;
                }
            }

            // No success line on stdout: scan stderr for install failures
            error = process.getErrorStream();
            while (true) {
                int len1 = error.read(buffer);
                if (-1 == len1) {
                    break;
                }
                String data = new String(buffer, 0, len1);
                if (data.contains("INSTALL_FAILED") || data.contains("INSTALL_PARSE_FAILED")) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            return false;
        } catch (IOException e1) {
            return false;
        } finally {
            FileUtil.closeStream(input);
            FileUtil.closeStream(writer);
            FileUtil.closeStream(error);
            // destroy ends su if it is still running after an early return.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    static boolean uninstallAppByRoot(String packageName) {
        InputStream input = null;
        InputStream error = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            PrintWriter writer = new PrintWriter(process.getOutputStream());
            // No newline or exit is sent. Closing the writer ends the shell's input, so the shell
            // runs this last line and then stops.
            writer.print("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm uninstall ");
            writer.print(shellQuote(packageName));
            writer.flush();
            FileUtil.closeStream(writer);

            notifyJsAppStateChanged(packageName, JavascriptJavaConstants.APP_EVENT_START_UNINSTALL);
            int rtl = process.waitFor();
            return (0 == rtl);  // 0 表示成功
        } catch (Exception e) {
            return false;
        } finally {
            FileUtil.closeStream(input);
            FileUtil.closeStream(error);
            if (process != null) {
                process.destroy();
            }
        }
    }

    static void installAppByDefault(final Context context, File apkFile) {
        // The file is made world-readable so the install screen, which runs as another app, can
        // open it by path.
        apkFile.setReadable(true, false);
        // A file Uri with the APK MIME type asks the system to show its install screen for this
        // file.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void uninstallAppByDefault(final Context context, String packageName) {
        // The context is not passed on; PackageUtil.uninstallApk does the work.
        PackageUtil.uninstallApk(packageName, null);
    }

    private static String shellQuote(String value) {
        // Each embedded quote closes the quoted string, adds an escaped quote and reopens it, so
        // it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public static void notifyJsAppStateChanged(final String packageName, int status) {
        // For example, package com.example.tv with status 2 yields
        // launcher.eventCenter.onAppStateChanged('com.example.tv', 2); and that script is handed
        // to AppStoreManager.javaCallJs.
        String jsFormat = "launcher.eventCenter.onAppStateChanged('%s', %d);";
        AppStoreManager.javaCallJs(String.format(jsFormat, packageName, status));
    }
}
