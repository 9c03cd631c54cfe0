// Stand-in for the GraphView chart library's style: the number of labels on the y axis
package com.jjoe64.graphview;

public class GraphViewStyle {
	private int numVerticalLabels;

	public int getNumVerticalLabels() {
		return numVerticalLabels;
	}

	public void setNumVerticalLabels(int n) {
		numVerticalLabels = n;
	}
}
