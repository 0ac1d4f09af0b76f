/*
 * Process-wide facade over the FSP2P engine. It starts P2P playback tasks on a background thread
 * and forwards buffering events to a lazily created P2PBufferManager. It also deletes tasks other
 * than the latest played one, reports IP changes, seek positions and network requests, sets the
 * download rate limit, and downloads a config file over HTTP. Most operations read the current
 * task from P2PSeekTo's latest hash id, so they act on whatever task was last recorded there.
 */
package com.milavia.tv.p2p;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.milavia.tv.utils.StringUtil;
import com.obrilor.video.mobile.p2p.ConfigUpdateFunplayer;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.LogUtil;
import com.obrilor.video.mobile.p2p.P2PData;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.P2PTaskInfo;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.obrilor.video.mobile.p2p.P2pDataAnalysis;
import com.obrilor.video.mobile.p2p.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class P2pHelper {

	public static final String PLAYTYPE_CDN = "cdn";
	private static final String TAG = "P2pHelper";
	private Context mContext;
	private static P2pHelper mInstance = null;
	private P2PBufferManager mBufferManager;
	private String videoUrl;
	private Handler mEventHandler;
	
	/**
	 * The context from the first call is kept; later calls ignore their argument.
	 */
	public static P2pHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized (P2pHelper.class) {
				if (mInstance == null) {
					mInstance = new P2pHelper(context);
					Log.e(TAG, "new p2p instance " + mInstance.toString());
				}
			}
		}
		return mInstance;
	}

	private P2pHelper(Context context) {
		mContext = context;
	}

	/**
	 * 调用p2p,下载开始
	 */
	public void executeP2pPlay(String fspUrl, String mediaName, String clarityType) {
		// Returns at once; the URL lookup and the buffering start run on the AsyncTask thread.
		new PlayTask().execute(fspUrl, mediaName, clarityType);
	}

	public class PlayTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Expects exactly three parameters in the order URL, media name, clarity type.
			String fspUrl = params[0];
			String mediaName = params[1];
			String clarityType = params[2];

			// An empty URL skips everything, including the buffering start.
			if (!StringUtil.isEmpty(fspUrl)) {
				FSP2P.getInstance(mContext).p2pSetDownloadRate(0);
				// Rewrites only when both markers are present, so "|fn=|…|vt=1|" becomes
				// "|fn=|…|vt=0|".
				if (fspUrl.contains("|fn=|") && fspUrl.contains("|vt=1|")) {// 在线包也可以下推，时 vt =1改成vt=0
					fspUrl = fspUrl.replace("|vt=1|", "|vt=0|");
				}
				P2pDataAnalysis p2pDataAnalysis = new P2pDataAnalysis(mContext);
				P2PData p2pData = new P2PData(fspUrl, clarityType, Utils
						.getAppFilesDir(mContext), mediaName, true);
				p2pDataAnalysis.getUrlByP2p(p2pData);
				// Starts progress reporting only if setBufferProgressListener has already created
				// the manager and timer.
				onBufferbegin();
			}
			return null;
		}
	}

	/**
	 * 设置缓冲进度监听并开始查询任务状态
	 */
	public void setBufferProgressListener(P2PBufferManager.OnBufferProgressChange change) {
		// One manager is reused across listeners; attaching again resets its state.
		if (mBufferManager == null) {
			mBufferManager = new P2PBufferManager(mContext);
		}
		String playhasid = P2PSeekTo.getInstance().getmLatestHashId();
		mBufferManager.attachListenerAndStartQuery(change, playhasid);
	}
	
	public void detachBufferProgressListener() {
		if (mBufferManager != null) {
			String playhasid = P2PSeekTo.getInstance().getmLatestHashId();
			mBufferManager.detachListenerAndStopQuery(playhasid);
		}
	}
	
	public void onBufferComplete(){
		if (mBufferManager != null) {
			mBufferManager.onBufferComplete();
		}
	}
	
	public void onBufferbegin() {
		if (mBufferManager != null) {
			mBufferManager.onBufferBegin();
		}
	}

	/**
	 * 新任务与当前播放的任务不同时，删除当前播放的任务
	 * @param hashId
	 */
	public void deletePrevTaskBefore(String hashId) {
		FSP2P fsp2p = FSP2P.getInstance(mContext);
		String playhasid = P2PSeekTo.getInstance().getmLatestHashId();
		// Does nothing when the new hash is empty or matches the task being played. Otherwise the
		// current task and its file are removed, and the remaining tasks are swept.
		if (!StringUtil.isEmpty(hashId) && !hashId.equals(playhasid)) {
			fsp2p.p2pStopTask(playhasid);
			fsp2p.p2pDeleteTaskAndFile(playhasid);
			fsp2p.startP2pQueryListTaskInfo();
			deleteKernelBadTask();
			LogUtil.e("----deletePlayCompleteTask-" + playhasid);
		}
	}

	/**
	 * P2P接口，IP变化时报告内核
	 */
	public void reportKernelChangeIp() {
		FSP2P fsp2p = FSP2P.getInstance(mContext);

		String ip = fsp2p.getIPAddress();
		int ipint = Utils.ipToInt(ip);
		
		// The IP is reported to the engine only when it differs from the last one stored in FSP2P,
		// and then becomes the stored value.
		if (null != ip && !ip.equals(FSP2P.ipstring)) {
			fsp2p.p2pSetChangeIp(ipint);
			FSP2P.setIpstring(ip);
		}

	}

	/**
	 * P2P接口，删除内核中非当前播放的任务
	 */
	public void deleteKernelBadTask() {
		if (P2PUtils.isCanUseP2P()) {// 判断是否能使用P2P
			try {
				FSP2P fsp2p = FSP2P.getInstance(mContext);
				ArrayList<P2PTaskInfo> p2ptaskenuminfo = fsp2p
						.getP2ptaskinfo();
				// Walks the engine's task list and deletes each entry that is neither the latest
				// played task nor its father id.
				if (p2ptaskenuminfo != null && p2ptaskenuminfo.size() > 0) {

					for (int i = 0; i < p2ptaskenuminfo.size(); i++) {
						String hashid = p2ptaskenuminfo.get(i).getHash_id_();
						excuteDeleteTask(p2ptaskenuminfo, i, hashid);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void excuteDeleteTask(ArrayList<P2PTaskInfo> p2ptaskenuminfo,
			int i, String hashid) {
		FSP2P fsp2p = FSP2P.getInstance(mContext);
		int downloadProgress = p2ptaskenuminfo.get(i).getDownload_progress_();
		LogUtil.i("downloadProgress : " + downloadProgress);
		// Only the task hash is lower-cased before comparison; the father id check uses the hash
		// as given.
		boolean isLatestPlayTask = hashid.toLowerCase().equals(P2PSeekTo.getInstance().getmLatestHashId());
		LogUtil.e(TAG,"----isLatestPlayTask==" + isLatestPlayTask);
		LogUtil.e(TAG,"---hasid.toLowerCase()==" + hashid.toLowerCase());
		LogUtil.e(TAG,"---P2PSeekTo.getInstance().getmLatestHashId()==" + P2PSeekTo.getInstance().getmLatestHashId());
		if (!isLatestPlayTask
				&& !hashid.equals(P2PSeekTo.getInstance().getmFatherID())) {// 删除非当前播放的task
			LogUtil.e(TAG," excuteDeleteTask hashid="+hashid);
			fsp2p.p2pStopTask(hashid);
			fsp2p.p2pDeleteTaskAndFile(hashid);
			fsp2p.getP2ptaskinfo().remove(i);// 删除之后要手动从集合中删除
			fsp2p.startP2pQueryListTaskInfo();
		}
	}

	/**
	 * P2P接口，通知内核新的下载位置
	 * @param newposition
	 */
	public void seekToPostion(long newposition) {
		// Seeks are forwarded only during P2P playback, and the position is narrowed to int.
		if (P2PUtils.isP2pPlay()) {
			LogUtil.e(TAG,"seekToPostion() newposition:" + newposition);
			FSP2P fsp2p = FSP2P.getInstance(mContext);
			P2PSeekTo p2pSeekTo = P2PSeekTo.getInstance();
			fsp2p.p2pSetDownloadPosition(p2pSeekTo.getP2PHashid(), p2pSeekTo.getIndex(), (int) newposition);
		}

	}

	/**
	 * P2P接口，下载配置文件到指定的存放路径中
	 * @param job
	 */
	public Boolean downloadP2PConfig(ConfigUpdateFunplayer job) throws IOException {

		// Errors from the URL or the connection propagate as IOException before any file work
		// happens.
		URL u = new URL(job.getDownloadUrl());
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setRequestMethod("GET");
		c.connect();

		final int BUFFER = 1024;
		InputStream in;
		FileOutputStream f;
		String path = job.getPath();
		String fileName = job.getDisplayName();
		// The target directory is created if it is absent, and any failure there returns false.
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			f = null;
			in = null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// If either stream fails to open the error is only logged and the method returns false.
		try {
			in = c.getInputStream();
			f = new FileOutputStream(new File(path, fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (in != null && f != null) {
			byte[] buffer = new byte[BUFFER];
			int lenght;
			// Copies in 1 KB chunks until read returns 0 or less at the end of the stream.
			while ((lenght = in.read(buffer)) > 0) {
				f.write(buffer, 0, lenght);
			}
			f.close();
			return true;
		}
		return false;

	}
	
	/**
	 * 将网络请求地址报告给内核
	 * 
	 * @param url
	 */
	public void reportNetRequestToKernel(String url) {
		// A null URL or unusable P2P skips the report, and engine errors are only logged.
		if (P2PUtils.isCanUseP2P() && url != null) {
			try {
				FSP2P.getInstance(mContext).p2pReport(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}



	public Handler getmEventHandler() {
		return mEventHandler;
	}

	public void setmEventHandler(Handler mEventHandler) {
		this.mEventHandler = mEventHandler;
	}

	/**
	 * 设置p2p下载限速
	 * 
	 * @param maxDownloadSpeed 单位是B/s
	 */
	public void setP2PDownloadSpeedLimit(int maxDownloadSpeed) {
		// Divides by 1024 only for the log; for example, 524288 is shown as 512 KB/s.
		LogUtil.e(TAG, "setP2PDownloadSpeedLimit maxSpeed= " + (maxDownloadSpeed/1024)+" KB/s");
		FSP2P fsp2p = FSP2P.getInstance(mContext);
		fsp2p.p2pSetDownloadRate(maxDownloadSpeed);
	}

 
}
