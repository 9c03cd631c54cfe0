// Stand-in for the GraphView chart library's series: the curve's points, the points it was made from and the current point
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class GraphViewSeries {
	public static class GraphViewSeriesStyle {
		public int color;
		public int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final GraphViewData[] values;
	final double[] x, y;
	final double currentX, currentY;

	/**
	 * The real constructor takes only description, style and values; x, y and the current point
	 * are extra here.
	 */
	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values, double[] x, double[] y, double currentX, double currentY) {
		this.description = description;
		this.style = style;
		this.values = values;
		this.x = x;
		this.y = y;
		this.currentX = currentX;
		this.currentY = currentY;
	}
}
