/*
 * Checks the deluxe build's licence handling: a refused check shows an alert starting
 * "Unlicensed", and both its positive button and cancelling it finish the activity. A RETRY answer
 * from the licence callback instead shows a RETRY alert, and pressing it checks again and is
 * refused again.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.lormetro.playground.dinerdashspongebobdeluxe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The deluxe edition, whose licence server refuses. */
public class DeluxeEditionTest extends GameTestCase
{
	@Test
	public void refusedLicenceShowsTheQuitAlertWhoseButtonQuits()
	{
		launch();
		// The activity must run under the deluxe R class's package, so these checks apply to that
		// edition.
		assertEquals(R.class.getPackage().getName(), activity.getPackageName());
		AlertDialog unlicensed = shownAlert();
		assertTrue(shadowOf(unlicensed).getMessage().toString().startsWith("Unlicensed"));

		// The progress dialog comes up over the alert, and the alert's button still quits after
		// it.
		game.activityIndicator(true);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(activity.getString(R.string.please_wait), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		unlicensed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingTheQuitAlertQuits()
	{
		launch();
		shownAlert().cancel();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void retryChecksAgainAndIsRefusedAgain()
	{
		launch();
		AlertDialog unlicensed = shownAlert();
		// The callback is taken from the activity by reflection and told Policy.RETRY directly,
		// which brings up the retry alert.
		LicenseCheckerCallback callback = ReflectionHelpers.getField(activity, "mLicenseCheckerCallback");
		callback.dontAllow(Policy.RETRY);
		waitFor(() -> shownAlert() != unlicensed);
		AlertDialog retry = shownAlert();
		assertEquals("RETRY", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shownAlert() != retry);
		assertTrue(shadowOf(shownAlert()).getMessage().toString().startsWith("Unlicensed"));
		// A retry checks again instead of quitting, so the activity stays open.
		assertFalse(activity.isFinishing());
	}
}
