package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.telvelio.dataManager.ConstantUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import org.apache.http.util.CharArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up or restores play history, media favorites and special favorites as one JSON file, off
 * the main thread.
 */
public final class DatabaseBackupTask extends AsyncTask<String, Integer, Integer> {
    @Override
    protected final Integer doInBackground(String[] strArr) {
        return runBackupOrRestore(strArr);
    }

    /**
     * strArr[0] picks the mode: "backupDatabase" or "restroeDatabase", spelled exactly so. Any
     * other value returns null, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    private Integer runBackupOrRestore(String... strArr) {
        Integer result;
        File file = new File(ConstantUtil.getCompPath(), "funtvBackup");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Despite the .db name, this file under the comp path's funtvBackup folder holds the JSON
        // text written below.
        File file2 = new File(file, "funtv.db");
        String str = strArr[0];
        if ("backupDatabase".equals(str)) {
            try {
                file2.createNewFile();
                JSONObject jSONObject = new JSONObject();
                try {
                    JSONArray queryActiveHistory = FunHistoryDao.queryActiveHistory();
                    JSONArray activeFavoritesJson = DiskBasedCache.getLocalFavorites();
                    JSONArray guestItems = SpecialDao.getGuestItems();
                    // These keys must match the ones read on restore.
                    jSONObject.put("playHistory", queryActiveHistory);
                    jSONObject.put("mediaFavorite", activeFavoritesJson);
                    jSONObject.put("specialFavorite", guestItems);
                    String obj = jSONObject.toString();
                    writeTextFile(file2, obj, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = Log.d("backup", "success");
            } catch (Exception e2) {
                e2.printStackTrace();
                result = Log.d("backup", "fail");
            }
        } else if ("restroeDatabase".equals(str)) {
            try {
                // Without a backup file, nothing is imported.
                if (file2.exists()) {
                    String readTextFile = readTextFile(file2.getAbsolutePath());
                    try {
                        JSONObject jSONObject2 = new JSONObject(readTextFile);
                        // All three keys are read before any import, so one missing key skips all
                        // three imports.
                        JSONArray jSONArray = jSONObject2.getJSONArray("playHistory");
                        JSONArray jSONArray2 = jSONObject2.getJSONArray("mediaFavorite");
                        JSONArray jSONArray3 = jSONObject2.getJSONArray("specialFavorite");
                        if (jSONArray.length() > 0) {
                            FunHistoryDao.importHistory(jSONArray);
                        }
                        if (jSONArray2.length() > 0) {
                            DiskBasedCache.importLocalFavorites(jSONArray2);
                        }
                        if (jSONArray3.length() > 0) {
                            SpecialDao.importItems(jSONArray3);
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }
                result = Log.d("restore", "success");
            } catch (Exception e4) {
                e4.printStackTrace();
                result = Log.d("restore", "fail");
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * FileOutputStream without append replaces the old contents. The writer buffers, so the close
     * in finally is what pushes the text to the file.
     */
    private static void writeTextFile(File file, String str, String str2) throws IOException {
        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), str2);
            outputStreamWriter.write(str);
        } finally {
            closeQuietly(outputStreamWriter);
        }
    }

    /**
     * Returns null if the file cannot be opened or read.
     */
    private static String readTextFile(String str) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(str);
            return readStream(fileInputStream, "utf-8");
        } catch (Exception unused) {
            return null;
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    private static String readStream(FileInputStream fileInputStream, String str) throws IOException {
        Reader inputStreamReader = new InputStreamReader(fileInputStream, str);
        // available() only sets the initial capacity. The buffer grows as 4096-char chunks are
        // appended.
        CharArrayBuffer charArrayBuffer = new CharArrayBuffer(fileInputStream.available());
        try {
            int i = 0;
            char[] cArr = new char[4096];
            while (true) {
                int read = inputStreamReader.read(cArr);
                if (read != -1) {
                    charArrayBuffer.append(cArr, 0, read);
                } else {
                    int length = charArrayBuffer.length();
                    // skip a leading UTF-8 byte order mark
                    if ("utf-8".equalsIgnoreCase(str) && length > 0 && charArrayBuffer.charAt(0) == 65279) {
                        // U+FEFF decodes to a single char, so starting at index 1 drops it. An
                        // empty file returns an empty string.
                        i = 1;
                    }
                    return charArrayBuffer.substring(i, length);
                }
            }
        } finally {
            // Closing the reader also closes the underlying stream.
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * Swallows close failures, so a finally block never throws from here.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }
}
