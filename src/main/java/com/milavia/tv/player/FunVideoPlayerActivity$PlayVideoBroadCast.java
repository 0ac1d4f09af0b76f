/*
 * Turns three broadcast actions into work for the owning player activity: a P2P play URL, a
 * server-time notice, or a preload URL for the next video. It reaches the activity's handler,
 * state and controller through the activity's static accessors, so those must already be built by
 * the activity's onResume. The handler and controller are checked for null before use.
 */
package com.milavia.tv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cocos.funtv.FunApplication;
import com.obrilor.player.play.domain.PlayerData;
import com.obrilor.video.mobile.p2p.client.P2pHelper;

import unnamed.DiskBasedCache;
import unnamed.PlayerController;
import unnamed.PlayerLogger;
import unnamed.RequestTags;

class FunVideoPlayerActivity$PlayVideoBroadCast extends BroadcastReceiver
{

    FunVideoPlayerActivity$PlayVideoBroadCast(FunVideoPlayerActivity funvideoplayeractivity)
    {
        super();
        activity = funvideoplayeractivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null context or intent ends the call at once, with nothing logged or forwarded.
        if(context == null || intent == null)
            return;
        String s = intent.getAction();
        (new StringBuilder("onReceive() action=")).append(s);
        if("com.obrilor.video.mobile.PLAY_P2P".equals(s))
        {
            PlayerLogger.log("\u63A5\u6536\u5230\u5185\u6838\u7684ACTION_PLAY_P2P\u7684\u5E7F\u64AD");
            s = intent.getStringExtra("playUrl");
            // A blank playUrl is dropped. Otherwise the URL goes to the shared P2P helper first,
            // and only then is message 1 queued on the activity's handler, if a handler exists
            // yet.
            if(!DiskBasedCache.isBlank(s))
            {
                P2pHelper.getInstance(context).setVideoUrl(s);
                (new StringBuilder("onReceive() playUrl=")).append(s);
                if(FunVideoPlayerActivity.getUiHandlerOf(activity) != null)
                    FunVideoPlayerActivity.getUiHandlerOf(activity).replaceMessage(1);
            }
        } else
        if(RequestTags.serverTimeTag.equals(s))
        {
            PlayerLogger.log("\u901A\u77E5\u64AD\u653E\u5668ui\uFF0C\u6839\u636E\u670D\u52A1\u5668\u8FD4\u56DE\u7684\u5B9E\u65F6\u65F6\u95F4\uFF0C\u68C0\u67E5\u76F4\u64AD\u662F\u5426\u7ED3\u675F\u4E86");
            s = intent.getStringExtra("server_time");
            (new StringBuilder("onReceive() serverTime=")).append(s);
            // The server time string becomes the object of message 13, sent only when a handler
            // exists and the string is not blank.
            if(FunVideoPlayerActivity.getUiHandlerOf(activity) != null && !DiskBasedCache.isBlank(s))
                FunVideoPlayerActivity.getUiHandlerOf(activity).replaceMessageWithObject(13, s);
        } else
        if("com.obrilor.video.mobile.PRELOAD_P2P".equals(s))
        {
            PlayerLogger.log("\u63A5\u6536\u5230P2P\u6A21\u5757\u9884\u52A0\u8F7D\u5F00\u59CB\u5E7F\u64AD");
            s = intent.getStringExtra("playUrl");
            // The preload URL is used only when it is not blank and differs from the state's
            // pageUrl; with no state, any non-blank URL passes. Example: pageUrl "a" with playUrl
            // "a" is skipped.
            if(!DiskBasedCache.isBlank(s) && (FunVideoPlayerActivity.getInfoOf(activity) == null || !s.equals(FunVideoPlayerActivity.getInfoOf(activity).pageUrl)))
            {
                (new StringBuilder("onReceive() nextUrl=")).append(s);
                if(FunVideoPlayerActivity.getManagerOf(activity) != null)
                {
                    PlayerController playercontroller = FunVideoPlayerActivity.getManagerOf(activity);
                    String tag = playercontroller.tag;
                    // Only when isBiggerJelBean holds is the URL wrapped in a PlayerData and
                    // handed to the controller's player as the next video; otherwise no next video
                    // is set.
                    if(FunApplication.getInstance().isBiggerJelBean())
                    {
                        PlayerData playerdata = new PlayerData();
                        playerdata.setmPlayUrl(s);
                        playercontroller.player.setNextVideo(playerdata);
                    } else
                    {
                        String tag1 = playercontroller.tag;
                    }
                }
            }
        }
    }

    /**
     * Owning activity, fixed at construction; every branch reaches the handler, state and
     * controller through it.
     */
    private FunVideoPlayerActivity activity;
}
