/*
 * When the MediaPlayer is prepared, marks the view state 2 and forwards the event to the view's
 * own listener. It then records the video size, seeks to mSeekWhenPrepared if that is nonzero, and
 * calls fixSize when both dimensions are known. Finally, it starts playback if the target state is
 * 3.
 */
package unnamed;

import android.media.MediaPlayer;

import org.cocos2dx.lib.Cocos2dxVideoView;

public final class VideoPreparedListener
  implements MediaPlayer.OnPreparedListener
{
  private Cocos2dxVideoView view;

  public VideoPreparedListener(Cocos2dxVideoView view)
  {
    this.view = view;
  }

  @Override
  public final void onPrepared(MediaPlayer player)
  {
    this.view.mCurrentState = 2;
    if (this.view.mOnPreparedListener != null)
      this.view.mOnPreparedListener.onPrepared(this.view.mMediaPlayer);
    this.view.mVideoWidth = player.getVideoWidth();
    this.view.mVideoHeight = player.getVideoHeight();
    int seekPosition = this.view.mSeekWhenPrepared;
    if (seekPosition != 0)
      this.view.seekTo(seekPosition);
    if ((this.view.mVideoWidth != 0) && (this.view.mVideoHeight != 0))
      this.view.fixSize();
    if (this.view.mTargetState == 3)
      this.view.start();
  }
}
