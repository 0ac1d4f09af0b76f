/*
 * Runs the overlay menu of the video player: a ViewPager of episodes and a row of buttons, one per
 * clarity. onActivityCreated takes the player controller and UI from the host
 * FunVideoPlayerActivity, so the later menu calls depend on it having run with an attached
 * activity. Choosing an episode resolves a play URL by clarity and then by language through
 * findPlayUrl, findUrlForClarity and findUrlForLang, writes the choice into playData and saves
 * history. startPlay then hands the URL to the activity and the clarity buttons are rebuilt.
 * Clicking a clarity button restarts the same episode at the current position. selectedClarity and
 * selectedLang are the shared state that every lookup matches against.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.telvelio.dataManager.Clarity_fsp;
import com.telvelio.dataManager.Lang_fsp;
import com.telvelio.dataManager.TorrentsInfo;

import java.lang.reflect.Field;
import java.util.Map;

import unnamed.DiskBasedCache;
import unnamed.MenuFragmentRefreshRunnable;
import unnamed.MenuFragmentStateRunnable;
import unnamed.MenuListener;
import unnamed.PlayerController;
import unnamed.PlayerState;
import unnamed.TorrentsAdapter;
import unnamed.VideoPlayerUi;

public class MenuFragment extends Fragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnFocusChangeListener, MenuListener {
    public final String logTag = getClass().getName();

    /**
     * Its adapter is cast to EpisodePagerAdapter wherever it is read, so any adapter set on it
     * must be of that type.
     */
    public ViewPager viewPager;
    private View rootView;

    PlayerController playerManager;
    private VideoPlayerUi playerUi;

    private LayoutInflater inflater;
    LinearLayout clarityLayout;
    LinearLayout selectEpisodeLayout;
    private Handler handler;

    /**
     * Within this class it is only cleared, in onDestroy. selectEpisode writes playIndex, sourceId
     * and clarity into it, and startPlay writes playPosition.
     */
    PlayerState playData;
    String mediaName = "";
    /**
     * Clarity key used to pick URLs and to highlight a button. buildClarityButtons sets it to "tv"
     * when it is blank, and findPlayUrl may move it to another key.
     */
    String selectedClarity = "";
    /**
     * Language matched exactly against each Lang_fsp language in findUrlForLang.
     */
    String selectedLang = "";
    /**
     * Maps each clarity key to its button label. Its key set is also the fallback order that
     * findPlayUrl tries.
     */
    Map<String, String> clarityNames = null;

    /**
     * Absolute episode index, which is the page offset plus the position in the list, for example
     * 20 + 3 = 23.
     */
    public int selectedPosition;
    private Button selectedButton;
    /**
     * Direction of getNextPlayPosition: true steps to the next episode and false to the previous
     * one.
     */
    public boolean forward = true;
    private long lastTime = 0L;

    /**
     * These static accessors give other classes access to private members of the fragment.
     */
    public static VideoPlayerUi getPlayerUi(MenuFragment fragment) {
        return fragment.playerUi;
    }

    public static void highlightButtonFor(MenuFragment fragment, Button button) {
        fragment.highlightButton(button);
    }

    public static Button getSelectedButton(MenuFragment fragment) {
        return fragment.selectedButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posts the delayed state and refresh runnables on the thread that ran onCreate.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.menu_fragment, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        selectEpisodeLayout = (LinearLayout) rootView
                .findViewById(R.id.menu_fragment_select_episode_lv);
        viewPager = (ViewPager) rootView.findViewById(R.id.menu_fragment_vg);
        // The negative margin pulls neighbouring pages together by dimen_90px, so adjacent pages
        // overlap by that width.
        viewPager.setPageMargin(-getResources().getDimensionPixelSize(
                R.dimen.dimen_90px));

        clarityLayout = (LinearLayout) rootView
                .findViewById(R.id.menu_fragment_clarity_root);

        // With no activity, the inflater, playerManager and playerUi stay null.
        // buildClarityButtons then adds no buttons, and the other methods use these fields without
        // checking them.
        Activity activity = getActivity();
        if (activity != null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            playerManager = ((FunVideoPlayerActivity) activity).getManager();
            playerUi = ((FunVideoPlayerActivity) activity).getUi();
        }

        if (viewPager != null) {
            viewPager.setOnPageChangeListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (viewPager != null) {
            // Removes the listener so that the pager no longer calls back into the fragment after
            // it is detached.
            viewPager.setOnPageChangeListener(null);
        }

        try {
            // Clears the framework Fragment's private child-manager field by reflection. If this
            // platform has no such field, the exception is only printed and detaching goes on.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the references to the player objects before the fragment is destroyed.
        playerManager = null;
        playerUi = null;
        playData = null;
        super.onDestroy();
    }

    public final void showMenu() {

        FragmentManager manager = getFragmentManager();

        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.show(this);
            // This commit still works after the state has been saved, but the change may be
            // missing from the restored state.
            ft.commitAllowingStateLoss();
            playerUi.showTitleLayout();

            // The state runnable runs 30 ms later, which leaves time for the show transaction to
            // take effect.
            handler.postDelayed(new MenuFragmentStateRunnable(this), 30);
        }
    }

    public final void hideMenu() {

        FragmentManager manager = getFragmentManager();

        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.hide(this);
            // The title is hidden before the commit, so it disappears even if the hide transaction
            // is applied later.
            playerUi.hideTitleLayout();
            ft.commitAllowingStateLoss();
        }
    }

    public final void loadTorrents(TorrentsInfo info) {
        try {
            // The title is built from the media name and the episode info. Any failure is printed
            // and the old title stays.
            playerUi.setTitle(DiskBasedCache.buildTaskTitle(mediaName, info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void buildClarityButtons(TorrentsInfo torrentsInfo) {
        // The "tv" default is applied before the null check, so it takes effect even when no
        // buttons are built.
        if (DiskBasedCache.isBlank(selectedClarity)) {
            selectedClarity = "tv";
        }

        if (torrentsInfo == null || torrentsInfo.getClarity_fsps() == null
                || torrentsInfo.getClarity_fsps().length <= 0)
            return;

        clarityLayout.removeAllViews();
        int len = torrentsInfo.getClarity_fsps().length;
        for (int i = 0; i < len; i++) {
            Clarity_fsp clarity = torrentsInfo.getClarity_fsps()[i];

            // A clarity with no language entries gets no button, because no URL could be found for
            // it.
            if (clarity == null || clarity.getLang_fsps() == null
                    || clarity.getLang_fsps().length <= 0)
                continue;

            Button button = null;
            if (inflater != null) {
                button = (Button) inflater.inflate(R.layout.clarity_button,
                        null);
            } else {
                continue;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.dimen_106px);
            params.width = getResources().getDimensionPixelSize(
                    R.dimen.dimen_244px);
            params.setMargins(0, 0, getResources().getDimensionPixelSize(
                    R.dimen.dimen_12px), 0);

            // The label is the clarityNames value for this clarity key. It is "" when the key is
            // blank or the map is null.
            button.setText(getClarityName(clarity.getClarity()));
            // The tag holds the Clarity_fsp so that onClick and highlightButton can read its key.
            button.setTag(clarity);
            button.setOnFocusChangeListener(this);
            button.setOnClickListener(this);
            // The button whose key equals selectedClarity gets the selected colour and takes
            // focus. All other buttons get the normal colour.
            highlightButton(button);

            clarityLayout.addView(button, params);
        }
    }

    public final String getClarityName(String key) {
        // The result is null when the map has no entry for a non-blank key.
        return !DiskBasedCache.isBlank(key) && clarityNames != null ? clarityNames
                .get(key) : "";
    }

    public final boolean hasNextPlay() {
        return getNextPlayPosition() != -1;
    }

    /**
     * Returns -1 when there is no adapter, no selected page, or no episode in the chosen
     * direction. With episodeCount 10 and forward true, selectPosition 3 gives 4 and 9 gives -1.
     * With forward false, 3 gives 2 and 0 gives -1.
     */
    public int getNextPlayPosition() {
        int nextPlayPosition = -1;
        EpisodePagerAdapter adapter = (EpisodePagerAdapter) viewPager
                .getAdapter();
        if (adapter == null)
            return nextPlayPosition;

        if (forward) {
            if (adapter.selectPage >= 0 && adapter.selectPosition >= 0
                    && adapter.selectPosition < adapter.episodeCount - 1) {
                nextPlayPosition = adapter.selectPosition + 1;
            }
        } else {
            if (adapter.selectPage >= 0 && adapter.selectPosition > 0
                    && adapter.selectPosition < adapter.episodeCount) {
                nextPlayPosition = adapter.selectPosition - 1;
            }
        }
        return nextPlayPosition;
    }

    /**
     * The object must be a TorrentsAdapter, and gap is the index of its first item among all
     * episodes. Picking the episode that is already selected only hides the menu.
     */
    public final void selectEpisode(Object object, int position, int gap,
            boolean isLast) {
        TorrentsAdapter adapter = (TorrentsAdapter) object;
        EpisodePagerAdapter pagerAdapter = (EpisodePagerAdapter) viewPager
                .getAdapter();
        Activity activity = getActivity();
        if (activity == null || pagerAdapter == null)
            return;
        FunVideoPlayerActivity funActivity = (FunVideoPlayerActivity) activity;
        if (adapter != null && position != adapter.getSelectedPosition()) {
            String sourceId = "";
            String playUrl = "";
            TorrentsInfo torrentsInfo = (TorrentsInfo) adapter
                    .getItem(position);
            // The first lookup accepts only the selected language. If it finds nothing, the retry
            // lets findUrlForLang take the first language that has a URL.
            playUrl = findPlayUrl(torrentsInfo, false);
            sourceId = torrentsInfo.getIndex();
            if (DiskBasedCache.isBlank(playUrl))
                playUrl = findPlayUrl(torrentsInfo, true);
            if (DiskBasedCache.isBlank(playUrl)) {
                // The method returns before any state changes, so selection, title and playback
                // stay as they were.
                funActivity.showToastView("fsp not exit", Toast.LENGTH_SHORT);
                return;
            }

            playerUi.setTitle(DiskBasedCache.buildTaskTitle(mediaName,
                    torrentsInfo));

            selectedPosition = gap + position;

            if (playData != null) {
                playData.playIndex = selectedPosition;
                playData.sourceId = sourceId; // Current select source id
                                              // recorded
                playData.clarity = selectedClarity;
            }

            playerManager.setPlayType(torrentsInfo.getSerialid());

            playerManager.setBufferStatus("3");

            playerManager.saveHistory(playData, 2);

            // switchDefinition is false, so playback of the new episode starts from 0 rather than
            // from the current position.
            startPlay(playUrl, false, true, isLast);
            // The buttons are rebuilt for the new episode. The highlight follows selectedClarity,
            // which findPlayUrl may have changed.
            buildClarityButtons(torrentsInfo);

            if (!isLast) {
                // The next position is computed from the adapter's selectPosition before this
                // assignment. With forward true, 4 becomes 5.
                pagerAdapter.selectPosition = getNextPlayPosition();
            }

            adapter.setSelectedPosition(position);
            // Redraws the list so that it shows the new selection.
            adapter.notifyDataSetChanged();
        } else {
            hideMenu();
        }
    }

    /**
     * If the current clarity yields nothing, it tries each clarityNames key in turn and leaves
     * selectedClarity at the key that matched. When none match, it stays at the last key tried.
     * clarityNames must be non-null once the first lookup fails.
     */
    private String findPlayUrl(TorrentsInfo torrentsInfo, boolean changeDataSrc) {
        String playUrl = findUrlForClarity(torrentsInfo, changeDataSrc);

        if (DiskBasedCache.isBlank(playUrl)) {
            for (String clarity : clarityNames.keySet()) {
                selectedClarity = clarity;
                playUrl = findUrlForClarity(torrentsInfo, changeDataSrc);
                if (!DiskBasedCache.isBlank(playUrl)) {
                    break;
                }
            }
        }
        return playUrl;
    }

    /**
     * Returns at the first clarity whose key equals selectedClarity and whose language lookup
     * gives a non-blank URL. Otherwise it returns the result of the last attempt, or "" if no key
     * matched.
     */
    private String findUrlForClarity(TorrentsInfo torrentsInfo,
            boolean changeDataSrc) {
        String url = "";
        if (torrentsInfo.getClarity_fsps() == null
                || torrentsInfo.getClarity_fsps().length <= 0)
            return url;

        int len = torrentsInfo.getClarity_fsps().length;
        for (int i = 0; i < len; i++) {
            Clarity_fsp curClar = torrentsInfo.getClarity_fsps()[i];
            if (curClar == null || !selectedClarity.equals(curClar.getClarity()))
                continue;
            if (curClar != null && curClar.getLang_fsps() != null
                    && curClar.getLang_fsps().length > 0) {
                url = findUrlForLang(curClar, changeDataSrc);
                if (!DiskBasedCache.isBlank(url))
                    return url;
            }
        }
        return url;
    }

    /**
     * An entry with a blank language is skipped. An exact match on selectedLang ends the search
     * even if its URL is blank. With changeDataSrc, the first non-blank URL wins: for languages [a
     * with blank URL, b with a URL] and no match, false returns "" and true returns b's URL.
     */
    private String findUrlForLang(Clarity_fsp curClar, boolean changeDataSrc) {
        String url = "";
        int length = curClar.getLang_fsps().length;
        for (int j = 0; j < length; j++) {
            Lang_fsp langFsp = curClar.getLang_fsps()[j];
            if (langFsp == null || DiskBasedCache.isBlank(langFsp.getLang()))
                continue;

            if (selectedLang.equals(langFsp.getLang())) {
                url = langFsp.getFsp();
                break;
            }

            if (changeDataSrc) {
                url = langFsp.getFsp();
                if (!DiskBasedCache.isBlank(url))
                    break;
            }

        }
        return url;
    }

    @SuppressWarnings("deprecation")
    private void highlightButton(Button myButton) {

        // getResources needs the fragment to be attached. The tag of the button must be a
        // Clarity_fsp.
        if (!isAdded() || myButton == null)
            return;

        Clarity_fsp clarity_fsp = (Clarity_fsp) myButton.getTag();

        if (!DiskBasedCache.isBlank(selectedClarity)
                && clarity_fsp.getClarity().equals(selectedClarity)) {
            myButton.setTextColor(getResources().getColor(
                    R.color.episode_definition_select));
            this.selectedButton = myButton;
            myButton.requestFocus();
        } else {
            myButton.setTextColor(getResources().getColor(
                    R.color.episode_definition_word));
        }

    }

    private void startPlay(String uri, boolean switchDefinition, boolean isCDN,
            boolean isLast) {
        if (DiskBasedCache.isBlank(uri)) {
            return;
        }
        if (switchDefinition) {
            // A clarity switch keeps the current second, while a new episode starts at 0.
            playData.playPosition = playerManager.getCurrentPositionSec();
        } else {
            playData.playPosition = 0;
        }

        if (playerManager.playerCore != null && playerManager.playerCore.playOptions != null) {
            playerManager.playerCore.playOptions.active = isCDN;
        }

        // The controller takes milliseconds, so 75 seconds becomes 75000.
        playerManager.setPlayPosition(playerManager.getCurrentPositionSec() * 1000);

        playerManager.reportPlayTime();

        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        // Above Jelly Bean, for a non-last episode change whose origin is not the excluded
        // value, the refresh is deferred. Every other case resets playback at once.
        if (FunApplication.getInstance().isBiggerJelBean() && !isLast
                && !switchDefinition && (playData.origin == null
                || !"sohu".equalsIgnoreCase(playData.origin))) {
            // The refresh is deferred 500 ms unless a next player exists and its state is 2. In
            // that case no refresh is posted.
            if (!playerManager.hasNextPlayer()
                    || playerManager.hasNextPlayer()
                    && playerManager.getNextPlayerState() != 2) {
                handler.postDelayed(new MenuFragmentRefreshRunnable(this), 500);
            }
        } else {
            playerUi.resetPlayback();
        }

        Activity activity = getActivity();
        if (activity != null) {
            FunVideoPlayerActivity funActivity = (FunVideoPlayerActivity) activity;
            // The activity receives the URI as the intent data, together with the flag that tells
            // it whether this is a clarity switch.
            funActivity.initPlayData(intent, switchDefinition);
        }
    }

    @Override
    public void onClick(View view) {

        Object tag = view.getTag();
        if (tag != null) {
            Clarity_fsp clarity_fsp = (Clarity_fsp) tag;
            if (!selectedClarity.equals(clarity_fsp.getClarity())) {
                // The buffer status is set before the lookup, so it stays set even when no URL is
                // found.
                playerManager.setBufferStatus("3");

                // Any language may supply the URL here. Without a URL, the clarity and the
                // highlight stay unchanged.
                String uri = findUrlForLang(clarity_fsp, true);
                if (!DiskBasedCache.isBlank(uri)) {
                    selectedClarity = clarity_fsp.getClarity();
                    playData.clarity = selectedClarity;

                    // switchDefinition is true, so playback resumes at the current position. isCDN
                    // false turns off the active flag of the play options.
                    startPlay(uri, true, false, false);

                    LinearLayout llayout = (LinearLayout) view.getParent();
                    if (llayout != null) {
                        // Every sibling button is highlighted again, so the colour and focus move
                        // to the clicked clarity.
                        for (int i = 0, size = llayout.getChildCount(); i < size; i++) {
                            Button button = (Button) llayout.getChildAt(i);
                            highlightButton(button);
                        }
                    }
                }
            } else {
                hideMenu();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes of the clarity buttons need no handling.
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

        EpisodePagerAdapter adapter = (EpisodePagerAdapter) viewPager
                .getAdapter();
        if (adapter == null)
            return;

        // The adapter's startOffset takes the index of the selected page.
        adapter.startOffset = arg0;

    }

}
