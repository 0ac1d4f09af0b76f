/*
 * Provides the item views for ExitFragment's grid of other on-air sessions, showing each session's
 * name in an inflated row. The session vector and the inflater it reads are fields that
 * EpisodeBaseAdapter supplies.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.tv.R;
import com.milavia.tv.player.entity.LiveSessionData;

import java.util.Vector;

public class LiveAdapter extends EpisodeBaseAdapter {

    public LiveAdapter(Context ctx, Vector<LiveSessionData> liveSessionVetor) {
        super(ctx, liveSessionVetor);
    }
    
    /**
     * Only swaps the backing vector. The caller must then call notifyDataSetChanged, as
     * initLivePanelData does.
     */
    public void setLiveSessionVetor(Vector<LiveSessionData> mLiveSessionVetor){
        this.mLiveSessionVetor = mLiveSessionVetor;
    }

    /**
     * Reuses convertView through a HolderView tag, so the text view is looked up only when a row
     * is first inflated.
     */
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mLayoutInflater.inflate(R.layout.live_session_item, null);
            holderView.episodeNum = (TextView) convertView.findViewById(R.id.live_session_item_tv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        LiveSessionData liveSessionInfo = (LiveSessionData) mLiveSessionVetor.get(position);
        if (liveSessionInfo != null) {
            holderView.episodeNum.setText(liveSessionInfo.getName());

        }

        return convertView;
    }

    @Override
    protected void onReachBottom() {

    }

    class HolderView {
        TextView episodeNum;
    }

}
