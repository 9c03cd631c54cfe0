// Stand-in for Clusterkraf: a tap on a marker's info window.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnInfoWindowClickDownstreamListener {
	boolean onInfoWindowClick(Marker marker, ClusterPoint clusterPoint);
}
