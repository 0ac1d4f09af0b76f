/*
 * Checks that the player factory is a single instance: a type of 0 or a null activity gives null,
 * and the first valid type decides which player is made. Later calls with other types get the same
 * factory and the same player, and only destory() lets a new type take effect.
 */
package com.obrilor.player.play.call;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrilor.play.interfaces.IPlayerInterface;
import com.obrilor.player.play.funshionplayer.VideoViewPlayer;
import com.sohu.player.adapter.CalmeLiaPlayerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObrilorPlayerFactoryTest {

	@Test
	public void firstValidTypeMakesTheOnlyPlayerUntilDestroyed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Destroys any factory left from an earlier test, so that type 3 below is the first valid
		// type.
		ObrilorPlayerFactory.getInstance(activity, 1).destory();
		assertNull(ObrilorPlayerFactory.getInstance(activity, 0));
		assertNull(ObrilorPlayerFactory.getInstance(null, 1));

		ObrilorPlayerFactory factory = ObrilorPlayerFactory.getInstance(activity, 3);
		IPlayerInterface partner = factory.createFSPlayer(3);
		assertTrue(partner instanceof CalmeLiaPlayerAdapter);
		assertSame(factory, ObrilorPlayerFactory.getInstance(activity, 1));
		assertSame(partner, factory.createFSPlayer(1));

		factory.destory();
		assertTrue(ObrilorPlayerFactory.getInstance(activity, 2).createFSPlayer(2) instanceof VideoViewPlayer);
	}
}
