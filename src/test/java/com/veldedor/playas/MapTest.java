/*
 * Robolectric tests of the clustered beach map on the start screen. start builds DrawerMain,
 * settles and calls found to look up the map fragment and map. found must run again after a
 * recreate, because the activity and fragment are then new objects. beaches counts beaches by
 * adding up cluster sizes from the marker titles. tap sends a down and an up touch at one screen
 * point.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	ActivityController<DrawerMain> screen;
	DrawerMain main;
	SupportMapFragment mapFragment;
	GoogleMap map;

	@Before
	public void start() {
		Host.prepare();
		screen = Robolectric.buildActivity(DrawerMain.class).setup();
		Host.settle();
		found();
	}

	private void found() {
		main = screen.get();
		mapFragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapita);
		// The map is read again from the fragment each time, since a recreated activity holds a
		// new one.
		map = mapFragment.getMap();
	}

	private int beaches() {
		int beaches = 0;
		for (Marker m : map.getMarkers()) {
			String title = m.getTitle();
			// A title "N playas" counts N and any other title counts as one beach; e.g. markers
			// "12 playas" and "Cala El Cubo" count 13.
			beaches += title.endsWith(" playas") ? Integer.parseInt(title.split(" ")[0]) : 1;
		}
		return beaches;
	}

	@Test
	public void startShowsTheDrawerAndAllBeachesClusteredOnTheMap() {
		ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
		assertEquals(7, drawer.getAdapter().getCount());
		// All 3400 beaches must be placed, yet clustering must keep the marker count under 200.
		assertEquals(3400, beaches());
		assertTrue(map.getMarkers().size() < 200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_ad).getVisibility());

		// turning the phone builds the screen again
		screen.recreate();
		Host.settle();
		found();
		// After the rebuild every beach is on the map again, none lost or doubled.
		assertEquals(3400, beaches());
	}

	@Test
	public void aBeachMarkerShowsItsInfoWindowWhichOpensThatBeach() {
		LatLng cubo = new LatLng(36.715525, -4.414965);
		// Zooms to a box of ±0.0003 degrees around the beach so it is drawn as its own marker and
		// not inside a cluster.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
				new LatLng(cubo.latitude - 0.0003, cubo.longitude - 0.0003), new LatLng(cubo.latitude + 0.0003, cubo.longitude + 0.0003)), 0));
		Marker marker = null;
		for (Marker m : map.getMarkers()) {
			// The title and snippet pick out the single-beach marker set by the options chooser.
			if ("Cala El Cubo".equals(m.getTitle()) && "Málaga".equals(m.getSnippet())) marker = m;
		}
		assertNotNull(marker);
		View mapView = mapFragment.getView();
		// Converts the marker's position to screen pixels and taps there, which opens its info
		// window.
		tap(mapView, map.getProjection().toScreenLocation(marker.getPosition()));
		// The info window is expected as the first child of the map view's first child; a change
		// in that view layout breaks this lookup.
		ViewGroup plainMap = (ViewGroup) ((ViewGroup) mapView).getChildAt(0);
		View window = plainMap.getChildAt(0);
		assertTrue(Host.texts(window).contains("Cala El Cubo"));
		assertTrue(Host.texts(window).contains("Málaga"));

		// Clicking the info window opens beach 1420; idling the looper lets the start request be
		// handled.
		window.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FlipperActivity beach = Host.openedBeach(main);
		assertEquals(1420, beach.id);
		assertTrue(Host.texts(beach.getWindow().getDecorView()).contains("Málaga (Málaga - Andalucía) "));
	}

	private static void tap(View v, Point p) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point count as a tap, not a drag or a long
		// press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
