/*
 * Shows the player's overlay panel: exit and cancel buttons, a grid of other live sessions on air
 * now, a row of clarity buttons and a slot for a related-media view, all in one Fragment that the
 * host PlayerBaseActivity shows and hides through fragment transactions. The host must call
 * initData(PlayerInfo) before the show methods, because that call sets the session array, clarity
 * map and selected ids. Clicking a session or a clarity button ends in resetPlay, which sends a
 * play-time report and restarts the activity's player with the chosen stream URL. mCurrentClarity
 * and mUserSelectSessionId are shared by the session filter, the button highlight and the URL
 * lookup.
 */
package com.milavia.tv.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.player.entity.LiveSessionData;
import com.milavia.tv.player.entity.LiveStream;
import com.milavia.tv.player.entity.PlayerInfo;
import com.milavia.tv.player.states.PlayerBaseActivity;
import com.milavia.tv.utils.PlayUtil;
import com.milavia.tv.utils.StringUtil;
import com.milavia.tv.utils.report.ReportHelper;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.video.mobile.p2p.LogUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Listens to its own buttons for clicks and focus changes and to the session grid for item clicks.
 * Clarity buttons built at runtime reuse the same onClick and onFocusChange, and reach the default
 * branch because their ids match neither fixed button.
 */
public class ExitFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = "ExitFragment";

    private View                  mRoot;
    private Button                mExitBtn;
    private Button                mCancelBtn;
    private Button                mClarityFocusBtn;

    private TextView              mCompleteVideoNameTv;

    /**
     * Loaded in initData() and filled by setCompleteVideoName, so it stays empty until
     * onActivityCreated has run.
     */
    private String                mCompleteVideoFormat = "";

    private LinearLayout          mExitCacleView;
    private LinearLayout          mLiveSessionView;
    private LinearLayout          mLiveClarityRoot;

    private GridView              mLiveGridView;
    private TextView              mOtherLiveTv;

    /**
     * Set from PlayerInfo's media type. Only when it is true do showExitView and showCompeleteView
     * rebuild and lay out the live session panel.
     */
    private boolean               isLiveMedia;
    private LinearLayout          mExitFragmentRootView;
    private LinearLayout          mRelatedRootView;
    private LiveAdapter           mLiveAdapter;
    /**
     * Every session given by PlayerInfo. getLivingSessionData filters it down to the sessions that
     * are on air and not already selected.
     */
    private LiveSessionData[] mLiveSessions;
    /**
     * Clarity key in use. It is compared with LiveStream.getStream_clarity() to choose the
     * highlighted button and the stream URL, and getCanPlayFsp's fallback search can overwrite it.
     */
    private String                mCurrentClarity      = "";
    /**
     * Session the user is watching. It is left out of the grid and replaced when another session
     * is clicked.
     */
    private String                mUserSelectSessionId;
    /**
     * Maps clarity keys to button labels. Its key order also sets the order of getCanPlayFsp's
     * fallback search.
     */
    private Map<String, String>   mClarityMap          = null;
    private Handler               mHandler;

    private LayoutInflater        mInflater;

    /**
     * Set true by showExitView, showLiveSessionView and showCompeleteView and false by
     * showClarityView, and read by the host through isExitView(). hide() leaves it unchanged.
     */
    private boolean               mIsExitView          = false;

    /**
     * Must be set through setReportHelper before any session or clarity click, because those paths
     * use it with no null check.
     */
    private ReportHelper          mReportHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mHandler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.exit_fragment, container, false);

        return mRoot;
    }

    /**
     * Views exist only after onCreateView, so view lookup, listeners and resource loading happen
     * here. Every later public method assumes these fields are set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        addListener();
        initData();
    }

    private void initView() {
        mExitFragmentRootView = (LinearLayout) mRoot.findViewById(R.id.exit_fragment_root);
        mExitBtn = (Button) mRoot.findViewById(R.id.exit_fragment_exit_btn);
        mCancelBtn = (Button) mRoot.findViewById(R.id.exit_fragment_cancle_btn);
        mCompleteVideoNameTv = (TextView) mRoot.findViewById(R.id.exit_fragment_complete_video_name);
        // Stays hidden until showCompeleteView fills it in and shows it.
        mCompleteVideoNameTv.setVisibility(View.INVISIBLE);

        mRelatedRootView = (LinearLayout) mRoot.findViewById(R.id.exit_fragment_related_view);

        mLiveGridView = (GridView) mRoot.findViewById(R.id.exit_fragment_live_gridview);
        // The grid stays GONE until initData(PlayerInfo) makes it visible.
        mLiveGridView.setVisibility(View.GONE);
        mOtherLiveTv = (TextView) mRoot.findViewById(R.id.exit_fragment_live_tv);
        mOtherLiveTv.setVisibility(View.INVISIBLE);

        mExitCacleView = (LinearLayout) mRoot.findViewById(R.id.exit_fragment_exit_btn_view);
        mLiveSessionView = (LinearLayout) mRoot.findViewById(R.id.exit_fragment_live_view);
        mLiveClarityRoot = (LinearLayout) mRoot.findViewById(R.id.exit_fragment_live_clarity_root);
        // Focus on either button runs onFocusChange, which clears the selection in the live grid
        // and in the related media.
        mExitBtn.setOnFocusChangeListener(this);
        mCancelBtn.setOnFocusChangeListener(this);
        mLiveGridView.setOnItemClickListener(this);
    }

    private void addListener() {
        mExitBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    private void initData() {
        mCompleteVideoFormat = getResources().getString(R.string.player_complete_format);
    }

    /**
     * Returns null when the fragment is detached or the host is another activity type. Every
     * public entry point then returns without doing anything.
     */
    private PlayerBaseActivity getCurrentActivity() {
        PlayerBaseActivity act = null;
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof PlayerBaseActivity) {
                act = (PlayerBaseActivity) activity;
            }
        }
        return act;
    }

    /**
     * For live media, the exit buttons and the session grid share the panel with no gravity, and
     * the clarity row is hidden. The grid and related media are hidden, then shown again 50 ms
     * later, and focus is put on the exit button so the D-pad starts there.
     */
    public void showExitView() {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {

            if (isLiveMedia) {
                mExitCacleView.setVisibility(View.VISIBLE);
                mLiveClarityRoot.setVisibility(View.GONE);
                // The grid's grandparent is the container whose gravity differs between layouts:
                // no gravity in the exit layout, centred vertically in the session-only layout.
                LinearLayout layout = (LinearLayout) mLiveGridView.getParent().getParent();
                layout.setGravity(Gravity.NO_GRAVITY);
                initLivePanelData();
            }
            mIsExitView = true;
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaciton = fragmentManager.beginTransaction();
            fragmentTransaciton.show(this);
            mCancelBtn.setVisibility(View.VISIBLE);
            activity.showVideoTitle();
            sendDelayedMessageClearFocus();

            fragmentTransaciton.commitAllowingStateLoss();
            // Position -1 clears the grid's selection so no session looks chosen.
            mLiveGridView.setSelection(-1);

            mExitBtn.requestFocus();
        }
    }

    /**
     * Shows only the session grid: the exit buttons and clarity row are hidden and the grid is
     * centred. Selection 0 puts the first on-air session under the cursor.
     */
    public void showLiveSessionView() {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {
            mExitCacleView.setVisibility(View.GONE);
            mLiveClarityRoot.setVisibility(View.GONE);
            LinearLayout layout = (LinearLayout) mLiveGridView.getParent().getParent();
            layout.setGravity(Gravity.CENTER_VERTICAL);
            initLivePanelData();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaciton = fragmentManager.beginTransaction();
            fragmentTransaciton.show(this);
            activity.showVideoTitle();
            mIsExitView = true;
            fragmentTransaciton.commitAllowingStateLoss();
            mLiveGridView.setSelection(0);
        }
    }

    /**
     * Shows only the clarity row, then highlights mClarityFocusBtn again, the button last matched
     * by setCurrentCalrityBg. If no clarity button has been built yet, that field is null and the
     * call does nothing.
     */
    public void showClarityView() {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {
            mExitCacleView.setVisibility(View.GONE);
            mLiveSessionView.setVisibility(View.GONE);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaciton = fragmentManager.beginTransaction();
            fragmentTransaciton.show(this);
            activity.showVideoTitle();
            mIsExitView = false;
            fragmentTransaciton.commitAllowingStateLoss();
            // The row is made visible before setCurrentCalrityBg, because a button inside a GONE
            // parent cannot take the focus that method requests.
            mLiveClarityRoot.setVisibility(View.VISIBLE);
            setCurrentCalrityBg(mClarityFocusBtn);
        }
    }

    /**
     * Variant of the exit view for when playback has finished: cancel is hidden so only exit
     * remains, and the title line is filled with videoTitle.
     */
    public void showCompeleteView(String videoTitle) {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {
            if (isLiveMedia) {
                mExitCacleView.setVisibility(View.VISIBLE);
                mLiveClarityRoot.setVisibility(View.GONE);
                LinearLayout layout = (LinearLayout) mLiveGridView.getParent().getParent();
                layout.setGravity(Gravity.NO_GRAVITY);
                initLivePanelData();
            }
            mLiveClarityRoot.setVisibility(View.GONE);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaciton = fragmentManager.beginTransaction();
            fragmentTransaciton.show(this);
            mCancelBtn.setVisibility(View.GONE);
            mIsExitView = true;
            setCompleteVideoName(videoTitle);
            mCompleteVideoNameTv.setVisibility(View.VISIBLE);
            fragmentTransaciton.commitAllowingStateLoss();
            sendDelayedMessageClearFocus();
            mExitBtn.requestFocus();
        }
    }

    /**
     * Hides the fragment and the title, drops focus, collapses the clarity row and removes the
     * related child. addRelatedView must be called again before the next show if related media
     * should appear.
     */
    public void hide() {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaciton = fragmentManager.beginTransaction();
            fragmentTransaciton.hide(this);
            activity.hideVideoTitle();
            fragmentTransaciton.commitAllowingStateLoss();
            mExitBtn.clearFocus();
            mLiveClarityRoot.setVisibility(View.GONE);
            mRelatedRootView.removeAllViews();
        }
    }

    /**
     * A child that already has a parent is detached by clearing every child of that parent, which
     * is cast to LinearLayout. Focus into descendants is then blocked until
     * clearRelativeMediaFocus allows it again.
     */
    public void addRelatedView(View child) {
        if (child != null) {
            if (child.getParent() != null) {
                LinearLayout view = (LinearLayout) child.getParent();
                view.removeAllViews();
            }
            mRelatedRootView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mRelatedRootView.addView(child);
        }
    }

    /**
     * Exit passes control to the activity's back handling, and cancel resumes playback and hides
     * the panel. Any other view is treated as a clarity button that carries its LiveStream as its
     * tag.
     */
    @Override
    public void onClick(View v) {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {
            switch (v.getId()) {
                case R.id.exit_fragment_exit_btn:
                    activity.onBackPress();
                    break;
                case R.id.exit_fragment_cancle_btn:
                    activity.start();
                    hide();
                    break;
                default:
                    Object obj = v.getTag();
                    if (obj != null) {
                        LiveStream liveStream = (LiveStream) obj;
                        // Choosing the clarity already playing just closes the panel. Otherwise
                        // the stream restarts at the new URL and every sibling button is
                        // recoloured. An empty URL leaves mCurrentClarity and the player
                        // unchanged.
                        if (!mCurrentClarity.equals(liveStream.getStream_clarity())) {
                            mReportHelper.getmPlayTimeReportInfo().setPlayBreakReason("10");
                            String PlayUrl = liveStream.getStream_url();
                            if (!StringUtil.isEmpty(PlayUrl)) {
                                mCurrentClarity = liveStream.getStream_clarity();
                                resetPlay(PlayUrl, true);
                                changeCalrityBtnState(v);
                            }
                        } else {
                            hide();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Recolours every child of the clicked button's row against the updated mCurrentClarity. Each
     * child is cast to Button.
     */
    private void changeCalrityBtnState(View v) {
        LinearLayout lv = (LinearLayout) v.getParent();
        if (lv != null) {
            int childcount = lv.getChildCount();
            Button clarityBtn;
            for (int index = 0; index < childcount; index++) {
                clarityBtn = (Button) lv.getChildAt(index);
                setCurrentCalrityBg(clarityBtn);
            }

        }
    }

    /**
     * Does nothing before initView has run or when the name is empty, so the previous text stays.
     */
    public void setCompleteVideoName(String videoName) {
        if (mCompleteVideoNameTv != null) {
            if (!StringUtil.isEmpty(videoName)) {
                mCompleteVideoNameTv.setText(String.format(mCompleteVideoFormat, videoName));
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtil.i(TAG, "onFocusChange() hasFocus =" + hasFocus);
        if (hasFocus) {
            clearRelativeMediaFocus();
        }
    }

    /**
     * Hides the grid and the related view, then after 50 ms shows them again and clears their
     * selection. Invisible views cannot take focus, so the exit button's requestFocus that runs
     * right after this call cannot be taken by them.
     */
    private void sendDelayedMessageClearFocus() {
        mLiveGridView.setVisibility(View.INVISIBLE);
        mRelatedRootView.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLiveGridView.setVisibility(View.VISIBLE);
                mRelatedRootView.setVisibility(View.VISIBLE);
                clearRelativeMediaFocus();
            }
        }, 50);
    }

    /**
     * Clears the live grid's selection. If the related view holds a LinearLayout with children, it
     * then clears selection and focus on the ViewPager child whose index equals the current page,
     * and lets focus back into the related view that addRelatedView had blocked.
     */
    private void clearRelativeMediaFocus() {
        mLiveGridView.setSelection(-1);
        if (mRelatedRootView != null) {
            LinearLayout layout = (LinearLayout) mRelatedRootView.getChildAt(0);
            if (layout != null) {
                if (layout.getChildCount() > 0) {
                    ViewPager currentViewPage = (ViewPager) layout.findViewById(R.id.pause_panel_layou_vp);
                    int currentPage = currentViewPage.getCurrentItem();
                    if (currentViewPage != null) {
                        if (currentViewPage.getChildCount() > 0) {
                            GridView currentGridView = (GridView) currentViewPage.getChildAt(currentPage);
                            if (currentGridView != null) {
                                currentGridView.setSelection(-1);
                                currentGridView.clearFocus();
                            }

                        }

                    }
                    mRelatedRootView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }

        }
    }

    /**
     * Must run before any show method. It records the live flag, the sessions, the clarity map and
     * the user's chosen session and clarity, sets the root to the live background, shows the grid
     * and hides the related media.
     */
    public void initData(PlayerInfo playerInfo) {
        isLiveMedia = PlayUtil.isLive(playerInfo.getMtype());
        mLiveSessions = playerInfo.getLive_sessions();
        mExitFragmentRootView.setBackgroundResource(R.color.live_aphla_bg);
        mLiveGridView.setVisibility(View.VISIBLE);
        mOtherLiveTv.setVisibility(View.VISIBLE);
        mRelatedRootView.setVisibility(View.GONE);
        mClarityMap = playerInfo.getClarity_map();
        mUserSelectSessionId = playerInfo.getUser_selected_session_id();
        mCurrentClarity = playerInfo.getUser_selected_clarity();
    }

    /**
     * Linear search for the first non-null session whose id equals mUserSelectSessionId. Returns
     * null when no id is selected, the array is empty or nothing matches.
     */
    public LiveSessionData getCurrentLiveInfo() {
        LiveSessionData currentLiveSession = null;
        if (!StringUtil.isEmpty(mUserSelectSessionId) && mLiveSessions != null && mLiveSessions.length > 0) {
            int length = mLiveSessions.length;
            LiveSessionData liveSession = null;
            for (int i = 0; i < length; i++) {
                liveSession = mLiveSessions[i];
                if (liveSession != null && mUserSelectSessionId.equals(liveSession.getSession_id())) {
                    currentLiveSession = liveSession;
                    break;
                }

            }

        }
        return currentLiveSession;
    }

    /**
     * Any exception, including one from a null liveSessionData, is caught and printed, and the
     * title is left unchanged.
     */
    public void initVideoTitle(LiveSessionData liveSessionData) {
        try {
            PlayerBaseActivity activity = getCurrentActivity();
            if (activity != null) {
                activity.setVideoTitle(PlayUtil.getVideoTitle(liveSessionData.getName(), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses one adapter across calls, giving it the new vector and notifying it. The session
     * section is hidden when no other session is on air.
     */
    public void initLivePanelData() {
        Vector<LiveSessionData> liveSessionVetor = getLivingSessionData();
        if (liveSessionVetor != null && liveSessionVetor.size() > 0) {
            if (mLiveAdapter == null) {
                mLiveAdapter = new LiveAdapter(FunApplication.getInstance().getApplicationContext(), liveSessionVetor);
                mLiveGridView.setAdapter(mLiveAdapter);
            } else {
                mLiveAdapter.setLiveSessionVetor(liveSessionVetor);
                mLiveAdapter.notifyDataSetChanged();
            }
            mLiveSessionView.setVisibility(View.VISIBLE);
        } else {
            mLiveSessionView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps sessions whose start-to-end window, in seconds scaled to milliseconds, holds the
     * current time at either end or in between, and whose id differs from the selected one.
     * Example: start 1000 and end 2000 become 1,000,000 to 2,000,000 ms, and the session qualifies
     * only while the clock is in that range. Sessions with an empty id are dropped, and so is
     * every session when none is selected. Returns null for an empty array, otherwise a vector
     * that may be empty.
     */
    public Vector<LiveSessionData> getLivingSessionData() {
        Vector<LiveSessionData> liveSessionVetor = null;
        if (mLiveSessions != null && mLiveSessions.length > 0) {
            int length = mLiveSessions.length;
            liveSessionVetor = new Vector<LiveSessionData>();
            LiveSessionData liveSessionData = null;
            long startTime;
            long endTime;
            long currentTime;
            String sessionId;
            for (int i = 0; i < length; i++) {
                liveSessionData = mLiveSessions[i];
                if (liveSessionData != null) {
                    // Multiplying by 1000L does the scaling in long arithmetic.
                    startTime = liveSessionData.getStart_time() * 1000L;
                    endTime = liveSessionData.getEnd_time() * 1000L;
                    // The clock is read again for each session.
                    currentTime = System.currentTimeMillis();
                    sessionId = liveSessionData.getSession_id();
                    if (currentTime >= startTime && currentTime <= endTime) {
                        if (!StringUtil.isEmpty(mUserSelectSessionId) && !StringUtil.isEmpty(sessionId)) {
                            if (!mUserSelectSessionId.equals(sessionId)) {
                                liveSessionVetor.add(liveSessionData);
                            }
                        }

                    }
                }

            }

        }
        return liveSessionVetor;
    }

    /**
     * Rebuilds the clarity row with one button per stream that has a non-empty clarity key. Each
     * button is labelled from the clarity map and tagged with its LiveStream, so onClick and
     * setCurrentCalrityBg can read the stream back. With no streams the row is hidden and its old
     * buttons stay in it.
     */
    public void initVideoDefinitionBtn(LiveSessionData liveSession) {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {

            if (mInflater == null) {
                mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Defaults to the key "tv" when no clarity is selected, so a matching button can still
            // be highlighted.
            if (StringUtil.isEmpty(mCurrentClarity)) {
                mCurrentClarity = "tv";
            }

            if (liveSession != null && liveSession.getStreams() != null && liveSession.getStreams().length > 0) {
                mLiveClarityRoot.removeAllViews();
                int clarityLength = liveSession.getStreams().length;
                LiveStream liveStream;
                Button clarityBtn;
                LayoutParams layoutParams;
                for (int i = 0; i < clarityLength; i++) {
                    liveStream = liveSession.getStreams()[i];
                    if (liveStream != null && liveStream.getStream_clarity() != null
                            && !StringUtil.isEmpty(liveStream.getStream_clarity())) {
                        clarityBtn = (Button) mInflater.inflate(R.layout.clarity_button, null);
                        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_106px);
                        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dimen_310px);
                        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_12px), 0);
                        clarityBtn.setText(getClarityName(liveStream.getStream_clarity()));
                        clarityBtn.setTag(liveStream);
                        clarityBtn.setOnFocusChangeListener(this);
                        clarityBtn.setOnClickListener(this);
                        setCurrentCalrityBg(clarityBtn);
                        mLiveClarityRoot.addView(clarityBtn, layoutParams);
                    }
                }
            } else {
                mLiveClarityRoot.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns an empty string for an empty key or before initData has run, and null when the map
     * has no entry for the key.
     */
    public String getClarityName(String key) {
        String clarityText = "";
        if (!StringUtil.isEmpty(key) && mClarityMap != null) {
            clarityText = mClarityMap.get(key);
        }

        return clarityText;
    }

    /**
     * Skipped when the fragment is detached, because getResources would throw. The tag is taken to
     * be a LiveStream with a non-null clarity. The matching button becomes mClarityFocusBtn and
     * requests focus.
     */
    private void setCurrentCalrityBg(Button clarityBtn) {
        if (isAdded() && clarityBtn != null) {
            LiveStream liveStream = (LiveStream) clarityBtn.getTag();
            if (!StringUtil.isEmpty(mCurrentClarity) && liveStream.getStream_clarity().equals(mCurrentClarity)) {
                clarityBtn.setTextColor(getResources().getColor(R.color.episode_definition_select));
                mClarityFocusBtn = clarityBtn;
                clarityBtn.requestFocus();
            } else {
                clarityBtn.setTextColor(getResources().getColor(R.color.episode_definition_word));
            }
        }
    }

    public void setReportHelper(ReportHelper mReportHelper) {
        this.mReportHelper = mReportHelper;
    }

    /**
     * Plays the chosen session. It takes the URL for the current clarity, or for the first clarity
     * in the map that has one, then updates the title and selected id, restarts playback, rebuilds
     * the clarity buttons and marks the position in the adapter. With no URL a toast is shown, and
     * with no adapter the panel is hidden.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EpisodeBaseAdapter episodeBaseAdapter = (EpisodeBaseAdapter) parent.getAdapter();
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {
            if (episodeBaseAdapter != null) {
                LiveSessionData liveSession = (LiveSessionData) episodeBaseAdapter.getItem(position);
                String playUrl = getCanPlayFsp(liveSession);
                if (liveSession != null && !StringUtil.isEmpty(playUrl)) {
                    activity.setVideoTitle(PlayUtil.getVideoTitle(liveSession.getName(), null));
                    mUserSelectSessionId = liveSession.getSession_id();
                    mReportHelper.getmPlayTimeReportInfo().setPlayBreakReason("3");
                    resetPlay(playUrl, false);
                    initVideoDefinitionBtn(liveSession);
                    episodeBaseAdapter.setmPlayPosition(position);
                    episodeBaseAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(activity, "fsp not exit", Toast.LENGTH_SHORT).show();
                }
            } else {
                hide();
            }

        }

    }

    /**
     * Returns the URL of the first stream whose clarity equals mCurrentClarity, or an empty string
     * when none matches or the session has no streams.
     */
    private String getCurrentDefinitionPlayFsp(LiveSessionData liveSession) {
        String playerFspUrl = "";
        if (liveSession.getStreams() != null && liveSession.getStreams().length > 0) {
            int clarityLength = liveSession.getStreams().length;
            LiveStream liveStream = null;
            for (int i = 0; i < clarityLength; i++) {
                liveStream = liveSession.getStreams()[i];
                if (mCurrentClarity.equals(liveStream.getStream_clarity())) {
                    playerFspUrl = liveStream.getStream_url();
                    break;
                }
            }

        }
        return playerFspUrl;
    }

    /**
     * Stores the current position times 1000 as the report's end position and sends the play-time
     * report. Only then does it reset the activity and reload it with an Intent whose data is the
     * new URL. isChangeClarity tells initPlayData whether only the clarity changed. An empty URL
     * does nothing.
     */
    private void resetPlay(String playUrl, boolean isChangeClarity) {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity != null) {
            if (!StringUtil.isEmpty(playUrl)) {
                mReportHelper.getmReportAssistant().setEndPostion(
                    activity.getCurrentPosition() * 1000);
                ReportUtil.doPlayTimeReport(mReportHelper,
                    mReportHelper.getmReportAssistant());
                Intent intent = new Intent();
                intent.setData(Uri.parse(playUrl));
                activity.reset();
                activity.initPlayData(intent, isChangeClarity);
            }
        }
    }

    // Falls back to the first clarity in the map that has a stream URL for this session.
    private String getCanPlayFsp(LiveSessionData liveSession) {
        String playUrl = getCurrentDefinitionPlayFsp(liveSession);
        if (StringUtil.isEmpty(playUrl) && mClarityMap != null) {
            Iterator<String> iterator = mClarityMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // mCurrentClarity is overwritten on every try, so after the loop it holds the
                // matching key, or the last key tried when none matched.
                mCurrentClarity = key;
                playUrl = getCurrentDefinitionPlayFsp(liveSession);
                if (!StringUtil.isEmpty(playUrl)) {
                    break;
                }
            }
        }

        return playUrl;
    }

    public String getCurrentClarity() {
        return mCurrentClarity;
    }

    public boolean isExitView() {

        return mIsExitView;
    }

}
