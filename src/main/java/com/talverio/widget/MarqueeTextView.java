/*
 * A TextView that always reports itself as focused, so a marquee set on it can keep scrolling
 * without real focus; its constructors only pass through to TextView.
 */
package com.talverio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView{



    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    
    /**该方法返回true以便系统始终使用其GainFocus方法对TextView 设置*/
    @Override
    public boolean isFocused() {
        return true;
    }

}
