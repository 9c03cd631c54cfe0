/*
 * Robolectric tests of the home-screen widget set-up. Each test prepares the host with
 * Host.prepare. The configure helper then binds a widget id to MyWidgetProvider, starts
 * ConfigureWidgetActivity with the configure intent for that id, and waits with Host.settle. The
 * first test stores one favourite, picks its row and checks the id saved for widget 1 and the
 * views rebuilt from the widget's last update. It then taps the widget to open that beach and
 * checks that a second widget lists nothing. The second test starts with no favourites and checks
 * the info block the set-up shows.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void theChosenFavouriteFillsTheWidgetWhichOpensItAndASecondWidgetAsksToBuy() {
		Application app = Host.prepare();
		SharedPreferences prefs = app.getSharedPreferences("beaches_preferences", 0);
		// A single favourite, beach 1420, in the form the app reads; the list row built from it
		// must carry 1420 as its tag.
		prefs.edit().putString("favorites", "1420#").commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

		Activity configure = configure(widgets, 1);
		assertEquals(View.GONE, configure.findViewById(R.id.ly_widcfg_infobuy).getVisibility());
		View row = ((ViewGroup) configure.findViewById(R.id.beach_search_result)).getChildAt(0);
		assertEquals(1420, row.getTag());
		// Picking the row stores the choice under the widget id followed by "_id", here "1_id", as
		// the string "1420".
		row.performClick();
		Host.settle();
		assertEquals("1420", prefs.getString("1_id", null));
		// the launcher builds the widget again from what it was last sent
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(1);
		View widget = widgets.getViewFor(1);
		// The widget must show the name of beach 1420.
		assertTrue(Host.texts(widget).contains("Cala El Cubo"));
		assertTrue(text(widget, R.id.txt_wid_cielo).length() > 0);
		// Each temperature is a whole number, maybe negative, followed by º, such as "-3º" or
		// "21º".
		for (int id : new int[] { R.id.txt_wid_temp, R.id.txt_wid_temp1, R.id.txt_wid_temp2 })
			assertTrue(text(widget, id).matches("-?\\d+º"));
		// a semidiurnal tide turns at least three times a day
		for (int id : new int[] { R.id.txt_wid_marea1, R.id.txt_wid_marea2, R.id.txt_wid_marea3 })
			assertTrue(text(widget, id).matches("\\d\\d:\\d\\d"));

		widget.findViewById(R.id.rl_tiempo).performClick();
		// peekNextStartedActivity leaves the intent queued, so Host.openedBeach can still take it
		// and build the beach screen from it.
		assertEquals(FlipperActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
		FlipperActivity beach = Host.openedBeach(app);
		assertEquals(1420, beach.id);

		// Widget 2 is configured while favourite 1420 is already used by widget 1; it must show
		// the infobuy block and no rows.
		Activity second = configure(widgets, 2);
		assertEquals(View.VISIBLE, second.findViewById(R.id.ly_widcfg_infobuy).getVisibility());
		assertEquals(0, ((ViewGroup) second.findViewById(R.id.beach_search_result)).getChildCount());
	}

	@Test
	public void withNoFavouriteTheWidgetSetupSaysSo() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.prepare()));
		Activity configure = configure(widgets, 1);
		// The progress bar being gone shows that loading has ended, even with nothing to list.
		assertEquals(View.VISIBLE, configure.findViewById(R.id.ly_widcfg_info).getVisibility());
		assertEquals(View.GONE, configure.findViewById(R.id.prg_widcfg_total).getVisibility());
	}

	private static Activity configure(ShadowAppWidgetManager widgets, int id) {
		// Binding first makes the manager know this id as one of MyWidgetProvider's, so updates
		// sent for it can be read back with getViewFor.
		widgets.bindAppWidgetId(id, new ComponentName(RuntimeEnvironment.getApplication(), MyWidgetProvider.class));
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup() takes the activity through create, start and resume and makes it visible; settle
		// then lets its background loads fill the list before the caller asserts.
		Activity a = Robolectric.buildActivity(ConfigureWidgetActivity.class, i).setup().get();
		Host.settle();
		return a;
	}

	/**
	 * Throws a ClassCastException if the view with that id is not a TextView, and a
	 * NullPointerException if there is none.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
