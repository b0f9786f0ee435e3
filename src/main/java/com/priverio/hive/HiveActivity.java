package com.priverio.hive;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.MarketBilling;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Set;

public class HiveActivity extends Activity {
	public HiveSettings settings = new HiveSettings();
	public HiveView mView;
	public GoogleAnalyticsTracker analytics = null;

	public boolean bPaused = false;
	public boolean bIsBackground = false;

	public boolean bInAppBilling = false;
	public Set<String> mOwnedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bInAppBilling = MarketBilling.isBillingSupported();
		mOwnedItems = MarketBilling.getOwnedSkus();

		settings.registerPackage(getPackageName());
		mView = new HiveView(this, this, settings.pakname);
		setContentView(mView);
	}

	// The view keeps GL running in the background (slowed) and only pauses it if the activity
	// stays paused, so a resume before that is a foreground and one after it a full resume.
	@Override
	protected void onPause() {
		super.onPause();
		bPaused = true;
		bIsBackground = true;
		mView.onBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bIsBackground)
			mView.onForeground();
		else if (bPaused)
			mView.onResume();
		bPaused = false;
		bIsBackground = false;
	}

	@Override
	public void onBackPressed() {
		mView.onBackPressed();
	}

	public void inappPurchase(String sku, String payload) {
		int state = MarketBilling.purchase(sku, payload);
		if (state == MarketBilling.PURCHASED)
			mOwnedItems.add(sku);
		synchronized (this) {
			HiveLib.purchaseAction(state);
		}
	}
}
