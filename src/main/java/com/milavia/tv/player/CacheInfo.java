/*
 * Compound view that shows buffering state: an optional video title, a progress bar and a
 * download-speed line, all inflated from one layout. Callers push new values through update or
 * through the individual setters.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milavia.tv.R;
import com.milavia.tv.utils.StringUtil;

public class CacheInfo extends RelativeLayout {
    private TextView mCacheProgressText;
    private SeekBar mCacheProgressBar;
    private TextView mCacheSpeedText;

    public CacheInfo(Context context) {
        super(context);
    }

    /**
     * The layout is inflated and the child views are looked up in this constructor.
     */
    public CacheInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.cache_info_view, this);
        mCacheProgressText = (TextView) findViewById(R.id.cache_progress_text);
        mCacheProgressBar = (SeekBar) findViewById(R.id.cache_progress_bar);
        mCacheSpeedText = (TextView) findViewById(R.id.cache_speed);
    }

    /**
     * The speed is always refreshed, but the bar only moves for progress of 3 or more. For
     * example, update(2, 120) shows the new speed and leaves the bar where it was.
     */
    public void update(int progress, int dlBufSpeed) {
        setSpeedText(dlBufSpeed);
        if (progress >= 3)
            setCacheBar(progress);
    }

    public void setSpeedText(int dlBufSpeed) {
        // The speed is formatted into the cache_speed string resource, which takes the integer as
        // its argument.
        mCacheSpeedText.setText(String.format(getResources().getString(R.string.cache_speed), dlBufSpeed));
    }

    /**
     * A null or empty name hides the title view instead of clearing its text, and nothing in this
     * class makes it visible again.
     */
    public void setCacheText(String videoName) {
        if (!StringUtil.isEmpty(videoName))
            mCacheProgressText.setText(videoName);
        else
            hideLoadingVideoTitle();
    }

    public void hideLoadingVideoTitle() {
        mCacheProgressText.setVisibility(View.GONE);
    }

    public void setCacheBar(int progress) {
        mCacheProgressBar.setProgress(progress);
    }
}
