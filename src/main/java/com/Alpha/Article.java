/*
 * Loads a triangle model from a line-based text file into an OpenGL vertex buffer and keeps the
 * object's position, per-tick motion, rotation angles, mass and collision boxes. The constructor
 * runs the loader once, and the loader creates and fills a GL buffer, so a GL context has to be
 * current at that point. The getters expose the buffer id, texture, plane count and cull flag for
 * drawing, move sets the current matrix from position and angle, and tick advances position by
 * dMove. The fixed bounding boxes hold the position object itself as their offset, so moving the
 * article also moves them.
 */
package com.Alpha;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

public class Article {
	private FloatBuffer data;
	private int bufferId;
	private Texture texture;
	private short numOfPlanes;
	private BoundingBox[] boxes;
	private boolean cullFaces = true;
	private boolean dynamicBoundingBoxes;
	private String name;
	public Vector3f dMove;
	public Vector3f position;
	private Vector3f angle;
	private Physics physics;
	private float mass;
	public Article(String model ,Vector3f startPosition) {
		dMove = new Vector3f();
		angle = new Vector3f();
		// The given vector is kept, not copied, so the caller and the bounding boxes built during
		// loading share this one object.
		position = startPosition;
		this.setMass(10);
		setPhysics(new Physics());
		loadArticle(model);
	}
	private void loadArticle(String path){
		try{
			bufferId = GL15.glGenBuffers();
			BufferedReader bR = new BufferedReader(new FileReader(new File(path)));
			// Header line; read but not validated
			bR.readLine().equals("#DanModelFormat");
			name = bR.readLine();
			String line = bR.readLine();
			// The literal text null on this line means no texture, and texture then stays null.
			if(!line.equals("null"))loadTexture(line);
			numOfPlanes = (short)Integer.parseInt(bR.readLine());
			// 8 floats per vertex: position (0-2), normal (3-5), texture coordinates (6-7)
			data = BufferUtils.createFloatBuffer(numOfPlanes*24);
			// Each plane is one triangle of three vertices at 8 floats each, which is 24 floats
			// per plane; for 2 planes that is 48 floats, read from 12 lines.
			float[] points = new float[numOfPlanes*24];
			if(bR.readLine().toLowerCase().equals("t"))dynamicBoundingBoxes = true;
			else dynamicBoundingBoxes =false;
			if(bR.readLine().toLowerCase().equals("t"))cullFaces = true;
			else cullFaces = false;
			// One more line is read and discarded before the vertex data starts.
			line = bR.readLine();
			Vector3f normal = new Vector3f();
			for(int i = 0; i<numOfPlanes*3;i++){
				line = bR.readLine();
				// Each vertex takes two lines, x, y, z and then u, v. Each separator is a
				// backslash plus one more character, which the +2 skips. Normals are not read from
				// the file.
				points[i*8+0] = Float.parseFloat(line.substring(0,line.indexOf("\\")));
				points[i*8+1] = Float.parseFloat(line.substring(line.indexOf("\\")+2,line.indexOf("\\",line.indexOf("\\")+2)));
				points[i*8+2] = Float.parseFloat(line.substring(line.indexOf("\\",line.indexOf("\\",line.indexOf("\\")+2))+2));
				line = bR.readLine();
				points[i*8+6] = Float.parseFloat(line.substring(0,line.indexOf("\\")));
				points[i*8+7] = Float.parseFloat(line.substring(line.indexOf("\\")+2));
				// After the third vertex of a triangle, the face normal is written into all three
				// vertices, giving flat shading.
				if(i%3 == 2){
					Vector3f[] p = {new Vector3f(points[(i-2)*8+0],points[(i-2)*8+1],points[(i-2)*8+2]),
							new Vector3f(points[(i-1)*8+0],points[(i-1)*8+1],points[(i-1)*8+2]),
							new Vector3f(points[i*8+0],points[i*8+1],points[i*8+2])};
					normal = calculateNormal(p);
					points[(i-2)*8+3] = normal.x;
					points[(i-2)*8+4] = normal.y;
					points[(i-2)*8+5] = normal.z;
					points[(i-1)*8+3] = normal.x;
					points[(i-1)*8+4] = normal.y;
					points[(i-1)*8+5] = normal.z;
					points[(i)*8+3] = normal.x;
					points[(i)*8+4] = normal.y;
					points[(i)*8+5] = normal.z;
				}
			}
			data.put(points);
			// flip sets the limit to the number of floats written and the position to zero, so
			// glBufferData uploads exactly the vertex data.
			data.flip();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
			line = bR.readLine();
			// Fixed boxes are read only when this section header is present and the dynamic flag
			// is off; otherwise boxes stays null. Each box is a top line and then a bottom line in
			// the vertex format, read until end of file.
			if("BoundingBoxes:".equals(line)&&!dynamicBoundingBoxes){
				ArrayList<BoundingBox> boxList = new ArrayList<>();
				line = bR.readLine();
				while(line!=null){
					Vector3f t = new Vector3f();
					t.x = Float.parseFloat(line.substring(0,line.indexOf("\\")));
					t.y = Float.parseFloat(line.substring(line.indexOf("\\")+2,line.indexOf("\\",line.indexOf("\\")+2)));
					t.z = Float.parseFloat(line.substring(line.indexOf("\\",line.indexOf("\\",line.indexOf("\\")+2))+2));
					line = bR.readLine();
					Vector3f b = new Vector3f();
					b.x = Float.parseFloat(line.substring(0,line.indexOf("\\")));
					b.y = Float.parseFloat(line.substring(line.indexOf("\\")+2,line.indexOf("\\",line.indexOf("\\")+2)));
					b.z = Float.parseFloat(line.substring(line.indexOf("\\",line.indexOf("\\",line.indexOf("\\")+2))+2));
					// getPosition returns the live position vector, so each box's offset follows
					// the article as tick changes it.
					BoundingBox box = new BoundingBox(t,b,getPosition());
					boxList.add(box);
					line = bR.readLine();
				}
				boxes = new BoundingBox[boxList.size()];
				for(short i = 0; i < boxes.length; i++)boxes[i] = boxList.get(i);
			}
			bR.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	/** Applies this article's translation and rotation to the current matrix. */
	public void move(){
		// Each call multiplies onto the current matrix, so a vertex is rotated about z, then y,
		// then x, and is translated last.
		GL11.glTranslatef(position.x, position.y, position.z);
		GL11.glRotatef(angle.x, 1, 0, 0);
		GL11.glRotatef(angle.y, 0, 1, 0);
		GL11.glRotatef(angle.z, 0, 0, 1);
	}
	public void tick(){
		// Adds one step of dMove per call. dMove is not reset here, so the article keeps moving
		// until dMove is changed.
		position.x+=dMove.x;
		position.y+=dMove.y;
		position.z+=dMove.z;
	}
	private void loadTexture(String path){
		// The file is decoded as PNG. On any failure the stack trace is printed and texture keeps
		// its previous value, which is null on first load.
		try(FileInputStream in = new FileInputStream(new File(path))){
			texture = TextureLoader.getTexture("png", in);
		}catch(FileNotFoundException e){
			e.printStackTrace();
			try{
				texture = TextureLoader.getTexture("png", new FileInputStream(new File(path)));
			}catch(Exception m){
				m.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns v × u for u = p1 − p0 and v = p2 − p0, unnormalized, so its length is twice the
	 * triangle's area. For (0,0,0), (1,0,0) and (0,1,0) it gives (0,0,−1).
	 */
	private Vector3f calculateNormal(Vector3f[] points){
		Vector3f u = new Vector3f(points[1].x - points[0].x,
								  points[1].y - points[0].y,
								  points[1].z - points[0].z);
		Vector3f v = new Vector3f(points[2].x - points[0].x,
								  points[2].y - points[0].y,
								  points[2].z - points[0].z);
		return new Vector3f(u.z*v.y-u.y*v.z, u.x*v.z - u.z*v.x, u.y*v.x - u.x*v.y);
	}
    /**
     * Builds a box with the same corners as boxes[index] and an offset equal to that box's offset
     * plus translation. boxes must be non-null and index must be in range.
     */
    public BoundingBox next(Vector3f translation,short index){
		return new BoundingBox(boxes[index].getTop(), boxes[index].getBottom(), boxes[index].getOffset().add(translation));
    }
	/**
	 * Euclidean distance from the article's position; position (0,0,0) and p (3,4,0) give 5.
	 */
	public float getDistance(Vector3f p){
		float distance = 0;
		distance+= (p.x-this.position.x) * (p.x-this.position.x);
		distance+= (p.y-this.position.y) * (p.y-this.position.y);
		distance+= (p.z-this.position.z) * (p.z-this.position.z);
		distance = (float) Math.sqrt(distance);
		return distance;
	}
	public int getBufferId(){return bufferId;}
	public Texture getTexture(){return texture;}
	public void setDMove(Vector3f move){this.dMove = move;}
	public Vector3f getDMove(){return dMove;}
	public Vector3f getPosition(){return position;}
	public boolean getCullFaces(){return cullFaces;}
	public Physics getPhysics() {return physics;}
	public void setPhysics(Physics physics) {this.physics = physics;}
	public short getNumOfPlanes(){return numOfPlanes;}
	public BoundingBox[] getBoxes() {return boxes;}
	public void setBoxes(BoundingBox[] boxes) {this.boxes = boxes;}
	public String toString(){return name;}
	public Vector3f getAngle() {return angle;}
	public void setAngle(Vector3f angle) {this.angle = angle;}
	public float getMass() {return mass;}
	public void setMass(float mass) {this.mass = mass;}
}
