/*
 * Carries a controller's name and index so that, when run, it reports the connection to native
 * code through GameControllerAdapter.nativeControllerConnected.
 */
package unnamed;

import org.cocos2dx.lib.GameControllerAdapter;

public final class ControllerConnectedRunnable
  implements Runnable
{
  private String name;
  private int index;

  public ControllerConnectedRunnable(String name, int index)
  {
    this.name = name;
    this.index = index;
  }

  @Override
  public final void run()
  {
    GameControllerAdapter.nativeControllerConnected(this.name, this.index);
  }
}
