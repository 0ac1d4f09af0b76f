/*
 * A lazily created singleton whose init registers three listeners on CallBackManager. Every reply
 * that carries a usable local URL is turned into an intent for the player. Preload replies are
 * broadcast directly, while play replies go through P2PUtils.waitBufferComplete.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 注册内核任务应答的监听: 内核给出本地播放地址后, 以PLAY_P2P(播放)或PRELOAD_P2P(预加载)广播通知播放器
 */
public class NativeCallback {
	private static final String TAG = "NativeCallback";

	private static NativeCallback mInstance;

	private Context mContext;

	public static NativeCallback getIntance(Context context) {
		// Only the first caller's context is kept; later calls return the same instance and ignore
		// their argument.
		if (mInstance == null) {
			mInstance = new NativeCallback(context);
		}
		return mInstance;
	}

	private NativeCallback(Context context) {
		mContext = context;
	}

	public void init() {
		CallBackManager callBackManager = CallBackManager.getIntance(mContext);
		callBackManager.setGetErrorCodeLinstener(new CallBackManager.OnGetErrorCodeLinstener() {
			@Override
			public int getErrorCode(int errorCode) {
				LogUtil.e(TAG, "kernel error code " + errorCode);
				// The kernel error code is only logged.
				return 0;
			}
		});
		callBackManager.setAddVirtualTaskCallbackListener(new CallBackManager.OnAddVirtualTaskCallbakListener() {
			@Override
			public int addVirtualTaskCallback(int taskid, String urlPath) {
				// Virtual task replies are always treated as playback, never as preload.
				sendPlayUrl(P2PTask.PlayType.PLAY_TASK, taskid, urlPath);
				return 0;
			}
		});
		callBackManager.setAddSmallVideoCallbackListener(new CallBackManager.OnAddSmallVideoCallbakListener() {
			@Override
			public int addSmallVideoCallback(int taskid, int type, String urlPath) {
				// type is used as an ordinal of P2PTask.PlayType, so 0 selects its first constant;
				// the kernel's numbering must follow the enum order.
				sendPlayUrl(P2PTask.PlayType.values()[type], taskid, urlPath);
				return 0;
			}
		});
	}

	private void sendPlayUrl(P2PTask.PlayType type, int taskid, String url) {
		LogUtil.i(TAG, "task " + taskid + " " + type + " url=" + url);
		// A negative task id or an empty URL is logged above but sends nothing.
		if (taskid < 0 || TextUtils.isEmpty(url)) {
			return;
		}
		if (type == P2PTask.PlayType.PRELOAD_TASK) {
			Intent intent = new Intent(P2PUtils.PRELOAD_P2P_CAST);
			intent.putExtra(P2PUtils.PLAY_P2P_URL, url);
			mContext.sendBroadcast(intent);
		} else {
			Intent intent = new Intent(P2PUtils.PLAY_P2P_CAST);
			intent.putExtra(P2PUtils.PLAY_P2P_URL, url);
			// The play intent is not broadcast here; waitBufferComplete receives it together with
			// the current hash id from P2PSeekTo.
			P2PUtils.waitBufferComplete(P2PSeekTo.getInstance().getP2PHashid(), mContext, intent);
		}
	}
}
