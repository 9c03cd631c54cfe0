/*
 * Screen that sells the PRO version through the in-app billing helper. onCreate builds a text and
 * a disabled buy button in code, then starts the helper's setup. A successful setup enables the
 * button and a failed one shows its message. A click starts the purchase flow; its result comes
 * back through onActivityResult into the helper and ends in mPurchaseFinishedListener. onDestroy
 * disposes the helper and sets it to null, and the callbacks check for that.
 */
package com.veldedor.playas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldedor.playas.billing.IabHelper;
import com.veldedor.playas.billing.IabResult;
import com.veldedor.playas.billing.Purchase;

/**
 * Offers the PRO version through the in-app purchase flow.
 */
public class ProversionActivity extends Activity {

	/**
	 * Product id passed to the purchase flow.
	 */
	static final String SKU_PREMIUM = "com.veldedor.playas.veldedor_pro";
	// Comes back in onActivityResult with the purchase
	static final int RC_REQUEST = 10001;
	/**
	 * Null after onDestroy; the setup callback and onActivityResult test for null so that late
	 * callbacks do nothing.
	 */
	IabHelper mHelper;
	TextView txt;
	Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ly = new LinearLayout(this);
		ly.setOrientation(LinearLayout.VERTICAL);
		txt = new TextView(this);
		txt.setText("Versión PRO: sin publicidad, con más playas favoritas y widgets.");
		btn = new Button(this);
		btn.setText("Comprar");
		// Enabled once billing is set up
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reachable only after setup succeeded, since the button stays disabled until
				// then.
				mHelper.launchPurchaseFlow(ProversionActivity.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, "");
			}
		});
		ly.addView(txt);
		ly.addView(btn);
		setContentView(ly);

		mHelper = new IabHelper(this, Mapa_final.stringTransform("", 432));
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// The activity may have been destroyed before setup finished.
				if (mHelper == null) return;
				if (result.isSuccess()) btn.setEnabled(true);
				else txt.setText(result.getMessage());
			}
		});
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			// Every outcome, success or failure, only replaces the text with the result's message.
			txt.setText(result.getMessage());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper consumes the result when it belongs to its purchase request; otherwise, or
		// once the helper is gone, the normal Activity handling runs.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) mHelper.dispose();
		// Set to null so that any callback arriving after destruction finds the helper gone.
		mHelper = null;
	}
}
