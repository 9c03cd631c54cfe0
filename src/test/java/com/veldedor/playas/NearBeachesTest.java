/*
 * Tests the nearby beaches screen, drawer entry 2, which searches from the device's last known
 * location. The first search lists beaches within 15 km, nearest first, with two child views per
 * beach. Moving the distance bar and releasing it starts a new search. When the bar is released
 * twice quickly, the second release must win. Without a location the search ends with zero
 * results.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearBeachesTest {

	@Test
	public void beachesWithin15KmAreListedNearestFirstAndARowOpensThatBeach() {
		Host.prepare();
		DrawerMain main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 2);
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.beach_result);
		assertEquals("15Km", ((TextView) main.findViewById(R.id.txt_titdistancia)).getText().toString());
		assertEquals("44 resultado(s)", ((TextView) main.findViewById(R.id.txt_resultnumc)).getText().toString());
		// 44 results give 88 children, two per beach.
		assertEquals(88, rows.getChildCount());
		assertEquals("[Cala El Cubo, Málaga (Málaga), 0.67 Km, San Telmo, Málaga (Málaga), 0.68 Km, Playa de La Barra, Málaga (Málaga), 0.73 Km]",
				Host.texts(rows).subList(0, 9).toString());
		// the distance bar is 10 dp high
		assertEquals(10, rows.getChildAt(0).findViewById(R.id.ly_distancia).getLayoutParams().height);
		double last = 0;
		// Stepping by two visits each beach's row. Its third text is the distance; e.g. "0.67 Km"
		// parses to 0.67. Each distance must be no less than the previous one and at most 15.
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			List<String> t = Host.texts(rows.getChildAt(i));
			double km = Double.parseDouble(t.get(2).replace(" Km", ""));
			assertTrue(km >= last && km <= 15);
			last = km;
		}

		// Child 4 is the third beach's row, Playa de La Barra, id 1419.
		rows.getChildAt(4).performClick();
		FlipperActivity beach = Host.openedBeach(main);
		assertEquals(1419, beach.id);
		assertTrue(Host.texts(beach.getWindow().getDecorView()).contains("Málaga (Málaga - Andalucía) "));

		// the user lets go of the bar at 5 km
		SeekBar seek = (SeekBar) main.findViewById(R.id.seek_distancia);
		seek.setProgress(5);
		// Calls the stop-tracking callback directly, as releasing the bar would.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Host.settle();
		assertEquals("5Km", ((TextView) main.findViewById(R.id.txt_titdistancia)).getText().toString());
		assertEquals("15 resultado(s)", ((TextView) main.findViewById(R.id.txt_resultnumc)).getText().toString());
		// 15 beaches within 5 km give 30 children.
		assertEquals(30, rows.getChildCount());

		// the user lets go at 2 km and, before that search ends, at 15 km
		seek.setProgress(2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// The 2 km search is still unfinished when the 15 km search starts; after settling, the
		// list must match the 15 km search, so output from the older search must not replace the
		// newer.
		Host.background();
		seek.setProgress(15);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Host.settle();
		assertEquals("44 resultado(s)", ((TextView) main.findViewById(R.id.txt_resultnumc)).getText().toString());
		assertEquals(88, rows.getChildCount());
	}

	@Test
	public void withoutALocationTheSearchEndsWithNoBeach() {
		// Removes the network provider's last known location before the screen is built.
		shadowOf((LocationManager) Host.prepare().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		DrawerMain main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 2);
		// The progress bar ends hidden and the count reads zero.
		assertEquals(View.GONE, main.findViewById(R.id.prg_near_total).getVisibility());
		assertEquals("0 resultado(s)", ((TextView) main.findViewById(R.id.txt_resultnumc)).getText().toString());
	}
}
