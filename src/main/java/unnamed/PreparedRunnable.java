/*
 * Runs when the player is prepared. It seeks to the position returned by getPlayingDuration,
 * signals buffer completion to the P2P helper, posts the onPrepared state, shifts the video view's
 * margins so the video sits centered in the visible area, and starts playback. If the player
 * reports a zero width or height, it instead removes the video widget and reports completion with
 * -1, -1. Nothing happens when mObrilorPlayer is null.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.milavia.tv.player.FunVideoPlayerManagerPartialHelper;

import org.cocos2dx.lib.Cocos2dxVideoHelper;

public final class PreparedRunnable
  implements Runnable
{
  private Cocos2dxVideoHelper helper;

  public PreparedRunnable(Cocos2dxVideoHelper helper)
  {
    this.helper = helper;
  }

  @Override
  public final void run()
  {
    int duration = FunVideoPlayerManagerPartialHelper.getInstance().getPlayingDuration();
    if (this.helper.mObrilorPlayer != null)
    {
      this.helper.mObrilorPlayer.seekTo(duration);
      new StringBuilder("crash_onPrepared seek to -[").append(duration).append("]");
      FunVideoPlayerManagerPartialHelper.getInstance().getP2PHelper().onBufferComplete();
      this.helper._setPlayerState(Cocos2dxVideoHelper.OnDefaultPlayStatusCallbackBuilder("onPrepared"));
      int width = this.helper.mObrilorPlayer.getVideoWidth();
      int height = this.helper.mObrilorPlayer.getVideoHeight();
      if ((width != 0) && (height != 0))
      {
        new StringBuilder("onPrepared:[w,h] [").append(width).append(",").append(height).append("]");
        Rect visibleRect = FunVideoPlayerManagerPartialHelper.getInstance().mVideoSize;
        new StringBuilder("onPrepared:[size] [").append(visibleRect.left).append(",").append(visibleRect.top).append(",").append(visibleRect.right).append(",").append(visibleRect.bottom).append("]");
        // Here right and bottom of mVideoSize serve as the visible area's width and height, not as
        // edge coordinates. For example, a 1920x1080 video in a 1280x960 area gives videoRatio
        // about 1.78 and visibleRatio about 1.33.
        float videoRatio = (float)width / height;
        float visibleRatio = (float)visibleRect.right / visibleRect.bottom;
        int viewIndex = FunVideoPlayerManagerPartialHelper.getInstance().mVideoViewIndex;
        View view = (View)this.helper.sVideoViews.get(viewIndex);
        // Without a view, both margins stay 0 and only the density scaling and start run.
        RelativeLayout.LayoutParams layoutParams = view != null ? (RelativeLayout.LayoutParams)view.getLayoutParams() : null;
        int leftMargin = view != null ? layoutParams.leftMargin : 0;
        int topMargin = view != null ? layoutParams.topMargin : 0;
        if (view != null)
        {
          new StringBuilder("onPrepared:[videoRatio] [").append(videoRatio).append("] visibleRatio{").append(visibleRatio).append("}");
          // center the video inside the visible area, keeping its aspect ratio
          if (videoRatio >= visibleRatio)
          {
            // A video wider than the area fills its width. For 1920x1080 in 1280x960, scaledHeight
            // is 1080*1280/1920 = 720, and topMargin grows by (960-720)/2 = 120.
            int scaledHeight = height * visibleRect.right / width;
            topMargin += (visibleRect.bottom - scaledHeight) / 2;
          }
          else
          {
            // A taller video fills the height instead. For 1080x1920 in 1280x960, scaledWidth is
            // 1080*960/1920 = 540, and leftMargin grows by (1280-540)/2 = 370.
            int scaledWidth = width * visibleRect.bottom / height;
            leftMargin += (visibleRect.right - scaledWidth) / 2;
          }
        }
        // At density 2.0 or 1.5, both margins are multiplied by 1.5 and truncated, so 120 becomes
        // 180. Any other density keeps them as computed.
        if (this.helper.mDensity == 2.0F)
        {
          leftMargin = (int)(leftMargin * 1.5D);
          topMargin = (int)(topMargin * 1.5D);
        }
        else if (this.helper.mDensity == 1.5F)
        {
          leftMargin = (int)(leftMargin * 1.5D);
          topMargin = (int)(topMargin * 1.5D);
        }
        if (view != null)
        {
          layoutParams.leftMargin = leftMargin;
          layoutParams.topMargin = topMargin;
          view.setLayoutParams(layoutParams);
        }
        // Playback starts even when no view was found. Pending message 81 is then removed from
        // mVideoHandler before the manager's onPrepared runs.
        this.helper.mObrilorPlayer.start();
        Cocos2dxVideoHelper.mVideoHandler.cancelPending(81);
        FunVideoPlayerManagerPartialHelper.getInstance().onPrepared();
      }
      else
      {
        // Either dimension zero ends this attempt: the widget is removed and a completion callback
        // with -1, -1 is sent instead of starting.
        FunVideoPlayerManagerPartialHelper.removeVideoWidget();
        Cocos2dxVideoHelper.setPlayerState(Cocos2dxVideoHelper.OnCompletionCallbackBuilder(-1, -1));
      }
    }
  }
}
