/*
 * Tracks which category and screen of a paged media list is active, and prefetches pictures and
 * detail JSON around it. Callers set the category and the screen-aligned start position. Each
 * setter keeps the previous value, and getActDirection compares old and new to decide whether the
 * category changed or paging went forward or back. restartPreDownloadPic uses that direction to
 * pick a slice of ConstantUtil's media list for ImageDownloadHandler and to queue detail tasks on
 * WebDataManager's thread pool. All state is static and shared, so the setters must run before
 * restartPreDownloadPic, and URL, disk-space, cache-trimming and local-path helpers sit alongside.
 */
package com.telvelio.dataManager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DetailJsonTask;
import unnamed.DiskBasedCache;

/**
 *  保存当前栏目和菜单地址，并根据翻页进行预加载
 */
public class IntelligentPagePicStrategy {

	// 当前活动区域的起始位置
	private static int activeScreenStartPos = 0;
	// 默认的屏幕容量
	private static int oneScreen = 5;
	// 菜单的地址
	private static String filterUrl = null;
	// 当前活动区域的栏目名称
	private static String activeCategory = null;
	// 上一个活动区域的栏目名称
	protected static String preCategory = null;
	protected static int preIndex = 0;
	// 上一个活动区域的起始位置
	private static int lastTimeActivePos = 0;
	// 上一个活动区域的名称
	private static String lastTimeCategory = null;
	// 切换栏目
	private static final int CHANGE_CATEGORY = 0;
	// 向前翻，起始位置变小
	private static final int ORI_LEFT = 1;
	// 向后翻，起始位置变大
	private static final int ORI_RIGHT = 2;

	public static String getFilterUrl() {
		return filterUrl;
	}

	/**
	 * 设置菜单的地址
	 * 
	 * @param filterUrl
	 */
	public static void setFilterUrl(String filterUrl) {
		// Only the forward-paging branch of restartPreDownloadPic reads this; while it is null no
		// next-page menu request is made.
		IntelligentPagePicStrategy.filterUrl = filterUrl;
	}

	public static String getActiveCategory() {
		return activeCategory;
	}

	public static void setActiveCategory(String activeCategory) {
		// The old value goes to lastTimeCategory before the overwrite, so getActDirection can tell
		// whether the category changed; setting the same name twice makes both equal.
		lastTimeCategory = IntelligentPagePicStrategy.activeCategory;
		IntelligentPagePicStrategy.activeCategory = activeCategory;
	}

	public static int getActiveScreenStartPos() {
		return activeScreenStartPos;
	}

	/**
	 * 设置当前活动区域的起始位置（按屏对齐）
	 * 
	 * @param activeScreenStartPos
	 */
	public static void setActiveScreenStartPos(int activeScreenStartPos) {
		// Rounds down to a multiple of oneScreen by integer division, e.g. 13/5*5 = 10; Java
		// truncates toward zero, so -3 becomes 0.
		activeScreenStartPos = activeScreenStartPos / oneScreen * oneScreen;
		// The previous start is saved before the new one is stored; getActDirection subtracts it
		// to find the paging direction.
		lastTimeActivePos = IntelligentPagePicStrategy.activeScreenStartPos;
		IntelligentPagePicStrategy.activeScreenStartPos = activeScreenStartPos;
	}

	/**
	 * 根据翻页朝向来进行预加载
	 */
	protected static void restartPreDownloadPic() {
		// 算出当前的朝向，然后根据朝向加载不同的图片
		List<ORM_MediaObj> httpList;
		// The setters must have run first, since the direction comes from comparing current and
		// previous static values.
		switch (IntelligentPagePicStrategy.getActDirection()) {
		case CHANGE_CATEGORY:
			// 切换栏目，加载当前屏之后的10个
			httpList = getCurrentScreenOrpreSumORMPicList(activeCategory, IntelligentPagePicStrategy.activeScreenStartPos + 5, 10);
			ImageDownloadHandler.asyncPreDownloadPicture(httpList);
			preloadCurrentScreenMeidaJson(activeCategory);
			break;
		case ORI_LEFT:
			// 加载当前屏之前的10个
			httpList = getCurrentScreenOrpreSumORMPicList(activeCategory, IntelligentPagePicStrategy.activeScreenStartPos - 5, 10);
			ImageDownloadHandler.asyncPreDownloadPicture(httpList);
			preloadCurrentScreenMeidaJson(activeCategory);
			break;
		case ORI_RIGHT:
			// 加载当前屏之后的15个
			httpList = getCurrentScreenOrpreSumORMPicList(activeCategory, IntelligentPagePicStrategy.activeScreenStartPos + 5, 15);
			ImageDownloadHandler.asyncPreDownloadPicture(httpList);
			preloadCurrentScreenMeidaJson(activeCategory);
			// 预先请求下一页的菜单
			if (filterUrl != null) {
				// Requests the menu for the following pg value, as built by
				// getNextCategoryByParseFilterUrl.
				WebDataManager.cocosGetMenuFilterJsonString(getNextCategoryByParseFilterUrl(filterUrl), null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前屏幕或之后的count张
	 * 
	 * @param category
	 * @param startPos
	 * @param count
	 * @return
	 */
	protected static List<ORM_MediaObj> getCurrentScreenOrpreSumORMPicList(String category, int startPos, int count) {
		// A null category or negative start gives null rather than an empty list.
		if (category == null || startPos < 0) {
			return null;
		}
		List<ORM_MediaObj> list = ConstantUtil.getMediaObjList(category);
		if (list == null) {
			return null;
		}
		int preActiveScreenStartPos = startPos
				/ oneScreen * oneScreen;// 8/5*5=5,19/5*5=15
		// Side effect: the category passed in becomes the active one without updating
		// lastTimeCategory.
		activeCategory = category;
		// end is clamped to the list size, e.g. startPos 8, count 10 with 12 items gives the 7
		// items at 5..11; an aligned start at or past the end gives an empty list.
		int end = preActiveScreenStartPos + count;
		if (end > list.size()) {
			end = list.size();
		}
		List<ORM_MediaObj> mediaObjs = new ArrayList<ORM_MediaObj>();
		for (int i = 0; i < end - preActiveScreenStartPos; i++) {
			mediaObjs.add(list.get(preActiveScreenStartPos + i));
		}
		return mediaObjs;
	}

	/**
	 * 判断要存放的路径所在区域的剩余容量是否足够
	 * 
	 * @param path
	 *            要存放的路径
	 * @return
	 */
	@SuppressLint("NewApi")
	protected static boolean isEnoughFreeSpace(String path) {
		// Any path not under /data is measured against external storage.
		if (!path.startsWith("/data")) {// sd卡
			File file = Environment.getExternalStorageDirectory();
			// The long division truncates to whole megabytes before the value becomes a double.
			double freeMb = file.getFreeSpace() / 1024 / 1024;
			double totalMb = file.getTotalSpace() / 1024 / 1024;
			int percent = (int) (freeMb / totalMb * 100);
			// External storage counts as enough with more than 300 MB free, or more than 70% and
			// 50 MB free; e.g. 200 MB free of 256 MB is 78%, so true.
			if (freeMb > 300 || (percent > 70 && freeMb > 50)) {// 成立，是一定够的，
				return true;
			}
			return false;
		} else {// data区域
			File file = Environment.getDataDirectory();

			StatFs localState = new StatFs(file.getPath());
			long blockSize;
			long availableBlocks;
			long totalBlocks;
			// The long-returning StatFs getters exist only from JELLY_BEAN_MR2 on; older releases
			// use the int ones.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				totalBlocks = localState.getBlockCount();
				availableBlocks = localState.getAvailableBlocks();
				blockSize = localState.getBlockSize();
			} else {
				totalBlocks = localState.getBlockCountLong();
				availableBlocks = localState.getAvailableBlocksLong();
				blockSize = localState.getBlockSizeLong();
			}
			int freeMb = (int) (availableBlocks * blockSize / 1024 / 1024);
			int totalMb = (int) (totalBlocks * blockSize / 1024 / 1024);
			int percent = 100 * freeMb / totalMb;
			// Internal storage needs only more than 100 MB free, with the same 70% and 50 MB
			// fallback.
			if (freeMb > 100 || (percent > 70 && freeMb > 50)) {// 成立，是一定够的，
				return true;
			}
			return false;
		}
	}

	/**
	 * 算出翻页的朝向
	 * 
	 * @return
	 */
	protected static int getActDirection() {
		// A null active category always counts as a category change.
		if (activeCategory == null || (!activeCategory.equals(lastTimeCategory))) {
			// 栏目切换了
			return CHANGE_CATEGORY;
		}

		// 同一栏目，根据起始位置的变化确定朝向
		int child = activeScreenStartPos - lastTimeActivePos;
		// An unchanged start position (difference 0) falls through to ORI_LEFT.
		if (child > 0) {// 后面
			return ORI_RIGHT;
		} else {// 前面
			return ORI_LEFT;
		}
	}

	/**
	 * 返回解析后的下一页菜单地址（pg加1，最后一个参数置为0）
	 * 
	 * @param url
	 */
	protected static String getNextCategoryByParseFilterUrl(String url) {
		if (url == null) {
			return null;
		}
		// Expects an & after the page number; e.g. a=1&pg=2&t=5 becomes a=1&pg=3&t=5.
		if (url.contains("pg=")) {
			String[] parts = url.split("pg=");
			int index = parts[1].indexOf("&");
			String pageNum = parts[1].substring(0, index);
			int page = Integer.parseInt(pageNum);
			page++;
			pageNum = "" + page;
			url = parts[0] + "pg=" + pageNum + parts[1].substring(index);

		}
		// Everything after the last = is replaced by 0, so the example ends as a=1&pg=3&t=0; a URL
		// without pg= gets only this step.
		return url.substring(0, url.lastIndexOf("=") + 1) + "0";
	}

	/**
	 * 判断是否需要预加载底下栏目的Json：pg=1且show_tb=1时返回true
	 */
	public static boolean shouldPreloadTabJson(String url) {
		if (url == null) {
			return false;
		}
		if (url.contains("show_tb")) {
			try {
				// Without pg= the page stays 0, so the result is false.
				int pageNum = 0;
				if (url.contains("pg=")) {
					String[] parts = url.split("pg=");
					int index = parts[1].indexOf("&");
					String page = parts[1].substring(0, index);
					pageNum = Integer.parseInt(page);

				}
				String str = url.split("show_tb=")[1];
				str = str.substring(0, 1);
				// Only the first character after show_tb= is read; e.g. pg=1&show_tb=1 gives true
				// and pg=2&show_tb=1 false, and any parse failure is caught and yields false.
				int showNum = Integer.parseInt(str);// 解析出第一位数字
				if (pageNum == 1 && showNum == 1) {// 显示底下菜单
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** 将旧的栏目名称的缓存内容删除 */
	public static void dealWithOldCache() {
		int size = ConstantUtil.getCacheJsonHT().keySet().size();
		// Trimming starts only when more than 10 categories are cached, and then keeps just the
		// active one and homepage.
		if (size > 10) {
			// Keys are collected first and removed in a second pass, so nothing is removed while
			// the enumeration runs.
			List<String> titleList = new ArrayList<String>();
			Enumeration<String> keysIn = ConstantUtil.getCacheJsonHT().keys();
			while (keysIn.hasMoreElements()) {
				String key = keysIn.nextElement();
				if (!key.equals(activeCategory) && !key.equals("homepage")) {
					titleList.add(key);
				}
			}
			for (String category : titleList) {
				ConstantUtil.removeCacheJson(category);
			}
			for (int i = 0; i < titleList.size(); i++) {
				// The picture table is cleared for the same categories as the JSON cache.
				ConstantUtil.removePictureHT(titleList.get(i));
			}
		}
	}

	// ===============下面是关于详情页面的缓存=====================

	/**
	 * 保存简单详情页面的缓存Json到HashMap里面
	 * 
	 * @param mediaId
	 * @param detailJson
	 */
	public static void putSimpleDetailJsonToHMByMediaId(String mediaId, String detailJson) {
		// Clearing before adding keeps the map at no more than 11 entries: once it holds more than
		// 10 it is emptied and then holds just the new one.
		dealwithOldSimpleDetailCache();
		ConstantUtil.addDetailPageHM(mediaId, detailJson);
	}

	/**
	 * 保存完整详情页面的缓存Json到HashMap里面
	 * 
	 * @param url
	 *            完整的地址（会取出id）
	 * @param detailJson
	 */
	public static void putTotalDetailJsonToHMByMediaId(String url, String detailJson) {
		dealwithOldTotalDetailCache();
		// The key is the id cut from the URL, so a query string on the URL does not change the
		// key.
		ConstantUtil.addTotalDetailPageHM(getMediaIdByDetailUrl(url), detailJson);
	}

	/**
	 * 处理旧的简单详情数据
	 */
	private static void dealwithOldSimpleDetailCache() {
		// 超过边界值的时候，默认全部删除掉
		if (ConstantUtil.getCacheDetailPageHM().keySet().size() > 10) {
			ConstantUtil.clearDetailPageHM();
		}
	}

	/** 处理旧的完整详情数据 */
	private static void dealwithOldTotalDetailCache() {
		// 超过边界值的时候，默认全部删除掉
		if (ConstantUtil.getCacheTotalDetailPageHM().keySet().size() > 10) {
			ConstantUtil.clearTotalDetailPageHM();
		}
	}

	/**
	 * 截取出详情的id
	 * 
	 * @param url
	 * @return
	 */
	protected static String getMediaIdByDetailUrl(String url) {
		if (url == null) {
			return null;
		}
		// A url without "/" is returned whole. The query (?accountid=, &channel=) is no part of the id.
		String id = url.substring(url.lastIndexOf("/") + 1);
		return id.contains("?") ? id.substring(0, id.indexOf("?")) : id;
	}

	/**
	 * 获取History或Favorite的图片并加入到预加载队列中
	 * 
	 * @param json
	 */
	protected static void preloadFavoriteOrHistoryPic(String json) {
		// The preload queue is emptied first, so only these pictures are pending after the call.
		WebDataManager.mThreadPoolManager.clearPreloadQueue();
		JSONArray array;
		try {
			JSONObject jsonOBJ = new JSONObject(json);
			array = jsonOBJ.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String picPath = obj.getString("s_pic_url");
				// With true, a null result means no file exists yet at the local path.
				picPath = IntelligentPagePicStrategy.getCurrentPicSavePath(picPath, true);
				if (picPath == null) {
					// 本地还没有，加入下载队列
					ORM_MediaObj mediaObj = new ORM_MediaObj();
					// savepath holds the remote URL here, not a local path.
					mediaObj.savepath = obj.getString("s_pic_url");
					mediaObj.callback = null;
					WebDataManager.mThreadPoolManager.addPicTask(mediaObj, false);
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the loop; tasks queued before it stay queued.
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前屏幕的影片详情地址，来缓存预加载（前5个影片加载）
	 * 
	 * @param tab
	 */
	private static void preloadCurrentScreenMeidaJson(String tab) {
		if (tab == null) {
			return;
		}
		List<ORM_MediaObj> list = ConstantUtil.getMediaObjList(tab);
		if (list != null) {
			// Covers up to one screen of 5 items from activeScreenStartPos, stopping at the end of
			// the list.
			for (int i = 0; i < 5; i++) {
				// 加载当前屏幕的详情页json
				if (activeScreenStartPos + i >= list.size()) {
					return;
				}
				String httpUrl = list.get(activeScreenStartPos + i).mediaUrl;
				// 如果用户已登录，则带上accountId
				if (!DiskBasedCache.isAccountTableEmpty()) {
					// For a logged-in user the account id is appended; getMediaIdByDetailUrl
					// strips it again, so the cache key is the same either way.
					httpUrl = httpUrl + "?accountid=" + DiskBasedCache.getAccountId();
				}
				String mediaId = getMediaIdByDetailUrl(httpUrl);
				// A detail task is queued only on a cache miss, looked up by media id.
				if (ConstantUtil.getCacheDetailJson(mediaId) == null) {
					DetailJsonTask detailJsonTask = new DetailJsonTask(mediaId, httpUrl, null);
					WebDataManager.mThreadPoolManager.addDetailTask(detailJsonTask);
				}
			}
		}
	}

	/**
	 * 取出列表的前max个
	 * 
	 * @param ormList
	 * @param max
	 * @return
	 */
	public static List<ORM_MediaObj> getFixedNumormobjList(List<ORM_MediaObj> ormList, int max) {
		if (ormList == null) {
			return null;
		} else {
			List<ORM_MediaObj> mList = new ArrayList<ORM_MediaObj>();
			// Copies the first min(size, max) items; max of 0 or below gives an empty list, and
			// max at or past the size copies all.
			for (int i = 0; i < (ormList.size() > max ? max : ormList.size()); i++) {
				mList.add(ormList.get(i));
			}
			return mList;
		}
	}
	
		/**
		 * 根据图片地址算出本地保存路径，isUseLoading为true时文件不存在则返回null
		 */
		public static String getCurrentPicSavePath(String loadData, boolean isUseLoading) {
			if (loadData == null) {
				return null;
			}
			// The first two characters of the hash key name the folder and the rest the file, e.g.
			// key abcdef becomes the comp path plus ab/cdef.png.
			String cachePath = ImageDownloadHandler.hashKeyForDisk(loadData);
			String folderPath = cachePath.substring(0, 2);
			String fileName = cachePath.substring(2, cachePath.length());
			cachePath = ConstantUtil.getCompPath() + folderPath
					+ File.separator + fileName + ".png";
			File mFile = new File(cachePath);
			// With isUseLoading false the path is returned without checking the disk.
			if(!isUseLoading){
				return cachePath;
			}else {
				if (mFile.exists()) {
					return cachePath;
				} else {
					return null;
				}
			}
		}
}
