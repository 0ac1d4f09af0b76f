/*
 * Backs up or restores the play history, media favorites and special favorites as one JSON file
 * named funtv.db, in a funtvBackup folder under ConstantUtil.getCompPath(). The AsyncTask runs
 * doInBackground on a worker thread, which passes its string arguments to runBackupOrRestore. In
 * backup mode that method gathers the three arrays and writes them with writeTextFile. In restore
 * mode it reads the file back through readTextFile and readStream and passes each non-empty array
 * to its store's import method. closeQuietly closes every stream these helpers open.
 */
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

public final class DatabaseBackupTask extends AsyncTask<String, Integer, Integer> {
    @Override
    protected final Integer doInBackground(String[] params) {
        return runBackupOrRestore(params);
    }

    /**
     * params[0] picks the mode: "backupDatabase" or "restroeDatabase", spelled exactly so. Any
     * other value returns null, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    private Integer runBackupOrRestore(String... params) {
        Integer result;
        // mkdirs runs before either mode, so a restore also creates the folder. Its boolean result
        // is not checked; if the folder cannot be made, createNewFile throws and the outer catch
        // takes the fail path.
        File backupDir = new File(ConstantUtil.getCompPath(), "funtvBackup");
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        File backupFile = new File(backupDir, "funtv.db");
        String mode = params[0];
        if ("backupDatabase".equals(mode)) {
            try {
                // createNewFile does nothing when the file already exists, and writeTextFile then
                // overwrites it.
                backupFile.createNewFile();
                JSONObject backup = new JSONObject();
                try {
                    JSONArray activeHistory = FunHistoryDao.queryActiveHistory();
                    JSONArray activeFavoritesJson = DiskBasedCache.getLocalFavorites();
                    JSONArray guestItems = SpecialDao.getGuestItems();
                    backup.put("playHistory", activeHistory);
                    backup.put("mediaFavorite", activeFavoritesJson);
                    backup.put("specialFavorite", guestItems);
                    String backupJson = backup.toString();
                    writeTextFile(backupFile, backupJson, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Integer result is whatever Log.d returns, not a status code.
                result = Log.d("backup", "success");
            } catch (Exception e2) {
                e2.printStackTrace();
                result = Log.d("backup", "fail");
            }
        } else if ("restroeDatabase".equals(mode)) {
            try {
                if (backupFile.exists()) {
                    String backupText = readTextFile(backupFile.getAbsolutePath());
                    try {
                        // All three keys are read before any import, so a file missing any one of
                        // them imports nothing. A key holding an empty array only skips that one
                        // store.
                        JSONObject restored = new JSONObject(backupText);
                        JSONArray playHistory = restored.getJSONArray("playHistory");
                        JSONArray mediaFavorites = restored.getJSONArray("mediaFavorite");
                        JSONArray specialFavorites = restored.getJSONArray("specialFavorite");
                        if (playHistory.length() > 0) {
                            FunHistoryDao.importHistory(playHistory);
                        }
                        if (mediaFavorites.length() > 0) {
                            DiskBasedCache.importLocalFavorites(mediaFavorites);
                        }
                        if (specialFavorites.length() > 0) {
                            SpecialDao.importItems(specialFavorites);
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }
                // A missing backup file also reaches this success log, with nothing imported.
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

    private static void writeTextFile(File file, String text, String charsetName) throws IOException {
        OutputStreamWriter outputStreamWriter = null;
        try {
            // FileOutputStream opens the file from the start, so the old contents are replaced,
            // not appended to.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), charsetName);
            outputStreamWriter.write(text);
        } finally {
            closeQuietly(outputStreamWriter);
        }
    }

    private static String readTextFile(String path) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            // Any failure to open or decode returns null instead of throwing.
            return readStream(fileInputStream, "utf-8");
        } catch (Exception unused) {
            return null;
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    private static String readStream(FileInputStream fileInputStream, String charsetName) throws IOException {
        Reader inputStreamReader = new InputStreamReader(fileInputStream, charsetName);
        // available() only sizes the starting buffer. The loop still reads until the reader
        // returns -1, and CharArrayBuffer grows as chunks are appended.
        CharArrayBuffer charArrayBuffer = new CharArrayBuffer(fileInputStream.available());
        try {
            int start = 0;
            char[] chunk = new char[4096];
            while (true) {
                int count = inputStreamReader.read(chunk);
                if (count != -1) {
                    charArrayBuffer.append(chunk, 0, count);
                } else {
                    int length = charArrayBuffer.length();
                    // skip a leading UTF-8 byte order mark
                    if ("utf-8".equalsIgnoreCase(charsetName) && length > 0 && charArrayBuffer.charAt(0) == 65279) {
                        start = 1;
                    }
                    return charArrayBuffer.substring(start, length);
                }
            }
        } finally {
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * A null argument is skipped. An IOException from close is dropped, so it cannot replace the
     * calling block's return value or exception.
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
