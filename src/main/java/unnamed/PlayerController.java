/*
 * Drives one video playback and feeds its events into play reports. A lazily created shared
 * controller builds the player and adds its view to the UI; it then starts, pauses and stops it.
 * onPlayStart calls initReports and must come before initPlayer and the other callbacks, because
 * they write to playStats and reports. p2pHelper, handler and videoInfo are public fields not set
 * in this class, and several methods use them without null checks. onPrepared marks the first
 * buffer as done, which gates play-time reports and lets saveHistory store a position;
 * onBufferError separates first-buffer, drag and stall failures. release sends final reports,
 * frees player and P2P resources and clears the shared instance.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.player.FunVideoPlayerActivity;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.play.interfaces.IplayerCallback;
import com.obrilor.player.play.call.ObrilorPlayerFactory;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.client.P2pHelper;
import com.telvelio.dataManager.Clarity_fsp;
import com.telvelio.dataManager.Lang_fsp;
import com.telvelio.dataManager.TorrentsInfo;
import com.telvelio.dataManager.WebDataManager;

public final class PlayerController {

    /**
     * Shared controller: set by getInstance and reset to null by release, so the next getInstance
     * builds a new one bound to the new activity.
     */
    private static PlayerController instance = null;
    public PlayerState videoInfo;
    public P2pHelper p2pHelper;
    public PlayerHandler handler;
    /**
     * Read and cleared by onBufferError to report a failed drag buffer; nothing in this class sets
     * it to true.
     */
    public boolean isDragBuffering;
    /**
     * False until the first buffer ends, either successfully in onPrepared or with an error in
     * onBufferError; it gates play-time reports and selects the onBufferError branch.
     */
    public boolean isFirstBuffer;
    private IplayerCallback playerListener;
    public final String tag = getClass().getName();

    private ObrilorPlayerFactory playerFactory;

    public IPlayerInterface player;
    public PlayerCore playerCore;
    public FunVideoPlayerActivity activity;
    public VideoPlayerUi ui;

    /**
     * Media length at whole-second precision, set in onPrepared; BufferCompleteTask uses it as the
     * end position of a completed play.
     */
    long durationMs = 0L;
    /**
     * -1 means no pending seek; onPrepared resets it to that value.
     */
    public int pendingSeekMs = -1;

    boolean hasStarted = false;
    int lastState = -1;
    boolean isSeeking = false;


    private PlayerController(FunVideoPlayerActivity activity) {
        this.activity = activity;
        ui = activity.getUi();
    }

    /**
     * Double-checked lazy creation. Only the first call's activity is used, and it also becomes
     * the player callback. Later calls ignore their argument and return the same object until
     * release clears it.
     */
    public static PlayerController getInstance(FunVideoPlayerActivity activity) {
        if (instance == null) {
            synchronized (VideoPlayerUi.class) {
                if (instance == null) {
                    instance = new PlayerController(activity);
                    instance.playerListener = activity;
                }
            }
        }
        return instance;
    }


    /**
     * Builds the player for the current videoInfo and adds its view to the flipper, returning
     * false when the factory or the player cannot be created. videoInfo must be set and
     * initReports must have run, since this reads the origin and writes playStats.playerType.
     */
    public final boolean initPlayer() {
        final boolean success;

        // Type 1 by default and 3 for a Sohu origin; the same value chooses the factory, the
        // created player and its decode type.
        int playerType = 1;
        if (!DiskBasedCache.isBlank(videoInfo.origin)) {
            if (isSohu())
                playerType = 3;
        }
        playStats.playerType = String.valueOf(playerType);
        // 创建专属于FunVideoPlayerActivity的FunshionPlayerFactory对象.
        playerFactory = ObrilorPlayerFactory.getInstance(activity, playerType);
        if (playerFactory == null)
            success = false;
        else {
            player = playerFactory.createFSPlayer(playerType);
            if (player == null)
                success = false;
            else {
                player.setDecodeType(playerType);

                // 设置画面显示方式
                if (isSohu()) {
                    player.setScreenMode(2);
                } else {
                    player.setScreenMode(5);
                }


                // Player events go to the activity recorded by getInstance.
                player.setPlayerListener(playerListener);

                if (null != player && null != player.getView()) {
                    // The view is shown but can never take focus, which leaves focus to the other
                    // views.
                    player.getView().setVisibility(View.VISIBLE);
                    player.getView().setFocusable(false);
                    player.getView().setFocusableInTouchMode(false);
                }

                FrameLayout.LayoutParams params;
                // Sohu playback fills the flipper; other sources keep their own size and are
                // centered.
                if (isSohu()) {
                    params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                }

                ui.playerFlipper.addView(player.getView(), params);

                success = true;
            }
        }
        return success;
    }


    public final void reportPlayTime() {
        // Sends only after the first buffer has ended. Callers set playEndPosition and
        // playBreakReason beforehand: "0" on completion, "1" on release, "10" on a stall.
        if (isFirstBuffer) {
            // 播放时间上报
            ReportUtil.doPlayTimeReport(reports, reports.reportAssistant);
        }
    }

    public final int getCurrentPositionSec() {
        // Integer division truncates, so 12,999 ms gives 12.
        return player.getCurrentPosition() / 1000;
    }

    public final int getDurationSec() {
        return player.getDuration() / 1000;
    }


    /**
     * Returns the index string of the torrent at playIndex. It returns null when info, the torrent
     * array or that entry is null, or when playIndex is out of range.
     */
    static String getTorrentIndex(PlayerState info, int playIndex) {
        String sourceId = null;
        if (info != null) {
            TorrentsInfo[] songSets = info.torrents;
            if (songSets != null && playIndex >= 0
                    && playIndex < songSets.length) {
                TorrentsInfo torrent = songSets[playIndex];
                if (torrent != null) {
                    sourceId = torrent.getIndex();
                }
            }
        }
        return sourceId;
    }

    /**
     * 获取当前剧集相邻一集的播放地址
     */
    public String getPlayUrl() {
        TorrentsInfo torrent = null;
        String playUrl = null;
        // Only episodic kinds (variety, cartoon, tv) with a non-blank sourceId and at least two
        // torrents have a neighbour to look up; anything else gives null.
        if (videoInfo == null || DiskBasedCache.isBlank(videoInfo.sourceId)
                || DiskBasedCache.isBlank(videoInfo.mediaKind)
                || (!videoInfo.mediaKind.equals("variety")
                    && !videoInfo.mediaKind.equals("cartoon") 
                    && !videoInfo.mediaKind.equals("tv"))
                || videoInfo.torrents == null
                || videoInfo.torrents.length <= 1)
            return null;
        int i = 0;
        // Finds the current episode by comparing trimmed index strings; when nothing matches, the
        // loop leaves i equal to the array length.
        for (i = 0; i < videoInfo.torrents.length; i++) {
            torrent = videoInfo.torrents[i];
            if (torrent == null || videoInfo.sourceId == null
                    || torrent.getIndex() == null
                    || !videoInfo.sourceId.trim().equals(
                    torrent.getIndex().trim()))
                continue;
            break;
        }
        // 未找到当前剧集
        if (i >= videoInfo.torrents.length) {
            i = -1;
        }
        // Picks the direction of the neighbour. For variety it is always the previous entry; for
        // other kinds videoInfo.isFinished selects the next entry when true and the previous one
        // when false.
        boolean isFinished = videoInfo == null ? false : (DiskBasedCache
                .isBlank(videoInfo.mediaKind)
                || !videoInfo.mediaKind.equals("variety") ? videoInfo.isFinished
                : false);
        // Example with five torrents and the current one at 2: finished gives 3 and unfinished
        // gives 1. If the current episode was not found (i = -1), finished gives 0 and unfinished
        // gives -2, which the range check below turns into null.
        if (isFinished) {
            i++;
        } else {
            i--;
        }
        if (i >= 0 && i < videoInfo.torrents.length) {
            Clarity_fsp[] clarity_fsps = videoInfo.torrents[i]
                    .getClarity_fsps();
            if (clarity_fsps != null) {
                int j = 0;
                for (j = 0; j < clarity_fsps.length; j++) {
                    // First pass takes the clarity named by videoInfo.clarity, and only when it
                    // has exactly one language.
                    Clarity_fsp tmpClarity_fsp = clarity_fsps[j];
                    if (tmpClarity_fsp == null || DiskBasedCache.isBlank(videoInfo.clarity)
                            || DiskBasedCache.isBlank(tmpClarity_fsp
                            .getClarity()))
                        continue;
                    if (!videoInfo.clarity.trim().equals(tmpClarity_fsp.getClarity().trim()))
                        continue;
                    Lang_fsp[] lang_fsps = tmpClarity_fsp.getLang_fsps();
                    if (lang_fsps == null || lang_fsps.length != 1)
                        continue;

                    playUrl = lang_fsps[0].getFsp();
                    break;
                }
                // Fallback when no clarity matched: the first clarity of any name that has a
                // single language and a non-blank address.
                if (DiskBasedCache.isBlank(playUrl)) {
                    for (j = 0; j < clarity_fsps.length; j++) {
                        Clarity_fsp tmpClarity_fsp = clarity_fsps[j];
                        if (tmpClarity_fsp == null)
                            continue;
                        Lang_fsp[] lang_fsps = tmpClarity_fsp.getLang_fsps();
                        if (lang_fsps == null || lang_fsps.length != 1)
                            continue;
                        playUrl = lang_fsps[0].getFsp();
                        if (!DiskBasedCache.isBlank(playUrl)) {
                            break;
                        }
                    }
                }

            }
        }
        return playUrl;
    }

    // ************ Reports ************

    public String hashId;
    public AppContext2 reports;
    public ReportAssistant playStats;

    /**
     * playStats is the same object as reports.reportAssistant, so every method that touches either needs
     * this call first.
     */
    public final void initReports() {
        reports = ReportUtil.initFbufferAndPlaytmReport();
        playStats = reports.reportAssistant;
    }


    /**
     * 表示播放器已经buffer完毕并且即将播放.
     */
    public final void onPrepared() {
        // The duration is cut to whole seconds before being scaled back to ms: 125,678 ms becomes
        // 125,000.
        durationMs = getDurationSec() * 1000L;
        pendingSeekMs = -1;

        startPlayer();

        //************************************
        // firstbuffer上传
        //************************************
        reports.firstBufferReportInfo.ok = "0";
        ReportUtil.doFirstBufferReport(reports, playStats);
        // From here on reportPlayTime sends its reports, and onBufferError treats later errors as
        // drag or stall buffers.
        isFirstBuffer = true;
        // Value 2 makes saveHistory store the current position.
        videoInfo.episodeIndex = 2;

        if (this.player != null) {
            // Diagnostic line for the P2P kernel: timestamp, decoded video size, flipper size and
            // system UI visibility.
            String kernelInfo = "time:" + System.currentTimeMillis()
                    + "VideoHeight:" + player.getVideoHeight() + "videowidth:"
                    + player.getVideoWidth() + "width:" + ui.playerFlipper.getWidth()
                    + "height:" + ui.playerFlipper.getHeight()
                    + "SystemUiVisibility:" + ui.playerFlipper.getSystemUiVisibility();
            p2pHelper.reportNetRequestToKernel(kernelInfo);
        }
        // 非直播、非其他、非短视频，播放器成功播放时上报推荐
        if (!videoInfo.isLive && !videoInfo.isOther && !videoInfo.isSvideo) {
            ReportParams p = new ReportParams();
            p.first = videoInfo.mediaId;
            p.fifth = "0";
            p.fourth = WebDataManager.getRecommendStrategy(videoInfo.mediaId);
            p.second = "";
            p.third = hashId;
            ReportUtil.doRecommendReport(AppContext2.getInstance(), p);
        }
    }

    public final void release() {
        // Every release sends a first-buffer report with ok "-3".
        reports.firstBufferReportInfo.ok = "-3";
        ReportUtil.doFirstBufferReport(reports, playStats);

        // Play time is reported only if playback really started, with break reason "1" and the
        // position at release.
        if (this.isFirstBuffer) {
            playStats.playEndPosition = getCurrentPositionSec() * 1000;
            reports.playTimeReportInfo.playBreakReason = "1";
            reportPlayTime();
        }

        // Resources are freed after the reports because the position above is still read from the
        // player.
        if (this.player != null)
            player.stopPlayback();
        if (this.playerFactory != null)
            playerFactory.destory();
        this.p2pHelper.deleteKernelBadTask();
        this.p2pHelper.detachBufferProgressListener();
        this.p2pHelper.setP2PDownloadSpeedLimit(20 * 1024);

        playerListener = null;
        // Clearing the shared instance makes the next getInstance build a fresh controller; this
        // one cannot be reused, since handler and activity are now null.
        instance = null;
        activity = null;
        handler = null;
    }

    // ********** Player Service *********

    public final void onPlayStart(PlayerState videoInfo) {
        // Must run first, since it creates the report objects that every later write here and in
        // the other callbacks relies on.
        initReports();
        if (null != videoInfo) {
            // 影视剧媒体类型
            this.playStats.mediaType = videoInfo.mediaKind;
            // 影视剧的ID
            this.playStats.mediaId = videoInfo.mediaId;
        }
        // 播放请求后第一次缓冲标示
        ReportUtil.setFristBufferReport(false);

        // 播放时间统计标示
        ReportUtil.setPlayTimeReport(false);
        // 初始开始firstbuffer时间
        reports.firstBufferReportInfo.bufferTime = System.currentTimeMillis();
        // 初始开始开始真正播放时间
        reports.playTimeReportInfo.realWatchTime = System.currentTimeMillis();
        // One start time seeds the first-buffer timer, the real-watch timer and
        // playStats.firstBufferTime.
        playStats.firstBufferTime = System.currentTimeMillis();
        // 获取程序下载数据流量
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            playStats.currentNetRate = TrafficStats.getTotalRxBytes();
    }


    /**
     * Stops playback and ends P2P buffering, then reports by phase: a failed first buffer, a
     * failed drag buffer, or a stall during play.
     */
    public final void onBufferError() {
        stopPlayer();
        p2pHelper.onBufferEnd();
        if (!isFirstBuffer) {
            reports.firstBufferReportInfo.ok = "-15";
            ReportUtil.doFirstBufferReport(reports, playStats);

            ReportUtil.setPlayTimeReport(true);
            // Marks the first buffer as over, so that later errors fall to the other branches.
            isFirstBuffer = true;
            p2pHelper.reportNetRequestToKernel("handleMessage(Message msg) The player first buffer error");
        } else if (isDragBuffering) {
            // Drag-buffer duration, measured from playStats.startStuckTime.
            reports.dragBufferReportInfo.bufferTime = System.currentTimeMillis() - playStats.startStuckTime;
            reports.dragBufferReportInfo.ok = "-1";
            reports.dragBufferReportInfo.reason = "-1";
            ReportUtil.doDragBufferReport(playStats, reports);

            isDragBuffering = false;
            p2pHelper.reportNetRequestToKernel("handleMessage(Message msg) The player drag buffer error");
        } else {
            playStats.endStuckTime = System.currentTimeMillis();
            // A stall counts only when it lasts over 150 ms. With startStuckTime 1,000 and an end
            // at 1,200, lastStuckTime is 200, so stuckNum and totalStuckTime grow. A stuck report
            // and a play-time report with break reason "10" are then sent. Without a start time
            // the stall length is 0.
            if (playStats.startStuckTime > 0) {
                playStats.lastStuckTime = playStats.endStuckTime - playStats.startStuckTime;
                if (playStats.lastStuckTime > 150)
                    playStats.stuckNum += 1;
            } else {
                playStats.lastStuckTime = 0L;
            }
            if (isFirstBuffer) {
                if (playStats.lastStuckTime > 150) {
                    playStats.totalStuckTime += playStats.lastStuckTime;

                    reports.playStuckReportInfo.ok = "-1";

                    ReportUtil.doStuckBufferReport(playStats, reports);

                    p2pHelper.reportNetRequestToKernel("handleMessage(Message msg) The player Stuck buffer error");
                    reports.playTimeReportInfo.playBreakReason = "10";
                    playStats.playEndPosition = getCurrentPositionSec() * 1000;
                    reportPlayTime();
                }
            }
        }
    }


    /**
     * Starts or resumes playback and queues the periodic handler messages; onPause removes the
     * same four codes.
     */
    public final void startPlayer() {
        PlayerLogger.log("播放器start");
        playStats.startPauseTime = System.currentTimeMillis();
        // onPause sets endPauseTime, and zero means no pause is open. A pause at 10,000 resumed at
        // 13,500 adds 3,500 to totalPauseTime.
        if (0 != playStats.endPauseTime) {
            playStats.totalPauseTime += playStats.startPauseTime - playStats.endPauseTime;
            playStats.endPauseTime = 0L;
        }
        player.start();

        // Live media gets message 15 only. On-demand media gets 7 and 19, plus 17 unless it is a
        // short video or the other kind.
        if (!videoInfo.isLive) {
            handler.replaceMessage(7);
            handler.replaceMessage(19);
            if (!videoInfo.isSvideo && !videoInfo.isOther)
                handler.replaceMessage(17);
        } else {
            handler.replaceMessage(15);
        }
    }

    public final void onPause() {
        playStats.pauseNum++;
        playStats.endPauseTime = System.currentTimeMillis();
        player.pause();

        handler.removeMessages(19);
        handler.removeMessages(7);
        handler.removeMessages(15);
        handler.removeMessages(17);
    }

    /**
     * The first buffer of the current media has not ended yet.
     */
    public final boolean isPreparing() {
        return !isFirstBuffer;
    }

    public final void stopPlayer() {
        PlayerLogger.log("播放器停止播放");
        player.stopPlayback();
    }

    public final void scheduleSeekCheck(int seconds) {
        if (handler != null) {
            // Any pending message 3 is removed first, so at most one is queued.
            if (handler.hasMessages(3)) {
                // 移除之前添加的消息
                handler.removeMessages(3);
            }
            boolean netReachable = DiskBasedCache
                    .isNetworkAvailable(FunApplication.getInstance());
            boolean p2p = false;
            if (!DiskBasedCache.isBlank(hashId)) {
                p2p = hashId.equals(P2PSeekTo.getInstance().getmLatestHashId());
            }
            long delayedTime = 45000L;
            // Equivalent to netReachable or p2p. With a network, or without one when hashId
            // matches the latest P2P seek hash, message 3 waits 45,000 ms. Otherwise it goes
            // through replaceMessage instead of the delayed schedule.
            if (netReachable || (!netReachable && p2p)) {
                handler.scheduleMessage(3, delayedTime);
            } else {
                handler.replaceMessage(3);
            }
        }

    }

    public final void setPlayPosition(int position) {
        // No-op until initReports has run.
        if (reports != null && reports.reportAssistant != null) {
            reports.reportAssistant.playEndPosition = position;
        }
    }

    public final void setBufferStatus(String status) {
        if (reports != null && reports.playTimeReportInfo != null) {
            reports.playTimeReportInfo.playBreakReason = status;
        }
    }

    public final void setPlayType(String buffType) {
        // A null buffType leaves the serial id unchanged.
        if (reports != null && buffType != null
                && reports.reportAssistant != null) {
            reports.reportAssistant.serialId = buffType;
        }
    }

    public final void saveHistory(PlayerState videoInfo, int saveType) {
        // Saves only media that carry their page data: a short video with svideoData, or other or
        // regular media with mediaPageInfo.
        if (videoInfo != null
                && (videoInfo.isSvideo && videoInfo.svideoData != null
                    || videoInfo.isOther && videoInfo.mediaPageInfo != null
                    || videoInfo.isMedia && videoInfo.mediaPageInfo != null)) {
            PlayerLogger.log("保存观影历史");
            // episodeIndex 2, set in onPrepared, stores the current position. Value 5 removes a
            // short-video entry, or saves other media with position -1.
            if (videoInfo.episodeIndex == 2) {
                // 单视频
                if (videoInfo.isSvideo) {
                    int position = getCurrentPositionSec();
                    DiskBasedCache.saveVideoHistory(videoInfo.svideoData, position);
                    videoInfo.playPosition = position;
                    // 点播
                } else {
                    int position = getCurrentPositionSec();
                    // For the other kind, positions of 600 s or more are stored as 585: 900 s
                    // becomes 585.
                    if (videoInfo.isOther && position >= 600) {
                        position = 580 + 5;
                    }
                    // 保存播放历史纪录
                    FunHistoryDao.saveHistoryAsync(videoInfo.mediaPageInfo,
                            this.videoInfo.clarity, this.videoInfo.playIndex,
                            position, this.videoInfo.language, saveType);
                    videoInfo.playPosition = position;
                }
            } else if (videoInfo.episodeIndex == 5) {
                if (videoInfo.isSvideo) {
                    DiskBasedCache.removeVideoHistory(videoInfo.svideoData);
                } else {
                    // 保存播放历史纪录
                    FunHistoryDao.saveHistoryAsync(videoInfo.mediaPageInfo,
                            this.videoInfo.clarity, this.videoInfo.playIndex,
                            -1, this.videoInfo.language, saveType);
                }
            }
        }

    }


    /***
     * 从argc中查找select指定的剧集Id
     *
     * @param videoInfo
     * @return
     */
    public final TorrentsInfo findSelectedTorrent(PlayerState videoInfo) {
        if (videoInfo == null)
            return null;

        String currentSelectSourceId = videoInfo.sourceId;
        // A blank sourceId falls back to episode "1".
        if (DiskBasedCache.isBlank(currentSelectSourceId))
            currentSelectSourceId = "1";

        if (videoInfo.torrents != null && videoInfo.torrents.length > 0) {
            for (int r = 0, len = videoInfo.torrents.length; r < len; r++) {
                TorrentsInfo tmpTorrentsInfo = videoInfo.torrents[r];
                // Exact match without trimming, unlike getPlayUrl. The first hit sets playIndex
                // and the serial id used in reports, and is returned.
                if (tmpTorrentsInfo != null && currentSelectSourceId.equals(tmpTorrentsInfo.getIndex())) {
                    videoInfo.playIndex = r;
                    setPlayType(tmpTorrentsInfo.getSerialid());
                    return tmpTorrentsInfo;
                }
            }
        }
        return null;
    }

    /**
     * 查找参数位置之后到下一个'|'之间的字符串（跳过参数位置起的三个字符）
     *
     * @param keyAttr
     *            源字符串
     * @param orgStr
     *            要查找的参数
     * @return
     */
    public final String parseValueAfter(String keyAttr, String orgStr) {
        String returnStr = null;
        // Finds orgStr in the trimmed keyAttr and returns the text from three characters after the
        // match up to the next '|'. Example: "a|id=xy|z" with "id=" matches at 2 and ends at 7,
        // giving "xy". A match at position 0, or no match, gives null.
        int keyAttrIndex = keyAttr.trim().indexOf(orgStr);
        int startIndex = -1;
        int endIndex = -1;
        String datasrource = keyAttr != null ? keyAttr.trim() : null;
        if (datasrource != null && keyAttrIndex > 0
                && keyAttrIndex < datasrource.length()) {
            for (int j = keyAttrIndex; j < datasrource.length(); j++) {
                // Without a following '|', the end is the last index, which substring excludes, so
                // "a|id=xyz" also gives "xy".
                if (datasrource.charAt(j) == '|' || j == datasrource.length() - 1) {
                    endIndex = j;
                    break;
                }
            }
        }
        startIndex = keyAttrIndex;

        // The end must lie at least three past the start, so substring is never given a start
        // beyond its end.
        if (startIndex >= 0 && endIndex >= 0 && endIndex >= startIndex + 3) {
            returnStr = keyAttr.trim().substring(startIndex + 3, endIndex);
        }
        return returnStr;

    }

    /***
     * 判断当前媒资是否来自搜狐
     */
    public final boolean isSohu() {
        // The match on origin ignores case, so "SOHU" counts too.
        if (videoInfo != null && videoInfo.origin != null && "sohu"
                .equalsIgnoreCase(videoInfo.origin)) {
            return true;
        }
        return false;
    }

    /**
     * 广告是否正在播放中
     *
     * @return
     */
    public final boolean isAdPlaying() {
        boolean isAd = false;
        // Only the Sohu player is asked; other sources always report no ad.
        if (isSohu() && player != null) {
            if (player.isAdPlaying()) {
                isAd = true;
            }
        }
        return isAd;
    }

    /**
     * 是否有下集播放器
     */
    public final boolean hasNextPlayer() {
        boolean hasNext = false;
        // False while no player exists.
        if (player != null) {
            hasNext = player.hasNextPlayer();
        }
        return hasNext;
    }

    public static final class PlayerCore {
        public PlayOptions playOptions;
    }

    public static final class PlayOptions {
        public boolean active;
    }

    /**
     * 下集播放器的状态
     */
    public final int getNextPlayerState() {
        int state = 0;
        // 0 while no player exists; otherwise the player's own state code.
        if (player != null) {
            state = player.getNextPlayerState();
        }
        return state;
    }


}
