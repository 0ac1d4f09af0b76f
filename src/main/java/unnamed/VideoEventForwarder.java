/*
 * Receives video events from a Cocos2dxVideoView and reposts them to the GL thread through the
 * helper's activity. There, VideoEventRunnable hands the tag and event to native code.
 */
package unnamed;

import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.Cocos2dxVideoView;

public final class VideoEventForwarder
  implements Cocos2dxVideoView.OnVideoEventListener
{
  private Cocos2dxVideoHelper helper;

  public VideoEventForwarder(Cocos2dxVideoHelper helper)
  {
    this.helper = helper;
  }

  @Override
  public final void onVideoEvent(int tag, int event)
  {
    this.helper.mActivity.runOnGLThread(new VideoEventRunnable(this.helper, tag, event));
  }
}
