/*
 * The circle is recomputed on every draw from the current size, the image is drawn through a
 * circular clip, and the ring is drawn afterwards, outside the clip.
 */
package com.talverio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn as a circle (the largest one that fits), with an optional ring
 * in the border colour; a transparent border colour draws no ring.
 */
public class CircleNetworkImage extends NetworkImageView {

	private Path clipPath = new Path();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderColor = Color.TRANSPARENT;

	public CircleNetworkImage(Context context) {
		this(context, null);
	}

	public CircleNetworkImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleNetworkImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint.setStyle(Paint.Style.STROKE);
		// A ring 2 dp wide, converted to pixels through the screen density.
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: a 100x60 view gives centre (50, 30) and radius 30.
		float radius = Math.min(getWidth(), getHeight()) / 2f;

		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();

		if (Color.alpha(borderColor) != 0) {
			borderPaint.setColor(borderColor);
			// Inset by half the stroke so the ring stays inside the view: radius 30 with a 4 px
			// stroke is drawn at 28, reaching out to 30.
			canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
		}
	}
}
