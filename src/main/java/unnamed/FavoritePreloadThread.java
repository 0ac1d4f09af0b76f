/*
 * Background thread that reads the user's history and favorite media from WebDataManager, parses
 * them with StringTools and hands the result to asyncPreDownloadPicture.
 */
package unnamed;

import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.StringTools;
import com.telvelio.dataManager.WebDataManager;

/**
 * 预下载收藏和历史图片的线程
 */
final class FavoritePreloadThread extends Thread {
    FavoritePreloadThread(HomePageTask homePageTask) {
    }

    @Override
    public void run() {
        ImageDownloadHandler.asyncPreDownloadPicture(StringTools.parseFromJSON(WebDataManager.cocosGetUserHistoryAndFavorityMedia()));
    }
}
