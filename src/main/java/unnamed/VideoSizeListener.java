/*
 * Keeps the view's mVideoWidth and mVideoHeight in step with the player and sizes the surface
 * buffer to match.
 */
package unnamed;

import android.media.MediaPlayer;

import org.cocos2dx.lib.Cocos2dxVideoView;

public final class VideoSizeListener
  implements MediaPlayer.OnVideoSizeChangedListener
{
  private Cocos2dxVideoView view;

  public VideoSizeListener(Cocos2dxVideoView view)
  {
    this.view = view;
  }

  @Override
  public final void onVideoSizeChanged(MediaPlayer player, int width, int height)
  {
    this.view.mVideoWidth = player.getVideoWidth();
    this.view.mVideoHeight = player.getVideoHeight();
    // If either dimension is zero, the surface's fixed size is left unchanged.
    if ((this.view.mVideoWidth != 0) && (this.view.mVideoHeight != 0))
      this.view.getHolder().setFixedSize(this.view.mVideoWidth, this.view.mVideoHeight);
  }
}
