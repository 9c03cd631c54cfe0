/*
 * Marker click hook for the clustering library that never consumes a click itself.
 */
package com.veldedor.playas;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;

/**
 * Leaves every marker click to the behaviour set in Options (info window or zoom to bounds).
 */
public class ToastedOnMarkerClickDownstreamListener implements OnMarkerClickDownstreamListener {

	public ToastedOnMarkerClickDownstreamListener(Context context) {
	}

	@Override
	public boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint) {
		// False means the click is not consumed; returning true would suppress the default
		// reaction for every marker.
		return false;
	}
}
