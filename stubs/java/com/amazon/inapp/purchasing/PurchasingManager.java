package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the Amazon In-App Purchasing SDK and its store (an app store is not rebuilt).
 * Each request gets an id and is answered to the registered observer on the main thread:
 * a user id; item data from catalogue.properties, with the skus that it doesn't list as
 * unavailable; purchases fail, as unpaid. Nothing here sets paid; only a test does.
 */
public final class PurchasingManager
{
	private static PurchasingObserver observer;
	private static boolean paid = false;
	private static int requests = 0;

	private PurchasingManager()
	{
	}

	private static void answer(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static void registerObserver(PurchasingObserver purchasingObserver)
	{
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest()
	{
		answer(new Runnable()
		{
			public void run()
			{
				observer.onGetUserIdResponse(new GetUserIdResponse("standInUser"));
			}
		});
		return String.valueOf(++requests);
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		final Map<String, Item> items = new HashMap<String, Item>();
		final Set<String> unavailable = new HashSet<String>();
		Properties catalogue = new Properties();
		try (InputStream in = PurchasingManager.class.getResourceAsStream("/catalogue.properties"))
		{
			catalogue.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		for (String sku : skus)
		{
			String item = catalogue.getProperty(sku);
			if (item == null)
			{
				unavailable.add(sku);
				continue;
			}
			String[] fields = item.split("\\|");
			items.put(sku, new Item(sku, fields[0], fields[1],
					NumberFormat.getCurrencyInstance().format(Double.parseDouble(fields[2]))));
		}
		answer(new Runnable()
		{
			public void run()
			{
				observer.onItemDataResponse(new ItemDataResponse(items, unavailable));
			}
		});
		return String.valueOf(++requests);
	}

	public static String initiatePurchaseRequest(String sku)
	{
		final String requestId = String.valueOf(++requests);
		final PurchaseResponse.PurchaseRequestStatus status = paid ?
				PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED;
		answer(new Runnable()
		{
			public void run()
			{
				observer.onPurchaseResponse(new PurchaseResponse(requestId, status));
			}
		});
		return requestId;
	}
}
