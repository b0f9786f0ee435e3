// Stand-in for the analytics library's transaction item (see GoogleAnalyticsTracker).
package com.google.android.apps.analytics;

public class Item {
	final String orderId;
	final String sku;
	final double price;
	final long quantity;
	String name;
	String category;

	private Item(String orderId, String sku, double price, long quantity) {
		this.orderId = orderId;
		this.sku = sku;
		this.price = price;
		this.quantity = quantity;
	}

	public static class Builder {
		private final Item item;

		public Builder(String orderId, String sku, double price, long quantity) {
			item = new Item(orderId, sku, price, quantity);
		}

		public Builder setItemName(String name) {
			item.name = name;
			return this;
		}

		public Builder setItemCategory(String category) {
			item.category = category;
			return this;
		}

		public Item build() {
			return item;
		}
	}
}
