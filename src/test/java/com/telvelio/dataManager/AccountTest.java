/*
 * Runs the account jobs that the game calls on WebDataManager once the launcher is up. Each job
 * gets a callback text such as personal.onLogin(replaceData), and the test reads the answer back
 * with GameScripts.waitFor and arg from the queued script that starts with that call. Login,
 * buying, VIP pictures and the questionnaire are checked against the account store in
 * DiskBasedCache, against shared preferences and against the requests that the account host
 * received.
 */
package com.telvelio.dataManager;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;
import static com.telvelio.dataManager.Accounts.decode;
import static com.telvelio.dataManager.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milavia.tv.R;
import com.milavia.tv.utils.report.Reports;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import org.cocos2dx.javascript.AccountQuestionDialog;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountRoutes;
import stubserver.BackEnd;
import unnamed.DiskBasedCache;
import unnamed.QuestionnaireTask;

/** The personal centre, buying, VIP and questionnaire jobs as the game calls them once the launcher runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScalingBitmapShadow.class)
public class AccountTest {
	/**
	 * Base of the URLs that the decoded savePath values must match.
	 */
	private static final String API = "http://ott-api.example";

	@Before
	public void startLauncher() throws Exception {
		// Runs before every test so that each test starts with the launcher up.
		Accounts.startLauncher();
	}

	/** Wakes the pay-state poller (cocosCheckPayState's runnable) from its 10 s sleep, so that it asks at once. */
	private static void wakePoller() throws Exception {
		// Retries until it finds and interrupts a sleeping thread that runs code nested in
		// cocosCheckPayState.
		until(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				StackTraceElement[] frames = thread.getValue();
				// Only threads whose top frame is a sleep are searched, and frames from index 1 on
				// are its callers. i < length is tested first, so an empty stack never reads
				// frames[0].
				for (int i = 1; i < frames.length && frames[0].getMethodName().startsWith("sleep"); i++) {
					try {
						// The class is loaded without initialising it, through the loader of the
						// program's classes. getEnclosingMethod names the method that declares an
						// anonymous or local class, which is how the poller's runnable is
						// recognised.
						Method poll = Class.forName(frames[i].getClassName(), false, WebDataManager.class.getClassLoader()).getEnclosingMethod();
						if (poll != null && "cocosCheckPayState".equals(poll.getName())) {
							thread.getKey().interrupt();
							return true;
						}
					} catch (ClassNotFoundException e) {
						// not one of the program's classes
					}
				}
			}
			return false;
		});
	}

	@Test
	public void loginQrCodeThenPollingWaitsUntilThePhoneSignsInAndLogoutForgetsTheAccount() throws Exception {
		// No account is stored yet, so the answer must carry login false and the QR login URL for
		// the current token.
		WebDataManager.cocosGetLoginJsonStringInPersonalCenter("personal.onLogin(replaceData)");
		JSONObject qr = (JSONObject) arg(waitFor("personal.onLogin("));
		assertFalse(qr.getBooleanValue("login"));
		String token = ConstantUtil.getLoginQrcode();
		assertEquals(API + "/ajax/tv/qrlogin?qrcode=" + token, decode(qr.getString("savePath")));

		// Asks for the login state before the phone signs in. After at least one request,
		// dismissing the QR code must leave the account table empty.
		WebDataManager.cocosGetAccountLoginState("-1", "personal.onVip(replaceData)");
		Reports.await(AccountRoutes.HOST, "/ajax/tv/login_state", 1);
		WebDataManager.cocosDismissLoginQRCode();
		assertTrue(DiskBasedCache.isAccountTableEmpty());

		// Signs the token in as Ann on the account host. The next state query must then store the
		// account and answer with its name and a home URL that carries the new sso token.
		String accountId = AccountRoutes.signIn(token, "Ann");
		WebDataManager.cocosGetAccountLoginState("-1", "personal.onVip(replaceData)");
		JSONObject vip = (JSONObject) arg(waitFor("personal.onVip("));
		assertEquals(accountId, DiskBasedCache.getAccountId());
		assertEquals("Ann", vip.getJSONObject("message").getJSONObject("msg").getString("account_name"));
		assertTrue(vip.getBooleanValue("login"));
		assertEquals(API + "/home?sso_token=" + DiskBasedCache.getSsoToken(), decode(vip.getString("savePath")));

		// Logout must empty the account table and set NoShowSyncDialog.
		WebDataManager.cocosAccountQuit();
		until(DiskBasedCache::isAccountTableEmpty);
		until(() -> FuntvSharedPreferences.getInstance().getStateFromSharePreference("NoShowSyncDialog"));
	}

	@Test
	public void buyingShowsBalanceVipPictureAndPayQrCodeAndPollingAnswersOnlyOncePaid() throws Exception {
		// the launcher's start fetched the VIP pictures
		String[] pictures = {"vipfree.png", "viphalf.png", "vipexclusive.png"};
		// until retries each check, so the pictures may still arrive after the test has begun.
		for (String picture : pictures) {
			until(() -> new File(ConstantUtil.getCompPath() + "vip", picture).exists());
		}
		until(() -> FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_free") == 1500000001L);
		// Before login, the answer points at the login page for media 301, and type 3 is expected
		// to pick viphalf.png.
		WebDataManager.cocosBuyMedia("301", 3, "detail.onBuy(replaceData)");
		JSONObject login = (JSONObject) arg(waitFor("detail.onBuy("));
		assertFalse(login.getBooleanValue("login"));
		assertTrue(decode(login.getString("savePath")).endsWith("&mediaid=301"));
		assertTrue(login.getString("vipPath").endsWith("vip/viphalf.png"));
		String accountId = Accounts.logIn("Bob");

		WebDataManager.cocosBuyMedia("301", 3, "detail.onBuy(replaceData)");
		JSONObject buy = (JSONObject) arg(waitFor("detail.onBuy("));
		assertTrue(buy.getBooleanValue("login"));
		assertEquals(0, buy.getJSONObject("balance").getJSONObject("msg").getIntValue("balance"));
		assertTrue(buy.getString("vipPath").endsWith("vip/viphalf.png"));
		assertEquals(API + "/ajax/tv/pay?mediaid=301&sso_token=" + DiskBasedCache.getSsoToken(), decode(buy.getString("savePath")));

		// The poller sleeps 10 s between asks, and each wake makes it ask at once: first while
		// unpaid, then after setPaid.
		WebDataManager.cocosCheckPayState("301", "detail.onPaid(replaceData)");
		wakePoller();
		Reports.await(AccountRoutes.HOST, "/ajax/tv/pay_state", 1);
		AccountRoutes.setPaid(accountId, "301");
		wakePoller();
		JSONObject paid = (JSONObject) arg(waitFor("detail.onPaid("));
		assertEquals("valid", paid.getJSONObject("status").getString("payState"));
		// Once paid, the poller must stop checking, and it must have made at least two pay state
		// requests.
		assertTrue(ConstantUtil.isStopCheckPayState());
		assertTrue(BackEnd.start().received(AccountRoutes.HOST, "/ajax/tv/pay_state").size() >= 2);
		// Reads the list under its lock because the poller thread may add scripts meanwhile. The
		// paid answer has already been taken by waitFor, so any other onPaid script would mean the
		// unpaid ask also answered.
		synchronized (Cocos2dxJavascriptJavaBridge.SCRIPTS) {
			for (String script : Cocos2dxJavascriptJavaBridge.SCRIPTS) {
				assertFalse(script, script.startsWith("detail.onPaid("));
			}
		}
	}

	@Test
	public void buyingStillAnswersWhenTheVipPictureCannotBeFetched() throws Exception {
		until(() -> FuntvSharedPreferences.getInstance().getTimeFromSharePreference("vip_half") == 1500000002L);
		// a newer VIP picture that the image server does not have
		DiskBasedCache.saveVipInfo(ConstantUtil.VIP_HALF_TAG, "http://img.example/missing/viphalf.png", 1500000009L, DiskBasedCache.getVipMd5(ConstantUtil.VIP_HALF_TAG));
		WebDataManager.cocosBuyMedia("302", ConstantUtil.VIP_HALF_TAG, "detail.onBuy(replaceData)");
		JSONObject login = (JSONObject) arg(waitFor("detail.onBuy("));
		assertTrue(decode(login.getString("savePath")).endsWith("&mediaid=302"));
		// The answer must still arrive even though its vipPath names a file that does not exist.
		assertFalse(new File(login.getString("vipPath")).exists());
	}

	@Test
	public void questionnaireIsFetchedAndItsQrDialogShownOnItsOwnScreenOnce() throws Exception {
		// as DownloadJson.getAccountQuestionnaire runs it, 5 s after the launcher's init
		new QuestionnaireTask(DownloadJson.getUrlWithChannel(HttpUrl.getQuestionnaireUrl())).run();
		assertTrue(ConstantUtil.isShowDialog());

		// Screen 1 must show no dialog; only screen 2 shows the questionnaire's dialog.
		WebDataManager.cocosShouldShowDialog(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		WebDataManager.cocosShouldShowDialog(2);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AccountQuestionDialog && dialog.isShowing());
		assertEquals("Tell us about your TV", ((TextView) dialog.findViewById(R.id.qr_dialog_title)).getText().toString());
		assertTrue(((ImageView) dialog.findViewById(R.id.qr_dialog_image)).getDrawable() != null);
		assertEquals(API + "/survey/7?type=apk", decode(AccountQuestionnaire.getQrcodeSavePathName()));
		// Showing the dialog must send a pop stat with result 1 and clear the show flag, so the
		// dialog is shown only once.
		assertEquals("1", Reports.stat("/ott/pop").params.get("result"));
		assertFalse(ConstantUtil.isShowDialog());
	}
}
