/*
 * Runs JavaScript in the Cocos2d-x engine by posting it to the GL thread, either as a raw script
 * or as a call to the function on launcher.eventCenter named after an EventMethod constant.
 */
package com.milavia.launcher.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JavascriptCaller {

    private static final String EVENT_CENTER = "launcher.eventCenter.";

    public enum EventMethod {
        onRssiChanged,
        onNetworkChanged,
        onWifiEvent,
        onHistoryGot,
        onMediaScan,
        onThumbnailCreated, // 缩略图创建完成
        onPictureCreated // 图片保存完成
    }

    public static void callEventCenter(final EventMethod method, final String paramString) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Object paramObject = JSON.parse(paramString);
                String paramstr =
                    JSON.toJSONString(paramObject, new SerializerFeature[] {SerializerFeature.BrowserCompatible});
                StringBuffer calljs = new StringBuffer(EVENT_CENTER);
                calljs.append(method.toString());
                calljs.append("(");
                calljs.append(paramstr);
                calljs.append(")");
                Cocos2dxJavascriptJavaBridge.evalString(calljs.toString());
            }
        });
    }

    public static void evalString(final String script) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
