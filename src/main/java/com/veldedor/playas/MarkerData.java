/*
 * Immutable value stored as the tag of each map input point; the marker options chooser casts the
 * tag back to MarkerData to read the name and town it shows for a single beach.
 */
package com.veldedor.playas;

import com.google.android.gms.maps.model.LatLng;

/**
 * Tag of each beach point on the map: its position, name, town and id.
 */
public class MarkerData {

	private final LatLng latLng;
	private final String name;
	private final String town;
	private final int id;

	public MarkerData(LatLng latLng, String name, String town, int id) {
		this.latLng = latLng;
		this.name = name;
		this.town = town;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getTown() {
		return town;
	}

	public int getId() {
		return id;
	}
}
