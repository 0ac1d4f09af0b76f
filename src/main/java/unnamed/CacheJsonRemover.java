/*
 * Runnable that deletes the JSON cached under cacheKey; HomePageTask schedules it five minutes
 * after caching.
 */
package unnamed;

import com.telvelio.dataManager.ConstantUtil;

final class CacheJsonRemover implements Runnable {
        private String cacheKey = null;
        CacheJsonRemover(HomePageTask homePageTask, String cacheKey){
            this.cacheKey = cacheKey;
        }
        @Override
        public void run() {
            //定时器去删除持有数据
            ConstantUtil.removeCacheJson(this.cacheKey);
        }
    }
