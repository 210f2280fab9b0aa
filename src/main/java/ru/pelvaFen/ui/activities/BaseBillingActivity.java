package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import ru.pelvaFen.R;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.util.IabResult;
import ru.pelvaFen.util.Inventory;

/**
 * Base activity that owns one IabHelper per instance. The helper is created in onCreate and
 * released in onDestroy, so getIabHelper() returns null outside that span.
 */
public class BaseBillingActivity extends BaseActivity implements
		IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener {
	public static final String TAG = "BillingActivity";
	public static final String PRO_NO_ADS = "padpiska";
	protected IabHelper mIabHelper;

	/**
	 * Setup reports to the listener passed in, which need not be this activity.
	 */
	public void connect(final IabHelper.OnIabSetupFinishedListener listener) {
		mIabHelper.startSetup(listener);
	}

	public IabHelper getIabHelper() {
		return mIabHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String base64EncodedPublicKey = getString(R.string.pk1)
				+ getString(R.string.pk1);

		mIabHelper = new IabHelper(this, base64EncodedPublicKey);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mIabHelper != null)
				mIabHelper.dispose();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dispose() throws, so later callers get null rather than a disposed
		// helper.
		mIabHelper = null;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		result.isSuccess();
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (result.isFailure()) {
			// Oh noes, there was a problem.
			return;
		}
	}


}
