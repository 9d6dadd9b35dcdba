package com.Alpha;

/**
 * Three float components. add returns a new vector and leaves both operands as they were.
 */
public class Vector3f {
	public float x, y, z;
	public Vector3f() {}
	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	/**
	 * Neither operand changes, so a vector can be added to itself or to several others in turn.
	 */
	public Vector3f add(Vector3f v) {
		return new Vector3f(x + v.x, y + v.y, z + v.z);
	}
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
