/*
 * Combines an LRU disk cache for Volley with a large set of static helpers. The cache side keeps
 * an access-ordered map of CacheHeader records and a running byte total. The synchronized instance
 * methods keep that map and total in step with the files in cacheDir, and initialize must run
 * first so files already on disk become visible to get. The static side covers several areas:
 * letter and hex byte encodings, HTTP cache-header parsing, connectivity and traffic figures,
 * SharedPreferences access, and SQLite tables for accounts, picture info, browse history, video
 * history and favorites. The rest handles ANR log packaging, an auth alarm and QR module
 * penalties. Favorites use soft deletion plus an unsynced flag: removal marks rows,
 * getUnsyncedFavorites collects them, and commitFavoriteSync purges deleted rows and marks the
 * rest synced.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.JsonElement;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonWriter;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.cocos.funtv.FunApplication;
import com.milavia.launcher.datetimer.FunDateTimer;
import com.milavia.tv.R;
import com.milavia.tv.auth.OTTAuthService;
import com.telvelio.dataManager.AccountInfo;
import com.telvelio.dataManager.HttpUrl;
import com.telvelio.dataManager.ImageDownloadHandler;
import com.telvelio.dataManager.MediaPageInfo;
import com.telvelio.dataManager.SvideoInfo;
import com.telvelio.dataManager.TorrentsInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.io.CopyStreamException;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Volley's Cache by writing each entry to its own file whose name is derived from the
 * key, with a serialized CacheHeader followed by the raw body bytes.
 */
public class DiskBasedCache implements Cache {
    /**
     * Compressed length from the most recent deflate call, reset to 0 at the start of each
     * non-empty call and shared by every caller in the process.
     */
    public static int deflatedSize;
    /**
     * The third constructor argument true makes iteration run from least to most recently
     * accessed, so pruneIfNeeded removes the oldest-used entries first; a get also counts as an
     * access and moves the key to the end.
     */
    public final Map<String, CacheHeader> entries
            = new LinkedHashMap<String, CacheHeader>(16, .75f, true);
    /**
     * Sum of the size fields of the headers currently in entries; putEntry, removeEntry,
     * pruneIfNeeded and clear are the only places that change it.
     */
    public long totalSize = 0;
    public final File cacheDir;
    /**
     * Byte limit that pruneIfNeeded compares totalSize plus the incoming data length against.
     */
    public final int maxSize;
    
    
    //byte[]和String的转换。
    public static byte[] letterStringToBytes(final String lettersString){
    	
    	// Each byte takes two letters, so the result is half the string length; an odd-length
    	// string makes the last character index past the end of the array and throws, which
    	// deserializeFromString swallows.
    	byte[] bytes =  
    			new byte[lettersString.length() / 2];

    	for(int i=0; i < lettersString.length(); i++) {
    		if(i % 2 == 0){
    			// Even positions give the high nibble and odd positions add the low one, so "dm"
    			// becomes (3 << 4) + 12 = 60 (0x3C), the inverse of bytesToLetters.
    			bytes[i/2]= (byte)((lettersString.charAt(i) - 'a' )<< 4);
    		}else{
    			bytes[i/2] = (byte)(bytes[i/2] + (lettersString.charAt(i) - 'a'));
    		}
    		
    	}

        return bytes;
    }
    /**
     * Emits two lowercase hex digits per byte, so the output is always twice the input length and
     * keeps leading zeros, e.g. byte 5 becomes "05".
     */
    public static String bytesToHex(byte[] bytes) {
    	final StringBuilder builder = new StringBuilder();
    	for(int i = 0; i < bytes.length; ++i){
    		// The mask removes sign extension, so byte -1 gives (-1 >> 4) & 0xF = 15 and prints as
    		// "ff" rather than a negative value.
    		final int hi = (bytes[i] >> 4) & 0x00F;
    		final int lo = bytes[i] & 0x00F;
    	
    		builder.append(Integer.toHexString(hi));
    		builder.append(Integer.toHexString(lo));
    	}
    	return builder.toString();
    }
    
    /**
     * Same nibble split as bytesToHex, but each nibble 0..15 maps to the letters 'a'..'p', so 0x3C
     * becomes "dm"; letterStringToBytes reverses it.
     */
    public static String bytesToLetters(byte[] bytes) {
    	final StringBuffer buffer = new StringBuffer();
    	for(int i = 0; i < bytes.length; ++i){
    		//字节对应的高4位
    		int high = ((bytes[i] >> 4) & 0x00F);
    		//字节对应的低4位。
    		int low = (bytes[i] & 0x00F);
    		
    		buffer.append((char)((high)+'a'));
    		buffer.append((char)((low)+'a'));

    	}
    	return buffer.toString();
    }

    // 把十六进制字符串转换成字节数组
    public static byte[] hexToBytes(String hexString) throws HexFormatException {
        int length = hexString.length();
        // The check looks only at parity, so "abc" is rejected while any even length, including
        // zero, passes and an empty string yields an empty array.
        if (length % 2 != 0) {
            throw new HexFormatException("error: length of the input hex string must be pow of 2");
        }
        try {
            byte[] bytes = new byte[length / 2];
            int index = 0;
            for (int i = 0; i < length; i += 2) {
                // Each pair is parsed as two hex digits, e.g. "ab" gives 10 << 4 | 11 = 171,
                // stored as byte -85.
                bytes[index] = (byte) (Integer.valueOf(hexString.substring(i, i + 1), 16).intValue() << 4
                        | Integer.valueOf(hexString.substring(i + 1, i + 2), 16).intValue());
                index++;
            }
            return bytes;
        } catch (Exception e) {
            // Any parse failure, such as a non-hex character raising NumberFormatException, is
            // reported as HexFormatException, so callers deal with a single exception type.
            throw new HexFormatException("error: invalid hex string.");
        }
    }

    public static byte[] copyBytes(byte[] source) {
        byte[] copy = new byte[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i];
        }
        return copy;
    }

    /**
     * Returns null for null or empty input; otherwise the whole input is compressed in one pass
     * and the output is collected in 8 KB chunks.
     */
    public static byte[] deflate(byte[] input) throws IOException {
        byte[] output = null;
        if (input != null && input.length > 0) {
            Deflater deflater = new Deflater();
            deflater.setInput(input);
            deflater.finish();
            byte[] buffer = new byte[8192];
            // Reset before the loop so the field ends up equal to the length of the returned
            // array.
            deflatedSize = 0;
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                // finish() was called up front, so the loop drains output until the deflater
                // reports that the whole stream has been written.
                while (!deflater.finished()) {
                    int count = deflater.deflate(buffer);
                    deflatedSize += count;
                    stream.write(buffer, 0, count);
                }
                deflater.end();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
            // ByteArrayOutputStream keeps its buffer after close, so reading the bytes after the
            // finally block still returns the full output.
            output = stream.toByteArray();
        }
        return output;
    }
    
	/**
	 * Java-serializes the object and letter-encodes the bytes, giving a string made only of
	 * 'a'..'p' that is twice the serialized length; null input returns "" and any failure returns
	 * null.
	 */
	public static String serializeToString(Serializable obj)
    {
        String lettersString = "";
        if (obj == null)
        {
            return lettersString;
        }

        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();

            byte[] bBuffer = bos.toByteArray();
            // Letter encoding instead of hex lets deserializeFromString decode with plain
            // arithmetic offsets from 'a'.
            lettersString = bytesToLetters(bBuffer);

        }
        catch (Exception e)
        {

            e.printStackTrace();
            return null;
        }
        return lettersString;
    }

    /**
     * Inverse of serializeToString; returns null for null or empty input and for any decoding or
     * class-resolution failure, since the catch block discards the exception.
     */
    public static Object deserializeFromString(String lettersString)
    {
        if (lettersString == null || lettersString.length()==0)
        {
            return null;
        }

        Object result = null;
        try
        {
            // The stream is never closed, which is harmless for an in-memory ByteArrayInputStream.
            ByteArrayInputStream bis = new ByteArrayInputStream(letterStringToBytes(lettersString));
            ObjectInputStream ois = new ObjectInputStream(bis);
            result = ois.readObject();
        }
        catch (Exception e)
        {
        }
        return result;
    }  

    /**
     * True for null, "", whitespace-only strings such as "  ", and the literal four-character text
     * "null"; the later null checks are redundant after TextUtils.isEmpty but keep each clause
     * independent.
     */
    public static boolean isBlank(String inputString) {
		return TextUtils.isEmpty(inputString)
				|| (inputString != null && "".equals(inputString.trim()))
				|| (inputString != null && "null".equals(inputString));
	}
    
    

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        cacheDir = rootDirectory;
        // 1024 * 1024 * 5 = 5,242,880 bytes, the limit pruneIfNeeded works against.
        maxSize = 1024 * 1024 * 5; // 5M
    }

    /**
     * Constructs an instance of the DiskBasedCache at the specified directory.
     * @param rootDirectory The root directory of the cache.
     */
    public DiskBasedCache(File rootDirectory) {
        this(rootDirectory, 1024 * 1024 * 5);
    }

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueueWithStack(context, null);
    }

    /**
     * Builds a started Volley queue backed by this disk cache in a "volley" folder under the app
     * cache directory, using HurlStack on API 9 and above and an Apache-client stack below that.
     */
    public static RequestQueue newRequestQueueWithStack(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The user agent becomes "<package>/<versionCode>"; if the package lookup fails it
            // stays "volley/0". Only the pre-API-9 stack uses it.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        HttpStack transport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                ? new HurlStack()
                : new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        BasicNetwork network = new BasicNetwork(transport);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // start() launches the cache and network dispatcher threads; Volley's cache dispatcher
        // calls initialize on this cache before it serves requests.
        queue.start();
        return queue;
    }

    /**
     * Turns response headers into a Cache.Entry. It returns null when Cache-Control has no-cache
     * or no-store, so the response is not stored. The hard ttl is set equal to the soft ttl.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = 0;
        long serverExpires = 0;
        long maxAge = 0;
        boolean hasCacheControl = false;

        String headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = parseDateAsEpoch(headerValue);
        }

        headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            // Tokens are applied in order, so "must-revalidate, max-age=60" ends with maxAge 60,
            // while "max-age=60, must-revalidate" ends with 0.
            String[] tokens = headerValue.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                }
                if (token.startsWith("max-age=")) {
                    try {
                        // substring(8) skips the eight characters of "max-age="; a malformed
                        // number leaves maxAge at its previous value.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    maxAge = 0;
                }
            }
        }

        headerValue = headers.get("Expires");
        if (headerValue != null) {
            serverExpires = parseDateAsEpoch(headerValue);
        }

        String serverEtag = headers.get("ETag");

        long softExpire;
        // Cache-Control wins over Expires: max-age=60 gives now + 60,000 ms. Without it, Date and
        // Expires one hour apart give now + 3,600,000 ms. A missing or unparsable date gives 0, so
        // the entry counts as already expired.
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            softExpire = now + (serverExpires - serverDate);
        } else {
            softExpire = 0;
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = entry.softTtl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * Returns 0 when the header cannot be parsed, and parseCacheHeaders treats 0 as "no date".
     */
    public static long parseDateAsEpoch(String dateStr) {
        long epoch = 0;
        try {
            epoch = DateUtils.parseDate(dateStr).getTime();
        } catch (DateParseException e) {
        }
        return epoch;
    }

    /**
     * For "text/html; charset=UTF-8" the part after the first ';' splits into ["charset", "UTF-8"]
     * and returns "UTF-8"; without a matching charset parameter it falls back to ISO-8859-1.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }

    /**
     * Status-class helpers test half-open ranges, e.g. 199 is informational and 200 is not.
     */
    public static boolean isInformational(int statusCode) {
        return statusCode >= 100 && statusCode < 200;
    }

    public static boolean isSuccessful(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isRedirection(int statusCode) {
        return statusCode >= 300 && statusCode < 400;
    }

    /**
     * Deletes every file listed in fun_pathname and then empties the table, so files that were
     * already gone are simply skipped.
     */
    public static void deleteCachedPathFiles() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("SELECT * FROM fun_pathname ", null);
			while (cursor.moveToNext()) {
				// Column 1 holds the path because insertPathname writes null for the id column and
				// the path second.
				String path = cursor.getString(1);
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
			// Runs only after the loop completes; an exception while deleting files leaves every
			// row in place.
			db.execSQL("delete from fun_pathname");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}
	
	/**
	 * False for a null context or when no active network exists; availability is the system's
	 * isAvailable flag, not a connectivity probe.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo networkInfo;
		if (context != null) {
			networkInfo = getActiveNetworkInfo(context);
			if (networkInfo != null && networkInfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}

    /**
     * Maps the active network to 1 for Wi-Fi, 2 for mobile and 3 for Ethernet; any other type, no
     * network or an error gives -1.
     */
    public static int getNetworkType(Context context) {

		NetworkInfo networkInfo;
		try {
			networkInfo = getActiveNetworkInfo(context);
			if (networkInfo != null && networkInfo.isAvailable()) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					return 1;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					return 2;
				} else if (type == ConnectivityManager.TYPE_ETHERNET) {
					return 3;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

    /**
     * Returns bytes per second since the given start values, e.g. 500,000 bytes received over
     * 2,000 ms gives 250,000; -1 is returned on error.
     */
    public static long getDownloadSpeed(long startRxBytes, long startTime) {
        long speed = -1L;
        try {
            // TrafficStats counts device-wide received bytes, so traffic from other apps is
            // included; the result is truncated to int before widening back to long.
            speed = (int) ((TrafficStats.getTotalRxBytes() - startRxBytes) * 1000.0
                    / ((double) System.currentTimeMillis() - startTime));
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return speed;
    }
    
    /**
     * Writes the JSON element through Gson's JsonElement adapter, so output formatting follows the
     * writer's own settings.
     */
    public static void writeProtoMessage(JsonElement message, JsonWriter output) throws IOException {
		TypeAdapters.JSON_ELEMENT.write(output, message);
	}
    /**
     * Reuses the appendable when it is already a Writer; otherwise Gson wraps it so characters are
     * forwarded to it.
     */
    public static Writer asWriter(final Appendable appendable) {
		return appendable instanceof Writer ? (Writer)appendable : Streams.writerForAppendable(appendable);
	}

	public static void checkTrue(final boolean condition)
	{
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

	public static short swapBytes(final short value)
	{
        return Short.reverseBytes(value);
    }

	/**
	 * Little-endian order: 0x1234 gives {0x34, 0x12}, low byte first.
	 */
	public static byte[] shortToBytes(short num)
	{
        final byte[] buffer = new byte[2];
        buffer[0] = (byte)(num & 0xff);
        buffer[1] = (byte)((num >> 8) & 0xff);
        return buffer;
    }

    /**
     * Serializes a BasicPacket, passes the bytes through PacketEncoder.encode and renders the
     * result as lowercase hex.
     */
    public static String buildPacketHex(short type, int id) {
        return bytesToHex(PacketEncoder.encode(new BasicPacket(type, id).toBytes()));
    }

    /**
     * The packet type is always 7, both in the signed path and in the fallback.
     */
    public static String buildSignedPacketHex(short type, int id, String payloadHex, String first, String second) {
        String result;
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            // The digest covers first followed by second in the platform default charset, so the
            // same strings always give the same 8-byte prefix.
            md5.update(first.getBytes());
            md5.update(second.getBytes());
            byte[] digest = md5.digest();
            // Only the first 8 of MD5's 16 bytes go into the packet.
            byte[] digestPrefix = new byte[8];
            for (int i = 0; i < 8; i++) {
                digestPrefix[i] = digest[i];
            }
            byte[] payload = hexToBytes(payloadHex);
            return bytesToHex(PacketEncoder.encode(new SignedPacket((short) 7, id, digestPrefix, payload).toBytes()));
        } catch (Exception e) {
            // Any failure, such as an odd-length or non-hex payload, produces an unsigned type-7
            // packet for the same id instead of an error.
            result = buildPacketHex((short) 7, id);
        }
        return result;
    }

    /**
     * Each key lives in its own preferences file named after the key, so get and set must use the
     * same name to meet.
     */
    public static void setBooleanPreference(String name, boolean value) {
		SharedPreferences settings = FunApplication.getInstance()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

    
    /**
	 * Convenience method for retrieving a boolean value. Equivalent to calling
	 * getPreferences() and then retrieving the boolean from the
	 * SharedPreferences object. Returns false if the key does not exist.
	 */
	public static boolean getBooleanPreference(String name) {
		SharedPreferences preferences = FunApplication.getInstance()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		return preferences.getBoolean(name, false);
	}

    /**
     * Returns 0 when the key was never written.
     */
    public static long getLongPreference(String key) {
        return FunApplication.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void setLongPreference(String key, long value) {
        SharedPreferences.Editor editor = FunApplication.getInstance()
                .getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * MODE_MULTI_PROCESS is used so another process reading the same file sees the stored state;
     * commit writes synchronously.
     */
    public static void saveAuthState(Context context, int state) {
        context.getApplicationContext().getSharedPreferences("com.milavia.tv.auth.pref", Context.MODE_MULTI_PROCESS).edit()
                .putInt("com.milavia.tv.auth.pref.auth", state).commit();
    }
    
    /**
     * Reads column 6 of the first row for the video id; 0 means no row or an error.
     */
    public static int getVideoHistoryProgress(int vedioid) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		int progress = 0;

		try {
			cursor = db.rawQuery(
					"SELECT * FROM fun_vedio_history WHERE vedio_id=?",
					new String[] { String.valueOf(vedioid) });
			if (cursor.moveToNext()) {
				progress = cursor.getInt(6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return progress;
	}

	/**
	 * Returns null when the service is unavailable or any exception occurs, which both
	 * connectivity helpers treat as "no network".
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		try {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan != null) {
				return conMan.getActiveNetworkInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
    
    
    /**
     * Initializes the DiskBasedCache by scanning for all files currently in the
     * specified root directory. Creates the root directory if necessary.
     */
    public synchronized void initialize() {
        // A missing directory is created and the method returns, since a new directory holds
        // nothing to index.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                VolleyLog.e("Unable to create cache dir %s", cacheDir.getAbsolutePath());
            }
            return;
        }

        // listFiles returns null on an I/O error, which leaves the index empty.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                CacheHeader entry = CacheHeader.read(fis);
                // Size is the whole file length, header included, so totalSize tracks real disk
                // use.
                entry.size = file.length();
                putEntry(entry.key, entry);
            } catch (IOException e) {
                // A file whose header cannot be read is deleted so it cannot take up space without
                // being indexed.
                if (file != null) {
                   file.delete();
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ignored) { }
            }
        }
    }

    /** Returns the cache entry for the key, or null if it is missing or unreadable. */
    public synchronized Cache.Entry get(String key) {
        // The in-memory index decides existence, so a file on disk whose key is not in entries is
        // never returned.
        CacheHeader entry = entries.get(key);
        if (entry == null) {
            return null;
        }

        File file = getFileForKey(key);
        CountingInputStream cis = null;
        try {
            // The counting wrapper reports how many bytes the header read consumed, so the body
            // length is file length minus header bytes.
            cis = new CountingInputStream(new FileInputStream(file), (byte) 0);
            // skip the header
            CacheHeader.read(cis);
            // For a 10,000-byte file with a 240-byte header, 9,760 body bytes are read, and
            // streamToBytes throws if fewer arrive.
            byte[] data = streamToBytes(cis, (int) (file.length() - CountingInputStream.getBytesRead(cis)));
            Cache.Entry result = new Cache.Entry();
            result.data = data;
            result.etag = entry.etag;
            result.serverDate = entry.serverDate;
            result.ttl = entry.ttl;
            result.softTtl = entry.softTtl;
            result.responseHeaders = entry.responseHeaders;
            return result;
        } catch (IOException e) {
            VolleyLog.d("%s: %s", file.getAbsolutePath(), e.toString());
            // An unreadable or truncated file is removed from both disk and index so later reads
            // do not keep failing.
            remove(key);
            return null;
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException ioe) {
                    return null;
                }
            }
        }
    }

    /** Writes the entry to disk, pruning old entries first when needed. */
    public synchronized void put(String key, Cache.Entry entry) {
        // Pruning first makes room for the new body in totalSize before the file is written.
        pruneIfNeeded(entry.data.length);
        File file = getFileForKey(key);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The header is written ahead of the body because get and initialize read it back from
            // the start of the file.
            CacheHeader header = new CacheHeader(key, entry);
            header.write(fos);
            fos.write(entry.data);
            fos.close();
            // The index is updated only after the data is written and closed, so a failed write
            // never appears in entries.
            putEntry(key, header);
        } catch (IOException e) {
            // A partial file is deleted on failure; entries keeps its previous value for the key,
            // if there was one.
            if (!file.delete()) {
                VolleyLog.d("Could not clean up file %s", file.getAbsolutePath());
            }
        }
    }

    /**
     * The index entry is removed even when the file delete fails, so the key stops being served
     * either way.
     */
    public synchronized void remove(String key) {
        boolean deleted = getFileForKey(key).delete();
        removeEntry(key);
        if (!deleted) {
            VolleyLog.d("Could not delete cache entry for key=%s, filename=%s", key, getFilenameForKey(key));
        }
    }

    /**
     * Rewrites the entry with softTtl 0 so it counts as needing a refresh; fullExpire also zeroes
     * ttl, making it fully expired. Missing keys are ignored.
     */
    public synchronized void invalidate(String key, boolean fullExpire) {
        Cache.Entry entry = get(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            put(key, entry);
        }
    }

    /**
     * Deletes every file in the directory, including ones not in the index, and resets the byte
     * total.
     */
    public synchronized void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        entries.clear();
        totalSize = 0;
    }

    /** Builds a file name from the hash codes of the two halves of the key. */
    public static String getFilenameForKey(String key) {
        // For "abcd" the halves "ab" and "cd" hash to 3105 and 3169, giving "31053169"; negative
        // hash codes add a '-' to the name.
        int firstHalfLength = key.length() / 2;
        String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
        localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
        return localFilename;
    }

    public File getFileForKey(String key) {
        return new File(cacheDir, getFilenameForKey(key));
    }

    /** Removes the least recently used entries until the needed space fits into 90% of the maximum size. */
    public void pruneIfNeeded(int neededSpace) {
        // Example: with 5,000,000 bytes cached and 300,000 needed, 5,300,000 is over the 5,242,880
        // limit, so pruning runs until the sum drops below 4,718,592 (90%).
        if (totalSize + neededSpace < maxSize) {
            return;
        }
        if (VolleyLog.DEBUG) {
            VolleyLog.v("Pruning old cache entries.");
        }

        long before = totalSize;
        long startTime = SystemClock.elapsedRealtime();
        // Access order makes this walk start with the least recently used entries.
        Iterator<Map.Entry<String, CacheHeader>> iterator = entries.entrySet().iterator();
        int prunedFiles = 0;
        while (iterator.hasNext()) {
            CacheHeader header = iterator.next().getValue();
            // totalSize drops only when the file is really deleted, yet the entry leaves the index
            // either way.
            if (getFileForKey(header.key).delete()) {
                totalSize -= header.size;
            } else {
                VolleyLog.d("Could not delete cache entry for key=%s, filename=%s",
                        header.key, getFilenameForKey(header.key));
            }
            iterator.remove();
            prunedFiles++;

            // The 90% target leaves headroom so that each following put does not trigger pruning
            // again at once.
            if (totalSize + neededSpace < maxSize * 0.9f) {
                break;
            }
        }

        if (VolleyLog.DEBUG) {
            VolleyLog.v("pruned %d files, %d bytes, %d ms", prunedFiles, totalSize - before,
                    SystemClock.elapsedRealtime() - startTime);
        }
    }

    /**
     * For a replaced key only the size difference is added: an old 3,000-byte entry replaced by
     * 5,000 bytes adds 2,000.
     */
    public void putEntry(String key, CacheHeader entry) {
        if (!entries.containsKey(key)) {
            totalSize += entry.size;
        } else {
            CacheHeader oldEntry = entries.get(key);
            totalSize += entry.size - oldEntry.size;
        }
        entries.put(key, entry);
    }

    /**
     * Unknown keys are ignored, so the total never drops for an entry that was never counted.
     */
    public void removeEntry(String key) {
        CacheHeader entry = entries.get(key);
        if (entry != null) {
            totalSize -= entry.size;
            entries.remove(key);
        }
    }

    /**
     * Reads exactly length bytes, looping over short reads, and throws IOException when the stream
     * ends early.
     */
    public static byte[] streamToBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int count;
        int pos = 0;
        while (pos < length && (count = in.read(bytes, pos, length - pos)) != -1) {
            pos += count;
        }
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
        }
        return bytes;
    }

    /**
     * Copies until end of stream and returns the number of bytes copied. The listener gets the
     * running total, the chunk size and -1 as the stream size. The bufferSize argument sets the
     * chunk size.
     */
    public static long copyStream(InputStream source, OutputStream dest, int bufferSize, long streamSize,
            CopyStreamListener listener, boolean flush) throws CopyStreamException {
        byte[] buffer = new byte[bufferSize];
        long total = 0L;
        try {
            int bytes;
            while ((bytes = source.read(buffer)) != -1) {
                // a zero-length read is retried byte by byte
                if (bytes == 0) {
                    // A single-byte read blocks until data or end of stream, so the loop cannot
                    // spin on repeated zero-length reads.
                    bytes = source.read();
                    if (bytes < 0) {
                        break;
                    }
                    dest.write(bytes);
                    total += 1L;
                    if (listener != null) {
                        listener.bytesTransferred(total, 1, -1L);
                    }
                    continue;
                }
                dest.write(buffer, 0, bytes);
                total += bytes;
                if (listener != null) {
                    listener.bytesTransferred(total, bytes, -1L);
                }
            }
        } catch (IOException e) {
            // The exception carries the number of bytes copied so far, so the caller knows where
            // the copy stopped.
            throw new CopyStreamException("IOException caught while copying.", total, e);
        }
        return total;
    }

    public static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Uses the default display's metrics, so the value is in physical pixels for the current
     * orientation.
     */
    public static int getScreenWidth(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);

		return dm.widthPixels;
	}
	public static int getScreenHeight(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);

		return dm.heightPixels;
	}

    /** Measures the text width at a fixed size of 28dp. */
    public static int measureTextWidth(String text, float textSize, DisplayMetrics metrics) {
        Paint paint = new Paint();
        // The size in pixels is 28 * density + 0.5, e.g. 42.5 px at density 1.5, independent of
        // the textSize argument.
        paint.setTextSize(28.0F * metrics.density + 0.5F);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    @SuppressLint("DefaultLocale")
    public static void setDurationText(TextView view, int seconds) {
        // 3725 seconds gives 1 h, 2 min, 5 s, shown as "01:02:05"; 125 seconds has no hours and
        // shows "02:05".
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        view.setText(hours != 0
                ? String.format("%02d:%02d:%02d", hours, minutes, secs)
                : String.format("%02d:%02d", minutes, secs));
    }

    public static void startSlideOutAnimation(TextView view) {
        // Type 1 is relative to the view itself, so Y runs from 0 to one full view height, moving
        // the text down by its own height over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0.0F, 0, 0.0F, 1, 0.0F, 1, 1.0F);
        animation.setInterpolator(new LinearInterpolator());
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);
        set.setDuration(500L);
        set.setAnimationListener(new HideTextAnimationListener(view));
        view.requestLayout();
        view.startAnimation(set);
    }

    public static void startSlideInAnimation(TextView view) {
        // The reverse path, from one view height below back to 0, so the text moves up into place.
        TranslateAnimation animation = new TranslateAnimation(0, 0.0F, 0, 0.0F, 1, 1.0F, 1, 0.0F);
        animation.setInterpolator(new LinearInterpolator());
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);
        set.setDuration(500L);
        // The listener receives the view, so it can change the view's state when the animation
        // ends.
        set.setAnimationListener(new ShowTextAnimationListener(view));
        view.requestLayout();
        view.startAnimation(set);
    }

    public static void startFadeOutAnimation(View view) {
        // Fades from fully opaque to transparent over 500 ms, with an accelerating curve so the
        // change speeds up towards the end.
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setInterpolator(new AccelerateInterpolator(1.0F));
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);
        set.setDuration(500L);
        set.setAnimationListener(new HideViewAnimationListener(view));
        view.startAnimation(set);
    }

    
    /**
     * Delegates to trimVideoHistory and shares its lock and its threshold of more than 100 rows.
     */
    public static void pruneVideoHistory() {
    	trimVideoHistory();
    }

    
    /**
	 * Convenience method for retrieving a String value. Equivalent to calling
	 * getPreferences() and then retrieving the String from the
	 * SharedPreferences object. Note that if the key exists but is not a
	 * String, this will throw a ClassCastException.
	 */
	public static String getPrefString(String key) {
		// Returns "" when the key was never written.
		SharedPreferences preferences = FunApplication.getInstance()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
    
    public static void setStringPreference(String key, String value) {
		SharedPreferences settings = FunApplication.getInstance()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
    
    /**
     * Returns the app's received and sent bytes since the previous call, or null on the first
     * call, when either figure is not positive, or on any error.
     */
    public static TrafficRecord getTrafficStats(Context context) {

		TrafficRecord record = null;
		String uploadPrefKey = "uptr";
		String downloadPrefKey = "dntr";

		try {
			record = new TrafficRecord();

			// use reflection to access traffic stats
			Class trafficStatsClass = Class
					.forName("android.net.TrafficStats");
			// The stats methods are looked up through reflection, so a platform without them ends
			// in the catch block and returns null.
			Method getUidRxBytes = trafficStatsClass.getMethod(
					"getUidRxBytes", new Class[] { int.class });
			Method getUidTxBytes = trafficStatsClass.getMethod(
					"getUidTxBytes", new Class[] { int.class });
			long[] totals = null;
			int appUid = context.getApplicationInfo().uid;

			// A uid of -1 leaves totals null, and the following index throws into the catch block,
			// so the result is null.
			if (appUid == -1) {
				totals = null;
			} else {
				long rxBytes = (Long) getUidRxBytes.invoke(null,
						new Object[] { appUid });
				long txBytes = (Long) getUidTxBytes.invoke(null,
						new Object[] { appUid });

				totals = new long[] { rxBytes, txBytes };
			}

			if (totals[0] <= 0 || totals[1] <= 0) {
				return null;
			} else {

				SharedPreferences sp = getGeneralConfigPrefs(context);
				long oldUpTrfc = sp.getLong(uploadPrefKey, -1);
				long oldDwnTrfc = sp.getLong(downloadPrefKey, -1);

				// The current totals are stored before the comparison, so each call measures from
				// the previous call even when it returns null.
				sp.edit().putLong(uploadPrefKey, totals[1])
						.putLong(downloadPrefKey, totals[0]).commit();

				// Example: a stored rx of 1,000,000 and a current rx of 1,400,000 give
				// downloadBytes of 400,000; a negative or zero delta, as after a counter reset,
				// returns null.
				if (oldUpTrfc > 0 && oldDwnTrfc > 0) {

					totals[0] -= oldDwnTrfc;
					totals[1] -= oldUpTrfc;

					if (totals[0] <= 0 || totals[1] <= 0) {
						return null;
					} else {
						// The deltas are narrowed to int, so values above about 2.1 GB between two
						// calls wrap around.
						record.downloadBytes = (int) totals[0];
						record.setDownloadValid(true);
						record.uploadBytes = (int) totals[1];
						record.setUploadValid(true);

					}
				} else {
					return null;
				}
			}

		} catch (Exception e) {
			Logger.debug("MobclickAgent","sdk less than 2.2 has get no traffic");
			return null;
		}

		return record;

	}
	/**
	 * Preferences file that getTrafficStats uses for the previous upload and download totals.
	 */
	public static SharedPreferences getGeneralConfigPrefs(Context context) {
		return context.getSharedPreferences("umeng_general_config",
				Context.MODE_PRIVATE);
	}
    
	
	
	
	
	/**
	 * Returns every browse-history row dated today or earlier as JSON objects, each tagged with
	 * the given user value under mac_addr.
	 */
	public static synchronized JSONArray getTodayBrowseHistory(String virtualUser)
	{
		FunDatabaseHelper dbHelper = FunDatabaseHelper.getInstance(FunApplication.getInstance());
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		JSONArray names = new JSONArray();

		try {
			// yyyyMMdd strings sort the same way as dates, so the text comparison date<=today
			// includes all earlier days.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
			String time = sDateFormat.format(FunDateTimer.getInstance(
					FunApplication.getInstance()).getCurrentTimeMillis());
			new StringBuilder("time=").append(time);
			cursor = db.rawQuery(
					"SELECT * FROM home_browse_history where date<="
							+ "?", new String[] { time });

			if(null != cursor && cursor.moveToFirst()) {
				
				// getColumnIndexOrThrow makes a schema mismatch raise an exception, which is
				// caught and yields whatever was collected before.
				int rowCodeIndex = cursor.getColumnIndexOrThrow("row_code");
				int mediaIdIndex = cursor.getColumnIndexOrThrow("mediaid");
				int dateIndex = cursor.getColumnIndexOrThrow("date");
				JSONObject obj;
				do {
					String rowCode = cursor.getString(rowCodeIndex);
					String mediaId = cursor.getString(mediaIdIndex);
					String date = cursor.getString(dateIndex);
					obj = new JSONObject();
					obj.put("item_name", rowCode);
					obj.put("media_id", mediaId);
					obj.put("date", date);
					obj.put("mac_addr", virtualUser);
					names.put(obj);
					new StringBuilder("rowCode=").append(rowCode).append(", mediaId=").append(mediaId)
							.append(", date=").append(date);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return names;
	}

	/**
	 * Deletes all rows dated today or earlier by the app clock, using the same cutoff as
	 * getTodayBrowseHistory, so the two are called as a read-then-clear pair.
	 */
	public static synchronized void deleteOldBrowseHistory() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String time = new SimpleDateFormat("yyyyMMdd").format(FunDateTimer.getInstance(
					FunApplication.getInstance()).getCurrentTimeMillis());
			new StringBuilder("time=").append(time);
			db.execSQL("delete from home_browse_history where date<=?", new String[] { time });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Column 2 holds picurl, because saveVipInfo inserts id, tag, picurl, timestamp and md5 in
	 * that order; null means no row for the tag.
	 */
	public static synchronized String getVipPicUrl(int tag) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String kUrl = null;
		
		try {
			cursor = db.rawQuery("SELECT * FROM fun_vip where tag=?",
					new String[] { String.valueOf(tag) });
			if (null != cursor && cursor.moveToNext()) {
			    kUrl = cursor.getString(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return kUrl;
	}

	/**
	 * Column 4 is md5 under the same layout as saveVipInfo.
	 */
	public static synchronized String getVipMd5(int tag) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String kMd5 = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_vip where tag=?",
					new String[] { String.valueOf(tag) });
			if (null != cursor && cursor.moveToNext()) {
				kMd5 = cursor.getString(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return kMd5;
	}
	
	
	/**
	 * Column 3 is the timestamp, stored as text by saveVipInfo.
	 */
	public static synchronized String getVipTimestamp(int tag) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String kTimestamp = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_vip where tag=?",
					new String[] { String.valueOf(tag) });
			if (null != cursor && cursor.moveToNext()) {
				kTimestamp = cursor.getString(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return kTimestamp;
	}
	
	public static synchronized void saveAccount(AccountInfo info) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			// Columns are id, account id, account name and token; the null id lets SQLite assign
			// the row id.
			db.execSQL("INSERT OR REPLACE INTO fun_account VALUES(null,?,?,?)",
					new Object[] { info.getMsg().getAccount_id(),
							info.getMsg().getAccount_name(),
							info.getMsg().getSso_token() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 增加 "pathname" 表的数据项
	public static void insertPathname(String pathname) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			// The null first value lets SQLite assign the id, and the path goes into column 1,
			// which deleteCachedPathFiles reads back.
			db.execSQL("INSERT OR REPLACE INTO fun_pathname VALUES(null,?)",
					new Object[] { pathname });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除 "pathname" 表指定的数据项
	public static void deletePathname(String pathname) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from fun_pathname where pathname=?",
					new String[] { pathname });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Inserts a row only when the exact row code, media id and date triple is not yet stored, so
	 * repeated views on the same day add one record.
	 */
	public static synchronized void saveBrowseHistory(String rowCode, String mediaId, String date) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("SELECT * FROM home_browse_history where row_code=?"
							+ " and mediaid=? and date=?", new String[] {
							rowCode, mediaId, date });

			if (null != cursor && cursor.moveToNext()) {
				return;
			}
			db.execSQL("INSERT OR REPLACE INTO home_browse_history VALUES(null,?,?,?)",
				new Object[] { rowCode, mediaId, date });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

	}
	public static synchronized JSONArray buildHistoryJson(final String mediaId, final String rowCode,final String mac) {
		//获取系统当前时间
		String time = DateFormat.format("yyyyMMdd", Calendar.getInstance()).toString();  
		// Returns a single-element array for today's date from the device calendar, unlike the
		// browse-history queries, which use the app clock.
		JSONArray names = new JSONArray();
		JSONObject pair = new JSONObject();
		try {
			pair.put("media_id", mediaId);
			pair.put("item_name", rowCode);
			pair.put("date", time);
			pair.put("mac_addr", mac);
			names.put(pair);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new StringBuilder("mediaId=").append(mediaId).append(",itemName=").append(rowCode)
				.append(", mac=").append(mac);
		return names;
	}
	
	/**
	 * Same shape as buildHistoryJson but carrying the date, media id and mtype.
	 */
	public static synchronized JSONArray buildMediaJson(final String mediaId, final String mtype) {
		//获取系统当前时间
		String time = DateFormat.format("yyyyMMdd", Calendar.getInstance()).toString();  
		JSONArray names = new JSONArray();
		JSONObject pair = new JSONObject();
		try {
			pair.put("date", time);
			pair.put("media_id", mediaId);
			pair.put("mtype", mtype);
			names.put(pair);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new StringBuilder("date=").append(time).append(", mediaID=").append(mediaId)
				.append(", mtype=").append(mtype);
		return names;
	}  

    // 查询 "Account" 表中所有的"account_id" 和 "account_name"
    public static String[] getAccountCredentials() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String[] accountInfo = new String[2];
		try {
			cursor = db.rawQuery("SELECT * FROM fun_account ", null);
			// With several rows the last row read wins; with none both slots stay null.
			while (cursor.moveToNext()) {
				accountInfo[0] = cursor.getString(1);
				accountInfo[1] = cursor.getString(2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return accountInfo;
    }

    // account 表为空时返回 true
    public static boolean isAccountTableEmpty() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		boolean empty = true;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_account ", null);
			empty = true;
			// Any row at all sets false; a query error leaves true.
			while (cursor.moveToNext()) {
				empty = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return empty;
    }

    public static String getAccountId() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String accountId = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_account ", null);
			// Returns column 1 of the last row, or null when the table is empty.
			while (cursor != null && cursor.moveToNext()) {
				accountId = cursor.getString(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return accountId;
    }

    // 返回accountName对应的sso_token
    public static String getSsoToken() {

        /**
         * 查询 "Account" 表中所有的用户名和密码所对应的的 "sso_token"
         */
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		String ssoToken = null;
		
		try {
			cursor = db.rawQuery("SELECT * FROM fun_account ", null);
			// Returns column 3 of the last row read.
			while (cursor.moveToNext()) {
				ssoToken = cursor.getString(3);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return ssoToken;
    }

    /*
     * 增加标签对应的"picUrl timestamp 和 md5"
     */
    public static synchronized void saveVipInfo(int tag, String picUrl,
			long timeStamp, String md5) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("SELECT * FROM fun_vip where tag=?",
					new String[] { String.valueOf(tag) });

			// An existing tag is updated in place and a new tag is inserted, so each tag keeps one
			// row; the timestamp is stored as text.
			if (null != cursor && cursor.moveToNext()) {
				db.execSQL("UPDATE fun_vip SET picurl=?, timestamp=?, md5=? where tag=?",
						new Object[] { picUrl, String.valueOf(timeStamp), md5,
								tag });
				return;
			}
			db.execSQL("INSERT OR REPLACE INTO fun_vip VALUES(null,?,?,?,?)",
					new Object[] { tag, picUrl, String.valueOf(timeStamp), md5 });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}
    
    
     

    // 删除 account 表中的数据项
    public static void clearAccounts() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Removes all account rows, after which isAccountTableEmpty returns true.
			db.execSQL("delete from fun_account");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	// 视讯保存历史记录
 	public static synchronized void saveVideoHistory(SvideoInfo.SvideoData svideData, final int currentPos) {
 		FunDatabaseHelper dbHelper = FunDatabaseHelper.getInstance(FunApplication.getInstance());
 		SQLiteDatabase db = dbHelper.getWritableDatabase();
 		// The save runs on the saver's own thread, so this method returns before the row is
 		// written.
 		PlayHistorySaver saver = new PlayHistorySaver(svideData,db,currentPos);
		saver.start();
	}

    // 视讯历史删除单个剧集
	public static synchronized void removeVideoHistory(SvideoInfo.SvideoData svideoData) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = null;
		// Index 0 means the main video; index n means the related video at position n - 1.
		int controlIndex = svideoData.getCurrentIndex();
		try {
			if (controlIndex == 0) {
				cursor = db.rawQuery(
						"select count(*) from fun_vedio_history where vedio_id=?",
						new String[] { String.valueOf(svideoData.getVideoid()) });
				// count(*) always yields one row, so the delete runs whenever the query succeeds.
				if (null != cursor && cursor.moveToNext()) {
					db.execSQL(
							"delete from fun_vedio_history where vedio_id=?",
							new Object[] { String.valueOf(svideoData
									.getVideoid()) });
				}
			} else {

				cursor = db.rawQuery(
						"select count(*) from fun_vedio_history where vedio_id=?",
						new String[] { String.valueOf(svideoData
								.getRelateVideo()[controlIndex - 1]
								.getVideoid()) });
				if (null != cursor && cursor.moveToNext()) {
					db.execSQL(
							"delete from fun_vedio_history where vedio_id=?",
							new Object[] { String.valueOf(svideoData
									.getRelateVideo()[controlIndex - 1]
									.getVideoid()) });
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}
    // 视讯历史超过100条时删除最早的记录
    public static synchronized void trimVideoHistory() {
			FunDatabaseHelper dbHelper = FunDatabaseHelper
					.getInstance(FunApplication.getInstance());
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			Cursor countCursor = null;
			Cursor oldestCursor = null;
			// At most 51 deletions per call, each keyed on column 1.
			int remainingDeletes = 51;

			try {
				countCursor = db.rawQuery("select count(*) from fun_vedio_history",
						null);
				if (countCursor != null && countCursor.moveToNext()) {
					// Nothing is trimmed at 100 rows or fewer; at 120 rows up to 51 oldest ids are
					// deleted.
					if (countCursor.getInt(0) <= 100) {
						return;
					}
					// Oldest first by operation_time, so the most recent history survives.
					oldestCursor = db
							.rawQuery(
									"select * from fun_vedio_history order by operation_time asc",
									null);
					while (null != oldestCursor && oldestCursor.moveToNext()
							&& remainingDeletes > 0) {
						// The delete is by video id, so it removes every row sharing that id, not
						// only the current one.
						db.execSQL("delete from fun_vedio_history where vedio_id=?",
								new Object[] { oldestCursor.getString(1) });
						remainingDeletes--;
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != countCursor) {
					countCursor.close();
				}
				if (oldestCursor != null) {
					oldestCursor.close();
				}
			}

		}

    /**
     * Finds the first occurrence of key anywhere in the string and returns the URL-decoded text up
     * to the terminator or the end, trimmed; blank arguments or a missing key give "".
     */
    public static String extractUrlParam(String key, String terminator, String url) {
		String ret = "";
		if (!isBlank(key) && !isBlank(terminator) && !isBlank(url)) {
			try {
				int idx = url.indexOf(key);
				if (idx != -1) {
					// Example: "a=1|mn=Hello%20X|b=2" with key "mn=" gives "mn=Hello%20X|b=2", cut
					// at '|' to "Hello%20X" and decoded to "Hello X".
					String kv = url.substring(idx);
					int end = kv.indexOf(terminator);
					if (end != -1) {
						kv = kv.substring(key.length(), end);
					} else {
						kv = kv.substring(key.length(), kv.length());
					}
					ret = URLDecoder.decode(kv, "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A decoding failure leaves ret as "", which isBlank skips.
			ret = isBlank(ret) ? ret : ret.trim();
		}

		return ret;
	}
    public static String extractMnField(String fspString) {
        if (isBlank(fspString)) {
            return "";
        }
	    // Reads the mn field of a pipe-separated string, e.g. "x|mn=abc|y" gives "abc".
	    String m = "mn=";
	    String s = "|";
	    return extractUrlParam(m, s, fspString);
    }

    /**
     * A blank title gives ""; otherwise the result is the title, a space, and the task name when
     * it is non-blank and differs after trimming.
     */
    public static String buildTaskTitle(String title, TorrentsInfo info) {
        String result = "";
        if (!isBlank(title)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(title);
            buffer.append(" ");
            if (info != null) {
                String taskname = info.getTaskname();
                // Without a distinct task name the trailing space stays in the result.
                if (!isBlank(taskname) && !title.trim().equals(taskname.trim())) {
                    buffer.append(taskname);
                }
            }
            result = buffer.toString();
        }
        return result;
    }


    /**
     * Strings with "|vt=2" are returned unchanged. Otherwise |t= is renamed to |td= and every
     * missing field gets a default, e.g. "a|t=5" becomes
     * "a|td=5|torrent=null.fsp|ts=0|sz=0|m=109725|vt=0|crt=0|idx=1|jm=+".
     */
    public static String completeFspFields(final String source, final String caption , final MediaPageInfo page) {
		String result = source;
		if (isBlank(result)) {
			result = "";
		} else if (!result.contains("|vt=2")) {
			// 补全 fsp 缺失的字段
			if (result.contains("|t=")) {
				// replace changes every "|t=" occurrence, and the following checks read this
				// renamed string.
				result = result.replace("|t=", "|td=");
			}

			StringBuilder newFsp = new StringBuilder(result);

			// Each presence check looks at result, not at newFsp, so appended defaults never
			// affect later checks.
			if (!result.contains("|td=")) {
				newFsp.append("|").append("td=0");
			}
			if (!result.contains("|torrent=")) {
				newFsp.append("|").append("torrent=null.fsp");
			}
			if (!result.contains("|ts=")) {
			    // When sz exists, ts copies its value; otherwise both ts=0 and sz=0 are appended
			    // together.
			    newFsp.append("|").append("ts=").append(
                        result.contains("|sz=") ? extractUrlParam("sz=", "|", result) : new StringBuilder().append(0).append("|").append("sz=0").toString()
                );
			}
			if (!result.contains("|m=")) {
				newFsp.append("|").append("m=109725");
			}
			if (!result.contains("|vt=")) {
				newFsp.append("|").append("vt=0");
			}
			if (!result.contains("|crt=")) {
				newFsp.append("|").append("crt=0");
			}
			if (!result.contains("|idx=")) {
				newFsp.append("|").append("idx=1");
			}
			if (!result.contains("|jm=")) {
				newFsp.append("|");
				// isBlank(null) is true, so the else branch runs and jm is always written as jm=+.
				if (!isBlank(null)) {
					newFsp.append("jm=");
					String code = "";
					if (!isBlank(null)) {
						String[] captions = FunApplication.getInstance().getApplicationContext().getResources()
						.getStringArray(R.array.video_rate);
						if (((String) null).equals(captions[0])) {
							code = "S";
						} else if (((String) null).equals(captions[1])) {
							code = "+";
						} else if (((String) null).equals(captions[2])) {
							code = "@";
						} else if (((String) null).equals(captions[3])) {
							code = "D";
						} else if (((String) null).equals(captions[4])) {
							code = "L";
						} else if (((String) null).equals(captions[5])) {
							code = "L";
						}
					}
					newFsp.append(code);
				} else {
					newFsp.append("jm=").append("+");
				}
			}

			// The trim removes surrounding whitespace from the rebuilt string.
			result = newFsp.toString().trim();
			new StringBuilder("addLackFspField() finlaCompleteFsp =").append(result);
		}
		return result;
	}

	// 读取整个文件内容
	public static String readFile(String path) throws IOException {
		// Reads the whole file as text in the platform default charset, 1024 characters at a time;
		// both readers are closed even on failure.
		FileReader reader = null;
		StringBuffer buffer = new StringBuffer(1024);
		BufferedReader bufferedReader = null;
		try {
			reader = new FileReader(path);
			bufferedReader = new BufferedReader(reader);
			char[] chars = new char[1024];
			int read;
			while ((read = bufferedReader.read(chars)) != -1) {
				buffer.append(String.valueOf(chars, 0, read));
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
		return buffer.toString();
	}

	// 先读 eth0 的 MAC 地址，读不到时再读 wlan0
	public static String getMacAddress() {
		String mac = null;
		try {
			mac = readFile("/sys/class/net/eth0/address").toLowerCase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 17 characters is the "aa:bb:cc:dd:ee:ff" form, so the cut drops the trailing newline.
		if (!TextUtils.isEmpty(mac) && mac.length() >= 17) {
			mac = mac.substring(0, 17);
		} else {
			try {
				mac = readFile("/sys/class/net/wlan0/address").toLowerCase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(mac) && mac.length() >= 17) {
				mac = mac.substring(0, 17);
			}
		}
		return mac;
	}

	public static File collectAnrLog(AnrException error, String mac, String version) {
		String macPart;
		// An empty MAC becomes "xxxxxxxx" and colons are removed, so the value fits into a file
		// name.
		if (TextUtils.isEmpty(mac)) {
			macPart = "xxxxxxxx";
		} else {
			macPart = mac.replace(":", "");
		}
		if (TextUtils.isEmpty(version)) {
			version = "1.0.0.x";
		}
		// 清除旧的 ANR 日志
		File anrDir = new File("/sdcard/funtv/anr/");
		// Every earlier file in the output directory is deleted first, so only the newly produced
		// log remains there.
		if (anrDir.isDirectory()) {
			File[] oldFiles = anrDir.listFiles();
			if (oldFiles != null && oldFiles.length > 0) {
				for (File oldFile : oldFiles) {
					if (oldFile != null) {
						oldFile.delete();
					}
				}
			}
		}
		File result = null;
		File tracesDir = new File("/data/anr/");
		// The zip step is preferred, and the stack-trace file is written only when no zip file was
		// produced.
		if (tracesDir.exists() && tracesDir.isDirectory()) {
			File[] traces = tracesDir.listFiles();
			if (traces != null && traces.length > 0) {
				try {
					result = zipAnrFiles(traces, macPart, version);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// zipAnrFiles returns a file even when none of the traces ends in .txt, so the fallback
		// runs only when the trace directory is empty or zipping throws.
		if (result == null) {
			try {
				result = writeAnrTrace(error, macPart, version);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static File writeAnrTrace(AnrException error, String mac, String version) throws IOException {
		File dir = new File("/sdcard/funtv/anr/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names follow anr_<version>_<mac>_<millis>.txt, so each call makes a new file.
		File file = new File("/sdcard/funtv/anr/anr_" + version + "_" + mac + "_" + System.currentTimeMillis() + ".txt");
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
			if (error != null) {
				StackTraceElement[] stackTrace = error.getStackTrace();
				if (stackTrace != null && stackTrace.length > 0) {
					// One stack frame per line; a null error produces an empty file.
					for (int i = 0; i < stackTrace.length; i++) {
						stream.write((stackTrace[i] + "\n").getBytes());
					}
				}
			}
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return file;
	}

	// 把 .txt 格式的 ANR 日志打包成 zip
	public static File zipAnrFiles(File[] files, String mac, String version) throws IOException {
		ZipOutputStream zip = null;
		File zipFile;
		// A null or empty array returns null without creating anything.
		if (files != null && files.length > 0) {
			File dir = new File("/sdcard/funtv/anr/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				// Same naming as writeAnrTrace with a .zip extension.
				zipFile = new File("/sdcard/funtv/anr/anr_" + version + "_" + mac + "_" + System.currentTimeMillis() + ".zip");
				if (zipFile.exists()) {
					zipFile.delete();
				}
				zip = new ZipOutputStream(new FileOutputStream(zipFile));
				FileInputStream in = null;
				for (File file : files) {
					String absolutePath = file.getAbsolutePath();
					new StringBuilder(String.valueOf(absolutePath)).append(file.length());
					try {
						// Only existing files whose path ends in .txt are added, each under its
						// bare name.
						if (file != null && file.exists() && absolutePath != null && absolutePath.endsWith(".txt")) {
							in = new FileInputStream(file);
							zip.putNextEntry(new ZipEntry(file.getName()));
							// Contents are copied in 1204-byte chunks until read returns 0 or -1.
							byte[] buffer = new byte[1204];
							int read;
							while ((read = in.read(buffer)) > 0) {
								zip.write(buffer, 0, read);
							}
							zip.closeEntry();
						}
					} finally {
						if (in != null) {
							in.close();
						}
					}
				}
				zip.flush();
			} finally {
				if (zip != null) {
					zip.close();
				}
			}
		} else {
			zipFile = null;
		}
		return zipFile;
	}
	
	/**
	 * Cancels using an identical PendingIntent, which matches the one scheduleAuthAlarm
	 * registered.
	 */
	public static void cancelAuthAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createAuthPendingIntent(context);
		am.cancel(pi);
	}
	public static void scheduleAuthAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createAuthPendingIntent(context);
		// Fires once 5 minutes (300,000 ms) from now in wall-clock time and wakes the device if it
		// is asleep.
		am.set(AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis()+ 1000*60*5,
				pi);
	}
	public static PendingIntent createAuthPendingIntent(Context context)
	{
		Intent in = new Intent(context, OTTAuthService.class);
		// Request code -1 and FLAG_ONE_SHOT are used in both calls, so schedule and cancel refer
		// to the same pending intent.
		return PendingIntent.getService(context,
				-1,
				in,
				PendingIntent.FLAG_ONE_SHOT);
	}
	/**
	 * Scans rows from up to but not including to in one column for a value of 1; row indices
	 * outside the matrix are skipped and count as clear.
	 */
	public static boolean isColumnClear(final byte[][] matrix, int column, int from, int to) {
		boolean isEmpty = true;
		for (int i = from; i < to; i++) {
			if (i >= 0 && i < matrix.length && matrix[i][column] == 1) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}

	/**
	 * One-dimensional version: isRangeClear(new byte[]{0,1}, 0, 1) is true, and with to = 2 it is
	 * false.
	 */
	public static boolean isRangeClear(final byte[] array, int from, int to) {
		boolean isEmpty = true;
		for (int i = from; i < to; i++) {
			if (i >= 0 && i < array.length && array[i] == 1) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}

	// 连续 5 个及以上相同格子的罚分
	public static int countRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
		// Scans rows when horizontal and columns otherwise, with inner running along each line.
		int outer = isHorizontal ? matrix.getHeight() : matrix.getWidth();
		int inner = isHorizontal ? matrix.getWidth() : matrix.getHeight();
		byte[][] cells = matrix.getArray();
		int penalty = 0;
		for (int i = 0; i < outer; i++) {
			// Starting from -1 means that, for cells holding 0 or 1, the first cell of each line
			// begins a run of length 1.
			byte prevBit = -1;
			int runLength = 0;
			for (int j = 0; j < inner; j++) {
				byte bit;
				if (isHorizontal) {
					bit = cells[i][j];
				} else {
					bit = cells[j][i];
				}
				if (bit == prevBit) {
					runLength++;
				} else {
					if (runLength >= 5) {
						// A run of 5 scores 3 and each extra cell adds 1, so a run of 7 scores 5.
						penalty += runLength - 5 + 3;
					}
					runLength = 1;
					prevBit = bit;
				}
			}
			// A run that reaches the end of the line is scored here, since no differing cell
			// closed it.
			if (runLength >= 5) {
				penalty += runLength - 5 + 3;
			}
		}
		return penalty;
	}

	/**
	 * Bit 0 is the least significant, so isBitSet(0x08, 3) is true.
	 */
	public static boolean isBitSet(final byte value, final int bit)
	{
		return (value & (1 << bit)) != 0;
	}

	/**
	 * setBit(0x00, 3, true) gives 0x08, and setBit(0x0F, 0, false) gives 0x0E.
	 */
	public static byte setBit(byte bits, int bit, boolean isOn)
	{
		if(isOn){
			bits = (byte)(bits | (1 << bit));
		}else{
			bits = (byte)(bits & (~(1 << bit)));
		}
		return bits;
	}

	// 收藏分页查询，rangeJson 为 [offset, count]
	public static String getFavoritesPageJson(List<String> excludedIds, String rangeJson) {
		Object[] range;
		if (rangeJson == null) {
			range = null;
		} else {
			String trimmed = rangeJson.trim();
			if (trimmed.length() == 0) {
				range = null;
			} else {
				// The range must hold at least two elements, e.g. "[20,10]" means offset 20 and
				// count 10; a shorter array makes limits[1] throw.
				List<Object> parsed = JSON.parseArray(trimmed, Object.class);
				range = parsed.toArray(new Object[parsed.size()]);
			}
		}
		String[] limits;
		if (range == null) {
			// A missing or blank range gives "limit 0,0", which returns no rows.
			limits = new String[] { "0", "0" };
		} else {
			limits = new String[range.length];
			for (int i = 0; i < range.length; i++) {
				limits[i] = range[i] == null ? null : range[i].toString();
			}
		}
		// Exclusions are applied after the SQL limit, so a page can hold fewer items than
		// requested.
		JSONArray items = queryFavoritesExcluding(
				"select * from fun_favorite where user_id=? and is_del=0 order by operation_time desc limit ?,?",
				new String[] { FunHistoryDao.getUserId(), limits[0], limits[1] }, excludedIds);
		JSONObject result = new JSONObject();
		try {
			result.put("items", items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Live favorites of the current user with display type movie, newest first, wrapped as
	 * {"items": [...]}.
	 */
	public static String getMovieFavoritesJson() {
		JSONArray items = queryFavorites(
				"select * from fun_favorite where display_type = 'movie'  and user_id=? and is_del=0 order by operation_time desc",
				new String[] { FunHistoryDao.getUserId() });
		JSONObject result = new JSONObject();
		try {
			result.put("items", items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * The complementary set, every display type except movie, in the same format.
	 */
	public static String getNonMovieFavoritesJson() {
		JSONArray items = queryFavorites(
				"select * from fun_favorite where display_type <> 'movie' and user_id=? and is_del=0 order by operation_time desc",
				new String[] { FunHistoryDao.getUserId() });
		JSONObject result = new JSONObject();
		try {
			result.put("items", items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Runs the query and skips rows whose media id (column 1) is in excludedIds. Each remaining
	 * row becomes a JSON item with columns 3 to 5, a picture URL and a detail-page action.
	 */
	public static JSONArray queryFavoritesExcluding(String sql, String[] args, List<String> excludedIds) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		JSONArray items = new JSONArray();
		try {
			cursor = db.rawQuery(sql, args);
			String[] columnNames = cursor.getColumnNames();
			while (cursor != null && cursor.moveToNext()) {
				boolean excluded = false;
				// A linear scan per row; with n rows and m excluded ids that is n * m comparisons.
				Iterator<String> iterator = excludedIds.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().equals(cursor.getString(1))) {
						excluded = true;
						break;
					}
				}
				if (excluded) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put(columnNames[1], cursor.getString(1));
				for (int i = 3; i < 6; i++) {
					item.put(columnNames[i], cursor.getString(i));
				}
				String mediaId = cursor.getString(1);
				// Rows with the special origin get their picture URL from a hash of the media id,
				// plus the stored stamp in column 8 when it is not empty; other origins use the
				// URL stored in column 9.
				if ("obrilor".equals(cursor.getString(10))) {
					String picStamp = cursor.getString(8);
					String hash = ImageDownloadHandler.calculateHashForPicture(mediaId);
					if (picStamp.length() == 0) {
						item.put("s_pic_url", String.format(HttpUrl.getPictureUrl(), hash, mediaId));
					} else {
						item.put("s_pic_url",
								String.format(HttpUrl.getPictureWithStampUrl(), hash, mediaId, picStamp));
					}
					item.put("action_data", String.format(HttpUrl.getFunMediaUrl(), mediaId));
				} else {
					item.put("s_pic_url", cursor.getString(9));
					item.put("action_data", String.format(HttpUrl.getSohuMediaUrl(), mediaId));
				}
				item.put("action_type", "@media_detail_page");
				item.put("item_style", "home_history_favorite");
				item.put(columnNames[10], cursor.getString(10));
				// This query path adds the style field, which queryFavorites leaves out.
				item.put("style", "favorite");
				items.put(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Same row-to-JSON mapping as queryFavoritesExcluding, without exclusions and without the
	 * style field.
	 */
	public static JSONArray queryFavorites(String sql, String[] args) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		JSONArray items = new JSONArray();
		try {
			cursor = db.rawQuery(sql, args);
			String[] columnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				JSONObject item = new JSONObject();
				item.put(columnNames[1], cursor.getString(1));
				for (int i = 3; i < 6; i++) {
					item.put(columnNames[i], cursor.getString(i));
				}
				String mediaId = cursor.getString(1);
				if ("obrilor".equals(cursor.getString(10))) {
					String picStamp = cursor.getString(8);
					String hash = ImageDownloadHandler.calculateHashForPicture(mediaId);
					if (picStamp.length() == 0) {
						item.put("s_pic_url", String.format(HttpUrl.getPictureUrl(), hash, mediaId));
					} else {
						item.put("s_pic_url",
								String.format(HttpUrl.getPictureWithStampUrl(), hash, mediaId, picStamp));
					}
					item.put("action_data", String.format(HttpUrl.getFunMediaUrl(), mediaId));
				} else {
					item.put("s_pic_url", cursor.getString(9));
					item.put("action_data", String.format(HttpUrl.getSohuMediaUrl(), mediaId));
				}
				item.put(columnNames[10], cursor.getString(10));
				item.put("action_type", "@media_detail_page");
				item.put("item_style", "home_history_favorite");
				items.put(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return items;
	}

	// 查询是否已收藏，必要时更新图片时间戳
	public static boolean checkFavorite(String mediaId, String url, String origin) {
		// Returns true when a live row exists for the media id, user and origin; for the special
		// origin it also syncs the stored stamp with the URL's query part.
		boolean found = true;
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String userId = FunHistoryDao.getUserId();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_favorite WHERE media_id=? and user_id=? and is_del=0 and origin=?",
					new String[] { mediaId, userId, origin });
			if (cursor == null || !cursor.moveToNext()) {
				return false;
			}
			// Other origins, or URLs without '?', return true without touching the row.
			if (!"obrilor".equals(origin) || !url.contains("?")) {
				return found;
			}
			// For "pic.jpg?123" the stamp is "123", and it is written to column 8 only when it
			// differs.
			String[] parts = url.split("\\?");
			if (!parts[1].equals(cursor.getString(8))) {
				db.execSQL("UPDATE fun_favorite SET time_stamp=? WHERE media_id=? AND user_id=? and is_del=0 and origin=?",
						new Object[] { parts[1], mediaId, userId, origin });
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return found;
	}

	/**
	 * Inserts a live favorite for the current user unless one already exists, with the time in
	 * seconds and both status columns at 0.
	 */
	public static void addFavorite(String mediaId, String nameCn, String displayType, String picUrl, String origin) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String userId = FunHistoryDao.getUserId();
		String timeStamp;
		// For the special origin the picture URL is not stored; only its query part is kept as the
		// stamp, and the full URL is rebuilt from the media id when read.
		if ("obrilor".equals(origin)) {
			if (picUrl.contains("?")) {
				timeStamp = picUrl.split("\\?")[1];
				picUrl = "";
			} else {
				picUrl = "";
				timeStamp = "";
			}
		} else {
			timeStamp = "";
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_favorite WHERE media_id=? and user_id=? and is_del=0 and origin=? ",
					new String[] { mediaId, userId, origin });
			if (cursor != null && !cursor.moveToNext()) {
				db.execSQL("INSERT OR REPLACE INTO fun_favorite VALUES(null,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { mediaId, userId, System.currentTimeMillis() / 1000L, nameCn, displayType,
								0, 0, timeStamp, picUrl, origin });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	public static void removeFavorite(String mediaId, String origin) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Soft delete: the row stays with is_del 1 and ucs_status 0, so getUnsyncedFavorites
			// can report the removal before commitFavoriteSync purges it.
			db.execSQL("UPDATE fun_favorite SET is_del=1, ucs_status=0 where media_id=? and user_id=? and origin=?",
					new String[] { mediaId, FunHistoryDao.getUserId(), origin });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 未同步的收藏记录
	public static JSONArray getUnsyncedFavorites(String virtualUser) {
		// Collects every row with ucs_status 0, deleted ones included, tagged with the given user
		// value, as the upload set for a sync.
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		JSONArray items = new JSONArray();
		try {
			// No is_del filter here, so soft-deleted rows are uploaded as deletions.
			cursor = db.rawQuery("SELECT * FROM fun_favorite WHERE ucs_status=0", null);
			String[] columnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				JSONObject item = new JSONObject();
				for (int i = 1; i < 6; i++) {
					item.put(columnNames[i], cursor.getString(i));
				}
				item.put(columnNames[7], cursor.getString(7));
				item.put(columnNames[9], cursor.getString(9));
				item.put(columnNames[10], cursor.getString(10));
				item.put("virtual_user", virtualUser);
				items.put(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return items;
	}

	// 未登录用户的收藏记录
	public static JSONArray getLocalFavorites() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		JSONArray items = new JSONArray();
		try {
			// Rows with an empty user id are favorites saved without a user, and only live ones
			// are returned.
			cursor = db.rawQuery("SELECT * FROM fun_favorite WHERE user_id=? AND is_del=0",
					new String[] { "" });
			String[] columnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				JSONObject item = new JSONObject();
				for (int i = 1; i < 6; i++) {
					item.put(columnNames[i], cursor.getString(i));
				}
				item.put(columnNames[7], cursor.getString(7));
				item.put(columnNames[9], cursor.getString(9));
				item.put(columnNames[10], cursor.getString(10));
				items.put(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * Inserts each element as a local favorite (empty user id) when no row with the same media id
	 * and origin exists; a bad element is skipped and the loop continues.
	 */
	public static void importLocalFavorites(JSONArray array) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (int i = 0; i < array.length(); i++) {
			Cursor cursor = null;
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				// Elements without an origin key default to the special origin and an empty
				// picture URL; elements with an origin must also carry picurl.
				String origin = "obrilor";
				String picUrl = "";
				if (jsonObject.has("origin")) {
					origin = jsonObject.getString("origin");
					picUrl = jsonObject.getString("picurl");
				}
				cursor = db.rawQuery("SELECT * FROM fun_favorite WHERE media_id=? and user_id=? and origin=?",
						new String[] { jsonObject.getString("media_id"), "", origin });
				if (cursor != null && !cursor.moveToNext()) {
					db.execSQL("INSERT OR REPLACE INTO fun_favorite VALUES(null,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { jsonObject.getString("media_id"), "",
									jsonObject.getInt("operation_time"),
									jsonObject.getString("name_cn"), jsonObject.getString("display_type"),
									1, 0, "", picUrl, origin });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
	}

	// 删除已标记删除的收藏，并把其余收藏标记为已同步
	public static void commitFavoriteSync() {
		// Purges rows marked deleted, then marks every remaining row as synced; the separate try
		// blocks let the update run even if the delete fails.
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from fun_favorite where is_del=?", new Object[] { 1 });
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db.execSQL("UPDATE fun_favorite SET ucs_status=?", new Object[] { 1 });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges one server favorite into the current user's rows, inserting it or raising
	 * operation_time when the incoming value is newer.
	 */
	public static void mergeFavorite(JSONObject object) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String userId = FunHistoryDao.getUserId();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_favorite WHERE media_id=? AND user_id=? AND is_del=0 AND origin=?",
					new String[] { object.getString("media_id"), userId, object.getString("origin") });
			if (cursor != null && cursor.moveToNext()) {
				// Column 3 is operation_time, so the later of the two timestamps wins.
				if (cursor.getInt(3) < object.getInt("operation_time")) {
					db.execSQL("UPDATE fun_favorite SET operation_time=? where media_id=? and user_id=? and is_del=0 and origin=?",
							new Object[] { object.getInt("operation_time"),
									object.getString("media_id"), userId, object.getString("origin") });
				}
			} else {
				db.execSQL("INSERT OR REPLACE INTO fun_favorite VALUES(null,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { object.getString("media_id"), userId,
								object.getInt("operation_time"), object.getString("name_cn"),
								object.getString("display_type"), 1, 0, "",
								object.getString("picurl"), object.getString("origin") });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	// 把未登录时的收藏合并到当前用户
	public static void mergeLocalFavorites() {
		// Copies each live local favorite to the current user, inserting missing ones and raising
		// operation_time on existing ones; the local rows themselves are kept.
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String userId = FunHistoryDao.getUserId();
		Cursor cursor = null;
		Cursor userCursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_favorite WHERE user_id=? AND is_del=0",
					new String[] { "" });
			while (cursor != null && cursor.moveToNext()) {
				userCursor = db.rawQuery("SELECT * FROM fun_favorite WHERE media_id=? AND user_id=? AND is_del=0 AND origin=?",
						new String[] { cursor.getString(1), userId, cursor.getString(10) });
				// Inserted copies get 0 in both status columns, so they count as unsynced and are
				// uploaded on the next sync.
				if (userCursor != null && !userCursor.moveToNext()) {
					db.execSQL("INSERT OR REPLACE INTO fun_favorite VALUES(null,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { cursor.getString(1), userId, cursor.getInt(3), cursor.getString(4),
									cursor.getString(5), 0, 0, cursor.getString(8),
									cursor.getString(9), cursor.getString(10) });
					continue;
				}
				// A newer local time overwrites the user's row and clears ucs_status, so the
				// change is uploaded again.
				if (cursor.getInt(3) > userCursor.getInt(3)) {
					db.execSQL("UPDATE fun_favorite SET operation_time=?, ucs_status=? where media_id=? and user_id=? and is_del=0 and origin=?",
							new Object[] { cursor.getInt(3), 0, cursor.getString(1), userId,
									cursor.getString(10) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (userCursor != null) {
				userCursor.close();
			}
		}
	}

	/**
	 * Soft-deletes all movie favorites of the current user and marks them unsynced.
	 */
	public static void deleteMovieFavorites() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE fun_favorite SET is_del=1, ucs_status=0 where display_type = 'movie' and user_id=?",
					new String[] { FunHistoryDao.getUserId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft-deletes every non-movie favorite of the current user in the same way.
	 */
	public static void deleteNonMovieFavorites() {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE fun_favorite SET is_del=1, ucs_status=0 where display_type <> 'movie' and user_id=?",
					new String[] { FunHistoryDao.getUserId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the given user has at least one live favorite; query errors give false.
	 */
	public static boolean hasFavorites(String userId) {
		FunDatabaseHelper dbHelper = FunDatabaseHelper
				.getInstance(FunApplication.getInstance());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			int count;
			try {
				cursor = db.rawQuery("select count(*) from fun_favorite where is_del=0 and user_id=?",
						new String[] { userId });
				if (cursor == null || !cursor.moveToNext()) {
					return false;
				}
				count = cursor.getInt(0);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return count > 0;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}


}
