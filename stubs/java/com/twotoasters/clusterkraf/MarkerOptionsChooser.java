// Stand-in for Clusterkraf: fills the MarkerOptions of each cluster's marker.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.MarkerOptions;

public abstract class MarkerOptionsChooser {
	public abstract void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint);
}
