/*
 * Runs the authentication service under Robolectric against a stub back end. Each test starts the
 * service with an intent and pumps the main looper until the service stops itself. It then checks
 * three results: the requests the stub received on the authenticate path, the auth state the
 * service saved in shared preferences, and the single alarm it scheduled. setUp starts the stub
 * and clears its received log, and the busy count set on the stub routes decides how many extra
 * tries the service makes.
 */
package com.milavia.tv.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cocos.funtv.FunApplication;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.AuthRoutes;
import stubserver.BackEnd;
import unnamed.DiskBasedCache;

@RunWith(RobolectricTestRunner.class)
public class OTTAuthServiceTest {
	/**
	 * Path that check filters the stub's received requests by, together with the ott-api.example
	 * host.
	 */
	private static final String AUTH = "/ottauth-service/common/v1/api/authenticate";
	private BackEnd backEnd;
	private FunApplication app;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		app = FunApplication.getInstance();
	}

	/** Starts the service with the intent, as Android does, and runs it until it stops itself; returns the requests it sent. */
	private List<BackEnd.Request> check(Intent intent) throws Exception {
		// startCommand(0, 1) delivers the intent with start id 1 right after create, as the system
		// does when it starts a service.
		ServiceController<OTTAuthService> service = Robolectric.buildService(OTTAuthService.class, intent).create().startCommand(0, 1);
		// Each pass idles the main looper and then sleeps 20 ms of real time, so the service gets
		// time to reach stopSelf; after ten seconds the assertion fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!shadowOf(service.get()).isStoppedBySelf()) {
			assertTrue("the check did not finish", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The service is destroyed before the requests are read, so a later check in the same test
		// builds a fresh instance.
		service.destroy();
		return backEnd.received("ott-api.example", AUTH);
	}

	private int savedState() {
		// -1 comes back only when the key was never written, which tells a missing answer apart
		// from the 0 the busy test expects.
		return app.getSharedPreferences("com.milavia.tv.auth.pref", Context.MODE_MULTI_PROCESS).getInt("com.milavia.tv.auth.pref.auth", -1);
	}

	private ShadowAlarmManager.ScheduledAlarm authAlarm() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Exactly one alarm must exist, so a second check has to replace the earlier alarm rather
		// than add another.
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	@Test
	public void theAnswerIsSavedAndTheNextCheckArmedAndABusyServerIsAskedAgain() throws Exception {
		long start = System.currentTimeMillis();
		List<BackEnd.Request> asked = check(new Intent(app, OTTAuthService.class));
		assertEquals(1, asked.size());
		assertEquals(String.valueOf(DiskBasedCache.getMacAddress()), asked.get(0).params.get("devId"));
		assertEquals(AuthRoutes.NOT_AUTHORIZED, savedState());
		ShadowAlarmManager.ScheduledAlarm alarm = authAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger must be five minutes after the check: with a start at T it must lie between
		// T + 300000 and now + 300000 ms.
		assertTrue(alarm.triggerAtTime >= start + 5 * 60 * 1000 && alarm.triggerAtTime <= System.currentTimeMillis() + 5 * 60 * 1000);

		// the alarm starts the next check; the server is busy twice
		backEnd.clearReceived();
		AuthRoutes.busy(2);
		// Two busy answers plus the final reply make three requests to the authenticate path.
		assertEquals(3, check(shadowOf(alarm.operation).getSavedIntent()).size());
		assertEquals(AuthRoutes.NOT_AUTHORIZED, savedState());
		authAlarm();
	}

	@Test
	public void aServerThatStaysBusyIsAskedSixTimesThenTheCheckEndsWithNoCode() throws Exception {
		AuthRoutes.busy(100);
		try {
			// With the stub busy for 100 requests, the service stops after six tries.
			assertEquals(6, check(new Intent(app, OTTAuthService.class)).size());
		} finally {
			// Reset in finally so the busy count cannot carry into other tests.
			AuthRoutes.busy(0);
		}
		// 0 rather than -1 shows that a state is still saved when the tries run out.
		assertEquals(0, savedState());
		authAlarm();
	}
}
