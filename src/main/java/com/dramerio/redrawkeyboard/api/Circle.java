/*
 * Stores a circle and tests whether a point lies near it.
 */
package com.dramerio.redrawkeyboard.api;

public class Circle {

	public float cx;
	public float cy;
	public float radius;

	public int delta;

	public Circle(float cx, float cy, float radius) {
		super();
		this.cx = cx;
		this.cy = cy;
		this.radius = radius;
		this.delta = 10;
	}

	/**
	 * Checks a square grown by delta on each side. With cx 100, radius 20 and delta 10, x passes
	 * from 70 to 130 inclusive, and y is checked the same way.
	 */
	public boolean containsAround(float x, float y) {

		if (x < cx - radius - delta || x > cx + radius + delta) {
			return false;
		} else if (y < cy - radius - delta || y > cy + radius + delta) {
			return false;
		}

		return true;
	}

}
