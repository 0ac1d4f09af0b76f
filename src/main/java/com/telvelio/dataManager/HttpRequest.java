/*
 * Wraps two HTTP calls that return a JSON string or null. getJsonFormUrl issues a GET with short
 * timeouts. On any failure it sends a DownloadErrorReport through ReportUtil instead of throwing.
 * postJsonFormUrl hands the request to HttpUtil.requestJson and only prints exceptions.
 */
package com.telvelio.dataManager;

import com.milavia.launcher.utils.HttpUtil;
import com.milavia.tv.utils.report.ReportUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;

import unnamed.AppContext2;
import unnamed.DownloadErrorReport;

/**
 * 网络请求
 *
 */
public class HttpRequest {

  public static String getJsonFormUrl(String urlString, int timeoutSignal) {
    String jsonString = null;
    URL url = null;
    try {
      // A malformed URL is reported and ends the call with null before any connection is opened.
      url = new URL(urlString);
    } catch (Exception e) {
      DownloadErrorReport report = new DownloadErrorReport("0", urlString, System.currentTimeMillis(), "-1", "",
          e.getMessage(), "", "1");
      ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
      return jsonString;
    }

    try {
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // The connect timeout is always 1000 ms. The read timeout is 10000 ms when timeoutSignal is
      // 1 and 3000 ms for every other value, 2 included.
      if (2 == timeoutSignal) {
        conn.setConnectTimeout(1000);
        conn.setReadTimeout(3000);
      } else if (1 == timeoutSignal) {
        conn.setConnectTimeout(1000);
        conn.setReadTimeout(10000);
      } else {
        conn.setConnectTimeout(1000);
        conn.setReadTimeout(3000);
      }

      InputStream is = null;
      int responseCode = conn.getResponseCode();
      // For any status other than 200, is stays null and is still passed on, so the result then
      // depends on inputStream2UTF8_String.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        is = conn.getInputStream();
      }

      jsonString = StringTools.inputStream2UTF8_String(is);
    } catch (UnknownHostException e) {
      // A null exception message is replaced by the exception name so the report always has text,
      // while the generic catch below passes the message as is.
      String msg = e.getMessage() == null ? "UnknownHostException" : e.getMessage();
      DownloadErrorReport report = new DownloadErrorReport("0", urlString, System.currentTimeMillis(), "-1", "",
          msg, "", "1");
      ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
    } catch (SocketTimeoutException e) {
      String msg = e.getMessage() == null ? "SocketTimeoutException" : e.getMessage();
      // Timeout reports differ from unknown-host reports only in the fourth and fifth report
      // arguments.
      DownloadErrorReport report = new DownloadErrorReport("0", urlString, System.currentTimeMillis(), "0", "-1",
          msg, "", "1");
      ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
    } catch (Exception e) {
      DownloadErrorReport report = new DownloadErrorReport("0", urlString, System.currentTimeMillis(), "0", "",
          e.getMessage(), "", "1");
      ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
    }
    return jsonString;
  }

  public static String postJsonFormUrl(String url, String sentJsonStr) {
    String jsonString = null;
    try {
      // Any exception here is printed and leaves jsonString null.
      jsonString = HttpUtil.requestJson(url, sentJsonStr);
      StringBuilder builder = new StringBuilder();
      builder.append("uploadLocalInfoToRemote--");
      builder.append(url);
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return jsonString;
  }

}
