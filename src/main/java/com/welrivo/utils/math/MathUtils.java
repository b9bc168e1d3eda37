/*
 * Geometry helpers for touch handling: distances, midpoints, rotation and angles between points,
 * plus a random number. The MotionEvent overloads read pointers 0 and 1, so the event must carry
 * at least two pointers.
 */
package com.welrivo.utils.math;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Random;

public class MathUtils {

	public static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float distance(PointF p1, PointF p2) {
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	public static void midpoint(MotionEvent event, PointF point) {
		midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), point);
	}

	public static void midpoint(float x1, float y1, float x2, float y2, PointF point) {
		point.x = (x1 + x2) / 2;
		point.y = (y1 + y2) / 2;
	}

	/**
	 * Rotate a point around a second.
	 */
	public void rotate(PointF p, PointF p1, float rad) {

		double x2 = p.x;
		double y2 = p.y;

		double x1 = p1.x;
		double y1 = p1.y;

		// Translates so p1 is the origin, rotates by rad radians and translates back, overwriting
		// p in place; e.g. p=(2,0), p1=(1,0), rad=π/2 gives (1,1).
		p.x = (float) (Math.cos(rad) * (x2 - x1) - Math.sin(rad) * (y2 - y1) + x1);
		p.y = (float) (Math.sin(rad) * (x2 - x1) + Math.cos(rad) * (y2 - y1) + y1);
	}

	/**
	 * Calculate the angle between two points.
	 */
	public static float angle(PointF p1, PointF p2) {
		return angle(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Calculate the angle between two points.
	 */
	public static float angle(float x1, float y1, float x2, float y2) {
		// The result is in radians in (-π, π], measured from the positive x axis to the vector
		// from the first point to the second; e.g. (0,0) to (0,1) gives π/2.
		return (float) Math.atan2(y2 - y1, x2 - x1);
	}

    /**
     * دریافت یک عدد تصادفی به شکل رند
     * @return نتیجه بین 0 تا 999
     */
    public static int getRand() {
        // nextInt(1000) yields 0 to 999, using a new Random on each call.
        return new Random().nextInt(1000);
    }
}
