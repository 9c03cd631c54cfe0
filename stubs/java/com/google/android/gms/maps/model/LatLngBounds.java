// Stand-in for Google Maps Android API v2: a lat/lng rectangle.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	// the smallest bounds holding these and the point
	public LatLngBounds including(LatLng p) {
		// Longitude uses a plain min and max; the real including may extend across the
		// antimeridian when that is narrower.
		return new LatLngBounds(new LatLng(Math.min(southwest.latitude, p.latitude), Math.min(southwest.longitude, p.longitude)),
				new LatLng(Math.max(northeast.latitude, p.latitude), Math.max(northeast.longitude, p.longitude)));
	}
}
