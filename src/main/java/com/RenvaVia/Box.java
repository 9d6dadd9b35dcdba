package com.RenvaVia;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class Box {
	public Vector2f boundingX;
	public Vector2f boundingY;
	public Vector2f boundingZ;
	/**
	 * Both ends of each range start at the first point, so the array must not be empty.
	 */
	public Box(Vector3f[] planes) {
		// Each Vector2f holds a range: x is the minimum, y the maximum along that axis.
		boundingX = new Vector2f(planes[0].x, planes[0].x);
		boundingY = new Vector2f(planes[0].y, planes[0].y);
		boundingZ = new Vector2f(planes[0].z, planes[0].z);

		for (int i = 0; i < planes.length; i++) {
			if (planes[i].x < boundingX.x)
				boundingX.x = planes[i].x;
			if (planes[i].x > boundingX.y)
				boundingX.y = planes[i].x;

			if (planes[i].y < boundingY.x)
				boundingY.x = planes[i].y;
			if (planes[i].y > boundingY.y)
				boundingY.y = planes[i].y;

			if (planes[i].z < boundingZ.x)
				boundingZ.x = planes[i].z;
			if (planes[i].z > boundingZ.y)
				boundingZ.y = planes[i].z;
		}
	}
}
