package com.talverio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short or long toast (duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
 */
public class ToastUtils {

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
