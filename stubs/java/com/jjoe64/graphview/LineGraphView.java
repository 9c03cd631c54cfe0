// Stand-in for the GraphView chart library's line chart
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;

public class LineGraphView extends GraphView {
	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	// the points joined by lines, a dot on each point the curve was made from and a bigger one on the current point
	@Override
	protected void drawSeries(Canvas canvas, GraphViewSeries s) {
		paint.setColor(s.style != null ? s.style.color : 0xFF0077CC);
		paint.setStrokeWidth(s.style != null ? s.style.thickness : 3 * dp);
		GraphViewData[] v = s.values;
		for (int i = 1; i < v.length; i++)
			canvas.drawLine(toX(v[i - 1].x), toY(v[i - 1].y), toX(v[i].x), toY(v[i].y), paint);
		for (int i = 0; i < s.x.length; i++)
			canvas.drawCircle(toX(s.x[i]), toY(s.y[i]), 3 * dp, paint);
		canvas.drawCircle(toX(s.currentX), toY(s.currentY), 5 * dp, paint);
	}
}
