/*
 * Reads the saved current-play record off the UI thread, parses its JSON into a PlayerInfo and
 * passes the result to a registered callback on the UI thread. The record is deleted once it is
 * read, and also when reading or parsing throws, so a stored entry is consumed at most once. The
 * callback gets null when nothing was stored or parsing failed.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.milavia.tv.player.entity.PlayerInfo;
import com.milavia.tv.utils.StringUtil;
import com.milavia.tv.webkit.LocalStorageDao;

/**
 * @ClassName: AsynReadDbData.java
 * @Description: 异步读取本地存储中的当前播放信息，读取后将其删除。
 */
public class AsynReadDbData extends AsyncTask<Object, Void, PlayerInfo> {
    /**
     * Optional listener; if it is never set, the result of the read is dropped.
     */
    private AsynUIData mAsynUIData;

    /**
     * @param mAsynUIData 获取数据异步回调接口
     * @Description: 设置获取数据异步回调接口
     */
    public void setmAsynUIData(AsynUIData mAsynUIData) {
        this.mAsynUIData = mAsynUIData;
    }

    @Override
    protected PlayerInfo doInBackground(Object... params) {
        PlayerInfo mPlayerInfo = null;
        // The first argument must be a Context; this cast runs before the try block, so a wrong
        // argument never reaches the cleanup below.
        Context mContext = (Context) params[0];
        LocalStorageDao mLocalStorageDao = LocalStorageDao.getInstance(mContext);
        try {
            String json = mLocalStorageDao.getItem("currentPlayInfo");
            if (!StringUtil.isEmpty(json)) {
                mPlayerInfo = JSON.parseObject(json, PlayerInfo.class);
                mLocalStorageDao.removeItem("currentPlayInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed record is removed so that later reads do not fail on it again.
            mLocalStorageDao.removeItem("currentPlayInfo");
        }
        return mPlayerInfo;
    }

    @Override
    protected void onPostExecute(PlayerInfo mPlayerInfo) {
        if (mAsynUIData != null) {
            mAsynUIData.initUiCallBackData(mPlayerInfo);
        }
    }

    public interface AsynUIData {
        void initUiCallBackData(PlayerInfo mPlayerInfo);
    }
}
