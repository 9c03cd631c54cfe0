// Stand-in for the in-app billing helper: the Play Store billing service of a device where nothing was bought
package com.veldedor.playas.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	// response code of the billing service when it cannot sell
	static final int BILLING_UNAVAILABLE = 3;

	boolean debug;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	// the listeners are called at once, on the caller's thread
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
	}

	// no purchase can be made: the flow ends unpaid
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (debug) Log.d("IabHelper", "Purchase of " + sku + ": billing unavailable");
		listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Billing unavailable"), null);
	}

	// no purchase screen is ever started, so no result is ours
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * No method here checks for setup or disposal, so calls before startSetup or after dispose run
	 * normally, where the sample helper throws IllegalStateException.
	 */
	public void dispose() {
	}
}
