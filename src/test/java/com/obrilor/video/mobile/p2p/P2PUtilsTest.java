/*
 * Checks play rates from fsp URLs: 1200 matches 9216000 × 8 / 60 / 1024 whether td is last or
 * followed by another field, and a URL without td gives the default rate.
 */
package com.obrilor.video.mobile.p2p;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PUtilsTest {

	@Test
	public void playRateComesFromSizeAndDurationWhereverTheyStand() {
		assertEquals(1200, P2PUtils.getP2PUrlPlayRate("fsp://AB12|sz=9216000|td=60|mn=x"));
		assertEquals(1200, P2PUtils.getP2PUrlPlayRate("fsp://AB12|sz=9216000|td=60"));
		assertEquals(P2PUtils.DEFAULT_PLAY_RATE, P2PUtils.getP2PUrlPlayRate("fsp://AB12|sz=9216000|"));
	}
}
