/*
 * Single shared record of what the player is handling: media identity and type flags, clarity
 * options, start position, episode data and the parsed model objects. Other classes, such as
 * MediaInfoParseTask, set its fields directly with no locking.
 */
package unnamed;

import com.telvelio.dataManager.LiveMediaInfo;
import com.telvelio.dataManager.MediaPageInfo;
import com.telvelio.dataManager.SvideoInfo;
import com.telvelio.dataManager.TorrentsInfo;

import java.util.HashMap;

/**
 * 播放器唯一的状态记录类
 * 
 * <p>
 * 该唯一类对播放器状态进行集中管理 <br/>
 */
public final class PlayerState {
	private static PlayerState instance;

	public int playIndex;
	public int episodeIndex;
	
	/**
	 * Same codes MediaInfoParseTask uses: 1 live, 2 short video, 3 other, 0 a regular media page.
	 */
	public int mediaType;
	public String clarity = "";

	public String origin;

	public String mediaId;
	public String mediaName;
	public String mediaKind;
	public String videoParam;
	public boolean isLive;
	public boolean isSvideo;
	public boolean isOther;
	public boolean isMedia;
	// 清晰度Map，K、V对
	public HashMap<String, String> clarityMap;
	// 起播位置（秒）
	public int playPosition;

	public SvideoInfo.SvideoData svideoData;
	LiveMediaInfo.LiveMediaData liveData;
	MediaPageInfo mediaPageInfo;
	public boolean isFinished;
	public String pageUrl;
	public TorrentsInfo[] torrents;
	int vipType;
	/**
	 * Static, so it is one value no matter how the instance is reached.
	 */
	public static String currentUrl;
	public String sourceId = "";
	public String language = "";

	private PlayerState() {
	}

	/**
	 * Creates the instance lazily, checking again under a class lock before building it.
	 */
	public static PlayerState getInstance() {
		if (instance == null) {
			synchronized (VideoPlayerUi.class) {
				if (instance == null) {
					instance = new PlayerState();
				}
			}
		}
		return instance;
	}
}
