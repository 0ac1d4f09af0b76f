/*
 * Holds the download provider's authority and the base content URI built from the content scheme
 * plus that authority.
 */
package unnamed;

import android.net.Uri;

/**
 * 下载记录的ContentProvider地址：CONTENT_URI为全部记录，CONTENT_URI/<id>为单条记录
 */
public final class DownloadContract {
    public static final String AUTHORITY = "tv.fun.launcher.download";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
