// Stand-in for Clusterkraf: how Clusterkraf groups points and answers taps.
package com.twotoasters.clusterkraf;

public class Options {

	public enum SinglePointClickBehavior {
		SHOW_INFO_WINDOW, NO_OP
	}

	public enum ClusterClickBehavior {
		ZOOM_TO_BOUNDS, NO_OP
	}

	int pixelDistanceToJoinCluster = 100;
	SinglePointClickBehavior singlePointClickBehavior = SinglePointClickBehavior.SHOW_INFO_WINDOW;
	ClusterClickBehavior clusterClickBehavior = ClusterClickBehavior.ZOOM_TO_BOUNDS;
	MarkerOptionsChooser markerOptionsChooser;
	InfoWindowDownstreamAdapter infoWindowDownstreamAdapter;
	OnMarkerClickDownstreamListener onMarkerClickDownstreamListener;
	OnInfoWindowClickDownstreamListener onInfoWindowClickDownstreamListener;

	public void setPixelDistanceToJoinCluster(int pixels) {
		pixelDistanceToJoinCluster = pixels;
	}

	public void setSinglePointClickBehavior(SinglePointClickBehavior behavior) {
		singlePointClickBehavior = behavior;
	}

	public void setClusterClickBehavior(ClusterClickBehavior behavior) {
		clusterClickBehavior = behavior;
	}

	public void setMarkerOptionsChooser(MarkerOptionsChooser chooser) {
		markerOptionsChooser = chooser;
	}

	public void setInfoWindowDownstreamAdapter(InfoWindowDownstreamAdapter adapter) {
		infoWindowDownstreamAdapter = adapter;
	}

	public void setOnMarkerClickDownstreamListener(OnMarkerClickDownstreamListener listener) {
		onMarkerClickDownstreamListener = listener;
	}

	public void setOnInfoWindowClickDownstreamListener(OnInfoWindowClickDownstreamListener listener) {
		onInfoWindowClickDownstreamListener = listener;
	}
}
