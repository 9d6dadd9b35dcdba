/*
 * parsePlane ignores its string and returns a newly constructed Plane.
 */
package com.Alpha;

public class Plane
{
	public static Plane parsePlane(String s)	{
		Plane plane = new Plane();
		
		return plane;
	}
	
}
