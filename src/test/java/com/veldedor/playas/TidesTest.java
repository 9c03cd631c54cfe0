/*
 * Tests the tide screens. First it checks GetCurrentTide's conversion from GMT to local time. Then
 * TidesActivity, opened from drawer entry 4, must show the nearest port with the month's table. It
 * must also open on a port given by id and load another month chosen in the date picker. open
 * builds the activity from an intent and settles, and text reads one view inside a row.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TidesTest {

	@Before
	public void start() {
		Host.prepare();
	}

	@Test
	public void tideTimesAreShiftedOnceToLocalTime() {
		TimeZone zone = TimeZone.getDefault();
		// Etc/GMT-1 is one hour ahead of GMT, since the sign is inverted in these zone ids, so one
		// hour is added exactly once: 10:30 becomes 11:30. The finally block restores the default
		// zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-1"));
		try {
			assertEquals("11:30", new GetCurrentTide().GmtToLocal("10:30"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void drawerOpensTheNearestPortsMonthWithTodayMarked() {
		DrawerMain main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 4);
		TidesActivity tides = open(shadowOf(main).getNextStartedActivity());
		Spinner spinner = (Spinner) tides.findViewById(R.id.spinner_puerto);
		// The nearest port to the device is expected to be preselected.
		assertEquals("Málaga", spinner.getSelectedItem());
		List<String> ports = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) ports.add((String) spinner.getItemAtPosition(i));
		List<String> sorted = new ArrayList<String>(ports);
		Collections.sort(sorted);
		assertEquals(40, ports.size());
		// The 40 port names must arrive already sorted, beginning with "A Coruña".
		assertEquals(sorted, ports);
		assertEquals("A Coruña", ports.get(0));

		ViewGroup table = (ViewGroup) tides.findViewById(R.id.table_data);
		Calendar today = Calendar.getInstance();
		// One row per day of the current month, e.g. 30 rows in a 30-day month.
		assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), table.getChildCount());
		for (int d = 1; d <= table.getChildCount(); d++) {
			View row = table.getChildAt(d - 1);
			assertEquals(String.valueOf(d), text(row, R.id.txt_mar_dtit_data));
			boolean isToday = d == today.get(Calendar.DAY_OF_MONTH);
			// Only today's row has the background 0xFFFFF59D; every other row is opaque white.
			assertEquals(isToday ? 0xFFFFF59D : 0xFFFFFFFF, ((ColorDrawable) row.getBackground()).getColor());
			// Each row has a first high-tide time and a first low-tide time in HH:MM.
			assertTrue(text(row, R.id.txt_mar_hora_1_alta).matches("\\d\\d:\\d\\d"));
			assertTrue(text(row, R.id.txt_mar_hora_1_baja).matches("\\d\\d:\\d\\d"));
		}
	}

	@Test
	public void aGivenPortOpensOnThatPortAndTheMonthPickerLoadsAnotherMonth() {
		// The puertoID extra selects that port instead of the nearest one; 3114 must show as
		// Tarifa.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TidesActivity.class).putExtra("puertoID", "3114");
		TidesActivity tides = open(i);
		assertEquals("Tarifa", ((Spinner) tides.findViewById(R.id.spinner_puerto)).getSelectedItem());
		// At least 28 rows, the length of the shortest month.
		assertTrue(((ViewGroup) tides.findViewById(R.id.table_data)).getChildCount() >= 28);

		tides.findViewById(R.id.btn_fecha).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Choosing a month in the dialog and confirming reloads the table; the chosen February is
		// in a non-leap year, hence 28 rows, and the button shows the month and year.
		picker.updateDate(2027, Calendar.FEBRUARY, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("Febrero 2027", text(tides.getWindow().getDecorView(), R.id.btn_fecha));
		assertEquals(28, ((ViewGroup) tides.findViewById(R.id.table_data)).getChildCount());
	}

	private static TidesActivity open(Intent i) {
		TidesActivity tides = Robolectric.buildActivity(TidesActivity.class, i).setup().get();
		Host.settle();
		return tides;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
