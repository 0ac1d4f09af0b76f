/*
 * Playback control overlay for FunVideoPlayerActivity: a 0–1000 seek bar with current and total
 * time, a time label that follows the thumb, a pause panel with the title, and forward/backward
 * markers. onCreate takes the controller, UI and state objects from the hosting activity.
 * onActivityCreated binds the views, attaches the seek listener and starts a background
 * HandlerThread whose looper backs pollHandler; onDetach quits that looper. The static accessors
 * expose private fields to the helper handlers, listeners and runnables built with this fragment.
 * toggleControlPanel switches between the paused panel and playback, and refreshProgress maps the
 * player position onto the bar and places the time label.
 */
package com.milavia.tv.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.tv.R;
import com.obrilor.video.mobile.p2p.client.P2pHelper;
import com.telvelio.dataManager.WebDataManager;

import java.lang.reflect.Field;

import unnamed.ControlPanelClickListener;
import unnamed.ControlPanelFocusRunnable;
import unnamed.ControlPanelHandler;
import unnamed.ControlPanelSeekHandler;
import unnamed.ControlPanelSeekListener;
import unnamed.DiskBasedCache;
import unnamed.PlayerController;
import unnamed.PlayerLogger;
import unnamed.PlayerState;
import unnamed.VideoPlayerUi;

public class ControlPanelFragment extends Fragment {
	public View rootView;
	private RelativeLayout seekBarLayout;
	private LinearLayout pausePanel;
	private RelativeLayout titleLayout;
	public TextView titleText;

	private TextView pauseButton;

	public VideoPlayerUi playerUi;
	public PlayerController playerManager;
	private PlayerState playerInfo;
	public boolean panelVisible = false;
	/**
	 * The target that seekToPosition sends to both P2pHelper and the player; helpers set it
	 * through setPosition.
	 */
	private long position;
	private boolean positionPending = false;
	public SeekBar progressBar = null;
	private TextView timeDisplay;
	private TextView timeTotal = null;
	public TextView timeCurrent = null;




	private Looper looper;

	Handler uiHandler = new ControlPanelHandler(this);

	/**
	 * Starts at -1; helpers change it through setSeekTarget.
	 */
	int seekTarget = -1;

	KeyEvent lastKeyEvent;
	long lastKeyTime;
	public int lastX;
	public int offsetX;
	public int lastY;
	public int offsetY;

	private SeekBar.OnSeekBarChangeListener seekListener = new ControlPanelSeekListener(this);

	ControlPanelSeekHandler pollHandler;

	ImageView forwardView;
	ImageView backwardView;


	/**
	 * Returns the stored value so a caller can use it in the same expression.
	 */
	public static long setPosition(ControlPanelFragment fragment, long position) {
		fragment.position = position;
		return position;
	}

	public static FunVideoPlayerActivity getPlayerActivity(ControlPanelFragment fragment) {
		return fragment.getPlayerActivity();
	}

	/**
	 * Always schedules with 3000 ms; the timeout argument is not used.
	 */
	public static void scheduleHide(ControlPanelFragment fragment, int timeout) {
		fragment.scheduleHideAfter(3000);
	}

	public static int updateProgress(ControlPanelFragment fragment) {
		return fragment.refreshProgress();
	}

	public static int setSeekTarget(ControlPanelFragment fragment, int seekTarget) {
		fragment.seekTarget = seekTarget;
		return seekTarget;
	}

	/**
	 * Always returns false, whatever the fragment state.
	 */
	public static boolean isDragging(ControlPanelFragment fragment) {
		return false;
	}

	public static PlayerController getPlayerManager(ControlPanelFragment fragment) {
		return fragment.playerManager;
	}

	public static PlayerState getPlayerInfo(ControlPanelFragment fragment) {
		return fragment.playerInfo;
	}

	public static long getPosition(ControlPanelFragment fragment) {
		return fragment.position;
	}

	public static TextView getTimeDisplay(ControlPanelFragment fragment) {
		return fragment.timeDisplay;
	}

	public static VideoPlayerUi getPlayerUi(ControlPanelFragment fragment) {
		return fragment.playerUi;
	}

	public static Handler getUiHandler(ControlPanelFragment fragment) {
		return fragment.uiHandler;
	}

	public static int getOffsetY(ControlPanelFragment fragment) {
		return fragment.offsetY;
	}

	public static int getOffsetX(ControlPanelFragment fragment) {
		return fragment.offsetX;
	}

	public static int getLastY(ControlPanelFragment fragment) {
		return fragment.lastY;
	}

	public static TextView getTimeCurrent(ControlPanelFragment fragment) {
		return fragment.timeCurrent;
	}

	public static RelativeLayout getSeekBarLayout(ControlPanelFragment fragment) {
		return fragment.seekBarLayout;
	}

	public static int getSeekTarget(ControlPanelFragment fragment) {
		return fragment.seekTarget;
	}

	public static ImageView getBackwardView(ControlPanelFragment fragment) {
		return fragment.backwardView;
	}

	public static ImageView getForwardView(ControlPanelFragment fragment) {
		return fragment.forwardView;
	}

	public static TextView getPauseButton(ControlPanelFragment fragment) {
		return fragment.pauseButton;
	}

	/**
	 * Null when the fragment is detached or hosted by another activity; callers check before use.
	 */
	private FunVideoPlayerActivity getPlayerActivity() {
		FunVideoPlayerActivity activity = null;
		Activity playerActivity = getActivity();
		if (playerActivity != null && playerActivity instanceof FunVideoPlayerActivity ) {
			activity = (FunVideoPlayerActivity) playerActivity;
		}
		return activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);;
		FunVideoPlayerActivity activity = getPlayerActivity();
		// Outside a FunVideoPlayerActivity, playerManager, playerUi and playerInfo stay null.
		if (activity != null) {
			playerManager = activity.getManager();
			playerUi = activity.getUi();
			playerInfo = activity.getInfo();
            activity.getUiHandler();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.control_panel_faragment, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView is replaced by the inner background layout, so later visibility and colour
		// changes apply to it, not to the inflated root.
		rootView = (RelativeLayout) rootView.findViewById(R.id.control_panel_bg);
		seekBarLayout = (RelativeLayout) rootView.findViewById(R.id.control_pannel_seek_bar_layout);
		timeDisplay = (TextView) rootView.findViewById(R.id.time_display);
		pausePanel = (LinearLayout) rootView.findViewById(R.id.control_pannel_pause_layout);
		pauseButton = (TextView) rootView.findViewById(R.id.control_panel_pause_layout_btn);
		pauseButton.setOnClickListener(new ControlPanelClickListener(this));
		progressBar = (SeekBar) rootView.findViewById(R.id.media_progress);
        // With a max of 1000, bar progress is in thousandths of the duration.
        progressBar.setMax(1000);
        progressBar.setFocusable(true);
		timeTotal = (TextView) rootView.findViewById(R.id.time_total);
		timeCurrent = (TextView) rootView.findViewById(R.id.time_current);

		forwardView = (ImageView) rootView.findViewById(R.id.move_forward_tv);
		backwardView =  (ImageView) rootView.findViewById(R.id.move_backward_tv);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.video_player_title_layout);
		titleText = (TextView)rootView.findViewById(R.id.video_player_title);
		FunDateTimer.getInstance(FunApplication.getInstance()).refreshDateTime();
		progressBar.setOnSeekBarChangeListener(seekListener);
		// Runs at background priority; its looper serves pollHandler until onDetach quits it.
		HandlerThread mhdtHandlerThread = new HandlerThread(
				ControlPanelFragment.class.getSimpleName(),Process.THREAD_PRIORITY_BACKGROUND);
		mhdtHandlerThread.start();
		looper = mhdtHandlerThread.getLooper();
		pollHandler = new ControlPanelSeekHandler(this, looper) ;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After quit, pollHandler no longer processes pending or newly posted messages.
		looper.quit();
		try {
			// Clears Fragment's private child manager field by reflection. If the field is absent,
			// the exception is only logged.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public final void toggleControlPanel() {
		final FunVideoPlayerActivity activity = getPlayerActivity();
		if (pausePanel != null && activity != null) {
			// When hidden: pause, show the panel and stop polling. When shown: hide it and resume
			// playback.
			if (!panelVisible) {
				WebDataManager.shouldShowDialog(4, activity);
				playerManager.onPause();

				playerManager.pendingSeekMs = -1;

				rootView.setVisibility(View.VISIBLE);
				rootView.setBackgroundColor(getResources().getColor(R.color.episode_bg));

				timeDisplay.setVisibility(View.GONE);

				pauseButton.requestFocus();
				progressBar.setFocusable(false);
				pausePanel.setVisibility(View.VISIBLE);
				// Cancels a hide queued by scheduleHideAfter so the paused panel stays up.
				if (uiHandler.hasMessages(1)) {
					uiHandler.removeMessages(1);
				}
				// If refreshProgress throws, panelVisible stays false, so the next toggle takes
				// this show path again.
				if (!panelVisible) {
					try {
						refreshProgress();
						panelVisible = true;
						titleLayout.setVisibility(View.VISIBLE);
						seekBarLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
				// Move the focus a moment later, once the panel is laid out.
				progressBar.clearFocus();
				// The pause button loses focus right away; the posted runnable runs 50 ms later on
				// uiHandler.
				uiHandler.postDelayed(new ControlPanelFocusRunnable(this), 50);

				pauseButton.setFocusable(false);
				pauseButton.clearFocus();

                // A null token removes every pending callback and message on the polling handler.
                pollHandler.removeCallbacksAndMessages(null);

			} else {
				rootView.setBackgroundColor(getResources().getColor(R.color.control_panel_bg));
				progressBar.setFocusable(true);
				// hidePanel resets panelVisible, so the next toggle pauses again.
				hidePanel();
				pausePanel.setVisibility(View.GONE);
				playerManager.startPlayer();
			}
		}
	}

	public final void showPanel() {
		FragmentManager fragmentManager = getFragmentManager();
		// Not attached to a manager means nothing is shown.
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.show(this);
			// commitAllowingStateLoss lets this run after the activity saved its state, without
			// throwing.
			transaction.commitAllowingStateLoss();
			rootView.setVisibility(View.VISIBLE);
			seekBarLayout.setVisibility(View.VISIBLE);
			timeDisplay.setVisibility(View.VISIBLE);
			progressBar.requestFocus();
			refreshProgress();
			PlayerController manager = playerManager;
			// The position in seconds is scaled by 1000: 75 s gives 75000.
			manager.playStats.dragStartPosition = manager.getCurrentPositionSec() * 1000;
		}
	}

	public final boolean isPanelShowing() {
		// isShown is true only when the view and all its ancestors are visible and attached.
		return ( pausePanel != null ? pausePanel.isShown() : false );
	}

	void scheduleHideAfter(int timeout) {
		Message localMsg = uiHandler.obtainMessage(1);
		// A timeout of 0 sends nothing and keeps any hide already queued. Otherwise the queued one
		// is replaced, so only the latest timeout counts.
		if (timeout != 0) {
			if (uiHandler.hasMessages(1)) {
				uiHandler.removeMessages(1);
			}
			uiHandler.sendMessageDelayed(localMsg, timeout);
		}
	}

	public final void hidePanel() {
		seekBarLayout.setVisibility(View.INVISIBLE);
		timeDisplay.setVisibility(View.INVISIBLE);

		backwardView.setVisibility(View.GONE);
		forwardView.setVisibility(View.GONE);

		pausePanel.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		rootView.setVisibility(View.GONE);

		// Drops any pending message 2 on uiHandler.
		if (uiHandler.hasMessages(2)) {
			uiHandler.removeMessages(2);
		}
		pauseButton.clearFocus();
		panelVisible = false;
	}

	/**
	 * Returns the position in seconds, or 0 without the player activity. At a duration of 0 or
	 * below the bar is left untouched.
	 */
	private int refreshProgress() {
		FunVideoPlayerActivity activity = getPlayerActivity();
		if ( activity == null) {
			return 0;
		}
		int position = playerManager.getCurrentPositionSec();
		int durationSec = playerManager.getDurationSec();
		if (progressBar != null) {
			// 判断进度是否合法
			if (durationSec > 0) {
				// getMax() * position is computed in int before widening. With max 1000, position
				// 90 and duration 3600: 90000 / 3600 = 25.
				long pos = progressBar.getMax() * position / durationSec;
				new StringBuilder().append("setProgress: ").append((int) pos);
				progressBar.setProgress((int) pos);
				if (timeTotal != null) {
					DiskBasedCache.setDurationText(timeTotal, durationSec);
				}
				if (timeCurrent != null) {
					DiskBasedCache.setDurationText(timeCurrent, position);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeDisplay.getLayoutParams();
					timeDisplay.setText(timeCurrent.getText());
					
					// A sample of wide digits sizes the label for any h:mm:ss time at size 28.
					String measureText = "88:88:88";

					int timeTextLength = DiskBasedCache.measureTextWidth(measureText, 28.0F, activity.getApplicationContext().getResources().getDisplayMetrics());
					// A failed measurement falls back to 100 px; 20 px of padding is added either
					// way.
					if (timeTextLength <= 0) {
						timeTextLength =  100;
					}
					timeTextLength += 20;
					int max = progressBar.getMax();
					int left = progressBar.getLeft();
					int width = progressBar.getWidth();

					// Integer steps from left to right place the label's centre over the thumb.
					// With max 1000, position 90, duration 3600, width 800, left 40 and label 120:
					// 25, then 20, then 20 + 40 − 60 = 0.
					layoutParams.leftMargin = max * position / durationSec * width / max + left - timeTextLength / 2;
					layoutParams.width = timeTextLength;
					timeDisplay.setLayoutParams(layoutParams);
				}

			}
		}
		return position;
	}

	/**
	 * Live media and a media still in its first buffer take no seek.
	 */
	public final boolean isSeekDisabled() {
		return playerInfo.isLive || playerManager.isPreparing();
	}

	/**
	 * The step for arrow keys on the bar, in bar units out of 1000.
	 */
	public final void setKeyProgressIncrement(int duration) {
		if (progressBar != null) {
			progressBar.setKeyProgressIncrement(duration);
		}
	}

	public final void seekToPosition() {
		if (playerManager != null) {
			// The drag-buffering flag is set before either seek is issued.
			playerManager.isDragBuffering = true;
			PlayerLogger.log("\u64ad\u653e\u5668ui\u5f00\u59cb\u8bf7\u6c42\u5185\u6838\u5b9a\u4f4d");
			// The P2P helper gets the position first, then the player if one exists. The cast
			// truncates the long to int.
			P2pHelper.getInstance(FunApplication.getInstance()).seekToPostion((int) position);
			new StringBuilder().append("Seek to Postion = ").append((int) position);
			if (playerManager.player != null) {
				playerManager.player.seekTo((int) position);
			}
		}
	}
}
