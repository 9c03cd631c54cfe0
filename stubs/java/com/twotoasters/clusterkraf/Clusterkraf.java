// Stand-in for Clusterkraf: clusters InputPoints into markers on a GoogleMap and handles their taps.
package com.twotoasters.clusterkraf;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class Clusterkraf {
	private final GoogleMap map;
	private final Options options;
	private final ArrayList<InputPoint> points;
	private final HashMap<Marker, ClusterPoint> clusters = new HashMap<Marker, ClusterPoint>();

	public Clusterkraf(GoogleMap map, Options options, ArrayList<InputPoint> points) {
		this.map = map;
		this.options = options;
		this.points = points;
		Listener listener = new Listener();
		map.setOnMarkerClickListener(listener);
		map.setOnInfoWindowClickListener(listener);
		map.setOnCameraChangeListener(listener);
		if (options.infoWindowDownstreamAdapter != null) map.setInfoWindowAdapter(listener);
		cluster();
	}

	// greedy grouping in screen pixels at the current camera: a point joins the first group
	// whose first point lies within the distance, else starts one; then one marker per group
	private void cluster() {
		// map.clear() removes every marker and overlay on the map, including ones added outside
		// this class, and the whole regrouping runs synchronously on the calling thread, swapping
		// markers without the animated transitions the library shows.
		map.clear();
		clusters.clear();
		Projection projection = map.getProjection();
		ArrayList<ClusterPoint> groups = new ArrayList<ClusterPoint>();
		ArrayList<Point> firsts = new ArrayList<Point>();
		long max = (long) options.pixelDistanceToJoinCluster * options.pixelDistanceToJoinCluster;
		for (InputPoint point : points) {
			Point p = projection.toScreenLocation(point.getMapPosition());
			int i = 0;
			while (i < groups.size() && (long) (p.x - firsts.get(i).x) * (p.x - firsts.get(i).x) + (long) (p.y - firsts.get(i).y) * (p.y - firsts.get(i).y) > max) i++;
			if (i < groups.size()) {
				groups.get(i).add(point);
			} else {
				groups.add(new ClusterPoint(point));
				firsts.add(p);
			}
		}
		for (ClusterPoint group : groups) {
			MarkerOptions markerOptions = new MarkerOptions().position(group.getMapPosition());
			if (options.markerOptionsChooser != null) options.markerOptionsChooser.choose(markerOptions, group);
			clusters.put(map.addMarker(markerOptions), group);
		}
	}

	private class Listener implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
			GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener {

		// false lets the map show the marker's info window
		public boolean onMarkerClick(Marker marker) {
			ClusterPoint cluster = clusters.get(marker);
			if (options.onMarkerClickDownstreamListener != null && options.onMarkerClickDownstreamListener.onMarkerClick(marker, cluster)) return true;
			if (cluster.size() == 1) return options.singlePointClickBehavior != Options.SinglePointClickBehavior.SHOW_INFO_WINDOW;
			if (options.clusterClickBehavior == Options.ClusterClickBehavior.ZOOM_TO_BOUNDS) {
				// the camera change clusters again
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(cluster.getBoundsOfInputPoints(), options.pixelDistanceToJoinCluster / 2));
			}
			return true;
		}

		public void onInfoWindowClick(Marker marker) {
			if (options.onInfoWindowClickDownstreamListener != null) options.onInfoWindowClickDownstreamListener.onInfoWindowClick(marker, clusters.get(marker));
		}

		public View getInfoWindow(Marker marker) {
			return options.infoWindowDownstreamAdapter.getInfoWindow(marker, clusters.get(marker));
		}

		public View getInfoContents(Marker marker) {
			return options.infoWindowDownstreamAdapter.getInfoContents(marker, clusters.get(marker));
		}

		public void onCameraChange(LatLngBounds bounds) {
			cluster();
		}
	}
}
