/*
 * Shows episodes either as date-only text cells or as image cards with a title, task name, picture
 * and selection outline. The display type in effect when a row is first inflated decides its
 * layout. The selected position drives the outline and the playing position drives the title
 * colour.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.player.entity.EpisodeInfo;
import com.milavia.tv.utils.Constans;

public class EpisodeVarietyAdapter extends EpisodeBaseAdapter {

    /**
     * Only GRID_TEXT is tested below, so GRID_IMAGE and LIST both get the image layout.
     */
    public static final int DISPLAY_TYPE_GRID_IMAGE = 1;
    public static final int DISPLAY_TYPE_GRID_TEXT = 2;
    public static final int DISPLAY_TYPE_LIST = 3;

    /**
     * Text cells are the default. Changing the type later does not rebuild existing rows, because
     * recycled rows keep the layout and holder they were inflated with.
     */
    private int mDisplayType = DISPLAY_TYPE_GRID_TEXT;

    private ImageLoader mImageLoader;

    public EpisodeVarietyAdapter(Context context, EpisodeInfo[] episodeInfos) {
        super(context, episodeInfos);
        // Loader shared from the application; image rows are left without a picture when it is
        // null.
        mImageLoader = FunApplication.getInstance().getImageLoader();
    }

    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            if (mDisplayType == DISPLAY_TYPE_GRID_TEXT) {
                convertView = mLayoutInflater.inflate(R.layout.episode_variety_item_date, null);
                holderView.date = (TextView) convertView.findViewById(R.id.variety_date);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.episode_variety_item_image, null);
                holderView.image = (NetworkImageView) convertView.findViewById(R.id.variety_image);
                holderView.image.setTag(Constans.TAG_VOLLEY);
                holderView.date = (TextView) convertView.findViewById(R.id.variety_date);
                holderView.name = (TextView) convertView.findViewById(R.id.variety_name);
                holderView.stroke = (ImageView) convertView.findViewById(R.id.variety_item_stroke);
            }

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        EpisodeInfo episodeInfo = mEpisodeInfos[position];

        if (episodeInfo != null) {
            // Text rows fill only the date field, since holders built for text rows have no name,
            // image or outline views.
            if (mDisplayType == DISPLAY_TYPE_GRID_TEXT) {
                holderView.date.setText(episodeInfo.getTitle());
            } else {
                holderView.date.setText(episodeInfo.getTitle());
                holderView.name.setText(episodeInfo.getTaskname());
                if (mImageLoader != null) {
                    // Without a picture URL the image gets a background colour, so a recycled row
                    // does not keep the previous episode's picture.
                    if(episodeInfo.getPicurl() != null) {
                        holderView.image.setImageUrl(episodeInfo.getPicurl(), mImageLoader);
                    } else {
                        holderView.image.setImageResource(R.color.related_media_item_image_bg);
                    }
                }
                // The outline follows mSelectPositon. For example, with it at 2 only row 2's
                // outline is selected, and at -1 none is.
                if (mSelectPositon == position) {
                    holderView.stroke.setSelected(true);
                } else {
                    holderView.stroke.setSelected(false);
                }
            }
        }

        // This runs even for null entries, so the playing row is always coloured.
        if (mPlayPosition == position) {
            holderView.date.setTextColor(mContext.getResources().getColor(R.color.episode_definition_select));
        } else {
            holderView.date.setTextColor(mContext.getResources().getColor(R.color.episode_definition_word));
        }

        return convertView;
    }

    @Override
    protected void onReachBottom() {
    }

    class HolderView {
        TextView date;
        TextView name;
        NetworkImageView image;
        ImageView stroke;
    }

}
