// Stand-in for the app's in-app billing purchase (see IabHelper: billing answers unpaid here).
package ru.pelvaFen.util;

public class Purchase {
	final String mItemType;
	final String mSku;

	public Purchase(String itemType, String sku) {
		mItemType = itemType;
		mSku = sku;
	}
}
