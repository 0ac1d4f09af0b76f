/*
 * Builds one play-history record from a media page and the chosen episode, language, clarity and
 * position, and saves it on its own thread with FunHistoryDao.saveRecord. In mode 2 it then calls
 * the upload methods; any exception is printed and the thread ends.
 */
package unnamed;

import com.telvelio.dataManager.DownloadJson;
import com.telvelio.dataManager.HttpUrl;
import com.telvelio.dataManager.MediaPageInfo;
import com.telvelio.dataManager.TorrentsInfo;

/**
 * 把播放历史写进数据库程序的线程类  mode=1,2
 * 
 */

public final class PlayHistoryThread extends Thread{
	
	private MediaPageInfo	pageInfo;		// JSON解析后的该媒体的信息对象 
	private int				torrentIndex;	// 表示当前播放的是第几集的播放记录 
	private String 			language;		// 表示当前播放的是哪一种语言类型的视频文件 
	private String 			clarity;		// 表示当前播放的是哪一种清晰度类型的视频文件 
	private int 			playPosition;	// 播放记录跟踪保存时播放进度值
	private int 			mode;			// 记录模式，为2时记录后同时上传到远端 
	
	public PlayHistoryThread(MediaPageInfo pageInfo, int torrentIndex,
			String language, String clarity, int playPosition, int mode) {
		this.pageInfo = pageInfo;
		this.torrentIndex = torrentIndex;
		this.language = language;
		this.clarity = clarity;
		this.playPosition = playPosition;
		this.mode = mode;
	}
	@Override
	public final void run() {
		try {
			// serialIndex is 1-based and counted from the start of the series. For example, with
			// 10 torrents in descending order, torrentIndex 0 gives 10, so lastIndex is 10.
			// torrentIndex 1 gives 9, so penultimateIndex is 9, and any other index leaves both at
			// 0.
			int penultimateIndex = 0;
			int serialIndex;
			if ("asc".equals(pageInfo.getOrder_type())) {
				serialIndex = torrentIndex + 1;
			} else {
				serialIndex = pageInfo.getTorrents().length - torrentIndex;
			}
			// 播放到最后一集或倒数第二集时分别记下集数
			int lastIndex;
			if (serialIndex == pageInfo.getTorrents().length) {
				lastIndex = serialIndex;
			} else if (serialIndex == pageInfo.getTorrents().length - 1) {
				lastIndex = 0;
				penultimateIndex = serialIndex;
			} else {
				lastIndex = 0;
			}
			// An out-of-range torrentIndex throws here and is caught below, so nothing is saved or
			// uploaded.
			TorrentsInfo torrentInfo = pageInfo.getTorrents()[torrentIndex];
			ListenerEntry entry = new ListenerEntry(
					pageInfo.getMediaid(),
					pageInfo.getName_cn(),
					pageInfo.getMtype(),
					pageInfo.getS_pic(),
					lastIndex,
					penultimateIndex,
					pageInfo.getOrigin());
			EventType moment = new EventType(
					torrentInfo.getSerialid(),
					torrentInfo.getIndex(),
					torrentInfo.getTaskname(),
					language,
					clarity);
			IndexedPair pair = new IndexedPair(entry, moment, playPosition);
			// 保存、更新媒体历史播放记录
			FunHistoryDao.saveRecord(pair);
			
			StringBuilder sb_log = new StringBuilder();
			sb_log.append("recordPlayHistory() playPosition=");
			sb_log.append(playPosition);
			// The upload runs only after saveRecord has returned, so it follows the local save.
			if (mode == 2) {
				HttpUrl.getUploadUrl();
				DownloadJson.uploadSqliteInfoToRemote();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
