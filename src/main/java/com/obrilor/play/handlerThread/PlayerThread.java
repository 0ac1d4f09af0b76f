/*
 * Owns the current MediaPlayer plus an optional next player prepared in advance, and drives both
 * on a dedicated HandlerThread. Commands arrive through PlayerHandler and call the package-private
 * *Player methods on that thread. Listener callbacks are turned into MSG_* messages for the
 * caller's Handler. A next video is prepared separately, chained with setNextMediaPlayer once
 * prepared, and swapped in as the current player by onCompletion. The next-player fields are
 * guarded by nextMediaPlayerLock because getters such as hasNextPlayer are called from other
 * threads.
 */
package com.obrilor.play.handlerThread;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.obrilor.player.core.FSMediaPlayer;
import com.obrilor.player.utils.LogHelper;

import java.io.IOException;

public class PlayerThread implements AbstractPlayerListener {

    private final static String TAG = "PlayerThread";
    public final static String THREAD_NAME = "PlayerThread";

    /**
     * Command codes posted to PlayerHandler; the thread-level commands quit and reset use 256 and
     * 257.
     */
    public final static int PLAYER_CREATE = 1;
    public final static int PLAYER_START = 2;
    public final static int PLAYER_PAUSE = 3;
    public final static int PLAYER_SEEKTO = 4;
    public final static int PLAYER_STOP = 5;
    public final static int SET_NEXT_VIDEO = 6;
    public final static int PLAYER_THREAD_QUIT = 256;
    public final static int PLAYER_THREAD_RESET = 257;


    /**
     * Values of Message.what sent to the callback handler. Player callbacks put the MediaPlayer in
     * obj, and their int arguments, when present, in arg1 and arg2.
     */
    public final static int MSG_ERROR = 0;
    public final static int MSG_COMPLETION = 1;
    public final static int MSG_BUFFER_UPDATE = 2;
    public final static int MSG_PREPARED = 3;
    public final static int MSG_INFO = 4;
    public final static int MSG_VIDEO_SIZE_CHANGED = 5;
    public final static int MSG_SEEK_COMPLETE=6;

    /**
     * The single live instance. It is set by createThread and cleared by PlayerHandler after the
     * looper quits.
     */
    static PlayerThread sPlayerThread = null;

    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mMediaPlayer = null;
    private int mDecodeType =1;
    private Uri mPlayerUri =null;
    private Context mContext=null;
    private Handler mCallbackHandler=null;

    HandlerThread mHandlerThread = null;
    private PlayerHandler mPlayerHandler = null;

    private MediaPlayer mNextMediaPlayer=null;
    /**
     * A zero-length array used only as a monitor for the next player, its URI and its state.
     */
    private byte nextMediaPlayerLock[] = new byte[0];
    private MediaPlayer mOldPlayer=null;

    private Uri mNextPlayerUri=null;
    /**
     * Next-player state as set here: 0 means none, 1 means prepareAsync has been called, 2 means
     * prepared and chained, and -1 means setup failed or the player reported an error.
     */
    private int mNextPlayerState=0;

    /**
     * Posts a quit to the previous instance and sleeps 100 ms per try until its handler clears
     * sPlayerThread, giving up after 30 tries (about 3 seconds). A new instance is built either
     * way.
     */
    public static PlayerThread createThread(Context context, SurfaceHolder surfaceHolder, Handler handler, int decodeType) {
        LogHelper.d(TAG,"createThread");
        int i = 0;
        while (sPlayerThread != null && i<30) {
            LogHelper.d(TAG,"sPlayerThread != null");
            try{
                sPlayerThread.sendEmptyMessage(PLAYER_THREAD_QUIT);
                SystemClock.sleep(100);
                i++;
            }catch (NullPointerException e){
                LogHelper.e(TAG,"createThread error:"+e);
            }
        }
        sPlayerThread = new PlayerThread(context, surfaceHolder, handler, decodeType);
        return sPlayerThread;
    }

    /**
     * HandlerThread.getLooper blocks until the started thread has a looper, so the handler is
     * bound before any message can be sent.
     */
    private PlayerThread(Context context, SurfaceHolder surfaceHolder, Handler handler, int decodeType) {
        mContext=context;
        mSurfaceHolder = surfaceHolder;
        mCallbackHandler=handler;
        this.mDecodeType =decodeType;
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
        mPlayerHandler = new PlayerHandler(this, mHandlerThread.getLooper());
    }

    public void sendMessage(Message msg) {
        mPlayerHandler.sendMessage(msg);
    }

    public void sendEmptyMessage(int msgId) {
        mPlayerHandler.sendEmptyMessage(msgId);
    }

    /**
     * Runs on the player thread. Any previous player is released, and a new one is always built,
     * even for a null URL. For example, decodeType 3 falls through to a system MediaPlayer.
     */
    final void createPlayer(String playerUrl) {
        mPlayerUri=null;
        if (playerUrl!=null) {
            mPlayerUri = Uri.parse(playerUrl);
        }

        if(mMediaPlayer!=null){
            mMediaPlayer.release();
            mMediaPlayer=null;
        }

        if (mMediaPlayer==null) {
            // 1: system decoder, 2: soft decoder
            if (mDecodeType== 1) {
                LogHelper.d(TAG,"create MediaPlayer,TYPE_SYS");
                mMediaPlayer = new MediaPlayer();
            } else if (mDecodeType== 2) {
                LogHelper.d(TAG,"create FSMediaPlayer,TYPE_SOFT");
                mMediaPlayer = new FSMediaPlayer(mContext);
            } else {
                LogHelper.d(TAG,"create default Player,TYPE_SYS");
                mMediaPlayer = new MediaPlayer();
            }
        }

        // Listeners are attached before prepareAsync, so onPrepared and any early errors reach
        // this object.
        if (mPlayerUri!=null){
            try{
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnInfoListener(this);
                // Setup failures are printed and reported to the callback handler as MSG_ERROR.
                mMediaPlayer.setDataSource(mContext, mPlayerUri);
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.prepareAsync();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
                // The current player is never the pending next player, so onError forwards this as
                // MSG_ERROR with what and extra set to -1.
                this.onError(mMediaPlayer,-1,-1);
            }catch (SecurityException e){
                e.printStackTrace();
                this.onError(mMediaPlayer,-1,-1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                this.onError(mMediaPlayer,-1,-1);
            } catch (IOException e){
                e.printStackTrace();
                this.onError(mMediaPlayer,-1,-1);
            }
        }

    }

    /**
     * Errors are only logged; no callback is sent.
     */
    final void startPlayer() {
        try{
            mMediaPlayer.start();
        }catch (IllegalArgumentException e){
            LogHelper.d(TAG, "startPlayer error:" + e);
        }catch (IllegalStateException e){
            LogHelper.d(TAG,"startPlayer error:"+e);
        }
    }

    final void pausePlayer() {
        try{
            mMediaPlayer.pause();
        }catch (IllegalArgumentException e){
            LogHelper.d(TAG,"pausePlayer error:"+e);
        }catch (IllegalStateException e){
            LogHelper.d(TAG,"pausePlayer error:"+e);
        }
    }

    final void seekToPlayer(int msec) {
        try{
            mMediaPlayer.seekTo(msec);
        }catch (IllegalStateException e){
            LogHelper.d(TAG,"seekToPlayer error:"+e);
        }
    }

    /**
     * The next player is stopped only when stopping the current one did not throw.
     */
    final void stopPlayer() {
        try {
            mMediaPlayer.stop();
            synchronized(nextMediaPlayerLock) {
                if (mNextMediaPlayer != null) {
                    mNextMediaPlayer.stop();
                }
            }
        }catch (IllegalArgumentException e){
            LogHelper.d(TAG,"stopPlayer error:"+e);
        }catch (IllegalStateException e){
            LogHelper.d(TAG,"stopPlayer error:"+e);
        }
    }

    final void resetPlayer(){
        mMediaPlayer.reset();
        synchronized(nextMediaPlayerLock) {
            if (mNextMediaPlayer != null) {
                mNextMediaPlayer.reset();
            }
        }
    }


    /**
     * Releases and clears both players. PlayerHandler calls it just before the looper quits.
     */
    final void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
        synchronized(nextMediaPlayerLock) {
            if (mNextMediaPlayer != null) {
                mNextMediaPlayer.release();
                mNextMediaPlayer = null;
            }
        }
    }

    /**
     * Read by AbstractPlayer's getters from other threads; returns the field's value at the moment
     * of the call.
     */
    public MediaPlayer getPlayer(){
        return mMediaPlayer;
    }

    /**
     * Always builds a system MediaPlayer for the next video, whatever the decode type. It sets
     * state 1 after prepareAsync, or state -1 with a cleared URI if setup throws. The current
     * player is then unchained; if there is no current player, or unchaining throws, the new next
     * player is released and the state returns to 0.
     */
    public void setNextPlayer(String nextPlayerUrl){
        if(nextPlayerUrl==null||nextPlayerUrl.equals("")) {
            mNextMediaPlayer = null;
            mNextPlayerUri = null;
            mNextPlayerState = 0;
            return;
        }

        mNextPlayerUri = Uri.parse(nextPlayerUrl);
        if(mNextPlayerUri!=null) {
            synchronized (nextMediaPlayerLock) {
                mNextMediaPlayer = new MediaPlayer();
                try {
                    mNextMediaPlayer.setDataSource(mContext, mNextPlayerUri);
                    mNextMediaPlayer.setDisplay(mSurfaceHolder);
                    mNextMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mNextMediaPlayer.setScreenOnWhilePlaying(true);
                    // Only error and prepared listeners are attached here; onCompletion attaches
                    // the rest when this player becomes current.
                    mNextMediaPlayer.setOnErrorListener(this);
                    mNextMediaPlayer.setOnPreparedListener(this);
                    mNextMediaPlayer.prepareAsync();
                    mNextPlayerState=1;
                } catch (IllegalArgumentException e) {
                    mNextMediaPlayer = null;
                    mNextPlayerUri = null;
                    mNextPlayerState = -1;
                } catch (SecurityException e) {
                    mNextMediaPlayer = null;
                    mNextPlayerUri = null;
                    mNextPlayerState = -1;
                } catch (IllegalStateException e) {
                    mNextMediaPlayer = null;
                    mNextPlayerUri = null;
                    mNextPlayerState = -1;
                } catch (IOException e) {
                    mNextMediaPlayer = null;
                    mNextPlayerUri = null;
                    mNextPlayerState = -1;
                }

                // Null is chained here, which drops any earlier next player. The new next player
                // is chained in onPrepared once it is prepared.
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.setNextMediaPlayer(null);
                    } catch (Exception e) {
                        if(mNextMediaPlayer!=null) {
                            mNextMediaPlayer.release();
                            mNextMediaPlayer = null;
                            mNextPlayerUri = null;
                            mNextPlayerState = 0;
                        }
                    }
                } else if (mNextMediaPlayer != null) {
                    mNextMediaPlayer.release();
                    mNextMediaPlayer = null;
                    mNextPlayerUri = null;
                    mNextPlayerState = 0;
                }
            }
        }else{
            mNextMediaPlayer = null;
            mNextPlayerUri = null;
            mNextPlayerState = 0;
        }
    }

    public boolean hasNextPlayer(){
        boolean result=false;
        synchronized(nextMediaPlayerLock) {
            result= mNextPlayerUri != null;
        }
        return result;
    }

    public int getNextPlayerState(){
        int result=0;
        synchronized(nextMediaPlayerLock) {
            result= mNextPlayerState;
        }
        return result;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean result=true;
        // Errors from the pending next player stay internal: it is released, its state becomes -1,
        // and true is returned. Any other error goes to the callback, and the return value says
        // whether that message was queued.
        if(mp.equals(mNextMediaPlayer)&&!mp.equals(mMediaPlayer)){
            synchronized(nextMediaPlayerLock) {
                mNextMediaPlayer.release();
                mNextMediaPlayer = null;
                mNextPlayerUri = null;
                mNextPlayerState=-1;
            }
        }else{
            Message mesg = mCallbackHandler.obtainMessage(MSG_ERROR, what,extra,mp);
            result=mCallbackHandler.sendMessage(mesg);
        }
        return result;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogHelper.d(TAG," onCompletion mp:"+mp);
        synchronized(nextMediaPlayerLock) {
            try{
                if(mNextMediaPlayer!=null) {
                    mOldPlayer=mMediaPlayer;
                    mMediaPlayer = mNextMediaPlayer;
                    mPlayerUri=mNextPlayerUri;
                    mNextMediaPlayer=null;

                    mMediaPlayer.setOnBufferingUpdateListener(this);
                    mMediaPlayer.setOnCompletionListener(this);
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setOnVideoSizeChangedListener(this);
                    mMediaPlayer.setOnErrorListener(this);
                    mMediaPlayer.setOnSeekCompleteListener(this);
                    mMediaPlayer.setOnInfoListener(this);
                    mOldPlayer.release();
                }
            }catch (Exception e){
                // A failure during the swap is reported against whatever mMediaPlayer now holds.
                // Since it no longer equals the next player, the failure reaches the callback as
                // MSG_ERROR with -1, -1.
                this.onError(mMediaPlayer,-1,-1);
            }
            Message mesg = mCallbackHandler.obtainMessage(MSG_COMPLETION,mp);
            mCallbackHandler.sendMessage(mesg);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Message mesg = mCallbackHandler.obtainMessage(MSG_BUFFER_UPDATE);
        mesg.arg1=percent;
        mesg.obj=mp;
        mCallbackHandler.sendMessage(mesg);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.d(TAG, " onPrepared in PlayerThread " + mPlayerUri);
        LogHelper.d(TAG, " onPrepared mp:" + mp);
        // Preparing the next player updates its state and chains it to the current player.
        // MSG_PREPARED is sent for the current player alone.
        if(mp.equals(mNextMediaPlayer)&&!mp.equals(mMediaPlayer)){
            // State 2 marks the next player as ready. Chaining it lets MediaPlayer switch to it
            // when the current one completes; a chaining failure is only logged.
            mNextPlayerState=2;
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setNextMediaPlayer(mp);
                } catch (Exception e) {
                    LogHelper.d(TAG, "setNextMediaPlayer error:" + e);
                }
            }
        }else{
            Message mesg = mCallbackHandler.obtainMessage(MSG_PREPARED,mp);
            mCallbackHandler.sendMessage(mesg);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns true when the info message was queued on the callback handler.
        Message mesg = mCallbackHandler.obtainMessage(MSG_INFO, what,extra,mp);
        return mCallbackHandler.sendMessage(mesg);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Width goes in arg1 and height in arg2.
        Message mesg = mCallbackHandler.obtainMessage(MSG_VIDEO_SIZE_CHANGED,width,height,mp);
        mCallbackHandler.sendMessage(mesg);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Only seeks on the current player can report here, since the next player never receives
        // this listener before it is swapped in.
        Message mesg = mCallbackHandler.obtainMessage(MSG_SEEK_COMPLETE,mp);
        mCallbackHandler.sendMessage(mesg);
    }
}
