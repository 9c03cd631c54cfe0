/*
 * Converts a moment given in milliseconds since the Unix epoch into a fractional Julian day, which
 * Moon uses to measure the lunar age.
 */
package com.veldedor.playas;

/**
 * Julian day of a moment, by default the moment it is created.
 */
public class JulianDay {

	// Julian day of 1 Jan 1970 0:00 UTC
	private static final double UNIX_EPOCH = 2440587.5;
	private final double jd;

	public JulianDay() {
		this(System.currentTimeMillis());
	}

	public JulianDay(long millis) {
		// A day is 86,400,000 ms, so the division gives days since the epoch; e.g. 86400000 ms
		// gives 2440588.5.
		jd = millis / 86400000.0 + UNIX_EPOCH;
	}

	public double getJulianDay() {
		return jd;
	}
}
