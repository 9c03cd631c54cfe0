// Stand-in for Google Maps Android API v2: the map view, a plain background with a dot per marker and the info window above its marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

final class PlainMapView extends FrameLayout {
	private static final int DOT_RADIUS = 6;
	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	PlainMapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		setWillNotDraw(false);
		paint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_HYBRID ? 0xFF3E5B45 : 0xFFE9E5DC);
		Projection projection = map.getProjection();
		for (Marker m : map.markers) {
			Point p = projection.toScreenLocation(m.getPosition());
			canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (map.infoView != null) {
			Point p = map.getProjection().toScreenLocation(map.infoMarker.getPosition());
			int w = map.infoView.getMeasuredWidth(), h = map.infoView.getMeasuredHeight();
			map.infoView.layout(p.x - w / 2, p.y - DOT_RADIUS - h, p.x - w / 2 + w, p.y - DOT_RADIUS);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the projection changed: tell the map once this layout pass is over
		post(new Runnable() {
			public void run() {
				map.cameraChanged();
			}
		});
	}

	// taps outside the info window
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lifted counts as a tap: dragging or pinching never moves the camera,
		// unlike the real map, which pans and zooms with gestures.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) map.onTap(event.getX(), event.getY());
		return true;
	}
}
