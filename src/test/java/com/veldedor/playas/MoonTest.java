package com.veldedor.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;

import org.junit.Test;

public class MoonTest {

	private static final long DAY = 86400000L;

	@Test
	public void fullAndNewMoonLightAndWaning() {
		long full = Instant.parse("2024-01-25T17:54:00Z").toEpochMilli();
		long nueva = Instant.parse("2024-01-11T11:57:00Z").toEpochMilli();
		assertTrue(moon(full).illuminatedPercentage() >= 99);
		assertTrue(moon(nueva).illuminatedPercentage() <= 1);
		assertTrue(moon(full + 2 * DAY).isWaning());
		assertTrue(moon(nueva - 2 * DAY).isWaning());
		assertFalse(moon(nueva + 2 * DAY).isWaning());
		assertFalse(moon(full - 2 * DAY).isWaning());
	}

	@Test
	public void yahooTimesBecome24h() {
		assertEquals("06:45", FlipperFragment.ampmTo24h("6:45 am"));
		assertEquals("20:05", FlipperFragment.ampmTo24h("8:05 pm"));
	}

	private static Moon moon(long millis) {
		return new Moon(new JulianDay(millis));
	}
}
