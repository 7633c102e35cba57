/*
 * Launches the activity and checks the layout, the engine calls made at start and the store
 * services set up for each store type. The type is 1 (Google Play) by default and 0 (Amazon) when
 * the playground.storeType property says so; closeApp clears that property. Also covers lifecycle
 * calls reaching the engine, the wake lock, quitting, going home, restarting and helper methods.
 */
package com.lormetro.playground;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.Display;
import android.widget.LinearLayout;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

/** Launch, lifecycle, app control and helpers. */
public class LaunchTest extends GameTestCase
{
	@Test
	public void launchShowsTheGameViewAtDisplaySizeAndTakesGooglePlay()
	{
		launch();
		Display display = activity.getWindowManager().getDefaultDisplay();
		assertTrue(view.getParent() instanceof LinearLayout);
		// The view is sized to the whole default display.
		assertEquals(display.getWidth(), view.getLayoutParams().width);
		assertEquals(display.getHeight(), view.getLayoutParams().height);
		// With no property set the store type is 1, so the Google helper is made and neither
		// Amazon object is.
		assertTrue(engine().containsAll(asList("nativeInit", "preInit 1.0", "getStoreType 1")));
		assertNotNull(activity.mHelper);
		assertNull(activity.gameCircle);
		assertNull(activity.amazonObserver);
	}

	@Test
	public void launchWithStoreTypeZeroTakesAmazon()
	{
		System.setProperty("playground.storeType", "0");
		launch();
		assertTrue(engine().contains("getStoreType 0"));
		assertNull(activity.mHelper);
		assertNotNull(activity.gameCircle);
		// The activity's observer is the one registered with the purchasing manager.
		assertSame(activity.amazonObserver, ReflectionHelpers.getStaticField(PurchasingManager.class, "observer"));
	}

	@Test
	public void lifecycleReachesTheEngineAndResumeWaitsForFocus()
	{
		System.setProperty("playground.storeType", "0");
		launch();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, ShadowLog.getLogsForTag("AmazonObserver").size()); // resumed: the store was asked for the user
		controller.pause();
		assertTrue(engine().contains("pause"));
		// Focus is lost before resuming, so resume alone doesn't ask the store for the user again.
		// That happens only once focus returns, taking the log count from 1 to 2.
		activity.onWindowFocusChanged(false);
		controller.resume();
		idle();
		assertEquals(1, ShadowLog.getLogsForTag("AmazonObserver").size());
		activity.onWindowFocusChanged(true);
		idle();
		assertEquals(2, ShadowLog.getLogsForTag("AmazonObserver").size());

		activity.onBackPressed();
		assertTrue(engine().contains("back"));
		// Destroying shuts down and releases the engine and lets go of the wake lock.
		controller.pause().stop().destroy();
		assertTrue(engine().containsAll(asList("shutdown", "nativeRelease")));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void storeTypeQuitAndHome()
	{
		launch();
		assertEquals(1, game.GetStoreType());
		// SetStoreType writes the activity's field, which GetStoreType then returns.
		game.SetStoreType(0);
		assertEquals(0, activity.storeType);
		assertEquals(0, game.GetStoreType());
		game.SimulateHome();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		game.quitApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restartFinishesAndSchedulesTheGameAgain()
	{
		launch();
		// Restarting finishes the activity; after destroy an alarm that relaunches
		// PlaygroundActivity is scheduled and this process is killed.
		game.restartApp();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PlaygroundActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void helpers() throws Exception
	{
		launch();
		assertNotEquals(game.generateUUID(), game.generateUUID());
		assertEquals(36, game.generateUUID().length());

		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		assertEquals("fr", game.getCurrentLocale());
		Locale.setDefault(Locale.ROOT);
		// The root locale falls back to en.
		assertEquals("en", game.getCurrentLocale());
		Locale.setDefault(Locale.US);
		// The currency code follows the default locale: USD for the US.
		assertEquals("USD", activity.googleGetCurrencyCode());
		Locale.setDefault(saved);

		game.logEvent("level_up", new String[] {"level"}, new String[] {"3"});
		// The metrics are read after pausing and stopping, and must include the start line, the
		// event id and the stop line.
		controller.pause().stop();
		String metrics = ShadowLog.getLogsForTag("PlaygroundGame").toString();
		assertTrue(metrics.contains("Metric: startEvent") && metrics.contains("eventId : level_up") && metrics.contains("Metric: stopEvent"));

		// A first install is judged by user/prefs.dat being absent under the files directory;
		// creating it turns the answer to false.
		assertTrue(activity.isFirstInstall());
		File prefs = new File(activity.getFilesDir(), "user/prefs.dat");
		assertTrue(prefs.getParentFile().mkdirs() && prefs.createNewFile());
		assertFalse(activity.isFirstInstall());
		controller.destroy();
	}
}
