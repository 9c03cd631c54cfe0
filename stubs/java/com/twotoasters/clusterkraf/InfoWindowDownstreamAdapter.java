// Stand-in for Clusterkraf: the info window of a marker, given its ClusterPoint.
package com.twotoasters.clusterkraf;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public interface InfoWindowDownstreamAdapter {
	View getInfoWindow(Marker marker, ClusterPoint clusterPoint);

	View getInfoContents(Marker marker, ClusterPoint clusterPoint);
}
