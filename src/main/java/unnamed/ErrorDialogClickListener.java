/*
 * Handles the error dialog's button by reporting event 3, tagged with the view's mViewTag, to the
 * video event listener of the view reached through the owning VideoErrorListener.
 */
package unnamed;

import android.content.DialogInterface;

final class ErrorDialogClickListener
  implements DialogInterface.OnClickListener
{
  private VideoErrorListener errorListener;

  ErrorDialogClickListener(VideoErrorListener errorListener)
  {
    this.errorListener = errorListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // When no video event listener is registered, no event is sent.
    if (this.errorListener.view.mOnVideoEventListener != null)
      this.errorListener.view.mOnVideoEventListener.onVideoEvent(this.errorListener.view.mViewTag, 3);
  }
}
