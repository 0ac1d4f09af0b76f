/*
 * Encodes a string as a QR code bitmap and saves it as a PNG file. generate2Dmap picks the target
 * file and calls createImage. createImage encodes with ZXing at zero margin, crops the pattern to
 * its bounding box, pads it again through updateBit by a margin derived from border, converts the
 * bits to black and white pixels, and scales the result.
 */
package com.telvelio.dataManager;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * URI转成二维码图形
 * 
 */
public class UriTo2D {
    static final String TAG = "UriTo2D";

    /**
     * Returns null for null or empty text, and also when encoding throws WriterException. Other exceptions
     * propagate.
     */
    private static Bitmap createImage(String text, int w, int h, int border) {
        // 生成二维矩阵
        Bitmap bitmap = null;
        try {
            if (text == null || "".equals(text) || text.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hst);

            int[] rec = matrix.getEnclosingRectangle();// 二维码图案所在的矩形区域
            // Scales border from the requested size to the cropped pattern. With rec[3] = 200,
            // border = 10 and w = 300: 200 times 10 is 2000, and 2000 / 280 is 7 by integer
            // division. If w is not more than twice border, the divisor is zero or negative.
            int margin = (int) (rec[3] * ((float) border)) / (w - border * 2);
            matrix = updateBit(matrix, margin);
            int width = rec[3] + 2 * margin;
            int height = rec[2] + 2 * margin;
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set bits become opaque black and clear bits opaque white, stored row by
                        // row in a flat array indexed y times width plus x.
                        pixels[y * width + x] = 0xff000000;
                    } else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            tempBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            // Both factors use w, so the bitmap comes out about w by w pixels; h is only passed to
            // the encoder.
            float scaleWidth = ((float) w) / width;
            float scaleHeight = ((float) w) / height;
            Matrix localMatrix = new Matrix();
            localMatrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, width, height, localMatrix, true);
            if(tempBitmap!=null){
                tempBitmap.recycle();
            }
        } catch (WriterException ce) {
            ce.printStackTrace();
        } 
        return bitmap;
    }

    // 生成二维码图片并保存，返回图片路径
    public static String generate2Dmap(String content, String mName, int w, int h, int border) {
        // The folder name is appended directly, so any separator must come from getCompPath. mkdir
        // creates only this last folder.
        String path = ConstantUtil.getCompPath() + "QrCodeImg/";

        File destDir = new File(path);
        if (!destDir.exists())
            destDir.mkdir();
        File destFile = new File(path, mName);
        // Any earlier file of the same name is deleted so the new image replaces it.
        if (destFile.exists())
            destFile.delete();
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            Bitmap bitmap = createImage(content, w, h, border);

            // When no bitmap is made, the file opened above is closed empty and null is returned.
            if (bitmap == null) {
                fos.flush();
                fos.close();
                return null;
            } else {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            bitmap.recycle();
            return path + mName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按照指定边距把二维码图案复制到新的矩阵中
     *
     * @param matrix 原二维码矩阵
     * @param margin 边距
     * @return 带边距的新矩阵
     */
    private static BitMatrix updateBit(BitMatrix matrix, int margin) {
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle(); // 获取二维码图案的属性
        // rec holds left, top, width and height. The new matrix is the pattern size plus margin on
        // every side, cleared so the border stays white.
        int resWidth = rec[2] + tempM;
        int resHeight = rec[3] + tempM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) { // 循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < resHeight - margin; j++) {
                // Each target cell (i, j) inside the margin reads the source cell at (i minus
                // margin plus left, j minus margin plus top), so the pattern lands at offset
                // margin. Example: with margin 7 and left 3, target column 7 reads source column
                // 3.
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

}
