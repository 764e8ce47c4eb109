/*
 * An ImageView with no added behaviour; its constructors pass straight to ImageView, so it can be
 * created in code or inflated from layout XML.
 */
package com.talverio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DragImageView extends ImageView {

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DragImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
