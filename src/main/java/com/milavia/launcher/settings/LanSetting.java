/*
 * Builds a JSON text describing the device's local IP address.
 */
package com.milavia.launcher.settings;

import android.text.TextUtils;

import com.milavia.launcher.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LanSetting {
    private static final String TAG = LanSetting.class.getSimpleName();
    private static final String KEY_IP_ADDRESS = "ipAddress";

    public static String getDhcpInfo() {
        JSONObject object = new JSONObject();
        // add ip
        String ipAddress = NetworkUtil.getLocalIpAddress();
        // With no address the key is left out and the result is "{}"; a JSONException is printed
        // and yields the same text.
        if (ipAddress != null && !TextUtils.isEmpty(ipAddress)) {
            try {
                object.put(KEY_IP_ADDRESS, ipAddress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }
}
