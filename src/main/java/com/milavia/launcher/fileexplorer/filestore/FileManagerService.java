/*
 * Android service that keeps a live map of mounted storage volumes and runs directory scans on
 * them, reporting events to registered handlers. onCreate fills the map from StorageManager, and a
 * receiver for media mount and eject broadcasts keeps it current; each volume is a ProvinceNode
 * keyed by its mount path. queueScan puts folders in pendingPaths and starts a DirectoryScanner
 * thread named after the folder, and an eject compares that name to decide whether to interrupt
 * it. Mount, eject and queue events reach listeners as Messages whose what code identifies the
 * event.
 */
package com.milavia.launcher.fileexplorer.filestore;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.DirectoryScanner;
import unnamed.FileManagerBinder;
import unnamed.FileManagerListener;
import unnamed.FileStore;
import unnamed.MediaScanMessageHandler;
import unnamed.ProvinceNode;
import unnamed.ScanListener;
import unnamed.StorageDirectories;

public class FileManagerService extends Service implements FileStore {

    static final String TAG = FileManagerService.class.getSimpleName();

    /**
     * Primary external storage path: volumes equal to it get code 0, and all others get code 1,
     * which decides in startScanThread whether per-model directories are selected.
     */
    static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /* 这里采用ProvinceNode来保存目录中的扫描信息，key为扫描目录 */
    Map<String, ProvinceNode> volumes = new ConcurrentHashMap<String, ProvinceNode>();

    /* 一个队列中如果有多个目录同时要扫描，那么同时只能有一个目录正在进行扫描，这里的队列就是保存要进行扫描的目录 */
    private List<String> pendingPaths = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Latest scanner started; its thread name is the folder path, so the eject handler can tell
     * which volume it is scanning.
     */
    Thread scanThread = null;

    /* 通知接收监听 */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Data is present because the filter only matches intents with the file scheme; the
            // path is the mount point used as the volumes key.
            String path = intent.getData().getPath();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // 更新状态
                if (path != null && !TextUtils.isEmpty(path) && !volumes.containsKey(path)) {
                    if (!path.equals(externalStoragePath)) {
                        volumes.put(path, new ProvinceNode(path, 1));
                    } else {
                        volumes.put(path, new ProvinceNode(path, 0));
                    }
                    dispatchMessage(1, path);
                }
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT) && path != null && !TextUtils.isEmpty(path)) {
                // Only a scanner working on the ejected path is interrupted; a scan of another
                // volume keeps running.
                if (scanThread != null && scanThread.getName().equals(path)) {
                    if (scanThread.isAlive()) {
                        scanThread.interrupt();
                    }
                }
                // Drops the ejected path from the queue; if that empties it, message 5 is sent
                // with no data.
                if (pendingPaths.contains(path)) {
                    pendingPaths.remove(path);
                    if (pendingPaths.isEmpty())
                        dispatchMessage(5, null);
                }
                if (volumes.containsKey(path)) {
                    volumes.remove(path);
                }
                // Message 2 is sent for any eject with a non-empty path, even one that was not in
                // volumes.
                dispatchMessage(2, path);
            }
        }
    };

    /**
     * One callback instance, built around this service, is handed to every scanner thread it
     * starts.
     */
    private ScanListener scanCallback = new FileManagerListener(this);

    // 这里用于在通知监听者目录已扫描一次
    private List<MediaScanMessageHandler> listeners = new ArrayList<MediaScanMessageHandler>();

    /**
     * Static entry points let outside code reach the private dispatchMessage and startScanThread
     * and the pendingPaths list itself, so changes made through the returned list alter the live
     * queue.
     */
    public static void sendMessage(FileManagerService service, int what, Object obj) {
        service.dispatchMessage(what, obj);
    }

    public static void startScan(FileManagerService service, String path) {
        service.startScanThread(path);
    }

    public static List getPendingPaths(FileManagerService service) {
        return service.pendingPaths;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new FileManagerBinder wrapping this service.
        return new FileManagerBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        String[] paths = storageManager.getVolumePaths();
        String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        for (String storagePath : paths) {
            /* 查询挂载点的挂载状态，已挂载的目录记录下来 */
            try {
                // A failure on one path is printed and the loop moves on, so the other mounted
                // volumes are still recorded.
                String mStatus = storageManager.getVolumeState(storagePath);
                if (Environment.MEDIA_MOUNTED.equals(mStatus)) {
                    volumes.put(storagePath, new ProvinceNode(storagePath, storagePath.equals(mPath) ? 0 : 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* 绑定扫描广播接收者 */
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // High priority puts this receiver ahead of lower-priority receivers for the same ordered
        // broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReceiver);
    }

    @Override
    public final Map<String, ProvinceNode> getVolumes() {
        // Returns the live concurrent map, so callers see later mount and eject changes without
        // asking again.
        return volumes;
    }

    @Override
    public final boolean hasVolume(String folder) {
        return volumes.containsKey(folder);
    }

    @Override
    public final void queueScan(String folder) {
        // Adds a tracked folder to the scan queue, ignoring duplicates and untracked folders. Only
        // the first entry of an empty queue starts a thread and sends message 3. Later folders stay
        // queued, and this method does not start them.
        if (!pendingPaths.contains(folder) && hasVolume(folder)) {
            pendingPaths.add(folder);
            if (pendingPaths.size() == 1) {
                dispatchMessage(3, null);
                startScanThread(folder);
            }
        }
    }

    @Override
    public final void stopScan() {
        // Interrupts the running scan, then empties the queue; no message is sent to listeners.
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
        }
        pendingPaths.clear();
    }

    @Override
    public final void addListener(MediaScanMessageHandler listener) {
        // Null and already registered handlers are ignored, so each handler gets a message at most
        // once per dispatch.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public final void removeListener(MediaScanMessageHandler listener) {
        listeners.remove(listener);
    }

    private void startScanThread(final String folder) {
        // A folder removed by an eject has no node, so nothing starts for it.
        ProvinceNode root = volumes.get(folder);
        if (root == null) {
            return;
        }

        /* 内部存储按机型选取要扫描的目录 */
        Set<String> selectedDirs = null;
        // Only primary storage (code 0) gets a directory set chosen by StorageDirectories from
        // Build.MODEL; other volumes pass null.
        if (root.code == 0) {
            selectedDirs = StorageDirectories.findStorageRoots(Build.MODEL);
        }
        scanThread = new DirectoryScanner(this, root, selectedDirs, scanCallback);
        scanThread.setName(folder);
        scanThread.start();
    }

    private void dispatchMessage(int msgType, Object data) {
        // A new Message is built per dispatch and handed to every handler in turn on the calling
        // thread, which is the main thread for broadcasts or whichever thread calls sendMessage.
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = data;
        for (MediaScanMessageHandler l : listeners) {
            l.handleScanMessage(msg);
        }
    }
}
