/*
 * Shared base for episode list adapters. It holds either an episode array or a vector of live
 * sessions, depending on which constructor is used, and answers count and item lookups from
 * whichever one is set. It also tracks a selected position and a playing position for subclasses
 * to highlight. When the last row is about to be drawn it calls a hook, then hands row building to
 * the subclass.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milavia.tv.player.entity.EpisodeInfo;
import com.milavia.tv.player.entity.LiveSessionData;

import java.util.Vector;

public abstract class EpisodeBaseAdapter extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mLayoutInflater;

    /**
     * Filled by the array constructor, while the vector is filled by the other; count and item
     * lookups check the array first.
     */
    protected EpisodeInfo[] mEpisodeInfos;

    protected Vector<LiveSessionData> mLiveSessionVetor;

    /**
     * -1 means that no row is selected.
     */
    protected int mSelectPositon = -1;

    protected int mPlayPosition = 0;

    public EpisodeBaseAdapter(Context context, Vector<LiveSessionData> liveSessionVetor) {
        mContext = context;
        mLiveSessionVetor = liveSessionVetor;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public EpisodeBaseAdapter(Context context, EpisodeInfo[] episodeInfos) {
        mContext = context;
        mEpisodeInfos = episodeInfos;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setSelectPositon(int selectPosition) {
        mSelectPositon = selectPosition;
    }

    public void setmPlayPosition(int play) {
        this.mPlayPosition = play;
    }

    public int getmPlayPosition() {
        return mPlayPosition;
    }

    @Override
    public int getCount() {
        int count = 0;
        // With neither source set, the count stays 0.
        if (mEpisodeInfos != null) {
            count = mEpisodeInfos.length;
        } else if (mLiveSessionVetor != null) {
            count = mLiveSessionVetor.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when neither source is set; a position out of range still throws from the
        // array or the vector.
        return mEpisodeInfos != null ? mEpisodeInfos[position] : (mLiveSessionVetor != null ? mLiveSessionVetor
                .get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This runs on every getView for the last row, so onReachBottom can fire more than once
        // when the list redraws; with a count of 0 it never fires.
        if (position == getCount() - 1) {
            onReachBottom();
        }
        return getViewItem(position, convertView, parent);
    }

    protected abstract View getViewItem(int position, View convertView, ViewGroup parent);

    protected abstract void onReachBottom();

}
