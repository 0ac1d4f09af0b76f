/*
 * Static helpers. One reads a whole stream into a UTF-8 string, one pulls picture URLs from a page
 * of JSON into ORM_MediaObj records, one maps a filter URL to a cache category key, and one
 * formats today's date. Checked exceptions from reading are rethrown unchecked through
 * sneakyThrow.
 */
package com.telvelio.dataManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringTools {
    public static String inputStream2UTF8_String(final InputStream is) {
        try {
            if (is != null) {
                byte[] buffer = new byte[4096];
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                int n;
                // Reads in 4096-byte chunks until read returns -1. Decoding happens once at the
                // end, so multibyte characters split across chunks stay whole. The input stream is
                // not closed here.
                while ((n = is.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, n);
                }

                String retString = new String(byteStream.toByteArray(), "utf-8");
                byteStream.close();
                return retString;
            }
            return null;
        } catch (Exception e) {
            // 不声明受检异常，原样抛出
            throw StringTools.<RuntimeException>sneakyThrow(e);
        }
    }

    /*
     * 解析获取的一页数据，解析出s_pic_url，添加到对应的ORM_MediaObj中并将它们添加到list中，callback为空。
     */
    public static List<ORM_MediaObj> parseFromJSON(String result) {
        List<ORM_MediaObj> vList = new ArrayList<ORM_MediaObj>();
        try {
            // A parse failure is printed, and the records built before it are returned, so callers
            // get a possibly empty list rather than an exception.
            JSONObject obj = new JSONObject(result);
            JSONArray array = obj.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObject = array.getJSONObject(i);
                if (jObject.has("s_pic_url")) {
                    String url = jObject.getString("s_pic_url");
                    if (url != null) {
                        ORM_MediaObj mediaObj = new ORM_MediaObj();
                        mediaObj.savepath = url;
                        mediaObj.callback = null;
                        vList.add(mediaObj);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vList;
    }

    /**
     * 根据获得的url解析出所对应的category
     * 
     */
    synchronized public static String getCategoryByParseFilterUrl(String FilterUrl) {
        // "?" is tested first, then "special" before "staff". A URL with "?" maps to its
        // String.hashCode in decimal. "/list/special/42" gives "special/42", because substring
        // keeps the last slash. Anything with none of these gives "sevenupdates".
        if (FilterUrl == null) {
            return null;
        }
        if (FilterUrl.contains("?")) {
            return String.valueOf(FilterUrl.hashCode());
        } else {
            if (FilterUrl.contains("special")) {
                return "special" + FilterUrl.substring(FilterUrl.lastIndexOf("/"));
            } else if (FilterUrl.contains("staff")) {
                return "staff" + FilterUrl.substring(FilterUrl.lastIndexOf("/"));
            } else {
                return "sevenupdates";
            }
        }
    }

    public static String getCurrentDate() {
        // Uses the default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
