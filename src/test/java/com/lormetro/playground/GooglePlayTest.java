/*
 * Binds an in-process PlayStore for the billing intent before launch. Item requests and purchases
 * then go through PlaygroundGame, and the googleItemResponse and googlePurchaseResponse lines in
 * the engine log are checked. The store's owned list shows what was consumed. With no store bound,
 * billing is reported unavailable and the game keeps running.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.PlayStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Google Play item details, restore, consume and purchase. */
public class GooglePlayTest extends GameTestCase
{
	private PlayStore store;

	/** The device's part: a Play store that binds for the billing intent; only a test makes it paid. */
	private void launchWithPlayStore(boolean paid, String... ownedBefore)
	{
		Application app = RuntimeEnvironment.getApplication();
		store = new PlayStore(app);
		// paid is private with no setter, so reflection decides whether purchases complete.
		ReflectionHelpers.setField(store, "paid", paid);
		for (String sku : ownedBefore)
			store.getBuyIntent(3, app.getPackageName(), sku, "inapp", "");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "PlayStore";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "PlayStore"), store);
		launch();
		waitFor(() -> activity.mInventory != null);
	}

	private List<String> owned()
	{
		return store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	private void purchase(String sku)
	{
		game.googlePurchaseRequest(sku);
		// The started intent is the store's purchase screen and already carries the response code
		// and purchase data. It is fed back as the result for RC_REQUEST.
		Intent screen = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).callOnActivityResult(PlaygroundActivity.RC_REQUEST, Activity.RESULT_OK, screen);
		idle();
	}

	@Test
	public void itemDetailsReachTheEngine()
	{
		launchWithPlayStore(false);
		game.googleItemRequest("pack0006");
		// Fields are sku, title, description, then the price as text, as a number and its symbol,
		// joined by bars.
		heard("googleItemResponse pack0006|Big Pack|A big pack of coins|$4.99|4.99|$");
		game.googleItemRequest("nothing0001");
		// An sku that the catalogue lacks still gets an answer: empty text and a 0.00 price.
		heard("googleItemResponse nothing0001||||0.00|$");
	}

	@Test
	public void ownedItemsAreRestoredAndConsumablesConsumed()
	{
		launchWithPlayStore(true, "unlock0001", "pack0005");
		game.googleItemRequest("unlock0001");
		// 7 is the already-owned code, which an owned unlock is answered with.
		heard("googlePurchaseResponse 7 unlock0001");
		game.googleItemRequest("pack0005");
		heard("googleItemResponse pack0005|Small Pack|A small pack of coins|$0.99|0.99|$");
		// The owned pack0005 was consumed, leaving only the unlock.
		assertEquals(1, owned().size());
		assertTrue(owned().get(0).contains("unlock0001"));
	}

	@Test
	public void purchaseOnTheUnpaidStoreIsNotBought()
	{
		launchWithPlayStore(false);
		purchase("pack0005");
		// 6 is the error code that the unpaid store's screen returns.
		assertTrue(engine().contains("googlePurchaseResponse 6 pack0005"));
		assertTrue(owned().isEmpty());
	}

	@Test
	public void purchaseOnThePaidStoreIsBoughtAndConsumed()
	{
		launchWithPlayStore(true);
		purchase("pack0005");
		assertTrue(engine().contains("googlePurchaseResponse 0 pack0005"));
		// 0 is success, and the bought pack is consumed at once, so nothing stays owned.
		assertTrue(owned().isEmpty());
	}

	@Test
	public void withoutAPlayStoreBillingIsUnavailableAndTheGameRuns()
	{
		launch();
		// The activity logs response 3, billing unavailable, when nothing binds for billing.
		waitFor(() -> ShadowLog.getLogsForTag("PlaygroundActivity").toString().contains("(response: 3)"));
		game.googleItemRequest("pack0005");
		game.googlePurchaseRequest("pack0005");
		idle();
		// Without a store the requests come to nothing: the engine hears nothing of the sku.
		assertFalse(engine().toString().contains("pack0005"));
		assertFalse(activity.isFinishing());
	}
}
