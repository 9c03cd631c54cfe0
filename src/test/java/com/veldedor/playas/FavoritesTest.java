package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		Host.prepare().getSharedPreferences("beaches_preferences", 0).edit().putString("favorites", favorites).commit();
		main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 1);
	}

	@Test
	public void savedFavoritesAreListedAndARowOpensThatBeach() {
		open("1420#1401#");
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.beach_search_result);
		assertEquals(4, rows.getChildCount());
		assertEquals("[Cala El Cubo, Málaga (Málaga), Los Boliches, Torremolinos (Málaga)]", Host.texts(rows).toString());
		assertEquals(View.GONE, main.findViewById(R.id.ly_fav_info).getVisibility());

		rows.getChildAt(2).performClick();
		FlipperActivity beach = Host.openedBeach(main);
		assertEquals(1401, beach.id);
		assertTrue(Host.texts(beach.getWindow().getDecorView()).contains("Torremolinos (Málaga - Andalucía) "));
	}

	@Test
	public void noFavoritesShowsTheInfoAndTheProButtonOpensTheProVersion() {
		open("");
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.beach_search_result)).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ly_fav_info).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ly_fav_infobuy).getVisibility());

		main.findViewById(R.id.btn_fav_infobuy).performClick();
		assertEquals(ProversionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
