// Stand-in for the app's in-app billing helper: the store it talks to is not here, so it answers
// unpaid (the purchase fails as "billing unavailable").
package ru.pelvaFen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private boolean mDisposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** The helper itself is ready; whether anything can be bought is answered by the purchase. */
	public void startSetup(OnIabSetupFinishedListener listener) {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of");
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
											   OnIabPurchaseFinishedListener listener) {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of");
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable"), null);
	}

	/** No purchase screen is ever opened, so no result belongs to billing. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mDisposed = true;
	}
}
