/*
 * Robolectric tests of the favourites list, drawer entry 1. open writes the stored favourites
 * before DrawerMain is built, so the screen reads them the first time it is shown. It then taps
 * the drawer entry. The tests check the rows, the empty-state info and the PRO button. They also
 * check that leaving while rows are still loading does not crash.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	DrawerMain main;

	private void open(String favorites) {
		// Favourites are stored as beach ids, each followed by '#'.
		Host.prepare().getSharedPreferences("beaches_preferences", 0).edit().putString("favorites", favorites).commit();
		main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 1);
	}

	@Test
	public void savedFavoritesAreListedAndARowOpensThatBeach() {
		open("1420#1401#");
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.beach_search_result);
		// Each beach adds two children to the list, so two favourites give four; the texts run
		// name then town for each beach.
		assertEquals(4, rows.getChildCount());
		assertEquals("[Cala El Cubo, Málaga (Málaga), Los Boliches, Torremolinos (Málaga)]", Host.texts(rows).toString());
		assertEquals(View.GONE, main.findViewById(R.id.ly_fav_info).getVisibility());

		// Child 2 is the second beach's row, beach 1401.
		rows.getChildAt(2).performClick();
		FlipperActivity beach = Host.openedBeach(main);
		assertEquals(1401, beach.id);
		assertTrue(Host.texts(beach.getWindow().getDecorView()).contains("Torremolinos (Málaga - Andalucía) "));
	}

	@Test
	public void leavingBeforeTheFavoritesAreListedIsSafe() {
		// First shows the empty list and then leaves for screen 6, so that visit is complete
		// before the timed part begins.
		Host.prepare();
		main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.switchTo(main, 1);
		Host.switchTo(main, 6);
		Host.settle();

		main.getSharedPreferences("beaches_preferences", 0).edit().putString("favorites", "1420#").commit();
		Host.switchTo(main, 1);
		Host.background();
		// the favourites are read and their rows start loading
		shadowOf(Looper.getMainLooper()).idle();
		// Leaves while the favourite's rows are still loading; their results must not crash the
		// app when they arrive after the switch.
		Host.switchTo(main, 6);
		Host.settle();
		// Screen 6 still shows its own texts afterwards.
		assertTrue(Host.texts(main.findViewById(R.id.content_frame)).size() > 0);
	}

	@Test
	public void noFavoritesShowsTheInfoAndTheProButtonOpensTheProVersion() {
		open("");
		// An empty string means no favourites: no rows, and both the info panel and the buy panel
		// are visible.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.beach_search_result)).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ly_fav_info).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ly_fav_infobuy).getVisibility());

		main.findViewById(R.id.btn_fav_infobuy).performClick();
		// The buy button starts ProversionActivity.
		assertEquals(ProversionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
