/*
 * Streams an HTTP GET response into a local file on its own thread and reports each stage to an
 * optional observer. The observer first hears onDownloadStart, then either an exception (no
 * network, or any failure while connecting, reading or writing) or per-buffer progress followed by
 * finish or interrupt. Progress is a whole percentage when the server sends a length, otherwise
 * -1. The streams and the connection are closed in every outcome.
 */
package com.milavia.tv.upgrade;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.updater.download.DownloadObserver;
import com.milavia.launcher.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import unnamed.DiskBasedCache;

class DownloadThread extends Thread {
    private String mApkUrl;
    private String mApkFile;
    private boolean mRunning = false;
    private DownloadObserver mObserver;

    DownloadThread(String url, String apkFile, DownloadObserver observer) {
        mApkUrl = url;
        mApkFile = apkFile;
        mObserver = observer;
    }

    @Override
    public void run() {
        mRunning = true;
        final int BUFFER_SIZE = 4*1024;
        String apkFile = mApkFile;
        int downloadByteSize = 0;

        if (mObserver != null) {
            mObserver.onDownloadStart();
        }

        // onDownloadStart has already fired, so the observer sees start followed by exception, and
        // no file is created.
        if (!DiskBasedCache.isNetworkAvailable(FunApplication.getInstance())) {
            if (mObserver != null) {
                mObserver.onDownloadException();
            }
            return;
        }

        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            // The URL is percent-decoded first, so it must be passed in encoded form.
            URL url = new URL(URLDecoder.decode(mApkUrl, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            // Connect timeout 6 s, and 15 s for each read.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            // The file is created or truncated before the response body is read, so a failed
            // request can still leave an empty file.
            fos = new FileOutputStream(apkFile);

            is = conn.getInputStream();
            int length = is.read(buf);

            // 从conn里获取到的Content-Length值可能为-1
            long totalSize = conn.getContentLength();

            while (mRunning && (length != -1)) {
                fos.write(buf, 0, length);
                downloadByteSize += length;

                if (mObserver != null) {
                    if (totalSize > 0) {
                        // Multiplying as a long keeps large byte counts from overflowing int; e.g.
                        // 3000 of 12000 bytes gives 25.
                        int precent = (int) (downloadByteSize * 100L / totalSize);
                        mObserver.onDownloadProgress(precent);
                    } else {
                        mObserver.onDownloadProgress(-1);
                    }
                }

                length = is.read(buf);
            }

            if (mObserver != null) {
                // The loop ends with mRunning still true only when the stream reached its end.
                if (mRunning) {
                    mObserver.onDownloadFinish();
                } else {
                    mObserver.onDownloadInterrupt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mObserver != null) {
                mObserver.onDownloadException();
            }
        } finally {
            FileUtil.closeStream(is);
            FileUtil.closeStream(fos);
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
