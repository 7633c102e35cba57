/*
 * Bridges a native game library and the Android view layer. The static initializer loads the
 * library, and the native declarations let Java push display, input, purchase, alert and APK asset
 * data into native code. The instance methods are meant to be called from native code, and most of
 * them forward to the PlaygroundView passed to the constructor. The media methods look up a
 * MediaWrapper by integer handle and drive its MediaPlayer; a completion listener set on each play
 * marks the wrapper finished and notifies the view, which MediaIsFinished later reports.
 */
package com.lormetro.playground;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

/**
 * Nearly every instance method dereferences mView, so an instance built with a null view throws
 * NullPointerException from any method outside the five alert and indicator helpers.
 */
public class PlaygroundGame
{
	private static final String LOG_TAG = "PlaygroundGame";
	
	public static int ORIENTATION_PORTRAIT = 0;
	public static int ORIENTATION_LANDSCAPE = 1;
	public static int ORIENTATION_DYNAMIC = 2;
	
	private PlaygroundView mView = null;
    private String mVersionNumber = "0.0.0";
    
	static
	{
		// Runs once when the class is initialized, before any native method below can be bound;
		// without it every native call throws UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	// Native entry points implemented in the game library
	public static native void nativeInit(PlaygroundGame playgameJavaObject);
	public static native void nativeRelease();
    public static native void preInit(String ver, int adBacklogSize, String fabricKey, String flurryApiKey, String flurryId, String geminiKey, String amazonPlatformId, String revmobAppId, String permutiveId, String tapLabAppId, String tapLabKey);
	public static native void init();
	public static native void shutdown();
	public static native void setDisplay(int top, int left, int width, int height, int displayRotationDegrees);
	
    public static native int  drawFrame();
    public static native void pause();
    public static native void back();
    public static native void touchEvent(long eventTime, int action, float x, float y, int uniqueTouchId);
    public static native void keyEvent(int keyCode, int action);
    public static native void onAlertDismissed(int tag, int buttonIndex);
    public static native int alertGetValue(int tag);
	public static native void amazonPurchaseResponse(int responseCode, String receiptId);
	public static native void amazonItemResponse(String itemPurchaseIndentifier, String title, String description, String iconId, float price, String smallIconId);
	public static native void googlePurchaseResponse(int responseCode, String purchaseState);
	public static native void googleItemResponse(String productId, String title, String description, String iconId, float price, String smallIconId);
	public static native String getFlurryId();
	public static native int getStoreType();
	public static native void mediaCompleteCallback(int mediaHandle);
	public static native void addApkFileInfo(ApkFileInfo info);
	public static native void addApkFileHandle(FileDescriptor fd);

    //=================================
	// Java helper functions for use by JNI (native code)
	//=================================

    public void SimulateHome()
    {
    	mView.simulateHome();    	
    	
       	return;
    }
    
	/*
	 * Game constructor, keep a copy of the view
	 */
	public PlaygroundGame(PlaygroundView view)
	{
		// The view stored here is the only target of the forwarding methods and is never
		// reassigned afterwards.
		mView = view;
	}
	
	
	/**
	 * Only logs; the Context is not used.
	 */
	public void init(Context context)
	{
		Log.v(LOG_TAG, "Creating Playground Game");		
	}
	
	public void destroy()
	{
	}
	
	// Handle input
	public void motionEvent(long eventTime, int action, float x, float y, float pressure, float size, int id)
	{
		// Pressure and size are dropped; the pointer id is passed on as the native unique touch
		// id.
		touchEvent(eventTime, action, x, y, id);
	}	
	public void trackballEvent(long eventTime, int action, float x, float y)
	{
		// Do nothing
	}
	
	public void sendApkInfosToPlayground(ArrayList<ApkFileInfo> fileinfos)
	{
		// Infos are handed over one at a time in list order; a null list throws
		// NullPointerException.
		for (ApkFileInfo fileinfo : fileinfos)
		{
			addApkFileInfo(fileinfo);
		}
	}
	
	// Number of file handles to the APK that are opened and passed to native code.
	public static int MAX_NUM_FILE_HANDLES = 256;
	/**
	 * Opens the same asset MAX_NUM_FILE_HANDLES times, so native code receives up to 256 separate
	 * descriptors for one file. A failed open is printed and the loop goes on, so fewer may
	 * arrive. AssetManager.openFd throws for compressed assets, in which case all 256 attempts
	 * fail.
	 */
	public void sendApkFileHandlesToPlayground(AssetManager assetManager, String filename)
	{
		for (int i = 0; i < MAX_NUM_FILE_HANDLES; i++)
		{
			try
			{
				AssetFileDescriptor assetFileDescriptor = assetManager.openFd(filename);
				// A failed assertion throws AssertionFailedError, which is an Error rather than an
				// Exception, so the catch below does not stop it and the loop ends.
				Assert.assertNotNull(assetFileDescriptor);
				FileDescriptor fd = assetFileDescriptor.getFileDescriptor();
				addApkFileHandle(fd);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}		
	}	
	
	// Flurry stuff
	public void startEvent(Context context)
	{
		// getFlurryId is a native call made each time this logs.
		Log.v(LOG_TAG, "Metric: startEvent flurry Id : " + getFlurryId() + ".");
	}
	
	public void stopEvent(Context context)
	{
		Log.v(LOG_TAG, "Metric: stopEvent flurry Id : " + getFlurryId() + ".");
		
	}
	
	public void logEvent(String metricId, 
				String[] parameters_keys, String[] parameters_values)
	{
		Log.v(LOG_TAG, "Metric: logEvent Metric Id : " + getFlurryId() + ". eventId : " + metricId + ".");

		Map<String, String> params = new HashMap<>();
		// Keys and values are paired by index, so the values array must be at least as long as the
		// keys array or ArrayIndexOutOfBoundsException is thrown; a repeated key keeps its last
		// value.
		for (int i = 0, len = parameters_keys.length; i < len; ++i)
		{
			params.put(parameters_keys[i], parameters_values[i]);
		}
	}	

	public void activityIndicator(boolean on)
	{
		// These five helpers skip the call when no view is set, unlike the rest of the class.
		if (mView != null)
			mView.activityIndicator(on);
	}

	public void showAlert(String title, String message, int tag)
	{
		if (mView != null)
			mView.showAlert(title, message, tag);
	}
	
	public void multiButtonAlert(String title, String message, String button1Title, String button2Title, int tag)
	{
		if (mView != null)
			mView.multiButtonAlert(title, message, button1Title, button2Title, tag);
	}
	
	public void dismissAlert(int tag, int button)
	{
		if (mView != null)
			mView.dismissAlert(tag, button);
	}

	public void showProgressBarDialog(String title, String message, int tag)
	{
		if (mView != null)
			mView.showProgressBarDialog(title, message, tag);
	}	

	
	public void onTAlertDsimissed(int tag, int button)
	{
		// Passes a button choice from the Java dialog back to native code under the same tag.
		onAlertDismissed(tag, button);
	}
	
	public int TAlertGetValue(int alertId)
	{
		return alertGetValue(alertId);
	}	
	
    public int GetStoreType()
    {
    	// The view is queried twice, once for the log line and once for the returned value.
    	Log.v(LOG_TAG, String.format("GetStoreType: %d.", mView.GetStoreType()));
    	return mView.GetStoreType();
    }

    public int SetStoreType(int storeId)
    {
    	Log.v(LOG_TAG, String.format("SetStoreType: %d.", storeId));
    	return mView.SetStoreType(storeId);
    }
    
    public void amazonPurchaseRequest(String itemPurchaseIndentifier)
    {
    	mView.amazonPurchaseRequest(itemPurchaseIndentifier);
    }

    public void amazonItemRequest(String itemPurchaseIndentifier)
    {
    	mView.amazonItemRequest(itemPurchaseIndentifier);
    }    
    
    public void googlePurchaseRequest(String sku)
    {
    	mView.googlePurchaseRequest(sku);
    }    

    public void googleItemRequest(String sku)
    {
    	mView.googleItemRequest(sku);
    }
    
    /**
     * The GameCircle methods forward their arguments unchanged and return the view's results as
     * they are.
     */
    public void GameCircleSubmitScore(String leaderboardId, int score)
    {
    	mView.GameCircleSubmitScore(leaderboardId, score);
    }
    
    public void GameCircleShowLeaderboards()
    {
    	mView.GameCircleShowLeaderboards();
    }
    
    public void GameCircleShowLeaderboard(String leaderboardId)
    {
    	mView.GameCircleShowLeaderboard(leaderboardId);
    }

    public void GameCircleSubmitAchievement(String achievementId, float percentComplete)
    {
    	mView.GameCircleSubmitAchievement(achievementId, percentComplete);
    }

    public void GameCircleShowAchievements()
    {
    	mView.GameCircleShowAchievements();
    }

    public void GameCircleResetAchievements()
    {
    	mView.GameCircleResetAchievements();
    }
    
    public boolean GameCircleIsConnected()
    {
    	Log.v(LOG_TAG, "GameCircleIsConnected" + " - " + mView.GameCircleIsConnected() + ".");
    	return mView.GameCircleIsConnected();
    }

    public boolean GameCircleIsUserAuthenticated()
    {
    	Log.v(LOG_TAG, "GameCircleIsUserAuthenticated" + " - " + mView.GameCircleIsUserAuthenticated() + ".");
    	return mView.GameCircleIsUserAuthenticated();
    }

    public void doLocalNotifications()
    {
    	mView.doLocalNotifications();
    }

    public void cancelLocalNotifications()
    {
    	mView.cancelLocalNotifications();
    }
	
    public void openAndroidBrowser(String url)
    {
    	mView.openAndroidBrowser(url);
    }
    
    public void restartApp()
    {
    	mView.RestartApp();
    }
    
    public void quitApp()
    {
    	mView.QuitApp();
    }
    
    public String generateUUID()
    {
    	// A random (version 4) UUID in its standard 36-character hyphenated form.
    	UUID uuid = UUID.randomUUID();
    	return uuid.toString();
    }
        
    public String getCurrentLocale()
    {
    	// getLanguage gives a language code such as "fr". For a default locale with no language,
    	// for example new Locale("", "US"), it is empty, and the check below turns it into "en".
    	String locale = Locale.getDefault().getLanguage();
    	Log.v(LOG_TAG, "Locale " + locale + "\n");
        if ( (locale == null) || (locale.compareTo("") == 0) )
        {
        	locale = "en";
        }
    	return locale;
    }
    
    /**
     * Non-static, so each listener holds this PlaygroundGame and reaches mView through it.
     */
    public class PGCompletionListenerCallback implements MediaPlayer.OnCompletionListener
    {
    	int mSourceHandle = 0;
    	
    	public PGCompletionListenerCallback(int sourceHandle)
    	{
    		mSourceHandle = sourceHandle;
    	}
    	
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			// Primary way to get Completion notices
			
			PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(mSourceHandle);
			// The handle may already have been released, in which case only the view callback
			// runs.
			if (m != null)
			{
				m.finished = true;
			}
			
			// finished is set before the view is notified, so a MediaIsFinished query made during
			// that callback already returns true.
			mView.MediaCompleteCallback(mSourceHandle);
		}    	
    }
    
    public int MediaCreate(String fileName)
    {
    	// Allocate and prepare MediaPlayers as needed
    	return mView.CreateMediaWrapper(fileName);
    }
    
    public void MediaRelease(int handle)
    {
    	mView.ReleaseMediaPlayer(handle);
    }
    
    public void MediaPlay(int handle) 
    {
    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
        	// A fresh listener replaces any earlier one, and finished is cleared before start so a
        	// flag from the previous playback does not carry over.
        	m.player.setOnCompletionListener(new PGCompletionListenerCallback(handle));
        	m.finished = false;

    		try
    		{
    			// If start throws, for example IllegalStateException in a bad player state, it is
    			// only logged, and finished stays false.
    			m.player.start();
        	}
        	catch (Exception e)
        	{
        		Log.v(LOG_TAG, "Audio File " + m.fileName + " caused exception:\n" + e);	    		
        	}
    	}
   	}
    
    public void MediaSetPitch(int handle, float pitch)
    {
    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		// Pitch is not supported by MediaPlayer
    	}    	
    }
	
    public void MediaSetPan(int handle, float pan) 
    {
    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		// Pan is not supported by MediaPlayer
    	}    	
	}
    
    public void MediaSetVolume(int handle, float volume) 
    {
    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		// MediaPlayer has no volume getter, so the value is cached for MediaGetVolume; the
    		// same level goes to both the left and right channels.
    		m.volume = volume;
    		m.player.setVolume(volume, volume);
    	}
	}
    
    public void MediaSetPosition(int handle, float seconds)
    {
    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		// Seconds become whole milliseconds, truncated: 1.5 gives 1500, and 0.0004 gives 0.
    		m.player.seekTo((int)(seconds * 1000));
    	}
	}
    
    public void MediaSetPause(int handle, boolean pause)
    {
    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		if (pause)
    		{
    			m.player.pause();
    		}
    		else
    		{
    			// Resuming calls start, which carries on from the current position; finished is
    			// left unchanged.
    			m.player.start();
    		}
    	}
    }
	
    public void MediaSetLoop(int handle, boolean loop) 
    {
    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		// While looping is on, MediaPlayer does not report completion, so finished stays
    		// false.
    		m.player.setLooping(loop);
    	}    	
	}
    
    public float MediaGetLength(int handle)
    {
    	float val = 0;

    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		// Milliseconds to seconds: 2500 gives 2.5. When the duration is unavailable,
    		// getDuration returns -1, which gives -0.001.
    		val = m.player.getDuration() / 1000.0f;
    	}
    	
    	return val;
	}
    
    public float MediaGetPitch(int handle) 
    {
    	// Always returns 1, meaning normal pitch, because pitch is never applied.
    	float val = 1;

    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		// Pitch is not supported by MediaPlayer
    	}
    	
    	return val;
	}

    public float MediaGetPosition(int handle)
    {
    	// An unknown handle or a missing player gives position 0.
    	float val = 0;

    	PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
    	if (m != null && m.player != null)
    	{
    		val = m.player.getCurrentPosition() / 1000.0f;
    	}
    	
    	return val;
	}
    
    public float MediaGetVolume(int handle)
    {
		// Defaults to full volume when the handle has no player; otherwise returns the cached
		// value rather than reading it from the player.
		float val = 1;

		PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
		if (m != null && m.player != null)
		{
			val = m.volume;
		}
		
		return val;
	}
    
    public boolean MediaIsFinished(int handle)
    {
		// An unknown handle or a missing player reports true, so native code polling a released
		// sound stops waiting.
		boolean val = true;

		PlaygroundView.MediaWrapper m = mView.GetMediaWrapper(handle);
		if (m != null && m.player != null)
		{
			val = m.finished;
		}
		
		return val;
	}
}
