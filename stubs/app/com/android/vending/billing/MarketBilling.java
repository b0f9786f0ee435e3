// Stand-in for the store's in-app billing service, which can't be had here: billing is supported,
// and every purchase answers unpaid (canceled) and adds nothing to the SKUs owned. Only test code
// sets paid, to see the purchased answer.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public class MarketBilling {
	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	public static boolean paid = false;
	private static final Set<String> owned = new HashSet<String>();

	public static boolean isBillingSupported() {
		return true;
	}

	public static Set<String> getOwnedSkus() {
		return new HashSet<String>(owned);
	}

	public static int purchase(String sku, String developerPayload) {
		if (!paid)
			return CANCELED;
		owned.add(sku);
		return PURCHASED;
	}
}
