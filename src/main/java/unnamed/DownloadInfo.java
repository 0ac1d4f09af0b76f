package unnamed;

/**
 * 一条下载记录在内存中的状态，字段对应apk表的列
 */
public class DownloadInfo {
    public long id;
    public String uri;
    public String hint;
    public int destination;
    public int status;
    public int control;
    public long currentBytes;
    public long totalBytes;
    public String mimeType;
    public int numFailed;
    public String filename;
    public String etag;
}
