/*
 * Opens an 800×600 window, sets a perspective projection and fixed-function state, uploads two
 * vertex buffers of textured quads, then runs a frame loop until the window closes. Each frame
 * clears, applies the camera in move from mp (pitch and yaw in degrees) and origin, and draws both
 * buffers in render. Only then does logInput read input, so each view uses input gathered one
 * frame earlier. The constructor drives the whole program. setup must run before loop, since
 * render uses the texture and buffer ids that setup fills.
 */
package com.RenvaVia;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.vector.Vector3f;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

public class Test {
	private Point mp = new Point(0,0);
	/**
	 * Filled each frame by logInput; only indices 0 to 10 are written, with 8 for left Alt.
	 */
	private boolean[] keys = new boolean[14]; //w,a,s,d,space,tab,l_shift,l_ctrl,l_alt,q,e
	
	/**
	 * Camera translation applied in move; keys change only x and z.
	 */
	private Vector3f origin = new Vector3f(0,0,-1f);
	private float speed = 0.1f;
	
	private int bufferId0,bufferId1;
	private FloatBuffer data0,data1;
	
	private Texture texture;
	
	public static void main(String[] args){
		new Test();
	}
	
	public Test(){
		try {
			Display.setDisplayMode(new DisplayMode(800, 600));
			Display.setVSyncEnabled(true);
			Display.setResizable(false);
			Display.setTitle("Roget Moon");
			Display.create();
		} catch (Exception e) {
			e.printStackTrace();
			Display.destroy();
		}
		
		// Saving GL_TRANSFORM_BIT keeps the matrix mode across the projection setup; for 800×600
		// the aspect is 1.333, near 0.001 and far 80.
		GL11.glPushAttrib(GL11.GL_TRANSFORM_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GLU.gluPerspective(70, (float)Display.getWidth()/Display.getHeight(), 0.001f, 80);
		GL11.glPopAttrib();
		
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glEnable(GL11.GL_CULL_FACE);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_ALPHA_TEST);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
		
		setup();
		loop();
		Display.destroy();
	}
	
	//Main Loops
	public void setup(){
		texture = getTexture("res/RenvaVia/images/grass.png");
		
		int amountOfVertices = 8;
		int vertexSize = 3;
		int textureSize = 2;
		int normalSize = 3;
		bufferId0 = GL15.glGenBuffers();
		bufferId1 = GL15.glGenBuffers();
		
		// Each vertex is 8 interleaved floats (position, normal, texture coordinate), so each
		// buffer holds 64 floats.
		data0 = BufferUtils.createFloatBuffer((vertexSize+textureSize+normalSize)*amountOfVertices);
		data1 = BufferUtils.createFloatBuffer((vertexSize+textureSize+normalSize)*amountOfVertices);
		
		float values0[] = {
				-0.5f,-0.5f,-1,-0,-0,1.9f,0,0,//v0,n,t0
				-0.5f,0.5f,-1,-0,-0,1.9f,0,1,//v1
				0.5f,0.5f,-1,-0,-0,1.9f,1,1,//v2
				0.5f,-0.5f,-1,-0,-0,1.9f, 1,0,//v3
				-0.5f,-0.5f,2,-0,-0,10,0,0,//v0,n,t0
				-0.5f,0.5f,2,-0,-0,10,0,1,//v1
				0.5f,0.5f,2,-0,-0,10,1,1,//v2
				0.5f,-0.5f,2,-0,-0,10,1,0,//v3
		};
		
		float values1[] = {
				-1,-0.5f,-0.5f, -0,-0,-0,0,0,//v0,n,t0
				-1,-0.5f,0.5f, -0.5f,-0,-0,0,1,//v1
				-1,0.5f,0.5f, -0,-0,-0,1,1,//v2
				-1,0.5f,-0.5f, -0,-0,-0, 1,0,//v3
				1,-0.5f,-0.5f,-1,-0,-0.9f,0,0,//v0,n,t0
				1,-0.5f,0.5f,-1.5f,-0,-0.9f,0,1,//v1
				1,0.5f,0.5f,-1,-0,-0.9f,1,1,//v2
				1,0.5f,-0.5f,-1,-0,-0.9f, 1,0,//v3
		};
		
		data0.put(values0);
		// flip sets the limit to the floats written and rewinds to zero; without it glBufferData
		// would start at the end and upload nothing.
		data0.flip();
		
		data1.put(values1);
		data1.flip();
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId0);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data0, GL15.GL_STATIC_DRAW);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId1);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data1, GL15.GL_STATIC_DRAW);
		
		// Leaves no array buffer bound until render binds one.
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
	}
	
	public void loop(){
		while(!Display.isCloseRequested()){
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
			GL11.glLoadIdentity();
			
			move();
			render();
			
			logInput();
		}
	}
	
	public void render(){
		texture.bind();
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId0);
		
		// With a buffer bound, the last argument is a byte offset. The stride of 32 is 8 floats;
		// normals start after 3 floats (12 bytes) and texture coordinates after 6 (24 bytes).
		GL11.glVertexPointer(3, GL11.GL_FLOAT, 32, 0);
		GL11.glNormalPointer(GL11.GL_FLOAT, 32, 12);
		GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 32, 24);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
		GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// Eight vertices as GL_QUADS draw two quads.
		GL11.glDrawArrays(GL11.GL_QUADS, 0, 8);
		GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId1);
		
		GL11.glVertexPointer(3, GL11.GL_FLOAT, 32, 0);
		GL11.glNormalPointer(GL11.GL_FLOAT, 32, 12);
		GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 32, 24);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
		GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		GL11.glDrawArrays(GL11.GL_QUADS, 0, 8);
		GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		
		// update shows the frame and polls input; sync caps the loop at 30 frames per second.
		Display.update();
		Display.sync(30);
	}
	
	public void logInput(){
		keys[0] = Keyboard.isKeyDown(Keyboard.KEY_W);
		keys[1] = Keyboard.isKeyDown(Keyboard.KEY_A);
		keys[2] = Keyboard.isKeyDown(Keyboard.KEY_S);
		keys[3] = Keyboard.isKeyDown(Keyboard.KEY_D);
		keys[4] = Keyboard.isKeyDown(Keyboard.KEY_SPACE);
		keys[5] = Keyboard.isKeyDown(Keyboard.KEY_TAB);
		keys[6] = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
		keys[7] = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
		keys[8] = Keyboard.isKeyDown(Keyboard.KEY_LMENU);
		keys[9] = Keyboard.isKeyDown(Keyboard.KEY_Q);
		keys[10] = Keyboard.isKeyDown(Keyboard.KEY_E);
		
		// Q grabs the mouse and Tab releases it; Q wins if both are held.
		if(keys[9]){
			Mouse.setGrabbed(true);
		}else if(keys[5]){
			Mouse.setGrabbed(false);
		}
		
		// These fixed steps come on top of the heading-based step at the end.
		if(keys[0]){
			origin.z-=0.1f;
		}
		if(keys[1]){
			origin.x+=0.1f;
		}
		if(keys[2]){
			origin.z+=0.1f;
		}
		if(keys[3]){
			origin.x-=0.1f;
		}
		
		if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)){
			Display.destroy();
			System.exit(0);
		}
		
		// Integer division by 5 drops small motion: a DX of 12 turns 2 degrees, a DX of 4 turns
		// none. Pitch is clamped to -70..85, and yaw wraps by 360, so 365 becomes 5.
		mp.x += Mouse.getDX()/5;
		mp.y -= Mouse.getDY()/5;
		
		if(mp.y >= 85){mp.y = 85;}
		if(mp.y <= -70){mp.y = -70;}
		if(mp.x >= 360){mp.x -= 360;}
		if(mp.x <= -360){mp.x += 360;}
		
		// Key combinations offset the heading from yaw: W 0, W+D +45, D +90, S+D +135, S 180, with
		// the matching negatives for A. Any other mix, such as three keys, keeps plain yaw.
		float angle = mp.x;
		
		if(keys[0] & keys[1] && !keys[2] && !keys[3])
		{
			angle -= 45;
		}
		else if(keys[0] & keys[3] && !keys[2] && !keys[1])
		{
			angle += 45;
		}
		else if(keys[2] & keys[1] && !keys[0] && !keys[3])
		{
			angle -= 135;
		}
		else if(keys[1] && !keys[0] && !keys[3] && !keys[2])
		{
			angle -= 90;
		}
		else if(keys[2] & keys[3] && !keys[0] && !keys[1])
		{
			angle += 135;
		}
		else if(keys[2] && !keys[3] && !keys[0] && !keys[1])
		{
			angle += 180;
		}
		else if(keys[3] && !keys[0] && !keys[1] && !keys[2])
		{
			angle += 90;
		}
		if(!keys[0] && !keys[1] && !keys[2] && !keys[3])
		{
			speed = 0;
		}
		
		// With speed 0.1 and angle 90, x drops by 0.1 and z barely changes.
		origin.x += -speed * Math.sin(Math.toRadians(angle));
		System.out.println(-speed * Math.sin(Math.toRadians(angle)));
		System.out.println(angle);
		origin.z += speed * Math.cos(Math.toRadians(angle));
	}
	
	public void move(){
		// loop loaded identity first, so nothing accumulates; rotating before translating turns
		// the world about the camera position.
		GL11.glRotatef(mp.y, 1, 0, 0);
		GL11.glRotatef(mp.x, 0, 1, 0);
		
		GL11.glTranslatef(origin.x, origin.y, origin.z);
	}
	
	//Generic Loaders
	public static Texture getTexture(String key) {
		// Try-with-resources closes the stream after Slick reads it. Any failure prints a stack
		// trace and returns null.
		try(FileInputStream in = new FileInputStream(new File(key))){	
			return TextureLoader.getTexture("png", in);
				
			}catch(FileNotFoundException f){
				f.printStackTrace();
				try
				{
					// After a missing file, the same path is opened once more.
					return TextureLoader.getTexture("png", new FileInputStream(new File(key)));
				}catch(Exception j){
					j.printStackTrace();
				}
				return null;
					
			}catch(Exception e){
				e.printStackTrace();
			}
		return null;
	}
}
