/*
 * Runs on the player thread's looper and turns each command code posted by AbstractPlayer into a
 * call on the matching PlayerThread method. As a result, all MediaPlayer setup and control happens
 * on that one thread, in the order the commands were posted. Unknown codes are ignored.
 */
package com.obrilor.play.handlerThread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilor.player.utils.LogHelper;

class PlayerHandler extends Handler {

    final PlayerThread playerThread;

    public PlayerHandler(PlayerThread playerThread, Looper looper) {
        super(looper);
        this.playerThread = playerThread;
    }

    @Override
    public void handleMessage(Message msg) {

        LogHelper.d("PlayerThread", "handleMessage msg.what:" + msg.what);
        switch (msg.what) {
            case PlayerThread.PLAYER_CREATE: {
                // Create and next-video messages are expected to carry a String, or null, in obj.
                String playerUrl = (String) msg.obj;
                playerThread.createPlayer(playerUrl);
                break;
            }
            case PlayerThread.PLAYER_START: {
                playerThread.startPlayer();
                break;
            }
            case PlayerThread.PLAYER_PAUSE: {
                playerThread.pausePlayer();
                break;
            }
            case PlayerThread.PLAYER_STOP: {
                playerThread.stopPlayer();
                break;
            }
            case PlayerThread.PLAYER_SEEKTO: {
                int msec = msg.arg1;
                playerThread.seekToPlayer(msec);
                break;
            }
            // The order matters: players are released before the looper quits, and clearing the
            // static slot last lets a waiting createThread build the next thread. Looper.quit
            // drops any messages still queued behind this one.
            case PlayerThread.PLAYER_THREAD_QUIT: {
                LogHelper.d("PlayerThread", "handleMessage PLAYER_THREAD_QUIT begin");
                playerThread.releasePlayer();
                playerThread.mHandlerThread.getLooper().quit();
                PlayerThread.sPlayerThread = null;
                LogHelper.d("PlayerThread", "handleMessage PLAYER_THREAD_QUIT end");
                break;
            }
            case PlayerThread.PLAYER_THREAD_RESET: {
                playerThread.resetPlayer();
                break;
            }
            case PlayerThread.SET_NEXT_VIDEO: {
                String nextPlayer = (String) msg.obj;
                playerThread.setNextPlayer(nextPlayer);
                break;
            }
            default:
                break;
        }

        super.handleMessage(msg);
    }
}
