/*
 * Wraps a background media player so callers on any thread can drive it. Each command method packs
 * its arguments into a Message and posts it to the PlayerThread built by createThread, so commands
 * run later on that thread, one at a time, in posting order. The query methods instead read the
 * current MediaPlayer directly on the caller's thread and fall back to 0 or false when there is no
 * player or the call throws. If create or setNextVideo cannot be posted, MSG_ERROR goes to the
 * callback handler; other posting failures are only logged.
 */
package com.obrilor.play.handlerThread;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.obrilor.player.utils.LogHelper;

public class AbstractPlayer {
    private final static String TAG = "AbstractPlayer";
    private PlayerThread mCoreThread = null;
    private Handler mCallbackHandler=null;

    /**
     * Building an instance makes PlayerThread.createThread ask any earlier player thread to quit
     * before a new one starts; the given handler receives every MSG_* callback from that thread.
     */
    public AbstractPlayer(Context context, SurfaceHolder surfaceHolder, Handler handler, int decodeType) {
        mCallbackHandler=handler;
        mCoreThread = PlayerThread.createThread(context, surfaceHolder, handler, decodeType);
    }

    /**
     * The URL travels in msg.obj and is parsed on the player thread; a null URL still creates a
     * player there but leaves it without a data source.
     */
    public void create(String url) {
        LogHelper.d(TAG, "create");
        Message msg = Message.obtain();
        msg.what = PlayerThread.PLAYER_CREATE;
        msg.obj = url;
        try{
            mCoreThread.sendMessage(msg);
        }catch (NullPointerException e){
            LogHelper.d(TAG, "create error:"+e);
            // A missing core thread surfaces as a NullPointerException. Only create and
            // setNextVideo turn it into an error callback.
            reportError();
        }
    }

    public void start() {
        try{
            mCoreThread.sendEmptyMessage(PlayerThread.PLAYER_START);
        }catch (NullPointerException e){
            LogHelper.d(TAG, "start error:"+e);
        }
    }

    public void pause() {
        try{
            mCoreThread.sendEmptyMessage(PlayerThread.PLAYER_PAUSE);
        }catch (NullPointerException e){
            LogHelper.d(TAG, "pause error:"+e);
        }
    }

    public void stop() {
        try{
            mCoreThread.sendEmptyMessage(PlayerThread.PLAYER_STOP);
        }catch (NullPointerException e){
            LogHelper.d(TAG, "stop error:"+e);
        }
    }

    /**
     * The position in milliseconds rides in arg1 and is applied when the player thread reaches
     * this message.
     */
    public void seekTo(int msec) {
        Message msg = Message.obtain();
        msg.what = PlayerThread.PLAYER_SEEKTO;
        msg.arg1 = msec;
        try{
            mCoreThread.sendMessage(msg);
        }catch (NullPointerException e){
            LogHelper.d(TAG,"seekTo error:"+e);
        }
    }

    /**
     * The player thread frees both players and then quits its looper, so commands posted after
     * this one are not handled.
     */
    public void release() {
        LogHelper.d(TAG, "release");
        try{
            mCoreThread.sendEmptyMessage(PlayerThread.PLAYER_THREAD_QUIT);
        }catch (NullPointerException e){
            LogHelper.d(TAG, "release error:"+e);
        }
    }

    public void reset() {
        try{
            mCoreThread.sendEmptyMessage(PlayerThread.PLAYER_THREAD_RESET);
        }catch (NullPointerException e){
            LogHelper.d(TAG, "reset error:"+e);
        }
    }

    /**
     * Called on the caller's thread rather than the player thread. It returns 0 when no player
     * exists or the player rejects the call in its current state.
     */
    public int getVideoWidth() {
        int result = 0;
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            try {
                result = mediaPlayer.getVideoWidth();
            } catch (Exception e) {
                // keep the default value
            }
        }
        return result;
    }

    public int getVideoHeight() {
        int result = 0;
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            try {
                result = mediaPlayer.getVideoHeight();
            } catch (Exception e) {
                // keep the default value
            }
        }
        return result;
    }

    public int getCurrentPosition() {
        int result = 0;
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            try {
                result = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                // keep the default value
            }
        }

        return result;
    }

    public int getDuration() {
        int result = 0;
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            try {
                result = mediaPlayer.getDuration();
            } catch (Exception e) {
                // keep the default value
            }
        }
        return result;
    }

    public boolean isPlaying() {
        boolean result = false;
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null) {
            try {
                result = mediaPlayer.isPlaying();
            } catch (Exception e) {
                // keep the default value
            }
        }
        return result;
    }

    /**
     * Returns whichever player is current at this moment; on completion the player thread may
     * replace it with the prepared next player.
     */
    public MediaPlayer getMediaPlayer(){
        MediaPlayer result=null;
        try{
            result=mCoreThread.getPlayer();
        }catch (NullPointerException e){
            LogHelper.d(TAG,"getMediaPlayer error:"+e);
        }
        return result;
    }

    public boolean hasNextPlayer(){
        boolean result=false;
        try{
            result=mCoreThread.hasNextPlayer();
        }catch (NullPointerException e){
            LogHelper.d(TAG,"getMediaPlayer error:"+e);
        }
        return result;
    }

    /**
     * 0 means no next video is set, and is also returned when the core thread is missing;
     * PlayerThread defines the other values.
     */
    public int getNextPlayerState(){
        int result=0;
        try{
            result=mCoreThread.getNextPlayerState();
        }catch (NullPointerException e){
            LogHelper.d(TAG,"getNextPlayerState error:"+e);
        }
        return result;
    }

    /**
     * A null or empty URL clears any pending next video instead of preparing one.
     */
    public void setNextVideo(String url){
        LogHelper.d(TAG, "setNextVideo");
        Message msg = Message.obtain();
        msg.what = PlayerThread.SET_NEXT_VIDEO;
        msg.obj = url;
        try{
            mCoreThread.sendMessage(msg);
        }catch (NullPointerException e){
            LogHelper.d(TAG, "setNextVideo error:"+e);
            reportError();
        }
    }

    /**
     * what is MSG_ERROR, arg1 is MEDIA_ERROR_UNKNOWN and arg2 is 0, the same layout PlayerThread
     * uses for player errors.
     */
    private void reportError(){
        if(mCallbackHandler!=null) {
            Message mesg = mCallbackHandler.obtainMessage(PlayerThread.MSG_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, null);
            mCallbackHandler.sendMessage(mesg);
        }
    }
}
