/*
 * Mutable record of one download: url, version, md5, total and completed size.
 */
package com.milavia.tv.utils.updater.download;

/**
 *
 * 下载信息
 *
 */
public class DownloadInfo {


    public String md5;
    public long totalSize;
    public long compeleteSize;
    public String url;
    public String version;
}
