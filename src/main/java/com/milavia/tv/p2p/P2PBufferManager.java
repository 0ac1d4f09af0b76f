/*
 * Turns periodic P2P task detail reports into a 0–99 buffering percentage and a display speed for
 * a listener. attachListenerAndStartQuery registers a detail callback and builds a timer when none
 * exists, and onBufferBegin starts that timer. Every 250 ms the timer pushes the current progress
 * to the listener and, at most once per request interval, asks the P2P layer for details of the
 * latest hash id. The callback feeds onChange, which records file size, window start, speed and
 * play position. getProgress derives a percentage from these and fills gaps with a simulated step,
 * and onBufferComplete stops the timer and reports 99.
 */
package com.milavia.tv.p2p;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.video.mobile.p2p.CallBackManager;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.HandleTimer;
import com.obrilor.video.mobile.p2p.LogUtil;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.P2PTaskDetailInfo;
import com.obrilor.video.mobile.p2p.P2PUtils;

import java.util.Random;

public class P2PBufferManager {

    private static final String TAG = "P2PBufferManager";

    /**
     * Timer period, also used in mSpeed2bufferRatio to turn bytes per second into progress per
     * tick.
     */
    private static final long NOTIFY_INTERVAL = 250; // 250ms
    /**
     * Detail queries go out every second once a download speed is known, and every half second
     * while the speed is still zero.
     */
    private static final long REQUEST_INTERVAL = 1000; // 1s
    private static final long FAST_REQUEST_INTERVAL = 500; // 0.5s
    // Speed used to fake progress when an existing task is played.
    // 30 * 1024 * 32 = 960K/s
    private static final long PLAYER_SPEED = 30 * 1024 *32;
    private static final long PIECE_SIZE = 256 * 1024;
    private static final long MAX_BUFFER_PROGRESS = 99;
    /**
     * Multiplied by the seek play time to give the byte length that simulated progress is measured
     * against.
     */
    private static final double TIME2MP4_HEADER_LEN_RATIO = 0.468;

    private String mHashid;
    private Context mContext;
    private OnBufferProgressChange mListener;
    private HandleTimer mTimer;
    private long mFileSizeBytes;
    private long mStartWindow;
    private long mDownloadSpeed;
    private long mPlayerSpeed = PLAYER_SPEED;
    private long mRequestTime = 0;
    private long mPlaytime;
    /**
     * Number of pieces whose arrival in the window counts as 100% of real progress.
     */
    private long mNeedPieceNum;
    private long mNeedDataLength;
    /**
     * Percent of progress gained per tick for each byte per second of speed.
     */
    private double mSpeed2bufferRatio;
    private double mBufferProgress;

    // Scales the download speed when faking progress.
    private double mEfficiency = 0.5;
    /**
     * Set when the first report's window is already past the needed pieces, so progress is
     * simulated at player speed only.
     */
    private boolean mPlayOldTask;
    private long mPlayRead;
    /**
     * Speed value handed to the listener; it is never below 1 KB/s unless randomised.
     */
    private long mNotifySpeed;
    private Random mRandom = new Random();

    public P2PBufferManager(Context context) {
        mContext = context;
    }

    /**
     * Clears state and swaps in the listener. The callback and timer are built only when none
     * exists, and the timer is not started here but by onBufferBegin.
     */
    public void attachListenerAndStartQuery(OnBufferProgressChange listener, String hashid) {
        reset();
        mListener = listener;
        if (mTimer == null) {
            CallBackManager.getIntance(mContext).setOnGetTaskDetailInfoCallbackLinstener(new CallBackManager.OnGetTaskDetailInfoCallbackLinstener() {
                public int getTaskDetaiInfo(P2PTaskDetailInfo muCP2PTask) { // 状态更新
                    long fileSize = muCP2PTask.getFile_size_();
                    int slide_window_start_ = muCP2PTask.getSlide_window_start_();
                    int download_speed_ = muCP2PTask.getDownload_speed_();
                    int play_pos_ = muCP2PTask.getPlay_pos_();
                    LogUtil.i(TAG, "getBufferProcess playRead=" + play_pos_);
                    // onChange receives mHashid, which only a timer tick sets, so reports that
                    // arrive before the first tick carry null and are dropped.
                    onChange(mHashid, fileSize, download_speed_, slide_window_start_, play_pos_);
                    return 0;
                }
            });
            mTimer = new HandleTimer() {
                protected void onTime() {
                    long progress = getProgress();
                    if (mListener != null) {
                        mListener.onChange(progress, mNotifySpeed);
                    }
                    // Throttles detail queries to the request interval while the listener is still
                    // notified every tick.
                    if (System.currentTimeMillis() > mRequestTime) {
                        mRequestTime = System.currentTimeMillis() + getRequestInterval();
                        FSP2P fsp2p = FSP2P.getInstance(mContext);
                        // The hash is re-read on each query so progress follows whichever task was
                        // played last.
                        mHashid = P2PSeekTo.getInstance().getmLatestHashId();
                        if (!TextUtils.isEmpty(mHashid)) {
                            fsp2p.p2pQueryTaskDetailInfo(mHashid);
                        }
                        // Below 1 KB/s the shown speed is a random 0–5 KB/s; for example, a
                        // nextInt result of 13 gives 13 % 6 = 1, which is 1024.
                        mNotifySpeed = mDownloadSpeed >= 1024 ? mDownloadSpeed : (mRandom.nextInt(Integer.MAX_VALUE) % 6) * 1024;
                    }
                    LogUtil.i(TAG, "getBufferProcess=" + progress + ", speed= " + mDownloadSpeed + ", mStartWindow=" + mStartWindow + " mHashid=" + mHashid);
                }
            };
        }
    }

    /**
     * The listener stays attached, so a later onBufferBegin can restart the same timer.
     */
    public void onBufferComplete() {
        if (mTimer != null) {
            mTimer.stop();
        }
        if (mListener != null) {
            mListener.onChange(MAX_BUFFER_PROGRESS, mNotifySpeed);
        }
    }

    /**
     * Each buffering episode restarts from zero progress; this does nothing until a listener has
     * been attached.
     */
    public void onBufferBegin() {
        reset();
        if (mTimer != null) {
            mTimer.start(NOTIFY_INTERVAL);
        }
    }

    /**
     * Drops the timer, so the next attach has to rebuild both the callback and the timer.
     */
    public void detachListenerAndStopQuery(String hashid) {
        mListener = null;
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }

    private void reset() {
        mFileSizeBytes = 0;
        mBufferProgress = 0;
        mStartWindow = 0;
        mDownloadSpeed = 0;
        mHashid = null;
        mPlayOldTask = false;
        mPlaytime = 0;
        mPlayRead = 0;
        mNotifySpeed = 0;
    }

    private long getRequestInterval() {
        return mDownloadSpeed > 0 ? REQUEST_INTERVAL : FAST_REQUEST_INTERVAL;
    }

    private void onChange(String hashid, long fileSizeBytes, long downloadSpeed, int startWindow, int playRead) {
        // Ignores reports for a task that is no longer the latest, or those arriving before the
        // timer has recorded a hash.
        if (hashid == null || !hashid.equals(P2PSeekTo.getInstance().getmLatestHashId())) {
            return;
        }
        // The derived values are computed once per reset, at the first accepted report; a reported
        // size of zero makes them recompute on the next report.
        if (mFileSizeBytes == 0) {
            mFileSizeBytes = fileSizeBytes;
            mPlaytime = P2PSeekTo.getInstance().getmPlayTime();
            // Example: a 104857600-byte file gives 400 pieces, 400 / 200 = 2, plus 2 is 4 needed
            // pieces.
            mNeedPieceNum = mFileSizeBytes / PIECE_SIZE / 200 + 2; // 0.5% of the pieces plus 2
            // Example: a play time of 10000 gives 4680 + 262144 = 266824 bytes.
            mNeedDataLength = (long) ((double) mPlaytime * TIME2MP4_HEADER_LEN_RATIO) + PIECE_SIZE; // plus one piece
            // A window already past the needed pieces means an existing task is played
            if (startWindow > mNeedPieceNum) {
                mPlayOldTask = true;
            }
            // With 266824 bytes the ratio is 100 / 266824 × 0.25 ≈ 0.0000937, so the 983040 B/s
            // player speed adds about 92 per tick.
            mSpeed2bufferRatio = 100.0 / mNeedDataLength * NOTIFY_INTERVAL / 1000.0;
            LogUtil.i(TAG, "onChange fileSizeBytes=" + fileSizeBytes + ", speed= " + downloadSpeed + " needLen=" + mNeedDataLength);
        }
        mStartWindow = startWindow;
        // Any positive window start is reported to P2PUtils as buffering complete.
        if (mStartWindow > 0) {
            P2PUtils.notifyBufferComplete(hashid);
        }
        mDownloadSpeed = downloadSpeed;
        mPlayRead = playRead;

        mNotifySpeed = mDownloadSpeed >= 1024 ? mDownloadSpeed : (mRandom.nextInt(Integer.MAX_VALUE) % 6) * 1024;
    }

    /**
     * Called on every tick. In the old-task mode the value is always simulated, and otherwise the
     * real value is used when it advances.
     */
    private long getProgress() {
        if (mPlayOldTask) {
            // Use player speed
            fakeProgress();
        } else {
            long tempProgress = 0;
            if (mStartWindow > 0) {
                // Integer percentage of the needed pieces: with 4 needed, a window of 1 gives 25,
                // and a window of 5 gives 125, which is later capped at 99.
                tempProgress = (mStartWindow * 100) / mNeedPieceNum;
            }
            // The real value replaces the stored one when it rises or when no speed is known, even
            // if it is lower. Otherwise a simulated step keeps the bar moving.
            if (tempProgress > mBufferProgress || mDownloadSpeed <= 0) {
                mBufferProgress = tempProgress > MAX_BUFFER_PROGRESS ? MAX_BUFFER_PROGRESS : tempProgress;
            } else {
                fakeProgress();
            }
        }

        if (MAX_BUFFER_PROGRESS == (long) mBufferProgress && mPlayRead == 0) {
            return MAX_BUFFER_PROGRESS - 1; // Stay below the maximum until playback has read data
        } else {
            return (long) mBufferProgress;
        }
    }

    /**
     * Adds at least 1 per call and caps at 99. For example, 102400 B/s × 0.0000937 × 0.5 ≈ 4.8 per
     * tick.
     */
    private void fakeProgress() {
        double step;
        if (mBufferProgress < MAX_BUFFER_PROGRESS) {
            if (mPlayOldTask) {
                step = mPlayerSpeed * mSpeed2bufferRatio;
            } else {
                step = mDownloadSpeed * mSpeed2bufferRatio * mEfficiency;
            }
            if (step <= 1) {
                step = 1;
            }
            if (mBufferProgress + step > MAX_BUFFER_PROGRESS) {
                mBufferProgress = MAX_BUFFER_PROGRESS;
            }else {
                mBufferProgress += step;
            }
        }
    }

    /**
     * Progress runs from 0 to 99 and speed is in bytes per second. The returned int is not used by
     * the manager.
     */
    public interface OnBufferProgressChange {
        public int onChange(long progress, long speed);
    }
}
