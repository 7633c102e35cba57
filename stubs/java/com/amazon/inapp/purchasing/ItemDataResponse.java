package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon In-App Purchasing SDK: the details of the listed items asked for,
 * and the skus that the store doesn't list.
 */
public class ItemDataResponse
{
	private final Map<String, Item> itemData;
	private final Set<String> unavailableSkus;

	ItemDataResponse(Map<String, Item> itemData, Set<String> unavailableSkus)
	{
		this.itemData = itemData;
		this.unavailableSkus = unavailableSkus;
	}

	public Map<String, Item> getItemData()
	{
		return itemData;
	}

	public Set<String> getUnavailableSkus()
	{
		return unavailableSkus;
	}
}
