/*
 * Subclasses implement onTime. start posts a self-reposting Runnable to a main-looper Handler and
 * stop removes it, so onTime always runs on the main thread.
 */
package com.obrilor.video.mobile.p2p;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程定时器: start后每隔interval毫秒调用一次onTime, 直到stop
 */
public abstract class HandleTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long mInterval;

    private final Runnable mTick = new Runnable() {
	@Override
	public void run() {
	    // Reposting before onTime lets onTime call stop() and cancel the next tick; start(500)
	    // gives ticks near 500, 1000 and 1500 ms.
	    mHandler.postDelayed(this, mInterval);
	    onTime();
	}
    };

    protected abstract void onTime();

    public void start(long interval) {
	// Clearing first keeps a repeated start from running two tick chains at once.
	mHandler.removeCallbacks(mTick);
	mInterval = interval;
	mHandler.postDelayed(mTick, interval);
    }

    public void stop() {
	mHandler.removeCallbacks(mTick);
    }
}
