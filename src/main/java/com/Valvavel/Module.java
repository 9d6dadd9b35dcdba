/*
 * Opens an LWJGL window, sets fixed-function GL state, builds a JBullet dynamics world and sixteen
 * Articles, then loops until the window is closed. Each frame clears the screen, copies every
 * body's transform origin into its Article, and places the camera behind the followed article. It
 * then draws all articles from their vertex buffers, turns keys and mouse into impulse and torque
 * on the followed body, and steps physics one 1/60 s tick. setupPhysics must run before articles
 * are added, and every Article needs a body, since the add loop and moveCamera call getBody on all
 * of them.
 */
package com.Valvavel;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.Transform;

import java.awt.Point;

import javax.vecmath.Vector3f;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.util.glu.GLU;

public class Module {
	
	/**
	 * Sixteen entries; the Tab wrap in logInput uses the literal 15 as the last index.
	 */
	private Article[] articles;
	
	/**
	 * Indices: 0 W, 1 A, 2 S, 3 D, 4 Space, 5 Tab, 6 left Shift, 7 left Ctrl, 8 Alt, 9 Q, 10 E.
	 */
	private boolean[] keys = new boolean[11];
	public float walkingAcceleration = .06f;
	private final float defaultWalkingAcceleration = .06f;
	public float frictionAcceleration = .03f;
	private final float defaultFrictionAcceleration = .03f;
	public float maxWalkingSpeed = .3f;
	private final float defaultMaxWalkingSpeed = .6f;
	public float gravityAcceleration = -.05f;
	private final float defaultGravityAcceleration = -.05f;
	public boolean falling = false;
	/**
	 * Index of the article the camera follows and input pushes; starts at 0.
	 */
	private short cameraArticleId;
	private DynamicsWorld world;
	
	
	public static void main(String args[]){
		new Module();
	}
	
	public Module(){
		
		
		try {
			Display.setDisplayMode(new DisplayMode(1000, 500));
			Display.setVSyncEnabled(true);
			Display.setResizable(false);
			Display.setTitle("Roget Moon");
			Display.create();
		} catch (LWJGLException e) {
			e.printStackTrace();
			Display.destroy();
			System.exit(0);
		}
		
		// Pushing GL_TRANSFORM_BIT saves the matrix mode, so the projection setup leaves it as it
		// was, and modelview is then selected explicitly.
		GL11.glPushAttrib(GL11.GL_TRANSFORM_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// The aspect ratio uses integer division: 1000/500 gives 2, passed as 2.0.
		GLU.gluPerspective(70f, Display.getWidth()/Display.getHeight(), 0.001f, 150f);
		GL11.glPopAttrib();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		// Clockwise triangles count as front faces, which decides what GL_CULL_FACE removes for
		// articles with culling on.
		GL11.glFrontFace(GL11.GL_CW);
		GL11.glEnable(GL11.GL_ALPHA_TEST);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA,GL11.GL_ONE_MINUS_SRC_ALPHA);//pixel alpha
		GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
		
		//physics
		setupPhysics();
		
		
		articles = new Article[16];
		// Each vector becomes the article's position and its body's start location.
		articles[0] = new Article("res/Valvavel/models/box.dmf", new Vector3f(-2f, 10f, 0f));
		articles[1] = new Article("res/Valvavel/models/box.dmf", new Vector3f(4f, -1f, -3f));
		articles[2] = new Article("res/Valvavel/models/box.dmf", new Vector3f(2f, 0f, 0f));
		articles[3] = new Article("res/Valvavel/models/box.dmf", new Vector3f(9f, 1f, 4f));
		articles[4] = new Article("res/Valvavel/models/box.dmf", new Vector3f(7f, 2f, 0f));
		articles[5] = new Article("res/Valvavel/models/box.dmf", new Vector3f(-5f, 3f, 3f));
		articles[6] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 4f, 2f));
		articles[7] = new Article("res/Valvavel/models/grass.dmf", new Vector3f(0f, -2.5f, 0f));
		articles[8] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 7f, 2f));
		articles[9] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 6f, 2f));
		articles[10] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 5f, 0f));
		articles[11] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 4f, 0f));
		articles[12] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 3f, 0f));
		articles[13] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 2f, 0f));
		articles[14] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 1f, 0f));
		articles[15] = new Article("res/Valvavel/models/box.dmf", new Vector3f(0f, 0f, 0f));
		// Every article must have a body here, because each one is added to the world.
		for(int i = 0; i < articles.length; i++){
			world.addRigidBody(articles[i].getBody());
		}
		
		Mouse.setGrabbed(true);
		
		loop();
		// Buffers are deleted only when the loop ends through a close request; the Escape path in
		// logInput exits before this.
		for(int i = 0; i < articles.length; i++){
			GL15.glDeleteBuffers(articles[i].getBufferId());
		}//delete all the vertex buffers
		Display.destroy();
	}
	
	//basic physics
	public void setupPhysics(){
		
		CollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();
		BroadphaseInterface broadphaseInterface = new DbvtBroadphase();
		CollisionDispatcher dispatcher = new CollisionDispatcher(collisionConfiguration);
		ConstraintSolver solver = new SequentialImpulseConstraintSolver();
		
		world = new DiscreteDynamicsWorld(dispatcher, broadphaseInterface, solver, collisionConfiguration);
		// Gravity pulls down and towards negative x.
		world.setGravity(new Vector3f(-1, -5, 0));
	}
	
	private void loop(){
		// Each pass moves the camera, renders, reads input and then steps physics by a fixed 1/60
		// s, whatever the real frame time.
		while(!Display.isCloseRequested()){
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
			GL11.glLoadIdentity();
			moveCamera();
			render();
			logInput();
			//physics
			world.stepSimulation(1 / 60.f);
		}
	}
	
	private void render(){
		//article render loop
		for(int i = 0; i < articles.length; i++){
			// For each article: push the matrix, set culling, transform, bind the texture, point
			// at the buffer, draw, then pop.
			GL11.glPushMatrix();
			if(articles[i].getCullFaces()){
				GL11.glEnable(GL11.GL_CULL_FACE);
			} else {
				GL11.glDisable(GL11.GL_CULL_FACE);
			}
			
			articles[i].move();
			
			//TEXTURE
			if(articles[i].getTexture() != null){
				// With no texture, whatever texture was bound last stays bound.
				articles[i].getTexture().bind();	
			}
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, articles[i].getBufferId());
			// Stride 32 bytes is eight floats; normals start at byte 12 and texture coordinates at
			// byte 24, matching Article's layout.
			GL11.glVertexPointer(3, GL11.GL_FLOAT, 32, 0L);
			GL11.glNormalPointer(GL11.GL_FLOAT, 32, 3 * 4L);
			GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 8 * 4, 6 * 4L);
			GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
			GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, articles[i].getNumOfPlanes()*3);
			GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
			GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			GL11.glPopMatrix();
		}
		// update swaps buffers and polls input; sync caps the loop at 90 frames per second.
		Display.update();
		Display.sync(90);
	}
	
	boolean explode = false;
	
	private void logInput(){
		keys[0] = Keyboard.isKeyDown(Keyboard.KEY_W);
		keys[1] = Keyboard.isKeyDown(Keyboard.KEY_A);
		keys[2] = Keyboard.isKeyDown(Keyboard.KEY_S);
		keys[3] = Keyboard.isKeyDown(Keyboard.KEY_D);
		keys[4] = Keyboard.isKeyDown(Keyboard.KEY_SPACE);
		keys[5] = Keyboard.isKeyDown(Keyboard.KEY_TAB);
		keys[6] = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
		keys[7] = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
		keys[8] = Keyboard.isKeyDown(Keyboard.KEY_LMENU); //alt
		keys[9] = Keyboard.isKeyDown(Keyboard.KEY_Q);
		keys[10] = Keyboard.isKeyDown(Keyboard.KEY_E);
		
		// Escape ends the program at once, without deleting the vertex buffers.
		if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)){
			Display.destroy();
			System.exit(0);
		}
		
		// S is tested after W and D after A, so when both keys of a pair are held the later one
		// wins.
		Vector3f dMove = new Vector3f();
		//push the followed article with the movement keys
		if(keys[0]){
			dMove.z = 2f;
		}
		if(keys[2]){
			dMove.z = -2f;
		}
		if(keys[1]){
			dMove.x = 2f;
		}
		if(keys[3]){
			dMove.x = -2f;
		}
		
		// activate wakes a sleeping body so the impulse takes effect.
		articles[cameraArticleId].getBody().activate();
		articles[cameraArticleId].getBody().applyCentralImpulse(dMove);
		
		// Integer division by 8 truncates towards zero, so a 7-pixel mouse move adds nothing.
		mp.x += Mouse.getDX()/8;
		mp.y -= Mouse.getDY()/8;
		
		// Torque about y grows with the accumulated yaw mp.x and is applied every frame, not just
		// when the mouse moves.
		articles[cameraArticleId].getBody().applyTorque( new Vector3f(0f,  mp.x, 0));
		
		// Pitch is held between -70 and 85.
		if(mp.y >= 85){
			mp.y = 85;
		}
		if(mp.y <= -70){
			mp.y = -70;
		}
		// Yaw stays inside -360 to 360; 365 becomes 5.
		if(mp.x >= 360){
			mp.x -= 360;
		}
		if(mp.x <= -360){
			mp.x += 360;
		}
		
		// The index advances on every frame Tab is down, so holding it cycles through articles
		// quickly, wrapping from 15 to 0.
		if(keys[5]){
			//follow the next article while tab is held
			if(cameraArticleId == 15){
				cameraArticleId = 0;
			} else {
				cameraArticleId++;
			}
		}
	}
	

	/**
	 * Accumulated mouse yaw (x) and pitch (y) in whole degrees.
	 */
	Point mp = new Point();
	
	public void moveCamera(){
		for(int i = 0; i < articles.length; i++){
			// Only the origin is copied each frame; angle is left unchanged.
			articles[i].position = articles[i].getBody().getMotionState().getWorldTransform(new Transform()).origin;
		}
		
		// Tilts the view 30 degrees downwards, then turns it by 270 − yaw about the y axis.
		GL11.glRotatef(30f, 1f, 0f, 0f);
		GL11.glRotatef(270 - mp.x, 0, 1, 0);
		// At yaw 0, cos is 1 and sin is 0, so the world shifts by (−x−4, −y−2, −z), putting the
		// eye at (x+4, y+2, z) relative to the followed article.
		GL11.glTranslatef(
				-articles[cameraArticleId].getPosition().x - (float)Math.cos(Math.toRadians(mp.x)) * 4,
				-articles[cameraArticleId].getPosition().y - 2f,
				-articles[cameraArticleId].getPosition().z + (float)Math.sin(Math.toRadians(mp.x)) * 4
				);

	}
}
