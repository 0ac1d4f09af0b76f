/*
 * Drives a video player's loading, progress layout, tips, buffering detection and reporting from
 * messages on an Android Handler queue, switching on msg.what. The activity, UI holder and
 * PlayerController are held weakly, and once any one is gone each incoming message clears the
 * whole queue and is dropped, which also ends the self-repeating loops. Codes 7, 15, 17 and 19
 * reschedule themselves every 5 s, 5 s, 30 s and 800 ms. Most state lives in the PlayerState
 * singleton and in fields of the controller, which this class reads and writes directly.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.player.ControlPanelFragment;
import com.milavia.tv.player.FunVideoPlayerActivity;
import com.milavia.tv.player.MenuFragment;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.player.play.domain.PlayerData;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.telvelio.dataManager.LiveSessionData;
import com.telvelio.dataManager.TorrentsInfo;
import com.telvelio.dataManager.WebDataManager;

import java.lang.ref.WeakReference;

public final class PlayerHandler extends Handler {

    /**
     * Shared PlayerState singleton, read for isLive, isSvideo, isOther, episodeIndex, the media
     * name and the torrents array.
     */
    private PlayerState settings;

    private WeakReference<FunVideoPlayerActivity> activityRef;
    private WeakReference<VideoPlayerUi> playerUiRef;
    private WeakReference<PlayerController> playbackRef;

    /**
     * Set once the next-episode tip has been shown within the last 10 s; cleared when more than 10
     * s remain or when loading starts with code 1, so the tip can come again after seeking back.
     */
    private boolean episodeTipShown;

    /**
     * Makes the end-of-watch toast in code 7 appear only once for this handler.
     */
    private boolean trialEndToastShown;

    /**
     * A null argument leaves its reference unset, which handleMessage treats like a collected
     * object: the first message then empties the queue.
     */
    public PlayerHandler(FunVideoPlayerActivity activity, VideoPlayerUi playerUi, PlayerController playbackController) {
        if (activity != null) {
            activityRef = new WeakReference<FunVideoPlayerActivity>(activity);
        }
        if (playerUi != null) {
            playerUiRef = new WeakReference<VideoPlayerUi>(playerUi);
        }
        if (playbackController != null) {
            playbackRef = new WeakReference<PlayerController>(playbackController);
        }

        settings = PlayerState.getInstance();
    }

    private FunVideoPlayerActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public final void handleMessage(Message msg) {
        VideoPlayerUi playerUi = null;
        PlayerController playback = null;

        if (playerUiRef != null) {
            playerUi = playerUiRef.get();
        }

        if (playbackRef != null) {
            playback = playbackRef.get();
        }

        FunVideoPlayerActivity activity = getActivity();

        // Clearing with null removes every pending message and callback, so repeating loops such
        // as 7 and 19 stop instead of polling a screen that is gone.
        if (playerUi == null || playback == null || activity == null) {
            removeCallbacksAndMessages(null);
            return;
        }

        switch (msg.what) {
            // Code 1: the loading screen is up; hand the source to the player and consume the
            // saved start position.
            case 1: {
                PlayerLogger.log("缓冲界面出现，内核开始缓冲视频数据");
                episodeTipShown = false;
                playerUi.showEpisodeIndicator();
                if (playback.isSohu()) {
                    PlayerData data = new PlayerData();
                    // Keeps the first character of videoParam, drops the second and inserts a
                    // position. With playPosition 12, "xyREST" becomes "xposition:12000,REST".
                    // videoParam needs at least two characters.
                    String url1 = playback.videoInfo.videoParam.subSequence(0, 1) + "position:" + playback.videoInfo.playPosition * 1000 + ","
                            + playback.videoInfo.videoParam.substring(2);
                    playback.videoInfo.videoParam = url1;
                    // The history position is given in milliseconds, playPosition being in
                    // seconds.
                    data.setmSohuUrl(playback.videoInfo.videoParam);
                    data.setmHistoryPosition(playback.videoInfo.playPosition * 1000);
                    PlayerLogger.log("\u93be\ue15f\u6581\u9363\u256clay");
                    playback.player.setMediaData(data);
                } else {
                    String p2Url = playback.p2pHelper.getVideoUrl();
                    // In P2P mode a non-blank URL from the P2P helper replaces pageUrl.
                    if (P2PUtils.isP2pPlay() && !DiskBasedCache.isBlank(p2Url)) {
                        playback.videoInfo.pageUrl = p2Url;
                    }
                    // A blank URL leaves the case early, before playPosition is reset.
                    if (DiskBasedCache.isBlank(playback.videoInfo.pageUrl)) {
                        break;
                    }
                    // The P2P helper is moved to the saved position, in seconds, before the player
                    // gets the URL.
                    if (playback.videoInfo.playPosition > 0) {
                        playback.p2pHelper.seekToPostion(playback.videoInfo.playPosition);
                    }
                    new StringBuilder("mObrilorPlayer.hasNextPlayer():").append(playback.player.hasNextPlayer());
                    boolean player_playing = playback.ui.loadingLayout != null
                            && playback.ui.loadingLayout.isShown();
                    // a prepared next player takes over unless the loading layout is showing
                    if (player_playing || !playback.player.hasNextPlayer()) {
                        PlayerData data = new PlayerData();
                        data.setmPlayUrl(playback.videoInfo.pageUrl);
                        data.setmHistoryPosition(playback.videoInfo.playPosition * 1000);
                        PlayerLogger.log("setMediaData,url:" + playback.videoInfo.pageUrl);
                        playback.player.setMediaData(data);
                        playback.scheduleSeekCheck(3);
                        new StringBuilder("this player,this player url:").append(playback.videoInfo.pageUrl);
                    }
                    // episodeIndex takes the next player's state when the player has one, else 1.
                    if (playback.player != null && playback.player.hasNextPlayer()) {
                        playback.videoInfo.episodeIndex = playback.player.getNextPlayerState();
                    } else {
                        playback.videoInfo.episodeIndex = 1;
                    }
                    // When isBiggerJelBean() holds, a next player in state 2 is taken as already
                    // prepared and onPrepared runs at once; otherwise the seek check is scheduled.
                    // Either way the next-video slot is then cleared with a null URL and position
                    // 0.
                    if (FunApplication.getInstance().isBiggerJelBean()) {
                        if (!playback.hasNextPlayer() || (playback.hasNextPlayer() && playback.getNextPlayerState() != 2)) {
                            playback.scheduleSeekCheck(3);
                        }
                        if (playback.hasNextPlayer() && playback.getNextPlayerState() == 2) {
                            playback.onPrepared();
                        }
                        PlayerData data = new PlayerData();
                        data.setmPlayUrl(null);
                        data.setmHistoryPosition(0L);
                        playback.player.setNextVideo(data);
                    }
                }
                new StringBuilder("-----mVideoSource----").append(playback.videoInfo.pageUrl).append(" mLastPlayPosition=")
                        .append(playback.videoInfo.playPosition);
                // The start position is recorded in milliseconds, then playPosition is zeroed so it is
                // used only once.
                playback.playStats.playStartPosition = (playback.videoInfo.playPosition * 1000);
                playback.videoInfo.playPosition = 0;
                new StringBuilder(" time=").append(System.currentTimeMillis());
                break;
            }

            case 2: {
                // Code 2: the player is prepared; choose the seek step layout from the duration
                // and hide the loading views.
                playback.onPrepared();

                // time is in seconds. A 90 s video takes the last branch (lastX 1) and gets
                // perOffset 90/1 = 90.
                int time = playback.getDurationSec();

                playerUi.cacheInfoView.resetStats();

                playerUi.errorTextShown = false;

                ControlPanelFragment controlPanel = playerUi.controlPanel;

                // Three duration bands: from 3600 s lastX is 10, from 600 s it is 5, below that 1.
                // A 7200 s film gives a progress maximum of 720 and a 1200 s episode 240; offsetY,
                // used as the key increment, is 1 in every band.
                if (time >= 3600) {
                    controlPanel.lastX = 10;
                    controlPanel.lastY = 4;
                    controlPanel.offsetX = 6;
                    controlPanel.offsetY = 1;

                } else if (time < 3600 && time >= 600) {
                    controlPanel.lastX = 5;
                    controlPanel.lastY = 2;
                    controlPanel.offsetX = 4;
                    controlPanel.offsetY = 1;
                } else if (time < 600) {
                    controlPanel.lastX = 1;
                    controlPanel.lastY = 2;
                    controlPanel.offsetX = 5;
                    controlPanel.offsetY = 1;
                }

                int perOffset = time / playerUi.controlPanel.lastX;

                // A duration shorter than lastX seconds, including 0, gives 0 and leaves the bar
                // maximum and key increment untouched.
                if (perOffset > 0) {
                    if (playerUi.controlPanel.progressBar != null) {
                        playerUi.controlPanel.progressBar.setMax(perOffset);
                    }
                    playerUi.controlPanel.setKeyProgressIncrement(playerUi.controlPanel.offsetY);
                }

                // The loading and cache-info views are hidden only after the layout is set.
                playerUi.loadingLayout.setVisibility(View.INVISIBLE);
                playerUi.cacheInfoView.setVisibility(View.INVISIBLE);
                break;
            }

            case 3:

                // Code 3: the network error is shown only while episodeIndex is 1 or 2; resetting
                // it to 0 makes later code 3 messages do nothing until it is set again.
                if (settings.episodeIndex == 1 || settings.episodeIndex == 2) {
                    playerUi.showNetError();
                    settings.episodeIndex = 0;
                    playback.onBufferError();
                }
                break;

            case 5:
                // Code 5 shows a tip string and restarts the 10.5 s timer for code 6, so each new
                // tip gets the full time.
                if (msg.obj != null && (msg.obj instanceof String)) {
                    String tip = (String) msg.obj;
                    playerUi.showEpisodeText(tip);
                    removeMessages(6);
                    scheduleMessage(6, 10500L);
                }
                break;

            case 6:
                // Code 6 hides any tip or error text and clears errorTextShown, which the code 7
                // tip checks before it can show again.
                playerUi.errorTextShown = false;
                playerUi.hideEpisodeIndicator();
                break;

            case 7: {
                int remainTime = 0;

                if (playerUi != null) {
                    // Code 7 polls every 5 s. Remaining time is in seconds: duration 300 at
                    // position 292 leaves 8, so the next-episode tip is built once, unless an ad
                    // is playing or an error text is up.
                    remainTime = (playback.getDurationSec() - playback.getCurrentPositionSec());
                    playback.getDurationSec();

                    if (remainTime > 0 && remainTime <= 10 && !playerUi.errorTextShown && !episodeTipShown) {
                        episodeTipShown = true;
                        PlayerState state = settings;
                        boolean isAdPlayer = playback.isAdPlaying();
                        if (!isAdPlayer) {
                            MenuFragment menu = playback.ui.menuFragment;
                            TorrentsInfo torrent = null;
                            // The next torrent is taken only when the menu has a next item whose
                            // index lies inside the torrents array.
                            if (state != null && state.torrents != null && menu.hasNextPlay()) {
                                int nextPlayPosition = menu.getNextPlayPosition();
                                if (nextPlayPosition < state.torrents.length) {
                                    torrent = state.torrents[nextPlayPosition];
                                }
                            }
                            if (state != null && torrent != null && !TextUtils.isEmpty(state.mediaName)) {
                                String tip = DiskBasedCache.buildTaskTitle(state.mediaName, torrent);
                                String text = String.format(FunApplication.getInstance().getResources().getString(R.string.episode_indicator), tip);
                                // The text goes out as code 18 through the controller's handler,
                                // with code 6 set to hide it 5 s later.
                                Message tip1 = playback.handler.obtainMessage(18, text);
                                playback.handler.sendMessage(tip1);
                                playback.handler.scheduleMessage(6, 5000L);
                            }
                        }
                    } else if (remainTime > 0 && remainTime > 10) {
                        episodeTipShown = false;
                    }

                    // With isOther set, playback leaves through the activity's back action once
                    // the player reaches 600000 ms (10 min), and from 585000 ms, 15 s earlier, a
                    // toast shows once.
                    if (settings.isOther) {
                        boolean playEnd = false;
                        if (playback.player != null) {
                            playEnd = playback.player.getCurrentPosition() >= 600000;
                        }
                        if (playEnd) {
                            activity.onBackPress();
                        }
                        boolean playLast15s = false;
                        if (playback.player != null) {
                            playLast15s = (playback.player.getCurrentPosition() >= 585000);
                        }
                        if (playLast15s && !trialEndToastShown) {
                            activity.showToastView(getActivity().getResources().getString(R.string.player_tip_watch_try_end),
                                    Toast.LENGTH_LONG);
                            trialEndToastShown = true;
                        }
                    }


                    // Rescheduling here keeps the loop alive until the queue is cleared or code 7
                    // is removed.
                    scheduleMessage(7, 5000);

                }
                break;
            }
            case 8:
                playback.onPause();
                break;

            // Code 9 shows the buffering icon and arms code 14 for 10 s later; code 10 hides the
            // icon and disarms it, so code 14 fires only when buffering lasts 10 s.
            case 9:
                if (playerUi != null) {
                    playerUi.showBufferingIcon();
                    removeMessages(14);
                    scheduleMessage(14, 10000);
                }
                break;

            case 10:
                if (playerUi != null) {
                    playerUi.hideBufferingIcon();
                    removeMessages(14);
                }
                break;

            case 11:
                // Code 11 with obj true toggles: pause if the control panel is showing, else
                // start; with false or null it just starts.
                if (msg.obj != null && (Boolean) msg.obj) {
                    boolean controlShowing = playerUi.controlPanel != null && playerUi.controlPanel.isPanelShowing();
                    if (controlShowing) {
                        playback.onPause();
                    } else {
                        playback.startPlayer();
                    }
                } else {
                    playback.startPlayer();
                }
                break;
            case 12:
                if (playerUi != null) {
                    boolean isLive = settings.isLive;
                    // Code 12 hides the menu and, for short videos, the short-video fragment when
                    // they are on screen.
                    if (playerUi.menuFragment.isAdded()) {
                        if (playerUi.menuFragment.isVisible()) {
                            playerUi.menuFragment.hideMenu();
                        }
                    }
                    if (playerUi.playState.isSvideo) {
                        if (playerUi.svideoFragment != null && playerUi.svideoFragment.isVisible()) {
                            playerUi.svideoFragment.hideFragment();
                        }
                    }
                }
                break;
            case 13:
                // Code 13 receives a server time string and leaves playback once it reaches the
                // current live session's end time.
                if (msg.obj != null && (msg.obj instanceof String)) {
                    String newTime = (String) msg.obj;
                    boolean isLive = settings.isLive;
                    String TAG = playerUi.className;
                    new StringBuilder("MSG_CHECK_SERVER_TIME serverTime=").append(newTime);

                    LiveSessionData liveSessionData = playerUi.playState.liveData.getCurLiveSessionData();

                    if (liveSessionData != null) {
                        long end_time = liveSessionData.getEnd_time();
                        // An end_time of 0 or below means the session has no end. A time that is
                        // not a decimal number is ignored.
                        try {
                            if (end_time > 0 && Long.parseLong(newTime) >= end_time) {
                                playerUi.activity.onBackPress();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 14:
                if (playerUi != null) {
                    String text = activity.getString(R.string.switch_clarity);
                    // Code 14 shows the switch-clarity text only when neither isLive nor isSvideo
                    // is set, but schedules code 6 in every case.
                    if (!settings.isLive && !settings.isSvideo) {
                        playerUi.showEpisodeText(text);
                    }
                    removeMessages(6);
                    scheduleMessage(6, 10500L);
                }
                break;
            case 18:
                if (msg.obj != null && (msg.obj instanceof String)) {
                    String tip2 = (String) msg.obj;
                    playerUi.showEpisodeText(tip2);
                }
                break;
            case 15:
                // Code 15 requests the remote time every 5 s.
                WebDataManager.getRemoteTime("");
                scheduleMessage(15, 5000);
                break;
            case 17:
                // Code 17 saves watch history every 30 s.
                playback.saveHistory(settings, 1);
                scheduleMessage(17, 30000);
                break;
            case 19:
                // Code 19 detects stalls by polling every 800 ms while the player is playing. The
                // position counts as moving if it changed since the last poll (pendingSeekMs), is
                // 0, equals lastState in ms, or a seek is flagged. Polls at 10000 then 10000 ms
                // start a stall; a later poll at 10400 ms ends it.
                if (playback.player.isPlaying()) {
                    int curPos = playback.player.getCurrentPosition();
                    boolean playing = curPos != playback.pendingSeekMs || curPos == playback.lastState * 1000 || curPos == 0 || playback.isSeeking;
                    if (playing) {
                        // hasStarted marks a stall in progress. Ending one cancels the pending
                        // icon (code 9), hides it (code 10) and records the buffering time, either
                        // as a drag-buffer report or as a stuck period.
                        if (playback.hasStarted) {
                            playback.handler.cancelMessage(9);
                            playback.handler.replaceMessage(10);
                            if (playback.isDragBuffering) {
                                playback.reports.dragBufferReportInfo.bufferTime  = System.currentTimeMillis() - playback.playStats.startStuckTime;
                                playback.reports.dragBufferReportInfo.ok = "0";
                                ReportUtil.doDragBufferReport(playback.playStats, playback.reports);
                                playback.isDragBuffering = false;
                            } else {
                                playback.playStats.endStuckTime   = System.currentTimeMillis();
                                if (playback.playStats.startStuckTime > 0) {
                                    playback.playStats.lastStuckTime  = playback.playStats.endStuckTime - playback.playStats.startStuckTime;
                                    // Only stalls longer than 150 ms count: one lasting 1600 ms
                                    // raises stuckNum, and its time is added to the total and
                                    // reported only when isFirstBuffer is set.
                                    if (playback.playStats.lastStuckTime > 150) {
                                        ++playback.playStats.stuckNum;
                                    }
                                } else {
                                    playback.playStats.lastStuckTime  = 0;
                                }
                                if (playback.isFirstBuffer) {
                                    if (playback.playStats.lastStuckTime > 150) {
                                        playback.playStats.totalStuckTime += playback.playStats.lastStuckTime;
                                        playback.reports.playStuckReportInfo.ok = "0";
                                        ReportUtil.doStuckBufferReport(playback.playStats, playback.reports);
                                    }
                                }
                            }
                            playback.p2pHelper.reportNetRequestToKernel("MEDIA_INFO_BUFFERING_END");
                            new StringBuilder("onInfo MEDIA_INFO_BUFFERING_END 702curPos: ")
                                    .append(playback.player.getCurrentPosition());
                            playback.hasStarted = false;
                        }
                    } else {
                        // No stall starts when the position equals the duration, since the
                        // position stops moving there anyway; the icon appears only if the stall
                        // lasts 5 s, through code 9.
                        if (!playback.hasStarted && playback.player.getCurrentPosition() != playback.player.getDuration()) {
                            playback.hasStarted = true;
                            playback.p2pHelper.reportNetRequestToKernel("MEDIA_INFO_BUFFERING_START");
                            playback.playStats.startStuckTime = System.currentTimeMillis();
                            playback.playStats.bufferingPosition = (playback.getCurrentPositionSec() * 1000);
                            new StringBuilder("onInfo MEDIA_INFO_BUFFERING_START 701curPos: ")
                                    .append(playback.player.getCurrentPosition()).append(" lastPosition: ").append(playback.pendingSeekMs);
                            playback.handler.scheduleMessage(9, 5000);
                        }
                    }
                    // A pendingSeekMs of -1 before this update flags the next poll as seeking, so
                    // that poll counts as moving; the current position is then kept for the next
                    // comparison.
                    playback.isSeeking = ((playback.pendingSeekMs == -1) ? true : false);
                    playback.pendingSeekMs = playback.player.getCurrentPosition();
                }
                // Rescheduled even while the player is not playing, so polling resumes by itself.
                scheduleMessage(19, 800);
                break;
            default:
                break;
        }
    }

    /**
     * Removes pending messages with this code; nothing happens if none are queued.
     */
    public final void cancelMessage(int what) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
    }

    /**
     * The replace helpers keep at most one pending message per code: any queued one is removed
     * before the new one is sent.
     */
    public final boolean replaceMessage(int what) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        return sendEmptyMessage(what);
    }

    public final boolean replaceMessageWithObject(int what, Object obj) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        return sendMessage(obtainMessage(what, obj));
    }

    /**
     * Rescheduling pushes delivery back: calling this for code 14 twice, 3 s apart, with 10000 ms
     * makes it fire 10 s after the second call.
     */
    public final boolean scheduleMessage(int what, long delayMs) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        return sendEmptyMessageDelayed(what, delayMs);
    }
}
