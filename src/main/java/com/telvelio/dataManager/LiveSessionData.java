/*
 * One long field, end_time, which stays 0 until set.
 */
package com.telvelio.dataManager;

/**
 * 直播场次 {end_time}
 */
public class LiveSessionData {
    private long end_time;

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
}
