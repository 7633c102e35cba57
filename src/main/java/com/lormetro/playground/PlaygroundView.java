/*
 * Hosts the native game engine in a GL surface and bridges it to the activity. The constructor
 * first sets up the engine and gives it the app version and the offsets of the APK's uncompressed
 * assets. Only then does it install itself as renderer, which starts the GL thread that calls the
 * engine's init, display and frame methods. Touch and key input, lifecycle events, and store and
 * alert results flow from the activity into the engine. The request methods pass the other way to
 * mActivity: dialogs, purchases, GameCircle, notifications and app control. Sounds live in a map
 * that the engine addresses by integer handle.
 */
package com.lormetro.playground;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.SpongeBobGames.RET.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: a GL surface whose renderer drives the native engine. It passes input and
 * lifecycle to the engine, carries the engine's requests to the activity, and owns the sounds.
 * A splash covers it until the first frame is drawn.
 */
public class PlaygroundView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private static final String LOG_TAG = "PlaygroundView";

	/** A sound and what the engine last asked of it. */
	public static class MediaWrapper
	{
		public MediaPlayer player = null;
		public String fileName = null;
		public float volume = 1;
		public boolean finished = false;
	}

	private PlaygroundActivity mActivity;
	private PlaygroundGame mGame;
	/**
	 * Read and written only on the GL thread in onDrawFrame, so the splash removal is posted once.
	 */
	private boolean mFirstFrameDrawn = false;
	/**
	 * Maps handle to sound. Handles come from mLastMediaHandle and are never reused, since the
	 * counter only grows.
	 */
	private HashMap<Integer, MediaWrapper> mMedia = new HashMap<Integer, MediaWrapper>();
	/**
	 * The last handle given out. The first sound gets 1, so neither 0 nor the failure value -1
	 * ever names a sound.
	 */
	private int mLastMediaHandle = 0;

	public PlaygroundView(Context context, PlaygroundActivity activity)
	{
		super(context);
		mActivity = activity;
		// The splash drawable covers the surface as the view's background until displayGLView
		// clears it.
		setBackgroundResource(R.drawable.splash);
		// Lets the view hold focus in touch mode, so key events keep reaching dispatchKeyEvent.
		setFocusableInTouchMode(true);

		// The Java game object is set up before nativeInit hands it to native code, so the engine
		// receives an initialized object.
		mGame = new PlaygroundGame(this);
		mGame.init(context);
		PlaygroundGame.nativeInit(mGame);

		String version = "";
		try
		{
			// versionName goes to preInit. If the package can't be found, the version stays empty.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.v(LOG_TAG, "No package info: " + e);
		}
		// No ad or metrics keys exist here.
		PlaygroundGame.preInit(version, 0, "", "", "", "", "", "", "", "", "");

		AssetManager assets = context.getAssets();
		ArrayList<ApkFileInfo> fileinfos = new ArrayList<ApkFileInfo>();
		try
		{
			// The app's own assets: those that the system's assets don't hold.
			List<String> systemAssets = Arrays.asList(Resources.getSystem().getAssets().list(""));
			// Each top-level app asset is tried. openFd works only for assets stored uncompressed,
			// so compressed ones throw and are left out. The list therefore holds just the assets
			// whose bytes can be read straight from the APK.
			for (String name : assets.list(""))
			{
				if (systemAssets.contains(name))
					continue;
				try
				{
					AssetFileDescriptor afd = assets.openFd(name);
					fileinfos.add(new ApkFileInfo(name, afd.getStartOffset(), afd.getLength()));
					// The descriptor is closed once its offset and length are copied. The numbers
					// stay meaningful because they are positions inside the APK file.
					afd.close();
				}
				catch (IOException e)
				{
					Log.v(LOG_TAG, "Not a packed file: " + name);
				}
			}
		}
		catch (IOException e)
		{
			// If listing fails, an empty list is still sent and no file handle is, so the engine
			// gets no packed files.
			Log.v(LOG_TAG, "Cannot list assets: " + e);
		}
		mGame.sendApkInfosToPlayground(fileinfos);
		if (!fileinfos.isEmpty())
		{
			// Every uncompressed asset's descriptor is one of the APK itself.
			mGame.sendApkFileHandlesToPlayground(assets, fileinfos.get(0).filename);
		}

		// setRenderer starts the GL thread, so it comes last: onSurfaceCreated and the frame calls
		// reach the engine only after all the setup above.
		setRenderer(this);
	}

	// Renderer, on the GL thread
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		PlaygroundGame.init();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// getRotation gives a quarter-turn index that is multiplied into degrees, e.g.
		// ROTATION_270 is 3 and becomes 270. The viewport always starts at 0,0 and covers the
		// whole surface.
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		PlaygroundGame.setDisplay(0, 0, width, height, rotation * 90);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		PlaygroundGame.drawFrame();
		if (!mFirstFrameDrawn)
		{
			mFirstFrameDrawn = true;
			// onDrawFrame runs on the GL thread, so the splash removal is posted to the view's UI
			// thread.
			post(new Runnable()
			{
				public void run()
				{
					mActivity.removeSplashScreen();
				}
			});
		}
	}

	public void displayGLView()
	{
		// Resource 0 removes the background, which uncovers the GL surface.
		setBackgroundResource(0);
	}

	// Input
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Each pointer becomes its own engine call with the event's one masked action, e.g. a
		// two-finger move gives two calls with pointer ids 0 and 1. Returning true keeps the rest
		// of the gesture coming to this view.
		for (int i = 0; i < event.getPointerCount(); i++)
		{
			mGame.motionEvent(event.getEventTime(), event.getActionMasked(), event.getX(i), event.getY(i),
					event.getPressure(i), event.getSize(i), event.getPointerId(i));
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The engine sees every key, down and up alike. Normal dispatch still runs afterwards, so
		// the activity also gets the key.
		PlaygroundGame.keyEvent(event.getKeyCode(), event.getAction());
		return super.dispatchKeyEvent(event);
	}

	// Lifecycle
	public void onStart()
	{
		mGame.startEvent(getContext());
	}

	public void onStop()
	{
		mGame.stopEvent(getContext());
	}

	@Override
	public void onPause()
	{
		// The engine pauses before GLSurfaceView stops its GL thread.
		PlaygroundGame.pause();
		super.onPause();
	}

	public void onBackPressed()
	{
		PlaygroundGame.back();
	}

	public void onDestroy()
	{
		// The order is fixed: the engine shuts down first, then every player is released and the
		// map is emptied, then the Java game object is destroyed, and the native side is released
		// last.
		PlaygroundGame.shutdown();
		for (MediaWrapper m : mMedia.values())
		{
			m.player.release();
		}
		mMedia.clear();
		mGame.destroy();
		PlaygroundGame.nativeRelease();
	}

	public void simulateHome()
	{
		// Starts the home screen, as pressing home would, without finishing this activity.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(home);
	}

	// Store type
	public int JNIGetStoreType()
	{
		// Asks the engine. GetStoreType and SetStoreType instead read and write the activity's
		// storeType field.
		return PlaygroundGame.getStoreType();
	}

	public int GetStoreType()
	{
		return mActivity.storeType;
	}

	public int SetStoreType(int storeId)
	{
		// Returns the value read back from the field, which equals storeId.
		mActivity.storeType = storeId;
		return mActivity.storeType;
	}

	// Results from the activity to the engine
	public void onGooglePurchaseResponse(int responseCode, String sku)
	{
		PlaygroundGame.googlePurchaseResponse(responseCode, sku);
	}

	public void onGoogleItemResponse(String sku, String title, String description, String price, float value, String currency)
	{
		PlaygroundGame.googleItemResponse(sku, title, description, price, value, currency);
	}

	public void onAmazonPurchaseResponse(int status, String sku)
	{
		PlaygroundGame.amazonPurchaseResponse(status, sku);
	}

	public void onAmazonItemResponse(String sku, String title, String description, String price, float value, String locale)
	{
		PlaygroundGame.amazonItemResponse(sku, title, description, price, value, locale);
	}

	public void onTAlertDsimissed(int tag, int button)
	{
		mGame.onTAlertDsimissed(tag, button);
	}

	public int TAlertGetValue(int tag)
	{
		return mGame.TAlertGetValue(tag);
	}

	// Requests from the engine to the activity
	public void activityIndicator(boolean on)
	{
		mActivity.activityIndicator(on);
	}

	public void showAlert(String title, String message, int tag)
	{
		mActivity.showAlert(title, message, tag);
	}

	public void multiButtonAlert(String title, String message, String button1Title, String button2Title, int tag)
	{
		mActivity.multiButtonAlert(title, message, button1Title, button2Title, tag);
	}

	public void dismissAlert(int tag, int button)
	{
		mActivity.dismissAlert(tag, button);
	}

	public void showProgressBarDialog(String title, String message, int tag)
	{
		mActivity.showProgressBarDialog(title, message, tag);
	}

	public void amazonPurchaseRequest(String sku)
	{
		mActivity.amazonPurchaseRequest(sku);
	}

	public void amazonItemRequest(String sku)
	{
		mActivity.amazonItemRequest(sku);
	}

	public void googlePurchaseRequest(String sku)
	{
		mActivity.googlePurchaseRequest(sku);
	}

	public void googleItemRequest(String sku)
	{
		mActivity.googleItemRequest(sku);
	}

	public void GameCircleSubmitScore(String leaderboardId, int score)
	{
		mActivity.GameCircleSubmitScore(leaderboardId, score);
	}

	public void GameCircleShowLeaderboards()
	{
		mActivity.GameCircleShowLeaderboards();
	}

	public void GameCircleShowLeaderboard(String leaderboardId)
	{
		mActivity.GameCircleShowLeaderboard(leaderboardId);
	}

	public void GameCircleSubmitAchievement(String achievementId, float percentComplete)
	{
		mActivity.GameCircleSubmitAchievement(achievementId, percentComplete);
	}

	public void GameCircleShowAchievements()
	{
		mActivity.GameCircleShowAchievements();
	}

	public void GameCircleResetAchievements()
	{
		mActivity.GameCircleResetAchievements();
	}

	public boolean GameCircleIsConnected()
	{
		return mActivity.GameCircleIsConnected();
	}

	public boolean GameCircleIsUserAuthenticated()
	{
		return mActivity.GameCircleIsUserAuthenticated();
	}

	public void doLocalNotifications()
	{
		mActivity.doLocalNotifications();
	}

	public void cancelLocalNotifications()
	{
		mActivity.cancelLocalNotifications();
	}

	public void openAndroidBrowser(String url)
	{
		mActivity.openAndroidBrowser(url);
	}

	public void RestartApp()
	{
		mActivity.RestartApp();
	}

	public void QuitApp()
	{
		mActivity.QuitApp();
	}

	// Sound
	public int CreateMediaWrapper(String fileName)
	{
		try
		{
			// openFd needs the sound stored uncompressed in the APK. A compressed or missing file
			// throws, and the method returns -1.
			AssetFileDescriptor afd = getContext().getAssets().openFd(fileName);
			MediaWrapper m = new MediaWrapper();
			m.fileName = fileName;
			m.player = new MediaPlayer();
			m.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare is synchronous, so the player is ready to start as soon as its handle is
			// returned.
			m.player.prepare();
			// The pre-increment makes handles start at 1: the first sound gets 1, the second gets
			// 2.
			mMedia.put(++mLastMediaHandle, m);
			return mLastMediaHandle;
		}
		catch (IOException e)
		{
			Log.v(LOG_TAG, "Audio File " + fileName + " cannot be opened: " + e);
			return -1;
		}
	}

	public MediaWrapper GetMediaWrapper(int handle)
	{
		// Returns null for a handle never given out or already released, e.g. the -1 from a failed
		// create.
		return mMedia.get(handle);
	}

	public void ReleaseMediaPlayer(int handle)
	{
		// Because remove is used, releasing the same handle a second time, or releasing -1, does
		// nothing.
		MediaWrapper m = mMedia.remove(handle);
		if (m != null)
		{
			m.player.release();
		}
	}

	public void MediaCompleteCallback(int handle)
	{
		PlaygroundGame.mediaCompleteCallback(handle);
	}
}
