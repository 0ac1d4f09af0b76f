/*
 * Wraps one app's JSON record so it can be sorted in the app list and written back with its
 * download state.
 */
package com.milavia.launcher.apps;

import com.alibaba.fastjson.JSONObject;

/**
 * 应用管理列表的一项：下载中的应用按下载顺序排在前面，其余按最近使用时间排列
 */
public class AppInfo implements Comparable<AppInfo> {
    public String packageName;
    public long date;
    public int downloadState = -1;
    public int downloadIndex = -1;

    private JSONObject mInfo;

    public AppInfo(JSONObject info) {
        mInfo = info;
        packageName = info.getString("packageName");
    }

    public JSONObject toJSONObject() {
        // Writes into the wrapped object itself, which is also what is returned.
        mInfo.put("downloadState", downloadState);
        return mInfo;
    }

    @Override
    public int compareTo(AppInfo another) {
        if (downloadIndex >= 0 || another.downloadIndex >= 0) {
            if (downloadIndex < 0) {
                return 1;
            }
            if (another.downloadIndex < 0) {
                return -1;
            }
            return downloadIndex - another.downloadIndex;
        }
        return date == another.date ? 0 : date > another.date ? -1 : 1;
    }
}
