package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.fun.launcher.download.NetworkReceiver;

/**
 * 一次HTTP传输：从文件已有的长度续传，边写边报进度；暂停(control 1)、取消(490)在每块数据后生效
 */
public class DownloadRequest {
    private static final int TIMEOUT = 15000;
    private static final int MAX_RETRY = 3;

    private DownloadInfo info;
    private DownloadListener listener;

    public DownloadRequest(Context context, DownloadInfo info, DownloadListener listener) {
        this.info = info;
        this.listener = listener;
    }

    private File getFile() {
        if (info.filename != null) {
            return new File(info.filename);
        }
        if (info.destination == 4) {
            return new File(info.hint);
        }
        String name = Uri.parse(info.uri).getLastPathSegment();
        return new File(info.hint, name == null ? "download_" + info.id : name);
    }

    void run() {
        synchronized (info) {
            // 已在下载或已完成的任务不重复执行；排队时被暂停或取消的只保存状态
            if (info.status == 192 || info.status == 200) {
                return;
            }
            if (info.status == 193 || info.status == 490) {
                listener.onUpdate(info);
                return;
            }
            listener.onStart(info);
        }
        File file = getFile();
        long start = info.filename != null && file.exists() ? file.length() : 0;
        info.filename = file.getPath();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(info.uri).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
                if (info.etag != null) {
                    conn.setRequestProperty("If-Range", info.etag);
                }
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http " + code + " " + info.uri);
            }
            long length = conn.getContentLength();
            info.etag = conn.getHeaderField("ETag");
            info.mimeType = conn.getContentType();
            info.currentBytes = start;
            info.totalBytes = length < 0 ? -1 : start + length;
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file, start > 0);
            in = conn.getInputStream();
            listener.onUpdate(info);
            byte[] buffer = new byte[8192];
            int progress = DownloadListener.progressOf(info.currentBytes, info.totalBytes);
            int n;
            while (info.status == 192 && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                info.currentBytes += n;
                if (info.control == 1) {
                    info.status = 193;
                } else if (progress != DownloadListener.progressOf(info.currentBytes, info.totalBytes)) {
                    progress = DownloadListener.progressOf(info.currentBytes, info.totalBytes);
                    listener.onUpdate(info);
                }
            }
            if (info.status == 192) {
                info.totalBytes = info.currentBytes;
                info.status = 200;
            }
        } catch (IOException e) {
            Log.w(DownloadManager.logTag, "Download failed: " + info.id + " " + e);
            if (info.status == 192) {
                info.numFailed++;
                info.status = !NetworkReceiver.isNetworkConnected() ? 195 : info.numFailed < MAX_RETRY ? 194 : 193;
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        listener.onUpdate(info);
    }
}
