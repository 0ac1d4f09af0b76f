/*
 * Overlay for playback failures that shows one of two panels: a playback-error panel when a
 * network is available, and a no-network panel otherwise. Retry buttons ask the hosting player
 * activity to retry, and back buttons finish that activity. The views and the host are looked up
 * in onActivityCreated, after onCreateView has inflated the layout, so showOnErrorView and
 * hideErrorFragment need that lookup done first. Both of them return without doing anything when
 * the fragment is not attached to a PlayerBaseActivity.
 */
package com.milavia.tv.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.tv.R;
import com.milavia.tv.p2p.P2pHelper;
import com.milavia.tv.player.states.PlayerBaseActivity;
import com.milavia.tv.utils.NetWorkUtil;
import com.obrilor.video.mobile.p2p.LogUtil;
import com.obrilor.video.mobile.p2p.P2PSeekTo;

public class ErrorFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ErrorFragment";
    private View mRoot;
    private Button mNONetBackBtn;
    private Button mNoNetRetryBtn;
    private Button mPlayErrorBackBtn;
    private Button mPlayErrorRetryBtn;
    private RelativeLayout mPlayerErrorTipLayout;
    private LinearLayout mNONetTipLayout;
    /**
     * Host cached by initView; it is null when the fragment sits in another kind of activity, and
     * then clicks only log.
     */
    private PlayerBaseActivity mActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must come after onCreateView, because it searches the inflated root, and before
        // addlistener, which uses the buttons found here.
        initView();
        addlistener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.player_error_layout, container, false);
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        // Each panel's retry id falls into the shared retry branch and each back id into the
        // shared finish branch.
        switch (v.getId()) {
            case R.id.no_net_retry_btn: // fall through
            case R.id.player_error_retry_btn:
                if (mActivity != null)
                    mActivity.retryPlayOnError();
                // Logged even when there is no host to retry.
                LogUtil.e(TAG, "onClick() retryPlayOnError();");
                break;
            case R.id.no_net_back_btn: // fall through
            case R.id.player_error_back_btn:
                LogUtil.e(TAG, "onClick() player_error_back_btn");
                if (mActivity != null)
                    mActivity.finish();
                break;
        }
    }

    private void initView() {
        mNONetBackBtn = (Button) mRoot.findViewById(R.id.no_net_back_btn);
        mNoNetRetryBtn = (Button) mRoot.findViewById(R.id.no_net_retry_btn);
        mPlayErrorBackBtn = (Button) mRoot.findViewById(R.id.player_error_back_btn);
        mPlayErrorRetryBtn = (Button) mRoot.findViewById(R.id.player_error_retry_btn);
        mPlayerErrorTipLayout = (RelativeLayout) mRoot.findViewById(R.id.play_error_tip_rl);
        mNONetTipLayout = (LinearLayout) mRoot.findViewById(R.id.no_net_layout);
        mActivity = getCurrentActivity();
    }

    private void addlistener() {
        mNoNetRetryBtn.setOnClickListener(this);
        mNONetBackBtn.setOnClickListener(this);
        mPlayErrorBackBtn.setOnClickListener(this);
        mPlayErrorRetryBtn.setOnClickListener(this);
    }

    /**
     * Returns null when the fragment is detached or when its host is not a player activity.
     */
    private PlayerBaseActivity getCurrentActivity() {
        PlayerBaseActivity act = null;
        Activity a = this.getActivity();
        if (a != null && a instanceof PlayerBaseActivity) {
            act = (PlayerBaseActivity) a;
        }
        return act;
    }

    public void showOnErrorView() {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity == null) return;
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.show(this);
        // The panel is chosen by connectivity at the moment of the call, and focus moves to that
        // panel's retry button. Only the playback-error path clears the host's isPlayError flag.
        if (NetWorkUtil.isNetworkAvailable(activity)) {
            mPlayerErrorTipLayout.setVisibility(View.VISIBLE);
            mPlayErrorRetryBtn.requestFocus();
            mNONetTipLayout.setVisibility(View.GONE);
            activity.isPlayError = false;
        } else {
            mNONetTipLayout.setVisibility(View.VISIBLE);
            mNoNetRetryBtn.requestFocus();
            mPlayerErrorTipLayout.setVisibility(View.GONE);
        }
        // The show is committed even after the activity has saved its state, but then it can be
        // lost when state is restored.
        mFragmentTransaction.commitAllowingStateLoss();
        // Each time the error view is shown, the latest P2P task hash is reported through
        // P2pHelper.
        P2pHelper.getInstance(activity).reportNetRequestToKernel("showOnErrorView() current play task hashid is==" + P2PSeekTo.getInstance().getmLatestHashId());
    }

    public void hideErrorFragment() {
        PlayerBaseActivity activity = getCurrentActivity();
        if (activity == null) return;
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // The fragment is only hidden, not removed, so it keeps its views for the next
        // showOnErrorView.
        mFragmentTransaction.hide(this);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
