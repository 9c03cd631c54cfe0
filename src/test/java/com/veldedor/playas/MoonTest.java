/*
 * Checks the moon model against known full and new moon instants, checks that DrawLunarPhase
 * always finishes drawing, and checks the conversion of 12-hour times to 24-hour times.
 */
package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoonTest {

	private static final long DAY = 86400000L;

	@Test
	public void fullAndNewMoonLightAndWaning() {
		long full = Instant.parse("2024-01-25T17:54:00Z").toEpochMilli();
		long nueva = Instant.parse("2024-01-11T11:57:00Z").toEpochMilli();
		assertTrue(moon(full).illuminatedPercentage() >= 99);
		assertTrue(moon(nueva).illuminatedPercentage() <= 1);
		// Two days after a full moon or before a new moon fall in the waning half; two days after
		// a new moon or before a full moon fall in the waxing half.
		assertTrue(moon(full + 2 * DAY).isWaning());
		assertTrue(moon(nueva - 2 * DAY).isWaning());
		assertFalse(moon(nueva + 2 * DAY).isWaning());
		assertFalse(moon(full - 2 * DAY).isWaning());
	}

	@Test
	public void everyMoonDrawingEnds() throws Exception {
		// Drawing runs on a daemon thread joined for at most 10 s, so a drawing loop that never
		// ends fails the test instead of hanging the run.
		Thread draw = new Thread() {
			public void run() {
				DrawLunarPhase d = new DrawLunarPhase();
				// a waning quarter, then a full moon on the same object
				d.setData(30, false);
				d.getLunarCanvas(100, 100);
				d.setData(100, false);
				d.getLunarCanvas(100, 100);
				// near half on an image narrower than 100 pixels
				d.setData(49, true);
				d.getLunarCanvas(60, 60);
				d.setData(51, false);
				d.getLunarCanvas(60, 60);
			}
		};
		draw.setDaemon(true);
		draw.start();
		draw.join(10000);
		assertFalse(draw.isAlive());
	}

	@Test
	public void yahooTimesBecome24h() {
		// Hours below 10 are padded with a zero and pm adds 12, so "8:05 pm" becomes "20:05".
		assertEquals("06:45", FlipperFragment.ampmTo24h("6:45 am"));
		assertEquals("20:05", FlipperFragment.ampmTo24h("8:05 pm"));
	}

	private static Moon moon(long millis) {
		return new Moon(new JulianDay(millis));
	}
}
