package com.talverio.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

public class DrawUtils {

    /**
     * Makes every pixel of the canvas transparent.
     */
    public static void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Draws the strokes in order, each with its own colour and width along the same smoothed
     * curve PaintView draws while the finger moves. Eraser strokes clear what lies under them.
     */
    public static void drawStrokes(Canvas canvas, ArrayList<Stroke> strokes) {
        if (strokes == null || strokes.isEmpty()) {
            return;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        PorterDuffXfermode clear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        for (Stroke stroke : strokes) {
            if (stroke == null || stroke.getPoints() == null || stroke.getPoints().isEmpty()) {
                continue;
            }
            paint.setColor(stroke.getColor());
            paint.setStrokeWidth(stroke.getWidth());
            paint.setXfermode(stroke.isEraser() ? clear : null);
            canvas.drawPath(CurveUtils.buildSmoothPath(stroke.getPoints(), 2), paint);
        }
    }
}
