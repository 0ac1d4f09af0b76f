package com.obrilor.video.mobile.p2p;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;

import java.io.File;

/**
 * @desc p2p的相关工具类。
 */
public class P2PUtils {
    private static final String TAG = "P2PUtils";

    public static boolean isFirstInstall = false;

    public static final String LOCAL_IPADDRESS = "127.0.0.1";

    public static final String PLAY_P2P_CAST = "com.obrilor.video.mobile.PLAY_P2P";
    public static final String PRELOAD_P2P_CAST = "com.obrilor.video.mobile.PRELOAD_P2P";

    public static final String PLAY_P2P_URL = "playUrl";

    // mobiles have different speed download standard, you can change the standard
    // all you want
    public static final int P2P_DOWNLOAD_SPEED_NO_LIMIT = 0;
    public static final int P2P_DOWNLOAD_SPEED_BACKGROUND = 20 * 1024;
    public static final int P2P_DOWNLOAD_SPEED_NOT_DOWNLOAD = -1;

    // >= this num means there are tasks need thread to notify ui.
    public static final int SEND_FIRST_TASKINFO_RESP = 100;
    // == this num menas there is no task need notify ui.
    public static final int SEND_NO_TASKINFO_RESP = 101;

    // 判断当前task 是否已经在task list中，加入或者取消点击事件的时候需要。
    public static boolean isP2PQueryList = false;
    // 判断是否是加入p2p的下载任务。
    // 如果不是p2p task ，可以不调用p2p stop task 方法，但是如果是取消正在play
    // 或者切换链接之前的task 则需要调用stop task ，以保证资源不被浪费。
    public static boolean isP2pDownload = false;
    // 因为p2p 播放现有的逻辑是先启动下载task，然后当拿到各种码率链接并且设置播放码率后，
    // 在去拿到对应的链接，给播放器进行播放，否则p2pquerytaskinfo 返回值会是400错误。
    public static boolean isP2pPlay = false;
    public static boolean isLocalPlay = false;
    public static boolean isPaused = false;

    // 开启播放流程的cast.
    private static Intent mIntent;
    /**
     * Holds the broadcast that waitBufferComplete parks. A non-null mSendContext means a broadcast
     * is pending.
     */
    static Context mSendContext;

    // 保存当前的使用p2p还是m3u8，为下次自动播放的时候使用，如果上次播放的不 为空，则使用上次的方式播放。
    private static boolean mIsCurUseP2P = false;

    // 记录p2p librarys load status，当仅当该变量为true 时才认为p2p 可用。
    private static boolean mLoadLibStatus = false;
    public static final int HASHID_LENGTH = 40;// 40 bytes

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static final char SPLIT_CHAR = '|';

    public static final int DEFAULT_PLAY_RATE = 720; // 默认码率720K
    public static boolean isEnumTaskBacked = false; // 表示enum task 后台函数是否返回
    public static boolean isStopAllTask = false; // 表示stop_all_task 后台函数是否返回

    /**
     * When false, waitBufferComplete broadcasts at once and notifyBufferComplete does nothing.
     */
    public static boolean mUseBufferManager = false;
    /**
     * Set when buffering finished before any broadcast was parked. The next waitBufferComplete for
     * the latest hash id consumes it.
     */
    public static boolean mBufferComplete = false;

    public static boolean isP2pDowload() {
        return isP2pDownload;
    }

    public static void setP2pDownload(boolean isDownload) {
        isP2pDownload = isDownload;
    }

    public static boolean isP2pPlay() {
        return isP2pPlay;
    }

    public static void setP2pPlay(boolean isPlay) {
        isP2pPlay = isPlay;
    }

    /**
     * Description: 判断p2p是否可以使用。
     *
     * @return boolean
     */
    public static boolean isCanUseP2P() {
        try {
            /* 添加是否load lib 状态 */
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && mLoadLibStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isLocalPlay() {
        return isLocalPlay;
    }

    public static void setLocalPlay(boolean isLocal) {
        isLocalPlay = isLocal;
    }

    public static void setCurrentUseP2P(boolean isP2P) {
        mIsCurUseP2P = isP2P;
    }

    public static boolean getCurrentUseP2P() {
        return mIsCurUseP2P;
    }

    public static boolean isPaused() {
        return isPaused;
    }

    public static void setPaused(boolean isPaused) {
        P2PUtils.isPaused = isPaused;
    }

    public static void setLoadLibStatus(boolean loadStatus) {
        mLoadLibStatus = loadStatus;
    }

    public static boolean getLoadLibStatus() {
        return mLoadLibStatus;
    }

    public static boolean isEnumTaskBacked() {
        return isEnumTaskBacked;
    }

    public static void setEnumTaskBacked(boolean isBacked) {
        P2PUtils.isEnumTaskBacked = isBacked;
    }

    public static boolean isStopAllTask() {
        return isStopAllTask;
    }

    public static void setStopAllTask(boolean isStop) {
        P2PUtils.isStopAllTask = isStop;
    }

    /**
     * Description: 解析链接的Srchash。
     *
     * @param fspUrl
     * @return String
     */
    public static String getP2PHashIdByFspurl(String fspUrl) {
        String strHashid = "";
        if (null != fspUrl && fspUrl.length() > 0) {
            int index = fspUrl.indexOf("|");
            if (index > 0) {
                strHashid = fspUrl.trim().substring(fspUrl.indexOf("/") + 2, index);
            }
        }
        return strHashid;
    }

    public static String getFspUrlField(String fspUrl, String name) {
        String strPurl = null;
        int sPos = fspUrl.trim().indexOf(name);
        int ePos = getEndIndex(fspUrl, sPos);
        if (sPos >= 0 && ePos >= 0 && ePos > sPos) {
            // field names are three characters long, e.g. "sz="
            strPurl = fspUrl.trim().substring(sPos + 3, ePos);
        }

        return strPurl;
    }

    /**
     * Description: 解析链接出末尾的位置。
     *
     * @param url
     * @param start
     * @return int
     */
    private static int getEndIndex(String url, int start) {
        int index = -1;
        String tmpUrl = null;
        if (null != url) {
            tmpUrl = url.trim();
        }
        // Ends at the first '|' at or after start, or at the end if no '|' follows.
        // Start must be above 0 and inside the trimmed string, otherwise the result is -1.
        if (null != tmpUrl && start > 0 && start < tmpUrl.length()) {
            for (int i = start; i < tmpUrl.length(); i++) {
                if (tmpUrl.charAt(i) == '|' || i == tmpUrl.length() - 1) {
                    index = tmpUrl.charAt(i) == '|' ? i : i + 1;
                    break;
                }
            }
        }

        return index;

    }

    /**
     * Description: 获取地址的中jm的内容。
     *
     * @param fspurl
     * @return String
     */
    public static String getMidByFspurl(String fspurl) {
        return getFspUrlField(fspurl, "jm=");
    }

    public static String hex2Hashid(String chars) {
        StringBuilder sb = new StringBuilder();
        // Each char gives two hex digits from its low eight bits, so "A" (0x41) becomes "41"
        // before padding. Input longer than 20 chars gives more than 40 digits, and nothing is
        // cut.
        int len = (chars == null) ? 0 : chars.length();
        for (int i = 0; i < len; i++) {
            sb.append(HEX[(chars.charAt(i) >> 4) & 0x0f]);
            sb.append(HEX[(chars.charAt(i) & 0x0f)]);
        }
        // pad with '0' up to the hashid length
        while (sb.length() < HASHID_LENGTH) {
            sb.append(HEX[0]);
        }
        return sb.toString();
    }

    public static long getP2PUrlFileSize(String fspUrl) {
        long size = 0;

        try {
            // A missing field gives null, which makes parseLong throw. Any parse failure leaves 0.
            size = Long.parseLong(getFspUrlField(fspUrl, "sz="));
        } catch (Exception exception) {
        }
        return size;
    }

    public static long getP2PUrlPlayTime(String fspUrl) {
        long time = 0;

        try {
            // td= is read in seconds and returned in milliseconds. A missing or malformed field
            // gives 0.
            time = Long.parseLong(getFspUrlField(fspUrl, "td=")) * 1000;
        } catch (Exception exception) {
        }
        return time;
    }

    public static int getP2PUrlPlayRate(String fspUrl) {
        long size = getP2PUrlFileSize(fspUrl);
        long time = getP2PUrlPlayTime(fspUrl) / 1000;
        if (size > 0 && time > 0) {
            // Computes size * 8 / seconds / 1024, so sz=9216000 with td=60 gives 1200. If either
            // value is 0 or missing, it returns DEFAULT_PLAY_RATE, which also avoids dividing by
            // zero.
            return (int) (size * 8 / time / 1024);
        }
        return P2PUtils.DEFAULT_PLAY_RATE;
    }

    /**
     * @param context
     * @return available system memory
     */
    public static long getSystemAvaialbeMemorySize(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes. The native heap figure is only logged.
        long allSize0 = memoryInfo.availMem;

        LogUtil.i(TAG, "SystemAvaialbeMemory=" + memoryInfo.availMem + " native="
                + (Debug.getNativeHeapFreeSize() * 1024));

        return allSize0;
    }

    /**
     * Sends the play broadcast only after both this call and notifyBufferComplete have happened
     * for the latest hash id, whichever comes last. Calls for any other hash id are dropped.
     * hashId must not be null.
     */
    static void waitBufferComplete(String hashId, Context context, Intent intent) {
        if (!mUseBufferManager) {
            context.sendBroadcast(intent);
        } else {
            // 针对多码率，只有当前hashid才能通知
            boolean isPlay = hashId.equals(P2PSeekTo.getInstance().getmLatestHashId());
            LogUtil.i(TAG, "waitBufferComplete IsPlay=" + isPlay + " Complete=" + mBufferComplete);
            if (isPlay) {
                if (mBufferComplete) {
                    context.sendBroadcast(intent);
                } else {
                    mSendContext = context;
                    mIntent = intent;
                }

                // This reset lets one completion release only one broadcast. The next wait needs a
                // fresh notify.
                mBufferComplete = false;
            }
        }
    }

    /**
     * Counterpart of waitBufferComplete. It sends a parked broadcast, or records the completion if
     * nothing is parked yet.
     */
    public static void notifyBufferComplete(String hashId) {
        if (mUseBufferManager) {
            boolean isPlay = hashId.equals(P2PSeekTo.getInstance().getmLatestHashId());
            LogUtil.i(TAG, "notifyBufferComplete IsPlay=" + isPlay + " mSendContext=" + mSendContext);

            // 针对多码率，只有当前hashid才能通知
            if (isPlay) {
                if (mSendContext != null) {
                    mSendContext.sendBroadcast(mIntent);
                    // Clearing mSendContext marks the parked broadcast as sent, so a second notify
                    // only sets mBufferComplete.
                    mSendContext = null;
                } else {
                    mBufferComplete = true;
                }
            }
        }
    }

    /**
     * delete the non-complete download task by other clarity.
     *
     * @param media_name media name
     * @param file_path  the file path to store p2p files
     */
    public static void deleteUncompleteP2pFiles(String media_name, String file_path) {
        // Only direct subfolders of file_path are checked. A folder is removed when its name has a
        // clarity label but not media_name, so the current media's folders stay.
        File file = new File(file_path);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        } else {
            for (File tempFile : files) {
                String name = tempFile.getName();
                if (name == null) {
                    continue;
                }
                // delete other clarity download files
                if (!name.contains(media_name) && isMediaFolder(name)) {
                    deleteFile(tempFile.getAbsolutePath());//delete file in the folder
                    // deleteFile empties only one level, and File.delete leaves the folder in
                    // place if anything remains inside it.
                    tempFile.delete();//delete folder
                }
            }
        }
    }

    /**
     * delete all files in folder.
     *
     * @param folderPath
     */
    public static void deleteFile(String folderPath) {
        File file = new File(folderPath);
        // listFiles returns null when the path is missing or is not a folder, and then nothing is
        // deleted.
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return;
        } else {
            for (File newFile : subFile) {
                newFile.delete();
            }
        }
    }

    /**
     * whether is media folder or not.
     *
     * @param folder sub folder name of p2p download folder
     * @return whether is media folder or not.
     */
    public static boolean isMediaFolder(String folder) {
        // A label anywhere in the name counts.
        return folder != null && (folder.contains(SUPER_DVD) || folder.contains(HIGH_DVD)
                || folder.contains(CLARITY) || folder.contains(FLUENCY));
    }

    private static final String SUPER_DVD = "超清";
    private static final String HIGH_DVD = "高清";
    private static final String CLARITY = "清晰";
    private static final String FLUENCY = "流畅";

}
