/*
 * Runs the Amazon purchase and GameCircle paths, choosing the store through the
 * playground.storeType system property. Purchase outcome is switched by PurchasingManager's static
 * paid field, which is reset after each test so the next test starts unpaid. Overlays are checked
 * through the intents the activity starts, and each read takes the next started intent.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

/** Amazon store and GameCircle, with store type 0. */
public class AmazonTest extends GameTestCase
{
	private void launchWithAmazon()
	{
		System.setProperty("playground.storeType", "0");
		launch();
	}

	@After
	public void storeUnpaid()
	{
		ReflectionHelpers.setStaticField(PurchasingManager.class, "paid", false);
	}

	@Test
	public void itemDetailsReachTheEngine()
	{
		launchWithAmazon();
		game.amazonItemRequest("pack0005");
		game.amazonItemRequest("nothing0001");
		idle();
		assertTrue(engine().contains("amazonItemResponse pack0005|Small Pack|A small pack of coins|$0.99|0.99|en_US"));
		// An unavailable sku comes back with empty texts and a zero value, as AmazonObserver sends
		// it.
		assertTrue(engine().contains("amazonItemResponse nothing0001||||0.00|en_US"));
	}

	@Test
	public void purchaseFailsOnTheUnpaidStoreAndSucceedsWhenPaid()
	{
		launchWithAmazon();
		game.amazonPurchaseRequest("pack0006");
		idle();
		// The unpaid failure and the paid success are told apart by the status number in each
		// line.
		assertTrue(engine().contains("amazonPurchaseResponse 6 pack0006"));
		ReflectionHelpers.setStaticField(PurchasingManager.class, "paid", true);
		game.amazonPurchaseRequest("unlock0001");
		idle();
		assertTrue(engine().contains("amazonPurchaseResponse 0 unlock0001"));
	}

	private Intent overlay()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void gameCircleKeepsScoresAndAchievementsAndShowsThem()
	{
		launchWithAmazon();
		assertTrue(game.GameCircleIsConnected());
		assertTrue(game.GameCircleIsUserAuthenticated());
		game.GameCircleSubmitScore("board1", 120);
		game.GameCircleSubmitAchievement("first_win", 50.0f);
		game.GameCircleShowLeaderboards();
		assertArrayEquals(new String[] {"board1"}, overlay().getStringArrayExtra("leaderboards"));
		game.GameCircleShowLeaderboard("board1");
		// The leaderboard overlay carries the submitted score 120 as a long.
		assertEquals(120L, ((ArrayList<?>) overlay().getSerializableExtra("scores")).get(0));
		game.GameCircleShowAchievements();
		assertEquals(50.0f, ((Map<?, ?>) overlay().getSerializableExtra("progress")).get("first_win"));
		game.GameCircleResetAchievements();
		// Resetting starts no activity, and the next achievements overlay shows empty progress.
		assertNull(overlay());
		game.GameCircleShowAchievements();
		assertTrue(((Map<?, ?>) overlay().getSerializableExtra("progress")).isEmpty());
	}

	@Test
	public void withGooglePlayThereIsNoGameCircle()
	{
		// Without the Amazon store type, GameCircle calls start no overlay and both status checks
		// are false.
		launch();
		game.GameCircleSubmitScore("board1", 120);
		game.GameCircleShowLeaderboards();
		assertNull(overlay());
		assertFalse(game.GameCircleIsConnected());
		assertFalse(game.GameCircleIsUserAuthenticated());
	}
}
