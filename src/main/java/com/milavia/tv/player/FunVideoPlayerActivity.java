/*
 * Runs full-screen video playback. onResume builds or reuses the shared state, UI, controller and
 * UI handler, wires them to each other, registers the broadcast receiver and starts loading media;
 * onPause releases the UI and controller and drops them and the handler, so the next resume
 * rebuilds them. Media comes either from a subject request by media id or from JSON already kept
 * in PlayerState.currentUrl, which MediaInfoParseTask parses. setMediaJson parses a subject
 * response, picks episode, clarity and position, and stores the data in PlayerState.currentUrl.
 * initUiCallBackData fills the menus from parsed state and then calls initPlayData, which chooses
 * the P2P or direct stream path. Player callbacks become handler messages or UI-thread tasks, and
 * key presses are routed by play mode: short video, live or ordinary media.
 */
package com.milavia.tv.player;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.tv.R;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.ReportUtil;
import com.obrilor.play.interfaces.IplayerCallback;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PSeekTo;
import com.obrilor.video.mobile.p2p.P2PUtils;
import com.obrilor.video.mobile.p2p.client.P2pHelper;
import com.umeng.analytics.MobclickAgent;
import com.telvelio.dataManager.SvideoInfo;
import com.telvelio.dataManager.TorrentsInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogHelper;
import unnamed.BackClickListener;
import unnamed.BufferCompleteTask;
import unnamed.CacheProgressRunnable;
import unnamed.ClarityButtonsController;
import unnamed.ClarityItem;
import unnamed.DiskBasedCache;
import unnamed.ErrorDialogRunnable;
import unnamed.FinishClickListener;
import unnamed.FunHistoryDao;
import unnamed.LaunchAppClickListener;
import unnamed.LaunchAppWithMediaClickListener;
import unnamed.LogMode;
import unnamed.LogUploadThread;
import unnamed.MediaInfoParseTask;
import unnamed.NextEpisodeTask;
import unnamed.NoMediaDialogRunnable;
import unnamed.PlayerController;
import unnamed.PlayerHandler;
import unnamed.PlayerLogger;
import unnamed.PlayerMediaTask;
import unnamed.PlayerReleaseRunnable;
import unnamed.PlayerRestartRunnable;
import unnamed.PlayerState;
import unnamed.RequestTags;
import unnamed.ToastRunnable;
import unnamed.VideoPlayerUi;

/**
 * Implements the player callback interface, so this object also receives the media player's
 * completion, error, info, seek, prepare, buffering, surface and ad-time callbacks.
 */
public class FunVideoPlayerActivity extends Activity
    implements IplayerCallback
{

    /**
     * Defaults hold until setMediaJson picks values: first episode, position 0, clarity
     * "super_dvd", index "1" and vipType 0. startBySelf starts true and only onResume sets it
     * false, for the START_FUN_PLAYER action.
     */
    public FunVideoPlayerActivity()
    {
        wakeLock = null;
        tag = getClass().getName();
        startBySelf = true;
        currentEpisode = 0;
        playPosition = 0;
        currentClarity = "super_dvd";
        currentIndex = "1";
        vipType = 0;
        uiReady = false;
    }

    // Static accessors used by the player's helper classes.
    public static PowerManager.WakeLock clearWakeLock(FunVideoPlayerActivity activity, PowerManager.WakeLock lock)
    {
        // Only drops the reference; it does not release the lock, so a held lock stays held unless
        // it is released before this call.
        activity.wakeLock = null;
        return null;
    }

    public static Toast setToast(FunVideoPlayerActivity activity, Toast toast)
    {
        activity.toast = toast;
        return toast;
    }

    /**
     * Like the other clear accessors, this ignores its second argument and always stores and
     * returns null.
     */
    public static PlayerHandler clearUiHandler(FunVideoPlayerActivity activity, PlayerHandler handler)
    {
        activity.uiHandler = null;
        return null;
    }

    public static PlayerController getManagerOf(FunVideoPlayerActivity activity)
    {
        return activity.manager;
    }

    public static PlayerController clearManager(FunVideoPlayerActivity activity, PlayerController controller)
    {
        activity.manager = null;
        return null;
    }

    public static VideoPlayerUi clearUi(FunVideoPlayerActivity activity, VideoPlayerUi videoplayerui)
    {
        activity.ui = null;
        return null;
    }

    /**
     * Unlike the clear accessors, this stores the passed value and returns it.
     */
    public static boolean setUiReady(FunVideoPlayerActivity activity, boolean ready)
    {
        activity.uiReady = ready;
        return ready;
    }

    public static VideoPlayerUi getUiOf(FunVideoPlayerActivity activity)
    {
        return activity.ui;
    }

    /**
     * Returns the static instance set in onCreate and cleared in onDestroy, so it is null outside
     * that span.
     */
    public static FunVideoPlayerActivity getInstance()
    {
        return instance;
    }

    public static String getTagOf(FunVideoPlayerActivity activity)
    {
        return activity.tag;
    }

    public static PlayerHandler getUiHandlerOf(FunVideoPlayerActivity activity)
    {
        return activity.uiHandler;
    }

    public static boolean isStartBySelfOf(FunVideoPlayerActivity activity)
    {
        return activity.startBySelf;
    }

    public static PlayerState getInfoOf(FunVideoPlayerActivity activity)
    {
        return activity.info;
    }

    public static boolean isUiReadyOf(FunVideoPlayerActivity activity)
    {
        return activity.uiReady;
    }

    public static String getCurrentIndexOf(FunVideoPlayerActivity activity)
    {
        return activity.currentIndex;
    }

    public static String getCurrentClarityOf(FunVideoPlayerActivity activity)
    {
        return activity.currentClarity;
    }

    public static int getPlayPositionOf(FunVideoPlayerActivity activity)
    {
        return activity.playPosition;
    }

    public static int getVipTypeOf(FunVideoPlayerActivity activity)
    {
        return activity.vipType;
    }

    public static Toast getToastOf(FunVideoPlayerActivity activity)
    {
        return activity.toast;
    }

    /**
     * onResume uses these instance getters to hand the state, controller and handler to the UI and
     * controller. They return whatever the fields hold at that moment, which is null for the UI,
     * controller and handler after onPause.
     */
    public PlayerState getInfo()
    {
        return info;
    }

    public PlayerController getManager()
    {
        return manager;
    }

    public VideoPlayerUi getUi()
    {
        return ui;
    }

    public PlayerHandler getUiHandler()
    {
        return uiHandler;
    }

    public void initPlayData(Intent intent, boolean flag)
    {
        String clarityName = null;
        long bitrate = 0L;
        if(intent != null && manager != null && ui != null)
        {
            PlayerLogger.log("\u521D\u59CB\u5316\u64AD\u653E\u5668ui\u53CA\u4E1A\u52A1\u7EC4\u4EF6");
            Uri uri = intent.getData();
            if(uri == null)
            {
                // Requires info.torrents[info.playIndex] to hold at least one clarity, with at
                // least one language entry in it.
                uri = Uri.parse(info.torrents[info.playIndex].getClarity_fsps()[0].getLang_fsps()[0].getFsp());
                if(uri != null && uri.toString().startsWith("fsp://"))
                {
                    (new StringBuilder("uriPath:")).append(uri).append(",setP2pPlay true");
                    // The P2P play mode is set only on this fallback path; a URI from the intent
                    // leaves the previous setting unchanged.
                    P2PUtils.setP2pPlay(true);
                } else
                {
                    (new StringBuilder("uriPath:")).append(uri).append(",setP2pPlay false");
                    P2PUtils.setP2pPlay(false);
                }
            }
            (new StringBuilder("uriPath:")).append(uri);
            // The controller is told playback starts before the cache view and report fields are
            // updated.
            manager.onPlayStart(info);
            VideoPlayerUi videoplayerui = ui;
            videoplayerui.cacheInfoView.setVisibility(View.VISIBLE);
            String selectedName = "";
            // Live and short-video states keep the clarity name empty; only ordinary media reads
            // it from the menu fragment.
            if(!videoplayerui.playState.isLive && !videoplayerui.playState.isSvideo)
            {
                String selected = videoplayerui.menuFragment.selectedClarity;
                selectedName = videoplayerui.menuFragment.getClarityName(selected);
            }
            // When flag is false the clarity line is null and only the title is shown;
            // initUiCallBackData always passes false.
            if(videoplayerui.cacheInfoView != null && videoplayerui.titleView.getText() != null)
            {
                String title = videoplayerui.titleView.getText().toString();
                String clarityLine = !flag ? null : selectedName;
                videoplayerui.cacheInfoView.setCacheText(title, clarityLine);
            } else
            {
                videoplayerui.cacheInfoView.hideCacheText();
            }
            String clarity = ui.menuFragment.selectedClarity;
            PlayerController playercontroller = manager;
            playercontroller.playStats.clarity = ReportUtil.getClartityReportType(clarity);
            // Clears the helper's stored video URL for the new play; the PLAY_P2P broadcast is
            // what sets it again.
            playercontroller.p2pHelper.setVideoUrl("");
            // When the controller's isSohu() check holds, the URI string becomes the video
            // parameter and message 1 is queued directly, skipping both the fsp and the direct-URL
            // handling below.
            if(playercontroller.isSohu())
            {
                if(uri != null)
                    playercontroller.videoInfo.videoParam = uri.toString();
                playercontroller.handler.replaceMessage(1);
            } else
            if(uri != null)
            {
                String scheme = uri.getScheme();
                // A scheme starting with fsp selects the P2P path. It sets stats type 2, takes the
                // hash id from the fsp URL, records the loopback server IP and starts the P2P
                // helper with the current and following fsp URLs. Any other scheme takes the
                // direct path with type 1.
                if(scheme != null && scheme.startsWith("fsp"))
                {
                    // getPlayUrl's result, named nextUrl here, is completed the same way as the
                    // current fsp and passed to executeP2pPlay as the second URL.
                    String nextUrl = playercontroller.getPlayUrl();
                    (new StringBuilder("cur url : ")).append(uri);
                    (new StringBuilder("nexturl : ")).append(nextUrl);
                    String nextFsp = DiskBasedCache.completeFspFields(nextUrl, null, null);
                    playercontroller.playStats.stype = 2;
                    String fsp = uri.toString();
                    String mnField = DiskBasedCache.extractMnField(fsp);
                    playercontroller.hashId = P2PUtils.getP2PHashIdByFspurl(fsp);
                    playercontroller.playStats.infoHashId = playercontroller.hashId;
                    playercontroller.playStats.serverIp = "127.0.0.1";
                    playercontroller.reports.firstBufferReportInfo.infoHash = playercontroller.hashId;
                    String playFsp = DiskBasedCache.completeFspFields(fsp, null, null);
                    // Tasks are cleared against the new hash id before executeP2pPlay starts the
                    // new task, so these two calls must keep this order.
                    playercontroller.p2pHelper.deletePrevTaskBefore(playercontroller.hashId);
                    P2pHelper p2phelper = playercontroller.p2pHelper;
                    if(!playercontroller.videoInfo.isLive && !playercontroller.videoInfo.isSvideo)
                    {
                        String selected = playercontroller.ui.menuFragment.selectedClarity;
                        clarityName = playercontroller.ui.menuFragment.getClarityName(selected);
                    }
                    p2phelper.executeP2pPlay(playFsp, nextFsp, mnField, clarityName);
                    long fileSize;
                    // fileSize and playTime come from the ts= and td= fields of the completed fsp.
                    // A missing field or a failed parse gives 0 for that value.
                    try
                    {
                        String value = playercontroller.parseValueAfter(playFsp, "ts=");
                        (new StringBuilder("size:")).append(value);
                        if(value != null)
                        {
                            fileSize = Long.parseLong(value);
                        } else
                        {
                            fileSize = 0L;
                        }
                    }
                    catch(Exception exception)
                    {
                        fileSize = 0L;
                    }
                    long playTime;
                    try
                    {
                        String value = playercontroller.parseValueAfter(playFsp, "td=");
                        (new StringBuilder("time:")).append(value);
                        if(value != null)
                        {
                            playTime = Long.parseLong(value);
                        } else
                        {
                            playTime = 0L;
                        }
                    }
                    catch(Exception exception)
                    {
                        playTime = 0L;
                    }
                    (new StringBuilder("fileSize:")).append(fileSize).append(",playTime:").append(playTime);
                    // Bitrate is computed only when both values are positive, by integer division;
                    // ts=9000000 and td=3600 give 2500. Otherwise it stays 0, and that 0 is still
                    // passed to the cache view.
                    if(fileSize > 0L && playTime > 0L)
                        bitrate = fileSize / playTime;
                    (new StringBuilder("uriPath:")).append(playFsp).append(",bitRate:").append(bitrate);
                    playercontroller.ui.cacheInfoView.setBitrate(bitrate);
                } else
                {
                    // On the direct path, a URI with a scheme keeps its whole string as pageUrl,
                    // while one without a scheme keeps only its path, such as "/sdcard/a.mp4".
                    // Message 1 is then queued.
                    playercontroller.playStats.stype = 1;
                    if(scheme != null)
                        playercontroller.videoInfo.pageUrl = uri.toString();
                    else
                        playercontroller.videoInfo.pageUrl = uri.getPath();
                    playercontroller.handler.replaceMessage(1);
                }
            }
        }
    }

    /**
     * Fills the UI from parsed state in one of three ways (live, short video or ordinary media),
     * reports the play path, then calls initPlayData with the current intent and flag false.
     * Nothing happens when state or ui is null.
     */
    public void initUiCallBackData(PlayerState state)
    {
        if(state != null && ui != null)
        {
            PlayerLogger.log("\u7528\u89E3\u6790\u540E\u7684\u6570\u636E\u53BB\u586B\u5145ui\u754C\u9762");
            if(state.isLive)
            {
                VideoPlayerUi videoplayerui = ui;
                if(videoplayerui.okTip != null)
                    videoplayerui.okTip.setText(R.string.player_tip_live_ok);
                if(videoplayerui.clarityTip != null)
                {
                    // Channel number 2164 gets a fixed clarity tip text in place of the live
                    // clarity string resource.
                    if(DeviceInfoUtil.getChannelNumber().equals("2164"))
                        videoplayerui.clarityTip.setText("\u83DC\u5355:\u6E05\u6670\u5EA6\u9009\u62E9\u548C\u9009\u96C6");
                    else
                        videoplayerui.clarityTip.setText(R.string.player_tip_live_clarity);
                }
                // Bottom tip 1 is used for live play; the short-video branch uses 2.
                if(videoplayerui.loadingLayout != null)
                    videoplayerui.loadingLayout.updateBottomTip(1);
            } else
            if(state.isSvideo)
            {
                VideoPlayerUi videoplayerui = ui;
                if(state != null && state.svideoData != null)
                {
                    SvideoInfo.SvideoData svideodata = state.svideoData;
                    SVideoFragment svideofragment = videoplayerui.svideoFragment;
                    // A new clarity controller is made on each call, bound to the fragment's
                    // clarity root and the state's clarity. Its container is emptied below before
                    // buttons are added, so repeated calls do not stack buttons.
                    svideofragment.controller = new ClarityButtonsController(svideofragment.getPlayerActivity(), (LinearLayout) svideofragment.rootView.findViewById(R.id.svideo_fragment_clarity_root), state.clarity, svideofragment);
                    SvideoInfo.SvideoData filesData = state.svideoData;
                    int length = filesData.getFiles().length;
                    ClarityItem[] aclarityitem = new ClarityItem[length];
                    // Makes one ClarityItem per file, pairing its fsp with its clarity key, in
                    // file order.
                    for(int index = 0; index < length; index++)
                        aclarityitem[index] = new ClarityItem(filesData.getFiles()[index].getFsp(), filesData.getFiles()[index].getClarity());

                    // Rebuild the clarity buttons and focus the selected clarity.
                    ClarityButtonsController controller = svideofragment.controller;
                    LayoutInflater inflater = LayoutInflater.from(controller.context);
                    controller.items = aclarityitem;
                    // With no files, no buttons are built and the container is left as it was.
                    if(controller.items != null && controller.items.length > 0)
                    {
                        controller.container.removeAllViews();
                        int count = controller.items.length;
                        for(int index = 0; index < count; index++)
                        {
                            ClarityItem item = controller.items[index];
                            if(item != null && item.label != null && inflater != null)
                            {
                                Button button = (Button) inflater.inflate(R.layout.clarity_button, null);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.height = controller.context.getResources().getDimensionPixelSize(R.dimen.dimen_106px);
                                params.width = controller.context.getResources().getDimensionPixelSize(R.dimen.dimen_310px);
                                params.setMargins(0, 0, controller.context.getResources().getDimensionPixelSize(R.dimen.dimen_12px), 0);
                                String itemClarity = item.clarityKey;
                                String name = "";
                                // The label is looked up by clarity key in the static
                                // clarityLabels map. A blank key, a missing map or an unknown key
                                // leaves the button without label text.
                                if(!DiskBasedCache.isBlank(itemClarity) && ClarityButtonsController.clarityLabels != null)
                                    name = ClarityButtonsController.clarityLabels.get(itemClarity);
                                button.setText(name);
                                (new StringBuilder("mClarityName=")).append(item.clarityKey);
                                button.setTag(item);
                                button.setOnFocusChangeListener(controller);
                                button.setOnClickListener(controller);
                                // A button whose key equals the controller's clarity gets the
                                // select colour and focus and becomes selectedButton; all other
                                // buttons get the title colour. If several keys match, the last
                                // match ends up as selectedButton.
                                if(button != null)
                                {
                                    ClarityItem buttonItem = (ClarityItem) button.getTag();
                                    if(!DiskBasedCache.isBlank(controller.clarity) && buttonItem.clarityKey.equals(controller.clarity))
                                    {
                                        button.setTextColor(controller.context.getResources().getColor(R.color.episode_definition_select));
                                        controller.selectedButton = button;
                                        button.requestFocus();
                                    } else
                                    {
                                        button.setTextColor(controller.context.getResources().getColor(R.color.episode_definition_title));
                                    }
                                }
                                controller.container.addView(button, params);
                            }
                        }
                        // With no match, the first child becomes the selected button; in an empty
                        // container that child is null.
                        if(controller.selectedButton == null)
                            controller.selectedButton = (Button) controller.container.getChildAt(0);
                    }
                    // Related videos are set up only when the fragment has an activity and the
                    // relate list is not empty. The inflated view is kept in pendingView and is
                    // not added to a parent here.
                    if(svideofragment.getPlayerActivity() != null && state.svideoData.getRelateVideo().length > 0)
                    {
                        svideofragment.pendingView = LayoutInflater.from(svideofragment.getPlayerActivity()).inflate(R.layout.svideo_relate_view, null);
                        svideofragment.relateTitle = (TextView) svideofragment.pendingView.findViewById(R.id.svideo_related_view_tv);
                        svideofragment.relateTitle.setText(R.string.relate_video);
                        svideofragment.relatePager = (ViewPager) svideofragment.pendingView.findViewById(R.id.svideo_panel_layout_vp);
                        svideofragment.svideoData = state.svideoData.getRelateVideo();
                        svideofragment.setRelatedData(state.svideoData);
                    }
                    videoplayerui.setTitle(svideodata.getTitle());
                    videoplayerui.loadingLayout.updateBottomTip(2);
                }
            } else
            {
                VideoPlayerUi videoplayerui = ui;
                if(videoplayerui.menuFragment != null)
                {
                    MenuFragment menufragment = videoplayerui.menuFragment;
                    if(state != null)
                    {
                        menufragment.playData = state;
                        menufragment.mediaName = state.mediaName;
                        menufragment.clarityNames = state.clarityMap;
                        menufragment.selectedClarity = state.clarity;
                        menufragment.selectedLang = state.language;
                        // Variety media always sets forward to false; any other kind copies
                        // isFinished.
                        if(!DiskBasedCache.isBlank(state.mediaKind) && state.mediaKind.equals("variety"))
                            menufragment.forward = false;
                        else
                            menufragment.forward = state.isFinished;
                        if(menufragment.playerManager != null)
                        {
                            // The torrent chosen by the player manager fills both the episode list
                            // and the clarity buttons. selectedPosition is set from playIndex
                            // first, because the pager adapters below receive it.
                            TorrentsInfo torrentsinfo = menufragment.playerManager.findSelectedTorrent(state);
                            menufragment.selectedPosition = state.playIndex;
                            menufragment.loadTorrents(torrentsinfo);
                            menufragment.buildClarityButtons(torrentsinfo);
                            Activity activity = menufragment.getActivity();
                            if(activity != null && state != null)
                            {
                                FunVideoPlayerActivity playerActivity = (FunVideoPlayerActivity) activity;
                                String kind = state.mediaKind;
                                // The media kind decides the episode selector. Movie hides it. Tv
                                // and cartoon show it, using the shorter pager height at 14
                                // torrents or fewer. Variety shows it, using that height at 6 or
                                // fewer. A blank or other kind leaves the selector as it was.
                                if(!DiskBasedCache.isBlank(kind))
                                {
                                    if(kind.equals("movie"))
                                    {
                                        menufragment.selectEpisodeLayout.setVisibility(View.GONE);
                                    } else
                                    if(!kind.equals("tv") && !kind.equals("cartoon"))
                                    {
                                        if(kind.equals("variety"))
                                        {
                                            if(state != null && state.torrents != null && state.torrents.length <= 6)
                                            {
                                                ViewGroup.LayoutParams layoutparams = menufragment.viewPager.getLayoutParams();
                                                layoutparams.height = menufragment.getResources().getDimensionPixelSize(R.dimen.dimen_200px);
                                                menufragment.viewPager.setLayoutParams(layoutparams);
                                            }
                                            EpisodePagerAdapter adapter = new EpisodePagerAdapter(playerActivity, state.torrents, kind, menufragment, menufragment.selectedPosition);
                                            menufragment.viewPager.setAdapter(adapter);
                                            menufragment.viewPager.setCurrentItem(adapter.selectPage);
                                            menufragment.selectEpisodeLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else
                                    {
                                        if(state.torrents != null && state.torrents.length <= 14)
                                        {
                                            ViewGroup.LayoutParams layoutparams = menufragment.viewPager.getLayoutParams();
                                            layoutparams.height = menufragment.getResources().getDimensionPixelSize(R.dimen.dimen_200px);
                                            menufragment.viewPager.setLayoutParams(layoutparams);
                                        }
                                        EpisodePagerAdapter adapter = new EpisodePagerAdapter(playerActivity, state.torrents, kind, menufragment, menufragment.selectedPosition);
                                        menufragment.viewPager.setAdapter(adapter);
                                        menufragment.viewPager.setCurrentItem(adapter.selectPage);
                                        menufragment.selectEpisodeLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        // Focus moves to the clarity row whether or not the fragment had a player
                        // manager.
                        menufragment.clarityLayout.requestFocus();
                    }
                }
            }
            // The play-path report uses type 3 for live, type 2 for short video with the media id
            // in the third slot, and type 1 for other media with the media id in the second slot.
            ReportUtil.appendHomePlayPathString("Play");
            if(state.isLive)
                ReportUtil.homePlayPathReportInterface("3", "", "", "\u76F4\u64AD");
            else
            if(state.isSvideo)
                ReportUtil.homePlayPathReportInterface("2", "", state.mediaId, "");
            else
                ReportUtil.homePlayPathReportInterface("1", state.mediaId, "", "");
            // Playback always follows the UI fill, with flag false so the cache text shows no
            // clarity name.
            initPlayData(getIntent(), false);
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The static instance is set here and cleared in onDestroy; getInstance, getPlayerInstance
        // and showToastView read it.
        instance = this;
        (new StringBuilder("onCreate this: ")).append(this);
    }

    @Override
    protected void onDestroy()
    {
        (new StringBuilder("onDestroy ")).append(this);
        // Cleared before the superclass call, so static lookups made during teardown already see
        // null.
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // Builds everything playback needs. It runs on every return to the foreground, after
        // onPause has dropped the UI, controller and handler.
        super.onResume();
        MobclickAgent.onResume(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The wake lock is created once and kept in the field; later resumes acquire it again only
        // when onPause has released it. Together with the keep-screen-on window flag, it keeps the
        // screen bright while the player is visible.
        if(wakeLock == null)
        {
            wakeLock = ((PowerManager)getSystemService("power")).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.tag);
            wakeLock.acquire();
        } else
        if(wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
        PlayerLogger.log("\u521D\u59CB\u5316\u64AD\u653E\u5668ui\u53CA\u4E1A\u52A1\u7EC4\u4EF6");
        // info survives pauses, but ui, manager and uiHandler are null after onPause, so they are
        // rebuilt here. The handler takes the UI and controller, so it must be created after them.
        if(info == null)
            info = PlayerState.getInstance();
        if(ui == null)
            ui = VideoPlayerUi.getInstance(this);
        if(manager == null)
            manager = PlayerController.getInstance(this);
        if(uiHandler == null)
            uiHandler = new PlayerHandler(this, ui, manager);
        // The UI's references are read back through the activity getters, so all four fields above
        // must be set before these lines run.
        VideoPlayerUi videoplayerui = ui;
        videoplayerui.p2pHelper = P2pHelper.getInstance(videoplayerui.activity);
        videoplayerui.playState = videoplayerui.activity.getInfo();
        videoplayerui.manager = videoplayerui.activity.getManager();
        videoplayerui.uiHandler = videoplayerui.activity.getUiHandler();
        videoplayerui.setupViews();
        videoplayerui.p2pHelper.setBufferProgressListener(videoplayerui);
        FunDateTimer.getInstance(FunApplication.getInstance()).setObserver(videoplayerui);
        FunDateTimer.getInstance(FunApplication.getInstance()).refreshDateTime();
        // The controller gets the application-wide P2P helper and the same state and handler as
        // the UI, then builds its reports.
        PlayerController playercontroller = manager;
        playercontroller.p2pHelper = P2pHelper.getInstance(FunApplication.getInstance());
        playercontroller.videoInfo = playercontroller.activity.getInfo();
        playercontroller.handler = playercontroller.activity.getUiHandler();
        playercontroller.initReports();
        // A receiver is registered on each resume and unregistered in onPause, so each
        // resume–pause pair holds at most one registration. The broadcast permission limits
        // senders to apps that hold it.
        if(broadcastReceiver == null)
            broadcastReceiver = new FunVideoPlayerActivity$PlayVideoBroadCast(this);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.obrilor.video.mobile.PLAY_P2P");
        intentfilter.addAction("com.obrilor.video.mobile.PRELOAD_P2P");
        intentfilter.addAction(RequestTags.serverTimeTag);
        registerReceiver(broadcastReceiver, intentfilter, FunApplication.BROADCAST_PERMISSION, null);
        Intent intent = getIntent();
        String action = intent.getAction();
        // The START_FUN_PLAYER action (matched ignoring case) marks an external launch:
        // startBySelf becomes false and the media is fetched by id. Any other action uses extras
        // passed in by the caller.
        if(action != null && action.equalsIgnoreCase("android.intent.action.START_FUN_PLAYER"))
        {
            startBySelf = false;
            String mediaId = intent.getStringExtra("mediaID");
            // With a non-empty mediaID, a subject request URL is built, with accountid appended
            // when the account table is not empty. The request task runs on the AsyncTask executor
            // and P2P is started. A missing or empty id shows the error dialog instead.
            if(mediaId != null && !mediaId.equals(""))
            {
                String s = "http://api.video.example/api/v2/subject/" + mediaId;
                if(!DiskBasedCache.isAccountTableEmpty())
                    s = (new StringBuilder()).append(s).append("?accountid=").append(DiskBasedCache.getAccountId()).toString();
                AsyncTask.execute(new PlayerMediaTask("", s, ""));
                FSP2P.getInstance(getApplicationContext()).startP2P(false);
            } else
            {
                (new StringBuilder("mediaID:")).append(mediaId).append(", can not load Json");
                showErrorDialog();
            }
        } else
        {
            startBySelf = true;
            Intent intent1 = getIntent();
            if(intent1 != null)
            {
                PlayerLogger.log("\u63A5\u53D7\u4ECEintent\u4E2D\u4F20\u5165\u7684\u6570\u636E\uFF0C\u5E76\u51C6\u5907\u89E3\u6790json");
                String indexExtra = intent1.getStringExtra("intent_currentIndex_key");
                String clarityExtra = intent1.getStringExtra("intent_clarity_key");
                int positionExtra = intent1.getIntExtra("intent_playPosition_key", 0);
                String languageExtra = intent1.getStringExtra("intent_language_key");
                int typeExtra = intent1.getIntExtra("intent_type_key", -1);
                String originExtra = intent1.getStringExtra("intent_origin_key");
                String videoParamExtra = intent1.getStringExtra("intent_video_param_key");
                // The JSON to parse is whatever PlayerState.currentUrl holds, for example the data
                // that setMediaJson stored. Parsing starts only when both it and the index extra
                // are non-blank; otherwise nothing is loaded here.
                String json = PlayerState.currentUrl;
                if(!DiskBasedCache.isBlank(indexExtra) && !DiskBasedCache.isBlank(json))
                {
                    info.sourceId = indexExtra;
                    (new StringBuilder("ind:")).append(info.sourceId);
                    info.clarity = clarityExtra;
                    info.language = languageExtra;
                    info.playPosition = positionExtra;
                    info.videoParam = videoParamExtra;
                    info.origin = originExtra;
                    // The player is initialised before the parse task starts. The task gets the
                    // type extra, which is -1 when absent.
                    manager.initPlayer();
                    (new MediaInfoParseTask(this, typeExtra, info)).execute(json);
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Undoes onResume. It releases the wake lock if held, uploads buffered logs when player
        // logging is on, releases the UI, clears queued handler work, releases the controller and
        // unregisters the receiver.
        super.onPause();
        MobclickAgent.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        PlayerLogger playerlogger = PlayerLogger.getInstance();
        if(FunApplication.needPlayerLog && PlayerLogger.logMode == LogMode.BUFFERED_MODE)
            (new LogUploadThread(playerlogger)).start();
        if(ui != null)
            ui.release();
        // Passing null removes every pending message and runnable on the handler, including a
        // PlayerReleaseRunnable that onBackPress posted less than 200 ms earlier.
        if(uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        if(manager != null)
        {
            manager.release();
            manager = null;
        }
        if(broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        // All four references are nulled so that onResume rebuilds them; info is kept.
        ui = null;
        manager = null;
        uiHandler = null;
        broadcastReceiver = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every key event is logged before normal dispatch.
        PlayerLogger.log(PlayerLogger.describeKeyEvent(event));
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // handled starts true, so early returns and branches that do nothing report the key as
        // consumed. Only branches that set it false, or the handlers' own results, let the system
        // see the key.
        boolean handled = true;
        (new StringBuilder("onKeyDown() keyCode=")).append(keyCode).append(" ation = ").append(event.getAction());
        // Once onBackPress has set exiting, every key-down goes to the default handling.
        if(exiting)
        {
            handled = super.onKeyDown(keyCode, event);
        } else
        if(ui != null)
        {
            VideoPlayerUi videoplayerui = ui;
            // With no UI activity, or a repeat count above 0, the key is consumed without action
            // because handled stays true.
            if(videoplayerui.activity != null && (event == null || event.getRepeatCount() == 0))
            {
                // While the loading layout is shown, only Back does anything, through onBackPress;
                // other keys are consumed.
                if(videoplayerui.loadingLayout.isShown())
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK && videoplayerui.activity != null)
                        videoplayerui.activity.onBackPress();
                } else
                if(videoplayerui.playState.isSvideo)
                {
                    // Short video with hidden controls works as follows, except on channel 2164.
                    // Up, down and menu open the fragment. Left and right show the panel. Center
                    // and enter toggle it. Each action is skipped while the manager is preparing,
                    // but the key is still consumed.
                    if(videoplayerui.areControlsHidden())
                    {
                        switch(keyCode)
                        {
                        case KeyEvent.KEYCODE_BACK:
                            videoplayerui.handleBack();
                            return handled;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if(!DeviceInfoUtil.getChannelNumber().equals("2164"))
                            {
                                if(!videoplayerui.manager.isPreparing())
                                    videoplayerui.svideoFragment.showFragment();
                                return handled;
                            }
                            // On channel 2164, up and down leave the switch and reach
                            // handleKeyEvent below.
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if(!DeviceInfoUtil.getChannelNumber().equals("2164"))
                            {
                                if(!videoplayerui.manager.isPreparing())
                                    videoplayerui.svideoFragment.showFragment();
                                return handled;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if(!videoplayerui.manager.isPreparing())
                                videoplayerui.controlPanel.showPanel();
                            return handled;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if(!videoplayerui.manager.isPreparing())
                                videoplayerui.controlPanel.toggleControlPanel();
                            return handled;
                        case KeyEvent.KEYCODE_MENU:
                            if(!videoplayerui.manager.isPreparing())
                                videoplayerui.svideoFragment.showFragment();
                            return handled;
                        default:
                            break;
                        }
                    }
                    // Keys not consumed above, and every key while the controls are showing, go to
                    // the UI's own key handler.
                    handled = videoplayerui.handleKeyEvent(keyCode, event);
                } else
                if(videoplayerui.playState.isLive)
                {
                    // In live play, Back is handled. Left and right send the live tip as message 5
                    // unless preparing. Center and enter are swallowed. Up, down and menu are
                    // swallowed except on channel 2164, where they, like all other keys, return
                    // false.
                    switch(keyCode)
                    {
                    case KeyEvent.KEYCODE_BACK:
                        videoplayerui.handleBack();
                        return handled;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if(!DeviceInfoUtil.getChannelNumber().equals("2164"))
                            return handled;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_MENU:
                        if(!DeviceInfoUtil.getChannelNumber().equals("2164"))
                            return handled;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if(!videoplayerui.manager.isPreparing())
                            videoplayerui.uiHandler.replaceMessageWithObject(5, videoplayerui.activity.getResources().getString(R.string.player_living_tip));
                        return handled;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        return handled;
                    default:
                        break;
                    }
                    handled = false;
                } else
                if(!videoplayerui.playState.isMedia && !videoplayerui.playState.isOther)
                {
                    handled = false;
                } else
                {
                    if(videoplayerui.areControlsHidden())
                    {
                        switch(keyCode)
                        {
                        case KeyEvent.KEYCODE_BACK:
                            videoplayerui.handleBack();
                            return handled;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if(!DeviceInfoUtil.getChannelNumber().equals("2164"))
                            {
                                if(!videoplayerui.manager.isPreparing())
                                {
                                    videoplayerui.menuFragment.showMenu();
                                    // Showing the menu also schedules message 12 after 5000 ms;
                                    // the same pair runs for down and menu.
                                    videoplayerui.uiHandler.scheduleMessage(12, 5000L);
                                }
                                return handled;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if(!DeviceInfoUtil.getChannelNumber().equals("2164"))
                            {
                                if(!videoplayerui.manager.isPreparing())
                                {
                                    videoplayerui.menuFragment.showMenu();
                                    videoplayerui.uiHandler.scheduleMessage(12, 5000L);
                                }
                                return handled;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if(!videoplayerui.manager.isPreparing())
                                videoplayerui.controlPanel.showPanel();
                            return handled;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if(!videoplayerui.manager.isPreparing())
                                videoplayerui.controlPanel.toggleControlPanel();
                            return handled;
                        case KeyEvent.KEYCODE_MENU:
                            if(!videoplayerui.manager.isPreparing())
                            {
                                videoplayerui.menuFragment.showMenu();
                                videoplayerui.uiHandler.scheduleMessage(12, 5000L);
                            }
                            return handled;
                        default:
                            break;
                        }
                    }
                    handled = videoplayerui.handleKeyEvent(keyCode, event);
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Acts only on left or right key-up while the control panel is visible and seeking is
        // allowed. Other keys return false, while a missing UI, a missing activity or a repeat
        // returns true.
        boolean handled = true;
        (new StringBuilder("onKeyUp() keyCode=")).append(keyCode).append(" ation = ").append(event.getAction());
        if(ui != null)
        {
            VideoPlayerUi videoplayerui = ui;
            if(videoplayerui.activity != null && (event == null || event.getRepeatCount() == 0))
            {
                if(videoplayerui.controlPanel != null && videoplayerui.controlPanel.isVisible() && videoplayerui.controlPanel.rootView.getVisibility() == View.VISIBLE)
                {
                    ControlPanelFragment controlpanel = videoplayerui.controlPanel;
                    if(!controlpanel.isSeekDisabled() && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT))
                    {
                        long now = System.currentTimeMillis();
                        // A press within 1000 ms of the previous one removes that event's pending
                        // poll message, so fast presses leave only the newest one queued. Example:
                        // presses at 0 and 600 ms leave only the second message if the first is
                        // still waiting.
                        if(controlpanel.lastKeyEvent != null && now - controlpanel.lastKeyTime < 1000L)
                            controlpanel.pollHandler.removeMessages(0, controlpanel.lastKeyEvent);
                        Message message = controlpanel.pollHandler.obtainMessage(0, event);
                        controlpanel.pollHandler.sendMessageDelayed(message, 0L);
                        controlpanel.lastKeyEvent = event;
                        controlpanel.lastKeyTime = System.currentTimeMillis();
                        // Message 3 is replaced, not added, and carries the panel's current
                        // offsetY.
                        controlpanel.uiHandler.removeMessages(3);
                        Message message1 = controlpanel.uiHandler.obtainMessage(3, new Integer(controlpanel.offsetY));
                        controlpanel.uiHandler.sendMessage(message1);
                        // Right shows the forward indicator and hides the backward one, and left
                        // does the reverse. seekTarget is then reset to -1, hiding is scheduled
                        // after 3000 ms and focus moves to the progress bar.
                        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        {
                            controlpanel.forwardView.setVisibility(View.VISIBLE);
                            controlpanel.backwardView.setVisibility(View.GONE);
                        } else
                        {
                            controlpanel.backwardView.setVisibility(View.VISIBLE);
                            controlpanel.forwardView.setVisibility(View.GONE);
                        }
                        controlpanel.seekTarget = -1;
                        controlpanel.scheduleHideAfter(3000);
                        controlpanel.progressBar.requestFocus();
                    } else
                    {
                        handled = false;
                    }
                } else
                {
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * Cancels every request tagged with the media request tag on the application's Volley queue;
     * it does nothing when there is no queue.
     */
    public static void cancelVolleyRequests()
    {
        RequestQueue volleyqueue = FunApplication.getInstance().getVolleyQueue();
        if(volleyqueue != null)
            volleyqueue.cancelAll(RequestTags.mediaRequestTag);
    }

    /**
     * Acts once: exiting blocks repeat calls and sends later key-downs to default handling. Only
     * an externally started player deletes the current P2P task. Release is posted after 200 ms,
     * so an onPause within that time clears it. With no handler, nothing happens and exiting stays
     * false.
     */
    public void onBackPress()
    {
        if(!exiting && uiHandler != null)
        {
            PlayerLogger.log("\u9000\u51FA\u64AD\u653E\u5668");
            if(!startBySelf)
                P2pHelper.getInstance(FunApplication.getInstance()).deleteCurrentTask();
            exiting = true;
            uiHandler.postDelayed(new PlayerReleaseRunnable(this), 200L);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer)
    {
        PlayerLogger.log("\u5185\u6838\u56DE\u8C03, \u64AD\u653E\u7ED3\u675F");
        (new StringBuilder("onCompletion,mp:")).append(mediaplayer);
        if(info != null)
        {
            info.episodeIndex = 5;
            if(manager != null && manager.hasNextPlayer())
                info.episodeIndex = manager.getNextPlayerState();
        }
        if(uiHandler != null && !manager.hasNextPlayer())
        {
            uiHandler.removeMessages(7);
            uiHandler.removeMessages(15);
            uiHandler.removeMessages(17);
        }
        if(manager != null)
        {
            PlayerController playercontroller = manager;
            playercontroller.activity.runOnUiThread(new BufferCompleteTask(playercontroller));
        }
        if(ui != null)
        {
            VideoPlayerUi videoplayerui = ui;
            if(videoplayerui.showingError)
            {
            } else
            {
                videoplayerui.activity.runOnUiThread(new NextEpisodeTask(videoplayerui));
            }
        }
    }

    /**
     * Removes message 7, reports a buffer error, and sends the kernel a report with what, extra
     * and the latest P2P hash id. It then shows the network error, resets episodeIndex to 0 and
     * always returns true.
     */
    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra)
    {
        PlayerLogger.log("\u5185\u6838\u56DE\u8C03, \u64AD\u653E\u51FA\u9519");
        (new StringBuilder("----onError()---what=")).append(what).append(" extra=").append(extra);
        if(uiHandler != null)
            uiHandler.removeMessages(7);
        if(manager != null)
        {
            PlayerController playercontroller = manager;
            playercontroller.onBufferError();
            playercontroller.p2pHelper.reportNetRequestToKernel("play Error  what=" + what + " extra=" + extra + " hashid="
                    + P2PSeekTo.getInstance().getmLatestHashId());
        }
        if(ui != null)
            ui.showNetError();
        if(info != null)
            info.episodeIndex = 0;
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaplayer, int what, Object obj)
    {
        (new StringBuilder("-------- onInfo --------- what: ")).append(what).append(",mp:").append(mediaplayer);
        // Buffering start schedules a seek check with 3 only when episodeIndex is 2 and a manager
        // exists; buffering end cancels message 3. Every case returns false.
        switch(what)
        {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            PlayerLogger.log("\u5185\u6838\u56DE\u8C03, \u5F00\u59CB\u7F13\u51B2");
            if(info != null && info.episodeIndex == 2 && manager != null)
                manager.scheduleSeekCheck(3);
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            PlayerLogger.log("\u5185\u6838\u56DE\u8C03, \u7ED3\u675F\u7F13\u51B2");
            if(uiHandler != null)
                uiHandler.cancelMessage(3);
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void onSeekToComplete(MediaPlayer mediaplayer)
    {
        PlayerLogger.log("\u5185\u6838\u56DE\u8C03\uFF0C\u5B9A\u4F4D\u7ED3\u675F");
        // Any queued message 11 is replaced by a new one carrying true and sent at once, then
        // message 3 is cancelled.
        if(uiHandler != null)
        {
            Message message = uiHandler.obtainMessage(11, new Boolean(true));
            PlayerHandler playerhandler = uiHandler;
            if(message != null)
            {
                if(playerhandler.hasMessages(message.what))
                    playerhandler.removeMessages(message.what);
                playerhandler.sendMessageDelayed(message, 0L);
            }
            uiHandler.cancelMessage(3);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer)
    {
        PlayerLogger.log("\u5185\u6838\u56DE\u8C03, \u7F13\u51B2\u7ED3\u675F\uFF0C\u5F00\u59CB\u64AD\u653E");
        (new StringBuilder("onPrepared,mp:")).append(mediaplayer);
        // Cancels message 3 and posts a CacheProgressRunnable after 100 ms. With no handler, the
        // runnable is created but never posted.
        CacheProgressRunnable runnable = new CacheProgressRunnable(this);
        if(uiHandler != null)
        {
            uiHandler.cancelMessage(3);
            uiHandler.postDelayed(runnable, 100L);
        }
    }

    /**
     * Buffering percent and the surface callbacks below are accepted with no action.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        (new StringBuilder("onNewIntent intent:")).append(intent);
        // Only replaces the stored intent. Android pauses an activity before onNewIntent and
        // resumes it afterwards, so onResume then reads this intent through getIntent().
        setIntent(intent);
    }

    @Override
    public void adRemainTime(int t)
    {
        // Acts only when isSohu() holds. A value of -1 hides the ad timer and resets the
        // remembered value to Integer.MAX_VALUE. Other values update the text only when lower than
        // the last one shown, and 0 is shown only once the last value was 1 or less. Example: 5,
        // 3, 3, 0 shows 5 then 3.
        if(ui != null)
        {
            VideoPlayerUi videoplayerui = ui;
            if(videoplayerui.manager.isSohu())
            {
                if(t == -1)
                {
                    videoplayerui.adTimeView.setVisibility(View.GONE);
                    videoplayerui.adRemainSeconds = Integer.MAX_VALUE;
                } else
                if(t < videoplayerui.adRemainSeconds && (t != 0 || videoplayerui.adRemainSeconds <= 1))
                {
                    videoplayerui.adRemainSeconds = t;
                    videoplayerui.adTimeView.setText("\u5E7F\u544A\u5269\u4F59\u65F6\u95F4 " + t + "\u79D2");
                    videoplayerui.adTimeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void showErrorDialog()
    {
        // Shows the no-network text with a single back button; the LinkedHashMap keeps button
        // order as inserted.
        AlertDialogHelper alertdialoghelper = new AlertDialogHelper(this, false);
        String s = FunApplication.getInstance().getString(R.string.no_net_tip);
        Map<String, View.OnClickListener> map = new LinkedHashMap<>();
        map.put(FunApplication.getInstance().getString(R.string.error_back), new BackClickListener(this));
        alertdialoghelper.showDialog(s, null, map, null, false);
    }

    public void showVipDialog()
    {
        AlertDialogHelper alertdialoghelper = new AlertDialogHelper(this, false);
        String s = FunApplication.getInstance().getString(R.string.watch_try_end_dialog_title);
        // Two buttons in insertion order: the first uses LaunchAppWithMediaClickListener, the
        // second FinishClickListener.
        Map<String, View.OnClickListener> map = new LinkedHashMap<>();
        String s1 = FunApplication.getInstance().getString(R.string.watch_try_end_dialog_key1_des);
        LaunchAppWithMediaClickListener launchlistener = new LaunchAppWithMediaClickListener(this);
        String s2 = FunApplication.getInstance().getString(R.string.error_back);
        FinishClickListener finishclicklistener = new FinishClickListener(this);
        map.put(s1, launchlistener);
        map.put(s2, finishclicklistener);
        alertdialoghelper.showDialog(s, null, map, null, false);
    }

    public void showNoMediaDialog()
    {
        // Same layout as the VIP dialog, but with LaunchAppClickListener first and
        // BackClickListener second.
        AlertDialogHelper alertdialoghelper = new AlertDialogHelper(this, false);
        String s = FunApplication.getInstance().getString(R.string.no_media_dialog_title);
        Map<String, View.OnClickListener> map = new LinkedHashMap<>();
        String s1 = FunApplication.getInstance().getString(R.string.watch_try_end_dialog_key1_des);
        LaunchAppClickListener launchlistener = new LaunchAppClickListener(this);
        String s2 = FunApplication.getInstance().getString(R.string.error_back);
        BackClickListener backlistener = new BackClickListener(this);
        map.put(s1, launchlistener);
        map.put(s2, backlistener);
        alertdialoghelper.showDialog(s, null, map, null, false);
    }

    /**
     * Returns the same static instance as getInstance.
     */
    public static FunVideoPlayerActivity getPlayerInstance()
    {
        return instance;
    }

    /**
     * Parses a subject response. retCode must equal "200" ignoring case, and data must hold a
     * name_cn that is neither empty nor "null"; otherwise an error or no-media dialog is posted
     * and the method returns. It then picks episode, clarity, index and position from watch
     * history and the intent, sets vipType, stores data and posts PlayerRestartRunnable. Any JSON
     * exception posts the error dialog instead.
     */
    public void setMediaJson(String s)
    {
        int index = 0;
        (new StringBuilder("setMediaJson,mJson:")).append(s);
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            String retCode = jsonobject.getString("retCode");
            (new StringBuilder("setMediaJson retCode:")).append(retCode);
            if(retCode == null || !retCode.equalsIgnoreCase("200"))
            {
                runOnUiThread(new ErrorDialogRunnable(this));
                return;
            }
            JSONObject data = jsonobject.getJSONObject("data");
            if(data == null)
            {
                runOnUiThread(new ErrorDialogRunnable(this));
                return;
            }
            String name = data.getString("name_cn");
            if(name == null || name.equals("") || name.equalsIgnoreCase("null"))
            {
                runOnUiThread(new NoMediaDialogRunnable(this));
                return;
            }
            JSONArray torrents = data.getJSONArray("torrents");
            int length;
            // length is the torrent count, or 0 for an empty array. It bounds the episode searches
            // and goes to the history lookup together with show_num.
            if(torrents != null && torrents.length() > 0)
            {
                length = torrents.length();
            } else
            {
                length = 0;
            }
            String history = FunHistoryDao.getWatchProgressJson(data.getString("mediaid"), data.getString("origin"), length,
                    data.getInt("show_num"));
            JSONObject historyJson = new JSONObject(history);
            currentEpisode = 0;
            playPosition = 0;
            // The defaults point at the first torrent and its first clarity. With no torrents,
            // getJSONObject(0) throws and the error dialog is posted.
            currentClarity = torrents.getJSONObject(0).getJSONArray("clarity_fsps").getJSONObject(0).getString("clarity");
            currentIndex = torrents.getJSONObject(0).getString("index");
            String historyIndex = historyJson.getString("serial_index");
            String intentIndex = getIntent().getStringExtra("index");
            int intentPosition = getIntent().getIntExtra("position", 0);
            // A valid history index with no intent index resumes at the history episode and its
            // saved play_time_in_seconds. Any non-empty intent index, with or without history,
            // selects that episode and takes the intent's position. With neither, the
            // first-torrent defaults remain.
            if(historyIndex != null && !historyIndex.equalsIgnoreCase("null") || intentIndex != null && !intentIndex.equals(""))
            {
                if(historyIndex != null && !historyIndex.equalsIgnoreCase("null")
                        && (intentIndex == null || intentIndex.equals("")))
                {
                    (new StringBuilder("have history:")).append(historyIndex).append(",no index");
                    // Indexes are compared ignoring case and the first match wins; history "3"
                    // with torrents "1", "2", "3" gives currentEpisode 2. The history position is
                    // taken even if no torrent matches.
                    while(index < length)
                    {
                        String torrentIndex = torrents.getJSONObject(index).getString("index");
                        if(!torrentIndex.equalsIgnoreCase(historyIndex))
                        {
                            index++;
                            continue;
                        }
                        (new StringBuilder("history index:")).append(torrentIndex);
                        currentEpisode = index;
                        currentClarity = torrents.getJSONObject(index).getJSONArray("clarity_fsps").getJSONObject(0)
                                .getString("clarity");
                        currentIndex = torrentIndex;
                        break;
                    }
                    playPosition = historyJson.getInt("play_time_in_seconds");
                } else
                if(historyIndex != null && !historyIndex.equalsIgnoreCase("null") || intentIndex == null
                        || intentIndex.equals(""))
                {
                    (new StringBuilder("have history:")).append(historyIndex).append(",have index:").append(intentIndex);
                    // When no torrent matches the intent index, the first-torrent defaults and
                    // position 0 remain.
                    for(; index < length; index++)
                    {
                        String torrentIndex = torrents.getJSONObject(index).getString("index");
                        if(torrentIndex.equalsIgnoreCase(intentIndex))
                        {
                            (new StringBuilder("intentIndex:")).append(torrentIndex);
                            currentEpisode = index;
                            currentClarity = torrents.getJSONObject(index).getJSONArray("clarity_fsps").getJSONObject(0)
                                    .getString("clarity");
                            currentIndex = torrentIndex;
                            playPosition = intentPosition;
                            break;
                        }
                    }
                } else
                {
                    (new StringBuilder("no history,have index:")).append(intentIndex);
                    for(; index < length; index++)
                    {
                        String torrentIndex = torrents.getJSONObject(index).getString("index");
                        if(torrentIndex.equalsIgnoreCase(intentIndex))
                        {
                            (new StringBuilder("intentIndex:")).append(torrentIndex);
                            currentEpisode = index;
                            currentClarity = torrents.getJSONObject(index).getJSONArray("clarity_fsps").getJSONObject(0)
                                    .getString("clarity");
                            currentIndex = torrentIndex;
                            playPosition = intentPosition;
                            break;
                        }
                    }
                }
            }
            // optString gives "" for a missing key, so only a non-empty vip_type other than "0"
            // maps to vipType 3.
            String vip = data.optString("vip_type");
            if(vip != null && !vip.equals("") && !vip.equals("0"))
            {
                vipType = 3;
            } else
            {
                vipType = 0;
            }
            // The data object, not the whole response, is stored; onResume later parses it from
            // here.
            PlayerState.currentUrl = data.toString();
            (new StringBuilder("MediaInfo4Player.sJson:")).append(PlayerState.currentUrl);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            runOnUiThread(new ErrorDialogRunnable(this));
            return;
        }
        // Reached only on success, because every failure path returns after posting its dialog.
        runOnUiThread(new PlayerRestartRunnable(this));
    }

    public boolean isStartBySelf()
    {
        return startBySelf;
    }

    public void showToastView(String s, int duration)
    {
        // Toasts are posted only while the static instance is set, that is, between a player
        // activity's onCreate and onDestroy.
        if(FunVideoPlayerActivity.instance != null)
            runOnUiThread(new ToastRunnable(this, s, duration));
    }

    /**
     * Class name, also used as the wake lock tag.
     */
    private final String tag;
    private Toast toast;
    private PlayerState info;
    private PlayerController manager;
    private VideoPlayerUi ui;
    private PlayerHandler uiHandler;
    /**
     * Created once in onResume; onPause releases it only while it is held.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Set only by onBackPress; once true, key-downs use default handling and onBackPress does
     * nothing.
     */
    public boolean exiting;
    private FunVideoPlayerActivity$PlayVideoBroadCast broadcastReceiver;
    /**
     * False only for START_FUN_PLAYER launches, in which case onBackPress deletes the current P2P
     * task.
     */
    private boolean startBySelf;
    /**
     * Torrent position chosen by setMediaJson; unlike the next four fields, it has no static
     * getter.
     */
    private int currentEpisode;
    private int playPosition;
    private String currentClarity;
    private String currentIndex;
    private int vipType;
    /**
     * Changed only through setUiReady and read through isUiReadyOf.
     */
    private boolean uiReady;
    /**
     * Shared by getInstance, getPlayerInstance and showToastView.
     */
    private static FunVideoPlayerActivity instance = null;
}
