/*
 * Holds one polygon face of three or four vertices with matching texture coordinates, and derives
 * a face normal, a centroid and a Box from them. The constructors compute all three. After points
 * are edited in place, getPlane or invertNormal must be called to refresh the normal and box;
 * average is never recomputed. triangulate splits a quad face into two triangle Planes.
 */
package com.RenvaVia;

import java.util.ArrayList;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

class Plane{
    public Vector3f[] points;
    public Vector3f normal;
    public Vector3f average;
    public Vector2f[] textureCoords;
    
    public boolean cull = false;
    public boolean boundingBox = true;
    public boolean solid = true;
    
    public Box box;
    
    public Plane(Vector3f[] pv, Vector2f[] tv){
        points = pv;
        textureCoords = tv;
        // calculateNormal writes into the existing normal's fields, so this object must exist
        // first or the call throws NullPointerException.
        normal = new Vector3f();
        normal = calculateNormal();
        average = average();
        box = new Box(points);
    }
    
    public Plane(ArrayList<Vector3f> pv, ArrayList<Vector2f> tv){
        // Both arrays are filled by the points count, so tv needs at least as many entries as pv;
        // the arrays hold the same vector objects as the lists.
        points = new Vector3f[pv.size()];
        textureCoords = new Vector2f[tv.size()];
        
        for(int i = 0;i<points.length;i++){
            points[i] = pv.get(i);
            textureCoords[i] = tv.get(i);
        }
        
        normal = new Vector3f();
        normal = calculateNormal();
        average = average();
        box = new Box(points);
    }
    
    //normal from the first three points
    public Vector3f calculateNormal(){
        
        // With edges u = p1-p0 and v = p2-p0, the result is v × u, unnormalised and ignoring later
        // points: p0=(0,0,0), p1=(1,0,0), p2=(0,1,0) give (0,0,-1).
        Vector3f u = new Vector3f((points[1].x-points[0].x),(points[1].y-points[0].y),(points[1].z-points[0].z));
        Vector3f v = new Vector3f((points[2].x-points[0].x),(points[2].y-points[0].y),(points[2].z-points[0].z));
        
        normal.x = (u.z*v.y)-(u.y*v.z);
        normal.y = (u.x*v.z)-(u.z*v.x);
        normal.z = (u.y*v.x)-(u.x*v.y);
        
        return normal;
    }
    
    /**
     * Swapping two vertices and their texture coordinates reverses the winding, which flips the
     * sign of the recomputed normal; other vertex counts are not swapped but are still recomputed.
     */
    public void invertNormal(){
        //3-point triangle
        if(points.length==3){
            Vector3f temp = points[1];
            points[1] = points[0];
            points[0] = temp;
            
            Vector2f temp2 = textureCoords[1];
            textureCoords[1] = textureCoords[0];
            textureCoords[0] = temp2;
        }else if(points.length==4){
            Vector3f temp = points[2];
            points[2] = points[0];
            points[0] = temp;
            
            Vector2f temp2 = textureCoords[2];
            textureCoords[2] = textureCoords[0];
            textureCoords[0] = temp2;
        }
        
        normal = calculateNormal();
    }
    
    /**
     * Mean of all vertices, e.g. (0,0,0),(2,0,0),(2,2,0),(0,2,0) give (1,1,0).
     */
    public Vector3f average(){
        Vector3f f = new Vector3f();
        for(int i = 0;i<points.length;i++){
            f.x += points[i].x;
            f.y += points[i].y;
            f.z += points[i].z;
            
        }
        
        f.x /= points.length;
        f.y /= points.length;
        f.z /= points.length;
        
        return f;
    }
    
    public Plane getPlane(){
        normal = calculateNormal();
        box = new Box(points);
        return this;
    }
    
    /**
     * Splits quad 0-1-2-3 along the 0–2 diagonal into 0,1,2 and 2,3,0, keeping the winding; any
     * other count returns null. The halves get default cull, boundingBox and solid flags.
     */
    public Plane[] triangulate(){
        if(points.length==4){
            Vector3f[] f0 = {points[0],points[1],points[2]};
            Vector2f[] f1 = {textureCoords[0],textureCoords[1],textureCoords[2]};
            
            Vector3f[] f2 = {points[2],points[3],points[0]};
            Vector2f[] f3 = {textureCoords[2],textureCoords[3],textureCoords[0]};
            
            Plane[] planes = {new Plane(f0,f1),new Plane(f2,f3)};
            return planes;
        }
        
        return null;
        
    }
}
