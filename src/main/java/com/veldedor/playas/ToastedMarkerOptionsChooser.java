/*
 * Sets the title and snippet of each marker the clustering library draws. A lone beach gets its
 * name as title and its town as snippet, both read from its MarkerData tag. A group of several
 * gets a count title with no snippet.
 */
package com.veldedor.playas;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;

/**
 * Title and snippet of each marker: a beach's name and town, or a cluster's count.
 */
public class ToastedMarkerOptionsChooser extends MarkerOptionsChooser {

	public ToastedMarkerOptionsChooser(Context context, InputPoint inputPoint) {
	}

	@Override
	public void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint) {
		// One point means a single beach; MapTest counts beaches by parsing the number before "
		// playas", so the cluster title must keep the form "N playas".
		if (clusterPoint.size() == 1) {
			// Every point's tag is a MarkerData (Mapa_final.FillPoints)
			MarkerData data = (MarkerData) clusterPoint.getPointAtOffset(0).getTag();
			markerOptions.title(data.getName()).snippet(data.getTown());
		} else {
			// E.g. a cluster of 37 beaches gets the title "37 playas".
			markerOptions.title(clusterPoint.size() + " playas");
		}
	}
}
