/*
 * Runnable that moves playback on to the next item by reading and changing the shared
 * VideoPlayerUi state. It first zeroes the control panel's progress bar and elapsed time. It then
 * branches on PlayerState. Short-video mode plays the next related item from SVideoFragment, and
 * live or other mode leaves through the activity. Episodic content with a next episode selects it
 * through MenuFragment's paged adapter. Otherwise it hides every panel and goes back.
 */
package unnamed;

import com.milavia.tv.player.ControlPanelFragment;
import com.milavia.tv.player.EpisodePagerAdapter;
import com.milavia.tv.player.MenuFragment;
import com.milavia.tv.player.SVideoFragment;

public final class NextEpisodeTask
        implements Runnable
{
    private VideoPlayerUi controller;

    public NextEpisodeTask(VideoPlayerUi controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {

        String str = this.controller.className;

        // The bar is reset only when the panel is visible and has a progress bar, and the time
        // label only when it also exists.
        if ((this.controller.controlPanel != null) && (this.controller.controlPanel.isVisible()) && (this.controller.controlPanel.progressBar != null))
        {
            ControlPanelFragment controlPanelFragment = this.controller.controlPanel;
            controlPanelFragment.progressBar.setProgress(0);
            if (controlPanelFragment.timeCurrent != null) {
                DiskBasedCache.setDurationText(controlPanelFragment.timeCurrent, 0);
            }

        }

        if (this.controller.playState.isSvideo)
        {
            SVideoFragment svideoFragment = this.controller.svideoFragment;

            svideoFragment.hideFragment();

            // Without svideo data there is no related list to walk, so the default item is played
            // and nothing else runs.
            if (svideoFragment.svideoData == null)
            {
                svideoFragment.playDefault();
                return;
            }

            // Wraps to the first related item once the index reaches the end of relateItems; an
            // empty array also resets the index to 0.
            if (svideoFragment.currentPosition >= svideoFragment.relateItems.length)
            {
                svideoFragment.currentPosition = 0;
            }

            String clarity = PlayerState.getInstance().clarity;

            // A blank saved clarity falls back to super-dvd before the fsp hash for the current
            // index is looked up.
            if (DiskBasedCache.isBlank(clarity))
            {
                clarity = "super-dvd";
            }

            new StringBuilder().append("playNext mCurrentPlayPosition=").append(svideoFragment.currentPosition);

            String fspHash = svideoFragment.getFspForClarity(clarity, svideoFragment.currentPosition);
            // Plays the item at currentPosition, with the index before it as the first argument,
            // then advances the index so the next run takes the following item. Example: position
            // 2 plays item 2 and leaves position at 3.
            svideoFragment.playAt(svideoFragment.currentPosition - 1, svideoFragment.currentPosition, fspHash, false);
            svideoFragment.currentPosition += 1;

            return;
        }

        if ((this.controller.playState.isLive) || (this.controller.playState.isOther))
        {
            this.controller.activity.onBackPress();
        }
        else if (this.controller.menuFragment.hasNextPlay())
        {

            MenuFragment menuFragment = this.controller.menuFragment;

            EpisodePagerAdapter adapter = (EpisodePagerAdapter) menuFragment.viewPager.getAdapter();

            if (adapter != null) {
                // Page holding the next episode. Example: next position 25 with pageSize 10 gives
                // page 2, cell 25 % 10 = 5, and page start 2 * 10 = 20 for selectEpisode.
                int recordSelectPosition = menuFragment.getNextPlayPosition() / (int)adapter.pageSize;
                adapter.selectPage = recordSelectPosition;
                String str2 = menuFragment.logTag;
                new StringBuilder().append("playNext() recordSelectPosition=").append(adapter.selectPage).append(" CurrentGridView=").append(adapter.getPageView(recordSelectPosition));

                // If that page's view does not exist yet, no episode is selected and the pager
                // does not move.
                if (adapter.getPageView(recordSelectPosition) != null) {
                    menuFragment.selectEpisode(adapter.getPageView(recordSelectPosition).getAdapter(), menuFragment.getNextPlayPosition() % (int)adapter.pageSize, recordSelectPosition * (int)adapter.pageSize,false);

                    // When forward is set, selectPage steps back one page, otherwise ahead one,
                    // and the pager scrolls to that page.
                    adapter.selectPage = menuFragment.forward ? adapter.selectPage - 1 : adapter.selectPage + 1;

                    menuFragment.viewPager.setCurrentItem(adapter.selectPage);
                }
            }
        }
        else
        {
            // With no next episode, the panel is toggled off if showing, the menu hidden, message
            // 10 sent to uiHandler and the activity sent back; all of this runs only when a
            // control panel exists.
            if (this.controller.controlPanel != null)
            {
                if (this.controller.controlPanel.isPanelShowing()) {
                    this.controller.controlPanel.toggleControlPanel();
                }

                if ((this.controller.menuFragment != null) && (this.controller.menuFragment.isAdded())) {
                    this.controller.menuFragment.hideMenu();
                }

                this.controller.controlPanel.hidePanel();
                this.controller.uiHandler.sendEmptyMessage(10);
                this.controller.activity.onBackPress();
            }
        }
    }
}
