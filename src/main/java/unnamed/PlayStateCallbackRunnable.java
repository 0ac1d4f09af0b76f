/*
 * Passes a play-state string to the JavaScript side by evaluating a call to
 * VideoViewControllerStatic.PlayStateCallback, with the string wrapped in single quotes.
 */
package unnamed;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxVideoHelper;

public final class PlayStateCallbackRunnable
  implements Runnable
{
  private String state;

  public PlayStateCallbackRunnable(Cocos2dxVideoHelper helper, String state)
  {
    this.state = state;
  }

  @Override
  public final void run()
  {
    // For example, state X evaluates the script VideoViewControllerStatic.PlayStateCallback('X').
    Cocos2dxJavascriptJavaBridge.evalString("VideoViewControllerStatic.PlayStateCallback('" + this.state + "')");
  }
}
