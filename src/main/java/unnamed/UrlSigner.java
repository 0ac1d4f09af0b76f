/*
 * Builds a weather API URL and signs it. The key is an HMAC-SHA1 of the whole public URL under the
 * private key, Base64-encoded without line wrapping. getNonce supplies a timestamp at minute
 * resolution as the date parameter, so the signature changes every minute.
 */
package unnamed;

import android.util.Base64;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 天气接口地址签名：公开部分用私钥做HmacSHA1，Base64后作为key参数附在地址后
 */
public final class UrlSigner {
	private static final String WEATHER_URL = "http://weather-api.example/data/";

	public static String getNonce() {
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
	}

	public static String buildSignedUrl(String areaId, String type, String nonce, String appId, String privateKey) {
		String publicUrl = WEATHER_URL + "?areaid=" + areaId + "&type=" + type + "&date=" + nonce + "&appid=" + appId;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(privateKey.getBytes("UTF-8"), "HmacSHA1"));
			String key = Base64.encodeToString(mac.doFinal(publicUrl.getBytes("UTF-8")), Base64.NO_WRAP);
			// URL-encoding keeps the Base64 characters +, / and = intact as a query value.
			return publicUrl + "&key=" + URLEncoder.encode(key, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the unsigned URL is returned, without a key parameter.
			return publicUrl;
		}
	}
}
