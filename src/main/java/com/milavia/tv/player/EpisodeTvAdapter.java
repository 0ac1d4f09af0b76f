/*
 * Lists episodes from an array as single text cells that show each episode's index. The cell at
 * the playing position gets the select colour and every other cell gets the normal word colour.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.tv.R;
import com.milavia.tv.player.entity.EpisodeInfo;

public class EpisodeTvAdapter extends EpisodeBaseAdapter {

    public EpisodeTvAdapter(Context context, EpisodeInfo[] episodeInfos) {
        super(context, episodeInfos);
    }

    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        HolderView holderView;
        // Rows are inflated once and then reused through the holder kept in the tag, so each
        // reused row has its colour and its text set again below.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mLayoutInflater.inflate(R.layout.episode_adapter, null);
            holderView.episodeNum = (TextView) convertView.findViewById(R.id.episode_adatper_tv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        if (mPlayPosition == position) {
            holderView.episodeNum.setTextColor(mContext.getResources().getColor(R.color.episode_definition_select));
        } else {
            holderView.episodeNum.setTextColor(mContext.getResources().getColor(R.color.episode_definition_word));
        }

        EpisodeInfo episodeInfo = mEpisodeInfos[position];
        // A null entry leaves the row's text unchanged.
        if (episodeInfo != null) {
            holderView.episodeNum.setText(episodeInfo.getIndex());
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
