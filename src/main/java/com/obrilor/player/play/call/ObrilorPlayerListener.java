package com.obrilor.player.play.call;

/**
 * Receives ObrilorPlayer events; every callback is handed the player that raised it.
 */
public interface ObrilorPlayerListener {
    void onPrepared(IObrilorPlayer mp);

    void onCompletion(IObrilorPlayer mp);

    boolean onError(IObrilorPlayer mp, int what, int extra);

    boolean onInfo(IObrilorPlayer mp, int what, Object extra);

    void onSeekToComplete(IObrilorPlayer mp);
}
