/*
 * Turns a P2PData request into a running FSP2P task. getUrlByP2p starts the engine and waits for
 * its task enumeration, then initP2pData parses the fsp URL into instance fields and, for
 * playback, into the P2PSeekTo singleton. addTask registers the task and adds a small-video, live
 * or virtual task by URL type, after which the task is started, given a bit rate and set to play
 * or download.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.text.TextUtils;

public class P2pDataAnalysis {
    private final static String TAG = "P2pDataAnalysis";

    private P2PData mP2pData;

    private Context mContext;

    private String mP2pPurl;

    private String mMedianame;

    private String mHashidP2p;

    private String mFilePath;

    private String mCurrentClarityType;

    private FSP2P mFsp2p;

    private int mPort = 0;

    private String mMediaurl;

    private final static int mDownloadState = 0;

    private final static int mPlayState = 1;

    /**
     * Command codes for p2pManageTask: this one starts the task, SET_TASK_PLAY_RATE sets its bit
     * rate from the rate argument.
     */
    private final static int mBeginTask = 1;

    /**
     * Storage types: write to files under mFilePath, or keep in a cache capped by free system
     * memory.
     */
    private static final int MEDIA_STORE_TO_FILE = 0;

    private static final int MEDIA_STORE_TO_CACHE = 1;

    private static final int SET_TASK_PLAY_RATE = 8;
    private CallBackManager mCallBackManager;
    //是播放还是下载，1： 播放；0： 下载
    private boolean isPlay = false;

    /*
     * 标记重试次数
     */
    private int mReTryNum = 0;

    private int mFileSize = 0;

    public P2pDataAnalysis(Context context) {
        mContext = context;
        mFsp2p = FSP2P.getInstance(mContext);
    }

    /**
     * Returns false without changing any field if the data is null or the engine cannot start or
     * never answers; otherwise returns true once the task is added, started, rated and put into
     * its state.
     */
    public synchronized boolean getUrlByP2p(P2PData p2PData) {
        boolean bFlag = false;

        if (p2PData == null || mFsp2p == null || !mFsp2p.startP2P(false)) {
            return bFlag;
        }

        LogUtil.i(TAG, "getUrlByP2p taskNum=" + mFsp2p.getEumTaskNum());

        // Blocks until the enum task count is non-negative, resending the enum command each round.
        // Each round waits at most a second, and after ten rounds without an answer it gives up.
        // This object's lock stays held the whole time.
        for (int round = 0; mFsp2p.getEumTaskNum() < 0; round++) {
            if (round == 10) {
                return bFlag;
            }
            try {
                mFsp2p.sendEnumCmd();
            } catch (Exception E) {
                E.printStackTrace();
            }
            try {
                synchronized (mFsp2p) {
                    if (mFsp2p.getEumTaskNum() < 0) {
                        mFsp2p.wait(1000);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }// end for

        this.mP2pData = p2PData;
        initP2pData(mP2pData);

        // Cleared before the task is added, so a completion left over from an earlier task cannot
        // release this task's broadcast, and this task's completion cannot send the earlier
        // task's parked broadcast.
        P2PUtils.mBufferComplete = false;
        P2PUtils.mSendContext = null;
        P2PUtils.isP2PQueryList = false;

        LogUtil.i(TAG, "getUrlByP2p, mP2pPurl=" + mP2pPurl);

        //p2p play返回的时间应该是0.
        P2PSeekTo.getInstance().setTime(0);
        mCallBackManager = CallBackManager.getIntance(mContext);
        addTask();

        //START TASK
        mFsp2p.p2pManageTask(mHashidP2p, mBeginTask, 0, false);

        // Bit rate in kbit/s from sz= and td=: sz=7372800 and td=80 give 7372800*8/80/1024 = 720;
        // a missing or zero field falls back to DEFAULT_PLAY_RATE, also 720.
        int rate = P2PUtils.getP2PUrlPlayRate(mP2pPurl);
        mFsp2p.p2pManageTask(mHashidP2p, SET_TASK_PLAY_RATE, rate, false);
        LogUtil.i(TAG, "setPlayRate=" + rate);

        setPlayState();

        bFlag = true;
        return bFlag;

    }

    void addTask() {

        // 如果p2p的播放类型是下载任务或者播放任务
        P2PTask.PlayType type = isPlay ? P2PTask.PlayType.PLAY_TASK
                : P2PTask.PlayType.DOWNLOAD_TASK;

        // The vt= checks test the whole URL as substrings, vt=3 before vt=2; a URL with neither
        // gets a virtual task.
        P2PTask task = new P2PTask(mP2pPurl, mMedianame, type);
        // 添加该Task到p2p中
        mFsp2p.addTask(task);
        // 如果是span链接，使用虚拟任务方式。
        if (mP2pPurl.contains("vt=3")) {
            addSmallVideoTask();
        } else if (mP2pPurl.contains("vt=2")) {
            addLiveTask();
        } else {
            addVirtualTask();
        }
    }

    private void setPlayState() {
        if (isPlay) {
            mFsp2p.p2pSetTaskState(mHashidP2p, mPlayState);
        } else {
            mFsp2p.p2pSetTaskState(mHashidP2p, mDownloadState);
        }
    }

    /**
     * Files go to mFilePath/<media name><clarity>; afterwards any folder in mFilePath whose name
     * lacks the media name but contains a clarity word is emptied and removed, so this media's
     * folders stay.
     */
    private void addVirtualTask() {
        int storageType = MEDIA_STORE_TO_FILE;
        long maxCacheSize = 0;
        // When Utils.isSpaceAvailable(mFilePath, 200) is false, data goes to a memory cache capped
        // at the available system memory instead of files.
        if (!Utils.isSpaceAvailable(mFilePath, 200)) {
            storageType = MEDIA_STORE_TO_CACHE;
            maxCacheSize = P2PUtils.getSystemAvaialbeMemorySize(mContext);
        }
        // 虚拟任务存储路径参数
        mFsp2p.p2pAddVirtualTask(mP2pPurl, mFilePath + "/" + mMedianame + mCurrentClarityType, 0, storageType, maxCacheSize);
        LogUtil.i(TAG, "p2pAddVirtualTask:dir=" + mFilePath + "/" + mMedianame + mCurrentClarityType + " storageType=" + storageType + " maxCacheSize=" + maxCacheSize);

        // delete the non-complete download task by other clarity.
        P2PUtils.deleteUncompleteP2pFiles(mMedianame, mFilePath);
        mFsp2p.p2pQueryListTaskInfo();
    }

    private void addLiveTask() {
        int storageType = MEDIA_STORE_TO_CACHE;//live task default to cache.
        long maxCacheSize = P2PUtils.getSystemAvaialbeMemorySize(mContext);
        LogUtil.i(TAG, "p2pAddLiveTask dir=" + mFilePath + "/LiveStream storageType=" + storageType + " maxCacheSize=" + maxCacheSize);
        mFsp2p.p2pAddLiveTask(mP2pPurl, mFilePath + "/LiveStream", storageType, maxCacheSize);//直播链接，添加任务

    }

    private void addSmallVideoTask() {
        mFsp2p.p2pAddHttpTask(mHashidP2p, mMedianame, mFileSize);
        LogUtil.i(TAG, "p2pAddSmallVideoTask:" + mHashidP2p + "/" + mMedianame + "/" + mFileSize);
    }

    /**
     * If the URL is empty, only isPlay and the media name change; path, clarity, hash id and size
     * keep the previous request's values.
     */
    private void initP2pData(P2PData p2PData) {

        isPlay = p2PData.isPlay();
        mMedianame = p2PData.getmMedianame();
        mP2pPurl = p2PData.getmUrl();

        if (!TextUtils.isEmpty(mP2pPurl)) {
            if (!mP2pPurl.contains("mn=")) {
                //如果fsp头没有mn字段，拼接上。
                mP2pPurl = mP2pPurl + "|mn=" + mMedianame;
            }

            mFilePath = p2PData.getmFilePath();
            mCurrentClarityType = p2PData.getmClarityType();// 清晰度
            mHashidP2p = P2PUtils.getP2PHashIdByFspurl(mP2pPurl);

            P2PSeekTo.getInstance().setP2PHashid(mHashidP2p);

            mFileSize = (int) P2PUtils.getP2PUrlFileSize(mP2pPurl);
        }

        if (isPlay) {
            //换码率的时候，更新fatherId.
            String mFatherID = P2PUtils.hex2Hashid(P2PUtils.getMidByFspurl(mP2pPurl));

            // Hex-encodes each character of the jm= field into two digits, then pads with '0' to
            // 40 characters.
            P2PSeekTo.getInstance().setmFatherID(mFatherID);
            P2PSeekTo.getInstance().setmPlayTime(P2PUtils.getP2PUrlPlayTime(mP2pPurl));
            // P2PUtils releases a parked broadcast only for the hash id stored here, so a new
            // request redirects notifications to its own task.
            P2PSeekTo.getInstance().setmLatestHashId(mHashidP2p);
        }
    }

}
