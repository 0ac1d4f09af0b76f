/*
 * Gathers every MediaPlayer event callback into one interface, so a single object can be
 * registered for buffering, completion, errors, info, preparation, seeks and size changes.
 */
package com.obrilor.play.handlerThread;

import android.media.MediaPlayer;

public interface AbstractPlayerListener  extends MediaPlayer.OnBufferingUpdateListener,
                                                 MediaPlayer.OnCompletionListener,
                                                 MediaPlayer.OnErrorListener,
                                                 MediaPlayer.OnInfoListener,
                                                 MediaPlayer.OnPreparedListener,
                                                 MediaPlayer.OnSeekCompleteListener,
                                                 MediaPlayer.OnVideoSizeChangedListener{

}
