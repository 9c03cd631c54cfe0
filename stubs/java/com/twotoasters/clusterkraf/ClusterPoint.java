// Stand-in for Clusterkraf: the input points shown by one marker.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class ClusterPoint {
	private final ArrayList<InputPoint> points = new ArrayList<InputPoint>();

	public ClusterPoint(InputPoint first) {
		points.add(first);
	}

	void add(InputPoint point) {
		points.add(point);
	}

	public int size() {
		return points.size();
	}

	public InputPoint getPointAtOffset(int index) {
		return points.get(index);
	}

	// the mean of the points' positions
	public LatLng getMapPosition() {
		double lat = 0, lng = 0;
		for (InputPoint p : points) {
			lat += p.getMapPosition().latitude;
			lng += p.getMapPosition().longitude;
		}
		return new LatLng(lat / points.size(), lng / points.size());
	}

	public LatLngBounds getBoundsOfInputPoints() {
		LatLngBounds bounds = new LatLngBounds(points.get(0).getMapPosition(), points.get(0).getMapPosition());
		for (InputPoint p : points) bounds = bounds.including(p.getMapPosition());
		return bounds;
	}
}
