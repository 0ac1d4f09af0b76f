/*
 * Static helpers for the P2P player. They pick and create storage directories, append to a log
 * file, delete files and directory trees, write strings to files, read the network type and free
 * space, turn IP strings into ints, and hash or format strings. The storage helpers follow one
 * rule: they use external storage only while it reports the mounted state, and otherwise use the
 * context's internal files directory. The only shared mutable value is the static log File that
 * writeFile appends to.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
  public static final String TAG = "FileUtil";

  public static final String CACHE_IMAGES_PATH = "/funtv/imgfiles/";
  public static final String CACHE_IMG_DIR_PATH = "/imgfiles/";
  public static final int CACHE_SIZE = 3;
  public static final int POOL_SIZE = 5;
  public static final int SDCARD_NOT_EXIST = 1;
  public static final int SDCARD_NO_SPACE = 2;
  public static final int SDCARD_CHANGE = 3;
  public static final int SDCARD_CHOICE = 4;
  public static final int SD_CACHE_SIZE = 10;

  /**
   * Read once when the class loads, so every path constant below stays fixed to the external
   * storage root as it was at that moment.
   */
  public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
  public static final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH+"/funtv"; // sdcard
                                                                // pre-path
                                                                // directory

  public static final String FINAL_SAVE_MEDIA_PATH = SAVE_FILE_PATH_DIRECTORY;

  public static final String SAVE_STATE_TO_FILE_PATH = SDCARD_PATH+"/SYSTEM_OBRILOR.ini";

  private final static String LOG_PATH = SAVE_FILE_PATH_DIRECTORY + "/fslog.txt";

  /**
   * Shared target of writeFile. If its parent folder is absent, createNewFile throws, the
   * exception is swallowed and nothing is logged.
   */
  public static File file = new File(LOG_PATH);

  /**
   * True only when the external storage state equals the mounted state. Any exception while
   * reading the state gives false.
   */
  public static boolean isSDcardExist() {
    boolean isOK = false;
    try {
      if (Environment.getExternalStorageState().equals(
          android.os.Environment.MEDIA_MOUNTED))
        isOK = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isOK;
  }

  /**
   * Appends text to the shared log file only while external storage is mounted. Null or empty text
   * is ignored and every I/O error is dropped. Because the method is synchronized on the class,
   * concurrent callers append whole strings one after another.
   */
  public static synchronized void writeFile(String content) {
    if (TextUtils.isEmpty(content))
      return;

    if (isSDcardExist()) {
      try {
        if (!file.exists())
          file.createNewFile();

        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // Seeking to the current length turns each write into an append instead of overwriting the
        // start of the file.
        raf.seek(raf.length());
        // writeBytes keeps only the low eight bits of each char.
        raf.writeBytes(content);
        raf.close();
      } catch (Exception e) {
      }
    }
  }

  /* Utils file operator functions(SDCard)------------------------------begin */
  public static boolean checkFileDirectory() {
    // True when the media directory already exists or mkdirs created it. False when creation
    // failed or threw.
    boolean isOK = false;
    try {
      File directory = new File(FINAL_SAVE_MEDIA_PATH);
      if (!directory.exists())
        isOK = directory.mkdirs();// according directory not exist, need create
                                  // directory
      else
        isOK = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isOK;
  }

  public static String getAppFilesDirBySDCard(Context context) {
    return SAVE_FILE_PATH_DIRECTORY;
  }

  /**
   * getNativeLogPath builds on this choice, so the log folder moves with the mounted state.
   */
  public static String getAppFilesDir(Context context) {
    boolean isSDCard = isSDcardExist();
    String path =  isSDCard ? getAppFilesDirBySDCard(context) : getAppFilesDirByData(context);
    return path;
  }

  public static void initCacheFileBySDCard(Context context) {

    String path = getAppFilesDirBySDCard(context) + CACHE_IMG_DIR_PATH;
    File cacheImagesFile = new File(path);
    if (!cacheImagesFile.exists())
      cacheImagesFile.mkdirs();
  }

  public static String getAppFilesDirByData(Context context) {
    return context.getFilesDir().getAbsolutePath();
  }

  /*
   * make sure the app's internal files directory exists
   */
  public static boolean checkAppFileDirectory(Context context) {
    boolean isOK = false;
    try {
      String path = getAppFilesDirByData(context);
      File directory = new File(path);
      if (!directory.exists())
        isOK = directory.mkdirs();
      else
        isOK = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isOK;
  }

  /**
   * Creates the image cache subfolder under the same root getAppFilesDir would pick, checking the
   * mounted state at call time.
   */
  public static void initCacheFile(Context context){

    if(isSDcardExist())
      initCacheFileBySDCard(context);
    else
      initCacheFileByData(context);

  }

  public static void initCacheFileByData(Context context){

    String path = getAppFilesDirByData(context) + CACHE_IMG_DIR_PATH;
    File cacheImagesFile = new File(path);
    if (!cacheImagesFile.exists())
      cacheImagesFile.mkdirs();

  }

  public static boolean deleteFile(String fileName){
    boolean flag = false;
    File file = new File(fileName);

    if (file.isFile() && file.exists()) {
      file.delete();
      flag = true;
    }
    return flag;
  }

  /**
   * Removes a tree depth first: files through deleteFile, subdirectories recursively, then the
   * directory itself. Returns false when the path is not an existing directory. Stops at the first
   * child that fails, which leaves the remaining entries and the directory in place.
   */
  public static boolean deleteDirectory(String dirName){
    if (!dirName.endsWith(File.separator))
      dirName = dirName + File.separator;

    File dirFile = new File(dirName);
    if (!dirFile.exists() || !dirFile.isDirectory()) {
      return false;
    }

    boolean flag = true;
    File[] files = dirFile.listFiles();

    for (int i = 0; i < files.length; i++) {
      if (files[i].isFile()) {
        flag = deleteFile(files[i].getAbsolutePath());
        if (!flag)
          break;
      } else {
        flag = deleteDirectory(files[i].getAbsolutePath());
        if (!flag)
          break;
      }
    }

    if (!flag)
      return false;

    if (dirFile.delete()) {
      return true;
    } else {
      return false;
    }
  }

  public static final int MB = 1024*1024;

  /* Utils file operator functions(SDCard)--------------------------------end */

  public static boolean WriteStringToFile(String content, String filePath,
      boolean append) {
    boolean result = false;
    content.length(); // throws on null content

    File file = new File(filePath);
    try {
      if (!file.exists()) {
        file.createNewFile();
      }
      // With append false the file is truncated before the UTF-8 bytes go in. With true they
      // follow the existing content.
      FileOutputStream outputStream = new FileOutputStream(file, append);
      try {
        outputStream.write(content.getBytes("UTF-8"));
        outputStream.flush();
        result = true;
      } catch (IOException ioe) {
        LogUtil.e("Excetion : ioexception  at write string to file! ");
      } finally {
        outputStream.close();
      }
      return result;
    } catch (Exception e) {
      LogUtil.e("Exception : write string to file");

      return result;
    }
  }

  /**
   * Only strips colons, for example "aa:bb:cc" becomes "aabbcc". No hex conversion happens, and
   * null gives an empty string.
   */
  public static String toHexString(String mac) {
    String str = "";
    if (mac != null) {
      str = mac.replaceAll("\\:", "");
    }

    return str;
  }

  /*
   * Check Network connect status.
   */
  private static NetworkInfo getNetworkInfo(Context context) {
    // Null when the connectivity service is missing, no network is active, or the lookup throws.
    try {
      final ConnectivityManager connectivity = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity != null) {
        return connectivity.getActiveNetworkInfo();
      }
    } catch (Exception e) {
      // Nothing to do here.
    }
    return null;
  }
  
  public static final int TYPE_ERROR = -1;
  public static final int TYPE_WIFI = 1;
  public static final int TYPE_MOBILE = 2;
  public static final int TYPE_ETHERNET = 3;
  /**
   * TYPE_ERROR remains when there is no network, when it is unavailable, or when its type matches
   * no case.
   */
  public static int reportNetType(Context context) {
    int type = TYPE_ERROR;
    try {
      final NetworkInfo networkInfo = getNetworkInfo(context);
      if (networkInfo != null && networkInfo.isAvailable()) {
        final int network = networkInfo.getType();
        switch (network) {
        case ConnectivityManager.TYPE_MOBILE:
          type = TYPE_MOBILE;
          break;
        case ConnectivityManager.TYPE_ETHERNET:
          type = TYPE_WIFI;
          break;
        case ConnectivityManager.TYPE_WIFI:
          type = TYPE_WIFI;
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return type;
  }

  /**
   * Any parse error in ipToBytesByReg, such as fewer than four dot-separated parts or a
   * non-number, is caught and the fixed default above is returned.
   */
  public static int ipToInt(String ip) {
    int result = 16777343; // 127.0.0.1
    try {
      byte[] bytes = ipToBytesByReg(ip);
      result = bytesToInt(bytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static byte[] ipToBytesByReg(String ipAddr) {
    byte[] ret = new byte[4];
    if (ipAddr != null) {
      String[] ipArr = ipAddr.split("\\.");
      ret[3] = (byte) (Integer.parseInt(ipArr[0]) & 0xFF);
      ret[2] = (byte) (Integer.parseInt(ipArr[1]) & 0xFF);
      ret[1] = (byte) (Integer.parseInt(ipArr[2]) & 0xFF);
      ret[0] = (byte) (Integer.parseInt(ipArr[3]) & 0xFF);
    }
    return ret;
  }

  public static int bytesToInt(byte[] bytes) {
    return bytes[3] & 0xFF | (bytes[2] << 8) & 0xFF00
        | (bytes[1] << 16) & 0xFF0000 | (bytes[0] << 24) & 0xFF000000;
  }

  /**
   * availbleSize is in MB, and the test is strictly greater than. A path containing "/obrilor" is
   * cut before it, for example "/sdcard/obrilor/a" becomes "/sdcard".
   */
  public static boolean isSpaceAvailable(String filePath, int availbleSize) {
    int num = filePath.indexOf("/obrilor");
    if (-1 != num) {
      filePath = filePath.substring(0, num);
    }
    // Without mounted external storage getSdcardStorage returns 0, so this test fails for any
    // non-negative size.
    return getSdcardStorage(filePath) > availbleSize;
  }

  /**
   * Free space in whole megabytes is block size times available blocks, divided as longs so the
   * remainder is dropped. For example, 4096-byte blocks times 2560 gives 10. An invalid path
   * leaves 0.
   */
  public static double getSdcardStorage(String sdcard) {
    double size = 0d;
    if (isSDcardExist()) {
      @SuppressWarnings("deprecation")
      StatFs fs = null;
      try {
        fs = new StatFs(sdcard);
        long blockSize = fs.getBlockSize();
        long count = fs.getAvailableBlocks();
        size = (blockSize * count) / (1024l * 1024l) ;
      } catch (IllegalArgumentException e) {
      }
    }
    return size;
  }

  public static String getMD5Str(String str) {
    MessageDigest messageDigest = null;

    try {
      messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.reset();
      messageDigest.update(str.getBytes("UTF-8"));
    } catch (NoSuchAlgorithmException e) {
      LogUtil.e(TAG, e.toString());
      return null;
    } catch (UnsupportedEncodingException e) {
      LogUtil.e(TAG, e.toString());
      return null;
    }

    byte[] byteArray = messageDigest.digest();

    StringBuffer md5StrBuff = new StringBuffer();

    // Each byte becomes two lowercase hex digits, zero-padded, giving 32 characters for the
    // 16-byte digest.
    for (int i = 0; i < byteArray.length; i++) {
      if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
        md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
      else
        md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
    }

    // Keeps characters 8 to 23, the hex of digest bytes 4 through 11, as 16 uppercase characters.
    return md5StrBuff.substring(8, 24).toString().toUpperCase();

  }

  /**
   * Builds "prefix:" and then the characters of str. After each character, a colon follows if the
   * running UTF-8 byte count is even and not yet maxlen, and the loop stops once the count reaches
   * maxlen. For example, "abcdef" with maxlen 6 and prefix "P" gives "p:ab:cd:ef".
   */
  public static String substringAndAddPrefix(String str, int maxlen,
      String prefix) {
    String mac = "";
    if (str == null)
      return mac;
    try {
      char[] chars = str.toCharArray();
      int i = 0, len = 0;
      StringBuilder sb = new StringBuilder();
      sb.append(prefix).append(":");
      while (i < chars.length && maxlen > len) {
        String ch = String.valueOf(chars[i]);
        // A multi-byte character raises the count by more than one, so colons follow byte counts,
        // not character positions.
        len += ch.getBytes("UTF-8").length;
        sb.append(chars[i]);
        if (len % 2 == 0 && len != maxlen)
          sb.append(":");
        i++;
      }

      mac = sb.toString();
      if (!TextUtils.isEmpty(mac))
        mac = mac.trim().toLowerCase(Locale.US);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return mac;
  }

  public static String getNativeLogPath(Context context) {
    return getAppFilesDir(context)+"/log";
  }
  
  /**
   * Current local time as year-to-second digits. If the formatted text holds a non-digit or
   * formatting throws, the fixed fallback string above is returned.
   */
  public static String getDate() {
    String date = "20130731000000";
    try {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
      date = formatter.format(new Date());
      if (!isAllDigits(date)) {
        date = "20130731000000";
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return date;
}

private static boolean isAllDigits(String str) {
    
    try {
      // The pattern also accepts an empty string.
      return str.matches("\\d*");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
}
}
