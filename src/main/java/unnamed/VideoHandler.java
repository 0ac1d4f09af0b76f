/*
 * Dispatches messages to a Cocos2dxVideoHelper that it holds only weakly, so the handler does not
 * keep the helper reachable. Codes 0 to 15 and 1000 call helper methods, most of them with arg1
 * naming the view and arg2 or obj carrying extra data. Codes 80 and 82 re-post themselves to
 * refresh buffer status. Code 81 schedules 810 for 45 seconds later, and code 7 cancels all four
 * before stopping the video.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.milavia.tv.player.FunVideoPlayerManagerPartialHelper;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxVideoHelper;

public final class VideoHandler extends Handler
{
  private WeakReference<Cocos2dxVideoHelper> helperRef;

  public VideoHandler(Cocos2dxVideoHelper helper)
  {
    this.helperRef = new WeakReference<>(helper);
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 0:
      this.helperRef.get()._createVideoView(message.arg1);
      break;
    case 1:
      this.helperRef.get()._removeVideoView(message.arg1);
      break;
    case 2:
      this.helperRef.get()._setVideoURL(message.arg1, message.arg2, (String)message.obj);
      break;
    case 3:
    {
      Cocos2dxVideoHelper helper = this.helperRef.get();
      // obj carries a Rect whose left, top, right and bottom are passed through unchanged.
      Rect rect = (Rect)message.obj;
      helper._setVideoRect(message.arg1, rect.left, rect.top, rect.right, rect.bottom);
      break;
    }
    case 4:
      this.helperRef.get()._startVideo(message.arg1);
      break;
    case 5:
      this.helperRef.get()._pauseVideo(message.arg1);
      break;
    case 6:
      this.helperRef.get()._resumeVideo(message.arg1);
      break;
    case 7:
      // After this block, no repeating refresh (80, 82) or delayed report (81, 810) remains
      // queued. The full-screen play time report runs between the two pairs of cancels.
      cancelPending(81);
      cancelPending(810);
      FunVideoPlayerManagerPartialHelper.getInstance().doFullScreenPlayTimeReport();
      cancelPending(80);
      cancelPending(82);
      this.helperRef.get()._stopVideo(message.arg1);
      break;
    case 8:
      this.helperRef.get()._seekVideoTo(message.arg1, message.arg2);
      break;
    case 9:
    {
      Cocos2dxVideoHelper helper = this.helperRef.get();
      // arg2 == 1 means true and any other value means false; codes 11 and 12 follow the same
      // rule.
      if (message.arg2 == 1)
      {
        helper._setVideoVisible(message.arg1, true);
        break;
      }
      helper._setVideoVisible(message.arg1, false);
      break;
    }
    case 10:
      this.helperRef.get()._restartVideo(message.arg1);
      break;
    case 11:
    {
      Cocos2dxVideoHelper helper = this.helperRef.get();
      if (message.arg2 == 1)
      {
        helper._setVideoKeepRatio(message.arg1, true);
        break;
      }
      helper._setVideoKeepRatio(message.arg1, false);
      break;
    }
    case 12:
    {
      Cocos2dxVideoHelper helper = this.helperRef.get();
      // Only right and bottom of the Rect are read here.
      Rect rect = (Rect)message.obj;
      if (message.arg2 == 1)
      {
        helper._setFullScreenEnabled(message.arg1, true, rect.right, rect.bottom);
        break;
      }
      helper._setFullScreenEnabled(message.arg1, false, rect.right, rect.bottom);
      break;
    }
    case 13:
      this.helperRef.get()._resumeP2p();
      break;
    case 14:
      this.helperRef.get()._pauseP2p();
      break;
    case 15:
      this.helperRef.get()._setPlayerState((String)message.obj);
      break;
    case 80:
      FunVideoPlayerManagerPartialHelper.getInstance().refreshBufferStatus();
      // Re-posting itself keeps this refresh running once a second until code 80 is cancelled.
      sendDelayed(80, 1000L);
      break;
    case 81:
      // Each 81 restarts a 45-second wait for 810, which then runs doFirstBufferReportWhenError.
      // Cancelling 81 stops this only if 81 has not yet been handled.
      sendDelayed(810, 45000L);
      break;
    case 82:
      FunVideoPlayerManagerPartialHelper.getInstance().refreshBufferStatusForFailure();
      // Like 80, but repeating every 45 seconds and calling refreshBufferStatusForFailure.
      sendDelayed(82, 45000L);
      break;
    case 810:
      FunVideoPlayerManagerPartialHelper.getInstance().doFirstBufferReportWhenError();
      break;
    case 1000:
      this.helperRef.get().onBackKeyEvent();
      break;
    default:
      break;
    }
    super.handleMessage(message);
  }

  /**
   * Replaces any queued message with the same code, so at most one is pending and its delay counts
   * from this call. Calling it twice with 80 leaves a single message, due 1000 ms after the second
   * call.
   */
  private boolean sendDelayed(int what, long delayMillis)
  {
    if (hasMessages(what))
      removeMessages(what);
    return sendEmptyMessageDelayed(what, delayMillis);
  }

  /**
   * Removes every queued message with this code and does nothing if none is queued.
   * PreparedRunnable calls it through mVideoHandler.
   */
  public final void cancelPending(int what)
  {
    if (hasMessages(what))
      removeMessages(what);
  }
}
