/*
 * Drives the activity's dialogs through the game view's request methods. It checks both the
 * dialogs shown and the lines recorded for the engine in reply, and most tests click, then call
 * heard or idle before asserting. Button answers are pinned as numbers: a one-button alert's
 * button gives -1, and a two-button alert gives 0 for positive and 1 for negative. A progress bar
 * that reaches 100 closes itself with -1. Closing the bar by hand, or closing the whole game, must
 * not produce that -1.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.SpongeBobGames.RET.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Please-wait, alerts, progress bar, browser. */
public class AlertsTest extends GameTestCase
{
	@Test
	public void pleaseWaitShowsUntilTurnedOff()
	{
		launch();
		game.activityIndicator(true);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ProgressDialog indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.please_wait), shadowOf(indicator).getMessage());
		// The please-wait dialog can't be cancelled by the user, so only activityIndicator(false)
		// closes it.
		assertFalse(shadowOf(indicator).isCancelable());
		game.activityIndicator(false);
		idle();
		assertFalse(indicator.isShowing());
	}

	@Test
	public void alertShowsAndClosingItTellsTheEngine()
	{
		launch();
		game.showAlert("Title", "Body", 7);
		AlertDialog alert = shownAlert();
		assertEquals("Title", shadowOf(alert).getTitle());
		assertEquals("Body", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(engine().contains("onAlertDismissed 7 -1"));
	}

	@Test
	public void twoButtonAlertTellsTheEngineWhichButton()
	{
		launch();
		// An alert with null button titles is followed at once by tag 3. The check below confirms
		// that tag 2 has not been reported closed with -1.
		game.multiButtonAlert("Title", "Body", null, null, 2);
		game.multiButtonAlert("Title", "Body", "Yes", "No", 3);
		AlertDialog alert = shownAlert();
		assertFalse(engine().contains("onAlertDismissed 2 -1"));
		assertEquals("Yes", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("No", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		heard("onAlertDismissed 3 1");
		idle();
		// The negative click must not also produce the -1 answer.
		assertFalse(engine().contains("onAlertDismissed 3 -1"));

		game.multiButtonAlert("Title", "Body", "Yes", "No", 4);
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		heard("onAlertDismissed 4 0");
	}

	@Test
	public void dismissAlertClosesItAsItsButtonWould()
	{
		launch();
		game.multiButtonAlert("Title", "Body", "Yes", "No", 5);
		AlertDialog alert = shownAlert();
		// dismissAlert answers with the given button, 1 here, as a click on No would, and closes
		// the dialog.
		game.dismissAlert(5, 1);
		heard("onAlertDismissed 5 1");
		assertFalse(alert.isShowing());
	}

	@Test
	public void progressBarPollsTheEngineUntilDone()
	{
		launch();
		game.showProgressBarDialog("Loading", "Body", 9);
		heard("alertGetValue 9 100");
		heard("onAlertDismissed 9 -1");
		idle();
		// Exactly one closing line for tag 9, so the automatic close at 100 is not reported twice.
		assertEquals(1, engine().stream().filter(l -> l.startsWith("onAlertDismissed 9 ")).count());
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, bar.getProgress());
		assertFalse(bar.isShowing());
	}

	@Test
	public void cancellingTheProgressBarTellsTheEngine()
	{
		launch();
		game.showProgressBarDialog("Loading", "Body", 11);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		heard("onAlertDismissed 11 0");
		idle();
		// After its button closes it, the bar must report neither -1 nor, at this point, a value
		// of 100.
		assertFalse(engine().contains("onAlertDismissed 11 -1"));
		assertFalse(engine().contains("alertGetValue 11 100"));
		heard("alertGetValue 11 100"); // the poll runs out before the next test
	}

	@Test
	public void closingTheGameWithTheProgressBarOpenTellsTheEngineNothing()
	{
		launch();
		game.showProgressBarDialog("Loading", "Body", 13);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Pausing, stopping and destroying the activity while the bar is open must not report the
		// bar as closed.
		controller.pause().stop().destroy();
		idle();
		assertFalse(engine().contains("onAlertDismissed 13 -1"));
	}

	@Test
	public void browserOpensTheAddressOrAlertsWhenNoneCan()
	{
		launch();
		game.openAndroidBrowser("http://localhost/help");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://localhost/help", browse.getDataString());

		// With checkActivities on, an intent that no activity can handle fails to start, and the
		// game shows the Network Error alert instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		game.openAndroidBrowser("http://localhost/help");
		assertEquals("Network Error", shadowOf(shownAlert()).getTitle());
	}
}
