// Stand-in for the GraphView chart library's base view: series drawn inside an x view port and y bounds
package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public abstract class GraphView extends View {
	public static class GraphViewData {
		public final double x, y;

		public GraphViewData(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	private final String title;
	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private double viewStart, viewSize, minY, maxY;
	private boolean scrollable, scalable; // touch scrolling and zooming are not done here
	protected final float dp;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF plot = new RectF();

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		dp = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * dp);
		setMinimumHeight((int) (150 * dp));
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public void setViewPort(double start, double size) {
		viewStart = start;
		viewSize = size;
		invalidate();
	}

	public void setManualYAxisBounds(double max, double min) {
		maxY = max;
		minY = min;
		invalidate();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	// maps a value to the view
	protected float toX(double x) {
		return plot.left + (float) ((x - viewStart) / viewSize * plot.width());
	}

	protected float toY(double y) {
		return plot.bottom - (float) ((y - minY) / (maxY - minY) * plot.height());
	}

	protected abstract void drawSeries(Canvas canvas, GraphViewSeries s);

	@Override
	protected void onDraw(Canvas canvas) {
		float text = paint.getTextSize();
		// No labels are drawn along the x axis, whereas the real GraphView labels the horizontal
		// axis under the plot.
		plot.set(paint.measureText("-0.00") + 4 * dp, title.length() > 0 ? 2 * text : text, getWidth() - 4 * dp, getHeight() - text);
		paint.setColor(0xFF888888);
		paint.setStrokeWidth(1);
		if (title.length() > 0) canvas.drawText(title, plot.left, text, paint);
		// y labels with their grid lines
		int n = style.getNumVerticalLabels();
		for (int i = 0; i < n; i++) {
			double v = minY + (maxY - minY) * i / Math.max(1, n - 1);
			float py = toY(v);
			canvas.drawLine(plot.left, py, plot.right, py, paint);
			canvas.drawText(String.format("%.2f", v), 0, py + text / 3, paint);
		}
		canvas.save();
		canvas.clipRect(plot);
		for (GraphViewSeries s : series) drawSeries(canvas, s);
		canvas.restore();
	}
}
