/*
 * Turns a list of touch points into a smoothed Path, and finds how near a point lies to a polyline
 * made of such points. Both methods are static, read the list without changing it, and share no
 * state.
 */
package com.talverio.util;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class CurveUtils {

    public static Path buildSmoothPath(ArrayList<PointF> pathList,
            float tolerance) {
        Path path = new Path(); 
        path.reset();
        if (pathList == null || pathList.isEmpty()) { 
            return path;
        }
        path.moveTo(pathList.get(0).x, pathList.get(0).y);
        float preX = pathList.get(0).x;
        float preY = pathList.get(0).y;
        // A point is kept only when it moves at least tolerance on either axis from the last kept
        // point. For example, with tolerance 3, going from (0,0) to (4,1) is kept and draws
        // quadTo(0,0,2,0.5). Each curve ends at a midpoint, so the path stops half a step short of
        // the last kept point.
        for (int i = 1, len = pathList.size(); i < len; i++) {
            float cX = pathList.get(i).x;
            float cY = pathList.get(i).y; 
            // 判断当前点是否超出误差范围
            boolean flag = Math.abs(cX - preX) >= tolerance
                    || Math.abs(cY - preY) >= tolerance;
            if (flag) {
                path.quadTo(preX, preY, (cX + preX) / 2,
                        (cY + preY) / 2);
                preX = cX;
                preY = cY;
            }
        }
        return path;
    }

    /**
     * 计算点与折线各线段的最小距离
     * 
     * @param stroke
     * @param x
     * @param y
     */
    public static double minSegmentDistance(ArrayList<PointF> stroke, float x,
            float y) {
        double minDistance = Double.MAX_VALUE;
        if (stroke == null || stroke.isEmpty()) {
            return minDistance;
        }
        // Only consecutive pairs k and k+1 are passed to GeometryUtil.triangleHeight. A one-point
        // stroke therefore skips the loop and, like a null or empty one, yields Double.MAX_VALUE.
        for (int k = 0, max = stroke.size() - 1; k < max; k++) {
            double uk = GeometryUtil.triangleHeight(stroke.get(k).x,
                    stroke.get(k).y, stroke.get(k + 1).x, stroke.get(k + 1).y, x,
                    y);
            if (uk < minDistance) {
                minDistance = uk;
            }
        }
        return minDistance;
    }
}
