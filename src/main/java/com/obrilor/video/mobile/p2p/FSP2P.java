/*
 * Wraps a native P2P download library, loaded in the static block, as a process-wide singleton.
 * startP2P initializes the native service once, connects to it on the loopback address and
 * registers a hello callback. When that callback fires, it enumerates tasks, stops them on a
 * background thread, and applies the net type, upload rate and task limit. Native events arrive
 * through postEventFromNative and are queued on a main-looper handler. Polling threads read
 * eumTaskNum and a P2PUtils flag to detect enumeration results. A Java-side list of P2PTask
 * objects keyed by hash id is kept alongside, and destoryP2PKernel disconnects, releases the
 * service and clears the singleton.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obrilor.player.utils.NativeCrashHandler;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FSP2P {

	/**
	 * Returned by getCurrentSysMac when no hardware address is found or the interface scan throws
	 * SocketException; getMacAddress turns it into an empty string.
	 */
	private static final String UNKNOWN_MAC_ADDRESS = "00:00:00:00:00:00";

	private static final String TAG = "FSP2P";

	/**
	 * System.loadLibrary maps this bare name to the platform file name, so on Android it loads
	 * libfsp2p.so from the app's native library path.
	 */
	private static String FSP2PLibName = "fsp2p";

	private static final int PointerIsNotNull = 0;

	private static final int PointerIsNull = 1;;
	/**
	 * Command codes passed as iCmd to the native manageTask; each p2p* task wrapper below sends
	 * one of them, e.g. p2pStopTask sends MngStopTask (2).
	 */
	public static final int MngEnumTask = 0;
	public static final int MngBeginTask = 1;
	public static final int MngStopTask = 2;
	public static final int MngRebuildTask = 3;
	public static final int MngDelTask = 4;
	public static final int MngDelTaskAndFile = 5;
	public static final int MngSetTaskState = 10;

	/* global */
	public static final int GParamMaxDownRate = 0;
	/**
	 * Parameter ids for setGlobeParam/getGlobeParam, chosen by p2pSetMaxTask, p2pSetUploadRate,
	 * p2pSetDownloadRate and p2pSetChangeIp.
	 */
	public static final int GParamMaxUpRate = 1;
	public static final int GParamMaxTask = 6;

	public static final int GParamHttpPort = 6;
	public static final int GParamChangeIp = 7;

	/**
	 * Task limit the hello callback in startP2P sends through p2pSetMaxTask once the kernel
	 * answers.
	 */
	public static final int mMaxTaskNum = 10;
	/**
	 * Static, so the init-once check in startP2P spans instances; initialize sets it and
	 * p2pDestroy clears it.
	 */
	private static boolean mObrilorServerIsRun = false;
	/**
	 * Set by initialize to the first non-loopback IPv4 address found; stays null until initialize
	 * runs.
	 */
	public static String ipstring = null;

	private native String unimplementedStringFromJNI();

	private native int inactiveFspService(int mForceClose);

	private native void native_init(String log_path, int level);

	public native void testDump(int dumpMode);

	/**
	 * Read only by the constructor's native_init call, so a change takes effect only if made
	 * before the singleton is first built.
	 */
	public static int mJniLogLevel = 1;

	static {
		// The status is cleared first and set only after loadLibrary returns, so any failure
		// caught below leaves it false and the constructor then skips native setup.
		try {
			P2PUtils.setLoadLibStatus(false);
			System.loadLibrary(FSP2PLibName);
			P2PUtils.setLoadLibStatus(true);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e(TAG, "loadP2PLibrary status = " + P2PUtils.getLoadLibStatus());
	}

	/**
	 * Target for native events; stays null when the library is missing, and postEventFromNative
	 * then drops events.
	 */
	private LibFSP2PEventHandler mEventHandler;
	
	Context mContext = null;

	private WifiManager mWifi = null;

	private ArrayList<P2PTaskEnumInfo> mP2pTaskEnumInfos; // 系统枚举出的所有任务

	private ArrayList<P2PTaskInfo> mP2ptaskinfo;

	private ArrayList<P2PTaskSubfileInfoTwo> mP2pTaskSubfileInfoTwo;

	private Mp4Info mMp4Info;

	/**
	 * Starts at -2, which none of the polling branches (-1, 0, >0) matches, so pollers keep
	 * querying until a real count is stored.
	 */
	private int eumTaskNum = -2;

	private EventManager mEventManager;

	private CallBackManager mCallBackManager;

	/**
	 * Held by startP2P and destoryP2PKernel so connecting and teardown cannot interleave.
	 */
	private Lock mLock = new ReentrantLock();

	private int mWebserverPort = 0;

	private int mP2PConnectKernelNum = 0;

	private int mInfoCallBackNum = 0;

	/**
	 * Double-checked in getInstance, used as the monitor the polling threads notifyAll on, and
	 * reset to null by destoryP2PKernel.
	 */
	static FSP2P mInstance = null;

	/**
	 * Without the native library only the context is stored, and every native call is skipped
	 * through the load-status checks.
	 */
	private FSP2P(Context context) {
		mContext = context;
		if (!P2PUtils.getLoadLibStatus()) return;

		boolean isSuccess = false;
		try {
			Looper looper = Looper.getMainLooper();
			if (looper != null) {
				// The handler is built before native_setup, so events posted during or right after
				// setup already have somewhere to go.
				mEventHandler = new LibFSP2PEventHandler(mContext, looper);
				LogUtil.e(TAG, "native init begin dumpPath=" + Utils.getNativeLogPath(mContext));
				this.native_init(Utils.getNativeLogPath(mContext), mJniLogLevel);

				// The WeakReference handed to native code is what postEventFromNative later
				// dereferences, so native code never pins this object.
				native_setup(new WeakReference<FSP2P>(this));
				isSuccess = true;
				LogUtil.e(TAG, "native init end");
			} else {
				mEventHandler = null;
				isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		// Any failure clears the load status, so later getLoadLibStatus checks, such as those in
		// destoryP2PKernel and p2pStopTask, avoid native calls.
		if (!isSuccess) {
			P2PUtils.setLoadLibStatus(false);
		}
	}

	/**
	 * Only the first caller's context is kept; later calls get the existing instance whatever
	 * context they pass.
	 */
	public static FSP2P getInstance(Context context) {
		if (mInstance == null) {
			synchronized (FSP2P.class) {
				if (mInstance == null) {
					mInstance = new FSP2P(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Java-side task registry, separate from the native task list; every method touching it is
	 * synchronized on this instance.
	 */
	private ArrayList<P2PTask> mTasks = new ArrayList<P2PTask>();

	/**
	 * Removing the match first keeps one entry per hash id (case-insensitive) as long as tasks
	 * enter only here; the new task goes to the end.
	 */
	public synchronized void addTask(P2PTask task) {
		LogUtil.i(TAG, "addTask, hashid=" + task.getHashid());

		P2PTask existTask = getTask(task.getHashid());
		if (existTask != null) {
			mTasks.remove(existTask);
		}
		mTasks.add(task);
	}

	/**
	 * Scans the whole list and keeps the last case-insensitive match, or null; calling it from
	 * addTask re-enters the same monitor, which Java allows.
	 */
	public synchronized P2PTask getTask(String hashid) {
		P2PTask returnTask = null;
		for (P2PTask task : mTasks) {
			if (task.getHashid().equalsIgnoreCase(hashid)) {
				returnTask = task;
			}
		}
		LogUtil.i(TAG, "getTask, hashid=" + hashid + ", task=" + returnTask);
		return returnTask;
	}

	public synchronized void deleteTask(String hashid) {
		LogUtil.i(TAG, "deleteTask, hashid=" + hashid);
		P2PTask existTask = getTask(hashid);
		if (existTask != null) {
			mTasks.remove(existTask);
		}
	}

	/**
	 * Starts a thread that polls every 300 ms. With no result yet it re-sends the enumeration; on
	 * a count of 0 it wakes waiters and ends; on a positive count it first refreshes task and
	 * subfile info.
	 */
	public void sendEnumCmd() {

		Thread thread1 = new Thread() {
			@Override
			public void run() {
				while (true) {
					int taskNum = getEumTaskNum();

					// The flag is cleared before acting so each enumeration result is handled
					// once; for -1 the loop falls through to sleep and query again.
					if (P2PUtils.isEnumTaskBacked() && taskNum == -1) {
						P2PUtils.setEnumTaskBacked(false);
						LogUtil.i(TAG, " taskNum == -1 in sendEnumCmd " + taskNum);
						p2pQueryEnumTasksInfo(null);
						taskNum = getEumTaskNum();
					}

					else if (P2PUtils.isEnumTaskBacked() && taskNum == 0) {

						LogUtil.i(TAG, " taskNum == 0 in sendEnumCmd " + taskNum);
						P2PUtils.setEnumTaskBacked(false);

						try {
							// notifyAll requires holding the singleton's monitor, so waiters
							// blocked on mInstance wake only after the result is handled.
							synchronized (mInstance) {

								mInstance.notifyAll();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					else if (P2PUtils.isEnumTaskBacked() && taskNum > 0) {
						P2PUtils.setEnumTaskBacked(false);
						LogUtil.i(TAG, " taskNum >0  in sendEnumCmd" + taskNum);
						// Both list queries are issued before waking waiters, so woken threads see
						// the refresh already requested.
						startP2pQueryListTaskInfo();
						p2pQueryListTaskSubInfo();

						try {
							synchronized (mInstance) {

								mInstance.notifyAll();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						return;

					}
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					p2pQueryEnumTasksInfo(null);
				}
			}
		};

		thread1.start();

	}

	/**
	 * Waits for the task enumeration result, then stops every enumerated task.
	 */
	final void initKernelSuccess() {

		// Polls every 500 ms with the same result protocol as sendEnumCmd. Both ending branches
		// clear the P2PUtils stop-all flag, and the positive branch refreshes task lists after
		// issuing the stops.
		Thread enumThread = new Thread() {
			@Override
			public void run() {

				while (true) {
					int taskNum = getEumTaskNum();

					if (P2PUtils.isEnumTaskBacked() && taskNum == -1) {
						P2PUtils.setEnumTaskBacked(false);
						LogUtil.i(TAG, "taskNum == -1 in stopTaskOn3G" + taskNum);
						p2pQueryEnumTasksInfo(null);
						taskNum = getEumTaskNum();
					} else if (P2PUtils.isEnumTaskBacked() && taskNum == 0) {
						LogUtil.i(TAG, "taskNum == 0 in stopTaskOn3G" + taskNum);
						P2PUtils.setEnumTaskBacked(false);
						try {
							synchronized (mInstance) {
								mInstance.notifyAll();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						P2PUtils.setStopAllTask(false);
						LogUtil.i(TAG, "End stopTaskOn3G() ");
						return;
					} else if (P2PUtils.isEnumTaskBacked() && taskNum > 0) {
						P2PUtils.setEnumTaskBacked(false);
						LogUtil.i(TAG, "taskNum >0 in stopTaskOn3G " + taskNum);
						ArrayList<P2PTaskEnumInfo> enumInfosTask = getmP2pTaskEnumInfos();
						// With a null list no task is stopped, but the task-info refresh and
						// wake-up still run.
						if (enumInfosTask != null) {
							for (int index = 0; index < enumInfosTask.size(); index++) {
								String hash_id = enumInfosTask.get(index).getHash_id_son_();
								p2pStopTask(hash_id);
							}
						}
						startP2pQueryListTaskInfo();
						p2pQueryListTaskSubInfo();
						try {
							synchronized (mInstance) {
								mInstance.notifyAll();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						P2PUtils.setStopAllTask(false);
						LogUtil.i(TAG, "End stopTaskOn3G() ");
						return;
					}
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					p2pQueryEnumTasksInfo(null);
				}
			}
		};
		enumThread.start();

	}

	/**
	 * Returns false when P2P is unavailable or an exception occurs while holding the lock;
	 * otherwise true, even if the native calls report errors.
	 */
	public boolean startP2P(boolean isAsyn) {
		if (!P2PUtils.isCanUseP2P()) return false;

		boolean success = false;
		try {
			LogUtil.i(TAG, "Begin StartP2P !");
			mLock.lock();
			mCallBackManager = CallBackManager.getIntance(mContext);
			// Initialization runs once per process because mObrilorServerIsRun is static. It
			// stays set until p2pDestroy clears it.
			if (!obrilorServerIsInit()) {
				initialize();
				NativeCallback.getIntance(mContext).init();
			}
			// When already connected, nothing past the init check runs, so repeated calls neither
			// reconnect nor register a second listener.
			if (!p2pIsConnectFsService()) {
				p2pConnectFsService("127.0.0.1");
				LogUtil.i(TAG, "connect to kernel");
				// The listener is registered after the connect request but before activation; the
				// kernel's hello then drives the rest of startup.
				mCallBackManager.setOnHelloCallbackListener(new CallBackManager.OnHelloCallbackListener() {

					@Override
					public int helloCallback(int state) {

						// The enumeration is requested before initKernelSuccess starts polling, so
						// a result can already be pending on its first check.
						p2pQueryEnumTasksInfo(null);

						initKernelSuccess();
						int netType = Utils.reportNetType(mContext);
						p2pSetNetType(netType);
						// The rate is first reset to -1 and then set to 50 * 1024 = 51200 only
						// when reportNetType returns 1; every other net type keeps -1.
						p2pSetUploadRate(-1);
						if (netType == 1) {
							p2pSetUploadRate(50 * 1024);
						}

						p2pSetMaxTask(mMaxTaskNum);

						return 0;
					}
				});
				// true selects activeFspServiceBlock, false selects activeFspService.
				if (isAsyn) {
					p2pActiveFsServiceBlock();
				} else {
					p2pActiveFsService();
				}

			}
			// The lock is released on the normal path and in the catch, and success becomes true
			// only on the normal path.
			mLock.unlock();
			success = true;
		} catch (Exception e) {
			mLock.unlock();
			e.printStackTrace();
		}
		LogUtil.i(TAG, "StartP2P successfully !");
		return success;
	}

	private void initWebserverPort() {
	}

	/**
	 * Teardown runs on a new thread so the caller never waits on mLock or the native release;
	 * nothing happens when P2P is unavailable.
	 */
	public void exitP2P(final Context context) {
		if (!P2PUtils.isCanUseP2P()) return;

		try {
			Thread thread = new Thread(new Runnable() {
	
					@Override
					public void run() {
						destoryP2PKernel();
					}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects first, then releases the native service only if it was initialized. Clearing the
	 * singleton makes the next getInstance build a new object and rerun native setup.
	 */
	public void destoryP2PKernel() {
		mLock.lock();
		if (P2PUtils.getLoadLibStatus()) {
			if (p2pIsConnectFsService()) {
				p2pDisconnectFsService();
			}
			if (obrilorServerIsInit()) {
				this.p2pDestroy();
				setmInstance(null);
			}
		}
		mLock.unlock();
	}

	/**
	 * True from initialize until p2pDestroy, for every instance, because the flag is static.
	 */
	public boolean obrilorServerIsInit() {
		return mObrilorServerIsRun;
	}

	public void nativeCrash() {
		try {
			new NativeCrashHandler(mContext).handleLog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for native events: weak_thiz is the WeakReference given to native_setup. Events
	 * are dropped once the instance is collected or has no handler; what, arg1, arg2 and obj map
	 * directly into the Message.
	 */
	private static void postEventFromNative(Object weak_thiz, final int what, final int arg1, final int arg2,
			final Object obj) {
		FSP2P mp = (FSP2P) ((WeakReference) weak_thiz).get();
		if (mp == null || mp.mEventHandler == null) {
			return;
		}
		Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
		mp.mEventHandler.sendMessage(m);
	}

	public void initialize() {
		// mWifi must be set before getMacAddress, which returns "" while it is null.
		mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		String mac = getMacAddress();
		String ip = getIPAddress();
		String path = Utils.getAppFilesDir(mContext);
		int enableedata = 203;
		String uiverstr = getUiVersionName(mContext);

		LogUtil.i(TAG, "FSP2P initialize mac=" + mac + "ip=" + ip + " path=" + path + " uiVername=" + uiverstr);
		setIpstring(ip);
		try {
			// The MAC string is passed through Utils.toHexString before reaching native code.
			initializeObrilorServiceWithMacIp(Utils.toHexString(mac), ip, path, uiverstr, enableedata);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		// Set even when the native call throws UnsatisfiedLinkError, because that error is caught
		// just above.
		setmObrilorServerIsRun(true);

	}

	/**
	 * Returns "" for a null context or a failed lookup; otherwise versionName as stored in the
	 * package.
	 */
	private String getUiVersionName(Context context) {
		String version = "";
		try {
			if (context == null) return version;

			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * A null hash id returns 0 without calling native code, the same as the other task wrappers
	 * below.
	 */
	public int p2pBeginTask(String pcHashId) {
		LogUtil.i("p2pBeginTask");
		if ((pcHashId == null)) {
			return 0;
		}
		return manageTask(pcHashId, MngBeginTask, 0, false);
	}

	public int p2pStopTask(String pcHashId) {
		LogUtil.i("p2pStopTask");
		// Unlike the other wrappers, this one also skips the native call when the library is not
		// loaded, since initKernelSuccess calls it from a background thread.
		if ((pcHashId == null) || !P2PUtils.getLoadLibStatus()) {
			return 0;
		}
		return manageTask(pcHashId, MngStopTask, 0, false);
	}

	public int p2pDeleteTask(String pcHashId) {
		if ((pcHashId == null)) {

			return 0;
		}
		return manageTask(pcHashId, MngDelTask, 0, false);
	}

	public int p2pRebuildTask(String pcHashId) {
		if ((pcHashId == null)) {
			return 0;
		}
		return manageTask(pcHashId, MngRebuildTask, 0, false);
	}

	/**
	 * The Java-side registry entry is removed before the native delete, whatever that returns.
	 */
	public int p2pDeleteTaskAndFile(String pcHashId) {
		if ((pcHashId == null)) {
			return 0;
		}
		deleteTask(pcHashId);
		return manageTask(pcHashId, MngDelTaskAndFile, 0, false);
	}

	public int p2pSetTaskState(String pcHashId, int iState) {
		if ((pcHashId == null)) {
			return 0;
		}
		return manageTask(pcHashId, MngSetTaskState, iState, false);
	}

	/**
	 * Keywords may be null, as the pollers pass; the result count reaches Java through
	 * setEumTaskNum.
	 */
	public int p2pQueryEnumTasksInfo(String pcKeywords) {

		return manageTask(pcKeywords, MngEnumTask, 0, false);

	}

	/**
	 * The native result is discarded; this always returns 0.
	 */
	public int p2pManageTask(String pcHashId, int iCmd, int iCmdParam, boolean isFullInfo) {
		manageTask(pcHashId, iCmd, iCmdParam, isFullInfo);
		return 0;
	}

	public int p2pSetMaxTask(int param) {
		LogUtil.e("----p2pSetMaxTask-------" + param);
		return setGlobeParam(GParamMaxTask, param);
	}

	public void p2pActiveFsService() {
		activeFspService();
	}

	public void p2pActiveFsServiceBlock() {
		activeFspServiceBlock();
	}

	public void p2pInactiveFspService(int mForceClose) {
		inactiveFspService(mForceClose);
	}

	/**
	 * The flag is cleared before release, so obrilorServerIsInit already reads false while the
	 * service is being released.
	 */
	public void p2pDestroy() {
		setmObrilorServerIsRun(false);
		releaseObrilorSercice();
		LogUtil.i(TAG, "p2pDestroy, releaseObrilorSercice() !");
	}

	/**
	 * Prefers the Wi-Fi connection MAC. When WifiInfo is missing or reports an empty MAC, it falls
	 * back to scanning interfaces, where the unknown placeholder becomes "".
	 */
	public String getMacAddress() {
		String macAdd = "";
		if (mWifi == null) return macAdd;
		try {
			WifiInfo info = mWifi.getConnectionInfo();
			if (info == null || TextUtils.isEmpty(info.getMacAddress())) {
				macAdd = getCurrentSysMac();
				if (UNKNOWN_MAC_ADDRESS.equals(macAdd)) {
					macAdd = "";
				}
			} else {
				macAdd = info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAdd;
	}

	/**
	 * Skips wildcard, non-IPv4, loopback and link-local addresses. A site-local match records the
	 * interface's hardware address and keeps scanning, while another match ends only the inner
	 * loop. Later interfaces can therefore overwrite the result, including with a null address.
	 */
	public static final String getCurrentSysMac() {
		StringBuffer macBuffer = new StringBuffer();
		byte[] macAddress = null;
		try {
			Enumeration<NetworkInterface> nInterfaces = NetworkInterface.getNetworkInterfaces();
			while (nInterfaces.hasMoreElements()) {
				NetworkInterface ni = nInterfaces.nextElement();
				Enumeration<InetAddress> inetAddress = ni.getInetAddresses();

				while (inetAddress.hasMoreElements()) {
					InetAddress ia = inetAddress.nextElement();
					if (ia.isAnyLocalAddress() || !(ia instanceof Inet4Address) || ia.isLoopbackAddress()) {
						continue;
					}
					if (ia.isSiteLocalAddress()) {
						macAddress = ni.getHardwareAddress();
						continue;
					} else if (ia.isLinkLocalAddress()) {
						continue;
					} else {
						macAddress = ni.getHardwareAddress();
						break;
					}
				}
			}
			if (macAddress != null) {
				for (int i = 0; i < macAddress.length; i++) {
					macBuffer.append(parseByte(macAddress[i]));
				}
				// Each byte adds a trailing colon, which substring drops: six bytes give 18
				// characters, trimmed to 17. A zero-length address makes substring throw, and the
				// generic catch then yields the placeholder.
				return macBuffer.substring(0, macBuffer.length() - 1);
			}
		} catch (SocketException e) {
			e.printStackTrace();
			return UNKNOWN_MAC_ADDRESS;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return UNKNOWN_MAC_ADDRESS;
	}

	/**
	 * Keeps the last two hex digits plus a colon: byte 0x0a gives "000a:" and then "0a:", while
	 * byte -85 gives "00ffffffab:" and then "ab:".
	 */
	private static String parseByte(byte b) {
		String s = "00" + Integer.toHexString(b) + ":";
		return s.substring(s.length() - 3);
	}

	/**
	 * Returns the first non-loopback IPv4 address in enumeration order, link-local included, or ""
	 * when none is found or the scan throws.
	 */
	public String getIPAddress() {
		String ipAddress = "";
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface intf = networkInterfaces.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						if (inetAddress != null && inetAddress.getHostAddress() != null) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipAddress;
	}

	public int p2pQueryListTaskInfo() {
		if (!P2PUtils.isCanUseP2P()) return 0;
	
		return queryListTaskInfo();
	}

	public int p2pQueryListTaskSubInfo() {
		if (!P2PUtils.isCanUseP2P()) return 0;
	
		return queryListTaskSubInfo();
	}

	public int p2pQueryTaskDetailInfo(String pcHashId) {

		return queryTaskDetailInfo(pcHashId);

	}

	public int p2pQueryTrackerInfo(String pcHashId) {

		return queryTrackerInfo(pcHashId);
	}

	public int p2pQueryPeerInfo(String pcHashId) {

		return queryPeerInfo(pcHashId);
	}

	/**
	 * -1 is the value the hello callback sends before optionally applying a cap.
	 */
	public int p2pSetUploadRate(int mRate) {
		if (!P2PUtils.isCanUseP2P()) return 0;
	
		return setGlobeParam(GParamMaxUpRate, mRate);

	}

	public int p2pSetDownloadRate(int mRate) {
		if (!P2PUtils.isCanUseP2P()) return 0;
	
		return setGlobeParam(GParamMaxDownRate, mRate);

	}

	/**
	 * Applies the same value to both directions, each going through its own availability check.
	 */
	public void p2pSetRate(int mRate) {
		p2pSetUploadRate(mRate);
		p2pSetDownloadRate(mRate);

	}

	public int p2pSetChangeIp(int localPeerId) {
		return setGlobeParam(GParamChangeIp, localPeerId);
	}

	public int p2pSetGlobeParam(int iParam, int lValue) {
		return setGlobeParam(iParam, lValue);
	}

	public int p2pGetGlobeParam(int iParam) {

		return getGlobeParam(iParam);

	}

	/**
	 * Returns -1 when the native method cannot be linked.
	 */
	public int p2pSetNetType(int nettype) {

		int state = -1;
		try {
			state = setNetType(nettype);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

		return state;
	}

	public int p2pGetPeerId() {

		return getPeerId();

	}

	public void p2pDisconnectFsService() {
		disconnectFsService();
	}

	public boolean p2pIsConnectFsService() {
		boolean isConnected = isconnectFsService();
		return isConnected;
	}

	public int p2pConnectFsService(String ip) {
		return connectFsService(ip);

	}

	/**
	 * A null file name is ignored; the native return value is dropped.
	 */
	public void p2pSetDownloadPosition(String filename, int filesize, int position) {

		if ((filename == null)) return;

		setDownloadPosition(filename, filesize, position);
		return;

	}

	public void p2pAddVirtualTask(String localpath, String clipid, int filesize, int lInitialPosition, long videoTotalDuration) {

		addVirtualTask(localpath, clipid, filesize, lInitialPosition, videoTotalDuration);
	}

	public void p2pAddHttpTask(String url, String browser_cookie, int file_size) {
		addHttpTask(url, browser_cookie, file_size);

	}

	public void p2pReport(String strUrl)
	{
		p2p_report(strUrl);
	}

	public void p2pAddLiveTask(String url, String browser_cookie, int file_size, long videoTotalDuration) {
		addLiveTask(url, browser_cookie, file_size, videoTotalDuration);
	}

	/**
	 * Besides the native preload request, it records a PRELOAD_TASK in the Java-side registry,
	 * replacing any entry with the same hash id.
	 */
	public void p2pAddNextPlayTask(String cdn_url, String referer, String clip_hash_id, int clip_size, long videoTotalDuration) {

		addNextPlayTask(cdn_url, referer, clip_hash_id, clip_size, videoTotalDuration);
		addTask(new P2PTask(cdn_url, "预加载任务", P2PTask.PlayType.PRELOAD_TASK));
	}

	public ArrayList<P2PTaskInfo> getP2ptaskinfo() {
		return mP2ptaskinfo;
	}

	public void setP2ptaskinfo(ArrayList<P2PTaskInfo> p2ptaskinfo) {
		this.mP2ptaskinfo = p2ptaskinfo;
	}

	public Mp4Info getmMp4Info() {
		return mMp4Info;
	}

	public void setmMp4Info(Mp4Info mMp4Info) {
		this.mMp4Info = mMp4Info;
	}

	public void startP2pQueryListTaskInfo() {

		p2pQueryListTaskInfo();

	}

	public ArrayList<P2PTaskSubfileInfoTwo> getP2pTaskSubfileInfoTwo() {
		return mP2pTaskSubfileInfoTwo;
	}

	public void setP2pTaskSubfileInfoTwo(ArrayList<P2PTaskSubfileInfoTwo> p2pTaskSubfileInfoTwo) {
		this.mP2pTaskSubfileInfoTwo = p2pTaskSubfileInfoTwo;
	}

	public ArrayList<P2PTaskEnumInfo> getmP2pTaskEnumInfos() {
		return mP2pTaskEnumInfos;
	}

	/**
	 * initKernelSuccess reads this list to find the hash ids to stop, and tolerates null.
	 */
	public void setmP2pTaskEnumInfos(ArrayList<P2PTaskEnumInfo> p2pTaskEnumInfos) {
		this.mP2pTaskEnumInfos = p2pTaskEnumInfos;
	}

	/**
	 * Polled by sendEnumCmd and initKernelSuccess to detect enumeration results.
	 */
	public int getEumTaskNum() {
		return eumTaskNum;
	}

	public void setEumTaskNum(int eumTaskNum) {
		this.eumTaskNum = eumTaskNum;
	}

	private native int queryListTaskInfo();

	private native int queryListTaskSubInfo();

	private final native void native_setup(Object fsp2pTo_this);

	private native int queryTaskDetailInfo(String pcHashId);

	private native int queryTrackerInfo(String pcHashId);

	private native int queryPeerInfo(String pcHashId);

	private native int setDownloadPosition(String szFileName, int iFileSize, int iPos);

	private native void addVirtualTask(String url,String httpcookie, int file_size, int iPos, long videoTotalDuration);

	/**
	 * Shared native entry for every task command; iCmd takes one of the Mng* codes above.
	 */
	private native int manageTask(String pcHashId, int iCmd, int iCmdParam, boolean isFullInfo);

	private native int initializeObrilorServiceWithMacIp(String mac, String ip, String datapath, String uiver, int enableDatacompute);

	private native int activeFspService();

	private native int activeFspServiceBlock();

	private native int releaseObrilorSercice();

	private native int getPeerId();

	private native void disconnectFsService();

	private native void upload_user_feedback_info();

	private native boolean isconnectFsService();

	private native int connectFsService(String ip);

	private native int setNetType(int nettype);

	private native int getGlobeParam(int iParam);

	private native int setGlobeParam(int iParam, int lValue);

	private native void p2p_report(String url);
	
	private native void addNextPlayTask(String cdn_url, String referer, String clip_hash_id, int clip_size, long videoTotalDuration);

	public static FSP2P getmInstance() {
		return mInstance;
	}

	/**
	 * destoryP2PKernel passes null here, so the next getInstance constructs a fresh instance.
	 */
	public static void setmInstance(FSP2P mInstance) {
		FSP2P.mInstance = mInstance;
	}

	public static String getIpstring() {
		return ipstring;
	}

	public static void setIpstring(String ipstring) {
		FSP2P.ipstring = ipstring;
	}

	public static boolean ismObrilorServerIsRun() {
		return mObrilorServerIsRun;
	}

	public static void setmObrilorServerIsRun(boolean mObrilorServerIsRun) {
		FSP2P.mObrilorServerIsRun = mObrilorServerIsRun;
	}

	private native void addHttpTask(String url, String browser_cookie, int file_size);

	private native void addLiveTask(String url, String browser_cookie, int file_size, long videoTotalDuration);

}
