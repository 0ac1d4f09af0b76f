/*
 * Keeps a clock based on a remote timestamp instead of the device clock. setCurrentTimeMillis
 * stores the remote time together with the elapsed-realtime value at that moment, and
 * getCurrentTimeMillis adds the time elapsed since then. The single lazily built instance
 * registers for the minute-tick broadcast when constructed. Each tick, each new timestamp and each
 * start() after the first timestamp call refreshDateTime. refreshDateTime formats the time in a
 * fixed zone, splits it into date and time, queues it to the script's onTimeUpdated on the GL
 * thread and passes the time text to an optional observer. stop() unregisters the tick receiver
 * and clears the observer.
 */
package com.milavia.launcher.datetimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.utils.LogUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;

import unnamed.JsEvalRunnable;
import unnamed.RemoteTimeRunnable;
import unnamed.DiskBasedCache;
import unnamed.TimeObserver;

/**
 * 管理系统时间的类
 *
 */
public class FunDateTimer {
    private static final String          TAG                        = FunDateTimer.class.getSimpleName();
    public static final  String          DEFAULT_TIME_ZONE          = "Asia/Shanghai";
    /**
     * The pattern has one space, so splitting on a space normally yields exactly a date part and
     * an hour:minute part.
     */
    public static final  String          DATE_TIME_FORMAT           = "yyyy/MM/dd k:mm";
    private static final String          JS_REPLACE_TAG = "jsonData";
    private static final String          WHITE_SPACE                = " ";
    /**
     * Expression handed to JsEvalRunnable together with the date/time JSON object on every
     * refresh.
     */
    private static final String            datetimeCallbackHandle     = "launcher.eventCenter.onTimeUpdated(" + JS_REPLACE_TAG + ")";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FunDateTimer INSTANCE                   = null;
    private                 Calendar       mCalendar                  = null;
    private                 Context        mContext                   = null;
    private                 TimeObserver   observer;
    /**
     * Zero in either field means no remote time has been received yet. getCurrentTimeMillis then
     * returns 0.
     */
    private volatile        long           mRemoteTimeMills           = 0;
    private volatile        long           mElapsedTimeMills          = 0;
    private final           BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDateTime();
        }
    };

    private FunDateTimer(Context context) {
        mContext = context;
        // The calendar is pinned to DEFAULT_TIME_ZONE, so the formatted time ignores the device's
        // zone setting.
        mCalendar = Calendar.getInstance(TimeZone.getTimeZone(DEFAULT_TIME_ZONE));
        // Registration happens once, using the context from the first getInstance call. Contexts
        // passed to later calls are ignored.
        registerReceiver();
    }

    //时间刷新后回调上层
    public void setObserver(TimeObserver timeObserver) {
        observer = timeObserver;
    }

    /**
     * The loop argument is only logged. The instance is always created with the application
     * context.
     */
    public static final void loadDateTime(String loop) {
        LogUtils.d(TAG, "loadDateTime:" + loop);
        final FunDateTimer dateTimer = FunDateTimer.getInstance(FunApplication.getInstance());
        dateTimer.start();
    }

    public static FunDateTimer getInstance(Context context) {
        if (null == INSTANCE) {
            synchronized (FunDateTimer.class) {
                if (null == INSTANCE) {
                    INSTANCE = new FunDateTimer(context);
                }
            }
        }
        return INSTANCE;
    }

    public void start() {
        getRemoteTimeStamp();
    }

    //从远端取当前时间戳
    private void getRemoteTimeStamp() {

        // Once a timestamp exists, the extrapolated time is pushed immediately, before another
        // remote request is submitted. On the first call nothing is shown until
        // setCurrentTimeMillis arrives.
        if (mRemoteTimeMills > 0 && mElapsedTimeMills > 0) {
            refreshDateTime();
        }
        FunApplication.getInstance().executeTask(new RemoteTimeRunnable(this));
    }

    //设置当前的远程时间戳
    public void setCurrentTimeMillis(long timeMillis) {
        // Both fields are written under the class lock, which getCurrentTimeMillis also holds. A
        // reader therefore never pairs a new remote time with an old elapsed baseline.
        synchronized (FunDateTimer.class) {
            mRemoteTimeMills = timeMillis;
            mElapsedTimeMills = SystemClock.elapsedRealtime();
        }
        refreshDateTime();
    }

    //获取当前时间戳
    public long getCurrentTimeMillis() {
        synchronized (FunDateTimer.class) {
            long currentTimeMillis = 0;
            if (mRemoteTimeMills > 0 && mElapsedTimeMills > 0) {
                final long timeMillis = SystemClock.elapsedRealtime();
                // elapsedRealtime is monotonic and counts sleep, so changing the device clock does
                // not shift this result. For example, a remote time of 1,000,000 stored at elapsed
                // 5,000 gives 1,060,000 when read at elapsed 65,000.
                currentTimeMillis = timeMillis - mElapsedTimeMills + mRemoteTimeMills;
            }
            return currentTimeMillis;
        }
    }

    //注册分钟级广播
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mIntentReceiver, intentFilter);
    }

    //刷新系统时间，通知到上层
    public void refreshDateTime() {
        long currentTimeMillis = getCurrentTimeMillis();
        // With no timestamp yet (0), nothing is formatted or sent to the script.
        if (currentTimeMillis > 0) {
            mCalendar.setTimeInMillis(currentTimeMillis);
            CharSequence datetimeString = DateFormat.format(DATE_TIME_FORMAT, mCalendar);
            if (null != datetimeString) {
                try {
                    String[] dateTimeArray = datetimeString.toString().split(WHITE_SPACE);
                    if (null != dateTimeArray) {

                        JSONObject jsonObject = new JSONObject();
                        // If the split yields any count other than 2 or 3, the object stays empty.
                        // It is still sent to the script, and "time" reads as null, which the
                        // isBlank check keeps away from the observer.
                        if (dateTimeArray.length == 2) {
                            jsonObject.put("date", dateTimeArray[0]);
                            jsonObject.put("time", dateTimeArray[1]);
                        }
                        // A three-piece result has its second and third pieces rejoined with a
                        // space to form the time.
                        if(dateTimeArray.length == 3){
                            jsonObject.put("date", dateTimeArray[0]);
                            jsonObject.put("time", dateTimeArray[1] + " " +dateTimeArray[2]);
                        }
                        callBackJavaScript(datetimeCallbackHandle, jsonObject);
                        String timeString = (String) jsonObject.get("time");
                        if(null != observer && !DiskBasedCache.isBlank(timeString)){
                            observer.setTimeText(timeString);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void callBackJavaScript(String event, Object param) {
        // runOnGLThread queues the evaluation onto the cocos2d-x GL thread, so this can be called
        // from the tick receiver or a worker thread.
        Cocos2dxHelper.runOnGLThread(new JsEvalRunnable(event, param));
    }

    public void stop(){
        // INSTANCE stays set after stop. getInstance then returns this same object with no tick
        // receiver, and a second stop lets unregisterReceiver throw IllegalArgumentException.
        mContext.unregisterReceiver(mIntentReceiver);
        setObserver(null);
    }
}
