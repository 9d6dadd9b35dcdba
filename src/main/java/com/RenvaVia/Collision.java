/*
 * planeIntersect reads both planes' boxes and prints a line.
 */
package com.RenvaVia;

public class Collision {
	public void planeIntersect(Plane p1, Plane p2) {
		Box b1 = p1.getPlane().box;
		Box b2 = p2.getPlane().box;
		
		System.out.println("collision");
	}
}
