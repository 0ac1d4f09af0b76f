/*
 * Classifies files by lower-cased name suffix and builds scan entries for images, videos and APK
 * archives from their headers through Android APIs; DirectoryScanner uses the is-checks to choose
 * which create method to call and skips any null result.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

public final class MediaFileUtils {

    private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png" };

    private final static String[] VIDEO_EXTENSIONS = { ".avi", ".mp4", ".mkv", ".rm", ".rmvb", ".mov", ".mpg", ".wmv", ".mpeg", ".ts", ".3gp", ".3gpp",
            ".3g2", ".3gpp2" };

    private final static String[] APK_EXTENSIONS = { ".apk" };

    /**
     * Each is-check lower-cases the name and tests its ending against the list, so "CLIP.MP4" and
     * "a.3gpp" both match; no file is opened.
     */
    public static boolean isVideoFile(String path) {
        boolean isAvFile = false;
        for (String extention : VIDEO_EXTENSIONS) {
            if (path.toLowerCase().endsWith(extention)) {
                isAvFile = true;
                break;
            }
        }
        return isAvFile;
    }

    public static boolean isImageFile(String path) {
        boolean isImageFile = false;
        for (String extention : IMAGE_EXTENSIONS) {
            if (path.toLowerCase().endsWith(extention)) {
                isImageFile = true;
                break;
            }
        }
        return isImageFile;
    }

    public static boolean isApkFile(String path) {
        boolean isImageFile = false;
        for (String extention : APK_EXTENSIONS) {
            if (path.toLowerCase().endsWith(extention)) {
                isImageFile = true;
                break;
            }
        }
        return isImageFile;
    }

    /**
     * Reads only the header bounds, so no pixels are decoded. Both sides must be strictly larger
     * than the minimums: with 340, a 341x341 JPEG qualifies and a 340x500 one does not. The
     * decoded MIME type must also be JPEG or PNG, so the extension alone is not enough.
     */
    public static AreaNode createImageInfo(String path, String name, int minWidth, int minHeight) {
        AreaNode photoEntry = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String typeStr = options.outMimeType;
        if (options.outWidth > minWidth && options.outHeight > minHeight && typeStr != null
                && (typeStr.equals("image/jpeg") || typeStr.equals("image/png"))) {
            photoEntry = new AreaNode(name, options.outWidth, options.outHeight);
        }
        return photoEntry;
    }

    public static DistrictNode createVideoInfo(String path, String name) {
        int width = 0;
        int height = 0;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If the source can't be opened the retriever is released and null returned; otherwise a
        // missing metadata key leaves width, height or duration at 0.
        try {
            retriever.setDataSource(path);
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                retriever.release();
            } catch (Exception e) {
            }
            return null;
        }
        // The shared string holds the height here, then the width, then the duration in
        // milliseconds.
        String tmpWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (tmpWidth != null) {
            height = Integer.parseInt(tmpWidth);
        }
        tmpWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (tmpWidth != null) {
            width = Integer.parseInt(tmpWidth);
        }
        tmpWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (tmpWidth != null) {
            duration = Long.parseLong(tmpWidth);
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        return new DistrictNode(name, width, height, duration);
    }

    public static ApkInfo createApkInfo(Context context, String path, String name) {
        ApkInfo pkgEntry = null;
        PackageManager pm = context.getPackageManager();
        // With GET_ACTIVITIES the archive's activities are parsed; an archive that can't be parsed
        // or declares no activities yields null.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null && pkgInfo.activities != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // Pointing both source paths at the archive lets getApplicationLabel load the label
            // from the APK's own resources, as the package is not installed.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            CharSequence pkgLabel = pm.getApplicationLabel(appInfo);
            if (pkgLabel != null) {
                // The file name, not the full path, becomes the ApkInfo path; DirectoryScanner
                // keys its shared map by full path itself.
                pkgEntry = new ApkInfo(name, pkgInfo.packageName, pkgLabel.toString(), pkgInfo.versionCode, pkgInfo.versionName);
            }
        }
        return pkgEntry;
    }
}
