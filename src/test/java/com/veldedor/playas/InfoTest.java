/*
 * Checks that the signature on the info screen, drawer entry 6, needs exactly five taps to show a
 * toast.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void fiveTapsOnTheSignatureShowTheToastFourDoNot() {
		Host.prepare();
		DrawerMain main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 6);
		View firma = main.findViewById(R.id.txt_info_firma);
		// Four taps stay below the threshold and show no toast; the fifth tap is the first to show
		// one.
		for (int i = 0; i < 4; i++) firma.performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		firma.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
