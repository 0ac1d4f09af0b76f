package com.telvelio.dataManager;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.cocos2dx.javascript.Launcher;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import stubserver.AccountRoutes;
import stubserver.BackEnd;
import unnamed.FreshDatabase;

/** The personal centre's login as the game drives it, and the QR codes it shows. */
public final class Accounts {

	/** Starts the launcher as Android does in a new process: its preferences and database open afresh. */
	public static void startLauncher() throws Exception {
		BackEnd.start().clearReceived();
		Field prefs = FuntvSharedPreferences.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		FreshDatabase.open();
		Launcher.start();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
	}

	public static void until(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The text of the QR code in the picture file. */
	public static String decode(String path) throws Exception {
		BufferedImage image = ImageIO.read(new File(path));
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}

	/** Shows the login QR code, signs the user in with it on the phone and polls until the TV has the account; returns its id. */
	public static String logIn(String name) {
		WebDataManager.cocosGetLoginJsonStringInPersonalCenter("personal.onLogin(replaceData)");
		waitFor("personal.onLogin(");
		String accountId = AccountRoutes.signIn(ConstantUtil.getLoginQrcode(), name);
		WebDataManager.cocosGetAccountLoginState("-1", "personal.onVip(replaceData)");
		JSONObject vip = (JSONObject) arg(waitFor("personal.onVip("));
		if (!accountId.equals(vip.getJSONObject("message").getJSONObject("msg").getString("account_id"))) {
			throw new AssertionError(vip);
		}
		return accountId;
	}
}
