/*
 * Parses one JSON string off the main thread into a model class chosen by the media type, then on
 * the main thread copies the parsed fields into the shared PlayerState and hands it to the player
 * activity. The activity is held weakly, so a task that outlives it does nothing; it also stops if
 * the activity is exiting or parsing gave null. Execute it with exactly one String argument.
 */
package unnamed;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.milavia.tv.player.FunVideoPlayerActivity;
import com.telvelio.dataManager.LiveMediaInfo;
import com.telvelio.dataManager.MediaPageInfo;
import com.telvelio.dataManager.SvideoInfo;

import java.lang.ref.WeakReference;

public final class MediaInfoParseTask extends AsyncTask<Object, Void, Object> {
	private final String className = getClass().getName();
	/**
	 * Weak so the pending task does not keep a finished activity alive.
	 */
	private WeakReference<FunVideoPlayerActivity> activityRef;
	/**
	 * -1 skips parsing; 1 parses live data, 2 short video, and any other value, including 3, a
	 * media page.
	 */
	private int mediaType; // 类型ID( 0=影片 1=直播 2=小视频 )
	private PlayerState playerState;

	public MediaInfoParseTask(FunVideoPlayerActivity activity, int mediaType, PlayerState stateIns) {
		this.activityRef = new WeakReference<FunVideoPlayerActivity>(activity);
		this.mediaType = mediaType;
		playerState = stateIns;
	}

	// 在子线程中处理业务,子线程中只执行该方法
	@Override
	protected final Object doInBackground(Object... params) {
		if (this.activityRef.get() == null)
			return null;

		PlayerLogger.log("异步操作，解析json串");
		FunVideoPlayerActivity activity = this.activityRef.get();

		// 解析json串为json对象
		Object jsonObj = null;

		// A wrong argument count or type yields null, which onPostExecute treats as nothing to do.
		if (params == null || params.length != 1 || !(params[0] instanceof String)) {
			return jsonObj;
		}

		if (mediaType == -1) {
			jsonObj = null;
		} else if (mediaType == 1) { // 直播播放页
			LiveMediaInfo liveInfo = JSON.parseObject((String) params[0], LiveMediaInfo.class);
			jsonObj = liveInfo;
		} else if (mediaType == 2) { // 小视频播放页
			SvideoInfo svInfo = JSON.parseObject((String) params[0], SvideoInfo.class);
			jsonObj = svInfo;
		} else {
			// Example: types 0 and 3 both end here with a MediaPageInfo.
			MediaPageInfo mpLI = JSON.parseObject((String) params[0], MediaPageInfo.class);
			jsonObj = mpLI;
		}

		return jsonObj;
	}

	// activity主线程执行,接收子线程处理业务完成后,要向用户界面返回UI结果时
	@Override
	protected final void onPostExecute(Object jsonObj) {
		FunVideoPlayerActivity activity = this.activityRef.get();
		if (activity == null || activity.exiting) {
			return;
		}

		PlayerLogger.log("解析json串完成，转协议数据为格式数据");

		// Null from a bad argument, type -1 or an empty parse leaves PlayerState untouched.
		if (jsonObj == null) {
			return;
		}

		// The flags follow the requested type, not the parsed class; type 3 sets isOther while its
		// fields are still filled from the MediaPageInfo branch.
		playerState.mediaType = mediaType;

		playerState.isSvideo = (mediaType == 2);
		playerState.isOther = (mediaType == 3);
		playerState.isLive = (mediaType == 1);
		playerState.isMedia = (mediaType == 0);

		if (jsonObj instanceof MediaPageInfo) {
			MediaPageInfo mpi = (MediaPageInfo) jsonObj;
			playerState.mediaId = mpi.getMediaid();
			playerState.mediaName = mpi.getName_cn();
			playerState.mediaPageInfo = mpi;
			playerState.clarityMap = mpi.getClarity_map();
			playerState.mediaKind = mpi.getMtype();
			playerState.isFinished = mpi.getIsfinish();
			mpi.getRelate_media();
			playerState.torrents = mpi.getTorrents();
			playerState.vipType = mpi.getVip_type();

		} else if (jsonObj instanceof LiveMediaInfo) {
			LiveMediaInfo lmi = (LiveMediaInfo) jsonObj;
			// The live response must carry a data object, since its name and kind are read from
			// it.
			playerState.liveData = lmi.getData();
			playerState.mediaName = playerState.liveData.getName();
			playerState.mediaKind = playerState.liveData.getMtype();

		} else if (jsonObj instanceof SvideoInfo) {
			SvideoInfo svideoInfo = (SvideoInfo) jsonObj;
			playerState.svideoData = svideoInfo.getData();
			playerState.mediaId = svideoInfo.getMediaId();
			playerState.mediaName = svideoInfo.getName();
			playerState.mediaKind = svideoInfo.getMtype();
		}

		if (activity != null) {
			// Called only after every field above is set, so the activity receives a filled state.
			activity.initUiCallBackData(playerState);
		}

	}

}
