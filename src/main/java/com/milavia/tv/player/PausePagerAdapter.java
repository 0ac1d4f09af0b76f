/*
 * Splits an array of related media into pages of five for a ViewPager, each page being a GridView
 * backed by a RelatedAdapter that holds only that page's slice. instantiateItem inflates a page,
 * fills it through dataByGroup and records it in mViewLists by position, and destroyItem undoes
 * both. Tapping a grid item broadcasts the item's media URL with action
 * "com.milavia.tv.open.media" and then, when the host is a PlayerBaseActivity, calls its
 * onBackPress.
 */
package com.milavia.tv.player;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.milavia.tv.R;
import com.milavia.tv.player.entity.RelatedMedia;
import com.milavia.tv.player.states.PlayerBaseActivity;
import com.milavia.tv.utils.StringUtil;

/**
 * 暂停界面左右ViewPager列表适配器
 */
public class PausePagerAdapter extends PagerAdapter {
    public static final String TAG = "PausePageAdapter";
    /**
     * Page size used by getCount and dataByGroup; it is a double so getCount's division stays
     * fractional for Math.ceil.
     */
    public static final double EVERY_PAGE_SIX_ELEMENTS = 5.0;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private RelatedMedia[] mRelateMediaArray;

    public PausePagerAdapter(Activity act, RelatedMedia[] relate_media) {
        mActivity = act;
        mInflater = LayoutInflater.from(mActivity);
        mRelateMediaArray = relate_media;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mRelateMediaArray != null) {
            // A partly filled last page still counts: 12 items give 12 / 5.0 = 2.4, rounded up to
            // 3 pages, and a null array gives 0.
            size = (int) Math.ceil(mRelateMediaArray.length / EVERY_PAGE_SIX_ELEMENTS);
        }
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every existing page as gone on
        // notifyDataSetChanged, so all pages are rebuilt through instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.player_related_pager_adapter, null);
        GridView gv = (GridView) view.findViewById(R.id.player_related_gv);
        gv.setOnItemClickListener(new RelatedItemClickListener());

        gv.setAdapter(new RelatedAdapter(mActivity, dataByGroup(position)));
        // Pages are keyed by pager position so destroyItem can drop the same entry.
        mViewLists.put(position, view);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mViewLists.remove(position);
    }

    private SparseArray<View> mViewLists = new SparseArray<View>();

    /**
     * Copies the slice from groupNum * 5 up to (groupNum + 1) * 5, capped at the array length; for
     * 12 items, group 2 gives start 10 and end 12, so two items. Returns null for a null or empty
     * array, and any exception is printed rather than thrown.
     */
    private RelatedMedia[] dataByGroup(int groupNum) {
        RelatedMedia[] media = null;
        try {
            if (mRelateMediaArray != null && mRelateMediaArray.length > 0) {
                int start = (int) groupNum * (int) EVERY_PAGE_SIX_ELEMENTS;
                int end = 0;
                int len = mRelateMediaArray.length;
                // Only the final page can be shorter than five, so end falls back to the array
                // length there.
                if ((groupNum + 1) * (int) EVERY_PAGE_SIX_ELEMENTS <= len) {
                    end = (groupNum + 1) * (int) EVERY_PAGE_SIX_ELEMENTS;
                } else {
                    end = len;
                }
                media = new RelatedMedia[(end - start)];
                int pos = 0;
                for (int i = start; i < end; i++) {
                    media[pos] = mRelateMediaArray[i];
                    pos++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return media;
    }

    /**
     * Relies on each grid's adapter being the RelatedAdapter set in instantiateItem, since it
     * casts without checking.
     */
    class RelatedItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (parent.getAdapter() != null) {
                RelatedAdapter related_adapter = (RelatedAdapter) parent
                        .getAdapter();
                RelatedMedia relate_media = related_adapter.getItem(position);
                // Nothing happens unless the item exists, the activity is set and the media URL is
                // non-empty.
                if (relate_media != null && mActivity != null
                        && !StringUtil.isEmpty(relate_media.getMedia_url())) {
                    Intent pIntent = new Intent();
                    pIntent.putExtra("related_media_link_url",
                            relate_media.getMedia_url());
                    pIntent.setAction("com.milavia.tv.open.media");
                    mActivity.sendBroadcast(pIntent);
                    // The broadcast goes out first, then the pause screen is closed through the
                    // player's back handling.
                    if(mActivity instanceof PlayerBaseActivity) {
                        ((PlayerBaseActivity)mActivity).onBackPress();
                    }
                }
            }
        }
    }

}
