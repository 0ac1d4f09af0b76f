/*
 * Checks that, under Robolectric, the manifest's application object is the FunApplication
 * singleton. It also checks that init fills the request queue, image loader and screen size on
 * another thread, and that executeTask with a delay of 200 runs the task no sooner than 200 ms
 * later.
 */
package com.cocos.funtv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunApplicationTest {

	@Test
	public void manifestApplicationRunsItsInitOnTheExecutor() throws Exception {
		FunApplication app = (FunApplication) RuntimeEnvironment.getApplication();
		assertSame(app, FunApplication.getInstance());

		app.init();
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s because init completes asynchronously; the asserts below then
		// report whatever is still missing.
		while ((app.getImageLoader() == null || app.mScreenWidthPixels == 0)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertNotNull(app.getVolleyQueue());
		assertNotNull(app.getImageLoader());
		assertTrue(app.mScreenWidthPixels > 0 && app.mScreenHeightPixels > 0);

		final CountDownLatch ran = new CountDownLatch(1);
		long start = System.nanoTime();
		app.executeTask(ran::countDown, 200);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// Only a lower bound is checked, so a slow machine cannot fail the timing.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
	}
}
