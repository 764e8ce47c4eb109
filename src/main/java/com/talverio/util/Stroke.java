package com.talverio.util;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One finished stroke of PaintView: its touch points, bounds, colour (with alpha), width and
 * whether it was drawn as an eraser. Plain fields, so the strokes of a page can be kept as Gson
 * JSON and read back.
 */
public class Stroke {
    private ArrayList<PointF> points;
    private RectF bounds;
    private int color;
    private float width;
    private boolean eraser;

    /**
     * The bounds are copied, because PaintView reuses its rectangle for the next stroke.
     */
    public Stroke(ArrayList<PointF> points, RectF bounds, int color, float width, boolean eraser) {
        this.points = points;
        this.bounds = new RectF(bounds);
        this.color = color;
        this.width = width;
        this.eraser = eraser;
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isEraser() {
        return eraser;
    }
}
