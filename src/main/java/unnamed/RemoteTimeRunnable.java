/*
 * Runs one blocking HTTP request for the server time, reads the "time" field of the JSON reply and
 * passes it to the shared timer in milliseconds.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.launcher.utils.HttpUtil;
import com.telvelio.dataManager.HttpUrl;

/**
 * 从服务器取时间戳（秒），交给FunDateTimer
 */
public final class RemoteTimeRunnable implements Runnable {
    private FunDateTimer dateTimer;

    public RemoteTimeRunnable(FunDateTimer dateTimer) {
        this.dateTimer = dateTimer;
    }

    @Override
    public final void run() {
        String json = HttpUtil.requestJson(String.format(HttpUrl.getRemoteTimeUrl(), System.currentTimeMillis()));
        try {
            long time = JSON.parseObject(json).getLongValue("time");
            // A missing field reads as 0 and is ignored, so the timer keeps its old value; a reply
            // of 12 seconds is set as 12000 ms.
            if (time > 0) {
                dateTimer.setCurrentTimeMillis(time * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
