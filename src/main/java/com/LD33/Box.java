/*
 * Axis-aligned rectangle with an overlap test, plus a text dump of that test's four comparisons.
 */
package com.LD33;

import java.awt.Dimension;
import java.awt.Point;

class Box {
	public Point pos;
	public Dimension dim;
	public Box(Point p,Dimension d) {
		pos=p;dim=d;
	}
	public boolean intersects(Box box) {
		// The comparisons are strict, so boxes that only touch do not overlap: x 0 width 10
		// against x 10 fails.
		if(pos.x+dim.width>box.pos.x&&pos.x<box.pos.x+box.dim.width) {
			if(pos.y+dim.height>box.pos.y&&pos.y<box.pos.y+box.dim.height) return true;
		}
		return false;
	}
	
public String toString(Box box) {
	
	return (pos.x+dim.width)+">"+box.pos.x+"\n"+
			(pos.x)+"<"+(box.pos.x+box.dim.width)+"\n"+
			(pos.y+dim.height)+">"+box.pos.y+"\n"+
			(pos.y)+"<"+(box.pos.y+box.dim.height)+"\n\n";

}
}
