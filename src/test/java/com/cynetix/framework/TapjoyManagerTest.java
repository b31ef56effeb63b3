/*
 * Robolectric tests of TapjoyManager against the TapjoyConnect stub, whose completeOffer call
 * credits points from the test. Credited points reach the engine once as "getUpdatedTapjoyPoints
 * N" and are then spent, so a later query reports nothing. The offer wall opens only once
 * initTapjoy has run.
 */
package com.cynetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TapjoyManagerTest
{
	private ActivityController<? extends GameActivity> mGame;

	@Before
	public void startFresh() throws Exception
	{
		// A new process: Tapjoy not yet initialized.
		Field initialized = TapjoyManager.class.getDeclaredField("mInitialized");
		initialized.setAccessible(true);
		// mInitialized is static, so without this reset an earlier test's initTapjoy would carry
		// over and the offer wall would open before init.
		initialized.set(null, false);
		mGame = GameActivityTest.start();
		Engine.clear();
	}

	@Test
	public void creditedPointsReachTheEngineOnceAndAreSpent() throws Exception
	{
		TapjoyConnect.completeOffer(30);
		// Points credited before init arrive through the query that init makes.
		TapjoyManager.initTapjoy("app-id", "secret");
		assertEquals("getUpdatedTapjoyPoints 30", Engine.next());
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(TapjoyManager.getInstance());
		assertNull(Engine.next());
	}

	@Test
	public void aTotalThatTwoQueriesReturnIsCreditedOnce() throws Exception
	{
		TapjoyManager.initTapjoy("app-id", "secret");
		TapjoyConnect.completeOffer(30);
		// The startup and resume queries both answer 30 before either spend is made.
		TapjoyManager.getInstance().getUpdatePoints(TapjoyConnect.CURRENCY, 30);
		TapjoyManager.getInstance().getUpdatePoints(TapjoyConnect.CURRENCY, 30);
		// Two answers of the same total reach the engine only once.
		assertEquals("getUpdatedTapjoyPoints 30", Engine.next());
		assertNull(Engine.next());
	}

	@Test
	public void pointsCreditedLaterArriveOnResume() throws Exception
	{
		TapjoyManager.initTapjoy("app-id", "secret");
		TapjoyConnect.completeOffer(20);
		// Resuming queries again and picks up the points credited after init.
		mGame.pause().resume();
		assertEquals("getUpdatedTapjoyPoints 20", Engine.next());
	}

	@Test
	public void offerWallOpensOnlyAfterInit() throws Exception
	{
		TapjoyManager.showTapjoyOffers();
		assertNull(shadowOf(mGame.get()).getNextStartedActivity());
		TapjoyManager.initTapjoy("app-id", "secret");
		TapjoyManager.showTapjoyOffers();
		Intent offers = shadowOf(mGame.get()).getNextStartedActivity();
		assertEquals(TapjoyConnect.OFFER_WALL, offers.getAction());
	}
}
