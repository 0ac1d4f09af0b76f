/*
 * Stores downloaded pictures on disk and hands their paths to cocos2d-x script callbacks on the GL
 * thread. Requests come through getSavedPicPNameByURL, loadVipBackgroundPic or the batch
 * pre-download thread, and the incoming stream then reaches savePicAndUpdateDB. That method writes
 * to an extensionless file, checks its MD5 and length, and renames it to ".png" as the last step.
 * A ".png" therefore marks a finished picture, and a bare extensionless file marks a download
 * still running. The shared downPathName list, RepeatDownloadPicList and DiskBasedCache track
 * files in progress. VIP pictures count as stale when the timestamp stored in shared preferences
 * differs from the one in DiskBasedCache.
 */
package com.telvelio.dataManager;

import com.alibaba.fastjson.JSON;
import com.milavia.tv.utils.report.ReportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ott.funtv.JniCallback;
import unnamed.AppContext2;
import unnamed.DiskBasedCache;
import unnamed.DownloadErrorReport;

public class ImageDownloadHandler {

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private ImageDownloadHandler() {
	}

	/**
	 * How long the login and balance answers wait for the VIP picture. A download that fails or
	 * never starts leaves no file.
	 */
	public static final long VIP_PIC_WAIT_MS = 5000;

	/**
	 * Holds the extensionless paths that are currently being written, so a second writer for the
	 * same path is turned away. An entry is added in createPicFile and removed on a successful
	 * publish or in deleteFile. The list is synchronized because downloads run on pool threads.
	 */
	private static List<String> downPathName = Collections.synchronizedList(
			new ArrayList<String>());

	// 用于计算图片id生成文件名
	public static String calculateHashForPicture(String str) {
		// Splits the string into three-character segments joined by "/". For example, "abcdefg"
		// gives "abc/def/g" and "abcdef" gives "abc/def". A string of three characters or fewer,
		// including an empty one, comes back unchanged.
		int length = str.length();
		if (length > 3) {
			// 递归构造文件夹
			return str.substring(0, 3) + "/"
					+ calculateHashForPicture(str.substring(3));
		} else
			return str;
	}

	/**
	 * 把下载的图片流保存到文件,校验后回调cocos
	 * 
	 * @param picObj
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void savePicAndUpdateDB(ORM_MediaObj picObj,
			InputStream inputStream, int fileLength) throws IOException,
			InterruptedException {
		if (null != picObj.savepath) {
			String savePathName = null;
			// The tag picks the naming scheme: a fixed splash name, an MD5 tree for ordinary
			// media, or a fixed name per VIP tier.
			if (picObj.tag == ConstantUtil.SPLASH_TAG) {
				savePathName = initSplashPicPathName();
			} else if (picObj.tag == ConstantUtil.MEDIA_TAG) {
				savePathName = initSavePathName(picObj.savepath);
			} else {
				savePathName = initVipPicPathName(picObj.tag);
			}
			// 检查图片文件是否存在,否则创建文件(名称为savePathName)

			File picFile = null;
			// A null result means another thread is already writing this path, and the whole call
			// then does nothing.
			picFile = createPicFile(savePathName, inputStream);
			if (null != picFile) {
				OutputStream outputStream = openOutputStream(picFile,
						picObj.savepath, inputStream);

				// 开始存储图片二进制文件
				writeByteToPicFile(inputStream, outputStream, picObj, picFile);

				//对文件进行md5校验
				File savePicFile=new File(savePathName);
				// A failed MD5 check deletes the file and reports it without returning. The
				// existence check below then ends the call when the deletion succeeded.
				if(picObj.md5!=null){
					//增加MD5判断
					String downloadFileMD5String=getFileMD5String(savePicFile);
					if(!picObj.md5.equals(downloadFileMD5String)){
						boolean deleteFlag=deleteFile(savePicFile, picObj.savepath);
						if(!deleteFlag){
							savePicFile.deleteOnExit();
						}
						DownloadErrorReport report = new DownloadErrorReport("1", picObj.savepath, System.currentTimeMillis(), "0", "0", "error picFile", "", "-1");
						ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
					}	
				}
				
				//判断文件是否存在
				boolean saveFileLength = savePicFile.exists();
				if(saveFileLength){
					//判断文件大小
					long savePicFileLength=savePicFile.length();
					// The length must match fileLength exactly. A truncated stream, for example
					// 3000 of 4096 bytes, is deleted and reported, and no callback fires.
					if(savePicFileLength==0||savePicFileLength!=fileLength){
						boolean deleteFlag=deleteFile(savePicFile, picObj.savepath);
						if(!deleteFlag){
							savePicFile.deleteOnExit();
						}
						DownloadErrorReport report = new DownloadErrorReport("1", picObj.savepath, System.currentTimeMillis(), "0", "0", "error picFile", "", "-1");
						ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
						return;
					}	
				}else{
					//已不存在文件
					return;
				}
				
				// 重命名为.png文件
				File targetFile = new File(picFile.getAbsolutePath() + ".png");
				Thread.sleep(1);
				// The rename is the publishing step. Readers only accept ".png" files, so a rename
				// that fails leaves the picture unpublished and the temp file is removed.
				if (!picFile.renameTo(targetFile)) {
					boolean deleteFlag = deleteFile(picFile, picObj.savepath);
					if (!deleteFlag) {
						picFile.deleteOnExit();
					}
				} else {
					String realSaveFilepathname = targetFile.getAbsolutePath();
					// 调用cocos通知图片获取成功的接口
					if (picObj.callback != null) {
						returnCallbackToCocos(realSaveFilepathname, picObj.callback);
					}
					// A request for the same picture made while this download ran gets it too.
					String callBack = RepeatDownloadPicList
							.getCallbackFromRepeatObj(picObj.savepath);
					if (callBack != null) {
						returnCallbackToCocos(realSaveFilepathname, callBack);
					}
					// 更新各个SharePreference中过期数据
					saveToSharePreference(picObj.tag);
					// The path is cleared from the in-progress tracking only after a successful
					// publish.
					downPathName.remove(savePathName);
					DiskBasedCache.deletePathname(savePathName);
				}
			}
		}
	}

	// 创建文件
	private static File createPicFile(String savePathName,
			InputStream inputStream) throws IOException {
		// An existing file that is not in downPathName is a leftover from an earlier attempt, so
		// it is deleted and recreated.
		File picFile = new File(savePathName);
		// 检查文件是否存在
		if (picFile.exists()) {
			if (downPathName.contains(savePathName)) {
				return null;
			} else {
				picFile.delete();
			}
		}

		// 重新创建文件
		try {
			picFile.createNewFile();
			downPathName.add(savePathName);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// The path is registered with DiskBasedCache only after createNewFile succeeds. If
		// createNewFile throws, the exception is rethrown before this point.
		DiskBasedCache.insertPathname(savePathName);
		return picFile;
	}

	// 创建outputStream流
	private static OutputStream openOutputStream(File picFile,
			String picUrl, InputStream inputStream) throws FileNotFoundException {
		OutputStream outputStream = null;
		// Opening is tried twice. After a second failure the empty file is deleted and both
		// streams are closed before rethrowing. The output stream is still null at that point, so
		// only the input is actually closed.
		try {
			outputStream = new FileOutputStream(picFile);
		} catch (Exception e) {
			// 如果创建outputStream失败,再创建一次
			try {
				outputStream = new FileOutputStream(picFile);
			} catch (Exception e1) {
				boolean deleteFlag = deleteFile(picFile, picUrl);
				if (!deleteFlag) {
					picFile.deleteOnExit();
				}
				// 关闭inputStream
				closeInputString(inputStream);
				closeOutputString(outputStream);
				throw e1;
			}
		}
		return outputStream;
	}

	private static void writeByteToPicFile(InputStream inputStream,
			OutputStream outputStream, ORM_MediaObj picObj,
			File picFile) throws IOException {
		// Copies in 4096-byte chunks until read returns -1. Any failure deletes the partial file,
		// and the finally block always closes both streams.
		byte[] buffer = new byte[4096];
		int length = 0;
		try {
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
		} catch (Exception e) {
			boolean deleteFlag = deleteFile(picFile, picObj.savepath);
			if (!deleteFlag) {
				picFile.deleteOnExit();
			}
			throw e;
		} finally {
			closeInputString(inputStream);
			closeOutputString(outputStream);
		}
	}

	private static void closeInputString(InputStream inputStream) {
		if (null != inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void closeOutputString(OutputStream outPutStream) {
		if (null != outPutStream) {
			try {
				// Flushing before close pushes any buffered bytes to the file before the length
				// check in savePicAndUpdateDB reads it.
				outPutStream.flush();
				outPutStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records when each picture was last stored. The splash picture gets the current time. A VIP
	 * tier gets the timestamp from DiskBasedCache, which must parse as a long or a
	 * NumberFormatException is thrown. getVipPicPathName later compares this value to decide
	 * whether the file is stale.
	 */
	private static void saveToSharePreference(int type) {
		switch (type) {
		case ConstantUtil.SPLASH_TAG:
			FuntvSharedPreferences.getInstance().saveTimetoSharePreference(
					"loadSplash",
					ConstantUtil.getTimeStamp());
			break;
		case ConstantUtil.VIP_FREE_TAG:
			FuntvSharedPreferences.getInstance().saveTimetoSharePreference("vip_free",
					Long.parseLong(DiskBasedCache.getVipTimestamp(type)));

			break;
		case ConstantUtil.VIP_HALF_TAG:
			FuntvSharedPreferences.getInstance().saveTimetoSharePreference("vip_half",
					Long.parseLong(DiskBasedCache.getVipTimestamp(type)));

			break;

		case ConstantUtil.VIP_EXCLUSIVE_TAG:
			FuntvSharedPreferences.getInstance().saveTimetoSharePreference("vip_exclusive",
					Long.parseLong(DiskBasedCache.getVipTimestamp(type)));

			break;

		default:
			break;
		}
	}

	// /获取保存文件的全路径+文件名
	private static String initSavePathName(String picUrl) {
		// The 32-character MD5 hex of the URL is split into a two-character directory and a
		// 30-character file name. This spreads pictures over at most 256 subdirectories.
		String hashDiskKey = hashKeyForDisk(picUrl);
		String dirName = hashDiskKey.substring(0, 2);
		String savePathDir = ConstantUtil.getCompPath() + File.separator
				+ dirName;
		File savePathDirFile = new File(savePathDir);
		if (!savePathDirFile.exists()) {
			savePathDirFile.mkdirs();
		}

		// 创建.nomedia文件
		String pathname = savePathDir + File.separator + ".nomedia";
		File pathfile = new File(pathname);
		if (!pathfile.exists()) {
			try {
				pathfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		StringBuilder builder = new StringBuilder();
		String fileName = hashDiskKey.substring(2, hashDiskKey.length());
		builder.append(ConstantUtil.getCompPath()).append(dirName)
				.append(File.separator).append(fileName);
		if (WebDataManager.DEBUG) {
			new StringBuilder("picUrl--").append(picUrl)
					.append("--SavePathName--").append(builder.toString());
		}
		return builder.toString();
	}

	/**
	 * Fills the picture path into the callback text, then posts the script call to the cocos2d-x
	 * GL thread, so this can be called from any thread.
	 */
	public static void returnCallbackToCocos(String data, String callback) {
		if (null != callback) {
			String newCallback=replaceParamForCallback(data,callback);
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					JniCallback.nativeTest2Callback(newCallback, "");
				}
			});
			
		}
	}

	/**
	 * Memory-maps the whole file read-only and digests it into lowercase hex. Any failure, such as
	 * a missing file, surfaces as a RuntimeException.
	 */
	public static String getFileMD5String(File file) {
		FileInputStream in=null;
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			FileChannel ch = in.getChannel();
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
					file.length());
			messagedigest.update(byteBuffer);
			return bytesToHexString(messagedigest.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	// 替换回调中需要替换的参数队列
	private static String replaceParamForCallback(String data,
			String callback) {
		// The callback must contain the token "replaceData", and only its first occurrence is
		// replaced. For example, data "/x/a.png" turns "show('replaceData')" into
		// "show('/x/a.png')".
		if (callback == null) {
			return null;
		}
		String str = "replaceData";
		int index = callback.indexOf(str);
		StringBuilder newCallBack = new StringBuilder();
		newCallBack.append(callback.substring(0, index));
		newCallBack.append(data);
		newCallBack.append(callback.substring(index + str.length()));

		return newCallBack.toString();

	}

	// UI分析完场景后,后台批量下载应该先提前下载的图片,后台操作
	public static void asyncPreDownloadPicture(List<ORM_MediaObj> urllist) {
		// Each call starts its own thread for the whole list.
		new AsyncPreBatchDownloadPicThread(urllist).start();
	}

	/**
	 * 如果本地存在该图片,则直接回调cocos返回地址,否则异步开始下载图片
	 */
	public static void getSavedPicPNameByURL(String picUrl, String md5Str,String callbackStr) {
		if (null != picUrl) {
			String savePathName = initSavePathName(picUrl);
			String picPathName = savePathName + ".png";
			File picFile = new File(picPathName);
			// There are three outcomes. A finished ".png" is answered at once. A bare temp file
			// means a download is running, so the request is queued. Otherwise a new download is
			// added to the pool.
			if (picFile.exists()) {
				// 回调
				 if(callbackStr!=null){	
					returnCallbackToCocos(picFile.getAbsolutePath(), callbackStr);
				 }
			} else {                                                  
				// 如果缓存文件还在,则只把对象加到list中
				File cacheFile = new File(savePathName);
				// An extensionless file without a .png means a download is in progress. The
				// request is queued on RepeatDownloadPicList, and savePicAndUpdateDB picks up its
				// callback when that download is published.
				if (cacheFile.exists()) {
					ORM_MediaObj mediaObj = new ORM_MediaObj();
					mediaObj.savepath = picUrl;
					mediaObj.callback = callbackStr;
					if (md5Str != null) {
						mediaObj.md5 = md5Str;
					}
					RepeatDownloadPicList.add(mediaObj);
				} else {
					// 否则开始下载
					ORM_MediaObj mediaObj = new ORM_MediaObj();
					mediaObj.savepath = picUrl;
					mediaObj.callback = callbackStr;
					if (md5Str != null) {
						mediaObj.md5 = md5Str;
					}
					WebDataManager.mThreadPoolManager.addTask(mediaObj,true);
				}

			}
		}
	}

	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			// Hashes the default-charset bytes of the key. If MD5 is unavailable, the decimal
			// hashCode is used instead; it is shorter and may carry a minus sign.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (Exception e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign bits that widening a byte adds. For example, byte 0xff (-1)
			// gives 'f' and 'f', and 0x0a gives '0' and 'a'.
			sb.append(hexDigits[(bytes[i] >>> 4) & 0xf]);
			sb.append(hexDigits[bytes[i] & 0xf]);
		}
		return sb.toString();
	}

	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	protected static void preDownloadSpecifyPic(String sceneSaveId) {
		// Pre-downloads the picture list that ConstantUtil holds for the given scene id.
		List<ORM_MediaObj> urllist = ConstantUtil.getMediaObjList(sceneSaveId);
		asyncPreDownloadPicture(urllist);
	}

	// 删除时,如果删除不成功,则重新执行一次
	private static boolean deleteFile(File file, String picUrl) {
		// Before deleting, the path is dropped from downPathName and any queued repeat callback
		// for the URL is taken off the queue without being answered.
		downPathName.remove(file.getAbsolutePath());
		RepeatDownloadPicList.getCallbackFromRepeatObj(picUrl);
		boolean deleteFlag = false;
		try {
			// A delete that throws is retried once after 100 ms. A delete that only returns false
			// is not retried, and callers then fall back to deleteOnExit.
			deleteFlag = file.delete();
		} catch (Exception e) {
			try {
				Thread.sleep(100);
				deleteFlag = file.delete();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		if (deleteFlag) {
			DiskBasedCache.deletePathname(file.getAbsolutePath());
		}
		return deleteFlag;
	}

	// 获取登录信息跟二维码扫描路径
	public static String getLoginPicInPersonalCenter(String picUrl,
			String loginJson, String mediaId) {

		AccountLoginEntity accountLoginEntity = null;

		try {
			// Malformed login JSON is reported as a download error, and the method then returns
			// null.
			accountLoginEntity = JSON.parseObject(loginJson,
					AccountLoginEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
			DownloadErrorReport report = new DownloadErrorReport("0", picUrl, System.currentTimeMillis(), "0", "0", "error json", "-1", "1");
			ReportUtil.doResDownloadReport(AppContext2.getInstance(), report);
		}

		if (null != accountLoginEntity) {
			String code_url = accountLoginEntity.getMsg().getQrurl();

			String vipDownloadPath = null;
			// With a media id, the QR link carries the id and the method polls every 100 ms, for
			// up to VIP_PIC_WAIT_MS, until the current tier's VIP picture exists. Without a media
			// id, vipPath stays null and there is no wait.
			if (mediaId != null) {
				code_url = code_url + "&mediaid=" + mediaId;
				int vipTag = ConstantUtil.getVipTag();

				vipDownloadPath = getVipPicPathName(vipTag);
				File vipFile = new File(vipDownloadPath);
				// 等待vip图片下载完成
				long waitEnd = System.currentTimeMillis() + VIP_PIC_WAIT_MS;
				while (true) {
					if (vipFile.exists() || System.currentTimeMillis() >= waitEnd) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
			ConstantUtil.setLoginQrcode(accountLoginEntity.getMsg().getQrsrc());
			ConstantUtil.setCheckLoginStateUrl(accountLoginEntity.getMsg()
					.getLpurl());
			// Renders the QR link into "payqrcode.png" at 624 by 624. The returned location goes
			// out as savePath with login set to false.
			String str = UriTo2D.generate2Dmap(code_url, "payqrcode.png", 624,
					624, 14);
			JSONObject object = new JSONObject();
			try {
				object.put("login", false);
				object.put("savePath", str);
				object.put("vipPath", vipDownloadPath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object.toString();
		}

		return null;
	}

	/**
	 * 返回splash图片
	 * 
	 * @param baseDir
	 * @return
	 */
	public static String getSplashPicPathName(String baseDir) {
		// Returns a path only when "splash/splashpic.png" already exists under baseDir, and null
		// otherwise.
		File splashDir = new File(baseDir, "splash");
		if (splashDir.exists()) {
			File splashPicFile = new File(splashDir, "splashpic.png");
			if (splashPicFile.exists()) {
				return splashPicFile.getAbsolutePath();
			}
		}

		return null;
	}
	
	private static String initSplashPicPathName() {
		File file = new File(ConstantUtil.getCompPath(), "splash");
		if (!file.exists()) {
			file.mkdirs();
		}
		
		File picFile = new File(file, "splashpic.png");
		// The old published picture is deleted first, and the extensionless path is returned. The
		// rename in savePicAndUpdateDB later adds ".png".
		if (picFile.exists()) {
			picFile.delete();
		}
		
		return new File(file,"splashpic").getAbsolutePath();
	}

	// vip 有关

	private static String initSavePathName(File baseDir, String id) {
		// Same pattern as the splash picture: the old ".png" is removed and the extensionless name
		// is returned for writing.
		File picFile = new File(baseDir, id + ".png");
		// 删除旧文件
		if (picFile.exists()) {
			picFile.delete();
		}

		return new File(baseDir, id).getAbsolutePath();
	}

	private static String initVipPicPathName(int type) {
		File file = new File(ConstantUtil.getCompPath(), "vip");
		String pathname = null;
		if (!file.exists()) {
			file.mkdirs();
		}

		switch (type) {

		case ConstantUtil.VIP_FREE_TAG:
			pathname = initSavePathName(file, "vipfree");
			break;

		case ConstantUtil.VIP_HALF_TAG:
			pathname = initSavePathName(file, "viphalf");
			break;

		case ConstantUtil.VIP_EXCLUSIVE_TAG:
			pathname = initSavePathName(file, "vipexclusive");
			break;

		// Any other tag yields a null path.
		default:
			break;
		}

		return pathname;
	}

	public static String getVipPicPathName(int type) {
		File file = new File(ConstantUtil.getCompPath(), "vip");
		String pathname = null;
		if (!file.exists()) {
			file.mkdirs();
		}

		// Returns the published ".png" path for the tier, which may not exist yet. An existing
		// file whose stored timestamp differs from the DiskBasedCache timestamp is deleted as
		// stale, so callers see it missing. An unknown tag yields null.
		switch (type) {
		case ConstantUtil.VIP_FREE_TAG:
			File vipFreeFile = new File(file, "vipfree.png");
			if (vipFreeFile.exists()) {
				if (FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_free") != 
						Long.parseLong(DiskBasedCache.getVipTimestamp(type))) {
					vipFreeFile.delete();
				}
			}
			pathname = vipFreeFile.getAbsolutePath();
			break;

		case ConstantUtil.VIP_HALF_TAG:
			File vipHalfFile = new File(file, "viphalf.png");
			if (vipHalfFile.exists()) {
				if (FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_half") != 
						Long.parseLong(DiskBasedCache.getVipTimestamp(type))) {
					vipHalfFile.delete();
				}
			}

			pathname = vipHalfFile.getAbsolutePath();
			break;

		case ConstantUtil.VIP_EXCLUSIVE_TAG:
			File vipExclusiveFile = new File(file, "vipexclusive.png");
			if (vipExclusiveFile.exists()) {
				if (FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_exclusive") != 
						Long.parseLong(DiskBasedCache.getVipTimestamp(type))) {
					vipExclusiveFile.delete();
				}
			}
			pathname = vipExclusiveFile.getAbsolutePath();
			break;

		default:
			break;
		}
		return pathname;
	}

	public static void loadVipBackgroundPic(int vipTag) {

		String vipPicPath = getVipPicPathName(vipTag);
		if (null != vipPicPath) {
			File file = new File(vipPicPath);

			// Queues a download only when the picture is missing or was just removed as stale. The
			// tag on the queued object makes savePicAndUpdateDB save it under the VIP name.
			if (!file.exists()) {
				String picUrl = DiskBasedCache.getVipPicUrl(vipTag);
				String md5 = DiskBasedCache.getVipMd5(vipTag);

				ORM_MediaObj mediaObj = new ORM_MediaObj();
				mediaObj.savepath = picUrl;
				mediaObj.tag = vipTag;
				mediaObj.md5 = md5;
				WebDataManager.mThreadPoolManager.addTask(mediaObj,true);
			}
		}
	}

}
