/*
 * Axis-aligned box stored as a top (maximum) and a bottom (minimum) corner relative to an offset,
 * which is added at every test. The corners can be given directly or computed from a set of
 * vertices. contains uses strict bounds, intersects tests the corners of each box against the
 * other through contains, and intersects2 checks for overlap on each axis with inclusive bounds.
 */
package com.Alpha;

public class BoundingBox {
	private Vector3f top;
	private Vector3f bottom;
	private Vector3f offset;
	public BoundingBox(Vector3f top,Vector3f bottom, Vector3f offset){
		this.top = top;
		this.bottom = bottom;
		this.offset = offset;
	}
	/**
	 * Scans the vertices for the maximum and minimum on each axis. Both corners start at the first
	 * vertex, so an empty array throws. The else-if is enough because bottom never exceeds top on
	 * any axis. For (1,2,0) and (−1,5,3), top becomes (1,5,3) and bottom becomes (−1,2,0).
	 */
	public BoundingBox(Vector3f[] vertexes,Vector3f offset){
		top = vertexes[0];
		bottom = vertexes[0];
		for(int i= 0; i< vertexes.length;i++){
			if(vertexes[i].x>top.x){
				top = new Vector3f(vertexes[i].x, top.y, top.z);
			}else if(vertexes[i].x<bottom.x){
				bottom = new Vector3f(vertexes[i].x, bottom.y, bottom.z);
			}
			if(vertexes[i].y>top.y){
				top = new Vector3f(top.x, vertexes[i].y, top.z);
			}else if(vertexes[i].y<bottom.y){
				bottom = new Vector3f(bottom.x, vertexes[i].y, bottom.z);
			}
			if(vertexes[i].z>top.z){
				top = new Vector3f(top.x, top.y, vertexes[i].z);
			}else if(vertexes[i].z<bottom.z){
				bottom = new Vector3f(bottom.x, bottom.y, vertexes[i].z);
			}
		}
		this.offset = offset;
	}
	public Vector3f getTop(){return top;}
	public Vector3f getBottom(){return bottom;}
	public void setOffset(Vector3f offset){this.offset = offset;}
	public Vector3f getOffset(){return offset;}
	public boolean contains(Vector3f point){
		// Comparisons are strict, so a point on a face or an edge counts as outside.
		if(point.x < top.x + offset.x && point.x > bottom.x + offset.x)
			if(point.y < top.y + offset.y && point.y > bottom.y + offset.y)
				if(point.z < top.z + offset.z && point.z > bottom.z + offset.z)
					return true;
		return false;
	}
	public boolean intersects(BoundingBox other){
		Vector3f to = other.getTop().add(other.getOffset());
		Vector3f bo = other.getBottom().add(other.getOffset());
		// True only when some corner of one box lies strictly inside the other, so boxes that
		// merely touch give false.
		if(contains(to)||contains(bo)||contains(new Vector3f(bo.x, bo.y, to.z))||
				contains(new Vector3f(bo.x, to.y, to.z))||contains(new Vector3f(bo.x, to.y, bo.z))||
				contains(new Vector3f(to.x, to.y, bo.z))||contains(new Vector3f(to.x, bo.y, to.z))||
				contains(new Vector3f(to.x, bo.y, bo.z))||
				other.contains(new Vector3f(bottom.add(offset).x,bottom.add(offset).y,top.add(offset).z))||
				other.contains(new Vector3f(bottom.add(offset).x,top.add(offset).y,top.add(offset).z))||
				other.contains(new Vector3f(bottom.add(offset).x,top.add(offset).y,bottom.add(offset).z))||
				other.contains(new Vector3f(top.add(offset).x,top.add(offset).y,bottom.add(offset).z))||
				other.contains(new Vector3f(top.add(offset).x,bottom.add(offset).y,top.add(offset).z))||
				other.contains(new Vector3f(top.add(offset).x,bottom.add(offset).y,bottom.add(offset).z))||
				other.contains(top.add(offset))||
				other.contains(bottom.add(offset))) return true;
		return false;
	}
	public boolean intersects2(BoundingBox other){
		Vector3f to = other.getTop().add(other.getOffset());
		Vector3f bo = other.getBottom().add(other.getOffset());
		// The boxes overlap when, on every axis, each top reaches at least the other box's bottom.
		// With x ranges 0..1 and 1..2 and equal y and z ranges, this returns true while intersects
		// returns false.
		if(to.x >= bottom.x+offset.x&& to.y >= bottom.y +offset.y && to.z >= bottom.z +offset.z &&
				top.x+offset.x >= bo.x&&top.y+offset.y >= bo.y&&top.z+offset.z >= bo.z)
			return true;
		return false;
	}
	public String toString(){
		return "TOP:"+top.toString()+"\nBottom:"+bottom.toString();
	}
}
