/*
 * Fetches ad data over HTTP and saves downloaded files through one shared instance. requestStream
 * builds a GET URL, returns the body stream only for status 200, and reports online ad requests
 * and failures to StatsManager. downloadFile runs under the shared instance's lock, follows
 * 301/302 redirects by recursion, skips files already on disk at the server's size, and otherwise
 * streams the body into the target file.
 */
package com.sohu.app.ads.sdk.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import com.sohu.app.ads.sdk.log.LogUtil2;
import com.sohu.mobile.analytics.core.StatsManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *
 * 网络连接类，处理数据获取和文件下载.
 *
 */
public class AdDownloader {

    // 成员变量
    private static AdDownloader instance = new AdDownloader();

    /**
     * 构造方法
     */
    private AdDownloader (){
    }

    /**
     * 获取AdDownloader的实例对象，单例模式
     * @return AdDownloader的实例对象
     */
    public static AdDownloader getInstance(){
        // The instance is created when the class loads and the constructor is private, so every
        // caller gets this object, which downloadFile also locks on.
        return instance;
    }

    /**
     * 执行请求，返回输入流
     * @param url 请求地址
     * @param ps 请求参数
     * @return 返回服务端内容，失败时返回null
     */
    public InputStream requestStream(String url, String ps)  {
        // 如果有参数附加在URL后面
        String requestUrl = (NetworkUtil2.isNotEmpty(ps)) ? (url+"?"+ps).replace(" ", "") : url.replace(" ", "");
        LogUtil2.log("Request Url="+requestUrl);

        // Only online ad requests, with "pt=oad" but not "offline=1" in the URL, are counted; the
        // failure events below use the same test.
        if (requestUrl.contains("pt=oad") && !requestUrl.contains("offline=1")) {
            LogUtil2.log("mqs", new Date().toLocaleString() + "-->请求在线广告" );
            StatsManager.getInstance().onEvent("oadReqTimes");
        }

        HttpGet httpGet  = new HttpGet(requestUrl);// 构造请求
        HttpParams httpParams = httpGet.getParams(); // 特殊参数设定。
        // Connect and read timeouts are both 3000 ms, so a stalled server makes execute throw
        // rather than block.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 3000);
        HttpClient httpclient = new DefaultHttpClient(); // 开始请求数据

        LogUtil2.log("Before response....");
        HttpResponse response;
        try {
            // Any failure, a timeout included, becomes a null return, plus a link-error event for
            // online ad requests.
            response = httpclient.execute(httpGet);
        } catch (Exception e) {
            if (requestUrl.contains("pt=oad") && !requestUrl.contains("offline=1")) {
                LogUtil2.log("mqs", new Date().toLocaleString() + "-->请求在线广告" );
                StatsManager.getInstance().onEvent("oadReq_LinkExp");
            }
            httpclient.getConnectionManager().shutdown();
            return null;
        }
        LogUtil2.log("After response....");

        // 处理响应内容
        int responseCode = response.getStatusLine().getStatusCode();
        // Only status 200 yields a stream; the client is not shut down on this path, since that
        // would close the connection the returned stream reads from.
        if ( responseCode == HttpStatus.SC_OK) {
            try {
                return response.getEntity().getContent();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Codes from 400 up count as code errors; other non-200 codes return null without an
            // event.
            if (responseCode >= HttpStatus.SC_BAD_REQUEST) {
                if (requestUrl.contains("pt=oad") && !requestUrl.contains("offline=1")) {
                    LogUtil2.log("mqs", new Date().toLocaleString() + "-->请求在线广告" );
                    StatsManager.getInstance().onEvent("oadReq_CodeExp");
                }
            }
        }
        httpclient.getConnectionManager().shutdown();
        return null;
    }

    /**
     *
     * @param url      下载网址
     * @param newFile  下载保存目录
     * @param fileName 保存的文件名
     * @return 成功后返回true
     */
    public boolean downloadFile(String url, File newFile , String fileName  ){
        // Only one thread downloads at a time; the recursive redirect call re-enters this monitor,
        // which Java's reentrant intrinsic locks allow.
        synchronized (instance) {
            // 如果没联网络
            if (!NetworkUtil2.isNetworkAvailable()){
                return false;
            }

            LogUtil2.log("开始下载=="+url);
            HttpURLConnection conn = null;
            String redirectUrl = "";// 重定向的地址
            int code = 0;
            int fileSize = -1;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Automatic redirects are off so 301/302 are followed by hand below, each hop
                // repeating the network and size checks.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(5 * 1000);// 设置连接超时时间
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0) LBBROWSER");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // 获取文件大小
                fileSize = conn.getContentLength();
                // 获取响应码
                code = conn.getResponseCode();

                LogUtil2.log("网络文件大小=="+fileSize);
                LogUtil2.log("Code=="+code);
                // 如果是重定向
                if (code == 301 || code == 302) {
                    redirectUrl = conn.getHeaderField("Location");
                    LogUtil2.log("redirectUrl="+redirectUrl);
                    return downloadFile(redirectUrl, newFile, fileName);
                }

                // 如果网络文件大小的错误
                if (fileSize == -1){
                    // HttpURLConnection gives -1 when no Content-Length is sent, and without a
                    // size the completeness check below cannot work.
                    return false;
                }

                // 如果本地已存在该文件
                File file = new File(newFile, fileName);

                if (file.exists()) {
                    // With Content-Length 2048, a 2048-byte local file returns true without
                    // reading the body, while a 1000-byte one is deleted and fetched again.
                    if (file.length() == fileSize - 0) {
                        LogUtil2.log("本地已存在，退出下载");
                        return true; // 如果存在，直接正常退出
                    }else{
                        file.delete(); // 如之前没下载完整的话，删除它
                    }
                }

                // 下载核心代码
                InputStream is = conn.getInputStream();
                // The getInputStream call above throws IOException for status 400 and up, which
                // the outer catch turns into false.
                FileOutputStream fos = null;
                try {
                    // Writes only the len bytes each read returned, until read gives -1 at end of
                    // stream.
                    byte[] block = new byte[1024];
                    int len;
                    fos = new FileOutputStream(file);
                    while((len = is.read(block, 0, block.length)) != -1) {
                        fos.write(block, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }finally{
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
                return true;
            } catch (Exception e) {
                // Failures while connecting, reading headers or opening the body end here and fall
                // through to return false.
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return false;
        }
    }
}
