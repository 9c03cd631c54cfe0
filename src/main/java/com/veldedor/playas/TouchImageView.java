/*
 * Plain ImageView subclass with the two standard constructors, so it can be created in code or
 * inflated from a layout.
 */
package com.veldedor.playas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the beach photo dialog.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
