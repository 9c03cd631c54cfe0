/*
 * Derives the moon's phase from a JulianDay. The constructor reduces the time since a reference
 * new moon to an age inside one synodic month (GetTideActivity.SYNMONTH), and the two queries
 * compute illumination and waning from that age alone.
 */
package com.veldedor.playas;

/**
 * Moon phase on a Julian day, from its age since a known new moon.
 */
public class Moon {

	// New moon of 6 Jan 2000 18:14 UTC
	private static final double NEW_MOON = 2451550.1;
	// Days since the last new moon
	private final double age;

	public Moon(JulianDay j) {
		// Java's % keeps the sign of the dividend, so a day before the reference gives a negative
		// remainder; adding one month then puts age in [0, SYNMONTH).
		double a = (j.getJulianDay() - NEW_MOON) % GetTideActivity.SYNMONTH;
		age = a < 0 ? a + GetTideActivity.SYNMONTH : a;
	}

	public int illuminatedPercentage() {
		// Cosine model of the lit fraction: age 0 gives 50*(1-1) = 0%, a quarter month gives 50%,
		// half a month gives 50*(1+1) = 100%.
		return (int) Math.round(50 * (1 - Math.cos(2 * Math.PI * age / GetTideActivity.SYNMONTH)));
	}

	public boolean isWaning() {
		// After the full moon at mid-month, the lit part shrinks until the next new moon.
		return age > GetTideActivity.SYNMONTH / 2;
	}
}
