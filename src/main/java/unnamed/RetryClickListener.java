/*
 * Retry button of the network error dialog. It dismisses the dialog, resets the episode index,
 * returns the UI to its loading state and restarts playback through the controller's manager. It
 * then begins the P2P task for the latest hash id. Any exception in these steps is caught and only
 * a message string is built.
 */
package unnamed;

import android.view.View;

import com.cocos.funtv.FunApplication;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PSeekTo;

final class RetryClickListener
        implements View.OnClickListener
{
    private VideoPlayerUi controller;
    private AlertDialogHelper errorView;

    RetryClickListener(VideoPlayerUi controller, AlertDialogHelper errorView)
    {
        this.controller = controller;
        this.errorView = errorView;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            if (this.errorView != null)
            {
                this.errorView.dismissDialog();
                this.controller.showingError = false;
            }
            // The episode index goes back to 0 only when playState and manager are both set.
            if ((this.controller.playState != null) && (this.controller.manager != null)) {
                this.controller.playState.episodeIndex = 0;
            }
            // resetPlayback stops the player and shows loading before onPlayStart starts again
            // with the same PlayerState.
            this.controller.resetPlayback();
            this.controller.manager.onPlayStart(this.controller.playState);
            FSP2P.getInstance(FunApplication.getInstance()).p2pBeginTask(P2PSeekTo.getInstance().getmLatestHashId());
            if (this.controller.uiHandler != null) {
                this.controller.uiHandler.replaceMessage(1);
            }
            return;
        }
        catch (Exception e)
        {
            String str = this.controller.className;
            new StringBuilder().append("key1 onClick error:").append(e);
        }
    }
}
