package com.veldedor.playas;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on the prepared host, saves the screen under target/ and prints its texts.
 * -Dstart=N taps drawer entry N (0 map ... 6 info) after the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.prepare();
		ActivityController<DrawerMain> c = Robolectric.buildActivity(DrawerMain.class).setup();
		Host.settle();
		DrawerMain main = c.get();
		Host.show(main, "start");
		String item = System.getProperty("start", "");
		if (item.matches("[0-6]")) {
			ListView list = main.findViewById(R.id.drawer_list);
			int pos = Integer.parseInt(item);
			shadowOf(list).performItemClick(pos);
			Host.settle();
			android.app.Activity next = shadowOf(main).getNextStartedActivity() == null ? main
					: Robolectric.buildActivity(Class.forName(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()).asSubclass(android.app.Activity.class), shadowOf(main).getNextStartedActivity()).setup().get();
			Host.settle();
			Host.show(next, "start-" + pos);
		}
	}
}
