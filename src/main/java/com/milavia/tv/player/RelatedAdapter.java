/*
 * Fills a grid with one cell per RelatedMedia, showing its poster and the text from getName_cn.
 * Cells are recycled, with their child views cached in a HolderView kept in the cell's tag.
 * Posters load through the application's shared Volley ImageLoader.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.player.entity.RelatedMedia;
import com.milavia.tv.utils.Constans;

/**
 * 相关推荐列表适配器
 */
public class RelatedAdapter extends BaseAdapter {
    protected int mSelectPositon = -1;
    protected int mPlayPosition = -1;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected RelatedMedia[] mRelateMediaArray;
    private ImageLoader mImageLoader;


    public RelatedAdapter(Context ctx, RelatedMedia[] mRelateMedias) {
        mContext = ctx;
        mRelateMediaArray = mRelateMedias;
        mLayoutInflater = LayoutInflater.from(mContext);
        // One loader from the application object is shared by every adapter instead of each
        // creating its own.
        mImageLoader = FunApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mRelateMediaArray != null) {
            size = mRelateMediaArray.length;
        }
        return size;
    }

    @Override
    public RelatedMedia getItem(int position) {
        RelatedMedia media = null;
        if (mRelateMediaArray != null) {
            // Position must be within the array bounds; a null array yields null, which the click
            // listener checks for.
            media = mRelateMediaArray[position];
        }
        return media;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HolderView holder;
        // A cell is inflated and its children looked up only once; recycled cells reuse the holder
        // from their tag.
        if (view == null) {
            holder = new HolderView();
            view = mLayoutInflater.inflate(R.layout.player_related_item, null);
            holder.image = (NetworkImageView) view
                    .findViewById(R.id.related_image);
            // This tag is on the image itself, separate from the holder tag set on the cell.
            holder.image.setTag(Constans.TAG_VOLLEY);
            holder.name = (TextView) view.findViewById(R.id.related_name);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }
        RelatedMedia relateMedia = mRelateMediaArray[position];
        if (relateMedia != null) {
            // Without a poster URL the image shows a background colour resource; a null entry
            // leaves the recycled cell's previous image and name in place.
            if (relateMedia.getPoster() != null) {
                holder.image.setImageUrl(relateMedia.getPoster(), mImageLoader);
            } else {
                holder.image.setImageResource(R.color.related_media_item_image_bg);
            }
            holder.name.setText(relateMedia.getName_cn());
        }
        return view;
    }

    class HolderView {
        NetworkImageView image;
        TextView name;
    }
}
