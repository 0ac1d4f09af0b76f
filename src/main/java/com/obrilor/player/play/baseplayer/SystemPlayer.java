/*
 * Adapts Android's MediaPlayer to the BasePlayer contract by forwarding its callbacks to the base
 * class's event methods. startToPlay resets the player, sets the data source and listeners, then
 * prepares asynchronously. onPrepared and onVideoSizeChanged together decide when onPlayerPrepared
 * is reported, and a watcher thread raises an error if no usable size arrives in time. Once
 * onError sets mIsOnError, most calls return early and position and duration fall back to values
 * cached while playback was healthy. On API levels below 14, the surface is attached when the data
 * source is set, and destroying the surface stops playback and flags a reload for the next start.
 */
package com.obrilor.player.play.baseplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import com.obrilor.player.play.listener.WaitOnVideoSizeChangedListener;
import com.obrilor.player.play.thread.WaitOnVideoSizeChangedThread;
import com.obrilor.player.utils.ObrilorViewFlipper;
import com.obrilor.player.utils.LogHelper;

public class SystemPlayer extends BasePlayer implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
		WaitOnVideoSizeChangedListener {
    /**
     * Watcher started by waitSysOnVideoSizeChanged; it is cancelled and dropped whenever a size
     * event arrives or playback stops.
     */
    private WaitOnVideoSizeChangedThread waitSysOnVideoSizeChangedThread;

    /**
     * Created lazily by initMediaPlayer and nulled by release and stopAsync, so uses check for
     * null or go through isPrepared.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Milliseconds the watcher waits for a video size before its timeout callback fires.
     */
    private static final int waitOnVideoSizeChangedTimeout = 2000;

    // 针对组件执行生命周期过程中的状态变量
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set by onError and cleared only in initFlags; most methods check it so a failed MediaPlayer
     * is not driven further.
     */
    private boolean mIsOnError;
    /**
     * Set by surfaceDestroyed after a forced stop and consumed by the next start; initFlags does
     * not clear it, so it survives re-initialization.
     */
    private boolean mReloadWhenSurfaceDestory;
    /**
     * True once a size with both sides above 1 arrives; whichever of onPrepared and
     * onVideoSizeChanged comes second reports preparation, so it is reported once.
     */
    private boolean mIsVideoSizeKnown;
    /**
     * Set on BUFFERING_START and cleared on BUFFERING_END; isPlaying uses it to emit an end event
     * that never arrived.
     */
    private boolean mBufferEndInfoMissing;

    @Override
    public boolean isPrepared() {
        // The base-class flag can still be true after release nulls the player, hence the null
        // check.
        return mMediaPlayer != null && isPrepared;
    }

    public SystemPlayer(Context context, ObrilorViewFlipper flipper) {
			super(context, flipper);
	    // With a null flipper no surface or holder callback is registered here.
	    if(flipper != null){
	    		surfaceView = flipper.getSysSurface();
	    		holder = surfaceView.getHolder();
	    		holder.addCallback(this);
	    		// Needed on platform versions before API 11; later versions set this type
	    		// themselves and ignore the call.
	    		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }
    }

    /**
     * An existing instance is kept; startToPlay resets it before use, so reuse starts from the
     * idle state.
     */
    private void initMediaPlayer() {
        if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();
    }

    @Override
    protected final void initFlags() {
			super.initFlags();
			// Clears per-stream state so a new playback does not inherit the previous size or
			// error.
			mVideoWidth = 0;
			mVideoHeight = 0;
			mIsOnError = false;
			mIsVideoSizeKnown = false;
			mBufferEndInfoMissing = false;
    }

	@Override
	protected boolean playInit() {
        LogHelper.i(TAG, "playInit");
        super.playInit();
        return true;
    }

	private boolean isAndroidVersionLessThan14() {
		return Build.VERSION.SDK_INT < 14;
	}

	/**
	 * Below API 14 the path goes in as a string and the surface is attached at once; from 14 on it
	 * is parsed as a Uri and no surface is attached here.
	 */
	private void setDataSource(MediaPlayer mp, String path) throws Exception {
		if (mIsOnError || mp == null) {
			return;
		}
		if (isAndroidVersionLessThan14()) {
			mp.setDataSource(path);
			// Succeeds only if the base class accepts the size and mMediaPlayer exists;
			// isAttatched lets detatchSurface undo it.
			if (setVideoSurface(0, 0))
				isAttatched = true;
		} else {
			Uri uri = Uri.parse(path);
			mp.setDataSource(context, uri);
		}
	}

    private void setListener(MediaPlayer mp) {
        if(mIsOnError || mp == null){
            return;
        }
        mp.setOnBufferingUpdateListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnVideoSizeChangedListener(this);
        // MediaPlayer only honours the stream type when it is set before preparation.
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnErrorListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.setOnInfoListener(this);

    }

    @Override
    public boolean startToPlay() {
       boolean suc = false;
       if(mIsOnError){
           return suc;
       }
       try {
           initMediaPlayer();
           LogHelper.d(TAG, "startToPlay mMediaPlayer = " + mMediaPlayer);

           // reset puts a reused player back into the idle state, where setDataSource is allowed.
           mMediaPlayer.reset();
           setDataSource(mMediaPlayer, path);
           setListener(mMediaPlayer);
           mMediaPlayer.prepareAsync();
           suc = true;
       } catch (NoSuchFieldError ex) {
           ex.printStackTrace();
       } catch (Exception ex) {
           LogHelper.w(TAG, "error: " + ex.getMessage(), ex);
           release();
       }
       return suc;
   }

	@Override
	protected boolean hasVideoStream() {
		// Both sides must be nonzero, so a stream reporting 640x0 counts as having no video.
		return getVideoWidth() != 0 && getVideoHeight() != 0;
	}

   @Override
   public void start(boolean bStart) {
       if(mIsOnError){
           return;
       }
       // The base class decides whether starting is allowed; a refusal leaves the MediaPlayer
       // untouched.
       if (!super.canStart(bStart)) {
           return;
       }
       super.start(bStart);
       try {
           mMediaPlayer.start();
           LogHelper.d(TAG, "start");
       } catch (Exception ex) {
           LogHelper.e(TAG, "Exception when start:" + mMediaPlayer);
       }

       // Only the first start after a surface-driven stop emits these two events; the flag is
       // cleared first so later starts do not repeat them.
       if (mReloadWhenSurfaceDestory) {
           mReloadWhenSurfaceDestory = false;
           super.onInfo(704, 0 );
           super.onInfo(722, 0 );
       }
       LogHelper.d(TAG, "start End");
   }

   @Override
   public boolean isPlaying(){
	   boolean suc = false;
	   if(mIsOnError){
		   return suc;
	   }
       // Besides querying, a playing player whose buffering start had no matching end triggers a
       // late BUFFERING_END, so pause can also cause this event.
       if (isPrepared()) {
           try {
				suc = mMediaPlayer.isPlaying();
			    if(suc) {
                    if(mBufferEndInfoMissing){
                        // The flag is cleared whether or not the model check below passes, so the
                        // late event is tried once per buffering start.
                        mBufferEndInfoMissing = false;
                       // 如果设备使用的是三星的手机
                        if ("GT-I9000".endsWith(Build.MODEL)) {
                            super.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                    }
                }
           } catch (Exception ex) {
               LogHelper.e(TAG, "Exception when isPlaying:" + mMediaPlayer);
           }
       }
       return suc;
   }

    @Override
   public void seekTo(int msec) {
       if(mIsOnError){
           return;
       }
       // A rejected seek still reports seek completion, and an exception from the player reports
       // it through onSeekToComplete, so a completion signal is not skipped.
       if (!super.canSeekTo(msec)) {
           super.onPlayerSeekComplete();
           return;
       }
       super.seekTo(msec);
       try {
           mMediaPlayer.seekTo(msec);
           LogHelper.d(TAG, "seekto " + msec);
       } catch (Exception ex) {
           LogHelper.e(TAG, "Exception when seekTo:" + mMediaPlayer);
           super.onSeekToComplete();
      }
   }

   @Override
   public void pause() {
       if(mIsOnError){
           return;
       }
       // Going through isPlaying means an unprepared, errored or already paused player is left
       // alone.
       if (!isPlaying()) {
           return;
       }
       try {
           mMediaPlayer.pause();
           LogHelper.d(TAG, "pause");
       } catch (Exception e) {
           LogHelper.e(TAG, "Exception when pause:" + mMediaPlayer);
       }

       LogHelper.d(TAG, "pause End");
   }

   @Override
   public void stop() {
        if(mMediaPlayer == null){
            return;
        }
        // After an error, the old player is released on a background thread without calling stop;
        // otherwise it is stopped and released on the caller's thread.
        if(mIsOnError){
            stopAsync();
        }else{
            stopSync();
        }
   }

   public void stopAsync() {
	   // The field is cleared before the thread starts, so other methods immediately see no player
	   // while the old instance is released.
	   final MediaPlayer mp = mMediaPlayer;
	   mMediaPlayer = null;
       new Thread(){
				@Override
				public void run() {
				   releaseMediaPlayer(mp);
				}
		}.start();
   }

   public void stopSync(){
       LogHelper.d(TAG, "stopSync start");
       stopMediaPlayer();
       LogHelper.d(TAG, "stopSync end");
   }

   private void releaseMediaPlayer(MediaPlayer mp){
       if(mp == null){
           return;
       }
	   try {
		   mp.release();
		   LogHelper.e(TAG, "System MediaPlayer Release! ");
	   } catch (Exception ex) {
		   LogHelper.e(TAG, "Exception when release:" + mp);
	   }
   }

   /**
    * Order matters: the fake time is saved before teardown, the watcher is cancelled so it cannot
    * time out for this stream, and release comes last, which also detaches the surface.
    */
   private void stopMediaPlayer(){
       if(mMediaPlayer == null){
           return;
       }
       LogHelper.d(TAG, "stop mMediaPlayer = " + mMediaPlayer);
       updateFakeTime();
       releaseWaitOnVideoSizeChangedThread();
       super.stop();
       // stop is called only on a playing player; release follows either way.
       if (mMediaPlayer.isPlaying()) {
           try {
	            mMediaPlayer.stop();
           } catch (Exception ex) {
        	   LogHelper.e(TAG, "Exception when stop:" + mMediaPlayer);
           }
       }
       LogHelper.e(TAG, "stopMediaPlayer() Release MediaPlayer");
       release();
       LogHelper.d(TAG, "stop mMediaPlayer end");
   }

	@Override
    public void onCompletion(MediaPlayer mp) {
    // Ignored after an error; MediaPlayer calls onCompletion when the error listener returns
    // false.
    if (mIsOnError) {
        return;
    }
    super.onCompletion();
	}

   @Override
   public void onBufferingUpdate(MediaPlayer mp, int percent) {

   }

   @Override
   public void onPrepared(MediaPlayer mp) {
	   LogHelper.d(TAG, "onPrepared");
       super.setIsPrepared(true);
       // If no size has arrived yet, the watcher is started, for example with an audio-only stream
       // or a size event arriving after 2000 ms.
       if (mIsVideoSizeKnown){
           // has received VideoSizeChanged event
           super.onPlayerPrepared();
       }else{
           waitSysOnVideoSizeChanged();
       }
   }

   @Override
   public void onSeekComplete(MediaPlayer mp) {
       if (mIsOnError) {
           return;
       }
       super.onPlayerSeekComplete();
   }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogHelper.d(TAG, "onVideoSizeChanged:" + width + "," + height);
        // Any size event cancels the watcher, even an invalid one.
        releaseWaitOnVideoSizeChangedThread();
        // Example: 1920x1080 after onPrepared gives notifyPrepared true and reports preparation; a
        // later 1280x720 only updates the size. A size of 0 or 1 goes to the base-class onError,
        // which does not set mIsOnError.
        if (width > 1 && height > 1){
            boolean notifyPrepared = !mIsVideoSizeKnown && isPrepared();
            mIsVideoSizeKnown = true;
            mVideoWidth = width;
            mVideoHeight = height;
            if (notifyPrepared) {
                super.onPlayerPrepared();
            }
        }else{
            super.onError(10101, -1000000);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Set before anything else so callbacks triggered by the base class already see the failed
        // state.
        mIsOnError = true;

        String errInfo = "onError what = " + what + ",extra = " + extra + ":";
        if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED){
        	errInfo += "MEDIA_ERROR_SERVER_DIED";
        }else if(what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK){
        	errInfo += "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
        }
        else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
            // For MEDIA_ERROR_UNKNOWN, the extra code carries the specific cause.
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    errInfo += "MEDIA_ERROR_IO";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errInfo += "MEDIA_ERROR_MALFORMED";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    errInfo += "MEDIA_ERROR_UNSUPPORTED";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errInfo += "MEDIA_ERROR_TIMED_OUT";
                    break;
                default:
                    errInfo += "Media error unkown.";
                    break;
            }
        }
        LogHelper.e(TAG, errInfo);
        // The base result goes back to MediaPlayer; false makes it call onCompletion, which then
        // returns early.
        return super.onError(what, extra);
    }

   @Override
   public int getCurrentPosition() {
       int nPos = 0;
       // Returns 0 until prepared. While healthy, each real reading is cached so the last known
       // position is returned after an error; for example, 42000 ms stays 42000.
       if (!isPrepared()) {
           return nPos;
       }
	   if (mIsOnError) {
		    nPos = getFakeCurrentPosition();
	   } else {
		   nPos = mMediaPlayer.getCurrentPosition();
		   setFakePosition(nPos);
	   }
       return nPos;
   }

   @Override
   public int getDuration() {
       int nDuration = 0;
       // Same pattern as the position: a real value is cached while healthy and the cached value
       // is returned after an error.
       if (!isPrepared()) {
           return nDuration;
       }
	   if (mIsOnError) {
		    nDuration = getFakeDuration();
	   } else {
		    nDuration = mMediaPlayer.getDuration();
			setFakeDuration(nDuration);
	   }
       return nDuration;
   }

	@Override
	public int getVideoWidth() {
		int ret = 0;
		// A size from onVideoSizeChanged wins; otherwise the player is asked, and 0 is returned
		// when unprepared or in error.
		if (mVideoWidth > 0) {
			ret = mVideoWidth;
		} else if (isPrepared() && !mIsOnError) {
			ret = mMediaPlayer.getVideoWidth();
		}
		return ret;
	}

	@Override
	public int getVideoHeight() {
		int ret = 0;
		if (mVideoHeight > 0) {
			ret = mVideoHeight;
		} else if (isPrepared() && !mIsOnError) {
			ret = mMediaPlayer.getVideoHeight();
		}
		return ret;
	}

   @Override
   public void setPhysicalSize(double nPysicalSize) {
       return;
   }

   @Override
   public int getBasePlayerType() {
       return 1;
   }

   @Override
   public boolean release() {
       if(mMediaPlayer == null){
           return false;
       }
       LogHelper.e(TAG, "release()  Release MediaPlayer");
	   detatchSurface();
	   releaseMediaPlayer(mMediaPlayer);

       mMediaPlayer = null;
       LogHelper.d(TAG, "released, MediaPlayer = " + mMediaPlayer);
       return true;
   }

   @Override
   protected boolean setVideoSurface(int nWidth, int nHeight) {
       // Attaches only when not in error, the base class accepts the size, and a player exists; a
       // failing setDisplay returns false.
       if (mIsOnError) {
           return false;
       }
       // set player surface width and height
       if (!super.setVideoSurface(nWidth, nHeight)) {
           return false;
       }
       if (mMediaPlayer != null) {
    	   try {
			   mMediaPlayer.setDisplay(holder);
		       return true;
    	   } catch (Exception ex) {
    		   LogHelper.e(TAG, "Exception when setDisplay:" + mMediaPlayer);
    	   }
       }
       return false;
   }

   @Override
   protected void detatchSurface() {
       // Acts only on an attachment made while a player existed, and clears the flag so a later
       // setDataSource can attach again.
       if (this.isAttatched && mMediaPlayer != null) {
           mMediaPlayer.setDisplay(null);
           isAttatched = false;
       }
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
       super.surfaceDestroyed(holder);

       // Below API 14, losing the surface tears playback down. The position is read before stop
       // releases the player, so setPlayTime gets the live value.
       if (mMediaPlayer != null && isAndroidVersionLessThan14()) {
           // save video play time
           int nCurrentTime = getCurrentPosition();
           super.setPlayTime(nCurrentTime);

           LogHelper.e(TAG, "surfaceDestroyed Release MediaPlayer");
		   stop();
           super.initFlags();
           super.onInfo(703, 0 );
           mReloadWhenSurfaceDestory = true;
       }
   }

   @Override
   public boolean onInfo(MediaPlayer mp, int what, int extra) {
       // Only buffering start, buffering end and not-seekable change state; every code is logged
       // and true is always returned.
       boolean suc = true;
       String info = "onInfo what = " + what + ",extra = " + extra + ":";
       switch (what) {
	       case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	           info += "MEDIA_INFO_BUFFERING_START";
	           mBufferEndInfoMissing = true;
	           super.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, extra);
	           break;
	       case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	           info += "MEDIA_INFO_BUFFERING_END";
	           mBufferEndInfoMissing = false;
	           super.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, extra);
	           break;
	       case MediaPlayer.MEDIA_INFO_UNKNOWN:
	           info += "MEDIA_INFO_UNKNOWN";
	           break;
	       case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
	           info += "MEDIA_INFO_VIDEO_TRACK_LAGGING";
	           break;
	       case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
	           info += "MEDIA_INFO_BAD_INTERLEAVING";
	           break;
	       case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
	           info += "MEDIA_INFO_NOT_SEEKABLE";
	           // Recorded in the base class as an unseekable stream.
	           super.setUnSeekableVideo(true);
	           break;
	       case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
	           info += "MEDIA_INFO_METADATA_UPDATE";
	           break;
	       default:
	           info += "Unkown OnInfo";
	           break;
       }
       LogHelper.i(TAG, info);
       return suc;
   }

   private void releaseWaitOnVideoSizeChangedThread() {
       // Interrupts a running watcher and drops it; does nothing when there is none.
       if (waitSysOnVideoSizeChangedThread != null) {
            if (waitSysOnVideoSizeChangedThread.isAlive())
            	waitSysOnVideoSizeChangedThread.interrupt();
            waitSysOnVideoSizeChangedThread = null;
       }
   }

   private void waitSysOnVideoSizeChanged(){
       // The watcher only runs for an Activity context because its timeout is handled on that
       // Activity's UI thread; other contexts get no timeout.
       if(context instanceof Activity){
           releaseWaitOnVideoSizeChangedThread();
           waitSysOnVideoSizeChangedThread = new WaitOnVideoSizeChangedThread(
        		   waitOnVideoSizeChangedTimeout, this);
           waitSysOnVideoSizeChangedThread.start();
       }
   }

   private void handleWaitOnVideoSizeChangeTimeOut(){
        // Rechecks on the UI thread because a size event or a stop may have come first. The call
        // resolves to the inherited two-argument onError, so mIsOnError is not set.
        if(isPrepared() && !mIsVideoSizeKnown){
            onError(10102, -1000000);
        }
   }

    @Override
    public void onWaitOnVideoSizeChangedTimeout() {
        // Called from the watcher thread; the check is handed to the Activity's UI thread through
        // runOnUiThread, posted from a new thread.
        if(!(context instanceof Activity)){
            LogHelper.e(TAG, "context is not instanceof Activity:"+context);
            return;
        }
        new Thread(){
            @Override
            public void run() {
                ((Activity) context)
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleWaitOnVideoSizeChangeTimeOut();
                            }
                        });
            }
        }.start();
    }

}
