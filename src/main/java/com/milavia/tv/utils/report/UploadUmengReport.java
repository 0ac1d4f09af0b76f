/*
 * Sends named events to MobclickAgent without a label; reportPayLogin always sends the fixed event
 * id pay_login.
 */
package com.milavia.tv.utils.report;

import com.cocos.funtv.FunApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟事件统计
 */
public class UploadUmengReport {

	public static void doEventUpload(String eventId) {
		MobclickAgent.onEvent(FunApplication.getInstance(), eventId);
	}

	public static void reportPayLogin() {
		doEventUpload("pay_login");
	}
}
