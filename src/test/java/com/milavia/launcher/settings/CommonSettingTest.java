/*
 * Checks two independent CommonSetting flags, and JavascriptJavaConstants.syncConstants, which
 * rewrites a JSON object of constants sent by the game.
 */
package com.milavia.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavia.launcher.constants.JavascriptJavaConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonSettingTest {

	@Test
	public void favouritesAndAutoBootAreKeptApart() {
		// Before anything is set, favourites are on and auto boot is off; changing both afterwards
		// shows neither flag overwrites the other.
		assertTrue(CommonSetting.getFavoriteStatus());
		assertFalse(CommonSetting.isAutoBoot());
		CommonSetting.setAutoBoot(true);
		CommonSetting.setFavoriteStatus(false);
		assertTrue(CommonSetting.isAutoBoot());
		assertFalse(CommonSetting.getFavoriteStatus());
	}

	@Test
	public void constantsSyncOverwritesTheGamesValuesAndKeepsItsOwnKeys() {
		// STORAGE_USB is rewritten from 0 to 1 while the unknown key x passes through; text that
		// is not valid JSON comes back unchanged.
		assertEquals("{\"STORAGE_USB\":1,\"x\":7}", JavascriptJavaConstants.syncConstants("{\"STORAGE_USB\":0,\"x\":7}"));
		assertEquals("{STORAGE_USB", JavascriptJavaConstants.syncConstants("{STORAGE_USB"));
	}
}
