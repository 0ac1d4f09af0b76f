/*
 * Handles MediaPlayer errors for a Cocos2dxVideoView. It sets current and target state to -1 and
 * gives the view's own mOnErrorListener the first chance to handle the error. Otherwise it shows a
 * non-cancelable alert built from the platform's VideoView error strings, whose button reports
 * through ErrorDialogClickListener. It always returns true, so MediaPlayer treats the error as
 * handled and does not go on to call the completion listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;

import org.cocos2dx.lib.Cocos2dxVideoView;

public final class VideoErrorListener
  implements MediaPlayer.OnErrorListener
{
  /**
   * ErrorDialogClickListener reads this field to reach the view's event listener and tag.
   */
  final Cocos2dxVideoView view;

  public VideoErrorListener(Cocos2dxVideoView view)
  {
    this.view = view;
  }

  @Override
  public final boolean onError(MediaPlayer player, int what, int extra)
  {
    String tag = this.view.TAG;
    new StringBuilder("Error: ").append(what).append(",").append(extra);
    this.view.mCurrentState = -1;
    this.view.mTargetState = -1;
    // The dialog appears only if no listener returned true and the view still has a window token.
    if (((this.view.mOnErrorListener == null) || (!this.view.mOnErrorListener.onError(this.view.mMediaPlayer, what, extra)))
        && (this.view.getWindowToken() != null))
    {
      // getIdentifier looks these names up in the android package at run time, and any name that
      // is absent yields 0.
      Resources resources = this.view.mCocos2dxActivity.getResources();
      // 200: the stream is not valid for progressive playback
      int messageId = what == 200
          ? resources.getIdentifier("VideoView_error_text_invalid_progressive_playback", "string", "android")
          : resources.getIdentifier("VideoView_error_text_unknown", "string", "android");
      int titleId = resources.getIdentifier("VideoView_error_title", "string", "android");
      int buttonId = resources.getIdentifier("VideoView_error_button", "string", "android");
      new AlertDialog.Builder(this.view.mCocos2dxActivity).setTitle(resources.getString(titleId)).setMessage(messageId)
          .setPositiveButton(resources.getString(buttonId), new ErrorDialogClickListener(this)).setCancelable(false).show();
    }
    return true;
  }
}
