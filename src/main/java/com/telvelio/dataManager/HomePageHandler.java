/*
 * Turns the parsed home page structure into a list of ORM_MediaObj records, each holding a picture
 * path and an action URL, and keeps the rows in a static field. getJsonHomeORMObj must run first,
 * because it stores the rows that getHomeCategoryRetrievalUrl and preDownloadMediaJson read later.
 * Until then both of those find rows null and do nothing. Only getJsonHomeORMObj is synchronized,
 * so the other two can read rows while it is being replaced.
 */
package com.telvelio.dataManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.DetailJsonTask;
import unnamed.DiskBasedCache;

public class HomePageHandler {
  /**
   * Set only by initData, and it holds whatever getRows() returned, null included, so a structure
   * without rows clears the previous ones.
   */
  private static Row[] rows;// 首页每一行

  /**
   * Replaced by a fresh list on each successful conversion, and the caller receives this same list
   * object.
   */
  private static List<ORM_MediaObj> mediaObjList = new ArrayList<ORM_MediaObj>();

  /** 服务器返回的信息码 **/
  private static String retCode;
  /** 服务器返回的信息 **/
  private static String retMsg;

  /**
   * 将首页信息转换成数据库ORM对象并返回
   * @param newHomePageStructure 首页字段结构化对象
   */
  public synchronized static List<ORM_MediaObj> getJsonHomeORMObj(NewHomePageStructure newHomePageStructure) {
    // Stays null when the input is null or has no rows, so in that case callers get null rather
    // than an empty list.
    List<ORM_MediaObj> mediaObjOrmList = null;
    if (initData(newHomePageStructure) && rows != null) { // 初始化数据成功
      mediaObjList = new ArrayList<ORM_MediaObj>();
      for (int i = 0; i < rows.length; i++) { // 遍历 Json 的 rows
        Row row = rows[i];
        if (row != null) {
          Media_item[] items = row.getItems();
          if (items == null) {
            continue;
          }

          for (int j = 0; j < items.length; j++) { // 遍历 media_items
            Media_item item = items[j];
            if (item != null) {
              // Each converted item also records its mediaid in WebDataManager.recommendHT as a
              // side effect.
              ORM_MediaObj mediaObj = getHomepageOrmObj(item);
              if (mediaObj != null) {
                mediaObjList.add(mediaObj);
              }
            }
          }

        }
      }
      mediaObjOrmList = mediaObjList;
    }
    return mediaObjOrmList;
  }

  private static ORM_MediaObj getHomepageOrmObj(Media_item mediaItem) {
    if (mediaItem == null) {
      return null;
    }
    ORM_MediaObj mediaObj = new ORM_MediaObj();
    String savePath = getRelativePicURLFromMediaItem(mediaItem);
    String url = mediaItem.getAction_data();

    // getMediaid() must not return null here. An empty id skips the recommendHT entry, but the
    // item is still converted.
    if (mediaItem.getMediaid().length() != 0) {
      WebDataManager.recommendHT.put(mediaItem.getMediaid(), mediaItem.getStp());
    }

    mediaObj.savepath = savePath;
    mediaObj.mediaUrl = url;
    return mediaObj;
  }

  /**
   * json 数据初始化
   */
  private static boolean initData(NewHomePageStructure p) {
    // Returns true for any non-null structure even if its rows are null, which is why the caller
    // checks rows separately.
    if (p != null) {
      rows = p.getRows();
      return true;
    } else {
      return false;
    }
  }

  private static String getRelativePicURLFromMediaItem(Media_item mediaItem) {
    String picURL = null;
    if (mediaItem == null) {
      return picURL;
    }

    String cate = mediaItem.getMtype();
    //then confirm where to retrive image
    if ("variety".equals(cate)) {
      picURL = mediaItem.getS_pic();
    } else {
      picURL = mediaItem.getP_pic();
    }
    return picURL;
  }

  protected static String getHomeCategoryRetrievalUrl(String code) {
    String url = null;
    if (rows != null) {
      for (int i = 0; i < rows.length; i++) {
        // code must be non-null. Only the first row with this code is searched, and the
        // action_data of its first item of mtype more is returned, otherwise null.
        if (code.equals(rows[i].getRow_code())) {
          Media_item[] items = rows[i].getItems();
          for (int j = 0; items != null && j < items.length; j++) {
            if (items[j] != null && "more".equals(items[j].getMtype())) {
              url = items[j].getAction_data();
              return url;
            }
          }
          // 只查找第一个匹配的行
          return url;
        }
      }
    }
    return url;
  }

  /**
   * 预下载媒体详情页 Json 数据<br>
   * 每次预下载5个，添加新的之前清空任务线程里的任务
   */
  protected static void preDownloadMediaJson(String code, int startId) {
    if (rows != null) {
      // A start of 0 is moved to 1, so item 0 is never fetched. With 10 items, start 0 queues
      // indices 1 to 5 and start 8 queues only 8 and 9.
      if (startId == 0) {
        startId = 1;
      }
      // Pending tasks are dropped before any row is matched, so a code with no row still empties
      // the queue.
      WebDataManager.mThreadPoolManager.executor.taskQueue.clear();
      for (int i = 0; i < rows.length; i++) {
        if (rows[i] != null && code.equals(rows[i].getRow_code())) {
          Media_item[] items = rows[i].getItems();
          for (int k = 0; k < 5 && items != null && (startId + k < items.length); k++) {
            String url = null;
            // With a stored account, the account id is appended as a query string, so the URL is
            // action_data plus ?accountid= and the id. The media id is then taken from this full
            // URL.
            if (!DiskBasedCache.isAccountTableEmpty()) {
              StringBuilder builder = new StringBuilder();
              builder.append(items[startId + k].getAction_data()).append("?accountid=")
                  .append(DiskBasedCache.getAccountId());
              url = builder.toString();
            } else {
              url = items[startId + k].getAction_data();
            }
            String mediaId = IntelligentPagePicStrategy.getMediaIdByDetailUrl(url);
            // Only items whose detail JSON is not already cached get a download task.
            if (ConstantUtil.getCacheDetailJson(mediaId) == null) {
              DetailJsonTask detailJsonTask = new DetailJsonTask(mediaId, url, null);
              WebDataManager.mThreadPoolManager.addTask(detailJsonTask);
            }
          }
          return;
        }
      }
    }
  }

}
