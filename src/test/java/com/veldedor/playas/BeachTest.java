/*
 * Robolectric tests of one beach's screen, opened for beach id 1401, and of the parsers behind it.
 * The setup method builds FlipperActivity from its launch intent and settles before any test runs.
 * The tests then read views by id, fetch live feeds for the parsers and tap the favourite menu
 * item against shared preferences. phase rebuilds the expected moon label from Moon so it can be
 * compared with the screen's text.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.w3c.dom.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeachTest {

	ActivityController<FlipperActivity> screen;
	FlipperActivity beach;

	@Before
	public void open() {
		Host.prepare();
		screen = Robolectric.buildActivity(FlipperActivity.class,
				FlipperActivity.createLaunchFragmentIntent(RuntimeEnvironment.getApplication(), 1401)).setup();
		beach = screen.get();
		// Every test reads views filled by the loads started during setup, so settle runs once
		// here, before any test.
		Host.settle();
	}

	@Test
	public void pagesShowDataWeatherMoonTidesSeaAndFlag() {
		assertEquals("Torremolinos (Málaga - Andalucía) ", text(R.id.txt_titnombre));
		assertTrue(text(R.id.txt_descripcion).startsWith("Playa de 2580 metros en Torremolinos"));
		// The rain chance must be a whole number followed by %.
		assertTrue(text(R.id.txt_c2_plluvia).matches("\\d+%"));
		// The first of the two values must not exceed the second; e.g. 12 and 19 pass, but 19 and
		// 12 fail.
		assertTrue(Integer.parseInt(text(R.id.txt_c2_dia4_1)) <= Integer.parseInt(text(R.id.txt_c2_dia4_2)));
		long now = System.currentTimeMillis();
		String moon = text(R.id.txt_estadoluna) + " " + text(R.id.txt_prc_luna);
		// The label may have been computed up to two minutes before this check, and the percentage
		// can tick over in between, so the phase of either now or two minutes earlier is accepted.
		assertTrue(moon, moon.equals(phase(now)) || moon.equals(phase(now - 120000)));

		// high tides keep the layout's colour, low tides are red
		String tides = "";
		for (int id : new int[] {R.id.txt_tmarea1, R.id.txt_tmarea2, R.id.txt_tmarea3, R.id.txt_tmarea4}) {
			TextView t = (TextView) beach.findViewById(id);
			// Each tide label gets the suffix r when its text colour is red, e.g. "ALTA BAJAr ALTA
			// BAJAr ".
			tides += t.getText() + (t.getCurrentTextColor() == Color.RED ? "r " : " ");
		}
		// Needs at least one plain high tide and one red low tide, and no red high tide.
		assertTrue(tides, tides.contains("ALTA ") && tides.contains("BAJAr") && !tides.contains("ALTAr"));
		assertTrue(text(R.id.txt_hmarea1).matches("\\d\\d:\\d\\d"));
		assertTrue(text(R.id.txt_c3_taguahoy).matches("\\d+") && text(R.id.txt_c3_olashoym).length() > 0);
		// tomorrow's forecast is in its place whatever the days the feed gives
		assertTrue(text(R.id.txt_c3_vientomanm).matches("\\D+"));

		// station 137, or the nearest that reports on a day it does not
		int i = Arrays.asList("Bandera verde", "Bandera amarilla", "Bandera roja").indexOf(text(R.id.txt_c3_crbandinfo));
		// indexOf picks the expected drawable; a flag text that is not in the list gives -1, and
		// the test then fails on the array access.
		assertEquals(new int[] {R.drawable.ico_bverde, R.drawable.ico_bamarilla, R.drawable.ico_broja}[i],
				shadowOf(((ImageView) beach.findViewById(R.id.img_c3_bandera)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void comingBackToTheScreenKeepsOnePage() {
		// Going to the background and back runs the lifecycle without destroying the activity; the
		// page fragment must not be added a second time.
		screen.pause().stop().restart().start().resume();
		Host.settle();
		assertEquals(1, beach.getSupportFragmentManager().getBackStackEntryCount());
		// recreate destroys and rebuilds the activity, as turning the phone does, and the restored
		// fragment state must still hold a single entry.
		screen.recreate();
		Host.settle();
		assertEquals(1, screen.get().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void theBeachForecastPutsWavesAndWindInTheirPlaces() throws Exception {
		// Reads a live forecast feed, so this test needs network access.
		org.w3c.dom.Document feed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new URL("http://www.aemet.es/xml/playas/play_v2_2906701.xml").openStream());
		// getData returns values by position: index 4 must be today's wave description and index 8
		// today's wind description, both taken from the first dia element.
		String[] datos = new GetCurrentWeatherPlAem().getData(feed);
		Element today = (Element) feed.getElementsByTagName("dia").item(0);
		assertEquals(((Element) today.getElementsByTagName("oleaje").item(0)).getAttribute("descripcion1"), datos[4]);
		assertEquals(((Element) today.getElementsByTagName("viento").item(0)).getAttribute("descripcion1"), datos[8]);
	}

	@Test
	public void redCrossAndTidePagesWithMissingPartsAreReadSafely() throws Exception {
		Document station = Jsoup.connect("http://www.cruzroja.es/appjv/consPlayas/fichaPlaya.do?id=137").post();
		String[] all = new GetCrojaEstado().getData(station);
		// A copy of the page with one label removed must give null at index 1, while indexes 2 to
		// 9 stay the same as for the full page.
		String[] less = new GetCrojaEstado().getData(Jsoup.parse(station.toString().replaceFirst("Sello AENOR ISO 9001:", "")));
		assertEquals(null, less[1]);
		assertEquals(Arrays.asList(all).subList(2, 10), Arrays.asList(less).subList(2, 10));

		// A page with none of the expected markup: the parsers must return null fields or false
		// instead of throwing, and the last call passes just by not throwing.
		Document error = Jsoup.parse("<html><body>Servicio en mantenimiento</body></html>");
		assertEquals(null, new GetCrojaEstado().getData(error)[0]);
		assertFalse(new GetCrojaEstado().getAvalability(error, "137"));
		assertEquals(null, new GetEstadoPlaya().getData(error)[0]);
		new GetCurrentTide().getData(error);
	}

	@Test
	public void starTogglesFavouriteAndNonPayingUsersKeepTwo() {
		SharedPreferences sp = beach.getSharedPreferences("beaches_preferences", 0);
		// Each tap toggles the current beach 1401 in the stored list of ids, each id ending in
		// '#'; the first tap adds it and the second removes it.
		star("1401#");
		star("");
		sp.edit().putString("favorites", "1420#").commit();
		// With one other favourite stored, the tap appends 1401 after it.
		star("1420#1401#");
		sp.edit().putString("favorites", "1420#1416#").commit();
		// With two favourites already stored, a user who has not paid cannot add a third: the list
		// stays the same and a toast explains why.
		star("1420#1416#");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ya tienes una playa como favorita."));
		// Setting the premium flag directly lifts the limit, so the third favourite is appended.
		beach.mIsPremium = true;
		star("1420#1416#1401#");
	}

	/**
	 * Taps the favourite menu item, then checks that the stored list equals the expected string.
	 */
	private void star(String favourites) {
		shadowOf(beach).clickMenuItem(R.id.action_favorite);
		assertEquals(favourites, beach.getSharedPreferences("beaches_preferences", 0).getString("favorites", ""));
	}

	private String text(int id) {
		return ((TextView) beach.findViewById(id)).getText().toString();
	}

	private static String phase(long millis) {
		Moon m = new Moon(new JulianDay(millis));
		int p = m.illuminatedPercentage();
		// 96% or more reads as full, 4% or less as new, and anything between is waning or waxing
		// according to Moon.isWaning; e.g. 72% while waning gives "Menguante 72%".
		return (p >= 96 ? "Luna llena" : p <= 4 ? "Luna nueva" : m.isWaning() ? "Menguante" : "Creciente") + " " + p + "%";
	}
}
