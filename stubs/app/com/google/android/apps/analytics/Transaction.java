// Stand-in for the analytics library's transaction (see GoogleAnalyticsTracker).
package com.google.android.apps.analytics;

public class Transaction {
	final String orderId;
	final double total;
	String storeName;
	double totalTax;
	double shippingCost;

	private Transaction(String orderId, double total) {
		this.orderId = orderId;
		this.total = total;
	}

	public static class Builder {
		private final Transaction transaction;

		public Builder(String orderId, double total) {
			transaction = new Transaction(orderId, total);
		}

		public Builder setStoreName(String storeName) {
			transaction.storeName = storeName;
			return this;
		}

		public Builder setTotalTax(double totalTax) {
			transaction.totalTax = totalTax;
			return this;
		}

		public Builder setShippingCost(double shippingCost) {
			transaction.shippingCost = shippingCost;
			return this;
		}

		public Transaction build() {
			return transaction;
		}
	}
}
