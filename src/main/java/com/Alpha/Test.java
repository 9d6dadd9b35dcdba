/*
 * The constructor prints whether two bounding boxes intersect and returns without opening a
 * window. Both boxes use the same ±0.5 corner vectors; their third arguments differ by 1 on x.
 * setupTest, render and loop hold a one-triangle version of Module's drawing path, with the same
 * 32-byte interleaved layout. setupTest needs a live GL context and must run before render, which
 * binds the buffer it creates.
 */
package com.Alpha;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;

public class Test 
{
	private Article[] articles;
	
	private boolean[] keys = new boolean[11];
	
	private float walkingAcceleration = 3f;
	private final float defaultWalkingAcceleration = 3f;
	private float frictionAcceleration = 2f;
	private final float defaultFrictionAcceleration = 2f;
	private float gravityAcceleration = -1f;
	private final float defaultGravityAcceleration = -1f;
	
	private boolean falling = false;

	
	public static void main(String [] args)
	{
		new Test();
	}
	
	public Test()
	{
		BoundingBox b0 = new BoundingBox(new Vector3f(0.5f, 0.5f, 0.5f), new Vector3f(-0.5f, -0.5f, -0.5f),
				new Vector3f(-0.0f, -0.0f, -0.0f));
		BoundingBox b1 = new BoundingBox(new Vector3f(0.5f, 0.5f, 0.5f), new Vector3f(-0.5f, -0.5f, -0.5f),
				new Vector3f(1.0f, -0.0f, -0.0f));
		
		System.out.println(b0.intersects2(b1));
	}
	
	
	
	private void loop()
	{
		while(!Display.isCloseRequested()) 
		{
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);			
			glLoadIdentity();
			
			render();
		}
	}
	
	
	private int buffer;
	private FloatBuffer data;
	
	/* одна вершина: 3 координаты, 3 компоненты нормали, 2 текстурные координаты */
	private void setupTest()
	{
		buffer = glGenBuffers();
		// Three vertices of 8 floats each need 24 floats.
		data = BufferUtils.createFloatBuffer(3 * 8);
		final float[] vertices = new float[] {
			-0.5f,-0.5f,-1,		0,0,1,		0,1,
			0,0.5f,-1,			0,0,1,		1,0,
			0.5f,-0.5f,-1,		0,0,1,		0,0,
		};
		
		data.put(vertices);
		// Flip sets position 0 and limit 24, so glBufferData uploads all three vertices.
		data.flip();
		glBindBuffer(GL_ARRAY_BUFFER, buffer);
		glBufferData(GL_ARRAY_BUFFER, data, GL_STATIC_DRAW);
		// Unbinding leaves no array buffer bound until render binds it again.
		glBindBuffer(GL_ARRAY_BUFFER, 0);
	}
	
	private void render()
	{
			glPushMatrix();	
			/* Вершины */
			glBindBuffer(GL_ARRAY_BUFFER, buffer);
			// Offsets 0, 12 and 24 with stride 32 match the 8-float vertices written in setupTest.
			glVertexPointer(3, GL_FLOAT, 32, 0);
			glNormalPointer(GL_FLOAT, 32, 12);
			glTexCoordPointer(2, GL_FLOAT, 32, 24);
			glEnableClientState(GL_VERTEX_ARRAY);
			glEnableClientState(GL_NORMAL_ARRAY);
			glEnableClientState(GL_TEXTURE_COORD_ARRAY);
			
			glDrawArrays(GL_TRIANGLES, 0, 3);
			
			glDisableClientState(GL_TEXTURE_COORD_ARRAY);
			glDisableClientState(GL_NORMAL_ARRAY);
			glDisableClientState(GL_VERTEX_ARRAY);				
			glPopMatrix();
			
			
			
			Display.update();
			Display.sync(90);
		
	}
	
}
