/*
 * Ties the player to the lifetime of the view's surface. Creating the surface stores the holder
 * and opens the video; destroying it clears the holder and calls release(true). A surface change
 * starts playback once the surface matches the video size.
 */
package unnamed;

import android.view.SurfaceHolder;

import org.cocos2dx.lib.Cocos2dxVideoView;

public final class VideoSurfaceCallback
  implements SurfaceHolder.Callback
{
  private Cocos2dxVideoView view;

  public VideoSurfaceCallback(Cocos2dxVideoView view)
  {
    this.view = view;
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // Playback starts only if a player exists, the target state is 3 and the new surface size
    // equals the video size exactly.
    boolean isValidState = this.view.mTargetState == 3;
    boolean hasValidSize = (this.view.mVideoWidth == width) && (this.view.mVideoHeight == height);
    if ((this.view.mMediaPlayer != null) && isValidState && hasValidSize)
    {
      if (this.view.mSeekWhenPrepared != 0)
        this.view.seekTo(this.view.mSeekWhenPrepared);
      this.view.start();
    }
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder)
  {
    this.view.mSurfaceHolder = holder;
    this.view.openVideo();
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder)
  {
    this.view.mSurfaceHolder = null;
    this.view.release(true);
  }
}
