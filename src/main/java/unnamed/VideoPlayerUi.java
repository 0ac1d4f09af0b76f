/*
 * Single shared controller for the video player screen. It builds the layout and attaches the
 * menu, control panel and short-video fragments, and routes key presses to whichever of them is
 * visible. It also shows the loading, buffering, title, episode and network error views. Its time
 * observer, touch listener and P2P buffer progress callbacks turn buffer reports into a cache
 * percentage and a secondary progress mark. Other classes in the package read and write its public
 * fields directly. setupViews must run before the view methods, and release clears the singleton
 * so that the next getInstance builds a new one.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.tv.R;
import com.milavia.tv.player.CacheInfoRelativeLayout;
import com.milavia.tv.player.ControlPanelFragment;
import com.milavia.tv.player.FunVideoPlayerActivity;
import com.milavia.tv.player.MenuFragment;
import com.milavia.tv.player.SVideoFragment;
import com.milavia.tv.player.VideoPlayerLoadingLinearLayout;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.client.P2PBufferManager;
import com.obrilor.video.mobile.p2p.client.P2pHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoPlayerUi implements TimeObserver, View.OnTouchListener, P2PBufferManager.OnBufferProgressChange {
    /**
     * Singleton, set by getInstance and cleared by release.
     */
    private static VideoPlayerUi instance;
    /**
     * Time of the last back press that showed the exit tip; handleBack compares against it for its
     * 3000 ms window.
     */
    private long lastBackPressTime;
    public FunVideoPlayerActivity activity;
    private Animation bufferAnimation;
    private ImageView bufferIcon;
    private TextView bufferTextView;
    public CacheInfoRelativeLayout cacheInfoView;
    public TextView clarityTip;
    public ControlPanelFragment controlPanel;
    boolean errorTextShown = false;
    FrameLayout playerFlipper = null;
    public P2pHelper p2pHelper;
    private TextView episodeIndicator;
    private ImageView logoIcon;
    public MenuFragment menuFragment;
    public VideoPlayerLoadingLinearLayout loadingLayout;
    public PlayerHandler uiHandler;
    public TextView okTip;
    public PlayerState playState;
    public PlayerController manager;
    public TextView adTimeView;
    RelativeLayout titleLayout;
    public SVideoFragment svideoFragment;
    public TextView titleView;
    /**
     * Set true by any touch on playerFlipper and reset to false by setupViews.
     */
    boolean touched = false;
    public boolean locked = false;


    public final String className = getClass().getName();

    /**
     * True while the network error dialog is up; both dialog buttons clear it.
     */
    public  boolean showingError = false;

    private VideoPlayerUi(FunVideoPlayerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The activity is used only on first creation: later calls return the existing instance
     * whatever activity is passed, and a null activity with no instance yet returns null.
     */
    public static VideoPlayerUi getInstance(FunVideoPlayerActivity activity)
    {
        if(instance == null)
        {
            synchronized(VideoPlayerUi.class)
            {
                if(instance == null && activity != null)
                    instance = new VideoPlayerUi(activity);
            }
        }
        return instance;
    }

    /**
     * Adds the fragment to container viewId, hiding it in the same transaction when visibility is
     * false; commitAllowingStateLoss lets the commit go through even after the activity state is
     * saved. Null fragments, negative ids and finishing activities are skipped.
     */
    private void addFragment(Fragment fr, int viewId, boolean visibility)
    {
        if((fr != null) && (viewId >= 0) && (!activity.isFinishing()))
        {
            FragmentManager fm = activity.getFragmentManager();
            if(fm != null)
            {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(viewId, fr);
                if(!visibility)
                    ft.hide(fr);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Uses activity without a null check, so it must run before release clears activity, which is
     * why release removes the fragments first.
     */
    private void removeFragment(Fragment fr)
    {
        if(fr != null)
        {
            FragmentManager fm = activity.getFragmentManager();
            if(fm != null)
            {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fr);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Selected menu position, or 0 before the menu fragment exists.
     */
    public final int getMenuIndex()
    {
        return menuFragment != null ? menuFragment.selectedPosition : 0;
    }


    /**
     * Inflates the player layout and looks up the views the other methods use; resetPlayback,
     * setTitle and the title layout methods use them without null checks, so this must run first.
     */
    public void setupViews() {
        activity.setContentView(R.layout.video_player_activity);
        RelativeLayout viewHolder = (RelativeLayout)activity.findViewById(R.id.video_player_view_holder);
        viewHolder.setVisibility(View.GONE);
        loadingLayout = (VideoPlayerLoadingLinearLayout)activity.findViewById(R.id.video_player_loading);
        bufferTextView = (TextView)activity.findViewById(R.id.video_player_cache_buffer_txt);
        activity.findViewById(R.id.video_player_loading_bottom_tip);
        okTip = (TextView)activity.findViewById(R.id.video_player_loading_bottom_tip_ok);
        clarityTip = (TextView)activity.findViewById(R.id.video_player_loading_bottom_tip_clarity);
        // For channel number 2164 the clarity tip is given a different fixed text.
        if(DeviceInfoUtil.getChannelNumber().equals("2164"))
            clarityTip.setText("菜单:清晰度选择和选集");
        bufferIcon = (ImageView)activity.findViewById(R.id.video_player_cache_buffer_iv);
        // The rotation animation gets a linear interpolator so the buffer spinner turns at a
        // steady rate.
        bufferAnimation = AnimationUtils.loadAnimation(activity, R.anim.buffer_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        bufferAnimation.setInterpolator(linearInterpolator);
        logoIcon = (ImageView)activity.findViewById(R.id.video_player_logo_icon);
        logoIcon.setVisibility(View.GONE);
        titleLayout = (RelativeLayout)activity.findViewById(R.id.video_player_title_layout);
        titleView = (TextView) activity.findViewById(R.id.video_player_title);
        cacheInfoView = (CacheInfoRelativeLayout)activity.findViewById(R.id.cache_info);
        cacheInfoView.setVisibility(View.VISIBLE);
        cacheInfoView.setCacheProgress(0, 0);
        adTimeView = (TextView)activity.findViewById(R.id.player_ad);
        episodeIndicator = (TextView)activity.findViewById(R.id.episode_indicator);
        playerFlipper = (FrameLayout)activity.findViewById(R.id.playerflipper);
        playerFlipper.setFocusable(false);
        playerFlipper.setVisibility(View.VISIBLE);
        playerFlipper.setFocusableInTouchMode(false);
        // The menu and short-video fragments start hidden and the control panel starts visible.
        menuFragment = new MenuFragment();
        addFragment(menuFragment, R.id.video_player_controller_menu, false);
        controlPanel = new ControlPanelFragment();
        addFragment(controlPanel, R.id.video_player_controller_pannel, true);
        svideoFragment = new SVideoFragment();
        addFragment(svideoFragment, R.id.svideo_player_panel, false);
        playerFlipper.setOnTouchListener(this);
        touched = false;
    }




    public int adRemainSeconds = Integer.MAX_VALUE;

    /**
     * Fragments are removed while activity is still set, then the P2P buffer listener and the date
     * timer observer are cleared and the singleton and references nulled, so calls after this see
     * a null activity. p2pHelper must have been set before this runs.
     */
    public final void release() {
        removeFragment(menuFragment);
        removeFragment(controlPanel);
        removeFragment(svideoFragment);
        p2pHelper.setBufferProgressListener(null);
        FunDateTimer.getInstance(FunApplication.getInstance()).setObserver(null);
        activity = null;
        instance = null;
        manager = null;
        uiHandler = null;
    }

    /**
     * Hides the panel, loading layout, menu, logo and player view, then shows a dialog with retry
     * and back buttons. The LinkedHashMap keeps the buttons in insertion order, retry first.
     * Returns at once after release, when activity is null.
     */
    public final void showNetError()
    {
        if (this.activity == null) {
            return;
        }
        if (this.controlPanel != null) {
            this.controlPanel.hidePanel();
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        if ((this.menuFragment != null) && (this.menuFragment.isAdded())) {
            this.menuFragment.hideMenu();
        }
        logoIcon.setVisibility(View.GONE);
        if (this.playerFlipper != null) {
            this.playerFlipper.setVisibility(View.GONE);
        }
        boolean isAutoExit = false;
        AlertDialogHelper errorView = new AlertDialogHelper(this.activity, isAutoExit);
        String des = FunApplication.getInstance().getString(R.string.no_net_tip);
        Map<String, View.OnClickListener> btn2ListenerMaps = new LinkedHashMap<>();
        String btn1Name = FunApplication.getInstance().getString(R.string.error_retry);
        View.OnClickListener clickListener = new RetryClickListener(this, errorView);
        String btn2Name = FunApplication.getInstance().getString(R.string.error_back);
        View.OnClickListener clickListener2 = new BackClickListener2(this);
        btn2ListenerMaps.put(btn1Name, clickListener);
        btn2ListenerMaps.put(btn2Name, clickListener2);
        errorView.showDialog(des, null, btn2ListenerMaps, null, false);
        this.showingError = true;
        // Sends the latest P2P hash id, inside a fixed message, to the P2P kernel report.
        P2pHelper.getInstance(FunApplication.getInstance()).reportNetRequestToKernel("showOnErrorView() current play task hashid is=="+P2PSeekTo.getInstance().getmLatestHashId());
    }


    /**
     * Acts only while the icon is visible, stopping its rotation and hiding the icon and speed
     * text together.
     */
    public final void hideBufferingIcon() {
        if ((this.bufferIcon == null) || (this.bufferIcon.getVisibility() != View.VISIBLE)) {
            return;
        }
        this.bufferIcon.clearAnimation();
        this.bufferIcon.setVisibility(View.GONE);
        this.bufferTextView.setVisibility(View.GONE);
    }

    public final void hideEpisodeIndicator() {
        DiskBasedCache.startSlideOutAnimation(this.episodeIndicator);
    }


    /**
     * Checks overlays in a fixed priority: menu, then control panel, then short-video panel. The
     * first one shown decides the result and later ones are not checked. Returns true when the key
     * was consumed and false otherwise, including when no overlay is shown.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {

        boolean popped = false;

        // Back or Menu closes the menu; any other key returns false even though the menu is
        // visible.
        if ((menuFragment != null) && (menuFragment.isVisible())) {
            MenuFragment menuFragment = this.menuFragment;
            if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
            {
                menuFragment.hideMenu();
                popped =  true;
            }
            return popped;
        }

        // While the panel view is shown, Back hides it when isPanelShowing is false, and otherwise
        // goes to handleBack's double-press exit; other keys return false.
        if ((controlPanel != null) && (controlPanel.rootView.isShown())) {
            ControlPanelFragment controlPanel = this.controlPanel;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!controlPanel.isPanelShowing()) {
                    controlPanel.hidePanel();
                    popped = true;
                }
                else
                {
                    if (controlPanel.playerUi != null) {
                        controlPanel.playerUi.handleBack();
                    }
                    popped = true;
                }
            }

            return popped;
        }

        if ((svideoFragment != null) && (svideoFragment.isVisible())) {
            SVideoFragment svideoFragment = this.svideoFragment;
            // Arrow keys call the fragment's playerUi.sendDelayedMessage and still return false;
            // Back and Menu hide the panel and return true.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                    svideoFragment.playerUi.sendDelayedMessage();
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    svideoFragment.hideFragment();
                    popped = true;
                    break;
            }

            return popped;
        }
        return false;
    }


    /**
     * True only when all three fragments exist and none is visible or shown, so before setupViews
     * it returns false.
     */
    public boolean areControlsHidden() {
        return (menuFragment != null) && (controlPanel != null) && (svideoFragment != null) && (!menuFragment.isVisible()) && (!controlPanel.rootView.isShown()) && (!svideoFragment.isVisible());
    }

    /**
     * Two back presses within 3000 ms exit: the first shows the exit tip and records the time, and
     * a second inside the window calls onBackPress. Example: presses at 0 ms and 2500 ms exit; at
     * 0 ms and 3500 ms the second press shows the tip again and restarts the window.
     */
    public final void handleBack()
    {
        boolean timeDiff = System.currentTimeMillis() - this.lastBackPressTime < 3000L;
        if (timeDiff) {
            if (this.activity != null) {
                this.activity.onBackPress();
            }
        }
        else
        {
            if (this.activity != null) {
                this.activity.showToastView(this.activity.getResources().getString(R.string.player_exit_tip), 0);
            }
            this.lastBackPressTime = System.currentTimeMillis();
        }
    }


    /**
     * Makes the player view visible, then runs the slide-out animation on the indicator only if it
     * is currently visible.
     */
    public final void showEpisodeIndicator() {
        if (this.playerFlipper != null) {
            this.playerFlipper.setVisibility(View.VISIBLE);
        }
        if ((this.episodeIndicator == null) ||
                (this.episodeIndicator.getVisibility() != View.VISIBLE)) {
            return;
        }
        DiskBasedCache.startSlideOutAnimation(this.episodeIndicator);
    }


    /**
     * Starts only from GONE, not INVISIBLE, and not while the loading layout is shown, so the
     * spinner is never started twice or over the loading screen.
     */
    public final void showBufferingIcon() {
        if ((this.bufferIcon == null) || (this.bufferIcon.getVisibility() != View.GONE) ) {
            return;
        }

        if(this.loadingLayout.isShown())
            return;
        this.bufferIcon.setVisibility(View.VISIBLE);
        this.bufferTextView.setVisibility(View.VISIBLE);
        this.bufferIcon.startAnimation(this.bufferAnimation);
    }


    public final void showEpisodeText(String text) {
        this.errorTextShown = true;
        this.episodeIndicator.setText(text);
        DiskBasedCache.startSlideInAnimation(this.episodeIndicator);
    }

    /**
     * Records the touch and returns false, so the listener does not consume the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touched = true;
        return false;
    }
    /**
     * Returns the UI to its loading state. It hides all overlays, calls replaceMessage(10) on
     * uiHandler, stops the player and clears both first-buffer flags, then shows loading and a
     * zeroed cache view. The fragments must exist, since they are used without null checks.
     */
    public final void resetPlayback()
    {
        svideoFragment.hideFragment();
        controlPanel.hidePanel();
        menuFragment.hideMenu();
        if (this.uiHandler != null)
            this.uiHandler.replaceMessage(10);
        if (this.manager != null) {
            this.manager.stopPlayer();
            ReportUtil.setFristBufferReport(false);
            this.manager.isFirstBuffer = false;
        }
        logoIcon.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        cacheInfoView.setVisibility(View.VISIBLE);
        cacheInfoView.setCacheProgress(0, 0);
    }
    /**
     * Schedules message 12 on uiHandler after 5000 ms; uiHandler must already be set.
     */
    public final void sendDelayedMessage()
    {
        this.uiHandler.scheduleMessage(12, 5000L);
    }
    /**
     * Blank titles are ignored; a title goes to both the title view and the control panel's title
     * text, and the panel must exist.
     */
    public final void setTitle(String title)
    {
        if (!DiskBasedCache.isBlank(title))
        {
            this.titleView.setText(title);
            ControlPanelFragment controlPanel = this.controlPanel;
            if (!DiskBasedCache.isBlank(title))
                controlPanel.titleText.setText(title);
        }
    }
    public final void showTitleLayout()
    {
        this.titleLayout.setVisibility(View.VISIBLE);
    }
    public final void hideTitleLayout()
    {
        this.titleLayout.setVisibility(View.GONE);
    }

    /**
     * Hands the update to the UI thread through runOnUiThread; after release, activity is null and
     * the update is dropped.
     */
    @Override
    public final void setTimeText(String timeText)
    {
        if (this.activity != null)
            this.activity.runOnUiThread(new TimeTextUpdater(this,timeText));
    }

    /**
     * netSpeed is treated as a rate in bytes per second. It is shown in KB and integrated over
     * time into totalSize. bufferedBytes and playedBytes hold millisecond timestamps here, not
     * byte counts.
     */
    @Override
    public int onChange(long process, long netSpeed, long downloadProgress) {

        // Cache figures are updated only while the cache view is visible.
        if ((cacheInfoView != null) && (cacheInfoView.getVisibility() == View.VISIBLE)) {
            CacheInfoRelativeLayout cacheInfoRelativeLayout = cacheInfoView;
            // totalSize of -1 marks a fresh measurement: both timestamps start at now and the
            // total starts at 0.
            if (cacheInfoRelativeLayout.totalSize == -1L) {
                cacheInfoRelativeLayout.bufferedBytes = cacheInfoRelativeLayout.playedBytes = System.currentTimeMillis();
                cacheInfoRelativeLayout.totalSize = 0L;
            }

            // lastSpeedSample records the first time the speed exceeds 10 and is not changed again
            // here.
            if ((cacheInfoRelativeLayout.lastSpeedSample == 0L) && (netSpeed > 10L))
                cacheInfoRelativeLayout.lastSpeedSample = System.currentTimeMillis();

            cacheInfoRelativeLayout.playedBytes = 1L + System.currentTimeMillis();
            // Example: 500 ms elapsed at netSpeed 200000 adds 100000 to totalSize. The percent is
            // totalSize*100/bufferThreshold.
            cacheInfoRelativeLayout.totalSize = (long)(cacheInfoRelativeLayout.totalSize + (cacheInfoRelativeLayout.playedBytes - cacheInfoRelativeLayout.bufferedBytes) / 1000.0D * netSpeed);
            cacheInfoRelativeLayout.bufferedBytes = cacheInfoRelativeLayout.playedBytes;
            // bufferThreshold is the amount that counts as 100 percent.
            long bufferPercent = cacheInfoRelativeLayout.totalSize * 100L / CacheInfoRelativeLayout.bufferThreshold;

            // Above 90% and at or below 10% the shown percentage only creeps forward step by step
            if (bufferPercent > 90L) {
                // Example: previous 93 and computed 95 show 94; previous 80 shows 90; previous 98
                // stays at 98. At or below 10, previous 4 shows 5 and previous 12 shows 10.
                if (cacheInfoRelativeLayout.lastUpdateTime < 90L)
                    bufferPercent = 90L;

                else if (cacheInfoRelativeLayout.lastUpdateTime >= 98L)
                    bufferPercent = 98L;

                else {
                    bufferPercent = 1L + cacheInfoRelativeLayout.lastUpdateTime;
                }
            }
            if (bufferPercent <= 10L) {
                if (cacheInfoRelativeLayout.lastUpdateTime < 10L)
                    bufferPercent = 1L + cacheInfoRelativeLayout.lastUpdateTime;
                else {
                    bufferPercent = 10L;
                }
            }

            // The shown percent becomes the base for the next call's stepping, so lastUpdateTime
            // holds a percent here.
            cacheInfoRelativeLayout.lastUpdateTime = bufferPercent;

            if (cacheInfoRelativeLayout.isShown()) {
                new StringBuilder().append(Long.toString(process)).append("[]").append(Long.toString(netSpeed));
                // Speed is shown in KB per second by integer division, so 204800 shows as 200.
                cacheInfoRelativeLayout.setCacheProgress((int)bufferPercent, (int)(netSpeed / 1024L));
            }
        }

        // The speed tip is refreshed only while the buffer text is visible and an activity is
        // attached.
        if ((bufferTextView != null) && (bufferTextView.getVisibility() == View.VISIBLE)) {
            if (activity != null)
                bufferTextView.setText(activity.getString(R.string.player_buffer_speed_tip, new Object[] {Long.valueOf(netSpeed / 1024L)}));
        }

        if (controlPanel != null) {
            ControlPanelFragment controlPanelFragment = controlPanel;
            if ((controlPanelFragment.playerUi != null) && (controlPanelFragment.progressBar != null) && (controlPanelFragment.playerManager != null) && (controlPanelFragment.progressBar.getVisibility() == View.VISIBLE))
            {
                int position = controlPanelFragment.playerManager.getCurrentPositionSec();
                int duration = controlPanelFragment.playerManager.getDurationSec();
                int playProgress = 0;
                // A zero or negative duration keeps play progress at 0 and avoids dividing by
                // zero.
                if (duration > 0)
                    playProgress = controlPanelFragment.progressBar.getMax() * position / duration;

                // downloadProgress is taken as per-mille of the bar. Example: max 1000 and
                // downloadProgress 500 give 500. At 60 s of 100 s the play progress is 600, so 600
                // is shown, because the cache mark never trails playback.
                int cacheProgress = (int)(downloadProgress / 1000.0F * controlPanelFragment.progressBar.getMax());
                if (playProgress > cacheProgress)
                    cacheProgress = playProgress;
                controlPanelFragment.progressBar.setSecondaryProgress(cacheProgress);
            }
        }
        return 0;
    }
}
