/*
 * A Handler that turns kernel reply messages into calls on the CallBackManager singleton. It picks
 * the method by msg.what and passes arg1, arg2 and obj through unchanged. It runs on whichever
 * Looper the constructor receives. The context is kept only to fetch CallBackManager for each
 * message.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 内核回调的分发: FSP2P.postEventFromNative把内核的应答投递到主线程, 这里按what交给CallBackManager
 */
public class LibFSP2PEventHandler extends Handler {
	private static final String TAG = "LibFSP2PEventHandler";

	private Context mContext;

	public LibFSP2PEventHandler(Context context, Looper looper) {
		super(looper);
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		CallBackManager callBackManager = CallBackManager.getIntance(mContext);
		switch (msg.what) {
		case Constants.HELLO_RESP:
			callBackManager.helloCallback(msg.arg1);
			break;
		case Constants.ENUM_TASK_RESP:
			callBackManager.getTaskEnumInfoCallBack(msg.arg1, msg.arg2, msg.obj);
			break;
		case Constants.QUERY_TASKINFO_RESP:
			callBackManager.getTaskDetailInfoCallBack(msg.arg1, msg.obj);
			break;
		case Constants.QUERY_TASK_SIMPLE_INFO_RESP:
			callBackManager.getTaskInfoCallBack(msg.arg1, msg.obj);
			break;
		case Constants.ADD_VIRTUAL_TASK_RESP:
			// For the two add-task replies obj must be a String, or the cast throws
			// ClassCastException; a null obj passes through.
			callBackManager.addVirtualTaskCallback(msg.arg1, (String) msg.obj);
			break;
		case Constants.ADD_HTTP_TASK_RESP:
			callBackManager.addHttpTaskCallback(msg.arg1, msg.arg2, (String) msg.obj);
			break;
		default:
			// Unknown codes are logged and dropped.
			LogUtil.i(TAG, "unhandled event " + msg.what);
			break;
		}
	}
}
