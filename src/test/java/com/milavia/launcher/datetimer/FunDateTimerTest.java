package com.milavia.launcher.datetimer;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackEnd;
import unnamed.TimeObserver;

@RunWith(RobolectricTestRunner.class)
public class FunDateTimerTest {
	private static final String TIME = "launcher.eventCenter.onTimeUpdated(";
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		Field instance = FunDateTimer.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void loadDateTimeSendsTheServerTimeAndAgainOnEachTick() {
		SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
		date.setTimeZone(TimeZone.getTimeZone(FunDateTimer.DEFAULT_TIME_ZONE));
		FunDateTimer.loadDateTime("loop");
		JSONObject first = (JSONObject) arg(waitFor(TIME));
		assertEquals(date.format(new Date()), first.getString("date"));
		assertTrue(first.getString("time"), first.getString("time").matches("\\d{1,2}:\\d\\d"));
		assertEquals(1, backEnd.received("ott-api.example", "/api/v2/get_timestamp").size());

		final List<String> shown = new ArrayList<String>();
		FunDateTimer.getInstance(RuntimeEnvironment.getApplication()).setObserver(new TimeObserver() {
			@Override
			public void setTimeText(String timeText) {
				shown.add(timeText);
			}
		});
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		JSONObject tick = (JSONObject) arg(waitFor(TIME));
		assertEquals(first.getString("date"), tick.getString("date"));
		assertEquals(1, shown.size());
		assertEquals(tick.getString("time"), shown.get(0));
	}
}
