/*
 * Shows buffering state for the player: two text lines, a progress seek bar and a download-speed
 * line, inflated from a layout. The static bufferThreshold is shared by all instances. setBitrate
 * recomputes it and also clears the per-instance byte and timing counters.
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

import unnamed.DiskBasedCache;

public class CacheInfoRelativeLayout extends RelativeLayout {

	/**
	 * The default of 1 MiB is 1,048,576 bytes. It is static, so a change made through one instance
	 * holds for all.
	 */
	public static long bufferThreshold = 1*1024*1024;


	private TextView progressText1;
	private TextView progressText2;
	private SeekBar progressBar;
	private TextView speedText;
	public final String tag = this.getClass().getName() ;

	public long bufferedBytes = 0;
	public long playedBytes = 0 ;
	public long totalSize = -1 ;
	public long lastSpeedSample = 0 ;
	public long lastUpdateTime = 0 ;






	/**
	 * Inflates no layout and leaves every view field null, so only instances built with attributes
	 * can use the setters.
	 */
	public CacheInfoRelativeLayout(Context context) {
		super(context);
	}

	public CacheInfoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cache_info_view, this);

		progressText1 = (TextView) this.findViewById(R.id.cache_progress_text1);
		progressText2 = (TextView) this.findViewById(R.id.cache_progress_text2);
		progressBar = (SeekBar) this.findViewById(R.id.cache_progress_bar);
		speedText = (TextView) this.findViewById(R.id.cache_speed);
	}

	public final void setCacheProgress(int bufferProgress, int finalBitrateInKBytes) {
		setSpeedText(finalBitrateInKBytes);
		// A negative progress updates the speed text only and leaves the bar where it was.
		if (bufferProgress >= 0) {
			setCacheBar(bufferProgress);
		}
	}

	public void setSpeedText(int finalBitrateInKBytes) {

		// Speeds of 10 or less show the low-speed tip instead of a number: 11 is formatted, 10
		// shows the tip.
		if (finalBitrateInKBytes > 10) {
			String speedTextContent = String.format(
					getResources().getString(R.string.cache_speed),
					finalBitrateInKBytes);
			speedText.setText(speedTextContent);
		} else {
			speedText.setText(getResources().getString(R.string.cache_speed_low_tip));
		}
	}

	public void setCacheText(String line1, String line2) {
		if (!DiskBasedCache.isBlank(line1)){
			progressText1.setText(line1);
			// The second line is set only when the first is not blank. A blank second line leaves
			// the old second line as it was.
			if (!DiskBasedCache.isBlank(line2)){
				progressText2.setVisibility(View.VISIBLE);
				progressText2.setText(line2);
			}
		} else {
			hideCacheText();
		}
	}

	public final void hideCacheText() {
		progressText1.setVisibility(View.GONE);
		progressText2.setVisibility(View.GONE);
	}



	public void setCacheBar(int p) {
		progressBar.setProgress(p);
	}

	public final void resetStats() {

		bufferedBytes = 0;
		playedBytes = 0;
		totalSize = -1;
		lastSpeedSample = 0;
		lastUpdateTime = 0;
	}

	public void setBitrate(long avgBitRateInBytePerS) {

		new StringBuilder().append("bitrate:").append(avgBitRateInBytePerS);
		resetStats() ;
		// Zero restores the 1 MiB default. Otherwise the threshold is ten times the rate: 200,000
		// B/s gives 2,000,000 bytes.
		if (avgBitRateInBytePerS == 0) {
			bufferThreshold = 1024 * 1024 ;
		} else {
			bufferThreshold = avgBitRateInBytePerS * 10 ;
			new StringBuilder().append("THRESHOLD_BUFFERED_DATA_SIZE:").append(bufferThreshold);
		}
	}
}
