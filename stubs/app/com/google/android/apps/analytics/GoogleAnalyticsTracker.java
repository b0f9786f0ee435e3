// Stand-in for the analytics library's tracker, which no registry serves: it does a tracker's work
// without its server. Page views and events become hits of the started session, transactions and
// items wait until trackTransactions queues them, and dispatch hands the queued hits to the log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {
	public static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private String account;
	private final ArrayList<String> hits = new ArrayList<String>();
	private final ArrayList<Transaction> transactions = new ArrayList<Transaction>();
	private final ArrayList<Item> items = new ArrayList<Item>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		account = accountId;
	}

	public void stopSession() {
		account = null;
	}

	private void hit(String text) {
		hits.add(account + " " + text);
	}

	public void trackPageView(String page) {
		hit("page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hit("event " + category + "/" + action + "/" + label + "=" + value);
	}

	public void addTransaction(Transaction transaction) {
		transactions.add(transaction);
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void trackTransactions() {
		for (Transaction t : transactions)
			hit("transaction " + t.orderId + " " + t.storeName + " " + t.total + " " + t.totalTax + " " + t.shippingCost);
		for (Item i : items)
			hit("item " + i.orderId + " " + i.sku + " " + i.name + " " + i.category + " " + i.price + "x" + i.quantity);
		clearTransactions();
	}

	public void clearTransactions() {
		transactions.clear();
		items.clear();
	}

	public void dispatch() {
		for (String h : hits)
			Log.i(TAG, h);
		hits.clear();
	}
}
