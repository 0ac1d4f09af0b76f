/*
 * Maps image source paths and URLs to files under the app's cache and files directories, and reads
 * or writes whole files as byte arrays. Thumbnail and display-picture paths hash the source path
 * with ImageDownloadHandler.hashKeyForDisk and split the key into a two-character subfolder and a
 * file name. copy and getDataFromFile report failure through their return value instead of
 * throwing, and both close their streams through the closeStream overloads, which skip null
 * streams and swallow IOException.
 */
package com.milavia.launcher.utils;

import android.net.Uri;
import android.os.Environment;

import com.cocos.funtv.FunApplication;
import com.telvelio.dataManager.ImageDownloadHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

public final class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    private static final String THUMBNAIL_SUFFIX = ".jpg";
    private static final String PICTURE_SUFFIX = ".jpg";
    private static final int PRE_FOLDER_LENGTH = 2;

    /**
     * Both cache roots are computed once, when the class initializes, so
     * FunApplication.getInstance() must already return the running application by the first use of
     * FileUtil.
     */
    private static final String THUMBNAIL_PATH =
        FunApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + ".thumbnail";
    private static final String PICTURE_PATH =
        FunApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + ".pic";

    /**
     * 获取文件的缩略图存放全路径
     *
     * @return 返回缩略图存放全路径：缓存目录/.thumbnail/哈希前两位/哈希其余部分
     */
    public static String getThumbnailPath(String origPath) {
        String dirName;
        String fileName;
        String key = ImageDownloadHandler.hashKeyForDisk(origPath);
        // The first PRE_FOLDER_LENGTH characters of the key become a subfolder and the rest
        // becomes the file name, so a key of ab12cd gives .thumbnail/ab/12cd under the cache dir.
        // A key shorter than two characters makes substring throw.
        dirName = key.substring(0, PRE_FOLDER_LENGTH);
        fileName = key.substring(PRE_FOLDER_LENGTH);
        return THUMBNAIL_PATH + File.separator + dirName + File.separator + fileName;
    }

    /**
     * 获取文件的大图存放全路径
     *
     * @return 返回大图存放全路径：缓存目录/.pic/哈希前两位/哈希其余部分
     */
    public static String getDisplayPicturePath(String origPath) {
        String dirName;
        String fileName;
        // Uses the same hash and split as getThumbnailPath, so a thumbnail and its full picture
        // get the same subfolder and file name and differ only in the .pic root.
        String key = ImageDownloadHandler.hashKeyForDisk(origPath);
        dirName = key.substring(0, PRE_FOLDER_LENGTH);
        fileName = key.substring(PRE_FOLDER_LENGTH);
        return PICTURE_PATH + File.separator + dirName + File.separator + fileName;
    }

    public static String getDisplayPictureFolderPath() {
        return PICTURE_PATH;
    }

    /*
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalStorageDirectory() {
        // Returns null unless the storage state is MEDIA_MOUNTED, so callers must check for null.
        if (isExternalStorageAvailable()) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    public static File getAppRootDir() {
        return FunApplication.getInstance().getFilesDir();
    }

    public static File getAppCacheDir() {
        return FunApplication.getInstance().getCacheDir();
    }

    public static String getAppRootPath() {
        return getAppRootDir().getAbsolutePath();
    }

    public static String getImageFilePathByUrl(String url) {
        return getImageFileByUrl(url).getAbsolutePath();
    }

    public static File getImageFileByUrl(String url) {
        Uri uri = Uri.parse(url);
        // Only the last path segment is kept. A URL whose path ends in /a/img.png maps to img.png
        // in the cache dir, its query string is dropped, and URLs that share that segment share
        // one file.
        String fileName = uri.getLastPathSegment();
        return new File(getAppCacheDir(), fileName);
    }

    public static File getFileFromAppRoot(String folderName, String fileName) {
        return new File(getAppRootDir(), folderName + File.separator + fileName);
    }

    public static boolean copy(byte[] data, File target) {
        boolean success = false;
        // Null data or a null target returns false before anything on disk is touched.
        if ((target == null) || (data == null)) {
            return false;
        }

        // Missing parent folders are created only for a new target. An existing target is
        // truncated and overwritten by FileOutputStream.
        if (!target.exists()) {
            File parent = target.getParentFile();
            parent.mkdirs();
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(target);
            out.write(data);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(null, out);
        }

        return success;
    }

    public static byte[] getDataFromFile(File file) {
        byte[] data = null;
        // Returns null for a null argument, a directory or a missing file, and also after any read
        // error. An existing empty file yields an empty array.
        if (file != null && file.isFile()) {
            byte[] buffer = new byte[1024];
            FileInputStream fis = null;
            ByteArrayOutputStream stream = null;
            try {
                fis = new FileInputStream(file);
                stream = new ByteArrayOutputStream();
                int count = -1;
                // Reads in 1024-byte chunks and appends only the count actually read, so the last
                // partial chunk is not padded.
                while ((count = fis.read(buffer)) != -1) {
                    stream.write(buffer, 0, count);
                }
                stream.flush();
                data = stream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(fis, stream);
            }
        }
        return data;
    }

    public static void closeStream(InputStream is, OutputStream os) {
        // The input stream is closed before the output stream. A failure on one is printed and
        // does not stop the other from closing.
        closeStream(is);
        closeStream(os);
    }

    public static void closeStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeStream(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
