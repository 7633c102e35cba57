package com.lormetro.playground;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import dalvik.system.CloseGuard;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Launches the app as Android does; the test plays the engine's part through the
 * PlaygroundGame that the view hands to the engine, and reads what reached the engine from
 * the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase
{
	protected ActivityController<PlaygroundActivity> controller;
	protected PlaygroundActivity activity;
	protected PlaygroundView view;
	protected PlaygroundGame game;

	protected void launch()
	{
		// The APK handles that the engine keeps are never closed; the warnings would flood the output.
		CloseGuard.setEnabled(false);
		controller = Robolectric.buildActivity(PlaygroundActivity.class).setup();
		activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		view = (PlaygroundView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		game = ReflectionHelpers.getField(view, "mGame");
		idle();
	}

	@After
	public void closeApp()
	{
		System.clearProperty("playground.storeType");
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected static List<String> engine()
	{
		return ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds: the app reaches it through worker threads. */
	protected static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
			idle();
		}
	}

	protected static AlertDialog shownAlert()
	{
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void heard(String line)
	{
		waitFor(() -> engine().contains(line));
	}
}
