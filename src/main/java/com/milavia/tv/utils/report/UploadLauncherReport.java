/*
 * Forwards one event id to MobclickAgent, with the application singleton as context and the given
 * package name as the event's extra argument.
 */
package com.milavia.tv.utils.report;

import com.cocos.funtv.FunApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 桌面的事件统计（友盟），label为应用包名
 */
public class UploadLauncherReport {

	public static void doEventUpload(String eventId, String packageName) {
		MobclickAgent.onEvent(FunApplication.getInstance(), eventId, packageName);
	}
}
