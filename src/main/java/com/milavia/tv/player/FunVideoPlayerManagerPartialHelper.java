/*
 * Runs a small-window video inside a Cocos2d-x scene by way of one lazily built instance. That
 * instance holds the widget index, the rectangle, the torrent list and the playback metadata.
 * Static entry points read the play parameters, start P2P playback of an fsp URL and drive the
 * widget through Cocos2dxVideoHelper. When a clip completes, onCompletion picks the next torrent
 * by ending type, or saves history and removes the widget. The constructor, onPrepared,
 * onCompletion and the polling methods share static report objects, and the polling methods detect
 * stalls by comparing the player position between calls. Those report fields are assigned only in
 * the constructor, so getInstance must have run before any static method that touches them.
 */
package com.milavia.tv.player;

import android.content.Context;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.obrilor.video.mobile.p2p.client.P2PBufferManager;
import com.obrilor.video.mobile.p2p.client.P2pHelper;
import com.telvelio.dataManager.MediaPageInfo;
import com.telvelio.dataManager.WebDataManager;

import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fun.launcher.download.NetworkReceiver;

import unnamed.AppContext2;
import unnamed.DiskBasedCache;
import unnamed.FunHistoryDao;
import unnamed.ReportAssistant;
import unnamed.ReportParams;

public class FunVideoPlayerManagerPartialHelper implements P2PBufferManager.OnBufferProgressChange{
	
	/**
	 * -1 means no widget exists. showVideoViewAndPlay creates one when it sees -1, and
	 * removeVideoWidget sets it back to -1.
	 */
	public int mVideoViewIndex = -1;
	public IPlayerInterface mObrilorPlayer;
	/**
	 * Holds left, top, width and height in Rect's left, top, right and bottom slots.
	 * setVideoViewPositionAndSize writes them in that order and setVideoRect receives them in the
	 * same order, so right carries the width, not an edge.
	 */
	public Rect mVideoSize = new Rect(0, 0, 0, 0);
	/**
	 * Array of entries, each read for "index", "fsp" and "clarity". It must be set before
	 * saveHistory or onCompletion, which call length() on it.
	 */
	private JSONArray  mTorrents = null;
	/**
	 * Holds an entry's "index" string, not its array position. getIndexInTorrentsByIndex maps it
	 * to a position.
	 */
	private String mPlayingIndex;
	private int    mPlayingDuration = 0;
	private String mMeidaId = "";
	private String mOrigin  = "";
	private String mEndingType = "";
	private P2pHelper mP2pHelper;
	private final String TAG = getClass().getName();
	/**
	 * Poll state for refreshBufferStatus. lastPosition is -1 until the first poll, and synchronize
	 * is true only on the poll right after that first one.
	 */
	int lastPosition = -1;
	boolean stuckHappen = false;
	int historyPosition = -1;
	boolean synchronize = false;
	
	/**
	 * Separate poll state of the same shape for refreshBufferStatusForFailure, so the two
	 * detectors don't disturb each other.
	 */
	int lastPositionForFailure = -1;
	boolean stuckHappenForFailure = false;
	int historyPositionForFailure = -1;
	boolean synchronizeForFailure = false;
	private static FunVideoPlayerManagerPartialHelper sInstance;
	private static AppContext2 mReportHelper;
	private static ReportAssistant mReportAssistant;
	/**
	 * Becomes true once a first-buffer report has been sent, either from onPrepared or from the
	 * error path. Stall durations are added and reported only after that.
	 */
	public static boolean isFirstBuffer = false;
	/**
	 * Hash id of the last fsp URL started. onPrepared reuses it for the recommend report.
	 */
	private static String mP2pHashId;
	
	/**
	 * Models for which isDeviceSupportWindowVideo returns false. The match is exact and
	 * case-sensitive.
	 */
	private static String[] DEVICES_NOT_SUPPORT_WINDOW_VIDEO = new String[]{
		"X701B","MagicBox2","mt8127_box_p1v1"
	};
	
	
	/**
	 * Registers this instance as the P2P buffer progress listener, builds the report helper and
	 * stamps the start times. onCompletion restamps the same fields when the next clip starts.
	 */
	private FunVideoPlayerManagerPartialHelper() {
		mPlayingIndex = "";
		mEndingType   = "";
		mTorrents 	  = null;
		mMeidaId	  = "";
		mOrigin		  = "";
		mP2pHelper = P2pHelper.getInstance(FunApplication.getInstance());
		mP2pHelper.setBufferProgressListener(this);
		mReportHelper = ReportUtil.initFbufferAndPlaytmReport();
		mReportAssistant = mReportHelper.reportAssistant;
		mReportHelper.firstBufferReportInfo.bufferTime = System.currentTimeMillis();
		mReportHelper.playTimeReportInfo.realWatchTime = System.currentTimeMillis();
		mReportAssistant.firstBufferTime = System.currentTimeMillis();
		// TrafficStats.getTotalRxBytes exists from API 8 on, so on older systems the
		// received-bytes baseline is left unset.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mReportAssistant.currentNetRate = TrafficStats.getTotalRxBytes();
		}
	}
	
	public static FunVideoPlayerManagerPartialHelper getInstance() {
        if (null == sInstance) {
        	sInstance = new FunVideoPlayerManagerPartialHelper();
        }
        return sInstance;
    }
	
	public void setObrilorPlayer(IPlayerInterface player) {
		mObrilorPlayer = player;
	}
	
	public void setObrilorPlayerType(int palyerType) {
		// For example, type 2 gives "xiaochuangkou_2".
		mReportAssistant.playerType = "xiaochuangkou_" + String.valueOf(palyerType);
	}
	
	public IPlayerInterface getObrilorPlayer() {
		return mObrilorPlayer;
	}
	
	/**
	 * Records the clarity and sets the P2P flag before checking the URL. A URL that doesn't start
	 * with "fsp" therefore changes only those values and clears the helper's video URL, and starts
	 * nothing.
	 */
	public static void startP2pPlay(String fspUrl, String clarity) {
		mReportAssistant.clarity = ReportUtil.getClartityReportType(clarity);
		P2PUtils.setP2pPlay(true);
		P2pHelper p2pHelper = getInstance().mP2pHelper;
		p2pHelper.setVideoUrl("");
		if (null != fspUrl && null != fspUrl && fspUrl.startsWith("fsp")) {
			mReportAssistant.retryCount = 2;
			String url = fspUrl.toString();
			// The mn field is taken from the raw URL before completeFspFields rewrites it, and the
			// rewritten URL is what goes to executeP2pPlay.
			String mnUrl = DiskBasedCache.extractMnField(url);
			mP2pHashId = P2PUtils.getP2PHashIdByFspurl(url);
			mReportAssistant.infoHashId = mP2pHashId;
			mReportAssistant.serverIp = "127.0.0.1";
			
			mReportHelper.firstBufferReportInfo.infoHash = mP2pHashId;
			url = DiskBasedCache.completeFspFields(url, (String) null, (MediaPageInfo) null);
			// Clears the earlier task for this hash before the new one is started.
			p2pHelper.deletePrevTaskBefore(mP2pHashId);
			p2pHelper.executeP2pPlay(url, null, mnUrl, clarity);
		}
	}
	
	public static void stopP2pPlay() {
		// History must be saved before stopping, because saveHistory writes only while
		// Cocos2dxVideoHelper.isPlaying() is true.
		saveHistory();
		Cocos2dxVideoHelper.stopVideo(getInstance().mVideoViewIndex);
	}
	
	public static void showVideoViewAndPlay(String videoUrl) {
		P2pHelper.getInstance(FunApplication.getInstance()).setVideoUrl(videoUrl);
		
		String Logmsg = "showVideoViewAndPlay[" + videoUrl + "]";
		
		// The first call creates a widget and keeps its index. Later calls reuse the widget and
		// make it visible again.
		int index = getInstance().mVideoViewIndex;
		if (index == -1) {
			getInstance().mVideoViewIndex = Cocos2dxVideoHelper.createVideoWidget();
			index = getInstance().mVideoViewIndex;
		}else{
			Cocos2dxVideoHelper.setVideoVisible(index, true);
		}
		
		Cocos2dxVideoHelper.setVideoUrl(index, 1, videoUrl);
		Cocos2dxVideoHelper.startVideo(index);
		
		// Applies the stored rectangle after the start call, so a size set while no widget existed
		// takes effect here.
		Rect videoSize = getInstance().mVideoSize;
		Cocos2dxVideoHelper.setVideoRect(index, videoSize.left, videoSize.top, videoSize.right, videoSize.bottom);
		Cocos2dxVideoHelper.setVideoKeepRatioEnabled(index, true);
	}
	
	public static void removeVideoWidget() {
		int index = getInstance().mVideoViewIndex;
		// The next showVideoViewAndPlay creates a new widget.
		if (index != -1) {
			Cocos2dxVideoHelper.removeVideoWidget(index);
			getInstance().mVideoViewIndex = -1;
		}
	}
	
	/**
	 * Goes through getInstance, so it returns the singleton's helper even when called on another
	 * object.
	 */
	public P2pHelper getP2PHelper() {
		return getInstance().mP2pHelper;
	}
	
	/**
	 * 设置播放界面的位置和大小
	 * @param left
	 * @param top
     * @param width
	 * @param height
	 */
	public static void setVideoViewPositionAndSize(int left, int top, int width, int height) {
	    // The index may still be -1 here. The rectangle is stored anyway and showVideoViewAndPlay
	    // applies it again later.
	    int index = getInstance().mVideoViewIndex;
	    
	    getInstance().mVideoSize = new Rect(left, top, width, height);
	    Rect videoSize = getInstance().mVideoSize;
	    Cocos2dxVideoHelper.setVideoRect(index, videoSize.left, videoSize.top, videoSize.right, videoSize.bottom);
	}
	
	public static void setVideoViewVisible(boolean visible) {
	    Cocos2dxVideoHelper.setVideoVisible(getInstance().mVideoViewIndex, visible);
	}
	
	public static void startPlay(int left, int top, int width, int height, int duration, String url, String clarity) {
	    // Sets the rectangle and duration first, then starts P2P. The duration is the stored
	    // starting value, and onCompletion resets it to 0 for each following clip.
	    FunVideoPlayerManagerPartialHelper.setVideoViewPositionAndSize(left, top, width, height);
	    
	    FunVideoPlayerManagerPartialHelper.getInstance().setPlayingDuration(duration);
	    FunVideoPlayerManagerPartialHelper.startP2pPlay(url, clarity);
	}
	
	public void setTorrents(JSONArray torrents) {
		mTorrents = torrents;
	}
	
	public JSONArray getTorrents() {
		return mTorrents;
	}
	
	public void _setPlayingIndex(String index) {//TODO 是普通函数 但 与静态getPlayingIndex有冲突 故改怪了
		mPlayingIndex = index;
	}
	
	public String _getPlayingIndex() {
		return mPlayingIndex;
	}
	
	public void setPlayingDuration(int duration) {
		mPlayingDuration = duration;
	}
	
	public int  getPlayingDuration() {
		return mPlayingDuration;
	}
	
	public void setMediaId(String mediaId) {
		mMeidaId = mediaId;
	}
	
	public String getMediaId() {
		return mMeidaId;
	}
	
	public void setOrigin(String origin) {
		mOrigin = origin;
	}
	
	public String getOrigin() {
		return mOrigin;
	}
	
	public void setEndingType(String endingType) {
		mEndingType = endingType;
	}
	
	public String getEndingType() {
		return mEndingType;
	}
	
	/**
	 * Expects "dimension" (leftMargin, topMargin, width, height), a "torrents" array and "control"
	 * (startingTorrentIndex, startingTorrentDuration, endingType, mediaId, origin, mtype,
	 * serialid). Any missing key returns early. The torrents are stored before "control" is read,
	 * so a later failure leaves the new list in place beside the old metadata.
	 */
	public static void startPlay(String ParamsJsonstr) {
		JSONObject paramsJson = null;
		JSONArray torrents = null;
		int left, top, width, height;
		String startingTorrentIndex;
		int duration;
		String fsp, clarity;
		String endingType;
		String mediaId;
		String origin;
		String mediaType;
		String serialId;
		try {
			paramsJson = new JSONObject(ParamsJsonstr);
		
			JSONObject dimension = paramsJson.getJSONObject("dimension");
			torrents = paramsJson.getJSONArray("torrents");
			FunVideoPlayerManagerPartialHelper.getInstance().setTorrents(torrents);
			JSONObject control = paramsJson.getJSONObject("control");
			
			left = dimension.getInt("leftMargin");
			top = dimension.getInt("topMargin");
			width = dimension.getInt("width");
			height = dimension.getInt("height");

			startingTorrentIndex = control.getString("startingTorrentIndex");
			duration = control.getInt("startingTorrentDuration");
			endingType = control.getString("endingType");
			mediaId = control.getString("mediaId");
			origin = control.getString("origin");
			mediaType = control.getString("mtype");
			serialId = control.getString("serialid");
			
			// Example: entries with index "1", "2" and "3", and startingTorrentIndex "2", give
			// position 1. An unknown index falls back to position 0.
			int index = getIndexInTorrentsByIndex(startingTorrentIndex);
			fsp = torrents.getJSONObject(index).getString("fsp");
			clarity = torrents.getJSONObject(index).getString("clarity");
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		FunVideoPlayerManagerPartialHelper.setVideoViewPositionAndSize(left, top, width, height);
		String Logmsg = "index_refractor setTorrents[" + torrents + "]";
		Logmsg = "index_refractor _setPlayingIndex[" + startingTorrentIndex + "]";
		FunVideoPlayerManagerPartialHelper.getInstance()._setPlayingIndex(startingTorrentIndex);
		FunVideoPlayerManagerPartialHelper.getInstance().setPlayingDuration(duration);
		FunVideoPlayerManagerPartialHelper.getInstance().setEndingType(endingType);
		FunVideoPlayerManagerPartialHelper.getInstance().setMediaId(mediaId);
		FunVideoPlayerManagerPartialHelper.getInstance().setOrigin(origin);
		
		// Playback starts only when both fsp and clarity are non-empty. The metadata and report
		// fields are recorded either way.
		if (!TextUtils.isEmpty(fsp) && !TextUtils.isEmpty(clarity)) {
			FunVideoPlayerManagerPartialHelper.startP2pPlay(fsp, clarity);
		}
		mReportAssistant.mediaId = mediaId;
		mReportAssistant.mediaType = mediaType;
		mReportAssistant.serialId = serialId;
	}
	
	/**
	 * A lookup that finds no match falls back to position 0. For an ending type other than
	 * "loopInfinite" or "once", index stays unchanged and the same torrent is started again.
	 */
	public void onCompletion(Context ctx) {
		int index = 0;
		String endingType  = FunVideoPlayerManagerPartialHelper.getInstance().getEndingType();
		String currentIndex = FunVideoPlayerManagerPartialHelper.getInstance()._getPlayingIndex();
		int lastIndex = FunVideoPlayerManagerPartialHelper.getIndexInTorrentsByIndex(currentIndex);
		index = lastIndex;
		
		JSONArray torrents = FunVideoPlayerManagerPartialHelper.getInstance().getTorrents();
	
		if (!TextUtils.isEmpty(endingType) && endingType.compareTo("loopInfinite") == 0) {
			// Example with 3 torrents: at position 2, "loopInfinite" wraps to 0, while at position
			// 0 or 1 it moves on by one.
			if (index < torrents.length() - 1) {
				index++;
			}else {
				index = 0;
			}
		}else if (!TextUtils.isEmpty(endingType) && endingType.compareTo("once") == 0){
			// With "once", the last torrent ends the session. It saves history with the end
			// marker, removes the widget and reports the pair (lastIndex, -1) instead of a next
			// position.
			if (index < torrents.length() - 1) {
				index++;
			}else {
				FunVideoPlayerManagerPartialHelper.saveHistoryPlayingEnd();
				FunVideoPlayerManagerPartialHelper.removeVideoWidget();
				Cocos2dxVideoHelper.setPlayerState(Cocos2dxVideoHelper.OnCompletionCallbackBuilder(lastIndex, -1));
				return;
			}
		}
		
		// If an entry fails to parse, fsp stays empty and nothing restarts. The completion
		// callback and the play-time report still run.
		String fsp = "";
		String clarity = "";
		String m_index = "";
		try {
			fsp = torrents.getJSONObject(index).getString("fsp");
			clarity = torrents.getJSONObject(index).getString("clarity");
			m_index = torrents.getJSONObject(index).getString("index");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(fsp) && !TextUtils.isEmpty(clarity)) {
			String Logmsg = "index_refractor[" + m_index + "]";
			FunVideoPlayerManagerPartialHelper.getInstance()._setPlayingIndex(m_index);
			// Each following clip starts with duration 0. Only startPlay sets a nonzero starting
			// duration.
			FunVideoPlayerManagerPartialHelper.getInstance().setPlayingDuration(0);
			FunVideoPlayerManagerPartialHelper.startP2pPlay(fsp, clarity);
		}
		String Logmsg = "onCompletion继续播放第" + (index + 1) + "集" ;
		Cocos2dxVideoHelper.setPlayerState(Cocos2dxVideoHelper.OnCompletionCallbackBuilder(lastIndex, index));
		
		// Sends the play-time report for the finished clip with break reason "0", then restamps
		// the timers and the received-bytes baseline as the constructor does.
		mReportHelper.playTimeReportInfo.playBreakReason = "0";
		// getCurrentPosition truncates to whole seconds, so 12345 ms becomes 12 and is reported as
		// 12000.
		mReportAssistant.playEndPosition = getCurrentPosition() * 1000;
		ReportUtil.doPlayTimeReport(mReportHelper, mReportHelper.reportAssistant);
		mReportHelper.firstBufferReportInfo.bufferTime = System.currentTimeMillis();
		mReportHelper.playTimeReportInfo.realWatchTime = System.currentTimeMillis();
		mReportAssistant.firstBufferTime = System.currentTimeMillis();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mReportAssistant.currentNetRate = TrafficStats.getTotalRxBytes();
		}
		ReportUtil.setFristBufferReport(false);
		ReportUtil.setPlayTimeReport(false);
	}

	/**
	 * Closes any open pause interval: for example, a start of 1000 and an end of 4000 add 3000 to
	 * totalPauseTime. The start is then reset to 0 so the same interval is never counted twice.
	 */
	public void onPrepared() {
		mReportAssistant.endPauseTime = System.currentTimeMillis();
		if(0 != mReportAssistant.startPauseTime) {
			mReportAssistant.totalPauseTime += (mReportAssistant.endPauseTime - mReportAssistant.startPauseTime);
			mReportAssistant.startPauseTime = 0;
		}
		mReportHelper.firstBufferReportInfo.ok = "0";
		// Sends the first-buffer report with ok "0" and marks the first buffer as done. It then
		// sends a recommend report built from the media id, the fixed tag "xiaochuangkou_0", the
		// recommend strategy and the stored hash id.
		mReportAssistant.playStartPosition = getCurrentPosition() * 1000;
		ReportUtil.doFirstBufferReport(mReportHelper, mReportAssistant);
		isFirstBuffer = true;
		ReportParams reportParams = new ReportParams();
		reportParams.first = mReportAssistant.mediaId;
		reportParams.fifth = "xiaochuangkou_0";
		reportParams.fourth = WebDataManager.getRecommendStrategy(mReportAssistant.mediaId);
		reportParams.second = "";
		reportParams.third = mP2pHashId;
		ReportUtil.doRecommendReport(AppContext2.getInstance(), reportParams);
	}
	
	
	public void doFullScreenPlayTimeReport() {
		// Reports only when a player is attached and the first buffer has already been reported.
		// The break reason "10" sets this report apart from the one onCompletion sends.
		if(null != mObrilorPlayer && isFirstBuffer) {
			String Logmsg = "isFirstBuffer=" + isFirstBuffer;
			mReportAssistant.playEndPosition = getCurrentPosition() * 1000;
			mReportHelper.playTimeReportInfo.playBreakReason = "10";
			ReportUtil.doPlayTimeReport(mReportHelper, mReportHelper.reportAssistant);
		}
	}
	
	/**
	 * Converts the player's milliseconds to whole seconds, and returns 0 when no player is
	 * attached.
	 */
	public int getCurrentPosition() {
		if(null != mObrilorPlayer) {
			return mObrilorPlayer.getCurrentPosition()/1000;
		}
		
		return 0;
	}
	
	public void setReportSerialId(String serialId) {
		if(mReportHelper != null && serialId != null && mReportHelper.reportAssistant != null) {
			mReportHelper.reportAssistant.serialId = serialId;
		}
	}
	
	/**
	 * Meant to be polled. A stall is flagged only when four things hold at once: the position
	 * equals the previous poll's, it differs from historyPosition*1000, it is nonzero, and this is
	 * not the poll right after the first. The non-short-circuit | and & give the same result as ||
	 * and && here.
	 */
	public void refreshBufferStatus() {
		if(null != mObrilorPlayer) {
			if (!mObrilorPlayer.isPlaying()) {
				String Logmsg = "mObrilorPlayer.isPlaying()" + mObrilorPlayer.isPlaying();
			}
			
			int currentPosition = mObrilorPlayer.getCurrentPosition();
			boolean it1 = currentPosition != lastPosition;
			boolean it2 = currentPosition != historyPosition * 1000;
			boolean it3 = currentPosition != 0;
			boolean it4 = !synchronize;

			// stuck when the position has not moved since the last check
			boolean playing = it1 | !(it2 & it3 & it4);
			// Trace at 5000 ms: poll 1 sees lastPosition -1 and counts as playing. Poll 2 at 5000
			// is excused by synchronize. Poll 3 at 5000 starts a stall and stamps startStuckTime.
			// Poll 4 at 6000 ends the stall and calls startBufferReport.
			if (!playing) {
				// A position equal to the duration is taken as the clip's end, not a stall.
				// stuckHappen keeps one stall from being stamped again on every poll.
				if (!stuckHappen && mObrilorPlayer.getCurrentPosition() != mObrilorPlayer.getDuration()) {
					stuckHappen = true;
					setBufferStartReportValue();
					String Logmsg = "refreshBufferStatus--onInfo MEDIA_INFO_BUFFERING_START "+"701"+"curPos: " + mObrilorPlayer.getCurrentPosition() + " lastPosition: " + lastPosition;
				}
			} else if (stuckHappen){
				startBufferReport();
				String Logmsg = "refreshBufferStatus--onInfo MEDIA_INFO_BUFFERING_END "+"702"+"curPos: " + mObrilorPlayer.getCurrentPosition();
				stuckHappen = false;
			}

			// synchronize is computed before lastPosition is overwritten, so it is true only on
			// the poll that followed the -1 state.
			synchronize = (lastPosition == -1);
			lastPosition = mObrilorPlayer.getCurrentPosition();
		}
	}
	
	/**
	 * Example: a start of 1000 and an end of 1400 give 400 ms, which is above 150, so stuckNum
	 * rises. If the first buffer is done, 400 is also added to totalStuckTime and a report with ok
	 * "0" is sent. A startStuckTime of 0 gives 0 ms and no report.
	 */
	public void startBufferReport() {
		mReportAssistant.endStuckTime = System.currentTimeMillis();
		if (mReportAssistant.startStuckTime > 0) {
			mReportAssistant.lastStuckTime = mReportAssistant.endStuckTime - mReportAssistant.startStuckTime;
			if (mReportAssistant.lastStuckTime > 150) {
				mReportAssistant.stuckNum += 1;
			}
		}else {
			mReportAssistant.lastStuckTime = 0;
		}

		if(isFirstBuffer && mReportAssistant.lastStuckTime > 150) {

			mReportAssistant.totalStuckTime += mReportAssistant.lastStuckTime;
			mReportHelper.playStuckReportInfo.ok = "0";
			ReportUtil.doStuckBufferReport(mReportAssistant, mReportHelper);
		}
	}
	
	/**
	 * Stamps the stall start and its position in milliseconds, truncated to whole seconds.
	 * startBufferReport measures from these values.
	 */
	private void setBufferStartReportValue() {
		mReportAssistant.startStuckTime = System.currentTimeMillis();
		mReportAssistant.bufferingPosition = getCurrentPosition() * 1000;
		
	}
	/**
	 * The error path of the first buffer. It reports ok "-15", still marks the first buffer as
	 * done so later stall reports are allowed, and tells the P2P kernel.
	 */
	public void doFirstBufferReportWhenError() {
		mReportHelper.firstBufferReportInfo.ok = "-15";
		ReportUtil.doFirstBufferReport(mReportHelper, mReportAssistant);
		isFirstBuffer = true;
		mP2pHelper.reportNetRequestToKernel("handleMessage(Message msg) The player first buffer error");
	}
	
	/**
	 * Uses the same detector as refreshBufferStatus with its own state, but swaps the actions. At
	 * stall onset it calls doStuckReportWhenError, which measures from the startStuckTime last
	 * stamped. On recovery it stamps a new startStuckTime. Both detectors share the report
	 * assistant's stall timestamps and counters.
	 */
	public void refreshBufferStatusForFailure() {
		if(null != mObrilorPlayer) {
			if (!mObrilorPlayer.isPlaying()) {
				String Logmsg = "mObrilorPlayer.isPlaying()" + mObrilorPlayer.isPlaying();
			}
			
			int currentPosition = mObrilorPlayer.getCurrentPosition();
			boolean it1 = currentPosition != lastPositionForFailure;
			boolean it2 = currentPosition != historyPositionForFailure * 1000;
			boolean it3 = currentPosition != 0;
			boolean it4 = !synchronizeForFailure;

			// stuck when the position has not moved since the last check
			boolean playing = it1 | !(it2 & it3 & it4);
			if (!playing) {
				if (!stuckHappenForFailure && mObrilorPlayer.getCurrentPosition() != mObrilorPlayer.getDuration()) {
					stuckHappenForFailure = true;
					doStuckReportWhenError();	
					String Logmsg = "refreshBufferStatusForFailure--onInfo MEDIA_INFO_BUFFERING_START "+"701"+"curPos: " + mObrilorPlayer.getCurrentPosition() + " lastPosition: " + lastPositionForFailure;
				}
			} else if (stuckHappenForFailure){
				setBufferStartReportValueForFailure();
				String Logmsg = "refreshBufferStatusForFailure--onInfo MEDIA_INFO_BUFFERING_END "+"702"+"curPos: " + mObrilorPlayer.getCurrentPosition();
				stuckHappenForFailure = false;
			}

			synchronizeForFailure = (lastPositionForFailure == -1);
			lastPositionForFailure = mObrilorPlayer.getCurrentPosition();
		}
	}
	
	/**
	 * Uses the same 150 ms threshold and arithmetic as startBufferReport. The report carries ok
	 * "-1", and the P2P kernel is notified only when a report is sent.
	 */
	public void doStuckReportWhenError() {
		mReportAssistant.endStuckTime = System.currentTimeMillis();
		if (mReportAssistant.startStuckTime > 0) {
			mReportAssistant.lastStuckTime = mReportAssistant.endStuckTime - mReportAssistant.startStuckTime;
			if (mReportAssistant.lastStuckTime > 150) {
				mReportAssistant.stuckNum += 1;
			}
		}else {
			mReportAssistant.lastStuckTime = 0;
		}
		if(isFirstBuffer && mReportAssistant.lastStuckTime > 150) {
			mReportAssistant.totalStuckTime += mReportAssistant.lastStuckTime;
			mReportHelper.playStuckReportInfo.ok = "-1";
			ReportUtil.doStuckBufferReport(mReportAssistant, mReportHelper);
			mP2pHelper.reportNetRequestToKernel("handleMessage(Message msg) The player Stuck buffer error");
		}
	}
	
	private void setBufferStartReportValueForFailure() {
		mReportAssistant.startStuckTime = System.currentTimeMillis();
		mReportAssistant.bufferingPosition = getCurrentPosition() * 1000;
	}
	
	public static String getPlayingIndex() {
	    String result = FunVideoPlayerManagerPartialHelper.getInstance()._getPlayingIndex();
	    return result;
	}
	
	/**
	 * Without a widget the seek is dropped. The position goes to the helper without any unit
	 * change.
	 */
	public static void seekVideoTo(int position) {
	    int index = getInstance().mVideoViewIndex;
	    if (index != -1) {
	        String Logmsg = "seekTo-seekVideoTo[" + position + "]";
	    	Cocos2dxVideoHelper.seekVideoTo(index, position);
	    }
	}
	
	public static boolean isVideoViewOnZTop() {
        return true;
    }
	
	/**
	 * Compares the "index" strings exactly and keeps the first match. Entries that fail to parse
	 * are skipped. A null list or no match gives 0, so callers can't tell a missing index from the
	 * first entry.
	 */
	private static int getIndexInTorrentsByIndex(String index) {
		int result = -1;
		JSONArray torrents = FunVideoPlayerManagerPartialHelper.getInstance().getTorrents();
		
		if (null != torrents) {
			int len = torrents.length();
			for (int i = 0; i < len; i++) {
				try {
					String m_index = torrents.getJSONObject(i).getString("index");
					if (!TextUtils.isEmpty(m_index) && m_index.compareTo(index) == 0) {
						result = i;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String Logmsg = "getIndexInTorrentsByIndex(" + index + ") result-[" + result + "]";
		}
		
		if (result == -1) {
			result = 0;
		}
		
		return result;
	}

	public static void saveHistory() {
		String mediaId = FunVideoPlayerManagerPartialHelper.getInstance().getMediaId();
		String watchIndex = FunVideoPlayerManagerPartialHelper.getPlayingIndex();

		String origin = FunVideoPlayerManagerPartialHelper.getInstance().getOrigin();
		// Converts the player's duration from milliseconds to whole seconds. totalCount is the
		// last position, not the count, so 5 torrents give 4.
		int duration = Cocos2dxVideoHelper.getPlayerDuartion() / 1000;
		JSONArray torrents = FunVideoPlayerManagerPartialHelper.getInstance().getTorrents();
		int totalCount = torrents.length() - 1;
		int currentCount = getIndexInTorrentsByIndex(watchIndex);
		
		boolean isPlaying = Cocos2dxVideoHelper.isPlaying();
		
		String Logmsg = "saveHistory:isPlaying[" + isPlaying
				+ "][" + mediaId
				+ "] {" + watchIndex
				+ "} [" + duration
				+ "] {" + totalCount
				+ "} [" + currentCount
				+ "]";
		// Progress is written only while the player is playing. The network check runs either way.
		if (isPlaying) {
		    FunHistoryDao.updateProgress(mediaId, watchIndex, duration, totalCount, currentCount, origin);
		}
		checkNetwork();
	}
	
	/**
	 * Writes without checking whether the player is playing. It passes -1 as the duration instead
	 * of reading the player's, and is called only when a "once" sequence reaches its last torrent.
	 */
	public static void saveHistoryPlayingEnd() {
		String mediaId = FunVideoPlayerManagerPartialHelper.getInstance().getMediaId();
		String watchIndex = FunVideoPlayerManagerPartialHelper.getPlayingIndex();
		String origin = FunVideoPlayerManagerPartialHelper.getInstance().getOrigin();
		int duration = -1;
		JSONArray torrents = FunVideoPlayerManagerPartialHelper.getInstance().getTorrents();
		int totalCount = torrents.length() - 1;
		int currentCount = getIndexInTorrentsByIndex(watchIndex);
		
		String Logmsg = "saveHistoryPlayingEnd:"
				+ "[" + mediaId
				+ "] {" + watchIndex
				+ "} [" + duration
				+ "] {" + totalCount
				+ "} [" + currentCount
				+ "]";

	    FunHistoryDao.updateProgress(mediaId, watchIndex, duration, totalCount, currentCount, origin);
	}
	
	@Override
	public int onChange(long process, long netSpeed, long downloadProgress) {
		return 0;
	}
	
	public static boolean isNetworkConnected() {
		boolean result = NetworkReceiver.isNetworkConnected();
		String Logmsg = "isNetworkConnected-[" + result + "]";
		return result;
	}
	
	/**
	 * When the network is down during playback, it sends "onNetworkDisconnect" and removes the
	 * widget, so the next showVideoViewAndPlay builds a fresh one.
	 */
	private static void checkNetwork() {
		boolean isNetworkConnected = isNetworkConnected();
		
		if (!isNetworkConnected && Cocos2dxVideoHelper.isPlaying()) {
			Cocos2dxVideoHelper.setPlayerState(Cocos2dxVideoHelper.OnDefaultPlayStatusCallbackBuilder("onNetworkDisconnect"));
			removeVideoWidget();
		}
	}
	
	public static boolean isDeviceSupportWindowVideo() {
		// An empty or null model is never matched, so such devices count as supported.
		boolean result = true;
		String deviceModel = DeviceInfoUtil.getDeviceModel();
		for (String itemString : DEVICES_NOT_SUPPORT_WINDOW_VIDEO) {
			if (!TextUtils.isEmpty(deviceModel) && itemString.compareTo(deviceModel) == 0) {
				result = false;
				break;
			}
		}
		return result;
	}
}
