/*
 * On playback completion, sets the view's current and target state to 5 and calls release(true).
 * It then reports event 3 for mViewTag if a video event listener is set.
 */
package unnamed;

import android.media.MediaPlayer;

import org.cocos2dx.lib.Cocos2dxVideoView;

public final class VideoCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  private Cocos2dxVideoView view;

  public VideoCompletionListener(Cocos2dxVideoView view)
  {
    this.view = view;
  }

  @Override
  public final void onCompletion(MediaPlayer player)
  {
    this.view.mCurrentState = 5;
    this.view.mTargetState = 5;
    this.view.release(true);
    if (this.view.mOnVideoEventListener != null)
      this.view.mOnVideoEventListener.onVideoEvent(this.view.mViewTag, 3);
  }
}
