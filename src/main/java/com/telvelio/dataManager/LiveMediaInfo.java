/*
 * Holder for the live page response. The end time is reached by data, then getCurLiveSessionData,
 * then getEnd_time. Each level is null until set, so callers must check every step before
 * chaining.
 */
package com.telvelio.dataManager;

/**
 * 直播播放页 {data:{name, mtype, cur_live_session_data:{end_time}}}
 */
public class LiveMediaInfo {
    private LiveMediaData data;

    public LiveMediaData getData() {
        return data;
    }

    public void setData(LiveMediaData data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without a LiveMediaInfo instance. It holds name and mtype
     * as strings and the current session as a LiveSessionData.
     */
    public static class LiveMediaData {
        private String name;
        private String mtype;
        private LiveSessionData curLiveSessionData;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMtype() {
            return mtype;
        }

        public void setMtype(String mtype) {
            this.mtype = mtype;
        }

        public LiveSessionData getCurLiveSessionData() {
            return curLiveSessionData;
        }

        public void setCurLiveSessionData(LiveSessionData curLiveSessionData) {
            this.curLiveSessionData = curLiveSessionData;
        }
    }
}
