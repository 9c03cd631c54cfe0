/*
 * Opens the PRO screen from drawer entry 5 and runs a purchase that ends with billing unavailable.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProversionTest {

	@Test
	public void drawerOffersThePurchaseWhichEndsUnpaid() {
		Host.prepare();
		DrawerMain main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 5);
		// The drawer only starts an intent; the test builds ProversionActivity from that intent
		// itself.
		ProversionActivity pro = Robolectric.buildActivity(ProversionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) pro.findViewById(android.R.id.content);
		// The buy button is the second child of the layout that onCreate sets as content.
		Button buy = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		// Enabled means the billing setup reported success.
		assertTrue(buy.isEnabled());
		assertTrue(buy.performClick());
		// The purchase result's message replaces the text.
		assertTrue(Host.texts(content).contains("Billing unavailable"));
	}
}
