// Stand-in for Google Maps Android API v2: the map of a SupportMapFragment (camera, type, markers, info window).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;
	// a tap this close (pixels) to a marker hits it
	static final int TAP_RADIUS = 30;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	// called after every camera move and when the view changes size
	public interface OnCameraChangeListener {
		void onCameraChange(LatLngBounds bounds);
	}

	final ArrayList<Marker> markers = new ArrayList<Marker>();
	private LatLngBounds camera = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
	private int padding;
	int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	PlainMapView view;
	// the marker whose info window is shown, and that window
	Marker infoMarker;
	View infoView;

	public void setMapType(int type) {
		mapType = type;
		if (view != null) view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		// The flag is only stored, and nothing is drawn; the real map shows the user's location
		// and a my-location button.
		myLocationEnabled = enabled;
	}

	/**
	 * Applied even before the view has a size, in which case the scale comes out as 0 and every
	 * marker lands at the centre. The real map throws for a bounds-and-padding update until layout
	 * has happened.
	 */
	public void moveCamera(CameraUpdate update) {
		camera = update.bounds;
		padding = update.padding;
		cameraChanged();
	}

	// no animation: the camera moves at once
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	void cameraChanged() {
		if (view != null) {
			view.invalidate();
			view.requestLayout();
		}
		if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
	}

	public Projection getProjection() {
		return new Projection(camera, padding, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		if (view != null) view.invalidate();
		return marker;
	}

	// not in the real API: the markers on the map, e.g. for a test to find where to tap
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public void clear() {
		hideInfoWindow();
		markers.clear();
		if (view != null) view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	// called by Marker.showInfoWindow(): the adapter's window, or its contents (or title and snippet) in a white box
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		if (view == null || !markers.contains(marker)) return;
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
			if (contents == null) {
				TextView text = new TextView(view.getContext());
				text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
				contents = text;
			}
			FrameLayout box = new FrameLayout(view.getContext());
			box.setBackgroundColor(Color.WHITE);
			box.setPadding(10, 10, 10, 10);
			box.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			window = box;
		}
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		infoMarker = marker;
		infoView = window;
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow() {
		if (view != null && infoView != null) view.removeView(infoView);
		infoMarker = null;
		infoView = null;
	}

	// a tap on the map view: the nearest marker within TAP_RADIUS goes to the listener, else its info window opens
	void onTap(float x, float y) {
		Projection projection = getProjection();
		Marker hit = null;
		double best = TAP_RADIUS * TAP_RADIUS;
		for (Marker m : markers) {
			Point p = projection.toScreenLocation(m.getPosition());
			double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
			if (d <= best) {
				best = d;
				hit = m;
			}
		}
		// When the listener is missing or returns false, the info window opens but the camera
		// stays put. The real map also moves the camera to centre the marker.
		if (hit == null) hideInfoWindow();
		else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) hit.showInfoWindow();
	}
}
