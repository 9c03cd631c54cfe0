package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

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
		shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(6);
		Host.settle();
		View firma = main.findViewById(R.id.txt_info_firma);
		for (int i = 0; i < 4; i++) firma.performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		firma.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
