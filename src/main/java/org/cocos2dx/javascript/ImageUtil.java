/*
 * Static helpers that draw a Drawable into a Bitmap, write a Bitmap as a PNG into a folder, and
 * build a cache-directory path named after a package. saveDrawrable chains the first two and
 * recycles the bitmap afterwards, so the caller never holds it.
 */
package org.cocos2dx.javascript;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.cocos.funtv.FunApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {


    public final static  String  TAG="ImageUtil";

    public static void saveBitmap(String folderPath, String fileName, Bitmap b) {
        // Deleting first means the new image fully replaces any file of that name.
        File file = new File(folderPath, fileName);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream( file );
            // PNG is lossless, so the encoder ignores the quality value of 90.
            b.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveDrawrable(String foderPath, String fileName, Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        saveBitmap(foderPath, fileName, bitmap);
        bitmap.recycle();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size; an opaque drawable gets RGB_565 with no
        // alpha, and any other gets ARGB_8888 so transparency is kept.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the bitmap before drawing, or the drawable paints into whatever bounds
        // it already had.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * The file is named only by the package name, with no extension, directly in the cache
     * directory.
     */
    public static String getIconPathByPackageName(final String packageName) {
        String storagePath = FunApplication.getInstance().getCacheDir().getAbsolutePath();
        return new File(storagePath, packageName).getAbsolutePath();
    }
}
