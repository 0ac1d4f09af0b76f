/*
 * Connects seek bar events to the player control panel. Each change turns progress into seconds
 * and stores the target in milliseconds, holding content flagged isOther to its first 600 seconds.
 * For changes the user makes, it also moves a time label over the thumb and shows a forward or
 * backward arrow. Releasing the bar seeks and clears the drag direction. Every change and every
 * release reschedules auto-hide of the panel.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.milavia.tv.player.ControlPanelFragment;
import com.milavia.tv.player.FunVideoPlayerActivity;

public final class ControlPanelSeekListener implements
		SeekBar.OnSeekBarChangeListener {
	private ControlPanelFragment fragment;

	public ControlPanelSeekListener(ControlPanelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		
		new StringBuilder("onProgressChanged() progress: ")
				.append(progress).append(" fromUser =")
				.append(fromUser);

		// Every change, including ones made in code, pushes the panel's auto-hide back.
		ControlPanelFragment.scheduleHide(fragment, 3000);

		FunVideoPlayerActivity activity = ControlPanelFragment
				.getPlayerActivity(fragment);
		long duration = (long) ControlPanelFragment.getPlayerManager(fragment)
				.getDurationSec();
		// The product is computed in long. For example, progress 250 of max 1000 with a 3600
		// second duration gives 900 seconds.
		long sec = (long) progress * duration / seekbar.getMax();
		// For isOther content, going past 600 seconds pins the position to 600000 ms and moves the
		// bar back. For example, a 1200 second duration with max 1000 puts the bar back at
		// progress 500.
		if (ControlPanelFragment.getPlayerInfo(fragment).isOther && sec > 600L) {
			ControlPanelFragment.setPosition(fragment, 600000L);
			new StringBuilder("progress in : ").append(seekbar.getProgress());
			seekbar.setProgress((int) (600.0F / (float) duration * seekbar
					.getMax()));
			return;
		}

		ControlPanelFragment.setPosition(fragment, sec * 1000L);
		new StringBuilder("mSeekPostion = ")
				.append(ControlPanelFragment.getPosition(fragment));


		if (fromUser == true) {

			// We currently want to ignore seek bar changes not made by the user
			if (activity != null) {

				if (ControlPanelFragment.getPlayerUi(fragment).locked == false
						&& !ControlPanelFragment.getUiHandler(fragment)
								.hasMessages(3)) {

					Message msg = null;

					// The key increment alternates. When it equals offsetY, a switch to lastY is
					// queued, and when it equals lastY, a switch to offsetX is queued. Each switch
					// is delivered as message 3 after 1000 ms, and the hasMessages check above
					// keeps only one switch pending.
					if (seekbar.getKeyProgressIncrement() == ControlPanelFragment.getOffsetY(fragment)) {
						msg = ControlPanelFragment.getUiHandler(fragment)
								.obtainMessage(
										3,
										Integer.valueOf(ControlPanelFragment.getLastY(fragment)));
					} else if (seekbar.getKeyProgressIncrement() == ControlPanelFragment.getLastY(fragment)) {
						msg = ControlPanelFragment.getUiHandler(fragment)
								.obtainMessage(
										3,
										Integer.valueOf(ControlPanelFragment.getOffsetX(fragment)));
					}

					if (msg != null) {
						ControlPanelFragment.getUiHandler(fragment)
								.sendMessageDelayed(msg, 1000L);
					}
				}

				// 刷新时间
				{
					if (ControlPanelFragment.getTimeCurrent(fragment) != null)
						DiskBasedCache.setDurationText(ControlPanelFragment
								.getTimeCurrent(fragment), (int) sec);

					android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) ControlPanelFragment
							.getTimeDisplay(fragment).getLayoutParams();
					ControlPanelFragment.getTimeDisplay(fragment).setText(
							ControlPanelFragment.getTimeCurrent(fragment)
									.getText());
					// The width is measured for the widest time text. It falls back to 100 when
					// measuring gives nothing, and 20 is added.
					int textWidth = DiskBasedCache
							.measureTextWidth("88:88:88",
									28F, fragment.getActivity()
											.getApplicationContext()
											.getResources().getDisplayMetrics());
					if (textWidth <= 0)
						textWidth = 100;
					textWidth += 20;// 文字居中，左移一半宽度正好对准拖动点
					// The label is centred over the thumb. For example, with left 100, width 1000,
					// progress 500 of 1000 and a text width of 120, the margin is 100 + 500 - 60 =
					// 540.
					lp.leftMargin = seekbar.getLeft()
							+ seekbar.getWidth() * progress
							/ seekbar.getMax() - textWidth / 2;
					lp.width = textWidth;
					ControlPanelFragment.getTimeDisplay(fragment)
							.setLayoutParams(lp);
					ControlPanelFragment.getTimeDisplay(fragment)
							.setVisibility(View.VISIBLE);
					ControlPanelFragment.getSeekBarLayout(fragment)
							.setVisibility(View.VISIBLE);

					// seekTarget holds the previous user progress. A higher new value shows the
					// forward arrow, a lower one shows the backward arrow, and an equal value
					// changes nothing. At 0 or below, neither arrow changes.
					if (ControlPanelFragment.getSeekTarget(fragment) > 0) {
						if (ControlPanelFragment.getSeekTarget(fragment) > progress) {
							ControlPanelFragment.getBackwardView(fragment)
									.setVisibility(View.VISIBLE);
							ControlPanelFragment.getForwardView(fragment)
									.setVisibility(View.GONE);
						} else if (ControlPanelFragment.getSeekTarget(fragment) < progress) {
							ControlPanelFragment.getBackwardView(fragment)
									.setVisibility(View.GONE);
							ControlPanelFragment.getForwardView(fragment)
									.setVisibility(View.VISIBLE);
						}
					}

					ControlPanelFragment.setSeekTarget(fragment, progress);

				}
			}

		} else {

			// Changes made in code hide the floating time label.
			ControlPanelFragment.getTimeDisplay(fragment).setVisibility(
					View.GONE);
		
			// We're not interested in programmatically generated changes to
			// the progress bar's position.

		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
		seekbar.getProgress();
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		long duration = (long) ControlPanelFragment.getPlayerManager(fragment)
				.getDurationSec();
		// The release position is duration times progress over max, in seconds, then converted to
		// milliseconds before seeking.
		long newposition = duration * seekbar.getProgress() / seekbar.getMax();
		ControlPanelFragment.setPosition(fragment, newposition * 1000L);
		fragment.seekToPosition();

		// Now that we're done dragging, switch back to automatic hiding
		ControlPanelFragment.scheduleHide(fragment, 3000);
		
		// Resetting to -1 means the next drag begins with neither arrow chosen.
		ControlPanelFragment.setSeekTarget(fragment, -1);
	}

}
