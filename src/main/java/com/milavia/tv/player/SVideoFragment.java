/*
 * Shows a short-video panel inside the player activity: a title and a paged grid whose first item
 * is the current video and whose later items are its related videos, and switches playback when an
 * item or a clarity is chosen. onCreate takes the player controller, UI and state from the hosting
 * FunVideoPlayerActivity, onActivityCreated finds the related container, and setRelatedData then
 * fills relateItems and installs the pager adapter. Item clicks and clarity changes both pick a
 * play address (fsp) by matching the global PlayerState clarity against an item's files, falling
 * back to the item's own fsp, then call playAt, which hands a new Intent to the activity.
 * currentPosition is one-based and tracks which relateItems entry is playing.
 */
package com.milavia.tv.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.tv.R;
import com.telvelio.dataManager.SvideoInfo.SvideoData;
import com.telvelio.dataManager.SvideoInfo.SvideoData.SvideoFile;
import com.telvelio.dataManager.WebDataManager;

import java.lang.reflect.Field;

import unnamed.ClarityButtonsController;
import unnamed.ClarityListener;
import unnamed.DiskBasedCache;
import unnamed.GridItem;
import unnamed.PlayerController;
import unnamed.PlayerState;
import unnamed.RelateCallback;
import unnamed.SVideoShowRunnable;
import unnamed.VideoPlayerUi;

public class SVideoFragment extends Fragment implements ClarityListener,
		RelateCallback {
	/**
	 * Static accessor exposing the private related container to code outside this class.
	 */
	public static LinearLayout getRelatedContainer(SVideoFragment fragment) {
		return fragment.relatedContainer;
	}

	/**
	 * Static entry to the private clearRelatedSelection for callers holding only a fragment
	 * reference.
	 */
	public static void refreshRelated(SVideoFragment fragment) {
		fragment.clearRelatedSelection();
	}

	/**
	 * One-based slot of the playing item in relateItems, so 1 means the current video at slot 0;
	 * callers subtract 1 before indexing, and onRelateItemClick sets it to sortOrder + 1.
	 */
	public int currentPosition = 1;

	/**
	 * When null, onClaritySelected restarts the default video through playDefault instead of
	 * looking up relateItems.
	 */
	public SvideoData[] svideoData = null;

	public VideoPlayerUi playerUi;

	View rootView;

	TextView relateTitle;

	ViewPager relatePager;

	private PlayerController playerManager;

	ClarityButtonsController controller;

	/**
	 * Filled by setRelatedData: slot 0 is the current video and slot i is related video i-1; each
	 * payload is that video's SvideoFile array and each subtitle its fallback fsp.
	 */
	public GridItem[] relateItems = null;

	private LinearLayout relatedContainer;

	private PlayerState playInfo;

	private Handler uiHandler;

	/**
	 * If set, showFragment takes this view out of its current LinearLayout parent and adds it to
	 * relatedContainer.
	 */
	View pendingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A no-argument Handler binds to the looper of the thread running onCreate, so the delayed
		// runnable in showFragment runs there.
		uiHandler = new Handler();
		// Requires the host to be a FunVideoPlayerActivity, since getPlayerActivity yields null
		// for any other host.
		FunVideoPlayerActivity activity = getPlayerActivity();
		playerManager = activity.getManager();
		playerUi = activity.getUi();
		activity.getUiHandler();
		playInfo = activity.getInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.svideo_fragment, container, false);
		return rootView;
	}

	public final void setRelatedData(SvideoData data) {
		FunVideoPlayerActivity activity = getPlayerActivity();
		// Returns early when there are no related videos, the fragment is detached, or the pager
		// or title view is not set, leaving earlier items in place.
		if (data.getRelateVideo() == null || data.getRelateVideo().length <= 0
				|| activity == null || relatePager == null
				|| relateTitle == null) {
			return;
		}

		relateTitle.setVisibility(View.VISIBLE);
		// One extra slot for the current video: 4 related videos give 5 items with sortOrder 0 to
		// 4.
		relateItems = new GridItem[data.getRelateVideo().length + 1];

		// the first item is the current video itself, followed by the related ones
		relateItems[0] = new GridItem();
		relateItems[0].imageUrl = data.getPic();
		relateItems[0].title = data.getTitle();
		relateItems[0].subtitle = data.getFsp();
		relateItems[0].payload = data.getFiles();
		relateItems[0].sortOrder = 0;
		for (int il = 1; il < relateItems.length; il++) {
			relateItems[il] = new GridItem();
			relateItems[il].sortOrder = il;
			relateItems[il].imageUrl = data.getRelateVideo()[il - 1].getPic();
			new StringBuilder("SvideoData pic=")
					.append(data.getRelateVideo()[il - 1].getPic());
			relateItems[il].title = data.getRelateVideo()[il - 1].getTitle();
			new StringBuilder("SvideoData title=")
					.append(data.getRelateVideo()[il - 1].getTitle());
			relateItems[il].subtitle = data.getRelateVideo()[il - 1].getFsp();
			new StringBuilder("SvideoData title=")
					.append(data.getRelateVideo()[il - 1].getFsp());
			relateItems[il].payload = data.getRelateVideo()[il - 1].getFiles();
		}
		// Width fits five cells, each one dimension plus the spacing dimension; if these resolved
		// to 386 and 8 pixels, the width would be (386 + 8) * 5 = 1970. Five is also the count
		// passed to the adapter as 5.0F.
		ViewGroup.LayoutParams la = relatedContainer.getLayoutParams();
		la.width = (getPlayerActivity().getResources().getDimensionPixelSize(
				R.dimen.dimen_386px) + getPlayerActivity().getResources()
				.getDimensionPixelSize(R.dimen.dimen_8px)) * 5;
		relatedContainer.setLayoutParams(la);
		relatePager.setAdapter(new RelatePagerAdapter(activity, relatePager,
				relateItems, this, 5.0F, false, R.layout.svideo_related_item,
				R.id.svideo_related_image, R.id.svideo_related_name));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has set rootView; setRelatedData, hideFragment and showFragment
		// use this container without a null check, so they must run after this.
		relatedContainer = (LinearLayout) rootView
				.findViewById(R.id.svideo_fragment_related_view);
		relatedContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		relatedContainer.setFocusable(true);
		getResources().getString(R.string.player_complete_format);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the framework Fragment's private mChildFragmentManager field to null by reflection;
		// if no field has that name on the running platform, the exception is printed and detach
		// still completes.
		try {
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

	/**
	 * Returns null when detached or when the host is some other Activity type.
	 */
	FunVideoPlayerActivity getPlayerActivity() {
		FunVideoPlayerActivity activity = null;

		Activity ai = getActivity();
		if (ai != null && ai instanceof FunVideoPlayerActivity) {
			activity = (FunVideoPlayerActivity) ai;
		}

		return activity;
	}

	public final void hideFragment() {
		if (getPlayerActivity() == null) {
			return;
		}

		// The shared focus highlight is hidden first if showing, before the fragment itself is
		// hidden.
		FocusView focusView = FocusView.getInstance(getPlayerActivity());
		if (focusView.getVisibility() == View.VISIBLE) {
			focusView.hide();
		}

		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(this);
			playerUi.hideTitleLayout();
			// commitAllowingStateLoss lets the hide go through even after the activity has saved
			// its state.
			ft.commitAllowingStateLoss();

			// Related item views are removed on each hide; showFragment adds back only
			// pendingView.
			relatedContainer.removeAllViews();
		}

	}

	private void clearRelatedSelection() {
		if (relatedContainer == null || relatePager == null) {
			return;
		}

		// Each non-null pager child is cast to GridView, so every child must be one; children not
		// yet created come back null and are skipped.
		RelatePagerAdapter adapter = (RelatePagerAdapter) relatePager
				.getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			int count = adapter.getCount();
			for (int il = 0; il < count; il++) {
				View item = relatePager.getChildAt(il);
				if (item != null) {
					GridView grid = (GridView) item;
					grid.setSelection(AdapterView.INVALID_POSITION);
					grid.clearFocus();
				}
			}

			if (adapter.focusView != null) {
				adapter.focusView.hide();
			}
			// Dropping the reference leaves the adapter without a highlight until a new one is
			// set.
			adapter.focusView = null;
		}

		relatedContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public final void onRelateItemClick(GridItem item) {
		// Hides the panel first; the play address is the file whose clarity equals the global
		// PlayerState clarity, else the item's subtitle, which setRelatedData filled with that
		// video's fsp.
		hideFragment();
		boolean foundPlayFsp = false;
		String playFsp = null;
		SvideoFile[] files = (SvideoFile[]) item.payload;
		if (files != null && files.length > 0) {
			for (int jl = 0; jl < files.length; jl++) {
				if (files[jl].getClarity().equals(
						PlayerState.getInstance().clarity)) {
					foundPlayFsp = true;
					playFsp = files[jl].getFsp();
					break;
				}
			}
		}
		if (!foundPlayFsp) {
			playFsp = item.subtitle;
		}
		if (!DiskBasedCache.isBlank(playFsp)) {
			playerUi.setTitle(item.title);
			new StringBuilder("onRelateItemClick mCurrentPlayPosition=")
					.append(currentPosition);
			// Passes the slot playing so far as position and the clicked slot as index; clicking
			// related item with sortOrder 3 while slot 0 plays passes 0 and 3, then
			// currentPosition becomes 4.
			playAt(currentPosition - 1, item.sortOrder, playFsp, false);

			currentPosition = item.sortOrder + 1;
		}
	}

	/**
	 * Plays the PlayerState video at slot 0 with the file matching the current clarity, else the
	 * video's own fsp; PlayerState must hold svideoData with a non-null file array.
	 */
	public final void playDefault() {
		SvideoData data = PlayerState.getInstance().svideoData;
		String playFsp = null;
		for (int i = 0; i < data.getFiles().length; i++) {
			if (data.getFiles()[i].getClarity().equals(
					PlayerState.getInstance().clarity)) {
				playFsp = data.getFiles()[i].getFsp();
				break;
			}
		}
		if (playFsp == null) {
			playFsp = data.getFsp();
		}
		playAt(0, 0, playFsp, false);
	}

	/**
	 * A blank switchUrl does nothing. With resume true, only the current playback second is stored
	 * as playPosition; with resume false, the new slots go onto the shared SvideoData, history is
	 * saved, and stored progress is loaded for the chosen video id, where index 0 is the main
	 * video and index n is related video n-1.
	 */
	public void playAt(int position, int index, String switchUrl, boolean resume) {
		if (!DiskBasedCache.isBlank(switchUrl)) {
			if (resume) {
				PlayerState.getInstance().playPosition = playerManager
						.getCurrentPositionSec();
			} else {
				SvideoData data = PlayerState.getInstance().svideoData;
				data.setCurrentIndex(position);
				data.setIndex(index);
				playerManager.saveHistory(playInfo, 2);
				int videoId = index == 0 ? (int) data.getVideoid()
						: (int) data.getRelateVideo()[index - 1].getVideoid();
				PlayerState.getInstance().playPosition = DiskBasedCache
						.getVideoHistoryProgress(videoId);
			}
			// Both paths then pass the current position converted from seconds to milliseconds (42
			// s becomes 42000) and report play time before the new URL is sent.
			playerManager.setPlayPosition(playerManager
					.getCurrentPositionSec() * 1000);
			new StringBuilder("manager.getCurrentPosition()==")
					.append(playerManager.getCurrentPositionSec());
			playerManager.reportPlayTime();
			Intent startIntent = new Intent();
			startIntent.setData(Uri.parse(switchUrl));
			playerUi.resetPlayback();
			Activity activity = getActivity();
			if (activity != null) {
				FunVideoPlayerActivity funplayer = (FunVideoPlayerActivity) activity;
				// The host is cast without a type check; initPlayData gets the URL as Intent data
				// together with the resume flag.
				funplayer.initPlayData(startIntent, resume);
			}
		}
	}

	@Override
	public final void onClaritySelected(String clarity) {
		// Stored globally first so playDefault and later item clicks match files against the new
		// clarity.
		PlayerState.getInstance().clarity = clarity;
		if (svideoData == null) {
			playDefault();
			return;
		}

		// Looks up the slot now playing and resumes at the current time: currentPosition 2 reads
		// relateItems[1].
		String playFsp = getFspForClarity(clarity, currentPosition - 1);
		new StringBuilder("getPlayFsp=").append(playFsp);
		hideFragment();
		if (!DiskBasedCache.isBlank(playFsp)) {
			playAt(currentPosition - 1, currentPosition - 1, playFsp, true);
		}
	}

	/**
	 * Returns an empty string, leaving the title alone, while relateItems is unset. Otherwise
	 * position must be a valid slot whose payload is a non-null SvideoFile array; the matching
	 * file's fsp wins, else the slot's subtitle, and the player title is set to that slot's title.
	 */
	public final String getFspForClarity(String clarity, int position) {
		boolean foundFsp = false;
		String fsp = "";
		SvideoData data = PlayerState.getInstance().svideoData;
		new StringBuilder("clarity=").append(clarity);
		if (relateItems == null) {
			return fsp;
		}

		SvideoFile[] files = (SvideoFile[]) relateItems[position].payload;
		for (int il = 0; il < files.length; il++) {
			new StringBuilder("clarity1=").append(files[il].getClarity());
			new StringBuilder("fps1=").append(files[il].getFsp());
			if (files[il].getClarity().equals(clarity)) {
				foundFsp = true;
				fsp = files[il].getFsp();
				break;
			}
		}

		if (!foundFsp) {
			fsp = relateItems[position].subtitle;
		}

		playerUi.setTitle(relateItems[position].title);
		return fsp;
	}

	@Override
	public final void onFocusGained() {
		clearRelatedSelection();
	}

	public final void showFragment() {
		if (pendingView != null) {
			if (pendingView.getParent() != null) {
				((LinearLayout) pendingView.getParent()).removeAllViews();
			}
			relatedContainer.addView(pendingView);
		}
		FunVideoPlayerActivity activity = getPlayerActivity();
		if (activity != null) {
			WebDataManager.shouldShowDialog(5, activity);
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.show(this);
				// The container stays INVISIBLE when the transaction commits, and
				// SVideoShowRunnable receives this fragment 50 ms later.
				relatedContainer.setVisibility(View.INVISIBLE);
				uiHandler.postDelayed(new SVideoShowRunnable(this), 50L);
				playerUi.showTitleLayout();
				relatedContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				ft.commitAllowingStateLoss();

				// controller must already be assigned; its selected button, if any, gets focus
				// after the commit.
				if (controller.selectedButton != null) {
					controller.selectedButton.requestFocus();
				}
			}
		}
		// sendDelayedMessage runs even when the fragment was not shown because the host was
		// missing.
		if (playerUi != null) {
			playerUi.sendDelayedMessage();
		}
	}
}
