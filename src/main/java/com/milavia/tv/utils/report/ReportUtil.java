/*
 * Builds query-string report URLs for playback, boot, upgrade, feedback, theme, crash and
 * navigation events and hands them to a sender. Most reports pass through three layers: a
 * do*Report method copies values from a ReportAssistant or an info object into an info held on the
 * shared AppContext2, a builder turns that info into an ordered LinkedHashMap, and a send method
 * prefixes a base URL plus the device parameters from getBasicBundle before passing the string to
 * a ReportCallback. Three static flags make the first-buffer, boot-start and play-time sends fire
 * at most once until their setters clear them. A static StringBuffer collects page names that
 * homePlayPathReportInterface sends and then empties.
 */
package com.milavia.tv.utils.report;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.R;
import com.milavia.tv.upgrade.UpgradeReportInfo;
import com.milavia.tv.utils.DeviceInfoUtil;
import com.milavia.tv.utils.report.entity.HomePlayPathReportInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import unnamed.AppContext2;
import unnamed.BootStartReportInfo;
import unnamed.DiskBasedCache;
import unnamed.DownloadErrorReport;
import unnamed.DragBufferReportInfo;
import unnamed.FirstBufferReportInfo;
import unnamed.KeyValuePair;
import unnamed.PlayStuckReportInfo;
import unnamed.PlayTimeReportInfo;
import unnamed.QuestionnaireInfo;
import unnamed.ReportAssistant;
import unnamed.ReportCallback;
import unnamed.ReportParams;
import unnamed.TextPair;
import unnamed.ThemeInfo;
import unnamed.UrlReportUtil;

public class ReportUtil {

	private static final String TAG = ReportUtil.class.getSimpleName();

	public static final String LOG_CONTROL_URL = "http://update.mediaservice.example/app/config/?client=aphone";
	/**
	 * Base for buildReportUrl; REPORTED_OTT_URL below is the base for buildOttReportUrl. Each one
	 * is followed by the page segment and "?".
	 */
	public static final String REPORTED_URL = "http://stat.mediaservice.example/ecom_mobile/";
	public static final String REPORTED_OTT_URL = "http://stat.mediaservice.example/ott/";

	public static final String REPORT_DATA = "reportData";

	/**
	 * appendHomePlayPathString appends page names to this buffer, and homePlayPathReportInterface
	 * reads it and then resets it. It lives for the whole process, so names build up until a
	 * home-play report is sent.
	 */
	private static StringBuffer HOME_PLAY_PATH_STRING = new StringBuffer();
	/**
	 * Once this is true, playFristBufferReport drops every further call. Only
	 * setFristBufferReport(false) re-arms it. isBootStartReport is re-armed by initBootReport, and
	 * isPlayTimeReport only by its setter.
	 */
	public static boolean isFristBufferReport = false;
	public static boolean isBootStartReport = false;
	public static boolean isPlayTimeReport = false;

	/**
	 * Replaces the four playback info objects on the singleton with new instances, so values
	 * written into them for an earlier playback do not carry over. The start stamps that
	 * doFirstBufferReport and doPlayTimeReport read come from these objects. The once-only flags
	 * are not touched here.
	 */
	public static AppContext2 initFbufferAndPlaytmReport() {
		final AppContext2 ac = AppContext2.getInstance();
		ac.firstBufferReportInfo = new FirstBufferReportInfo();
		ac.playTimeReportInfo = new PlayTimeReportInfo();
		ac.dragBufferReportInfo = new DragBufferReportInfo();
		ac.playStuckReportInfo = new PlayStuckReportInfo();

		return ac;
	}

	/**
	 * Re-arms the boot flag and stamps bootTime with the current epoch milliseconds. setBootReport
	 * fills in the remaining fields later, and bootStartReport(info) writes this stamp to "btime".
	 */
	public static AppContext2 initBootReport() {
		setBootStartReport(false);
		AppContext2 ac = AppContext2.getInstance();
		ac.bootStartReportInfo = new BootStartReportInfo();
		ac.bootStartReportInfo.bootTime = System.currentTimeMillis();
		return ac;
	}

	/**
	 * The flag is set only after callback.send returns. If send or URL building throws, the flag
	 * stays false and a later call tries again.
	 */
	public static void playFristBufferReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		if (!isFristBufferReport()) {
			String url = buildReportUrl(map, "fbuffer");
			callback.send(url);
			setFristBufferReport(true);
		}
	}

	public static void bootStartReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		if (!isBootStartReport()) {
			String url = buildReportUrl(map, "bootstrap");
			callback.send(url);
			setBootStartReport(true);
		}
	}

	public static void PlayTimeReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		if (!isPlayTimeReport()) {
			String url = buildReportUrl(map, "playtm");
			callback.send(url);
			setPlayTimeReport(true);
		}
	}

	/**
	 * Unlike the three guarded senders above, this one and every sender below send on each call.
	 */
	public static void dragBufferReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildReportUrl(map, "dbuffer");
		callback.send(url);
	}

	/**
	 * Private and reached only from doStuckBufferReport, which passes it the map built by the
	 * public overload of the same name.
	 */
	private static void stuckBufferReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildReportUrl(map, "stuck");
		callback.send(url);
	}

	public static void buildPageloaderr(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildReportUrl(map, "pageloaderr");
		callback.send(url);
	}

	/**
	 * This method and the other senders that use buildOttReportUrl differ only in the page segment
	 * that follows REPORTED_OTT_URL.
	 */
	public static void getUpgradeInfoReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "get_upgrade_info");
		callback.send(url);
	}

	public static void upgradeDialogKeyReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "upgrade_dialog_key");
		callback.send(url);
	}

	public static void upgradeDownloadApkReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "upgrade_download_apk");
		callback.send(url);
	}

	public static void upgradeInstallActiveReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "upgrade_install_active");
		callback.send(url);
	}

	public static void showSystemDialogReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "show_system_dialog");
		callback.send(url);
	}

	public static void questionnaireReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "pop");
		callback.send(url);
	}

	/**
	 * Uses a fixed address with no basic bundle, so recommendReport(ReportParams) puts the device
	 * fields into the map itself.
	 */
	public static void recommendReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildRecommendReportUrl(map);
		callback.send(url);
	}

	public static void resDownloadReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "resdownload");
		callback.send(url);
	}

	public static void resFeedbackReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "userfeedback");
		callback.send(url);
	}

	public static void themeReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "theme");
		callback.send(url);
	}

	// Sent directly, bypassing the callback.
	public static void resCocosCrashReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "jserror");
		UrlReportUtil.requestUrl(url);
	}
	
	public static void homePlayPathReport(LinkedHashMap<String, Object> map, ReportCallback callback) {
		String url = buildOttReportUrl(map, "homeplay");
		callback.send(url);
	}

	/**
	 * Worked example: page "fbuffer" with map {"ok":"1"} gives REPORTED_URL + "fbuffer?" + encoded
	 * basic bundle + "&ok=1". An empty map leaves the URL ending in "&".
	 */
	private static String buildReportUrl(LinkedHashMap<String, Object> map, String page) {
		return getBasicUrl(page) + encodeUrl(map);
	}

	private static String buildOttReportUrl(LinkedHashMap<String, Object> map, String page) {
		return getOttBasicUrl(page) + encodeUrl(map);
	}

	private static String buildRecommendReportUrl(LinkedHashMap<String, Object> map) {
		// Unlike the other builders, nothing is joined before the map, so the query holds only the
		// map's entries.
		return "http://stat.mediaservice.example/mobile/appplay?" + encodeUrl(map);
	}

	/**
	 * Joins entries as key=value separated by "&", in the map's insertion order. So {"vid": null,
	 * "vt": "1"} gives "vid=&vt=1". A null or empty map gives "". Values are written in their
	 * string form, percent-encoded as UTF-8.
	 */
	public static String encodeUrl(LinkedHashMap<String, Object> map) {
		if (map == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : map.keySet()) {
			// A key whose value is null still produces an entry. isNull turns the null into "",
			// which gives "key=".
			Object value = map.get(key);
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}

			// Only the value is percent-encoded. Keys are written as they are, so they must
			// already be URL-safe.
			sb.append(key + "=" + encodeValue(isNull(value)));
		}
		return sb.toString();
	}

	/**
	 * Swaps null for "" before encodeValue runs. Without this, String.valueOf would turn null into
	 * the four-letter text "null".
	 */
	private static Object isNull(Object o) {
		return o == null ? "" : o;
	}

	private static String encodeValue(Object o) {
		String s = String.valueOf(o);
		try {
			// URLEncoder writes a space as "+" and other reserved bytes as %XX. For example, "a
			// b&c" becomes "a+b%26c".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run. If it
			// did, the value would go out unencoded.
			return s;
		}
	}

	/**
	 * The trailing "&" lets the caller append its own encoded map directly. The basic bundle is
	 * rebuilt on every call, so device values are read again each time.
	 */
	public static String getBasicUrl(String page) {
		return (REPORTED_URL + page + "?" + encodeUrl(getBasicBundle()) + "&");
	}

	public static String getOttBasicUrl(String page) {
		return REPORTED_OTT_URL + page + "?" + encodeUrl(getBasicBundle()) + "&";
	}

	/**
	 * The LinkedHashMap keeps insertion order, so the query always lists dev, mac, ver, nt, fudid,
	 * sid in that order.
	 */
	public static LinkedHashMap<String, Object> getBasicBundle() {
		final LinkedHashMap<String, Object> bundle = new LinkedHashMap<>();
		FunApplication mainApplication = FunApplication.getInstance();
		bundle.put("dev", DeviceInfoUtil.getDevice(String.valueOf("tv")));
		bundle.put("mac", DeviceInfoUtil.getMacAddress(mainApplication));
		bundle.put("ver", DeviceInfoUtil.getAppVersionName());
		bundle.put("nt", String.valueOf(DiskBasedCache.getNetworkType(mainApplication)));
		bundle.put("fudid", DeviceInfoUtil.getFsudid());
		bundle.put("sid", DeviceInfoUtil.getChannelNumber());
		return bundle;
	}

	/**
	 * "vid" and "messageid" are always null here, so they go out as empty values in their fixed
	 * positions. Worked example for "rt": 123456789 ms divided by 1000 truncates to "123456".
	 */
	public static LinkedHashMap<String, Object> playBufferReport(FirstBufferReportInfo info) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("ih", info.infoHash);
		map.put("svr", info.server);
		map.put("ok", info.ok);
		map.put("bpos", info.bufferPosition);
		map.put("btm", info.bufferTime);
		map.put("drate", info.downloadRate);
		map.put("nrate", info.networkRate);
		map.put("msok", info.msok);
		map.put("ptype", info.playType);
		map.put("rt", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("ip", DeviceInfoUtil.getLocalIp());
		map.put("cl", info.clarity);
		map.put("mid", info.mediaId);
		map.put("eid", info.episodeId);
		map.put("vid", null);
		map.put("vt", info.videoType);
		map.put("messageid", null);
		map.put("type", info.type);
		map.put("lian", info.lian);
		map.put("rtm", info.loadTime);
		map.put("stype", info.stype);
		map.put("apptype", "funtv");
		map.put("rprotocol", info.reportProtocol);
		return map;
	}

	/**
	 * "isui" is the inverse of noUi: noUi true gives "no", false gives "yes". "broken" and
	 * "messageid" are always sent empty.
	 */
	public static LinkedHashMap<String, Object> bootStartReport(BootStartReportInfo info) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("btype", info.bootType);
		map.put("isui", info.noUi ? "no" : "yes");
		map.put("btime", info.bootTime);
		map.put("ok", info.ok);
		map.put("sr", info.screenResolution);
		map.put("mem", DeviceInfoUtil.getTotalInternalMemory());
		map.put("tdisk", DeviceInfoUtil.getDeviceMemory());
		map.put("fdisk", DeviceInfoUtil.getDeviceAvailableMemory());
		map.put("rt", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("ip", DeviceInfoUtil.getLocalIp());
		map.put("broken", null);
		map.put("imei", DeviceInfoUtil.getPhoneImei(FunApplication.getInstance()));
		map.put("installt", DeviceInfoUtil.getInstallAPPTime());
		map.put("messageid", null);
		map.put("apptype", "funtv");
		map.put("rprotocol", info.reportProtocol);
		return map;
	}

	/**
	 * Here "rt" is a Long rather than a String, but encodeValue's String.valueOf gives the same
	 * text. info.videoType must be non-null, or the equals calls below throw.
	 */
	public static LinkedHashMap<String, Object> getplayTimeReport(PlayTimeReportInfo info) {

		final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("ih", info.infoHash);
		map.put("spos", info.startPosition);
		map.put("epos", info.endPosition);
		map.put("vtm", info.realWatchTime);
		map.put("pn", info.pn);
		map.put("tu", info.tu);
		map.put("ptype", info.playType);
		map.put("pbre", info.playBreakReason);
		map.put("rt", System.currentTimeMillis() / 1000);
		map.put("ip", info.ip);
		map.put("cl", info.clarity);
		map.put("vt", info.videoType);
		map.put("type", info.type);
		// videoType picks which key gets contentId. With "1", "mid" gets contentId and "vid" gets
		// "". With "2", it is the reverse. Any other value, such as "3" from a live stream or "",
		// leaves both keys empty.
		map.put("mid", info.videoType.equals("1") ? info.contentId : "");
		map.put("eid", info.episodeId);
		map.put("vid", info.videoType.equals("2") ? info.contentId : "");
		map.put("sn", info.sn);
		map.put("st", info.st);
		map.put("stype", info.stype);
		map.put("apptype", "funtv");
		map.put("rprotocol", info.reportProtocol);
		return map;
	}

	/**
	 * The key list differs from playBufferReport: "dpos" and "spos" are added, and "nrate", "msok"
	 * and the media identifiers are left out. doDragBufferReport fills the info this method reads.
	 */
	public static LinkedHashMap<String, Object> DragBufferReport(DragBufferReportInfo info) {

		final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("ih", info.infoHash);
		map.put("svr", info.server);
		map.put("ok", info.ok);
		map.put("dpos", info.dragPosition);
		map.put("spos", info.startPosition);
		map.put("bpos", info.bufferPosition);
		map.put("btm", info.bufferTime);
		map.put("drate", info.downloadRate);
		map.put("ptype", info.playType);
		map.put("rt", System.currentTimeMillis() / 1000);
		map.put("ip", DeviceInfoUtil.getLocalIp());
		map.put("cl", info.clarity);
		map.put("stype", info.stype);
		map.put("apptype", "funtv");
		map.put("rprotocol", info.reportProtocol);
		return map;
	}

	/**
	 * The public builder overload. Its map goes to the private stuckBufferReport(map, callback),
	 * chosen by parameter type.
	 */
	public static LinkedHashMap<String, Object> stuckBufferReport(PlayStuckReportInfo info) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("ih", info.infoHash);
		map.put("srv", info.server);
		map.put("ok", info.ok);
		map.put("stkpos", info.stuckPosition);
		map.put("stktm", info.stuckTime);
		map.put("drate", info.downloadRate);
		map.put("stkres", info.stuckResult);
		map.put("ptype", info.playType);
		map.put("rt", System.currentTimeMillis() / 1000);
		map.put("ip", DeviceInfoUtil.getLocalIp());
		map.put("cl", info.clarity);
		map.put("stype", info.stype);
		map.put("apptype", "funtv");
		map.put("rprotocol", info.reportProtocol);
		return map;
	}

	/**
	 * "rprotocol" is fixed at "1" here instead of being read from the info, as it is in the
	 * playback builders.
	 */
	public static LinkedHashMap<String, Object> questionnaireReport(QuestionnaireInfo info) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("installtime", info.installTime);
		map.put("popmarked", info.popMarked);
		map.put("result", info.result);
		map.put("popID", info.popId);
		map.put("poptime", info.popTime);
		map.put("ip", DeviceInfoUtil.getLocalIp());
		map.put("apptype", "funtv");
		map.put("rprotocol", "1");
		return map;
	}

	/**
	 * Takes QuestionnaireInfo's place for resource downloads. Note that this method writes back
	 * into the caller's object.
	 */
	public static LinkedHashMap<String, Object> resDownloadReportData(DownloadErrorReport info) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();

		map.put("ctype", info.ctype);
		map.put("url", info.url);
		// A new formatter on each call uses the device's default time zone. info.time is read as
		// epoch milliseconds.
		map.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.time)));
		map.put("urlerror", info.urlError);
		map.put("rtimeout", info.rTimeout);
		// This null replacement is stored on info itself, so the caller sees the placeholder text
		// after the call returns.
		if (info.message == null) {
			info.message = "message is null";
		}
		// A ctype of "1" sends message, and any other ctype, including null, sends errorMessage. A
		// null errorMessage goes out as an empty value.
		map.put("ok", "1".equals(info.ctype) ? info.message : info.errorMessage);
		map.put("imgok", info.imgOk);
		map.put("apptype", "funtv");
		map.put("rprotocol", "1");
		return map;
	}

	/**
	 * Maps the pair's first element to "feedback" and its second to "tel".
	 */
	public static LinkedHashMap<String, Object> resFeedbackReportData(TextPair info) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("feedback", info.first);
		map.put("tel", info.second);
		map.put("apptype", "funtv");
		map.put("rprotocol", "1");
		return map;
	}

	public static LinkedHashMap<String, Object> themeReportData(ThemeInfo info) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();

		map.put("name", info.name);
		map.put("url", info.url);
		map.put("setdefault", info.setDefault);
		map.put("use", info.use);
		// Only the calendar day is kept. The time of day in info.time is dropped.
		map.put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.time)));
		map.put("apptype", "funtv");
		map.put("rprotocol", "1");
		return map;
	}

	/**
	 * There is no "rprotocol" key. The time stamped is when the map is built, not a time carried
	 * by info.
	 */
	public static LinkedHashMap<String, Object> cocosCrashReportData(KeyValuePair info) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("errclass", info.first);
		map.put("errcontent", info.second);
		map.put("reporttime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
		map.put("apptype", "funtv");
		return map;
	}
	
	/**
	 * Copies the five getters into fixed keys, followed by the same constant "apptype" and
	 * "rprotocol" values as the other builders.
	 */
	public static LinkedHashMap<String, Object> resHomePlayPathReportData(HomePlayPathReportInfo info) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("vt", info.getVt());
        map.put("mid", info.getMid());
        map.put("vid", info.getVid());
        map.put("lid", info.getLid());
        map.put("action", info.getAction());
        map.put("apptype", "funtv");
        map.put("rprotocol", "1");
        return map;
    }

	/**
	 * Since buildRecommendReportUrl adds no basic bundle, the device fields are put here. Their
	 * keys differ from getBasicBundle: "version" instead of "ver", and "userid" repeats the fudid
	 * value. Note that "webplay" reads fifth while "stp" reads fourth, and "referpage" is always
	 * empty.
	 */
	public static LinkedHashMap<String, Object> recommendReport(ReportParams info) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("rprotocol", "1");
		map.put("apptype", "funtv");
		FunApplication mainApplication = FunApplication.getInstance();
		map.put("dev", DeviceInfoUtil.getDevice(String.valueOf("tv")));
		map.put("mac", DeviceInfoUtil.getMacAddress(mainApplication));
		map.put("fudid", DeviceInfoUtil.getFsudid());
		map.put("userid", DeviceInfoUtil.getFsudid());
		map.put("version", DeviceInfoUtil.getAppVersionName());
		map.put("nt", String.valueOf(DiskBasedCache.getNetworkType(mainApplication)));
		map.put("sid", DeviceInfoUtil.getChannelNumber());
		map.put("mediaid", info.first);
		map.put("videoid", info.second);
		map.put("infohash", info.third);
		map.put("webplay", info.fifth);
		map.put("stp", info.fourth);
		map.put("referpage", "");
		return map;

	}

	/**
	 * Needs initBootReport to have run first, because it writes into ac.bootStartReportInfo
	 * without a null check and nothing here catches the exception. bootTime keeps the stamp set
	 * there.
	 */
	public static void setBootReport(AppContext2 ac) {
		BootStartReportInfo info = ac.bootStartReportInfo;
		info.ok = "1";
		info.bootTime = info.bootTime;
		info.bootType = "1";
		info.reportProtocol = "1";
		// Worked example: a 1920 by 1080 screen gives "1920*1080".
		info.screenResolution = FunApplication.getInstance().mScreenWidthPixels + "*" + FunApplication.getInstance().mScreenHeightPixels;
	}

	/**
	 * Uses REPORTED_URL with the "appstore" page and the singleton's reportCallback instead of a
	 * passed-in callback. There is no try/catch, so failures reach the caller.
	 */
	public static void doAppStoreReportImpl(String pkgname, String action, String result) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("pkgname", pkgname);
		map.put("action", action);
		map.put("result", result);
		String url = buildReportUrl(map, "appstore");
        AppContext2.getInstance().reportCallback.send(url);
	}

	/**
	 * dragPosition and downloadRate are constants here. Only the start position, buffering
	 * position and stream details come from the assistant.
	 */
	public static void doDragBufferReport(ReportAssistant r, AppContext2 ac) {
		try {
			DragBufferReportInfo info = ac.dragBufferReportInfo;
			info.infoHash = r.infoHashId;
			info.server = r.serverIp;
			info.dragPosition = "0";
			info.startPosition = String.valueOf(r.dragStartPosition);
			info.bufferPosition = String.valueOf(r.bufferingPosition);
			info.downloadRate = "-1";
			info.playType = r.playerType;
			info.reportTime = System.currentTimeMillis();
			info.ip = DeviceInfoUtil.getLocalIp();
			info.clarity = String.valueOf(r.clarity);
			info.stype = r.stype;
			info.reportProtocol = "1";
			ReportCallback callBack = ac.reportCallback;
			dragBufferReport(DragBufferReport(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These resets sit outside the try, so the stuck timers are cleared whether or not the
		// report was built and sent.
		r.startStuckTime = 0;
		r.endStuckTime = 0;
		r.lastStuckTime = 0;
	}

	/**
	 * stuckTime is taken from lastStuckTime before the reset below clears it. Swapping these steps
	 * would always report "0".
	 */
	public static void doStuckBufferReport(ReportAssistant r, AppContext2 ac) {
		try {
			PlayStuckReportInfo info = ac.playStuckReportInfo;
			info.infoHash = r.infoHashId;
			info.server = r.serverIp;
			info.stuckPosition = String.valueOf(r.bufferingPosition);
			info.stuckTime = String.valueOf(r.lastStuckTime);
			info.downloadRate = "-1";
			info.stuckResult = "0";
			info.clarity = String.valueOf(r.clarity);
			info.playType = r.playerType;
			info.reportProtocol = "1";
			info.stype = r.stype;
			ReportCallback callBack = ac.reportCallback;
			stuckBufferReport(stuckBufferReport(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		r.startStuckTime = 0;
		r.endStuckTime = 0;
		r.lastStuckTime = 0;
	}

	/**
	 * bufferTime goes in as a start stamp in epoch ms and comes out as an elapsed duration. If it
	 * was never stamped (not above 0), it becomes 45 * 1000 = 45000 ms. For example, a stamp taken
	 * 1200 ms earlier gives 1200, which is also sent as "rtm" through loadTime.
	 */
	public static void doFirstBufferReport(AppContext2 ac, ReportAssistant r) {
		try {
			FirstBufferReportInfo info = ac.firstBufferReportInfo;
			long totalLoadTime = 45 * 1000L;
			if (info.bufferTime > 0) {
				totalLoadTime = System.currentTimeMillis() - info.bufferTime;
			}
			info.bufferTime = totalLoadTime;

			info.infoHash = r.infoHashId;
			info.server = r.serverIp;
			info.type = r.mediaType;
			info.clarity = r.clarity;
			info.bufferPosition = String.valueOf(r.playStartPosition);
			info.videoType = getVideoType(r.mediaType);
			info.mediaId = r.mediaId;
			info.playType = r.playerType;
			info.loadTime = String.valueOf(totalLoadTime);
			info.lian = r.lian ? "1" : "0";
			info.episodeId = r.serialId;
			// The rate comes from DiskBasedCache.getDownloadSpeed using the assistant's current
			// rate and first-buffer time, and is then divided by 1000 before it is turned into
			// text.
			info.networkRate = String.valueOf(DiskBasedCache.getDownloadSpeed(r.currentNetRate, r.firstBufferTime) / 1000);
			info.downloadRate = "-1";
			info.msok = "0";
			info.reportProtocol = "1";
			info.stype = r.stype;
			ReportCallback callBack = ac.reportCallback;
			// Once the first-buffer flag is set, later calls still overwrite the info fields
			// above, but playFristBufferReport sends nothing.
			ReportUtil.playFristBufferReport(ReportUtil.playBufferReport(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// lian is cleared even when the report failed or was skipped by the once-only flag. The
		// next first-buffer report then sends "0" unless the caller sets it again.
		r.lian = false;
	}

	/**
	 * The send is guarded by the play-time flag, but the counter resets at the end run on every
	 * call. A call made after the first send therefore still clears the pause and stuck totals
	 * without reporting them.
	 */
	public static void doPlayTimeReport(AppContext2 ac, ReportAssistant r) {
		try {
			PlayTimeReportInfo info = ac.playTimeReportInfo;
			info.infoHash = r.infoHashId;
			info.startPosition = String.valueOf(r.playStartPosition);
			info.endPosition = String.valueOf(r.playEndPosition);
			// realWatchTime works the same way: a start stamp in ms goes in and the elapsed ms comes
			// out. If it was never stamped, it defaults to 5 * 60 * 1000 = 300000 ms. Calling this
			// again without re-stamping would subtract a duration, not a start time, from the
			// clock.
			info.realWatchTime = info.realWatchTime > 0 ? (System.currentTimeMillis() - info.realWatchTime) : 5 * 60 * 1000;
			info.pn = String.valueOf(r.pauseNum);
			info.tu = r.totalPauseTime;
			info.playType = r.playerType;
			info.ip = DeviceInfoUtil.getLocalIp();
			info.clarity = r.clarity;
			info.videoType = getVideoType(r.mediaType);
			info.type = r.mediaType;
			info.contentId = r.mediaId;
			info.episodeId = r.serialId;
			// sn is the stuck count as text, and st is the accumulated stuck time, passed through
			// unchanged.
			info.sn = String.valueOf(r.stuckNum);
			info.st = r.totalStuckTime;
			info.stype = r.stype;
			info.reportProtocol = "1";
			ReportCallback callBack = ac.reportCallback;
			PlayTimeReport(getplayTimeReport(info), callBack);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the try, so the counters start from zero for the next play even if the send
		// threw.
		r.pauseNum = 0;
		r.stuckNum = 0;
		r.totalStuckTime = 0;
		r.totalPauseTime = 0;
	}

	/**
	 * 获取升级信息上报
	 * 
	 * @param ac
	 * @param info
	 */
	public static void doGetUpgradeInfoReport(AppContext2 ac, UpgradeReportInfo info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
			// The upgrade reports build their maps inline rather than through a builder. Any
			// exception, including one from a null ac or info, is caught and only printed, so the
			// caller never sees a failure.
			map.put("mem", DeviceInfoUtil.getTotalInternalMemory());
			map.put("tdisk", DeviceInfoUtil.getDeviceMemory());
			map.put("fdisk", DeviceInfoUtil.getDeviceAvailableMemory());
			map.put("rt", String.valueOf(System.currentTimeMillis() / 1000));
			map.put("ip", DeviceInfoUtil.getLocalIp());
			map.put("tver", info.getVersionCode());
			map.put("apptype", "funtv");
			getUpgradeInfoReport(map, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹框点击上报
	 * 
	 * @param ac
	 * @param info
	 */
	public static void doUpgradeDialogKeyReport(AppContext2 ac, UpgradeReportInfo info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
			map.put("mem", DeviceInfoUtil.getTotalInternalMemory());
			map.put("tdisk", DeviceInfoUtil.getDeviceMemory());
			map.put("fdisk", DeviceInfoUtil.getDeviceAvailableMemory());
			map.put("dialogtype", info.getDialogType());
			map.put("keytype", info.getKeyType());
			map.put("ismanual", info.getIsManual());
			map.put("rt", String.valueOf(System.currentTimeMillis() / 1000));
			map.put("ip", DeviceInfoUtil.getLocalIp());
			map.put("tver", info.getVersionCode());
			map.put("tsize", info.getFileSize());
			map.put("apptype", "funtv");
			upgradeDialogKeyReport(map, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新包下载结果上报
	 * 
	 * @param ac
	 * @param info
	 */
	public static void doUpgradeDownloadApkReport(AppContext2 ac, UpgradeReportInfo info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
			map.put("mem", DeviceInfoUtil.getTotalInternalMemory());
			map.put("tdisk", DeviceInfoUtil.getDeviceMemory());
			map.put("fdisk", DeviceInfoUtil.getDeviceAvailableMemory());
			map.put("rt", String.valueOf(System.currentTimeMillis() / 1000));
			map.put("ip", DeviceInfoUtil.getLocalIp());
			map.put("tver", info.getVersionCode());
			map.put("tsize", info.getFileSize());
			map.put("apptype", "funtv");
			map.put("resulttype", info.getDownloadResult());
			upgradeDownloadApkReport(map, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装调用上报
	 * 
	 * @param ac
	 * @param info
	 */
	public static void doUpgradeInstallActiveReport(AppContext2 ac, UpgradeReportInfo info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
			map.put("mem", DeviceInfoUtil.getTotalInternalMemory());
			map.put("tdisk", DeviceInfoUtil.getDeviceMemory());
			map.put("fdisk", DeviceInfoUtil.getDeviceAvailableMemory());
			map.put("rt", String.valueOf(System.currentTimeMillis() / 1000));
			map.put("ip", DeviceInfoUtil.getLocalIp());
			map.put("tver", info.getVersionCode());
			map.put("tsize", info.getFileSize());
			map.put("fver", info.getFVersionCode());
			map.put("utype", info.getUpgradeType());
			map.put("apptype", "funtv");
			upgradeInstallActiveReport(map, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 系统安装弹窗的上报
	 * 
	 * @param ac
	 * @param info
	 */
	public static void doShowSystemDialogReport(AppContext2 ac, UpgradeReportInfo info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
			map.put("tver", info.getVersionCode());
			map.put("cver", DeviceInfoUtil.getAppVersionName());
			// Unlike "rt" elsewhere, this key carries epoch milliseconds, not seconds.
			map.put("reporttime", System.currentTimeMillis());
			map.put("showsuccess", info.getShowSuccess());
			map.put("apptype", "funtv");
			showSystemDialogReport(map, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调查问卷上报
	 * 
	 * @param ac
	 * @param info
	 */
	public static void doQuestionnaireReport(AppContext2 ac, QuestionnaireInfo info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			// The inner call picks the QuestionnaireInfo builder overload and the outer call picks
			// the map sender overload. Both are resolved by parameter type.
			questionnaireReport(questionnaireReport(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 资源下载上报
	 * 
	 * @param ac
	 * @param info
	 */
	public static void doResDownloadReport(AppContext2 ac, DownloadErrorReport info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			resDownloadReport(resDownloadReportData(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户反馈上报
	 * @param ac
	 * @param info
	 */
	public static void doFeedbackReport(AppContext2 ac, TextPair info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			resFeedbackReport(resFeedbackReportData(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 主题使用情况上报
	 * @param ac
	 * @param info
	 */
	public static void doThemeReport(AppContext2 ac, ThemeInfo info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			themeReport(themeReportData(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doCocosCrashReport(AppContext2 ac, KeyValuePair info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			// Because resCocosCrashReport sends through UrlReportUtil, a null reportCallback does
			// not stop this report, while a null ac still throws and is caught.
			resCocosCrashReport(cocosCrashReportData(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void appendHomePlayPathString(String page) {
        // "Play" is appended without a separator, and every other page gets a trailing comma. For
        // example, "Home", "List", "Play" gives "Home,List,Play". A null page throws on equals.
        if (page.equals("Play")) {
            HOME_PLAY_PATH_STRING.append("Play");
        } else {
            HOME_PLAY_PATH_STRING.append(page + ",");
        }
    }

    public static void homePlayPathReportInterface(String vt,
                                            String mid, String vid, String lid) {
        // Takes a snapshot of the collected path as text before the buffer is cleared below.
        HomePlayPathReportInfo info = new HomePlayPathReportInfo(vt,mid, vid, lid, HOME_PLAY_PATH_STRING.toString());
        doHomePlayPathReport(AppContext2.getInstance(), info);
        // Clearing always runs, because doHomePlayPathReport catches its own failures. The next
        // navigation path therefore starts empty.
        HOME_PLAY_PATH_STRING.setLength(0);
    }

    public static void doHomePlayPathReport(AppContext2 ac, HomePlayPathReportInfo info) {
        try {
            ReportCallback callBack = ac.reportCallback;
            homePlayPathReport(resHomePlayPathReportData(info), callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	public static void doRecommendReport(AppContext2 ac, ReportParams info) {
		try {
			ReportCallback callBack = ac.reportCallback;
			// The inner call builds from ReportParams and the outer call sends the map. The two
			// overloads share a name and are told apart by argument type.
			recommendReport(recommendReport(info), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFristBufferReport() {
		return isFristBufferReport;
	}

	public static void setFristBufferReport(boolean isFristBufferReport) {
		ReportUtil.isFristBufferReport = isFristBufferReport;
	}

	public static boolean isBootStartReport() {
		return isBootStartReport;
	}

	public static void setBootStartReport(boolean isBootStartReport) {
		ReportUtil.isBootStartReport = isBootStartReport;
	}

	public static boolean isPlayTimeReport() {
		return isPlayTimeReport;
	}

	public static void setPlayTimeReport(boolean isPlayTimeReport) {
		ReportUtil.isPlayTimeReport = isPlayTimeReport;
	}

	/**
	 * Maps a clarity label to a rank by its position in the R.array.video_rate resource: index 0
	 * gives "5", 1 gives "4", down to index 5, which gives "0". A blank or unmatched label gives
	 * "". Reaching index k requires the array to hold at least k+1 entries.
	 */
	public static String getClartityReportType(String pt) {
		String rt = "";
		if (!DiskBasedCache.isBlank(pt)) {
			String[] clarity = FunApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.video_rate);

			if (pt.equals(clarity[0])) {
				rt = "5";
			}
			else if (pt.equals(clarity[1])) {
				rt = "4";
			}
			else if (pt.equals(clarity[2])) {
				rt = "3";
			}
			else if (pt.equals(clarity[3])) {
				rt = "2";
			}
			else if (pt.equals(clarity[4])) {
				rt = "1";
			}
			else if (pt.equals(clarity[5])) {
				rt = "0";
			}
		}
		return rt;
	}

	/**
	 * The match is case-sensitive: "Movie" gives "". The result feeds getplayTimeReport's choice
	 * between "mid" and "vid", and the method never returns null, so those equals calls are safe
	 * to make on it.
	 */
	public static String getVideoType(String vt) {
		String rt = "";
		if (!DiskBasedCache.isBlank(vt)) {

			// 影视
			if (vt.equals("movie") || vt.equals("tv") || vt.equals("cartoon") || vt.equals("variety")) {
				rt = "1";
			}
			// 微电影
			else if (vt.equals("vfilm")) {
				rt = "2";
			}
			// 直播
			else if (vt.equals("live")) {
				rt = "3";
			}
		}
		return rt;
	}

	
}
