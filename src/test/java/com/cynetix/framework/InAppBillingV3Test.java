/*
 * Robolectric tests that run the game's in-app billing against the in-memory Play Store binder and
 * check, in order, the messages the engine receives through Engine.next. Each test gets a fresh
 * store listing sword and gold. start() launches the game bound to that store, buy() plays the buy
 * screen into onActivityResult, and ownedJson shows what the store still holds.
 */
package com.cynetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.cynetix.framework.util.IabResult;
import com.cynetix.framework.util.Purchase;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingV3Test
{
	private IInAppBillingService.Stub mPlayStore;
	private ActivityController<? extends GameActivity> mGame;

	@Before
	public void listProducts() throws Exception
	{
		mPlayStore = new IInAppBillingService.Stub(RuntimeEnvironment.getApplication());
		mPlayStore.addProduct("sword", "$1.99");
		mPlayStore.addProduct("gold", "$0.99");
		// Drops messages left by earlier tests, so Engine.next gives only this test's messages and
		// then null once they run out.
		Engine.clear();
	}

	/** Starts the game; the engine registers its products; setup finishes. */
	private void start() throws Exception
	{
		// The store's answers wait until the engine has registered its products.
		synchronized (mPlayStore)
		{
			mGame = GameActivityTest.start(mPlayStore);
			// Sword is registered with true and stays owned after setup reports it; gold is
			// registered with false and is consumed.
			GameActivity.addInAppProductId("sword", true);
			GameActivity.addInAppProductId("gold", false);
		}
		// Setup finishes on its own schedule, so this polls up to 100 times 20 ms apart, about two
		// seconds, running the main looper's queued work each round.
		for (int i = 0; i < 100 && !GameActivity.hasProductsInfo(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(GameActivity.hasProductsInfo());
	}

	private String ownedJson(String sku) throws Exception
	{
		// The item and data lists come back in the same order, so the sku's index in one finds its
		// JSON in the other; an sku that is not owned gives null.
		Bundle owned = mPlayStore.getPurchases(3, "", "inapp", null);
		int index = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(sku);
		return index < 0 ? null : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(index);
	}

	/** The engine asks to buy; the buyer leaves the buy screen. */
	private void buy(String sku) throws Exception
	{
		GameActivity.addInappBuyRequest(sku);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(InAppBillingV3.RC_REQUEST, shadowOf(mGame.get()).getLastIntentSenderRequest().requestCode);
		Intent result = mPlayStore.getBuyScreenResult();
		// A store code of 0 becomes RESULT_OK and anything else becomes RESULT_CANCELED; a store
		// not set paying answers 1, so that buy comes back cancelled.
		int code = result.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		mGame.get().onActivityResult(InAppBillingV3.RC_REQUEST, code, result);
	}

	@Test
	public void ownedProductsAreReportedAtSetupAndConsumablesConsumed() throws Exception
	{
		mPlayStore.setOwned("sword");
		mPlayStore.setOwned("gold");
		start();
		// Each owned product is reported at setup with code 4, in no fixed order, so the two
		// messages are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("onTransactionComplete sword 4", "onTransactionComplete gold 4")),
				new HashSet<String>(Arrays.asList(Engine.next(), Engine.next())));
		assertTrue(ownedJson("sword") != null);
		assertNull(ownedJson("gold"));
	}

	@Test
	public void productDetailsAreFetched() throws Exception
	{
		start();
		assertNull(GameActivity.getProductPrice("gold"));
		GameActivity.fetchProductsInfo();
		assertEquals("onInAppDetailsFetched", Engine.next());
		assertEquals("$0.99", GameActivity.getProductPrice("gold"));
		assertNull(GameActivity.getProductPrice("shield"));
	}

	@Test
	public void unpaidOrUnsignedPurchasesFail() throws Exception
	{
		start();
		buy("gold");
		// Unpaid, the engine hears code 2 with an empty product id, hence the two spaces, and the
		// dialog closes.
		assertEquals("onTransactionComplete  2", Engine.next());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The buyer now pays, but the purchase carries the store's empty signature and still
		// fails.
		mPlayStore.setPaying(true);
		buy("gold");
		assertEquals("onTransactionComplete gold 2", Engine.next());
	}

	@Test
	public void buyingBeforeSetupOrAfterDestroyFailsAtOnce() throws Exception
	{
		start();
		// A billing object that never ran setup fails a request at once with code 3, as the
		// registered one does after onDestroy.
		new InAppBillingV3(mGame.get(), "billing-public-key").addInappBuyRequest("sword");
		assertEquals("onTransactionComplete sword 3", Engine.next());
		// What GameActivity's onDestroy hands on; its GL thread, which the engine hears on, stays.
		GameActivity.mInApp.onDestroy();
		GameActivity.addInappBuyRequest("gold");
		assertEquals("onTransactionComplete gold 3", Engine.next());
	}

	@Test
	public void paidPurchasesCompleteBehindTheSignatureCheck() throws Exception
	{
		start();
		InAppBillingV3 billing = (InAppBillingV3) GameActivity.mInApp;
		mPlayStore.setOwned("sword");
		// The listener runs past the signature check, so a paid result handed to it directly
		// completes with code 0.
		billing.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(ownedJson("sword"), ""));
		assertEquals("onTransactionComplete sword 0", Engine.next());
		mPlayStore.setOwned("gold");
		billing.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(ownedJson("gold"), ""));
		assertEquals("onTransactionComplete gold 0", Engine.next());
		assertNull(ownedJson("gold"));
	}

	@Test
	public void buyRequestWhileAnotherRunsIsDropped() throws Exception
	{
		start();
		GameActivity.addInappBuyRequest("gold");
		shadowOf(Looper.getMainLooper()).idle();
		IntentSenderRequest first = shadowOf(mGame.get()).getLastIntentSenderRequest();
		GameActivity.addInappBuyRequest("sword");
		shadowOf(Looper.getMainLooper()).idle();
		// A request made while the buy screen is open starts no new screen and tells the engine
		// nothing.
		assertSame(first, shadowOf(mGame.get()).getLastIntentSenderRequest());
		assertNull(Engine.next());
	}
}
