/*
 * When run, delivers one video event to native code through
 * Cocos2dxVideoHelper.nativeExecuteVideoCallback. The view tag is held in eventType and the event
 * code in eventValue.
 */
package unnamed;

import org.cocos2dx.lib.Cocos2dxVideoHelper;

public final class VideoEventRunnable
  implements Runnable
{
  private int eventType;
  private int eventValue;

  public VideoEventRunnable(Cocos2dxVideoHelper helper, int eventType, int eventValue)
  {
    this.eventType = eventType;
    this.eventValue = eventValue;
  }

  @Override
  public final void run()
  {
    Cocos2dxVideoHelper.nativeExecuteVideoCallback(this.eventType, this.eventValue);
  }
}
