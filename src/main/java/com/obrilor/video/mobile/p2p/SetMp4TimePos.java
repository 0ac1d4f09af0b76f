/*
 * Read-only holder of an MP4 time position: a file index, a queried time and a key time, which the
 * class itself never assigns.
 */
package com.obrilor.video.mobile.p2p;

//Mp4信息获取
public class SetMp4TimePos {
    private int file_index_;
    private long q_time;
    private long key_time;

    public int getFileIndex() {
        return file_index_;
    }

    public long getQTime() {
        return q_time;
    }

    public long getKeyTime() {
        return key_time;
    }
}
