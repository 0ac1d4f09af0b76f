/*
 * Records the MediaPlayer's latest buffering percentage in the view's mCurrentBufferPercentage,
 * overwriting the previous value on each update.
 */
package unnamed;

import android.media.MediaPlayer;

import org.cocos2dx.lib.Cocos2dxVideoView;

public final class VideoBufferingListener
  implements MediaPlayer.OnBufferingUpdateListener
{
  private Cocos2dxVideoView view;

  public VideoBufferingListener(Cocos2dxVideoView view)
  {
    this.view = view;
  }

  @Override
  public final void onBufferingUpdate(MediaPlayer player, int percent)
  {
    this.view.mCurrentBufferPercentage = percent;
  }
}
