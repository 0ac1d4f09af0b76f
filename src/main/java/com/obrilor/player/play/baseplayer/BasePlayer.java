/*
 * Provides the shared playback logic for Android video players that draw into a SurfaceView.
 * play() checks the path, resets per-playback flags and calls startToPlay once the surface exists,
 * either at once or later from surfaceCreated. When a subclass reports preparation through
 * onPlayerPrepared, the class resizes the surface until the size reported by surfaceChanged
 * matches the video, attaches the video, applies any initial seek from playTime, and forwards
 * prepared, seek, size, completion, error and info events to a single BasePlayerListener. Display
 * modes requested before the video size is known are cached in delayedScreenMode and applied from
 * canStart after a successful attach. Several view updates are posted to the UI thread of an
 * Activity context.
 */
package com.obrilor.player.play.baseplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obrilor.player.play.listener.WaitSurfaceChangedListener;
import com.obrilor.player.play.thread.WaitSurfaceChangedThread;
import com.obrilor.player.utils.ObrilorViewFlipper;
import com.obrilor.player.utils.LogHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class BasePlayer implements SurfaceHolder.Callback, WaitSurfaceChangedListener
{
    /**
     * Milliseconds passed to WaitSurfaceChangedThread; if no surfaceChanged arrives first,
     * onWaitSurfaceChangedTimeout replays that callback with the video size.
     */
    static final int waitSurfaceChangedTimeout = 1000;
    
    protected Context context;
    protected String path;
    /**
     * Requested start offset; a value above 0 makes checkPlayTime seek there first, and
     * onPlayerSeekComplete zeroes it to tell that initial seek apart from a user seek.
     */
    protected int playTime;
    /**
     * Taken from the runtime subclass name, so each concrete player logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    private BasePlayerListener listener;
    /**
     * Set true only by onPrepared or onSeekToComplete; seekTo and initFlags clear it.
     */
    private boolean isReady;
    /**
     * Makes checkPlayTime take its initial-prepare branch once per play; later calls start
     * playback instead.
     */
    private boolean playTimeChecked;
    private boolean isSurfaceCreated;
    /**
     * Guards doPlay so that playPath and surfaceCreated together trigger startToPlay at most once
     * until initFlags clears it.
     */
    private boolean isStartToPlayAlreadyCalled;
    
    /**
     * Last size reported by surfaceChanged, zeroed in surfaceDestroyed; compared with the video
     * size to decide when the video may be attached.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    
    private boolean isLocalVideoPath;
    /**
     * Static, so a user pause on one instance also blocks auto-start on every other instance until
     * start clears it.
     */
    private static boolean isUserClickPause;
    /**
     * Static and shared by all instances; holds the last positive duration and position recorded
     * through the setters below.
     */
    private static int fakeDuration;
    private static int fakePosition;

    /* 是否为不可拖动视频，默认可拖动 */
    private boolean isUnSeekableVideo = false;
    /** 视频是否是小视图 */
    private boolean isSmallView = false;
    protected SurfaceHolder holder;
    protected SurfaceView surfaceView;
    /**
     * isPrepared is written through setIsPrepared; isAttatched records whether setVideoSurface
     * succeeded and is cleared by initFlags.
     */
    protected boolean isPrepared, isAttatched;
    protected WaitSurfaceChangedThread waitSurfaceChangedThread;
    /**
     * Reused buffer filled with the display metrics on each setScreenMode call.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * True only while surfaceChanged runs onPlayerPrepared, so nested work that would itself
     * trigger a surface callback is posted to the UI thread instead of being done inline.
     */
    private boolean prepareInSurfaceChanged;
    /**
     * screenMode is the last applied display mode; delayedScreenMode holds a requested mode not
     * yet applied, with -1 from getDefaultDelayedMode meaning none is pending.
     */
    private int screenMode,delayedScreenMode;
    private ObrilorViewFlipper surfaceFlipper;

    public BasePlayer(Context context,ObrilorViewFlipper surfaceFlipper)
    {
        this.context = context;
        this.surfaceFlipper = surfaceFlipper;
        // Mode 4 keeps the original video size in setScreenMode, and no delayed mode is pending at
        // construction.
        screenMode = 4;
        delayedScreenMode = getDefaultDelayedMode();
    }

    /**
     * Fails only when no context is set; otherwise resets every per-playback flag so a new play
     * starts from a known state.
     */
    protected boolean playInit()
    {
        boolean result = true;
        if (context == null)
        {
            LogHelper.e(TAG, "context = null");
            result = false;
        } else
        {
            initFlags();
        }
        return result;
    }

    /**
     * The static user-pause flag, the surface size and the screen modes are left untouched, so
     * they carry over from one play to the next.
     */
    protected void initFlags()
    {
        isAttatched = false;
        playTimeChecked = false;
        prepareInSurfaceChanged = false;
        setIsPrepared(false);
        setIsReady(false);
        setUnSeekableVideo(false);
        setIsStartToPlayAlreadyCalled(false);
    }

    public boolean isSystemPlayer()
    {
        return getBasePlayerType() == 1;
    }

    /**
     * Returns false and starts nothing when the path is empty or the context is null; otherwise
     * stores the path and offset and tries to start at once.
     */
    public boolean play(String path, int playTime)
    {
        boolean result = true;
        if (!this.playInit(path, playTime))
        {
            LogHelper.e(TAG, "invalid play params");
            result = false;
        } else
        {
            playPath();
        }
        return result;
    }

    /**
     * 设置播放起始时间
     * 
     * @param playTime
     */
    public void setPlayTime(int playTime)
    {
        this.playTime = playTime;
    }

    /**
     * 初始化播放时需要的参数
     * 
     * @param path
     * @param playTime
     * @return
     */
    private boolean playInit(String path, int playTime)
    {
        // The flag reset inside playInit() runs before path and playTime are stored; an empty path
        // leaves the previous path and flags as they were.
        boolean result = true;
        if (TextUtils.isEmpty(path))
        {
            LogHelper.e(TAG, "path = " + path);
            result = false;
        } else if (!this.playInit())
        {
            result = false;
        } else
        {
            this.path = path;
            this.setPlayTime(playTime);
        }

        return result;
    }

    /**
     * Starts right away only if the flipper reports this surface ready; otherwise surfaceCreated
     * calls doPlay once the surface exists.
     */
    private final void playPath()
    {
        if (surfaceFlipper.isSurfaceReady(surfaceView))
        {
            doPlay();
        }
    }

    /**
     * 与start相对应的暂停方法，并设置isUserClickPause
     */
    public void pause(boolean isUserClickPause)
    {
        // Pauses first, then records whether the user asked for it; canStart later reads that flag
        // to refuse auto-starts.
        this.pause();
        this.setIsUserClickPause(isUserClickPause);
    }

    /**
     * 停止播放
     */
    public void stop()
    {
        // Cancels any pending surfaceChanged wait and saves the current mode as delayed, so the
        // next playback reapplies it through canStart.
        this.initWaitSurfaceChangedThread();
        this.delayedScreenMode = this.getScreenMode();
    }

    /**
     * 挂载到播放器（如果没有SurfaceView和Prepared，都无法挂载）
     * 
     * @return
     */
    protected final boolean attatchSurface()
    {
        // Returns true without attaching when already attached or when the video has no size
        // (audio only); attaches only when the surface size from surfaceChanged equals the video
        // size, e.g. 1280x720 video on a 1280x720 surface, and returns false otherwise or before
        // preparation.
        boolean result = false;
        if (this.isPrepared())
        {
            if (!this.isAttatched)
            {
                int videoWidth = this.getVideoWidth();
                int videoHeight = this.getVideoHeight();
                if (videoWidth == 0 || videoHeight == 0)
                {
                    result = true;
                } else if (videoWidth == surfaceWidth && videoHeight == surfaceHeight)
                {
                    isAttatched = this.setVideoSurface(videoWidth, videoHeight);
                    result = isAttatched;
                }
            } else
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Default only checks that flipper, view and holder are all set; the result is stored as
     * isAttatched.
     */
    protected boolean setVideoSurface(int nWidth, int nHeight)
    {
        return this.hasSurfaceView();
    }

    /**
     * 设置播放器已经准备好的标志位
     * 
     * @param isprepared
     */
    protected final void setIsPrepared(boolean isprepared)
    {
        isPrepared = isprepared;
    }

    /**
     * 是否能启动播放
     * 
     * @param isAutoStart
     * @return
     */
    protected boolean canStart(boolean isAutoStart)
    {
        // Rejects when not prepared, or when a player whose getBasePlayerType is not 1 is already
        // playing; a type-1 player may be started while playing.
        boolean canStart = false;
        if (isPrepared() && (isSystemPlayer() || !isPlaying()))
        { // 系统播放器不检查是否正在播放
          // 有视频流时，需要检查是否已经挂载到Player
            if (this.needAttatchSurface())
            {
                // 添加到播放器,如果添加失败，无法播放
                if (this.attatchSurface())
                {
                    // A successful attach means the video size is known, so a cached display mode
                    // is applied at this point.
                    setDelayedScreenMode();
                } else
                {
                    // A video that could not be attached cannot be shown, so the start is refused
                    // until the surface handshake completes.
                    return canStart;
                }
            }
            // 如果是用户点击暂停,并且是页面自动启动的视频，则不进行播放
            if (this.isUserClickPause() && isAutoStart)
            {
                // 通知Pause
                this.onInfo(1010, 0);
            } else
            {
                // Reached for manual starts, or auto-starts without a prior user pause; an
                // auto-start after a user pause instead sends info code 1010 to the listener and
                // returns false.
                canStart = true;
            }
        }
        return canStart;
    }

    /**
     * 与pause相对应的播放方法，会将isUserClickPause设置为false
     * 
     * @param autoStart
     *            是否是自动播放
     */
    public void start(boolean autoStart)
    {
        // Base only clears the user-pause flag; the playback itself is started by the subclass.
        this.setIsUserClickPause(false);
    }

    /**
     * 拖动播放进度
     * 
     * @param msec
     */
    public void seekTo(int msec)
    {
        // The player stays not ready until onSeekToComplete or onPrepared sets the flag again.
        setIsReady(false);
    }

    /**
     * 能否拖动视频
     * 
     * @param msec
     *            拖动的时间
     * @return
     */
    protected boolean canSeekTo(int msec)
    {
        // Checks in order that the player is prepared, the video is seekable and msec is not above
        // getDuration; the first failed check is logged and false is returned.
        boolean canSeek = false;
        if (!this.isPrepared())
        {
            LogHelper.e(TAG, "not prepared, cannot seek");
        } else if (this.isUnSeekableVideo())
        {
            // 不可拖动视频
            LogHelper.e(TAG, "video is unseekable:" + msec);
        } else if (msec > this.getDuration())
        {
            LogHelper.e(TAG, "seekTime is too larger:" + msec);
        } else
        {
            canSeek = true;
        }

        return canSeek;
    }

    /**
     * 设置播放器已经seekto完毕的标志位
     * 
     * @param isready
     */
    protected final void setIsReady(boolean isready)
    {
        isReady = isready;
        LogHelper.d(TAG, "set isReady = " + isready);
    }

    /**
     * 播放器是否就绪
     * 
     * @return 是否就绪
     */
    public final boolean isReady()
    {
        return isReady;
    }

    /**
     * 设置startToPlay是否已调用的标志位
     */
    protected final void setIsStartToPlayAlreadyCalled(boolean called)
    {
        isStartToPlayAlreadyCalled = called;
    }

    private final boolean isStartToPlayAlreadyCalled()
    {
        return isStartToPlayAlreadyCalled;
    }

    /**
     * 设置是否本地视频
     * 
     * @param islocalVideoPath
     */
    public final void setIsLocalVideoPath(boolean islocalVideoPath)
    {
        isLocalVideoPath = islocalVideoPath;
    }

    /**
     * 是否是本地视频地址
     * 
     * @return
     */
    public final boolean isLocalVideoPath()
    {
        return isLocalVideoPath;
    }

    /**
     * True only for an Activity context and a path whose URL protocol is http, compared ignoring
     * case; https and other schemes give false.
     */
    private final boolean needRedirect()
    {
        return context instanceof Activity && this.isHttpPath();
    }

    private final boolean isHttpPath()
    {
        // A path that is not a valid URL, such as a plain file path, throws MalformedURLException
        // and leaves the result false.
        boolean bResult = false;
        if (!TextUtils.isEmpty(path))
        {
            try
            {
                URL url = new URL(path);
                if (url.getProtocol().equalsIgnoreCase("http"))
                {
                    bResult = true;
                }
            } catch (MalformedURLException mf)
            {

            }
        }

        return bResult;
    }

    /**
     * 设置是否是用户点击暂停
     * 
     * @param isuserClickPause
     */
    private final void setIsUserClickPause(boolean isuserClickPause)
    {
        // Writes the static field, so the value is seen by every instance.
        isUserClickPause = isuserClickPause;
        LogHelper.d(TAG, "isUserClickPause:" + isuserClickPause);
      
    }

    /**
     * 是否是用户点击暂停
     * 
     * @return
     */
    public final boolean isUserClickPause()
    {
        return isUserClickPause;
    }

    /**
     * 设置BasePlayerListener
     * 
     * @param listener
     */
    public final void setBasePlayerListener(BasePlayerListener listener)
    {
        this.listener = listener;
    }

    /**
     * 将改变尺寸的任务推送到主线程
     * 
     * @param screenMode
     */
    private final void setScreenModeAsyn(final int screenMode)
    {
        // Does nothing unless the context is an Activity; the extra thread only posts the task, so
        // setScreenMode runs later on the UI thread after this method returns.
        if (context instanceof Activity)
        {
            new Thread()
            {
                public void run()
                {
                    ((Activity) context).runOnUiThread(new java.lang.Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setScreenMode(screenMode);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 根据screenMode，设置窗口尺寸。
     * 
     * @param displayMode
     * @return 是否缓存成screen mode
     */
    public final boolean setScreenMode(int displayMode)
    {
        // Returns false for a non-Activity context or an invalid mode, that is a negative one or
        // one requested while no surface view is set.
        boolean bResult = false;
        if (context instanceof Activity)
        {
            if (!isValidDisplayMode(displayMode))
            {
                return false;
            }

            int videoHeight = getVideoHeight();
            int videoWidth = getVideoWidth();
            // 视频的宽和高都不为0
            if (videoWidth != 0 && videoHeight != 0)
            {
                try
                {
                    // Fallback target of 480x800, used only when the display metrics report a zero
                    // size.
                    int divheight = 800;
                    int divwidth = 480;
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    if (dm.widthPixels > 0 && dm.heightPixels > 0)
                    {
                        if (this.isSmallView) {
							divwidth = dm.widthPixels;
							// A small view uses the full screen width at 16:9, e.g. a width of
							// 1080 gives 1080*9/16 = 607.
							divheight = divwidth * 9 / 16;
						} else {
							divwidth = dm.widthPixels;
							divheight = dm.heightPixels;
						}
                        
                    }
                    int scaleWidth = divwidth;
                    int scaleHeight = divheight;
                    // Worked example for the cases below: a 1080x1920 portrait screen with
                    // 1920x1080 video gives videoRatio 1.78, above divRatio 0.5625.
                    float videoRatio = ((float) videoWidth) / videoHeight;
                    float divRatio = ((float) divwidth) / divheight;
                    switch (displayMode)
                    {
                        case 0:
                        case 1:
                            // Modes 0 and 1 fit the whole video inside the area: in the example
                            // the width stays 1080 and the height becomes 1080*1080/1920 = 607.
                            if (videoRatio > divRatio)
                            {
                                scaleHeight = videoHeight * divwidth / videoWidth;
                            } else
                            {
                                scaleWidth = videoWidth * divheight / videoHeight;
                            }
                            break;
                        case 2:
                            /* 满屏的宽和高 */
                        	scaleWidth = divwidth;
                        	scaleHeight = divheight;
                            break;
                        case 3:
                            // Mode 3 fills the whole area and can exceed it: in the example the
                            // height stays 1920 and the width becomes 1920*1920/1080 = 3413.
                            if (videoRatio > divRatio)
                            {
                                scaleWidth = videoWidth * divheight / videoHeight;
                            } else
                            {
                                scaleHeight = videoHeight * divwidth / videoWidth;
                            }
                            break;
                        case 4:
                            /* 使用原始视频大小 */
                        	scaleWidth = videoWidth;
                        	scaleHeight = videoHeight;
                            break;
                        case 5:
                        {
                            // A video that already fits inside the area is scaled the same way as
                            // in modes 0 and 1.
                            if (videoWidth <= divwidth && videoHeight <= divheight)
                            {
                                videoRatio = ((float) videoWidth) / videoHeight;
                                divRatio = ((float) divwidth) / divheight;
                                LogHelper.d(TAG, "initVideoRatioSize() videoRatio=" + videoRatio
                                        + "  screenRatio=" + divRatio);
                                if (videoRatio > divRatio)
                                {
                                    scaleHeight = videoHeight * divwidth / videoWidth;
                                } else
                                {
                                    scaleWidth = videoWidth * divheight / videoHeight;
                                }
                            } else
                            {
                                // A larger video is divided by its largest overflow ratio and
                                // rounded up: in the example value = 1920/1080 = 1.78, giving
                                // 1080x608.
                                float value1 = (float) videoWidth / (float) divwidth;
                                float value2 = (float) videoHeight / (float) divheight;
                                float value = Math.max(value1, value2);
                                scaleWidth = (int) (Math.ceil(videoWidth / value));
                                scaleHeight = (int) (Math.ceil(videoHeight / value));
                            }
                            LogHelper.d(TAG, "initVideoRatioSize() videoWidth=" + videoWidth + "  videoHeight="
                                    + videoHeight + " scaleWidth=" + scaleWidth + " scaleHeight=" + scaleHeight);
                        }
                            break;
                        // Any other mode of 0 or more keeps the full-area size set before the
                        // switch.
                        default:
                            break;
                    }
                    // Sets both the view layout and the holder buffer size; the new mode is
                    // recorded only if this completes without an exception.
                    ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                    params.width = scaleWidth;
                    params.height = scaleHeight;
                    surfaceView.setLayoutParams(params);
                    holder.setFixedSize(scaleWidth, scaleHeight);
                    this.screenMode = displayMode;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // True is returned even when the resize above threw, in which case screenMode is
                // unchanged.
                bResult = true;
            } else if (this.isPrepared())
            {
                // 已经准备但videoWidth或videoHeight有一个为0，则失败
                bResult = false;
            } else
            {
                // 未准备好直接缓存
                delayedScreenMode = displayMode;
                LogHelper.d(TAG, "setScreenMode videoWidth = " + videoWidth + " videoHeight = "
                        + videoHeight);
                // Before preparation the video size is unknown, so the mode is only cached here
                // and applied later by setDelayedScreenMode.
                bResult = true;
            }
        }

        return bResult;
    }

    public final int getScreenMode()
    {
        // A pending delayed mode takes precedence, so callers see the mode that will be applied
        // next rather than the last one applied.
        if (isValidDisplayMode(delayedScreenMode))
        {
            return delayedScreenMode;
        }
        return screenMode;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        LogHelper.d(TAG, "surfaceCreated,isReady:" + isReady);
        // Second route into doPlay besides playPath; the started flag stops the two from starting
        // playback twice.
        isSurfaceCreated = true;
        this.doPlay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        LogHelper.d(TAG, "surfaceChanged format = " + format + " width = " + width + " height = "
                + height);

        // 设置尺寸后,需要取消等待
        initWaitSurfaceChangedThread();

        // Only a real size change re-runs preparation; a repeat callback with the same size only
        // cancels the wait.
        if (width != surfaceWidth || height != surfaceHeight)
        {
            surfaceWidth = width;
            surfaceHeight = height;
            if (this.isPrepared())
            {
                // The flag tells onPlayerPrepared and setDelayedScreenMode they run inside this
                // callback, so they post surface resizes to the UI thread.
                prepareInSurfaceChanged = true;
                onPlayerPrepared();
                prepareInSurfaceChanged = false;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        LogHelper.d(TAG, "surfaceDestroyed");
        // Zeroing the size makes the next surfaceChanged count as a change even if the new surface
        // has the old size.
        surfaceWidth = 0;
        surfaceHeight = 0;
        // 解绑视频与Surface
        detatchSurface();
        isSurfaceCreated = false;
        // 保存上次的尺寸
        delayedScreenMode = this.getScreenMode();
    }

    /**
     * 为了防止可能的线程死锁，在主线程里设置SurfaceView的尺寸
     * 
     * @param width
     * @param height
     */
    private void setSurfaceSizeAsync(final int width, final int height)
    {
        // Like setScreenModeAsyn, returns before the resize; setSurfaceSize then runs on the UI
        // thread, after the current surfaceChanged call.
        if (context instanceof Activity)
        {
            new Thread()
            {
                public void run()
                {
                    ((Activity) context).runOnUiThread(new java.lang.Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setSurfaceSize(width, height);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 设置视图尺寸,并创建一个线程，等待surfaceChanged回调完毕。 如果容器不支持surfaceChanged回调，通知完成
     * 
     * @param width
     * @param height
     */
    protected void setSurfaceSize(int width, int height)
    {
        // Ignores non-positive sizes, such as 0x0 from an audio-only stream, and does nothing
        // without a surface view.
        if (this.hasSurfaceView() && width > 0 && height > 0)
        {
            LogHelper.d(TAG, "setSurfaceSize," + "holder:" + holder + ",width:" + width
                    + ",height:" + height);
            // 设置固定尺寸，应触发surfaceChanged回调
            holder.setFixedSize(width, height);
            // 等待surfaceChanged回调
            this.waitSurfaceChangedWithTimeout();
        }
    }

    /**
     * 等待surfaceChanged回调
     */
    private void waitSurfaceChangedWithTimeout()
    {
        // 旧版本系统上，超时后手动触发surfaceChanged
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
        {
            // Only on SDK levels up to FROYO is a watchdog started, and any earlier one is
            // cancelled first so a single wait is tracked.
            this.initWaitSurfaceChangedThread();
            waitSurfaceChangedThread = new WaitSurfaceChangedThread(waitSurfaceChangedTimeout, this);
            if (waitSurfaceChangedThread != null)
            {
                waitSurfaceChangedThread.start();
            }
        }
    }

    @Override
    public void onWaitSurfaceChangedTimeout()
    {
        // Called from the watchdog; replays surfaceChanged on the UI thread with format -1 and the
        // video size, so the surface is treated as resized to match the video.
        if (!(context instanceof Activity))
        {
            LogHelper.e(TAG, "context is not instanceof Activity:" + context);
        } else
        {
            LogHelper.e(TAG, "WaitSurfaceChangedTimeout after "
                    + waitSurfaceChangedTimeout + "(ms)");
            ((Activity) context).runOnUiThread(new java.lang.Runnable()
            {
                @Override
                public void run()
                {
                    surfaceChanged(holder, -1, getVideoWidth(), getVideoHeight());
                }
            });
        }
    }

    /**
     * 视频尺寸是否等于SurfaceView尺寸
     * 
     * @return
     */
    protected boolean isSurfaceSizeEqualVideoSize()
    {
        // A zero video dimension means audio only and counts as a match so playback can go on
        // without attaching; before preparation the answer is false.
        boolean bResult = false;
        if (this.isPrepared())
        {
            int videoWidth = this.getVideoWidth();
            int videoHeight = this.getVideoHeight();
            LogHelper.d(TAG, "videoWidth:" + videoWidth + ",videoHeight:" + videoHeight
                    + ",surfaceWidth:" + surfaceWidth + ",surfaceHeight:" + surfaceHeight);

            if (videoWidth > 0 && videoHeight > 0)
            {
                if (videoWidth == surfaceWidth && videoHeight == surfaceHeight)
                {
                    bResult = true;
                }
            } else
            { // 0-->直接播放音频
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * 是否需要绑定播放视频
     * 
     * @return
     */
    private boolean needAttatchSurface()
    {
        return this.hasVideoStream();
    }

    protected void onPlayerSeekComplete()
    {
        LogHelper.d(TAG, "onPlayerSeekToComplete");
        // playTime大于0
        // 说明是准备阻塞完成，下一步调用onPrepared
        if (playTime > 0)
        {
            // A positive playTime means this was the initial seek from checkPlayTime; zeroing it
            // makes later seeks report onSeekToComplete instead of onPrepared.
            playTime = 0;
            this.onPrepared();
        } else
        {
            this.onSeekToComplete();
        }
    }

    /**
     * 检查用户设定的From属性
     */
    private void checkPlayTime()
    {
        if (this.isPrepared())
        {
            LogHelper.d(TAG, "playTimeChecked:" + playTimeChecked);
            // The first call after each play reports preparation, through a seek when playTime is
            // positive; later calls, such as a repeat from surfaceChanged, call start(true)
            // instead.
            if (playTimeChecked)
            {
                start(true);
            } else
            {
                playTimeChecked = true;
                if (playTime > 0)
                {
                    // 调用SeekTo方法，播放完毕后需要调用onPrepared
                    seekTo(playTime);
                } else
                {
                    this.onPrepared();
                }
            }
        }
    }

    /**
     * 准备完成,需要获取视频宽高,检查视频路径,然后开始播放
     */
    private void doPlay()
    {
        // Calls startToPlay at most once per play; a false result is reported to the listener as
        // error 10000 with extra -1000000.
        if (this.isStartToPlayAlreadyCalled())
        {
            LogHelper.i(TAG, "startToPlay is already called before");
        } else
        {
            LogHelper.i(TAG, "播放地址为  : " + path + " 起始时间为 : " + playTime);
            this.setIsStartToPlayAlreadyCalled(true);
            if (!startToPlay())
            {
                this.onError(10000, -1000000);
            }
        }
    }

    /**
     * Unregisters this player from the holder so surface callbacks stop reaching it; without a
     * holder it does nothing.
     */
    public final void removeSurfaceHolderCallback()
    {
        if (holder != null)
        {
            holder.removeCallback(this);
        }
    }

    /**
     * 将SurfaceView从播放器里解绑
     */
    protected abstract void detatchSurface();

    /**
     * 播放器是否已经准备好
     * 
     * @return
     */
    public abstract boolean isPrepared();

    /**
     * 是否有视频流
     * 
     * @return
     */
    protected abstract boolean hasVideoStream();

    /**
     * 播放器是否在播放状态
     * 
     * @return
     */
    public abstract boolean isPlaying();

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 释放播放器
     * 
     * @return
     */
    public abstract boolean release();

    /**
     * 获取播放器当前时间
     * 
     * @return
     */
    public abstract int getCurrentPosition();

    /**
     * 获取播放器总播放时间
     * 
     * @return
     */
    public abstract int getDuration();

    /**
     * 获取视频高度
     * 
     * @return
     */
    public abstract int getVideoHeight();

    /**
     * 获取视频宽度
     * 
     * @return
     */
    public abstract int getVideoWidth();

    /**
     * 获取播放器类型
     * 
     * @return
     */
    public abstract int getBasePlayerType();

    /**
     * 设置物理窗口尺寸
     * 
     * @param size
     */
    public abstract void setPhysicalSize(double size);

    /**
     * 开始播放
     * 
     * @return
     */
    public abstract boolean startToPlay();

    /**
     * 通知当前视频大小改变
     * 
     * @param width
     * @param height
     */
    public void onVideoSizeChanged(int width, int height)
    {
        // Without a listener, the surface resize below is skipped as well as the notification.
        if (listener == null)
        {
            LogHelper.e(TAG, "listener = null");
        } else
        {
            if (this.hasSurfaceView())
            {
                if (isAttatched)
                {
                    this.detatchSurface();
                }
                // 视频尺寸改变,需要重新设置
                this.setSurfaceSize(width, height);
                // The resize goes through setSurfaceSize, which on old SDK levels also starts the
                // surfaceChanged watchdog.
                LogHelper.toast(context, "视频大小变更为:" + width + " * " + height,
                        Toast.LENGTH_LONG);
            }

            listener.onVideoSizeChanged(this, width, height);
        }
    }

    /**
     * 播放器正在播放时调用此方法，会触发onSeekToComplete函数
     */
    public void onSeekToComplete()
    {
        if (listener == null)
        {
            LogHelper.e(TAG, "listener = null");
        } else
        {
            // Each seek reported here leaves the player paused and ready before the listener is
            // told, so the listener decides whether to resume.
            this.pause();
            this.setIsReady(true);
            listener.onSeekToComplete(this);
        }
    }

    /**
     * 播放器准备好前调用seekto方法后，准备完成调用此函数
     */
    public void onPrepared()
    {
        if (listener == null)
        {
            LogHelper.e(TAG, "listener = null");
        } else
        {
            // Marks ready before notifying, so the listener already sees isReady() as true.
            this.setIsReady(true);
            listener.onPrepared(this);
        }
    }

    /**
     * 播放完成
     */
    public void onCompletion()
    {
        if (listener == null)
        {
            LogHelper.e(TAG, "listener = null");
        } else
        {
            listener.onCompletion(this);
        }
    }

    /**
     * 播放器错误代码回调,
     * 
     * @param what
     * @param extra
     * @return
     */
    public boolean onError(int what, int extra)
    {
        // Without a listener the error counts as unhandled and false is returned.
        boolean bResult = false;
        if (listener == null)
        {
            LogHelper.e(TAG, "listener = null");
        } else
        {
            bResult = listener.onError(this, what, extra);
        }

        return bResult;
    }

    /**
     * 播放器信息回调
     * 
     * @param what
     * @param extra
     * @return
     */
    public boolean onInfo(int what, int extra)
    {
        // Without a listener the info counts as unhandled and false is returned.
        boolean bResult = false;
        if (listener == null)
        {
            LogHelper.e(TAG, "listener = null");
        } else
        {
            bResult = listener.onInfo(this, what, extra);
        }

        return bResult;
    }

    /**
     * 播放器准备完毕
     */
    protected final void onPlayerPrepared()
    {
        // Entry after preparation and after each surface size change: audio-only goes straight to
        // checkPlayTime, a matching surface is attached first, and otherwise the surface is
        // resized to the video size, which leads back here through surfaceChanged.
        if (!this.needAttatchSurface())
        {
            // 不需要绑定SurfaceView
            this.checkPlayTime();
        } else if (isSurfaceSizeEqualVideoSize())
        {
            // SurfaceView尺寸等于视频尺寸
            LogHelper.d(TAG, "SurfaceSizeEqualVideoSize");
            // 需要绑定SurfaceView
            if (this.attatchSurface())
            {
                this.checkPlayTime();
            }
        } else
        {
            LogHelper.d(TAG, "prepareInSurfaceChanged : " + prepareInSurfaceChanged);
            // 当直接调用surfaceChanged的时候，不能直接调用setFixedSize触发回调
            if (prepareInSurfaceChanged)
            {
                setSurfaceSizeAsync(this.getVideoWidth(), this.getVideoHeight());
            } else
            {
                this.setSurfaceSize(this.getVideoWidth(), this.getVideoHeight());
            }
        }
    }

    /**
     * 是否为一段有效的视频路径
     * 
     * @return
     */
    private boolean isValidVideoPath(String path)
    {
        boolean result = true;
        if (TextUtils.isEmpty(path))
        {
            result = false;
        } else if (this.isLocalVideoPath())
        {
            if (path.startsWith("file://"))
            {
                path = path.replaceFirst("file://", "");
            }
            File file = new File(path.trim());
            if (!file.isFile())
            {
                result = false;
            }
        }

        return result;
    }

    private void initWaitSurfaceChangedThread()
    {
        // Interrupts a still-running watchdog and drops the reference; called when surfaceChanged
        // arrives, when playback stops and before a new watchdog starts.
        if (waitSurfaceChangedThread != null)
        {
            if (waitSurfaceChangedThread.isAlive())
            {
                waitSurfaceChangedThread.interrupt();
            }
            waitSurfaceChangedThread = null;
        }
    }

    public void onRedirected(String path)
    {

        LogHelper.d(TAG, "redirected...");
        // An empty path keeps the current one; playPath then runs on the UI thread, but doPlay
        // calls startToPlay only if the started flag is clear at that moment.
        if (!TextUtils.isEmpty(path))
        {
            this.path = path;
        }

        if (!(context instanceof Activity))
        {
            LogHelper.e(TAG, "context is not instanceof Activity:" + context);
        } else
        {
            ((Activity) context).runOnUiThread(new java.lang.Runnable()
            {
                @Override
                public void run()
                {
                    playPath();
                }
            });
        }
    }

    private final boolean setDelayedScreenMode()
    {
        // 延迟了screen mode
        if (isValidDisplayMode(delayedScreenMode))
        {
            // attatchSurface会触发surfaceChanged，因此在子线程里调用setScreenMode
            if (prepareInSurfaceChanged)
            {
                this.setScreenModeAsyn(delayedScreenMode);
            } else
            {
                this.setScreenMode(delayedScreenMode);
            }
            screenMode = delayedScreenMode;
            delayedScreenMode = this.getDefaultDelayedMode();

            // 已应用延迟的screen mode
            return true;
        }

        return false;
    }

    protected final int getDefaultDelayedMode()
    {
        // Sentinel for no pending display mode; every valid mode is above it.
        return -1;
    }

    protected final boolean isValidDisplayMode(int displayMode)
    {
        // Accepts any mode of 0 or more, but only while flipper, view and holder are all set.
        return displayMode > this.getDefaultDelayedMode() && this.hasSurfaceView();
    }

    protected final boolean hasSurfaceView()
    {
        // All three must be set before any resize, attach or mode change is attempted.
        return surfaceFlipper != null && surfaceView != null && holder != null;
    }

    protected final void resetSurfaceView()
    {
        if (this.hasSurfaceView())
        {
            // Does nothing without a surface view.
            surfaceFlipper.resetDisplayChild();
        }
    }

    /**
     * 初始化播放器时调用，通过此方法初始化fakeDuration和fakePosition
     */
    public final void initFakeTime()
    {
        // The fields are static, so this clears the fake times for every instance.
        fakeDuration = 0;
        fakePosition = 0;
    }

    /**
     * 获取播放总时长
     * 
     * @return
     */
    protected final int getFakeDuration()
    {
        return fakeDuration;
    }

    /**
     * 获取播放进度
     * 
     * @return
     */
    protected final int getFakeCurrentPosition()
    {
        return fakePosition;
    }

    /**
     * 设置播放总时长
     * 
     * @param duration
     */
    protected final void setFakeDuration(int duration)
    {
        // A value of 0 or below is ignored so the last positive reading survives, e.g. a later
        // reading of 0 leaves 120000 in place.
        if (duration > 0)
        {
            fakeDuration = duration;
        }
    }

    /**
     * 设置播放进度
     * 
     * @param currentPosition
     */
    protected final void setFakePosition(int currentPosition)
    {
        // Same rule as the duration: a position of 0 or below keeps the earlier value.
        if (currentPosition > 0)
        {
            fakePosition = currentPosition;
        }
    }

    /**
     * 更新播放总时长和播放进度
     */
    protected final void updateFakeTime()
    {
        // Copies the player's live duration and position into the shared fake fields, subject to
        // the positive-only rule of the setters.
        this.setFakeDuration(this.getDuration());
        this.setFakePosition(this.getCurrentPosition());
    }

    /**
     * 是否是不可拖拽的非点播视频
     * 
     * @return
     */
    public boolean isUnSeekableVideo()
    {
        return isUnSeekableVideo;
    }

    /**
     * 设置标志位表明是不是不可拖拽的非点播视频，默认是可拖拽的点播视频<br>
     * 建议在prepareAsync之前调用
     * 
     * @param isUnSeekableVideo
     */
    public void setUnSeekableVideo(boolean isUnSeekableVideo)
    {
        // canSeekTo refuses every seek while this is set; initFlags clears it on each play, so a
        // value set before play() does not survive.
        this.isUnSeekableVideo = isUnSeekableVideo;
    }

    /**
     * 判断视频是否是小窗口视频
     * 
     * @return
     */
    public boolean isSmallView() {
        return isSmallView;
    }

    /**
     * 设置该视频是否是小窗口视频
     * @param isSmallView the isSmallView to set
     */
    public void setSmallView(boolean isSmallView) {
        // Only changes the target height the next time setScreenMode runs; a size already applied
        // is not recomputed.
        this.isSmallView = isSmallView;
    }

}
