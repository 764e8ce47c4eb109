package com.talverio.util;

import android.graphics.PointF;

public class GeometryUtil {
	/**
	 * 由三角形的三个顶点求取其高
	 * 
	 * @param p1x - 顶点1的x坐标
	 * @param p1y - 顶点1的y坐标
	 * @param p2x - 顶点2的x坐标
	 * @param p2y - 顶点2的y坐标
	 * @param p3x - 顶点3的x坐标
	 * @param p3y - 顶点3的y坐标
	 * 
	 * @return 三角形的高
	 */
	public static double triangleHeight(float p1x, float p1y, float p2x,
			float p2y, float p3x, float p3y) {
		// Gives the distance from vertex 3 to the line through vertices 1 and 2, taken as the base
		// of length a.
		double h = 0d;
		double a = GeometryUtil.distance(p1x, p1y, p2x, p2y);
		double b = GeometryUtil.distance(p1x, p1y, p3x, p3y);
		double c = GeometryUtil.distance(p2x, p2y, p3x, p3y);

		final double  EPS = 0.000001;
		
		// A zero side to vertex 3 gives 0.
		if (b <= EPS || c <= EPS) {
			h = 0;
		} else if (a <= EPS || c * c >= a * a + b * b) { // 底边退化或顶点1为钝角，取顶点1到顶点3的距离
			h = b;
		} else if (b * b >= a * a + c * c) { // 如果B点为直角，则取值为低
			h = c;
		} else  {
			// Heron's formula: area is sqrt(p(p-a)(p-b)(p-c)), and height is 2 times area over a.
			// For sides 3, 4, 5, p is 6, the area is 6, and the height over 5 is 2.4.
			double p = (a + b + c) / 2.0;
			h = 2.0 * Math.sqrt(p * (p - a) * (p - b) * (p - c)) / a;
		}

		return h;
	}
	
	/**
	 * 计算二点之间的距离
	 * 
	 * @param x1 - 点1的x坐标
	 * @param y1 - 点1的y坐标
	 * @param x2 - 点2的x坐标
	 * @param y2 - 点2的y坐标
	 * @return 二点之间的距离
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		return	Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	
	/**
	 * 根据角度，长度，求取点的偏移位置
	 * @param p - 初始坐标
	 * @param angle - 偏移角度
	 * @param length - 偏移长度
	 * @return 返回新的坐标值
	 */
	public static PointF offsetPoint(PointF p, double angle, double length){
		PointF pF = new PointF();
		// Angle is given in degrees.
		angle = Math.PI * angle / 180;
		float tx = (float) (Math.cos(angle) * length);
		pF.x = p.x + tx;
		
		float ty = (float) (Math.sin(angle) * length);
		pF.y = p.y + ty;
		
		return  pF;
	}
}
