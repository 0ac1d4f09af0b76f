/*
 * Passes the results of P2P operations to the app. Callers report each result through the instance
 * method named after it. Depending on the method, the values are forwarded to the one registered
 * listener of that kind, stored on the FSP2P instance, or both. There is one shared instance, made
 * on the first getIntance call; the context given then is kept and used to reach FSP2P. Any method
 * that takes a status sends status 1 (PointerIsNull) to the error-code listener without a null
 * check, and several of them then go on to store or forward the payload anyway.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;

import java.util.ArrayList;

/**
 * Each listener field holds at most one listener. Registering another of the same kind replaces
 * the first, and registering null turns that kind of result into a no-op wherever a null check is
 * made.
 */
public class CallBackManager {

	private static CallBackManager mInstance;
	private static String TAG = CallBackManager.class.getSimpleName();

	public static int MAX_ADD_NUM = 10;

	private OnHelloCallbackListener mOnHelloCallbackListener;
	private OnCreateBootTaskCallbackListener mOnCreateBootTaskCallbackListener;
	private OnAddTaskCallbackLinstener mOnAddTaskCallbackLinstener;
	private OnGetTaskDetailInfoCallbackLinstener mOnGetTaskDetailInfoCallbackLinstener;
	private OnGetTaskInfoCallbackLinstener mOnGetTaskInfoCallbackLinstener;
	private OnGetTaskEnumInfoCallbackLinstener mOnGetTaskEnumInfoCallbackLinstener;
	private OnGetPeerInfoCallbackLinstener mOnGetPeerInfoCallbackLinstener;
	private OnGetPeerIDCallbackLinstener mOnGetPeerIDCallbackLinstener;
	private OnGetTaskSubfileInfoCallbackLinstener mOnGetTaskSubfileInfoCallbackLinstener;
	private OnGetTaskSubfileInfoTwoCallbackLinstener mOnGetTaskSubfileInfoTwoCallbackLinstener;
	private OnGetTrackerInfoCallbackLinstener mOnGetTrackerInfoCallbackLinstener;
	private OnGetGlobleParamCallbackLinstener mOnGetGlobleParamCallbackLinstener;
	private OnMp4InfoCallbackListener mOnMp4InfoCallbackListener;
	private OnDownloadPosCallbackListerner mOnMp4DownloadPosCallbackListerner;
	private OnGetNatTypeCallbackLinstener mOnGetNatTypeCallbackLinstener;
	private OnGetDownloadFluxCallbackLinstener mOnGetDownloadFluxCallbackLinstener;
	private OnGetErrorCodeLinstener mOnGetErrorCodeLinstener;
	private OnAddVirtualTaskCallbakListener mOnAddVirtualTaskCallbakListener;
	private OnAddSmallVideoCallbakListener mOnAddSmallVideoCallbakListener;

	/**
	 * This is the only status value the result methods compare against. Every other value, such as
	 * 0 or -1, takes the success path.
	 */
	private static final int PointerIsNull = 1;

	/**
	 * Creates the instance lazily. Only the context from the first call is kept, and contexts
	 * passed on later calls are ignored.
	 */
	public static CallBackManager getIntance(Context ctx) {
		if (mInstance == null) {
			mInstance = new CallBackManager(ctx);
		}
		return mInstance;
	}

	/**
	 * Used only to look up the FSP2P instance when a result has to be stored.
	 */
	private Context mContext;

	private CallBackManager(Context cxt) {
		mContext = cxt;
	}

	/**
	 * Hello Callback
	 */
	public void setOnHelloCallbackListener(OnHelloCallbackListener l) {
		mOnHelloCallbackListener = l;
	}

	/**
	 * The state is forwarded unchanged. When no listener is set, the call is dropped.
	 */
	public void helloCallback(int state) {
		if (mOnHelloCallbackListener != null)
			mOnHelloCallbackListener.helloCallback(state);
	}

	/**
	 * createBootTaskCallback Callback
	 */
	public void setOnCreateBootTaskCallbackListener(
			OnCreateBootTaskCallbackListener l) {
		mOnCreateBootTaskCallbackListener = l;
	}

	/**
	 * Forwards the three values in the same order to the boot-task listener. With no listener set,
	 * nothing happens.
	 */
	public void createBootTaskCallback(String urlPath, String localPath, int taskid) {
		if (mOnCreateBootTaskCallbackListener != null)
			mOnCreateBootTaskCallbackListener.createBootTaskCallback(urlPath,
					localPath, taskid);
	}

	/**
	 * addTaskCallback
	 */
	public void setOnAddTaskCallbackLinstener(OnAddTaskCallbackLinstener l) {
		mOnAddTaskCallbackLinstener = l;
	}

	/**
	 * Only hands taskid to the add-task listener. Nothing else is done here.
	 */
	public void AddTask(int taskid) {
		if (mOnAddTaskCallbackLinstener != null)
			mOnAddTaskCallbackLinstener.addTaskCallback(taskid);
	}

	/**
	 * getTaskDetailInfoCallBack
	 */
	public void setOnGetTaskDetailInfoCallbackLinstener(
			OnGetTaskDetailInfoCallbackLinstener l) {
		mOnGetTaskDetailInfoCallbackLinstener = l;
	}

	public void getTaskDetailInfoCallBack(int status, Object info) {
		LogUtil.i(TAG, "getTaskDetailInfoCallBack, error code: " + status);
		// Only the status PointerIsNull goes to the error-code listener, which must already be
		// registered. Any other status is treated as success, and info is cast to
		// P2PTaskDetailInfo; null passes through as null.
		if (PointerIsNull == status) {
			mOnGetErrorCodeLinstener.getErrorCode(status);
		} else {
			if (mOnGetTaskDetailInfoCallbackLinstener != null)
				mOnGetTaskDetailInfoCallbackLinstener
						.getTaskDetaiInfo((P2PTaskDetailInfo) info);

		}
	}

	/**
	 * getTaskInfoCallBack
	 */
	public void setOnGetTaskInfoCallbackLinstener(
			OnGetTaskInfoCallbackLinstener l) {
		mOnGetTaskInfoCallbackLinstener = l;
	}

	public void getTaskInfoCallBack(int status, Object info) {
		FSP2P mP2p = FSP2P.getInstance(mContext);

		// The method does not return after reporting the error, so a list in info is still stored.
		if (PointerIsNull == status) {
			mOnGetErrorCodeLinstener.getErrorCode(status);
		}
		// Only a non-null ArrayList is handed to FSP2P. A null or non-list info leaves FSP2P as it
		// was, whatever the status.
		if (info != null && info instanceof ArrayList<?>) {
			@SuppressWarnings("unchecked")
			ArrayList<P2PTaskInfo> mInfoList = (ArrayList<P2PTaskInfo>) info;
			if (mInfoList != null)
				mP2p.setP2ptaskinfo(mInfoList);
		}

	}

	/**
	 * getPeerInfoCallback
	 */
	public void setOnGetPeerInfoCallbackLinstener(
			OnGetPeerInfoCallbackLinstener l) {
		mOnGetPeerInfoCallbackLinstener = l;
	}

	/**
	 * On success the listener receives the list only when info is an ArrayList. Otherwise nothing
	 * is delivered.
	 */
	public void getPeerInfoCallback(int status, Object info) {
		// On error the status is logged and reported, and the peer-info listener is not reached.
		if (PointerIsNull == status) {
			LogUtil.e(TAG, "getPeerInfoCallback is error "
					+ status);
			mOnGetErrorCodeLinstener.getErrorCode(status);
		} else {
			if (mOnGetPeerInfoCallbackLinstener != null) {
				// Only the container is type-checked. The elements are taken to be P2PPeerInfo
				// without checking each one.
				if (info != null && info instanceof ArrayList<?>) {
					LogUtil.i(TAG, "getPeerInfoCallback");
					@SuppressWarnings("unchecked")
					ArrayList<P2PPeerInfo> mListInfo = (ArrayList<P2PPeerInfo>) info;
					mOnGetPeerInfoCallbackLinstener.getPeerInfo(mListInfo);
				}
			}
		}
	}

	/**
	 * getTaskEnumInfoCallBack
	 */
	public void setOnGetTaskEnumInfoCallbackLinstener(
			OnGetTaskEnumInfoCallbackLinstener l) {
		mOnGetTaskEnumInfoCallbackLinstener = l;
	}

	/**
	 * status is the status, taskCount the task count and infoList the list of enum info.
	 */
	public void getTaskEnumInfoCallBack(int status, int taskCount, Object infoList) {

		if (PointerIsNull == status) {
			mOnGetErrorCodeLinstener.getErrorCode(status);
		}
		// The count is stored before the list is checked, so it is updated even on error or when
		// infoList is null.
		FSP2P.getInstance(mContext).setEumTaskNum(taskCount);
		LogUtil.i(TAG, "-----------arg2-----------"
				+ taskCount);
		@SuppressWarnings("unchecked")
		ArrayList<P2PTaskEnumInfo> list = (ArrayList<P2PTaskEnumInfo>) infoList;
		if (infoList != null && infoList instanceof ArrayList<?>) {
			LogUtil.i(TAG, "getTaskEnumInfoCallBack");
			// Only a non-null list reaches FSP2P. A null infoList leaves the stored enum list
			// untouched, while the count above has already been updated.
			FSP2P.getInstance(mContext).setmP2pTaskEnumInfos(list);
		}
		// The flag is set on every call, including error calls and calls with no list, so P2PUtils
		// records the callback as answered whatever it carried.
		P2PUtils.setEnumTaskBacked(true);
	}

	/**
	 * getPeerIDCallBack
	 */
	public void setOnGetPeerIDCallbackLinstener(OnGetPeerIDCallbackLinstener l) {
		mOnGetPeerIDCallbackLinstener = l;
	}

	/**
	 * The peer id is forwarded as given, null included.
	 */
	public void getPeerIDCallBack(String peerId) {
		if (mOnGetPeerIDCallbackLinstener != null)
			mOnGetPeerIDCallbackLinstener.getPeerIDCallBack(peerId);

	}

	/**
	 * getTaskSubFileInfoCallBack
	 */
	public void setOnGetTaskSubfileInfoCallbackLinstener(
			OnGetTaskSubfileInfoCallbackLinstener l) {
		mOnGetTaskSubfileInfoCallbackLinstener = l;
	}

	public void getTaskSubFileInfoCallBack(int status, Object info) {
		// On success, info is cast to P2PTaskSubfileInfo, and a null info reaches the listener as
		// null.
		if (PointerIsNull == status) {
			mOnGetErrorCodeLinstener.getErrorCode(status);
		} else {
			if (mOnGetTaskSubfileInfoCallbackLinstener != null)
				mOnGetTaskSubfileInfoCallbackLinstener
						.getTaskSubfileInfo((P2PTaskSubfileInfo) info);
		}

	}

	/**
	 * getTaskSubFileTwoInfoCallBack
	 */
	public void setOnGetTaskSubfileInfoTwoCallbackLinstener(
			OnGetTaskSubfileInfoTwoCallbackLinstener l) {
		mOnGetTaskSubfileInfoTwoCallbackLinstener = l;
	}

	public void getTaskSubFileTwoInfoCallBack(int status, Object info) {
		// The error is reported, but the method goes on, so a list in info is still stored below.
		if (PointerIsNull == status) {
			mOnGetErrorCodeLinstener.getErrorCode(status);
		}
		if (info != null && info instanceof ArrayList<?>) {
			LogUtil.i(TAG, "getTaskSubFileTwoInfoCallBack");
			@SuppressWarnings("unchecked")
			ArrayList<P2PTaskSubfileInfoTwo> mListInfo = (ArrayList<P2PTaskSubfileInfoTwo>) info;
			// An empty list is not stored, so FSP2P keeps the previous subfile list. For example,
			// a status 0 call with an empty ArrayList changes nothing.
			if (mListInfo != null && mListInfo.size() > 0)
				FSP2P.getInstance(mContext).setP2pTaskSubfileInfoTwo(mListInfo);
		}
	}

	/**
	 * getTrackerInfoCallBack
	 */
	public void setOnGetTrackerInfoCallbackLinstener(
			OnGetTrackerInfoCallbackLinstener l) {
		mOnGetTrackerInfoCallbackLinstener = l;
	}

	public void getTrackerInfoCallBack(int status, Object info) {

		if (PointerIsNull == status) {
			mOnGetErrorCodeLinstener.getErrorCode(status);
		}
		// This listener is reached even after an error is reported, as long as info holds a list.
		if (mOnGetTrackerInfoCallbackLinstener != null) {
			if (info != null && info instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<P2PTrackerInfo> infoList = (ArrayList<P2PTrackerInfo>) info;
				mOnGetTrackerInfoCallbackLinstener.getTrackerInfo(infoList);
			}
		}

	}

	public void setOnGetGlobleParamCallbackLinstener(
			OnGetGlobleParamCallbackLinstener l) {
		mOnGetGlobleParamCallbackLinstener = l;
	}

	/**
	 * The key and value pair goes to the listener unchanged. With no listener set, the call is
	 * dropped.
	 */
	public void getGlobleParamCallBack(int key, int value) {
		if (mOnGetGlobleParamCallbackLinstener != null) {
			mOnGetGlobleParamCallbackLinstener.getGlobleParamCallback(key,
					value);
		}
	}

	public void setOnMp4InfoCallbackListener(OnMp4InfoCallbackListener l) {
		mOnMp4InfoCallbackListener = l;
	}

	public void getMp4InfoCallBack(Object obj) {
		if (mOnMp4InfoCallbackListener != null) {
			// With no listener registered, the info is neither stored nor forwarded. With one
			// registered, only a non-null Mp4Info is stored on FSP2P.
			if (obj != null && obj instanceof Mp4Info) {
				FSP2P.getInstance(mContext).setmMp4Info((Mp4Info) obj);
			}
			// A null obj still reaches the listener, as null, after the store step has been
			// skipped.
			mOnMp4InfoCallbackListener.getMp4InfoCallback((Mp4Info) obj);
		}
	}

	public void setOnDownloadPosCallbackListerner(OnDownloadPosCallbackListerner l) {
		mOnMp4DownloadPosCallbackListerner = l;
	}
	
	/**
	 * The position object is forwarded as given, null included.
	 */
	public void getMp4DownloadPosCallBack(SetMp4TimePos obj) {
		if (mOnMp4DownloadPosCallbackListerner != null) {
			mOnMp4DownloadPosCallbackListerner.getMp4DownloadPosCallback(obj);
		}
	}

	public void setOnGetNatTypeCallbackListerner(
			OnGetNatTypeCallbackLinstener l) {
		mOnGetNatTypeCallbackLinstener = l;
	}

	/**
	 * The NAT type value is forwarded unchanged to the listener, if one is set.
	 */
	public void getNateTypeCallBack(int arg) {
		if (mOnGetNatTypeCallbackLinstener != null) {
			mOnGetNatTypeCallbackLinstener.getNatType(arg);
		}
	}

	public void setOnGetDownloadFluxCallbackListerner(
			OnGetDownloadFluxCallbackLinstener l) {
		mOnGetDownloadFluxCallbackLinstener = l;
	}

	public void getDownloadFluxCallBack(int arg) {
		// No listener check is made here, so a download-flux listener must be registered before
		// the first call.
		mOnGetDownloadFluxCallbackLinstener.getDownloadFlux(arg);
	}

	/**
	 * Every status-taking result method calls this listener on status 1 without checking for null,
	 * so it must be set before any of them can report an error.
	 */
	public void setGetErrorCodeLinstener(OnGetErrorCodeLinstener l) {
		mOnGetErrorCodeLinstener = l;
	}

	public void setAddVirtualTaskCallbackListener(
			OnAddVirtualTaskCallbakListener l) {
		mOnAddVirtualTaskCallbakListener = l;
	}

	/**
	 * Forwards taskid and urlPath to the virtual-task listener. With no listener set, nothing
	 * happens.
	 */
	public void addVirtualTaskCallback(int taskid, String urlPath) {
		if (mOnAddVirtualTaskCallbakListener != null) {
			mOnAddVirtualTaskCallbakListener.addVirtualTaskCallback(taskid, urlPath);
		}
	}

	public void setAddSmallVideoCallbackListener(OnAddSmallVideoCallbakListener l) {
		mOnAddSmallVideoCallbakListener = l;
	}
	
	/**
	 * Sends the HTTP task result to the small-video listener, keeping the order taskid, type,
	 * urlPath.
	 */
	public void addHttpTaskCallback(int taskid, int type, String urlPath) {
		if (mOnAddSmallVideoCallbakListener != null) {
			mOnAddSmallVideoCallbakListener.addSmallVideoCallback(taskid, type, urlPath);
		}
	}

	/**
	 * Every listener method in these interfaces returns an int, and this class discards each
	 * returned value.
	 */
	public interface OnAddSmallVideoCallbakListener {
		int addSmallVideoCallback(int taskid, int type, String urlPath);
	}

	public interface OnAddTaskCallbackLinstener {
		int addTaskCallback(int taskid);
	}

	public interface OnAddVirtualTaskCallbakListener {
		int addVirtualTaskCallback(int taskid,String urlPath);
	}

	public interface OnCreateBootTaskCallbackListener {
		int createBootTaskCallback(String urlPath, String localPath, int taskid);
	}

	public interface OnDownloadPosCallbackListerner {
		int getMp4DownloadPosCallback(SetMp4TimePos info);
	}

	public interface OnGetDownloadFluxCallbackLinstener {
		int getDownloadFlux(int flux);
	}

	/**
	 * This class only ever passes it the value 1, because the call is made only when the status
	 * equals PointerIsNull.
	 */
	public interface OnGetErrorCodeLinstener {
		int getErrorCode(int errorCode);
	}

	public interface OnGetGlobleParamCallbackLinstener {
		int getGlobleParamCallback(int key, int value);
	}

	public interface OnGetNatTypeCallbackLinstener {
		int getNatType(int natType);
	}

	public interface OnGetPeerIDCallbackLinstener {
		int getPeerIDCallBack(String peerId);
	}

	public interface OnGetPeerInfoCallbackLinstener {
		int getPeerInfo(ArrayList<P2PPeerInfo> listInfo);
	}

	public interface OnGetTaskDetailInfoCallbackLinstener {
		int getTaskDetaiInfo(P2PTaskDetailInfo info);
	}

	public interface OnGetTaskEnumInfoCallbackLinstener {
		int getTaskEnumInfo(ArrayList<P2PTaskEnumInfo> infoList);
	}

	public interface OnGetTaskInfoCallbackLinstener {
		int getListTaskInfo(ArrayList<P2PTaskInfo> listInfo);
	}

	public interface OnGetTaskSubfileInfoCallbackLinstener {
		int getTaskSubfileInfo(P2PTaskSubfileInfo info);
	}

	public interface OnGetTaskSubfileInfoTwoCallbackLinstener {
		int getTaskSubfileInfoTwo(ArrayList<P2PTaskSubfileInfoTwo> infoList);
	}

	public interface OnGetTrackerInfoCallbackLinstener {
		int getTrackerInfo(ArrayList<P2PTrackerInfo> infoList);
	}

	/**
	 * Receives the state passed to helloCallback, unchanged.
	 */
	public interface OnHelloCallbackListener {
		int helloCallback(int state);
	}

	/**
	 * The argument may be null, because getMp4InfoCallBack forwards a null obj as it is.
	 */
	public interface OnMp4InfoCallbackListener {
		int getMp4InfoCallback(Mp4Info info);
	}

}
