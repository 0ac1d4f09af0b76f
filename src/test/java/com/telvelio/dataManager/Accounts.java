package com.telvelio.dataManager;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.AccountRoutes;

/** The personal centre's login as the game drives it, and the QR codes it shows. */
public final class Accounts {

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
