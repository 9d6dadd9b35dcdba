/*
 * Computes per-axis ranges of a point set, each stored as a Vector2f with the minimum in x and the
 * maximum in y.
 */
package com.RenvaVia;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class Box {
	public Vector2f boundingX;
	public Vector2f boundingY;
	public Vector2f boundingZ;
	public Box(Vector3f[] points) {
		// Needs at least one point to seed from. For example, (1,5,0) then (3,2,0) give X (1,3)
		// and Y (2,5).
		boundingX = new Vector2f(points[0].x, points[0].x);
		boundingY = new Vector2f(points[0].y, points[0].y);
		boundingZ = new Vector2f(points[0].z, points[0].z);

		for (int i = 0; i < points.length; i++) {
			if (points[i].x < boundingX.x)
				boundingX.x = points[i].x;
			if (points[i].x > boundingX.y)
				boundingX.y = points[i].x;

			if (points[i].y < boundingY.x)
				boundingY.x = points[i].y;
			if (points[i].y > boundingY.y)
				boundingY.y = points[i].y;

			if (points[i].z < boundingZ.x)
				boundingZ.x = points[i].z;
			if (points[i].z > boundingZ.y)
				boundingZ.y = points[i].z;
		}
	}
}
