/*
 * Model of one Wi-Fi network for a settings list, built from a scan result, a saved configuration,
 * or blank. The update overloads merge later scan results, saved configurations and connection
 * state into an entry when its SSID and security type match. compareTo orders the list: the
 * connected network first, then entries with a connection state, then saved ones, then stronger
 * signal, then SSID ignoring case.
 */
package com.milavia.launcher.settings;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class AccessPoint implements Comparable<AccessPoint> {

    /**
     * Security codes produced by the two getSecurity helpers; matching codes are required by the
     * update methods and by equals.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    public static final int INVALID_NETWORK_ID = -1;

    /**
     * Bars passed to calculateSignalLevel, so getLevel yields 0 to 2, or -1 for an entry with no
     * scan reading.
     */
    public static final int MAX_LEVEL = 3;

    private String mSsid;
    private int mSecurity;
    private int mNetworkId;
    private int mRssi;

    private WifiConfiguration mConfig;
    private ScanResult mScanResult;

    private WifiInfo mInfo;
    private NetworkInfo.DetailedState mState;

    public AccessPoint() {
        mSsid = "";
        mSecurity = SECURITY_NONE;
        // Weakest possible reading, so any real scan level passed to update(ScanResult) replaces
        // it.
        mRssi = Integer.MIN_VALUE;
        mNetworkId = INVALID_NETWORK_ID;
    }

    public AccessPoint(ScanResult result) {
        mSsid = result.SSID;
        mSecurity = getSecurity(result);
        mNetworkId = INVALID_NETWORK_ID;
        mRssi = result.level;
        this.mScanResult = result;
    }

    public AccessPoint(WifiConfiguration config) {
        // Saved configurations store the SSID in double quotes; stripping them lets it match the
        // bare SSID of scan results in update.
        mSsid = (config.SSID == null) ? "" : removeDoubleQuotes(config.SSID);
        mSecurity = getSecurity(config);
        mNetworkId = config.networkId;
        // MAX_VALUE marks an entry known only from a saved configuration; getLevel reports -1 for
        // it instead of a bar count.
        mRssi = Integer.MAX_VALUE;
        this.mConfig = config;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public void setSecurity(int security) {
        this.mSecurity = security;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        this.mRssi = rssi;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public void setNetworkId(int id) {
        this.mNetworkId = id;
    }

    public int getLevel() {
        return (mRssi == Integer.MAX_VALUE) ? -1 : WifiManager.calculateSignalLevel(mRssi, MAX_LEVEL);
    }

    public WifiConfiguration getWifiConfiguration() {
        return mConfig;
    }

    public WifiInfo getInfo() {
        return mInfo;
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return mState;
    }

    @Override
    public int compareTo(AccessPoint another) {
        int result;
        // Active one goes first;
        if (mInfo != null && another.mInfo == null) {
            result = -1;
        } else if (mInfo == null && another.mInfo != null) {
            result = 1;
        }
        // Reachable one goes before unreachable one
        else if (mState != null && another.mState == null) {
            result = -1;
        } else if (mState == null && another.mState != null) {
            result = 1;
        }
        // Configured one goes before unconfigured one
        else if (mNetworkId != INVALID_NETWORK_ID && another.mNetworkId == INVALID_NETWORK_ID) {
            result = -1;
        } else if (mNetworkId == INVALID_NETWORK_ID && another.mNetworkId != INVALID_NETWORK_ID) {
            result = 1;
        } // Sort by signal strength
        else {
            // Arguments are swapped so the stronger signal sorts first: this at -50 and another at
            // -70 gives a negative result, placing this ahead; equal levels fall back to SSID
            // order.
            result = WifiManager.compareSignalLevel(another.mRssi, mRssi);
            // Sort by ssid
            if (result == 0)
                result = mSsid.compareToIgnoreCase(another.mSsid);
        }

        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof AccessPoint))
            return false;

        AccessPoint another = (AccessPoint) other;

        // SSID is compared ignoring case, and RSSI must also match, so the same network seen at
        // two signal levels is not equal.
        return (another.mSsid.equalsIgnoreCase(mSsid)
                && another.mRssi == mRssi
                && another.mNetworkId == mNetworkId
                && another.mSecurity == mSecurity);
    }

    @Override
    public int hashCode() {
        return (mRssi + mNetworkId + mSecurity) * 31 + mSsid.hashCode();
    }

    public boolean update(ScanResult result) {
        boolean updated = false;

        // SSID comparison here is case-sensitive; a match returns true even when the stored RSSI
        // stays, so the caller knows the result belongs to this entry.
        if (mSsid.equals(result.SSID) && mSecurity == getSecurity(result)) {
            // Keep the stronger signal level
            if (WifiManager.compareSignalLevel(result.level, mRssi) > 0) {
                mRssi = result.level;
            }
            updated = true;
        }
        return updated;
    }

    public boolean update(WifiConfiguration config) {
        boolean updated = false;

        String ssid = (config.SSID == null) ? "" : removeDoubleQuotes(config.SSID);
        if (mSsid.equals(ssid) && mSecurity == getSecurity(config)) {
            // A matching configuration makes the entry saved, which moves it ahead of unsaved ones
            // in compareTo.
            mNetworkId = config.networkId;
            mConfig = config;
            updated = true;
        }

        return updated;
    }

    public void update(WifiInfo info, NetworkInfo.DetailedState state) {
        // The entry is the active connection only when its saved id equals the WifiInfo id;
        // otherwise a previously active entry drops its info and state.
        if (info != null && mNetworkId != INVALID_NETWORK_ID && mNetworkId == info.getNetworkId()) {
            this.mInfo = info;
            this.mState = state;
            refresh();
        } else if (mInfo != null) {
            mInfo = null;
            mState = null;
            refresh();
        }
    }

    public void update(int nid, NetworkInfo.DetailedState state) {
        // Only the state changes; the stored WifiInfo is left as it was.
        if (nid != INVALID_NETWORK_ID && mNetworkId != INVALID_NETWORK_ID && mNetworkId == nid) {
            this.mState = state;
        }
    }

    private void refresh() {

    }

    static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    static String removeDoubleQuotes(String string) {
        int length = string.length();
        // For "\"home\"" this returns home; a string of one quote character is returned unchanged
        // because length must exceed 1.
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    private static int getSecurity(ScanResult result) {
        // Checked in this order, so a capabilities string naming both PSK and EAP is reported as
        // PSK.
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    private static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        // With no WPA key management, a WEP key in slot 0 is the only sign of WEP; otherwise the
        // network is open.
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

}
