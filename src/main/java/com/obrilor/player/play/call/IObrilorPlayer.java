package com.obrilor.player.play.call;

/**
 * Playback contract implemented by ObrilorPlayer. Without an underlying base player, getters
 * return 0 or false and commands do nothing.
 */
public interface IObrilorPlayer {
    void setSmallPlayView(boolean isSmallView);

    /**
     * 切换播放器类型
     */
    void setBasePlayerType(int newBasePlayerType);

    /**
     * 获取当前播放的对象
     */
    Object getCurrentPlayObject();

    /**
     * 获取当前的播放器类型
     */
    int getBasePlayerType();

    /**
     * 播放器对外播放方法
     */
    boolean play(Object playObject, int playTime);

    /**
     * start 播放，force为false
     */
    void start();

    /**
     * 播放器状态是否准备好了
     */
    boolean isReady();

    /**
     * 播放器是否在播放
     */
    boolean isPlaying();

    /**
     * 播放器暂停播放
     */
    void pause(boolean isUserClickPause);

    /**
     * 播放器停止播放
     */
    void stop();

    /**
     * 获取播放器总时长
     */
    int getDuration();

    /**
     * 播放器seekTo
     */
    void seekTo(int msec);

    /**
     * 当前seek位置
     */
    int getCurrentPosition();

    /********************************** 控制接口 *****************************************/
    /**
     * 设置播放器屏幕模式
     */
    boolean setScreenMode(int screenMode);

    /**
     * Returns -1 when there is no base player.
     */
    int getScreenMode();

    void setObrilorPlayerListener(ObrilorPlayerListener listener);

    int getVideoWidth();

    int getVideoHeight();

    /**
     * 销毁资源
     */
    boolean release();

    /**
     * Returns false when no base player exists; ComplexPlayer.play calls it on every play.
     */
    boolean playInit();

    /**
     * playInit reads this flag, so set it before play for it to take effect.
     */
    void setLocalPlayFlag(boolean localPlayFlag);
}
