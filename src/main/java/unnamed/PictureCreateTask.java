package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.milavia.launcher.utils.FileUtil;
import com.milavia.launcher.utils.JavascriptCaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按显示大小生成图片的缩小版本，生成后通知cocos
 */
public final class PictureCreateTask extends AsyncTask<Void, Void, Boolean> {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String path;
    private int width;
    private int height;

    public PictureCreateTask(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        File target = new File(FileUtil.getDisplayPicturePath(path));
        return target.exists() || saveBitmap(decodeBitmap(path, width, height), target);
    }

    @Override
    protected final void onPostExecute(Boolean created) {
        if (created) {
            JSONObject json = new JSONObject();
            try {
                json.put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JavascriptCaller.callEventCenter(JavascriptCaller.EventMethod.onPictureCreated, json.toString());
        }
    }

    /** 解码并缩小到不超过width x height，不放大 */
    static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    static boolean saveBitmap(Bitmap bitmap, File target) {
        if (bitmap == null) {
            return false;
        }
        target.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtil.closeStream(out);
        }
    }
}
