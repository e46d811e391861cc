/*
 * Part of the Play billing stand-in (see IabHelper): the items the user owns.
 */
package zalrarix.reader.mangameow.billing;

import java.util.Map;

/**
 * Purchases owned by the user, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = purchases;
	}

	/**
	 * The purchase of the SKU, or null when it is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
