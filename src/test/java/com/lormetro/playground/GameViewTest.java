/*
 * Drives the view as the system would and reads the lines logged under the engine tag. The
 * renderer callbacks, one touch and one key are checked there, as are the packed assets announced
 * at launch. A sound handle is then taken through every PlaygroundGame media call against
 * Robolectric's media player.
 */
package com.lormetro.playground;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Render, input and splash; packed files; sound. */
public class GameViewTest extends GameTestCase
{
	@Test
	public void rendererInputAndSplashReachTheEngine()
	{
		launch();
		assertNotNull(view.getBackground());
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 480, 800);
		view.onDrawFrame(null);
		idle();
		assertTrue(engine().containsAll(asList("init", "setDisplay 0 0 480 800 0", "drawFrame 1")));
		// Drawing a frame removes the splash background.
		assertNull(view.getBackground());

		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		pointer.id = 5;
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.x = 12;
		at.y = 34;
		// One pointer with id 5 at (12, 34), so the engine line reads action 0 (ACTION_DOWN), x,
		// y, then the pointer id.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
				new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(engine().contains("touchEvent 0 12 34 5"));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// 82 is KEYCODE_MENU and 1 is ACTION_UP.
		assertTrue(engine().contains("keyEvent 82 1"));
	}

	@Test
	public void packedFilesAndApkHandlesReachTheEngine() throws Exception
	{
		launch();
		AssetFileDescriptor afd = activity.getAssets().openFd("silence.wav");
		// The engine is told each packed file's name, offset and length within the APK, as openFd
		// reports them.
		assertTrue(engine().contains("addApkFileInfo silence.wav " + afd.getStartOffset() + " " + afd.getLength()));
		afd.close();
		assertEquals(PlaygroundGame.MAX_NUM_FILE_HANDLES, engine().stream().filter(l -> l.startsWith("addApkFileHandle")).count());
	}

	@Test
	public void soundPlaysAndTellsTheEngineWhenDone() throws Exception
	{
		launch();
		AssetFileDescriptor afd = activity.getAssets().openFd("silence.wav");
		// Robolectric finds media info by data source. This transform keys a file descriptor by
		// its offset alone, so the info added here matches the descriptor that MediaCreate opens
		// for the same asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				new ShadowMediaPlayer.MediaInfo(2500, 0));
		afd.close();

		int handle = game.MediaCreate("silence.wav");
		MediaPlayer player = view.GetMediaWrapper(handle).player;
		assertEquals(2.5f, game.MediaGetLength(handle), 0.001f);
		game.MediaSetVolume(handle, 0.5f);
		assertEquals(0.5f, game.MediaGetVolume(handle), 0);
		game.MediaSetLoop(handle, true);
		assertTrue(player.isLooping());
		game.MediaSetLoop(handle, false);
		game.MediaPlay(handle);
		game.MediaSetPause(handle, true);
		assertFalse(player.isPlaying());
		game.MediaSetPause(handle, false);
		assertTrue(player.isPlaying());
		game.MediaSetPosition(handle, 1.5f);
		idle();
		assertEquals(1.5f, game.MediaGetPosition(handle), 0.01f);
		assertFalse(game.MediaIsFinished(handle));
		// From 1.5 s of 2.5 s, one second of main-looper time plays to the end, so completion is
		// seen and the engine is called back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(game.MediaIsFinished(handle));
		assertTrue(engine().contains("mediaCompleteCallback " + handle));
		game.MediaPlay(handle);
		assertFalse(game.MediaIsFinished(handle));

		int other = game.MediaCreate("silence.wav");
		assertFalse(game.MediaIsFinished(other));
		game.MediaRelease(other);
		// A released handle reads as finished.
		assertTrue(game.MediaIsFinished(other));
		assertNotEquals(handle, other);
		// A missing asset gives -1 instead of a handle.
		assertEquals(-1, game.MediaCreate("missing.wav"));
	}
}
