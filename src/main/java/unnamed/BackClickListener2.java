/*
 * Back button of the network error dialog: if the activity is still attached, clears showingError
 * and asks the activity to go back.
 */
package unnamed;

import android.view.View;

final class BackClickListener2
        implements View.OnClickListener
{
    private VideoPlayerUi controller;

    BackClickListener2(VideoPlayerUi controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view)
    {
        if (this.controller.activity != null)
        {
            this.controller.showingError = false;
            this.controller.activity.onBackPress();
        }
    }
}
