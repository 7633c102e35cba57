/*
 * Hosts the native game view in a centred layout and bridges it to platform services: in-app
 * billing and license checking through Google Play when the native store type is 1, Amazon
 * purchasing and GameCircle when it is 0, plus alert and progress dialogs, a wake lock and
 * reminder alarms. The game view calls the public methods here, which mostly hop onto main-thread
 * Handlers, and results return through listener callbacks into mPlaygroundView's on...Response
 * methods. Shared state includes mAlerts (open dialogs by tag), currentGoogleIABID, mInventory and
 * mGooglePlayIABsetup. onCreate must build the view and billing helper before any request, Google
 * requests are ignored until setup succeeds, and onDestroy nulls the view so later callbacks stop
 * reaching the game.
 */
package com.lormetro.playground;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.widget.LinearLayout;

import com.SpongeBobGames.RET.R;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.chartboost.sdk.Chartboost;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.lormetro.playground.googleiab.IabException;
import com.lormetro.playground.googleiab.IabHelper;
import com.lormetro.playground.googleiab.IabResult;
import com.lormetro.playground.googleiab.Inventory;
import com.lormetro.playground.googleiab.Purchase;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Implements SplashDestroyer through removeSplashScreen, which hands display over to the GL view
 * once the splash is done.
 */
public class PlaygroundActivity 
extends Activity
implements SplashDestroyer
{		
	/**
	 * Result codes passed to mPlaygroundView.onGooglePurchaseResponse; the code itself sends OK
	 * (0) after an inventory recovery and ITEM_ALREADY_OWNED (7) when restoring a non-consumable.
	 */
	public static final int
	BILLING_RESPONSE_RESULT_OK = 0,
	BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
	BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
	BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4,
	BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5,
	BILLING_RESPONSE_RESULT_ERROR = 6,
	BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7,
	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	
	/**
	 * Negative codes for failures detected on the device rather than by the store;
	 * VERIFICATION_FAILED (-1003) replaces the store's code when the payload check fails.
	 */
	public static final int
	IABHELPER_ERROR_BASE = -1000,
	IABHELPER_REMOTE_EXCEPTION = -1001,
	IABHELPER_BAD_RESPONSE = -1002,
	IABHELPER_VERIFICATION_FAILED = -1003,
	IABHELPER_SEND_INTENT_FAILED = -1004,
	IABHELPER_USER_CANCELLED = -1005,
	IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006,
	IABHELPER_MISSING_TOKEN = -1007,
	IABHELPER_UNKNOWN_ERROR = -1008,
	IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009,
	IABHELPER_INVALID_CONSUMPTION = -1010;
	
	
	
	/**
	 * Static and overwritten in onCreate from the debuggable flag, so the initial true only holds
	 * until the first onCreate.
	 */
	public static boolean
		DEBUG = true;
	
	public static final String
		ITEM_TYPE_INAPP = "inapp",
		ITEM_TYPE_SUBS = "subs";


	
	private static final String LOG_TAG = "PlaygroundActivity";
		
	private Chartboost cb;
	
	private ProgressDialog
		mDialog = null,
		mBarDialog = null;
	/**
	 * Created in onCreate on the main thread; the license dialogs are posted through it.
	 */
	private Handler //handler used for dialog boxes
		mHandler;
	/**
	 * Keyed by the game's tag; a new dialog under an existing tag replaces the entry, and
	 * alertClosed then ignores close events from the replaced dialog.
	 */
	private SparseArray<AlertDialog> //open alerts by tag
		mAlerts = new SparseArray<AlertDialog>();
	
	/**
	 * Handshake between onResume and onWindowFocusChanged so the game resumes only once the window
	 * both is resumed and has focus.
	 */
	private boolean
		resumeGame = false,
		lostFocus = false;

	/**
	 * Set by RestartApp and read in onDestroy to schedule a relaunch.
	 */
	private boolean
		forceRestart = false;
	
	private PlaygroundView //game extension
		mPlaygroundView;
	
	private LinearLayout // main layout of the game;
		linear;

	/**
	 * A new lock is acquired on each onStart and released on onStop.
	 */
	private PowerManager.WakeLock wlock;

	/**
	 * free or paid version */
	private boolean 
		isFreeVersion = true;
	
	public String
		pleaseWaitStr = "";
	
    /**
     * Reset to false in onCreate; while true, shutoffSleepMode takes no wake lock.
     */
    public static boolean
    	mFromAlarm = false;
    
    /**
     * Replaced in onCreate by the native store type: 1 selects the Google Play billing and
     * licensing path, 0 selects Amazon purchasing and GameCircle.
     */
    public int
    	storeType = 1;
    
    /* Google Play item currently being purchased */
    public String 
    	currentGoogleIABID = null;
	
    /* Amazon In App Purchase */
	AmazonObserver //Amazon Billing Observer
		amazonObserver = null;
	/**
	 * Created only for store type 0; every GameCircle method below checks it for null first.
	 */
	GameCircle gameCircle = null;
	
	/* Google Play In App Purchase */
	IabHelper
		mHelper = null;
	/**
	 * True only after a successful setup callback and reset in onDestroy; purchase and item
	 * requests do nothing while it is false.
	 */
	private boolean
		mGooglePlayIABsetup = false;
	/**
	 * Filled by the query made just after setup, with item details; googleItemRequest adds missing
	 * items to this same object.
	 */
	Inventory
		mInventory = null;
	
	private LicenseCheckerCallback mLicenseCheckerCallback = null;
	/**
	 * Created only for the deluxe package; when null no license check is made.
	 */
	private LicenseChecker mChecker = null;
	/**
	 *  Generate your own 20 random bytes, and put them here. */
	private static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
    /**
     * Three broadcast intents built in onCreate; index 0, 1 and 2 fire after 1, 3 and 7 days in
     * doLocalNotifications.
     */
    private PendingIntent mDisplayIntents[] = { null, null, null };

    //Used for the Shop Transactions and Requests
	private Handler shopHandler = new Handler();
	/**
	 * Created with the activity on the main thread, so dialogs posted through it are built on that
	 * thread.
	 */
	private Handler alerthandler = new Handler();
	private Handler
		progressBarHandler = new Handler()
    {

	    // Hides rather than dismisses, so the single mBarDialog keeps its state and can be shown
	    // again.
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	if (mBarDialog != null)
	    		mBarDialog.hide();
	    }
    };
    
    /**
     * Receives the hide message sent by activityIndicator(false).
     */
    private Handler
    	handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
        	// hide keeps the shared mDialog for reuse by the next activityIndicator(true).
        	if (mDialog != null)
        		mDialog.hide();
        }
    };
    
    // Listener that's called when a purchase flow finishes
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reports a finished purchase flow to the game, consumes consumable items and, when no
        // purchase object came back, checks the inventory to see whether the item is owned anyway.
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) 
        {
        	// Starts as the store's response and may be overwritten below before it reaches the
        	// game.
        	int result_code = result.getResponse();
        	if (result.isFailure()) {
    			Log.v(LOG_TAG, "IAB Error purchasing: " + result);
        	}
            // A failed payload check turns any result, even a success, into VERIFICATION_FAILED
            // (-1003).
            if (!verifyDeveloperPayload(purchase)) {
    			Log.v(LOG_TAG, "IAB Error purchasing. Authenticity verification failed.");
    			result_code = IABHELPER_VERIFICATION_FAILED;
            }
            
            // With a purchase object the game gets the possibly overwritten code together with the
            // SKU the store returned.
            if (purchase != null) {
	            //Let's send this now.
	            mPlaygroundView.onGooglePurchaseResponse(result_code, purchase.getSku());
	            
	            // An SKU containing "currency", "pack0006" or "pack0005" is treated as consumable
	            // and is consumed so it can be bought again; any other SKU stays owned.
	            if ((purchase.getSku().contains("currency"))||
	            	(purchase.getSku().contains("pack0006"))||
	            	(purchase.getSku().contains("pack0005")))
	            {
			    	// Consume the purchase
			    	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	            }
            }
            else {
            	// No purchase returned; look the item up in the inventory instead
    			Log.v(LOG_TAG, "IAB Error purchasing. no purchase returned. " + currentGoogleIABID +", " + result);

            	// No purchase object: the inventory is queried without item details, synchronously
            	// on the thread that runs this callback.
            	Inventory
            		inv = null;
            	try {
            		inv = mHelper.queryInventory(false, null);
				} catch (IabException ex) {
					Log.v(LOG_TAG, "IAB Querying inventory failed: " + ex.getResult());
				}
				if (inv != null) {
		            // The requested item may be owned although the flow reported a failure, for
		            // example when it was already bought; in that case OK (0) is reported below.
		            if (inv.hasPurchase(currentGoogleIABID))
		    		{
		        		Purchase
		        			p = inv.getPurchase(currentGoogleIABID);
		        		if (p != null)
		        		{
				            if ((p.getSku().contains("currency"))||
				            	(p.getSku().contains("pack0006"))||
				            	(p.getSku().contains("pack0005")))
				            {
						    	// Consume the purchase
						    	mHelper.consumeAsync(p, mConsumeFinishedListener);
				            }   
				            // The purchase came from looking up currentGoogleIABID, so an equal
				            // SKU means the requested item is owned.
				            if (p.getSku().equals(currentGoogleIABID))
					            mPlaygroundView.onGooglePurchaseResponse(BILLING_RESPONSE_RESULT_OK, currentGoogleIABID);
				            else
					            mPlaygroundView.onGooglePurchaseResponse(result_code, currentGoogleIABID);
		        		}
		        		else {
				            mPlaygroundView.onGooglePurchaseResponse(result_code, currentGoogleIABID);
		        		}
		        	}
		        	else {
			            mPlaygroundView.onGooglePurchaseResponse(result_code, currentGoogleIABID);
		        	}
				}
				else {
		            // The inventory query failed, so the original result code is passed on
		            // unchanged.
		            mPlaygroundView.onGooglePurchaseResponse(result_code, currentGoogleIABID);
				}
            }

        	// Runs after every branch, so the busy dialog from googlePurchaseRequest is always
        	// hidden and the tracked ID cleared.
        	currentGoogleIABID = null;
            activityIndicator(false);
        }
    };
	// Listener that's called when we finish with a single requested item
    IabHelper.QueryInventoryItemFinishedListener mGotInventoryItemListener = new IabHelper.QueryInventoryItemFinishedListener() {
        // Same handling as the inline part of googleItemRequest, but driven by an asynchronous
        // single-item query: it reports details and consumes a leftover consumable.
        public void onQueryInventoryItemFinished(IabResult result, String ID, Inventory inventory) 
        {
            if (result.isFailure()) {
    			Log.v(LOG_TAG, "IAB Failed to query inventory item: " + result);
            } 
            else {
	    		// Stays 0.0 when the price text does not parse in the device locale.
	    		double 
	    			price = 0.0;
		    	try
		    	{
		    		NumberFormat
		    			nf = NumberFormat.getCurrencyInstance(googleGetAccountLocale());

		    		// Parses with the default locale's currency format; with a US locale "$0.99"
		    		// becomes 0.99, while text in another format throws ParseException and the
		    		// price stays 0.
		    		price = nf.parse(inventory.getSkuDetails(ID).getPrice()).doubleValue();
		    	}
		    	catch (ParseException e1)
		    	{}
		    	
		    	final String
		    		currency_symbol = googleGetCurrencySymbol();
		    	
			    final float
			    	floatprice = (float) price;
			    	
		    	// Null fields are replaced with empty strings below before they cross to the game
		    	// view.
		    	String
		    		title = inventory.getSkuDetails(ID).getTitle(),
		    		desc = inventory.getSkuDetails(ID).getDescription(),
		    		priceText = inventory.getSkuDetails(ID).getPrice();
		    	
		    	if (title == null)
			    	title = "";
		    	if (desc == null)
			    	desc = "";
		    	if (priceText == null)
			    	priceText = "";

		    	mPlaygroundView.onGoogleItemResponse(ID, title, desc, priceText, floatprice, currency_symbol);
		        
	            //check if it's owned(failed) BUT NOT CONSUMED
	            if ((ID.contains("currency"))||
	            	(ID.contains("pack0006"))||
	            	(ID.contains("pack0005")))
	            {
	                // A consumable still in the inventory was bought but never consumed, so it is
	                // consumed now.
	                Purchase consumablePurchase = inventory.getPurchase(ID);
	                if ((consumablePurchase != null) && (verifyDeveloperPayload(consumablePurchase)))
	                {
	                	mHelper.consumeAsync(inventory.getPurchase(ID), mConsumeFinishedListener);
	                }
	            }
            }
        }
    };
    
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Only logs a failure; the inventory passed in is not stored here.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            if (result.isFailure()) {
    			Log.v(LOG_TAG, "IAB Failed to query inventory: " + result);
            }
        }
    };
	
	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs; a failed consume leaves the item owned, to be found again by the next item
        // request.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (!result.isSuccess()) {
    			Log.v(LOG_TAG, "IAB Error while consuming (burp): " + result);
            }
        }
    };

	/**
	 * Setup order matters: the game view must exist before its store type can be read, and that
	 * type decides which billing, license and GameCircle objects are created.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
        // A build marked debuggable turns DEBUG on, which also enables the billing helper's debug
        // logging below.
        DEBUG = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        Log.v(LOG_TAG, String.format("Package: %s", getPackageName()));
		
        mHandler = new Handler();
        
        // Only the deluxe package name turns isFreeVersion off; it then selects the deluxe
        // resources, key and notification actions.
        if (getPackageName().compareTo("com.lormetro.playground.dinerdashspongebobdeluxe") == 0) {
        	isFreeVersion = false;
        }
        // Any launch through onCreate clears the alarm marker so the wake lock is taken on start.
        mFromAlarm = false;
		final Display 
			display = getWindowManager().getDefaultDisplay();
		
		// getWidth and getHeight are the whole display size in pixels and size the game view
		// below.
		Log.v(LOG_TAG, String.format("Display: Width %d, Height %d, Rotation %d", display.getWidth(), display.getHeight(), display.getRotation()));
        // Fire fix
		if (((Build.MODEL.compareTo("Kindle Fire") == 0) || (Build.PRODUCT.compareTo("Kindle Fire") == 0))&&
				(display.getRotation() == Surface.ROTATION_0)){
			// On the matched device model in rotation 0 the activity closes before building the
			// view, so mPlaygroundView stays null for the lifecycle calls that follow.
			finish();
		}
		else {
	
		    mPlaygroundView = new PlaygroundView(getApplication(), this);
		    
	    	// Native code decides which store integration this build uses.
	    	storeType = mPlaygroundView.JNIGetStoreType();

		    Log.v(LOG_TAG, String.format("Store Type:  %d", storeType));
	
	    	// The Google Play path: a billing helper with the key for this edition, whose setup
	    	// result gates every later Google request.
	    	if (storeType == 1)
	    	{
	    		String
		    		base64EncodedPublicKey = "YOUR_FREE_LICENSE_KEY";
	    		if (!isFreeVersion) 
	    			base64EncodedPublicKey = "YOUR_DELUXE_LICENSE_KEY";    		
		    	
		    	Log.v(LOG_TAG, "Creating GooglePlay IAB helper.");
		        mHelper = new IabHelper(this, base64EncodedPublicKey);
		        mHelper.enableDebugLogging(DEBUG);
		        
		        // Start setup; the listener is called once setup completes.
		        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			        {
			        // A thread is started only to post to shopHandler, so the rest of the setup,
			        // including the blocking inventory query, runs on the main thread.
			        public void onIabSetupFinished(final IabResult result)
			        {
			            new Thread(new Runnable()
			            {
							@Override
							public void run () 
							{
								shopHandler.post(new Runnable () 
								{
									@Override
									public void run () 
									{
							    		Log.v(LOG_TAG, "IAB Setup finished.");

						                if (!result.isSuccess()) {
						                    // Oh noes, there was a problem.
						                    Log.v(LOG_TAG, "Problem setting up IAB: " + result);
						                }
						                else {
						                	// The flag is set before the query finishes, so
						                	// googleItemRequest also checks mInventory for null.
						                	mGooglePlayIABsetup = true;
						                   	Log.v(LOG_TAG, "IAB setup in-app billing: " + result);
									    	
									    	Log.v(LOG_TAG, "IAB Setup successful. Querying inventory.");
			                            	
											try {
												// Fetches owned purchases and item details; on
												// failure mInventory stays null and item requests do
												// nothing.
												if (mHelper != null)
													mInventory = mHelper.queryInventory(true, null);
											} catch (IabException ex) {
								    			Log.v(LOG_TAG, "IAB Querying inventory failed: " + ex.getResult());
											}
						                }
									}
								});
							}
			            }).start();
					}
			    });
		    	}
		    
		    /* END - GOOGLE PLAY INITIALISATION */
		    
		    
			int
		    	width = display.getWidth(),
		    	height = display.getHeight();
		    
		    /* Fire fix */
		    if (Build.MODEL.compareTo("Kindle Fire") == 0)
		    {
		    	// The height shrinks by 20 pixels on that model, e.g. 600 becomes 580.
		    	height = (int)(height - (20 * 1.0f));
		    }
		    
		/* View Group */
		
			mPlaygroundView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		    // The game view sits centred in a LinearLayout sized to the full display.
		    linear = new LinearLayout(this);
		    linear.setGravity(Gravity.CENTER);
		    linear.addView(mPlaygroundView);
		    
		    setContentView(linear);
			
		    // Both progress dialogs are made once here and reused; activityIndicator and onPause
		    // rely on them being non-null.
		    mDialog = new ProgressDialog(this);
		    mBarDialog = new ProgressDialog(this);
	
			// intents used for notifications
			String
				displayNotificationStr = "DDSBDisplayNotification";
		    // The action is this prefix plus a number from 1 to 3, e.g. the deluxe edition at
		    // index 0 gets "DDSBDDisplayNotification1".
		    if (isFreeVersion) {
				displayNotificationStr = "DDSBDisplayNotification";
		    }
			else {
				displayNotificationStr = "DDSBDDisplayNotification";
			}
	        for (int i = 0; i < mDisplayIntents.length; i++) {
	            Intent displayNotifIntent = new Intent(displayNotificationStr + (i + 1));
	            
	            switch (i) {
	                case 0:
	                	// Each edition reads its notification text from its own R class.
	                	displayNotifIntent.putExtra("notificationMessage", getString(isFreeVersion ?
	                			R.string.notification1 :
	                			com.lormetro.playground.dinerdashspongebobdeluxe.R.string.notification1));
	                    break;
	                case 1:
	                	displayNotifIntent.putExtra("notificationMessage", getString(isFreeVersion ?
	                			R.string.notification2 :
	                    		com.lormetro.playground.dinerdashspongebobdeluxe.R.string.notification2));
	                    break;
	                case 2: 
	                	displayNotifIntent.putExtra("notificationMessage", getString(isFreeVersion ?
	                			R.string.notification3 :
	                    		com.lormetro.playground.dinerdashspongebobdeluxe.R.string.notification3));
	                	break;
	            }
	            // Request code and flags are both 0; the three intents stay separate pending
	            // intents because their actions differ.
	            mDisplayIntents[i] = PendingIntent.getBroadcast(this, 0, displayNotifIntent, 0);
	        }

	        // Each launch clears reminders scheduled by an earlier run and any notifications
	        // already posted by the app.
	        cancelLocalNotifications();
	        
	        // GameCircle is only used with store type 0.
	        if (storeType == 0) {
			    gameCircle = new GameCircle(this);
	        }
	        

	        if (isFreeVersion) {   
	        }
	        
	        
	        if (storeType == 1) {
				String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				Log.v(LOG_TAG, String.format("Licensed App Check:  %s, %s", deviceId, getPackageName()));	
			
				mLicenseCheckerCallback = new MyLicenseCheckerCallback();
				
				// Only the deluxe edition gets a checker; for the free edition mChecker stays null
				// and no check runs.
				if (!isFreeVersion) {
					mChecker = new LicenseChecker(
							this, new ServerManagedPolicy(this,
									new AESObfuscator(SALT, getPackageName(), deviceId)),
									"YOUR_DELUXE_LICENSE_KEY");
				}

				if (mChecker != null) {
					// The answer arrives in MyLicenseCheckerCallback, which may show the retry or
					// quit dialog.
					mChecker.checkAccess(mLicenseCheckerCallback);
				}
	        }
		}
	}
	
	/** Dialog offering to retry the license check. */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    // Builds the same retry dialog for any id; doRetryAlert asks for id 1. Retry repeats the
	    // license check, while Quit or cancelling closes the activity.
	    return new AlertDialog.Builder(this)
	        .setTitle("SpongeBob Diner Dash Error")
	        .setMessage("Unable to verify your SpongeBob Diner Dash download. Please check your network and try again.")
	        .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	        		if (mChecker != null) {
	        			mChecker.checkAccess(mLicenseCheckerCallback);
	        		}
	            }
	        })
	        .setOnCancelListener(new DialogInterface.OnCancelListener () {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
	        })
	        .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
					finish();
	            }
	        }).create();
	}
	/**
	 * The helper thread only posts to mHandler, so showDialog runs on the main thread whichever
	 * thread delivered the license answer.
	 */
	private void doRetryAlert()
	{
		new Thread(new Runnable () 
		{
			@Override
			public void run () 
			{
				mHandler.post(new Runnable () 
				{
					@Override
					public void run () 
					{
				        showDialog(1);
					}
		    					
				});
			}		
		}).start();
		
	}
	/**
	 * Any way of closing this dialog, by button, back or dismiss, finishes the activity.
	 */
	private void doQuitAlert()
	{
		final PlaygroundActivity
			activity = this;
		new Thread(new Runnable () 
		{
			@Override
			public void run () 
			{
				mHandler.post(new Runnable () 
				{
					@Override
					public void run () 
					{
			            AlertDialog
			            	alertDialog = new AlertDialog.Builder(activity).create();
			            alertDialog.setTitle("SpongeBob Diner Dash Error");
			            alertDialog.setMessage("Unlicensed version of SpongeBob Diner Dash.");
			            alertDialog.setButton("Quit", new DialogInterface.OnClickListener() 
			            {
			                public void onClick
			                (DialogInterface dialog, int which) 
			                {
								finish();
			                    return;
			                } 
			            });
			        	alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener () {
							public void onCancel(DialogInterface dialog) {
								finish();
							}
			        	});
			        	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener () {
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
			        	});
			        	alertDialog.show();
					}
		    					
				});
			}		
		}).start();
	}

	/**
	 * Showing goes through a helper thread that posts to handler; hiding sends message 0, which
	 * handler turns into hide(). Does nothing before onCreate has created mDialog.
	 */
	public void activityIndicator(
			final boolean show)    // called from the view class or ourselves
	{
		if (mDialog != null)
		{
	        if (show)
	        {
	        	  Runnable
	        		runnable = new Runnable()
			      {
			    		public void run()
			    		{
							handler.post(new  Runnable()
							{
								public void run() 
								{
									String
										s = "";
									// The text comes from the resources of the current edition.
									if (isFreeVersion) 
										s = getString(R.string.please_wait);
									if (!isFreeVersion) 
										s = getString(com.lormetro.playground.dinerdashspongebobdeluxe.R.string.please_wait);
									
									mDialog.setMessage(s);
									// Not cancelable, so the user cannot close it while a purchase
									// is in progress; only activityIndicator(false) hides it.
									mDialog.setCancelable(false);
									mDialog.show();
								}
						    });
			    		}
			    	};
	
			    	new Thread(runnable).start();
	
	        }
	        else
	        {
				handler.sendEmptyMessage(0);
	        }
		}
    }
	/**
	 * Shows a one-button alert under a tag; however it closes, the game gets
	 * onTAlertDsimissed(tag, -1) once.
	 */
	public void showAlert(final String title, final String body, final int tag) 
	{		
		final PlaygroundActivity
			activity = this;
        new Thread(new Runnable () 
        {
			@Override
			public void run () 
			{
				alerthandler.post(new Runnable () 
				{
					@Override
					public void run () 
					{
				        AlertDialog
				        	alertDialog = new AlertDialog.Builder(activity).create();
				        alertDialog.setTitle(title);
				        alertDialog.setMessage(body);
				        /* Main Button */
				        alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
				        {
				        	public void onClick(DialogInterface dialog, int which) 
				        	{
				    			// No report here: pressing OK also dismisses the dialog, and the
				    			// dismiss listener reports -1.
				    			return;
				        	}
				        }); 
				    	alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener () {
							public void onCancel(DialogInterface dialog) {
								Log.v(LOG_TAG, "AlertDialog Received onCancel.");
								alertClosed(tag, dialog, -1);
							}
				    	});
				    	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener () {
							public void onDismiss(DialogInterface dialog) {
								Log.v(LOG_TAG, "AlertDialog Received onCancel.");
								alertClosed(tag, dialog, -1);
							}
				    	});

				        
				    	// Stored before show so the close listeners find it under its tag.
				    	mAlerts.put(tag, alertDialog);
				    	alertDialog.show();
					}						
				});
			}							
		}).start();
    }
	/**
	 * Shows an alert with up to two buttons; the game gets index 0 for the first, 1 for the
	 * second, or -1 when closed another way. Nothing is shown and nothing reported when both
	 * labels are null.
	 */
	public void multiButtonAlert(final String title, final String body, 
			final String btn1Label, final String btn2Label, final int tag) 
	{		
		if ((btn1Label != null) || (btn2Label != null))	{
			final PlaygroundActivity
				activity = this;
	        new Thread(new Runnable () 
	        {
				@Override
				public void run () 
				{
					alerthandler.post(new Runnable () 
					{
						@Override
						public void run () 
						{
					        final AlertDialog
					        	alertDialog = new AlertDialog.Builder(activity).create();
					        alertDialog.setTitle(title);
					        alertDialog.setMessage(body);			
					        /* Main Button */
				            if (btn1Label != null) {
						        alertDialog.setButton(btn1Label, new DialogInterface.OnClickListener() 
						        {
						        	public void onClick(DialogInterface dialog, int which) 
						        	{
										// This report removes the tag, so the dismiss that follows
										// the click is ignored by alertClosed.
										alertClosed(tag, dialog, 0);
						        	}
						        }); 
				            }
				            /* Button 2 */
				            if (btn2Label != null) {
						        alertDialog.setButton2(btn2Label, new DialogInterface.OnClickListener() 
						        {
						        	public void onClick(DialogInterface dialog, int which) 
						        	{
										alertClosed(tag, dialog, 1);
						        	}
						        }); 
				            }
					        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener () {
								public void onCancel(DialogInterface dialog) {
									Log.v(LOG_TAG, "AlertDialog Received onCancel.");
									alertClosed(tag, dialog, -1);
								}
					        });
					        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener () {
								public void onDismiss(DialogInterface dialog) {
									Log.v(LOG_TAG, "AlertDialog Received onCancel.");
									alertClosed(tag, dialog, -1);
								}
					        });							    
				        
					        mAlerts.put(tag, alertDialog);
					        alertDialog.show();
						}						
					});
				}							
			}).start();
			return;

		}
	}
	// tells the game of an alert's close once: by its button, else by cancel, else by dismiss;
	// not once the game is destroyed
	private void alertClosed(int tag, DialogInterface dialog, int button)
	{
		// Compared by reference, so a dialog already replaced in mAlerts by a newer one with the
		// same tag is not reported.
		if ((mAlerts.get(tag) != dialog) || (mPlaygroundView == null))
			return;
		mAlerts.remove(tag);
		mPlaygroundView.onTAlertDsimissed(tag, button);
	}
	public void dismissAlert(final int tag, final int buttonIndex) 
	{		
		alerthandler.post(new Runnable () 
		{
			@Override
			public void run () 
			{
				// closes it as a press of that button would: button 0 is BUTTON1, button 1 is BUTTON2;
				// the progress bar is not an alert to close
				AlertDialog
					alertDialog = mAlerts.get(tag);
				// BUTTON1 is -1 and BUTTON2 is -2, so buttonIndex 0 gives -1 and buttonIndex 1
				// gives -1 - 1 = -2; the click runs that button's listener, which reports the
				// index to the game.
				if ((alertDialog != null) && (alertDialog != mBarDialog) && alertDialog.isShowing())
					alertDialog.getButton(DialogInterface.BUTTON1 - buttonIndex).performClick();
			}
		});
	}

	
	/**
	 * Reuses the single mBarDialog, replacing its listeners on every call, and polls the game for
	 * progress once a second until it reaches 100 or fails.
	 */
	public void showProgressBarDialog (final String title, final String body, final int tag) 
	{	
		new Thread(new Runnable () 
		{
		@Override
		public void run () {
		alerthandler.post(new Runnable () {
			@Override
			public void run () 
			{
				// set title
		        mBarDialog.setCancelable(true);
		        // Touching outside does not close it; the back key and the CANCEL button still do.
		        mBarDialog.setCanceledOnTouchOutside(false);
		        mBarDialog.setTitle(title);
		        
		        // set the message on the dialog box
		        mBarDialog.setMessage(body);
		        
		        mBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        // The bar runs from 0 to 100, the same range TAlertGetValue is expected to return.
		        mBarDialog.setProgress(0);
		        mBarDialog.setMax(100);

		        /* Main Button */
		        mBarDialog.setButton("CANCEL", new DialogInterface.OnClickListener() 
		        {
		        	public void onClick(DialogInterface dialog, int which) 
		        	{
						// CANCEL reports button 0; the cancel listener reports -1 for back or for
						// the poller's own cancel.
						alertClosed(tag, dialog, 0);
		        	}
		        }); 
		        mBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener () {
					public void onCancel(DialogInterface dialog) {
						Log.v(LOG_TAG, "ProgressDialog Received onCancel.");
						alertClosed(tag, dialog, -1);
					}
		        });
		        mBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener () {
					public void onDismiss(DialogInterface dialog) {
						Log.v(LOG_TAG, "ProgressDialog Received onCancel.");
						alertClosed(tag, dialog, -1);
					}
		        });				        
		        
		        // show the progress bar
		        mAlerts.put(tag, mBarDialog);
		        mBarDialog.show();
				
				// Poller: each second it asks the game for the value; a negative value cancels at
				// once, and 100 or more shows the full bar, waits one more second and cancels.
				// With values 40 then 100 the bar reads 40 after 1 s, 100 after 2 s and closes at
				// 3 s.
				new Thread(new Runnable() 
				{
				    public void run() {
				    	int
				    		progressBarStatus = 0;
				        while (progressBarStatus < 100) {			
						    try {
						        Thread.sleep(1000);
						    } catch (InterruptedException e) {
						        e.printStackTrace();
						    }
						    
						    // get the current progress from the interface. in case of error, exit.
						    if (mPlaygroundView == null)
						    	break;
						    progressBarStatus = mPlaygroundView.TAlertGetValue(tag);
						    if (progressBarStatus < 0) {
						    	// Cancelling fires the cancel listener, so the game hears of the
						    	// failure through alertClosed with -1.
						    	mBarDialog.cancel();
						    	break;
						    }
						        
						    // update the progress bar
						    mBarDialog.setProgress(progressBarStatus);
						    
						    // close on completion.
						    if (progressBarStatus >= 100) {
								try {
								    Thread.sleep(1000);
								} catch (InterruptedException e) {
								    e.printStackTrace();
								}
								mBarDialog.cancel();
						    }
						}
				    }
				}).start();	
			}
				
			});
		}
		}).start();
		
    }

	// Notifications
	public void doLocalNotifications() {
        // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms; seven days is 604,800,000, which still
        // fits in an int. set replaces any earlier alarm for the same pending intent.
        AlarmManager
        	alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1000 * 60 * 60 * 24 * 1), mDisplayIntents[0]); //1 days
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1000 * 60 * 60 * 24 * 3), mDisplayIntents[1]); //3 days
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1000 * 60 * 60 * 24 * 7), mDisplayIntents[2]); //7 days
	}

	/**
	 * Removes all notifications this app has posted and every reminder alarm still pending.
	 */
	public void cancelLocalNotifications()
	{
        AlarmManager
        	alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        NotificationManager
        	notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        //cancel our notifications, get rid of any from our game that happen to be in the panel
        notifManager.cancelAll();
        
        //cancel pending alarms
        try
        {
        	// All three intents are built in onCreate before this first call.
        	for (PendingIntent mDisplayIntent : mDisplayIntents)
        	{
        		alarmManager.cancel(mDisplayIntent);
        	}        
        } catch (Exception e) { Log.e(LOG_TAG,"Pending alarm not cancelled!"); }
	}

	/**
	 * Any failure to start the viewer shows an alert under tag 0, so the game later gets
	 * onTAlertDsimissed(0, -1).
	 */
	public void openAndroidBrowser(String webAddress)
	{
		try {
			Intent
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress));
			startActivity(browserIntent);
	    }
	    catch (Exception e)
	    {
			showAlert("Network Error", "Please make sure you have an internet connection and an internet browser installed.", 0);
	    	return; 
	    }		
	}
	@Override
	public void removeSplashScreen() 
	{
		if (mPlaygroundView != null)
		{
			// Does nothing when the view was never created or has already been destroyed.
			mPlaygroundView.displayGLView();
		}
	}
	/**
	 * A dim screen lock keeps the device awake while the activity is started.
	 */
	private void shutoffSleepMode()
	{
		if (!mFromAlarm)
		{
			PowerManager
				pm = (PowerManager) getSystemService(Context.POWER_SERVICE);		
			wlock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			wlock.acquire();
		}
	}

	private void restoreSleepMode()
	{ 
		// Pairs with shutoffSleepMode on each start/stop cycle.
		wlock.release();
	}
    //lifecycle
    @Override
	protected void onStop()
    {
		Log.v(LOG_TAG, "Received onStop().");
	    	super.onStop();
	    	
	    if (mPlaygroundView != null)
	    	mPlaygroundView.onStop();

		// The lock from onStart is released on every stop.
		restoreSleepMode();    

    }   
    /**
     * The wake lock is taken before super.onStart, and with store type 0 a new Amazon observer is
     * registered on every start.
     */
    @Override
	protected void onStart()
    {
		Log.v(LOG_TAG, "Received onStart().");
		//Sleep mode flags
		shutoffSleepMode();
	    super.onStart();
	    if (mPlaygroundView != null)
	    	mPlaygroundView.onStart();

	    
        if (storeType == 0) {
        	Log.v(LOG_TAG, "Create Amazon IAP Observer.");
        	/* IAP ENABLE */
        	amazonObserver = new AmazonObserver(this);
        	PurchasingManager.registerObserver(amazonObserver);
        }         
    }
    
    /**
     * Resume is deferred while the window lacks focus: after focus is lost, onResume only sets
     * resumeGame, and the game resumes when focus returns.
     */
    @Override
	protected void onResume()
    {
		Log.v(LOG_TAG, "Received onResume().");
       	super.onResume();
       	
	    /* LOST FOCUS - HOLD ON THIS UNTIL FOCUS GAINED */
	    if (!lostFocus)
	    {
	    	resumeGame = false;
	    	if (mPlaygroundView != null)
	    		mPlaygroundView.onResume();    	
        	if (amazonObserver != null) {
       			PurchasingManager.initiateGetUserIdRequest();
        	}
	    }
	    else
	    {
	    	resumeGame = true;
	    }
    }   
    
    /**
     * Lost focus is recorded; regained focus completes a resume that onResume deferred; focus
     * gained with no deferred resume just clears the flag.
     */
    @Override
	public void onWindowFocusChanged(
			boolean newFocus)
	{
	    if (!newFocus)
	    {
		    lostFocus = true;
	    }
	    else if (resumeGame) //regained focus
	    {
	    	lostFocus = false;
	    	resumeGame = false;
	    	if (mPlaygroundView != null)
	    		mPlaygroundView.onResume();
	        if (amazonObserver != null) {
       			// Asks for the Amazon user ID on every effective resume, as onResume does.
       			PurchasingManager.initiateGetUserIdRequest();
	        }
	    }
	    else //still focused when we start
	    {
	    	lostFocus = false;
	    }
	    super.onWindowFocusChanged(newFocus);
	}
    
    /**
     * A showing progress bar is cancelled, so the game gets onTAlertDsimissed(tag, -1) before the
     * view pauses.
     */
    @Override
	protected void onPause()
    {    	
		Log.v(LOG_TAG, "Received onPause().");
    	super.onPause();
        
        if (mBarDialog.isShowing())
        	mBarDialog.cancel();
    	
	    if (mPlaygroundView != null)
    	mPlaygroundView.onPause();

    }

    /**
     * Dialogs are closed while the game view still exists, so if the bar is showing its dismiss
     * listener still reports it to the game.
     */
    @Override
	protected void onDestroy()
	{
		// close any dialogs
		Log.v(LOG_TAG, "Received onDestroy().");
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mBarDialog != null) {
			mBarDialog.dismiss();
		}
		
		super.onDestroy();
		if (mPlaygroundView != null) {
	    	mPlaygroundView.onDestroy();
	    	}
		
		// With the view null, alertClosed and the progress poller stop calling into the game.
		mPlaygroundView = null;	
		
	    if (mChecker != null) {
	    	mChecker.onDestroy();
	    }
	    Log.v(LOG_TAG, "Destroying helper.");
	    // Disposing the helper ends its billing connection; clearing the setup flag makes later
	    // Google requests do nothing.
	    if (mHelper != null) 
	    	mHelper.dispose();
	    mHelper = null;
	    mGooglePlayIABsetup = false;
	    
	    // Schedules the activity to start at the current time, then kills the process so the
	    // relaunch begins in a fresh one.
	    if (forceRestart) {
	    	forceRestart = false;
	        AlarmManager
	        	mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        Intent 
	        	intent = new Intent(PlaygroundActivity.this, PlaygroundActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        PendingIntent 
	        	pending = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);
	        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pending);
	        android.os.Process.killProcess(android.os.Process.myPid());
	    }
	}
    @Override
	public void onBackPressed() 
    {
		Log.v(LOG_TAG, "Recieved onBackPressed().");
    	// Back is handed to the game instead of closing the activity.
    	if (mPlaygroundView != null) {
    		mPlaygroundView.onBackPressed();
    	}
    }     

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		Log.v(LOG_TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
        // The billing helper takes the result of a purchase flow started with RC_REQUEST and calls
        // mPurchaseFinishedListener.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.v(LOG_TAG, "onActivityResult handled by IABUtil.");
        }
    }
	
	
    // request code for the purchase flow
    final static int RC_REQUEST = 10001;
    
    
    
    /* GOOGLE PLAY I/O */
    
    public void googlePurchaseRequest(final String ID)
    {    	
    	// Ignored before setup succeeds; only one purchase is tracked at a time through
    	// currentGoogleIABID, with an empty developer payload.
    	if ((mHelper != null) && (mGooglePlayIABsetup)) {
    		
    		activityIndicator(true);
	    	
	    	String
	    		payload = "";
	    	currentGoogleIABID = ID;
	    	
            mHelper.launchPurchaseFlow(this, ID, RC_REQUEST, 
                    mPurchaseFinishedListener, payload);
		}    
    }
    
    /**
     * The thread only posts to shopHandler, so the body, including its synchronous store queries,
     * runs on the main thread.
     */
    public void googleItemRequest(final String ID)
    {
        new Thread(new Runnable () {
			@Override
			public void run () {
				shopHandler.post(new Runnable () {
					@Override
					public void run () {
				    	if ((mInventory != null) && (mGooglePlayIABsetup))					
				    	{    		
					    	String
				    			  currency_symbol = googleGetCurrencySymbol();

			            	Log.v(LOG_TAG, "IAB googleItemRequest Setup successful. Querying inventory item: " + ID);
					    	
					    	// An item missing from the cached inventory is queried on its own; on
					    	// failure the game gets empty texts and price 0.
					    	if (!mInventory.hasDetails(ID)) {
				            	Log.v(LOG_TAG, "IAB item not in mInventory cache, adding " + ID);
							    IabResult
							    	result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
						    	try {
									mHelper.querySingleItem(mInventory, ID);
								} catch (IabException ex) {
							    	result = ex.getResult();
								}
						        if (result.isFailure()) {
					    			Log.v(LOG_TAG, "IAB Failed to query inventory item: " + ID +", " + result);
						            mPlaygroundView.onGoogleItemResponse(ID, "","","",0.0f,currency_symbol);
						            return;
						        }
					    		Log.v(LOG_TAG, "IAB Adding inventory item was successful.");
					    	}
					        	
					    	//Parse the price
					    	if (!mInventory.hasDetails(ID)) {
					    		// In case our previous call was judderred, check inventory again.
						    	Log.v(LOG_TAG, "IAB Epic Failed to query inventory item: " + ID);
						        mPlaygroundView.onGoogleItemResponse(ID, "","","",0.0f,currency_symbol);
					    	}
					    	else {
						    	double 
					    			price = 0.0;
						    	try
						    	{
						    		NumberFormat
						    			nf = NumberFormat.getCurrencyInstance(googleGetAccountLocale());
			
						    		price = nf.parse(mInventory.getSkuDetails(ID).getPrice()).doubleValue();
						    	}
						    	catch (ParseException e1)
						    	{}
						    	float
						    	floatprice = (float) price;
			
						    	String
						    		title = mInventory.getSkuDetails(ID).getTitle(),
						    		desc = mInventory.getSkuDetails(ID).getDescription(),
						    		priceText = mInventory.getSkuDetails(ID).getPrice();
						    	
						    	if (title == null)
							    	title = "";
						    	if (desc == null)
							    	desc = "";
						    	if (priceText == null)
							    	priceText = "";

						    	mPlaygroundView.onGoogleItemResponse(ID, title, desc, priceText, floatprice, currency_symbol);
						        
					            //check if it's owned(failed) BUT NOT CONSUMED
					            if ((ID.contains("currency"))||
					            	(ID.contains("pack0006"))||
					            	(ID.contains("pack0005")))
					            {
					                Purchase consumablePurchase = mInventory.getPurchase(ID);
					                if ((consumablePurchase != null) && (verifyDeveloperPayload(consumablePurchase)))
					                {
								    	try {
											mHelper.consume(mInventory.getPurchase(ID));
										} catch (IabException e) {
						        			Log.v(LOG_TAG, "IAB Could not consume it (burp): " + ID);
										}
					                }
					            }
						        else {
						        	Purchase
						        		restorePurchase = mInventory.getPurchase(ID);
					                if ((restorePurchase != null) && (verifyDeveloperPayload(restorePurchase)))
					                {
					                	mPlaygroundView.onGooglePurchaseResponse(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, ID);
					                }
						        }					    	
						    	Log.v(LOG_TAG, "IAB Initial inventory query single item finished.");
					    	}
				    	}	
					}
				});
			}        	
        }).start();    	
    }
    
    /**
     * Uses the device's default locale, falling back to US.
     */
    public Locale googleGetAccountLocale() 
    {
    	Locale 
    		locale;
    	try
    	{
    		locale = Locale.getDefault();
	    }
	    catch (Exception e1)
	    {
    		locale = Locale.US;
	    	Log.v(LOG_TAG, "googleGetCurrencyCode failed to get valid currency symbol, using " + locale.getCountry());
	    }
    	return locale;
    }
    /**
     * Currency.getInstance throws for a locale without a country, such as plain "en", and the
     * symbol then falls back to "$".
     */
    public String googleGetCurrencySymbol() 
    {
    	String 
    		currency_symbol;
    	try
    	{
    		currency_symbol = Currency.getInstance(googleGetAccountLocale()).getSymbol();
	    }
	    catch (Exception e1)
	    {
    		currency_symbol = "$";
	    	Log.v(LOG_TAG, "googleGetCurrencyCode failed to get valid currency symbol, using " + currency_symbol);
	    }
    	return currency_symbol;
    }
    /**
     * Same fallback pattern as the symbol, with "USD".
     */
    public String googleGetCurrencyCode() 
    {
    	String 
    		currency_code;
    	try
    	{
    		currency_code = Currency.getInstance(googleGetAccountLocale()).getCurrencyCode();
	    }
	    catch (Exception e1)
	    {
    		currency_code = "USD";
	    	Log.v(LOG_TAG, "googleGetCurrencyCode failed to get valid currency code, using " + currency_code);
	    }
    	return currency_code;
    }
    /** The developer payload is read but not checked; every purchase is accepted. */
    boolean verifyDeveloperPayload(Purchase 
    		p) 
    { 
    	if (p != null) {
    		String 
    			payload = p.getDeveloperPayload();
    	}
    	return true;
    }
    
    /* END GOOGLE PLAY I/O */
    
    /* AMAZON I/O */
    
    public void amazonPurchaseRequest(final String ID)
    {
    	// The observer keeps the request ID mapped to the product ID so the later response can be
    	// matched to the item.
    	if (amazonObserver != null)
    	{
        	String
        		requestId = PurchasingManager.initiatePurchaseRequest(ID);
        	
        	/* Connect the requestId to the product ID for future use */
        	amazonObserver.storeRequestId(requestId, ID);
    	}
    }
    
    /**
     * Asks for data on a single SKU; results come back through onAmazonItemResponse.
     */
    public void amazonItemRequest(final String ID)
    {
    	if (amazonObserver != null)
    	{

            Set<String> productSkus = new HashSet<String>();
            productSkus.add(ID);
            PurchasingManager.initiateItemDataRequest(productSkus);
    	}
    }
    
    /* 
     * Call of Callback passing item details
     */
    public void onAmazonPurchaseResponse(final int status, final String ID)
    {
    	//JNI call
    	mPlaygroundView.onAmazonPurchaseResponse(status, ID);
    }
    public void onAmazonItemResponse(final String productID, final String productName, final String productDescription, final  String productPriceDescription, 
	       final float productPrice, final String productLocale)
    {
    	// Forwards the Amazon item details to the game view unchanged.
    	mPlaygroundView.onAmazonItemResponse(productID,productName,productDescription,productPriceDescription,productPrice,productLocale);
    }
    
    /* END AMAZON I/O */

    /* GAMECIRCLE I/O */
    public void GameCircleSubmitScore (
    		final String leaderboardId,
    		final int score)
    {
    	// Every GameCircle call is a no-op unless the store type was 0 at creation.
    	if (gameCircle != null)
    		gameCircle.SubmitScore(leaderboardId, score);
    }
    public void GameCircleShowLeaderboards () 
    {
    	if (gameCircle != null)
    		gameCircle.ShowLeaderboards();
    }
    public void GameCircleShowLeaderboard (final String leaderboardId) 
    {
    	if (gameCircle != null)
    		gameCircle.ShowLeaderboard(leaderboardId);
    }
    public void GameCircleSubmitAchievement (
    		final String achievementId,
    		final float
    			progress) 
    {
    	if (gameCircle != null)
    		gameCircle.SubmitAchievement(achievementId, progress);
    }
    public void GameCircleShowAchievements () 
    {
    	if (gameCircle != null)
    		gameCircle.ShowAchievements();
    }
    
    public void GameCircleResetAchievements (
    		) 
    {
    	if (gameCircle != null)
    		gameCircle.ResetAchievements();
    }


    
    public boolean GameCircleIsConnected () 
    {
    	// Reports false when GameCircle was never created.
    	return (gameCircle == null) ? false : gameCircle.IsConnected();
    }
    
    public boolean GameCircleIsUserAuthenticated () 
    {
    	return (gameCircle == null) ? false : gameCircle.IsUserAuthenticated();
    }
    
    /* END GAMECIRCLE I/O */
    
    public void RestartApp ()
    {
    	// The flag makes onDestroy schedule a relaunch and end the process.
    	forceRestart = true;
		finish();
    }
    public void QuitApp ()
    {
    	finish();
    }
    /**
     * Reports a first install unless either preferences file exists under files/user; any
     * exception leaves the answer true.
     */
    public Boolean isFirstInstall()
    {
    	Boolean 
    		b = true;
    	try {
    		File 
    			prefsdb = new File(getFilesDir().getAbsolutePath() + "/user/prefsdb.dat"); // check if prefsdb exists
    		File 
    			prefs = new File(getFilesDir().getAbsolutePath() + "/user/prefs.dat"); // check if prefs exists
    		if (prefsdb.exists() || prefs.exists())  // found one? it's not fresh install
    			b = false; 
    	} catch (Exception e) {/* nothing else to do here. */}
    	return b;
    }

    
	/**
	 * Only a denial changes the UI: a RETRY reason shows the retry dialog and any other reason the
	 * quit dialog. Allow and application errors are only logged, and nothing happens once the
	 * activity is finishing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
	        public void allow(int pReason) 
	        {
	            if (isFinishing()) {
	                // Don't update UI if Activity is finishing.
	                return;
	            }
				Log.v(LOG_TAG, "Licensed App Success");
	    	}
	    	
	        public void dontAllow(int pReason) 
	        {
	            if (isFinishing()) {
	                // Don't update UI if Activity is finishing.
	                return;
	            }
				Log.v(LOG_TAG, "Licensed App Do Not Allow");
	            if (pReason == Policy.RETRY) {
	            	doRetryAlert();
	            } else {
	            	doQuitAlert();
	            }
	        }
	
	        public void applicationError(int pErrorCode) {
	            if (isFinishing()) {
	                // Don't update UI if Activity is finishing.
	                return;
	            }
	            // Log the error
	            String
	            	result = String.format("License Error: %S", pErrorCode);
				Log.v(LOG_TAG, result);
	        }	    
	}
}
