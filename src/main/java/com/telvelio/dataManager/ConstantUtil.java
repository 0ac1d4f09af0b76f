/*
 * Holds process-wide data-layer state in static fields: tag constants, flags and URLs that other
 * code writes and reads through paired setters and getters, plus in-memory caches keyed by
 * category or media id. The JSON, picture and detail caches are Hashtable instances, so each
 * single call on them is synchronized and they reject null keys and values. The media QR-code and
 * retrieval-condition maps are plain HashMaps. Nothing here persists: every field returns to its
 * initializer when the process restarts, and a getter read before its setter returns that initial
 * value, usually null.
 */
package com.telvelio.dataManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ConstantUtil {
	
	//默认的缓存小图tag
	public final static int MEDIA_TAG = 0x00;
	//default的闪屏小图tag
	public final static int SPLASH_TAG = 0x01;
	
	/**
	 * Values a caller can hand to setVipTag; the default of sVipTag, 0x02, equals VIP_FREE_TAG.
	 */
	public final static int VIP_FREE_TAG = 0x02;
	public final static int VIP_HALF_TAG = 0x03;
	public final static int VIP_EXCLUSIVE_TAG = 0x04;
	
	/**
	 * Candidate values for setStartApkTag; sStartApkTag starts at 0x01, the same value as
	 * START_APK_BY_SELF.
	 */
	public static final int START_APK_BY_SELF = 0x01;
	public static final int START_APK_BY_APP = 0x02;
	
	//播放记录保存方式
	public static final int AUTO_SAVE_PLAYHISTORY = 0x01;
	public static final int MANUAL_SAVE_PLAYHISTORY = 0x02;
	
	//自定义缓存醒图的后缀
	protected final static String IMAGE_SUFFIX = ".png";
	
	public final static int TAG_READ_TIMEOUT_LENGTH = 0x0001;
	public final static int TAG_READ_TIMEOUT_SHORT = 0x0002;
	
	private static final boolean sIsCommonVersion = true;
	/**
	 * The backing flag is final and true, so this always returns true.
	 */
	public static boolean isCommonVersion() {
		return sIsCommonVersion;
	}
	
	private static String sVersion = null;
	public static void setVersion(String version) {
		sVersion = version;
	}
	public static String getVersion() {
		return sVersion;
	}
	
	private static long sTimeStamp = 0;
	
	public static long getTimeStamp() {
		return sTimeStamp;
	}
	public static void setTimeStamp(long sTimeStamp) {
		ConstantUtil.sTimeStamp = sTimeStamp;
	}
	
	//背景循环图url
	private static String sLoopUrl = null;
	public static String getsLoopUrl() {
		return sLoopUrl;
	}
	public static void setLoopUrl(String url) {
		ConstantUtil.sLoopUrl = url;
	}
	
	//默认播放清晰度
	private static String sDefaultClarity = "high_dvd";
	public static String getDefaultClarity() {
		return sDefaultClarity;
	}
	public static void setDefaultClarity(String url) {
		ConstantUtil.sDefaultClarity = url;
	}
	
	//判断登录状态URL
	private static String sCheckLoginStateUrl = null;
	public static String getCheckLoginStateUrl() {
		return sCheckLoginStateUrl;
	}
	public static void setCheckLoginStateUrl(String url) {
		ConstantUtil.sCheckLoginStateUrl = url;
	}
	
	//登录二维码klzd字段
	private static String sLoginQrcode = null;
	public static String getLoginQrcode() {
		return sLoginQrcode;
	}
	public static void setLoginQrcode(String qrcode) {
		ConstantUtil.sLoginQrcode = qrcode;
	}
	
	//云适配路径url
	private static String sCompPath = null;
	public static String getCompPath() {
		return sCompPath;
	}
	public static void setCompPath(String url) {
		ConstantUtil.sCompPath = url;
	}
	
	
	//是否vip地址
	private static int sVipTag = 0x02;
	public static int getVipTag() {
		return sVipTag;
	}
	public static void setVipTag(int tag) {
		ConstantUtil.sVipTag = tag;
	}
	
	// 停止判断登录状态
	private static boolean sStopCheckLoginState = false;
	public static boolean isStopCheckLoginState() {
		return sStopCheckLoginState;
	}
	public static void setStopCheckLoginState(boolean b) {
		ConstantUtil.sStopCheckLoginState = b;
	}
	
	// 停止判断支付状态
	private static boolean sStopCheckPayState = false;
	public static boolean isStopCheckPayState() {
		return sStopCheckPayState;
	}
	public static void setStopCheckPayState(boolean b) {
		ConstantUtil.sStopCheckPayState = b;
	}
	
	// 判断弹框
	private static boolean sShowDialog = false;
	public static boolean isShowDialog() {
		return sShowDialog;
	}
	public static void setShowDialog(boolean b) {
		ConstantUtil.sShowDialog = b;
	}
	
	//首页是否已显示
	private static boolean sShowedHomePage = false;
	public static boolean isShowedHomePage() {
		return sShowedHomePage;
	}
	public static void setShowedHomepage(boolean b) {
		ConstantUtil.sShowedHomePage = b;
	}
	//初始化是否完成
	private static boolean sInitFinished = false;
	public static boolean isInitFinished() {
		return sInitFinished;
	}
	public static void setInitFinished(boolean b) {
		ConstantUtil.sInitFinished = b;
	}

	
	//媒体二维码json
	private static HashMap<String, String> sMediaQRcodeJson = new HashMap<String, String>();
	/**
	 * Returns null both when no entry exists for mediaId and when null was stored, since HashMap
	 * accepts null keys and values.
	 */
	public static String getMediaQRcodeJson(String mediaId) {
		return sMediaQRcodeJson.get(mediaId);
	}
	
	/**
	 * A second put for the same mediaId replaces the earlier JSON.
	 */
	public static void addMediaQRcodeJson(String mediaId, String json){
		sMediaQRcodeJson.put(mediaId, json);
	}
	
	/**
	 * Clears only the QR-code JSON map; the other caches each have their own clear method.
	 */
	public static void clearMediaQRcodeJson() {
		sMediaQRcodeJson.clear();
	}
	
	//首页小图
	public final static String CATEGORY_HOME = "homepage";
	//搜索小图
	public final static String CATEGORY_SEARCH = "search";
	//pic的cache pictureHT KEY--category value--list
	private static Hashtable<String, List<ORM_MediaObj>> pictureHT = new Hashtable<String, List<ORM_MediaObj>>();
	
	//json cache
	private static Hashtable<String, String> jsonHT = new Hashtable<String, String>();
	
	//详情页数据存储
	private static Hashtable<String, String> detailPageHM = new Hashtable<String, String>();
	//详情页数据存储(全部)
	private static Hashtable<String, String> totalDetailPageHM = new Hashtable<String, String>();
	
	/**
	 * The null check matters because Hashtable.get throws NullPointerException on a null key; with
	 * it, a null category reads as a cache miss.
	 */
	public static String getCacheJson(String category){
		if(category==null){
			return null;
		}
		return jsonHT.get(category);
	}
	
	/**
	 * Hashtable.put throws NullPointerException if category or json is null, so both must be
	 * non-null; a repeated category overwrites the old JSON.
	 */
	public static void addCacheJson(String category, String json){
		jsonHT.put(category, json);
	}
	
	/**
	 * Unlike getCacheJson there is no null guard here, so a null category throws.
	 */
	public static boolean containCacheJson(String category){
		return jsonHT.containsKey(category);
	}
	
	public static void clearCacheJson(){
		jsonHT.clear();
	}
	
	public static void removeCacheJson(String category) {
		jsonHT.remove(category);
	}
	
	/**
	 * Returns the live table itself, so entries changed through it are what getCacheJson sees
	 * next.
	 */
	public static Hashtable<String, String> getCacheJsonHT() {
		return jsonHT;
	}
	
	public static List<ORM_MediaObj> getMediaObjList(String category){
		if(category==null)
			return null;
		return pictureHT.get(category);
	}
	
	/**
	 * Stores the list reference itself; later edits to dataList show up through getMediaObjList.
	 */
	public static void addPictureHT(String category,List<ORM_MediaObj> dataList){
		pictureHT.put(category, dataList);
	}
	
	public static boolean containPictureHT(String category){
		return pictureHT.containsKey(category);
	}
	
	public static void clearPictureHT(){
		pictureHT.clear();
	}
	
	public static void removePictureHT(String category) {
		pictureHT.remove(category);
	}
	
	public static String getCacheDetailJson(String category){
		if(category==null){
			return null;
		}
		return detailPageHM.get(category);
	}
	
	public static void addDetailPageHM(String category, String json){
		detailPageHM.put(category, json);
	}
	
	public static void clearDetailPageHM() {
		detailPageHM.clear();
	}
	
	public static Hashtable<String, String> getCacheDetailPageHM() {
		return detailPageHM;
	}
	
	public static Hashtable<String, String> getCacheTotalDetailPageHM() {
		return totalDetailPageHM;
	}

	/**
	 * The key looked up here is the one addTotalDetailPageHM stored as mediaId; same null guard as
	 * getCacheJson.
	 */
	public static String getCacheTotalDetailJson(String category) {
		if(category==null){
			return null;
		}
		
		return totalDetailPageHM.get(category);
	}
	
	public static void addTotalDetailPageHM(String mediaId, String json) {
		totalDetailPageHM.put(mediaId, json);
	}
	
	public static void clearTotalDetailPageHM() {
		totalDetailPageHM.clear();
	}
	
	private static int sStartApkTag = 0x01;
	public static int getStartApkTag() {
		return sStartApkTag;
	}
	public static void setStartApkTag(int tag) {
		ConstantUtil.sStartApkTag = tag;
	}
	
	//记录媒体id对应的检索条件
	public static HashMap<String, String> retrievalCondHT = new HashMap<String, String>();
	/**
	 * Returns the current map; after setRetrievalCondHT, this getter and addRetrievalCondHT work
	 * on the new map, not on one an earlier caller may still hold.
	 */
	public static HashMap<String, String> getRetrievalCondHT() {
		return retrievalCondHT;
	}
	public static void setRetrievalCondHT(HashMap<String, String> htInfo) {
		ConstantUtil.retrievalCondHT = htInfo;
	}
	public static void addRetrievalCondHT(String mediaId, String retrieval) {
		retrievalCondHT.put(mediaId, retrieval);
	}
	
	/**
	 * 保存ftp内容
	 */
	private static String ftpUrl = "ftp://service-ftp.example";
	
	private static String ftpUsername = "FTP_USERNAME_PLACEHOLDER";
	
	private static String ftpPassword = "FTP_PASSWORD_PLACEHOLDER";
	
	/**
	 * 21 is the standard FTP control port.
	 */
	private static int ftpPort = 21;
	
	/**
	 * Parses ftpUrl with java.net.URI and returns only its host part; on URISyntaxException it
	 * prints the trace and returns null, and URI.getHost also gives null when the string has no
	 * parsable server authority.
	 */
	public static String getFtpHost(){
		String host = null;
		try {
			URI uri = new URI(ftpUrl);
			host = uri.getHost();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return host;
	}
	
	public static String getFtpUsername() {
		return ftpUsername;
	}
	
	public static String getFtpPassword() {
		return ftpPassword;
	}
	
	public static int getFtpPort() {
		return ftpPort;
	}
	

}
