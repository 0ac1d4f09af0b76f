/*
 * Estimates a buffering percentage, at most 90, for the latest P2P task and reports it with a
 * display speed to a listener every 250 ms. attachListenerAndStartQuery registers a task-detail
 * callback and creates the timer, and onBufferBegin resets state and starts it. Each tick reads
 * getProgress, notifies the listener and, when due, asks FSP2P for details of the latest hash id.
 * The reply reaches onChange, which updates the fields getProgress reads. onBufferBegin starts
 * nothing unless attach has created the timer.
 */
package com.obrilor.video.mobile.p2p.client;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.video.mobile.p2p.CallBackManager;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.HandleTimer;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.P2PTaskDetailInfo;
import com.obrilor.video.mobile.p2p.P2PUtils;

import java.util.Random;

public class P2PBufferManager
{
    public interface OnBufferProgressChange {
        int onChange(final long process, long netspeed, long downloadProgress);
    }

    private static final String TAG = "P2PBufferManager";

    private static final long MAX_DOWNLOAD_PROGRESS = 1000;

    private static final long PIECE_SIZE = 256 * 1024;

    private static final long BUFFER_PROGRESS_FAST = 40;
    
    private static final long BUFFER_PROGRESS_FAST_STEP = 5;

    private static final long BUFFER_PROGRESS_SLOW = 90;
    
    private static final long MAX_BUFFER_PROGRESS = 90;

    private static final long REQUEST_INTERVAL = 1000;

    private static final long FAST_REQUEST_INTERVAL = 200;

    private static final long NOTIFY_INTERVAL = 250;

    private static final double TIME2MP4_HEADER_LEN_RATIO = 0.468;
    
    /**
     * Assumed byte rate that drives simulated progress when the task already held data.
     */
    private long mPlayerSpeed = 960*1024;
    
    Context mContext;
    OnBufferProgressChange mListener;

    private HandleTimer mTimer;

    long mRequestTime = 0;

    private long mFileSizeBytes;

    private double mBufferProgress;

    long mStartWindow;

    long mDownloadSpeed;
    
    long mNotifySpeed;

    String mHashid;

    private double mSpeed2bufferRatio;

    /**
     * Share of the measured download speed counted toward simulated progress.
     */
    private double mEfficiency = 0.5;
    
    Random mRandom = new Random();

    private long mNeedPieceNum;

    private long mNeedDataLength;

    private long mPlaytime;

    private boolean mPlayOldTask;

    private long mPlayRead;

    int mDownloadProgress;
    
    public P2PBufferManager(Context context)
    {
        mContext = context;
    }

    /**
     * The callback and timer are created only while mTimer is null, so a second attach without
     * detach keeps the earlier ones and only swaps the listener. The latest hash id comes from
     * P2PSeekTo.
     */
    public void attachListenerAndStartQuery(OnBufferProgressChange listener, String hashid) {
        reset();

        mListener = listener;

        if(mTimer == null) {

            CallBackManager.getIntance(mContext).setOnGetTaskDetailInfoCallbackLinstener(new CallBackManager.OnGetTaskDetailInfoCallbackLinstener() {

                @Override
                public int getTaskDetaiInfo(P2PTaskDetailInfo data) {
                    long fileSize = data.getFile_size_();
                    int slideWindow = data.getSlide_window_start_();
                    int speed = data.getDownload_speed_();

                    int playRead = data.getPlay_pos_();
                    int downloadProgress = data.getDownload_progress_();

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getBufferProcess playRead=").append(playRead);

                    onChange(mHashid, fileSize, speed, slideWindow, playRead, downloadProgress);
                    return 0;
                }
            });

            mTimer  = new HandleTimer(){
 
                @Override
                protected void onTime() {
                    final long tbufferProgress =  getProgress();
                    if (mListener != null) {
                        mListener.onChange(tbufferProgress, mNotifySpeed, mDownloadProgress);
                    }
 
                    // Limits detail queries to one per getRequestInterval, while the listener is
                    // still notified on every tick.
                    if (System.currentTimeMillis() > mRequestTime) {
                        mRequestTime = System.currentTimeMillis() + getRequestInterval();
                        FSP2P fsp2p = FSP2P.getInstance(mContext);
                        mHashid =  P2PSeekTo.getInstance().getmLatestHashId();
                        if (!TextUtils.isEmpty(mHashid)) {
                            fsp2p.p2pQueryTaskDetailInfo(mHashid);
                        }
                        
                        // Speeds under 1024 are replaced by a random multiple of 1024 from 0 to
                        // 5120.
                        mNotifySpeed = mDownloadSpeed >= 1024 ? mDownloadSpeed : mRandom.nextInt(Integer.MAX_VALUE)%6 * 1024 ;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getBufferProcess=").append(tbufferProgress)
                             .append(", speed= ").append(mDownloadSpeed)
                             .append(", mStartWindow=").append(mStartWindow)
                             .append(" mHashid=").append(mHashid);
                 }
             };
        }
    }

    public void onBufferComplete()
    {
        if (mTimer != null) {
            mTimer.stop();
        }

        if (mListener != null) {
            // Sends the final 90 and a download progress of 1000, whatever values were last
            // received.
            mListener.onChange(MAX_BUFFER_PROGRESS, mNotifySpeed, MAX_DOWNLOAD_PROGRESS);
        }
    }

    public void onBufferEnd()
    {
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    public void onBufferBegin()
    {
        reset();

        if (mTimer != null) {
            mTimer.start(NOTIFY_INTERVAL);
        }
    }

    /**
     * Clearing mTimer makes the next attach register a new callback and build a new timer.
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

    /**
     * 1000 ms between queries while a speed is reported and 200 ms while it is zero, so stalled
     * starts are polled faster.
     */
    final long getRequestInterval() {
        long interval = REQUEST_INTERVAL;

        if (mDownloadSpeed > 0) {
            interval = REQUEST_INTERVAL;
        } else {
            interval = FAST_REQUEST_INTERVAL;
        }

        return interval;
    }

    final void onChange(final String hashid, final long fileSizeBytes, final long speed, int slideWindowStart, int playRead, int downloadProgress) {
        // Replies for any task other than the one P2PSeekTo currently names are dropped.
        if (hashid == null || !hashid.equals(P2PSeekTo.getInstance().getmLatestHashId())) {
            return;
        }

        // The first reply after reset fixes the targets. For example, a 524288000-byte file is
        // 2000 pieces, so mNeedPieceNum is 2000/200+2 = 12.
        if (mFileSizeBytes == 0) {
            mFileSizeBytes = fileSizeBytes;
            mPlaytime =  P2PSeekTo.getInstance().getmPlayTime();
            mNeedPieceNum = mFileSizeBytes / PIECE_SIZE / 200 + 2; 
            // The play time scaled by 0.468, plus one piece. A play time of 1000000 gives 730144.
            mNeedDataLength = (long) (mPlaytime * TIME2MP4_HEADER_LEN_RATIO) + PIECE_SIZE;
            // A start window already past the needed pieces means data is present from before, so
            // progress is simulated instead of measured.
            if(slideWindowStart > mNeedPieceNum) {
                mPlayOldTask = true;
            }
            // Percent gained per byte-per-second over one 250 ms tick, that is 25 /
            // mNeedDataLength, about 0.0000342 for 730144.
            mSpeed2bufferRatio = ((100.0 / mNeedDataLength) * NOTIFY_INTERVAL) / 1000;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onChange fileSizeBytes=").append(fileSizeBytes)
                         .append(", speed= ").append(speed)
                         .append(" needLen=").append(mNeedDataLength);
        }

        mStartWindow = slideWindowStart;
        
        if (mStartWindow > 0) {
            // Sent on every reply with a positive start window, not only the first.
            P2PUtils.notifyBufferComplete(hashid);
        }

        mDownloadSpeed = speed;
        mPlayRead = playRead;
        
        mNotifySpeed = mDownloadSpeed >= 1024 ? mDownloadSpeed : mRandom.nextInt(Integer.MAX_VALUE)%6 * 1024 ;
        
        mDownloadProgress = downloadProgress;
    }

    final long getProgress() {
        long realbufferProcess = 0;

        if (mPlayOldTask) {
            fakeProgress();
        } else {
            if (mStartWindow > 0 ) {
                // Start window as a share of needed pieces, so window 6 of 12 gives 50.
                // mStartWindow is positive only after onChange set mNeedPieceNum to at least 2.
                realbufferProcess  = mStartWindow  * 100 / mNeedPieceNum;
            }

            // Progress never goes backward. A real value at or below the current one falls back to
            // a simulated step, and a higher one jumps there, capped at 90.
            if(realbufferProcess <= mBufferProgress) { 
                fakeProgress(); 
            } else {
                mBufferProgress = realbufferProcess > BUFFER_PROGRESS_SLOW ? BUFFER_PROGRESS_SLOW : realbufferProcess;  
            }
        }

        long result = (long)mBufferProgress;
        
        if (result   == BUFFER_PROGRESS_SLOW && mPlayRead == 0) {
            result = BUFFER_PROGRESS_SLOW;
        }
        return result;
    }

    /**
     * Adds one step while progress is under 90. The step is mDownloadSpeed times
     * mSpeed2bufferRatio and mEfficiency, or mPlayerSpeed times the ratio for old tasks. It is at
     * least 1, at least 5 below 40, and the total is clipped at 90. For example, 100000 B/s gives
     * about 1.7, raised to 5. An old task gives about 33.6, reaching 90 on the third tick.
     */
    private void fakeProgress() {
        double ratio = 1;
        if(mBufferProgress < BUFFER_PROGRESS_SLOW)
        {
            if (mPlayOldTask) {
                ratio = mPlayerSpeed * mSpeed2bufferRatio;
            }else {
                ratio = mDownloadSpeed * mSpeed2bufferRatio * mEfficiency;
            }

            ratio = ratio > 1 ?  ratio : 1;
           if(mBufferProgress < BUFFER_PROGRESS_FAST) {
               ratio = ratio  < BUFFER_PROGRESS_FAST_STEP ?  BUFFER_PROGRESS_FAST_STEP : ratio ;
            }  else if (mBufferProgress > BUFFER_PROGRESS_SLOW  && !mPlayOldTask) {
                ratio = 1;
            }
            mBufferProgress += ratio ;
            if (mBufferProgress > BUFFER_PROGRESS_SLOW) {
                mBufferProgress = BUFFER_PROGRESS_SLOW;
            }
        }
    }
}
