/*
 * Reads a line-based model file into an OpenGL vertex buffer of interleaved position, normal and
 * texture coordinates. It can also load a PNG texture and, when the file gives a fixed bounding
 * box, build a JBullet box rigid body at the given position. Construction generates and fills a GL
 * buffer, so it needs a current GL context. The renderer reads the buffer id, plane count, cull
 * flag and texture. move applies position and angle to the current GL matrix, and the body is
 * handed to a physics world by its caller.
 */
package com.Valvavel;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.MotionState;
import com.bulletphysics.linearmath.Transform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.FloatBuffer;

import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

public class Article {

	/**
	 * Name of the GL array buffer generated and filled in loadArticle; the renderer binds it and
	 * deletes it on shutdown.
	 */
	private int bufferId;
	/**
	 * Eight floats per vertex (x, y, z, normal x, y, z, u, v), three vertices per plane, so
	 * numOfPlanes*24 floats.
	 */
	private FloatBuffer data;
	private boolean cullFaces = true;
	private Texture texture;
	private String name;
	public Vector3f position;
	/**
	 * Count of triangles; the renderer draws numOfPlanes*3 vertices.
	 */
	private short numOfPlanes;
	/**
	 * When true, loadArticle builds no rigid body, so body stays null.
	 */
	private boolean dynamicBoundingBoxes;
	/**
	 * move passes w to glRotatef as the angle in degrees and x, y, z as the rotation axis.
	 */
	private Quat4f angle = new Quat4f();
	/**
	 * Set only when the file has a "BoundingBoxes:" section and dynamicBoundingBoxes is false;
	 * otherwise null.
	 */
	private RigidBody body;
	
	/**
	 * Keeps the passed vector itself as position, and the physics body's start transform is built
	 * from it.
	 */
	public Article(String model, Vector3f pos){
		position = pos;
		loadArticle(model);
	}
	
	/**
	 * Reads, in order: a header line, the name, a texture path or "null", the triangle count, a
	 * t/f flag for dynamic boxes, a t/f cull flag, the mass, one discarded line, then two lines
	 * per vertex, then an optional bounding box section. On IOException the trace is printed and
	 * loading stops with whatever fields were already set.
	 */
	private void loadArticle(String fileName){
		float mass = 0.01f;
		try{
			bufferId = GL15.glGenBuffers();
			BufferedReader bR = new BufferedReader(new FileReader(new File(fileName)));
			if(!bR.readLine().equals("#DanModelFormat")){
				//throw format error
			}
			name = bR.readLine();
			//check & load textures
			String line = bR.readLine();
			if(!line.equals("null")){
				loadTexture(line);
			}
			// The count is parsed as an int and then cast to short, so values above 32767 wrap.
			numOfPlanes = (short) Integer.parseInt(bR.readLine());
			data = BufferUtils.createFloatBuffer(numOfPlanes*8*3);
			float[] points = new float[numOfPlanes*8*3];
			// Only "t", in any case, counts as true; any other text gives false.
			if(bR.readLine().toLowerCase().equals("t")){
				dynamicBoundingBoxes = true;
			} else{
				dynamicBoundingBoxes = false;
			}
			if(bR.readLine().toLowerCase().equals("t")){
				cullFaces = true;
			} else{
				cullFaces = false;
			}
			mass = Float.parseFloat(bR.readLine());
			// This line is read and discarded before the vertex data.
			line = bR.readLine();

			Vector3f normal = new Vector3f();
				for(int i = 0; i<numOfPlanes*3;i++){
					line = bR.readLine();
					//35\5.4\-2.9
					points[i*8 + 0] = Float.parseFloat(line.substring(0, line.indexOf("\\")));
					points[i*8 + 1] = Float.parseFloat(line.substring(line.indexOf("\\")+2
							, line.indexOf("\\", line.indexOf("\\")+2)));
					points[i*8 + 2] = Float.parseFloat(line.substring(line.indexOf("\\", 
							line.indexOf("\\", line.indexOf("\\")+2))+2));
					// The second line of each vertex holds u before the backslash and v two
					// characters after it.
					line = bR.readLine();
					points[i*8 + 6] = Float.parseFloat(line.substring(0, line.indexOf("\\")));//u
					points[i*8 + 7] = Float.parseFloat(line.substring(line.indexOf("\\")+2));//v
					
					//calculate normal at the end of each triangle
					if(i%3 == 2){
						// After the third vertex of each triangle (i%3 == 2), one face normal is
						// computed and written into slots 3 to 5 of all three vertices, giving
						// flat shading.
						Vector3f[] triangle = {new Vector3f(points[(i-2)*8+0],points[(i-2)*8+1],points[(i-2)*8+2]),
																	 new Vector3f(points[(i-1)*8+0],points[(i-1)*8+1],points[(i-1)*8+2]),
																	 new Vector3f(points[i*8+0],points[i*8+1],points[i*8+2])};
						normal = calculateNormal(triangle);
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
			// flip sets the limit to the floats written and the position to 0, so glBufferData
			// uploads the whole array from the start.
			data.flip();
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId);
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
			// The section is optional: a different line or end of file (readLine returns null, and
			// equals(null) is false) leaves the article without a body.
			if("BoundingBoxes:".equals(bR.readLine())){
				if(!dynamicBoundingBoxes){
					line = bR.readLine();
					Vector3f top = new Vector3f();
					top.x = Float.parseFloat(line.substring(0, line.indexOf("\\")));
					top.y = Float.parseFloat(line.substring(line.indexOf("\\")+2
							, line.indexOf("\\", line.indexOf("\\")+2)));
					top.z = Float.parseFloat(line.substring(line.indexOf("\\", 
							line.indexOf("\\", line.indexOf("\\")+2))+2));
					
					line = bR.readLine();
					Vector3f bottom = new Vector3f();
					bottom.x = Float.parseFloat(line.substring(0, line.indexOf("\\")));
					bottom.y = Float.parseFloat(line.substring(line.indexOf("\\")+2
							, line.indexOf("\\", line.indexOf("\\")+2)));
					bottom.z = Float.parseFloat(line.substring(line.indexOf("\\", 
							line.indexOf("\\", line.indexOf("\\")+2))+2));
					// The line after the bottom corner is read and discarded.
					line = bR.readLine();
					
					// Half extents are half the corner difference per axis; top (1,1,1) and bottom
					// (-1,-1,-1) give (1,1,1).
					Vector3f collisionVec = new Vector3f(
							(top.x - bottom.x)/2f
							,(top.y - bottom.y)/2f
							,(top.z - bottom.z)/2f);
					BoxShape collisionShape = new BoxShape(collisionVec);
					MotionState motionState  = new DefaultMotionState();
					// With x, y and z all zero, the quaternion-to-matrix formula gives no
					// rotation, so the start transform is just a translation to position at scale
					// 1.
					motionState.setWorldTransform(new Transform(new Matrix4f(new Quat4f(
							0,0,0,.5f), position, 1)));
					Vector3f inertia = new Vector3f();
					// Inertia is computed for mass 0, which leaves it zero, and that zero vector
					// is what the body receives alongside the file's mass.
					collisionShape.calculateLocalInertia(0, inertia);
					setBody(new RigidBody(
						mass,
						motionState,
						collisionShape,
						inertia));
					body.setFriction(1f);
				}
			}
			bR.close();
		} catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Translates first and then rotates, so the rotation turns the model about its own origin;
	 * render calls this between glPushMatrix and glPopMatrix.
	 */
	public void move(){
		GL11.glTranslatef(position.x, position.y, position.z);
		GL11.glRotatef(angle.w, angle.x, angle.y, angle.z);
	}
	
	public void tick(){
	}
	
	/**
	 * Loads the file as PNG through Slick; try-with-resources closes the first stream. On any
	 * failure the texture stays null, and render then skips binding it.
	 */
	private void loadTexture(String fileName){
		try (FileInputStream in = new FileInputStream(new File(fileName))) {
			texture = TextureLoader.getTexture("png", in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// After a FileNotFoundException the same path is tried once more.
			try {
				texture = TextureLoader.getTexture("png", new FileInputStream(new File(fileName)));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns v × u where u = p1 − p0 and v = p2 − p0, unnormalised; p0 (0,0,0), p1 (1,0,0), p2
	 * (0,1,0) give (0,0,−1).
	 */
	private Vector3f calculateNormal(Vector3f[] points){
		//the cross product of their subtracted positions
		
		Vector3f u = new Vector3f(points[1].x - points[0].x, points[1].y - points[0].y, points[1].z - points[0].z);
		Vector3f v = new Vector3f(points[2].x - points[0].x, points[2].y - points[0].y, points[2].z - points[0].z);
		
		return new Vector3f(
				(u.z * v.y) - (u.y * v.z),
				(u.x * v.z) - (u.z * v.x),
				(u.y * v.x) - (u.x * v.y)
				);
	}
	
	/**
	 * Euclidean distance from position to l; position (0,0,0) and l (3,4,0) give 5.
	 */
	public float getDistance(Vector3f l){
		float distance = 0f;
		
		distance += ((l.x - position.x) * (l.x - position.x));
		distance += ((l.y - position.y) * (l.y - position.y));
		distance += ((l.z - position.z) * (l.z - position.z));
		
		distance = (float) Math.sqrt(distance);
		return distance;
	}
	
	public int getBufferId(){
		return bufferId;
	}
	
	public Texture getTexture(){
		return texture;
	}
	
	/**
	 * Returns the live vector; Module replaces position each frame with the body's transform
	 * origin.
	 */
	public Vector3f getPosition(){
		return this.position;
	}
	
	public boolean getCullFaces(){
		return cullFaces;
	}
	
	public short getNumOfPlanes(){
		return numOfPlanes;
	}
	
	@Override
	public String toString(){
		return name;
	}

	public Quat4f getAngle() {
		return angle;
	}

	public void setAngle(Quat4f angle) {
		this.angle = angle;
	}
	
	public RigidBody getBody() {
		return body;
	}

	public void setBody(RigidBody body) {
		this.body = body;
	}
}
