/*
 * Process-wide store of per-product purchase records: an ordered in-memory map backed by a private
 * preferences file. Until initialize has run, the setters update memory only, and a later
 * initialize replaces those entries with what is stored. Every public method is synchronized on
 * the single instance, so map access and preference writes from different threads are serialized.
 */
package com.pelbeza.android.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton keeping one purchase record per product. Records are stored in the private
 * preferences file "purchases", one entry per product id whose value is
 * "&lt;purchase state&gt;,&lt;download state&gt;" (the purchase state is empty while the product
 * was never bought).
 */
public final class PurchaseManager
{
	static final String PREFS_NAME = "purchases";

	private static PurchaseManager instance;

	/**
	 * LinkedHashMap keeps the order in which records were loaded or first created, and
	 * getPurchasedProductIds lists ids in that order.
	 */
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
	private SharedPreferences prefs;

	private PurchaseManager()
	{
	}

	public static synchronized PurchaseManager getInstance()
	{
		// Lazy creation under the class lock. The tests null the instance field by reflection, so
		// the next call starts with an empty manager that has no preferences file.
		if (instance == null) instance = new PurchaseManager();
		return instance;
	}

	/**
	 * Loads the stored records, replacing whatever was held in memory.
	 */
	public synchronized void initialize(Context context)
	{
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Clearing first means records created before initialize and never written to the file are
		// lost here.
		purchases.clear();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
		{
			Object value = entry.getValue();
			// Entries that are not strings are skipped instead of failing the load.
			if (value instanceof String) purchases.put(entry.getKey(), decode(entry.getKey(), (String) value));
		}
	}

	/**
	 * Ids of the products whose state is PURCHASED.
	 */
	public synchronized List<String> getPurchasedProductIds()
	{
		List<String> ids = new ArrayList<String>();
		for (Purchase purchase : purchases.values())
		{
			// Records whose purchase state is null are left out, for example those where only a
			// download state was set.
			if (purchase.purchaseState == PurchaseState.PURCHASED) ids.add(purchase.productId);
		}
		return ids;
	}

	/**
	 * The record of a product, or null when there is none.
	 */
	public synchronized Purchase getPurchase(String productId)
	{
		return purchases.get(productId);
	}

	/**
	 * Sets and stores the download state, creating the record if missing.
	 */
	public synchronized void setDownloadState(String productId, DownloadState downloadState)
	{
		// obtain puts a new record into the map before the state is set, so the record exists in
		// memory even when no preferences file is present.
		Purchase purchase = obtain(productId);
		purchase.downloadState = downloadState;
		store(purchase);
	}

	/**
	 * Sets and stores the purchase state, creating the record if missing.
	 */
	public synchronized void setPurchaseState(String productId, PurchaseState purchaseState)
	{
		Purchase purchase = obtain(productId);
		purchase.purchaseState = purchaseState;
		store(purchase);
	}

	private Purchase obtain(String productId)
	{
		Purchase purchase = purchases.get(productId);
		if (purchase == null)
		{
			purchase = new Purchase(productId);
			purchases.put(productId, purchase);
		}
		return purchase;
	}

	// Held only in memory until initialize has given a preferences file.
	private void store(Purchase purchase)
	{
		if (prefs == null) return;
		// One key per product id. commit writes synchronously, blocking the calling thread until
		// the file is saved.
		prefs.edit().putString(purchase.productId, encode(purchase)).commit();
	}

	private static String encode(Purchase purchase)
	{
		// Example: a bought and unzipped product encodes as PURCHASED,UNZIPPED, and one only
		// downloaded encodes as ,DOWNLOADED with an empty first part.
		String state = purchase.purchaseState == null ? "" : purchase.purchaseState.name();
		DownloadState download = purchase.downloadState == null ? DownloadState.NOT_DOWNLOADED : purchase.downloadState;
		return state + "," + download.name();
	}

	// Unknown or missing parts fall back to null and NOT_DOWNLOADED.
	private static Purchase decode(String productId, String value)
	{
		Purchase purchase = new Purchase(productId);
		int comma = value.indexOf(',');
		// Without a comma the whole value is read as the purchase state and the download state
		// keeps its default. So PURCHASED decodes to PURCHASED plus NOT_DOWNLOADED, and ,UNZIPPED
		// decodes to a null state plus UNZIPPED.
		String state = comma < 0 ? value : value.substring(0, comma);
		String download = comma < 0 ? "" : value.substring(comma + 1);
		for (PurchaseState s : PurchaseState.values())
		{
			// Names must match exactly. A name that no constant has leaves the field at its
			// default.
			if (s.name().equals(state)) purchase.purchaseState = s;
		}
		for (DownloadState d : DownloadState.values())
		{
			if (d.name().equals(download)) purchase.downloadState = d;
		}
		return purchase;
	}
}
