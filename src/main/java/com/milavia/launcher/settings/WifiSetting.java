/*
 * Bridges a DelegateWifiManager to the JavaScript side: a single listener turns each Wi-Fi message
 * into JSON and sends it through JavascriptCaller.callEventCenter as an onWifiEvent. The static
 * methods share the sWifiManager field and the sIsUpdated flag. resume must run before the query
 * methods do anything useful; until then, and after destroy, they report false or an empty JSON
 * object. Access-point lists reach JavaScript either as pushed WIFI_AP_CHANGE messages or from a
 * background thread started by getAccessPoints.
 */
package com.milavia.launcher.settings;

import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Message;

import com.cocos.funtv.FunApplication;
import com.milavia.launcher.constants.JavascriptJavaConstants;
import com.milavia.launcher.utils.JavascriptCaller;
import com.milavia.launcher.utils.JavascriptCaller.EventMethod;
import com.milavia.launcher.utils.NetworkUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiSetting {
	/**
	 * Null until resume and set back to null by destroy, so isWifiEnabled and every method built
	 * on it report Wi-Fi as off in those periods.
	 */
	static DelegateWifiManager sWifiManager;
	/**
	 * The payload differs by event: AP changes carry a List<AccessPoint> in obj, network state
	 * changes carry a DetailedState in obj with the network id in arg1 and an error code in arg2,
	 * and id changes carry the ssid in obj with the id in arg1. Other handled events pass obj
	 * through unchanged, and unknown codes are ignored.
	 */
	private static DelegateWifiManager.WifiListenter mListenter = new DelegateWifiManager.WifiListenter() {
		@Override
		public void onEvent(Message message) {
			switch(message.what) {
				case JavascriptJavaConstants.WIFI_STATE_CHANGE:
					dispathMediaScanResult(JavascriptJavaConstants.WIFI_STATE_CHANGE, message.obj);
					break;
				case JavascriptJavaConstants.WIFI_AP_CHANGE:
					dispathMediaScanResult(JavascriptJavaConstants.WIFI_AP_CHANGE, 
					constructApJsonArray((List<AccessPoint>) message.obj));
					break;
				case JavascriptJavaConstants.WIFI_NETWORK_STATE_CHANGE:
					dispathMediaScanResult(JavascriptJavaConstants.WIFI_NETWORK_STATE_CHANGE, 
					constructStateJson(message));
					break;
					case JavascriptJavaConstants.WIFI_RSSI_CHANGED:
					dispathMediaScanResult(JavascriptJavaConstants.WIFI_RSSI_CHANGED, message.obj);
					break;
				case JavascriptJavaConstants.WIFI_NETWORK_ID_CHANGE:
					dispathMediaScanResult(JavascriptJavaConstants.WIFI_NETWORK_ID_CHANGE,
					constructNetworkIdJson(message));
					break;
			}
		}
	};
	
	public static void resume() {
		// The listener is registered only when the manager is created, so repeated resume calls do
		// not register it twice.
		if (sWifiManager == null) {
			sWifiManager = new DelegateWifiManager(FunApplication.getInstance());
			sWifiManager.registerWifiListener(mListenter);
		}
		sWifiManager.resume();
		// Clears any scan guard left false, so the next getAccessPoints call can start a scan.
		sIsUpdated = true;
	}
	
	public static void destroy() {
		if (sWifiManager != null) {
			sWifiManager.unregisterWifiListener(mListenter);
			sWifiManager.pause();
			// Dropping the instance makes the next resume build a new manager and register the
			// listener again.
			sWifiManager = null;
		}
	}
	
	public static boolean isWifiEnabled() {
		if(sWifiManager == null) {
			return false;
		}
		return sWifiManager.isWifiEnabled();
	}
	
	public static boolean connect(String argument, String password) {
		boolean result = false;
		// Returns false when Wi-Fi is off, the manager is missing, or the argument fails to parse.
		if (isWifiEnabled()) {
			AccessPoint ap = constructAccessPoint(argument);
			if (ap != null) {
				result = sWifiManager.connect(ap, password);
			}
		}
		return result;
	}
	
	public static boolean forget(int networkId) {
		if (!isWifiEnabled()) {
			return false;
		}
		return sWifiManager.forget(networkId);
	}
	
	public static String getDhcpInfo() {
		JSONObject json = new JSONObject();
		// A disabled radio or missing DHCP info yields "{}", never null.
		if (!isWifiEnabled()) {
			return json.toString();
		}
		DhcpInfo info = sWifiManager.getDhcpInfo();
		if (info != null) {
			try{
				json.put(KEY_IP_ADDRESS, NetworkUtil.ipIntToString(info.ipAddress));
				json.put(KEY_DNS, NetworkUtil.ipIntToString(info.dns1));
				json.put(KEY_NETMASK, NetworkUtil.ipIntToString(info.netmask));
				json.put(KEY_GATEWAY, NetworkUtil.ipIntToString(info.gateway));
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
	
	/**
	 * True means no access-point scan thread is running; getAccessPoints uses it to start at most
	 * one thread at a time.
	 */
	static boolean sIsUpdated = true;
	public static void getAccessPoints() {
		if (sIsUpdated) {
			sIsUpdated = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reads the field once into a local, so a concurrent destroy that nulls the
					// field cannot slip in between the null check and the use.
					DelegateWifiManager manager = sWifiManager;
					if (manager != null) {
						dispathMediaScanResult(JavascriptJavaConstants.WIFI_AP_CHANGE,
								constructApJsonArray(manager.getAccessPoints()));
					}
					// Set after dispatch, so the next request can start another thread.
					sIsUpdated = true;
				}
			}).start();
		}
	}
	
	private static final String KEY_DNS = "dns";
	private static final String KEY_NETMASK = "netmask";
	private static final String KEY_GATEWAY = "gateway";
	private static final String KEY_IP_ADDRESS = "ipAddress";
	private static final String KEY_ERROR_CODE = "errorCode";
	private static final String KEY_IS_ENABLE = "enable";
	private static final String KEY_CONNECTED = "connected";
	private static final String KEY_SSID = "ssid";
    private static final String KEY_SECURITY = "security";
    private static final String KEY_NETWORK_ID = "networkId";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_NETWORK_STATE = "state";
	
	static Object constructNetworkIdJson(Message message) {
		JSONObject json = new JSONObject();
		// A null obj gives an empty object even though arg1 holds an id.
		if (message.obj != null) {
			try {
				json.put(KEY_NETWORK_ID, message.arg1);
				json.put(KEY_SSID, message.obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	static JSONObject constructStateJson(Message message) {
		JSONObject json = new JSONObject();
		if (message.obj != null) {
			try {
				json.put(KEY_NETWORK_ID, message.arg1);
				json.put(KEY_ERROR_CODE, message.arg2);
				// The state is sent as the DetailedState ordinal, so the JavaScript side depends
				// on that enum's order.
				json.put(KEY_NETWORK_STATE, ((DetailedState)message.obj).ordinal());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	static JSONArray constructApJsonArray(List<AccessPoint> aps) {
		JSONArray jsonArray = new JSONArray();
		if (aps != null) {
			for (AccessPoint ap : aps) {
				JSONObject json = new JSONObject();
				try {
					DetailedState state = ap.getDetailedState();
					// Only CONNECTED counts as connected; a null state gives false and leaves out
					// the "state" key.
					json.put(KEY_CONNECTED, state != null 
							&& state == DetailedState.CONNECTED);
					json.put(KEY_SSID, ap.getSsid());
					json.put(KEY_LEVEL, ap.getLevel());
					json.put(KEY_SECURITY, ap.getSecurity());
					json.put(KEY_NETWORK_ID, ap.getNetworkId());
					if (state != null) {
						json.put(KEY_NETWORK_STATE, state.ordinal());
					}
					jsonArray.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}
	 
	//argument json string eg:  
	// {"networkId":2,"ssid":"HomeNet","security":1,"level":79}
	// {"networkId":3,"ssid":"GuestNet","security":0,"level":79}
    private static AccessPoint constructAccessPoint(String argument) {
    	try {
    		AccessPoint ap = new AccessPoint();
    		// A missing ssid, security or networkId throws JSONException and leads to a null
    		// return; "level" in the examples is not read.
    		JSONObject json = new JSONObject(argument);
    		ap.setSsid(json.getString(KEY_SSID));
    		ap.setSecurity(json.getInt(KEY_SECURITY));
    		ap.setNetworkId(json.getInt(KEY_NETWORK_ID));
    		return ap;
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    static void dispathMediaScanResult(int type, Object result) {
    	// Builds {"eventId": type, "obj": result}, with a null result replaced by {} so JavaScript
    	// always receives an object; if building fails, nothing is sent.
    	JSONObject json = new JSONObject();
    	try {
			json.put("eventId", type);
			json.put("obj", result == null ? new JSONObject() : result);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
    	JavascriptCaller.callEventCenter(EventMethod.onWifiEvent, 
    			json.toString());
	}
}
