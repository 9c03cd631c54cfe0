/*
 * Runs the app as a single Robolectric test, driven by system properties, and saves every screen
 * it reaches through Host.show. start prepares the host and then either runs widget or builds
 * DrawerMain, optionally tapping a drawer entry, typing a search, opening the first beach and
 * starring it. follow turns the intent that each tap started into a built activity, so the next
 * step acts on the screen the user would see. firstBeach finds beach rows by their Integer tag and
 * their click listener.
 */
package com.veldedor.playas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: runs the app on the prepared host, saves each screen under target/ and prints its texts.
 * -Dstart=N taps drawer entry N (0 map ... 6 info); -Dtype=TEXT types into the search field;
 * -Dopen=true then taps the first beach listed; -Dstar=true then taps its star and opens the favourites.
 * -Dstart=widget runs the launcher's add-widget flow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.prepare();
		// An empty value matches neither "widget" nor a digit, so only the start screen is saved.
		String item = System.getProperty("start", "");
		if (item.equals("widget")) {
			widget();
			return;
		}
		DrawerMain main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.settle();
		Host.show(main, "start");
		Activity shown = main;
		// Only a single digit from 0 to 6 taps an entry; "7" or "12" is ignored, and the main
		// screen stays shown.
		if (item.matches("[0-6]")) {
			Host.tapDrawer(main, Integer.parseInt(item));
			shown = follow(main, "start-" + item);
		}
		String text = System.getProperty("type", "");
		// The text goes into the screen now shown, which needs an etxt_search field.
		if (!text.isEmpty()) {
			((EditText) shown.findViewById(R.id.etxt_search)).setText(text);
			Host.settle();
			Host.show(shown, "start-typed");
		}
		// Boolean.getBoolean reads a system property and gives true only for "true", ignoring
		// case.
		if (Boolean.getBoolean("open")) {
			// Clicks the first row that is tagged and clickable, searching the view tree depth
			// first.
			firstBeach(shown.getWindow().getDecorView()).performClick();
			Activity beach = follow(shown, "start-beach");
			if (Boolean.getBoolean("star")) {
				shadowOf(beach).clickMenuItem(R.id.action_favorite);
				// The drawer entry is tapped on main, which still exists beside the beach screen;
				// the favourites list it shows is saved as start-favourites.
				Host.tapDrawer(main, 1);
				follow(main, "start-favourites");
			}
		}
	}

	/**
	 * The user saves the nearest beach as a favourite (near beaches, first row, the star); then the
	 * launcher gives the configure activity a new widget id and the user picks that favourite.
	 */
	private void widget() throws Exception {
		// There is no settle here before the tap: tapDrawer settles after tapping, and that also
		// runs the activity's own start-up work.
		DrawerMain main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		// Entry 2 lists the nearest beaches; starring the first one gives the configure screen a
		// favourite to offer.
		Host.tapDrawer(main, 2);
		firstBeach(main.getWindow().getDecorView()).performClick();
		Activity beach = follow(main, "widget-beach");
		shadowOf(beach).clickMenuItem(R.id.action_favorite);
		int widgetId = 1;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Binding id 1 to MyWidgetProvider first lets the shadow manager capture the updates the
		// configure activity sends for it.
		widgets.bindAppWidgetId(widgetId, new ComponentName(RuntimeEnvironment.getApplication(), MyWidgetProvider.class));
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Activity configure = Robolectric.buildActivity(ConfigureWidgetActivity.class, i).setup().get();
		Host.settle();
		Host.show(configure, "widget-configure");
		View row = firstBeach(configure.getWindow().getDecorView());
		// No row means no favourite was offered; the configure screen has already been saved, so
		// the run ends here.
		if (row == null) return;
		row.performClick();
		Host.settle();
		// getViewFor builds a view from the RemoteViews last sent for this id, which is what a
		// launcher would show.
		Host.show(widgets.getViewFor(widgetId), "widget");
	}

	/** Shows the activity that the last tap started, or the same one when it started none. */
	private Activity follow(Activity from, String name) throws Exception {
		Host.settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity shown = from;
		// A component is needed to know which class to build; for an intent without one, the
		// current screen stays shown.
		if (next != null && next.getComponent() != null) {
			// asSubclass throws a ClassCastException if the named class is not an Activity.
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Host.settle();
		}
		Host.show(shown, name);
		return shown;
	}

	/** A listed beach: a clickable row tagged with the beach id. */
	static View firstBeach(View v) {
		// A view is checked before its children, so an outer tagged row wins over tagged views
		// inside it. An Integer tag alone is not enough, because the view must also have a click
		// listener.
		if (v.getTag() instanceof Integer && v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstBeach(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
