// Stand-in for Clusterkraf: sees a marker tap first; true means handled.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerClickDownstreamListener {
	boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint);
}
