/*
 * Runnable that VideoPlayerUi.setTimeText posts to the UI thread; it writes one time string into
 * the video_player_time views of both the title layout and the control panel's root view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.milavia.tv.R;
import com.milavia.tv.player.ControlPanelFragment;

final class TimeTextUpdater
        implements Runnable
{
    private VideoPlayerUi controller;
    private String timeText;

    TimeTextUpdater(VideoPlayerUi controller, String timeText)
    {
        this.controller = controller;
        this.timeText = timeText;
    }

    @Override
    public final void run()
    {
        TextView textView;
        if (this.controller.titleLayout != null)
        {
            String text = this.timeText;
            // A blank time string leaves both labels unchanged, and nothing happens at all while
            // titleLayout is null, even if the control panel exists.
            if (DiskBasedCache.isBlank(text)) {
                return;
            }
            textView = (TextView)this.controller.titleLayout.findViewById(R.id.video_player_time);

            if (textView != null) {
                textView.setText(text);
            }
            if (this.controller.controlPanel != null) {
                ControlPanelFragment fragment = this.controller.controlPanel;
                String time = this.timeText;

                // The panel's label is looked up on its root view on each run and skipped while
                // the fragment has no root view yet.
                if (fragment.rootView != null) {
                    View view = fragment.rootView.findViewById(R.id.video_player_time);
                    if (view != null)
                    {
                        TextView textView2 = (TextView)view;
                        if (!DiskBasedCache.isBlank(time)) {
                            textView2.setText(time);
                        }
                    }
                }
            }
        }
    }
}
