/*
 * Tests the search-by-name screen, drawer entry 3. start types "de el carmen" and settles. The
 * tests check the listed rows and that rows for an older typed text never appear after a newer
 * one. They also check that leaving during a search is safe. Last, the button and the keyboard
 * both search, but the button skips an empty field.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	DrawerMain main;
	EditText field;
	ViewGroup rows;

	@Before
	public void start() {
		Host.prepare();
		main = Robolectric.buildActivity(DrawerMain.class).setup().get();
		Host.tapDrawer(main, 3);
		field = (EditText) main.findViewById(R.id.etxt_search);
		rows = (ViewGroup) main.findViewById(R.id.beach_search_result);
		// typing searches
		field.setText("de el carmen");
		Host.settle();
	}

	@Test
	public void typingListsTheMatchingBeachesAndARowOpensThatBeach() {
		assertEquals("13 resultado(s)", ((TextView) main.findViewById(R.id.txt_resultnum)).getText().toString());
		// 13 results give 26 children, two per beach.
		assertEquals(26, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			assertEquals("Playa de El Carmen", Host.texts(rows.getChildAt(i)).get(0));
		}
		// Child 14 is the eighth beach's row; its second text is the town.
		assertEquals("Benidorm (Alicante)", Host.texts(rows.getChildAt(14)).get(1));

		rows.getChildAt(14).performClick();
		FlipperActivity beach = Host.openedBeach(main);
		assertEquals(1887, beach.id);
		assertTrue(Host.texts(beach.getWindow().getDecorView()).contains("Benidorm (Alicante - Comunitat Valenciana) "));
	}

	@Test
	public void rowsOfATextTheUserTypedPastStayOutAndLeavingDuringASearchIsSafe() throws Exception {
		// Each change of text starts a search; the work started for "la barra" must not add rows
		// once "zzzz" has replaced it, so the list ends empty.
		field.setText("la barra");
		Host.background();
		// the search lists its beaches, whose rows then load while the user types on
		shadowOf(Looper.getMainLooper()).idle();
		Host.background();
		field.setText("zzzz");
		Host.settle();
		assertEquals(0, rows.getChildCount());

		// the user leaves while a search with no match runs
		field.setText("zzzy");
		// Leaving for screen 6 before the no-match search ends must not crash when it finishes.
		Host.switchTo(main, 6);
		Host.settle();

		// a pattern that every beach name matches
		DataBaseHelper db = new DataBaseHelper(main);
		db.createDataBase();
		db.openDataBase();
		assertEquals(3401, db.getSearchByName("_").length);
	}

	@Test
	public void theButtonAndTheKeyboardSearchButTheButtonIgnoresAnEmptyField() {
		// The rows are cleared by hand, so a non-zero count afterwards proves the button ran a new
		// search.
		rows.removeAllViews();
		main.findViewById(R.id.btn_buscar).performClick();
		Host.settle();
		assertEquals(26, rows.getChildCount());

		rows.removeAllViews();
		// The keyboard's search action runs the same search.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle();
		assertEquals(26, rows.getChildCount());

		// a search would clear the rows and list none
		field.setText("");
		main.findViewById(R.id.btn_buscar).performClick();
		Host.settle();
		// The 26 rows from the last search remain, which shows the button did nothing.
		assertEquals(26, rows.getChildCount());
	}
}
