// Stand-in for the Google Mobile Ads banner view: an empty banner-sized box, no ad is served
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize size = AdSize.BANNER;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFFEEEEEE);
	}

	/**
	 * The id is dropped here, whereas the real AdView keeps it for requesting ads.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		size = adSize;
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * dp), widthSpec), resolveSize((int) (size.height * dp), heightSpec));
	}
}
