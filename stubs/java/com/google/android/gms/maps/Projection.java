// Stand-in for Google Maps Android API v2: Mercator projection of the camera onto the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Projection {
	// pixels per radian at zoom level 21, the closest the map goes
	private static final double MAX_SCALE = 256 * Math.pow(2, 21) / (2 * Math.PI);
	private final double scale, centerX, centerY;
	private final int width, height;

	// fits the bounds, less padding, into the view and centres them
	Projection(LatLngBounds b, int padding, int width, int height) {
		double west = x(b.southwest.longitude), east = x(b.northeast.longitude);
		double south = y(b.southwest.latitude), north = y(b.northeast.latitude);
		double fit = Math.min(Math.max(0, width - 2 * padding) / Math.max(east - west, 1e-12),
				Math.max(0, height - 2 * padding) / Math.max(north - south, 1e-12));
		scale = Math.min(fit, MAX_SCALE);
		centerX = (west + east) / 2;
		centerY = (south + north) / 2;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(width / 2.0 + (x(p.longitude) - centerX) * scale),
				(int) Math.round(height / 2.0 - (y(p.latitude) - centerY) * scale));
	}

	private static double x(double longitude) {
		return Math.toRadians(longitude);
	}

	private static double y(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
