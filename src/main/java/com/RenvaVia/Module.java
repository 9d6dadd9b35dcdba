/*
 * Runs a fullscreen first-person viewer. It sets up an OpenGL display and projection, loads a map
 * of Articles, then loops: clear the frame, apply the camera, draw each article's vertex buffer,
 * read input. logInput updates mp and origin after the frame is drawn, and move reads them on the
 * next frame. Buffers are deleted once the loop ends on a close request.
 */
package com.RenvaVia;

import java.awt.Point;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.vector.Vector3f;

public class Module {

	public static void main(String[] args) {
		new Module();
	}
	
	private Map map;
	private Point mp=new Point(0,0);
	private boolean[] keys=new boolean[14];
	private Vector3f origin=new Vector3f(0,0,-1);
	private float speed=0.1f;

	public Module() {
		try {
			Display.setDisplayMode(Display.getDesktopDisplayMode());
		     Display.setFullscreen(true);
			Display.setVSyncEnabled(true);
			Display.setResizable(false);
			Display.setTitle("Roget Moon");
			Display.create();
		} catch (Exception e) {
			e.printStackTrace();
			Display.destroy();
			System.exit(0);
		}
		GL11.glPushAttrib(GL11.GL_TRANSFORM_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Uses a 70 degree vertical field of view, with the near plane at 0.001 and the far plane
		// at 150.
		GLU.gluPerspective(70, (float) Display.getWidth() / Display.getHeight(), 0.001f, 150);
		GL11.glPopAttrib();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		// Clockwise winding counts as front, which decides what is dropped for articles with cull
		// set.
		GL11.glFrontFace(GL11.GL_CW);
		GL11.glEnable(GL11.GL_ALPHA_TEST);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
			map=Map.LoadMap("res/RenvaVia/maps/test.dsm");
		Mouse.setGrabbed(true);
		loop();
		
		for(int i=0;i<map.size();i++) {
			GL15.glDeleteBuffers(map.get(i).bufferId);
		}
		Display.destroy();
		
	}
	
	public void loop() {
		while(!Display.isCloseRequested()) {
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT|GL11.GL_DEPTH_BUFFER_BIT);
			GL11.glLoadIdentity();
			move();
			render();
			logInput();
		}
	}
	
	public void render() {
		for(int i=0;i<map.size();i++) {
			GL11.glPushMatrix();
				Article a=map.get(i);
			
				if(a.cull) {
					GL11.glEnable(GL11.GL_CULL_FACE);
				} else {
					GL11.glDisable(GL11.GL_CULL_FACE);
				}

			GL11.glRotatef(a.angle.x, 1, 0, 0);
			GL11.glTranslatef(a.pos.x, a.pos.y, a.pos.z);
			if(a.texture != null) a.texture.bind();

			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, a.bufferId);

			// interleaved layout: position (3), normal (3), texture coordinates (2)
			GL11.glVertexPointer(3, GL11.GL_FLOAT, 4 * (3 + 3 + 2), 0l);
			// The stride is 32 bytes; normals start at byte 12 and texture coordinates at byte 24,
			// matching setupVBO's layout.
			GL11.glNormalPointer(GL11.GL_FLOAT, 4 * (3 + 3 + 2), 4 * 3l);
			GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 4 * (3 + 3 + 2), 4 * 6l);

			GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
			GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

			// Draws three vertices per plane, as setupVBO packs them.
			GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, a.planes.length * 3);

			GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
			GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
				
			GL11.glPopMatrix();
		}
		Display.update();
	}
	
	private void logInput() {
		keys[0]=Keyboard.isKeyDown(Keyboard.KEY_W);keys[1]=Keyboard.isKeyDown(Keyboard.KEY_A);
		keys[2]=Keyboard.isKeyDown(Keyboard.KEY_S);keys[3]=Keyboard.isKeyDown(Keyboard.KEY_D);
		keys[4]=Keyboard.isKeyDown(Keyboard.KEY_SPACE);keys[5]=Keyboard.isKeyDown(Keyboard.KEY_TAB);
		keys[6]=Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);keys[7]=Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
		keys[8]=Keyboard.isKeyDown(Keyboard.KEY_LMENU);keys[9]=Keyboard.isKeyDown(Keyboard.KEY_Q);
		keys[10]=Keyboard.isKeyDown(Keyboard.KEY_E);
		if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) {Display.destroy();System.exit(0);}
			// Space lowers origin.y and left shift raises it.
			if(keys[4])origin.y-=0.05f;
		if(keys[6])origin.y+=0.05f;
		// Mouse deltas use integer division, so a delta of 12 adds 2. Pitch is then clamped to
		// -70..85 and yaw wrapped.
		mp.x+=Mouse.getDX()/5;mp.y-=Mouse.getDY()/5;
		if(mp.y>=85)mp.y=85;if(mp.y<=-70)mp.y=-70;
		if(mp.x>=360)mp.x-=360;if(mp.x<=-360)mp.x+=360;
		double angle=mp.x;
		// Heading offsets from yaw: W+A -45, A -90, S+A -135, S 180, S+D 135, D 90, W+D 45. Any
		// other combination keeps the yaw.
		if(keys[0]&&!keys[1]&&!keys[2]&&!keys[3]){}
		else if(keys[0]&&keys[1]&&!keys[2]&&!keys[3]) {angle-=45;}
		else if(keys[0]&&!keys[1]&&!keys[2]&&keys[3]) {angle+=45;}
		else if(!keys[0]&&keys[1]&&keys[2]&&!keys[3]) {angle-=135;}
		else if(!keys[0]&&keys[1]&&!keys[2]&&!keys[3]) {angle-=90;}
		else if(!keys[0]&&!keys[1]&&keys[2]&&keys[3]) {angle+=135;}
		else if(!keys[0]&&!keys[1]&&keys[2]&&!keys[3]) {angle+=180;}
		else if(!keys[0]&&!keys[1]&&!keys[2]&&keys[3]) {angle+=90;}
		// Any of W, A, S or D sets the speed to 0.05, tripled to 0.15 with left alt.
		if(keys[0]||keys[1]||keys[2]||keys[3]) {
			speed=.05f;
			if(keys[8])speed*=3;
		}else speed=0;
		// At heading 90, e.g. D alone at yaw 0, origin.x drops by the speed and z is unchanged.
		origin.x-=speed*Math.sin(Math.toRadians(angle));
		origin.z+=speed*Math.cos(Math.toRadians(angle));
	}
	
	public void move() {
		// Applies pitch, then yaw, then the translation, so the view turns about the camera rather
		// than the world origin.
		GL11.glRotatef(mp.y, 1, 0, 0);
		GL11.glRotatef(mp.x, 0, 1, 0);
		GL11.glTranslatef(origin.x, origin.y, origin.z);
	}

}
