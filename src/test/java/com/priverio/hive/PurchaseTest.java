/*
 * Drives a purchase through HiveLib and the frame loop with the billing stub. It checks the answer
 * handed to the engine's purchaseAction and whether the SKU then counts as owned.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.MarketBilling;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

public class PurchaseTest extends HiveTestBase {
	@After
	public void unpaid() {
		// paid is static, so it is reset after each test to keep the unpaid default for the next
		// one.
		MarketBilling.paid = false;
	}

	/**
	 * The surface is set up first, and two frames are drawn after market_makepurchase. Each test
	 * expects exactly one purchaseAction from this.
	 */
	private void buyOnNextFrames(String sku) {
		renderer.onSurfaceChanged(gl, 800, 480);
		HiveLib.market_makepurchase(sku);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
	}

	@Test
	public void anUnpaidPurchaseIsLaunchedOnceAndComesBackCanceled() {
		assertEquals(1, HiveLib.market_hasbilling());
		buyOnNextFrames("sku.unpaid");
		assertEquals(Collections.singletonList(Collections.singletonList(MarketBilling.CANCELED)),
				ShadowHiveLib.calls("purchaseAction"));
		// A canceled purchase adds nothing to the owned set, so the SKU reads as not purchased
		// (0).
		assertEquals(0, HiveLib.market_ispurchased("sku.unpaid"));
	}

	@Test
	public void aPaidPurchaseIsOwned() {
		MarketBilling.paid = true;
		buyOnNextFrames("sku.paid");
		assertEquals(Collections.singletonList(Collections.singletonList(MarketBilling.PURCHASED)),
				ShadowHiveLib.calls("purchaseAction"));
		assertEquals(1, HiveLib.market_ispurchased("sku.paid"));
	}
}
