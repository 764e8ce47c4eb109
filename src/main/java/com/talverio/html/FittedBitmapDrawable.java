/*
 * Drawable that draws an externally supplied bitmap, stretched from its full source rectangle into
 * the current bounds, and draws nothing until a bitmap is set.
 */
package com.talverio.html;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * 一个BitmapDrawable的实现, 包含原始的Bitmap, 可直接画以免除内存重复分配.Hmtl的Spanned只能引
 * 用Drawable或者子类,且不能动态改变Drawable内容.因此, 实现一个Drawable, 在需要的时候包含Bitmap对象.
 */
public class FittedBitmapDrawable extends BitmapDrawable {

	private Bitmap bitmap;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	@Override
	public void draw(Canvas canvas) {
		// Allows handing out the drawable before its image loads.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, srcRect, dstRect, getPaint());
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The source rectangle spans the whole bitmap, so draw scales all of it; bitmap must be
		// non-null here.
		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	// Remembers the target rectangle the bitmap is drawn into.
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		dstRect.set(left, top, right, bottom);
		super.setBounds(left, top, right, bottom);
	}
}
