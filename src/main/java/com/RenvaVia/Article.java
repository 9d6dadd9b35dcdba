/*
 * Loads a triangle mesh from a line-based model file, or lets a subclass fill it, then uploads it
 * to an OpenGL vertex buffer. parseFile reads the header and plane blocks into planes, and the
 * path constructor scales each point. setupVBO then packs position, normal and texture coordinates
 * per vertex into the buffer named by bufferId. Callers of the bare constructor must fill planes
 * before calling setupVBO.
 */
package com.RenvaVia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

public class Article {
	public Vector3f pos, angle, scale;
	public int bufferId;
	private FloatBuffer data;
	public Texture texture;
	public Plane[] planes;
	public String name;
	public boolean cull = false;
	public boolean mipMapped = false;

	/**
	 * Scales the parsed points before setupVBO, so the buffer holds scaled coordinates; pos and
	 * angle are applied only when drawing.
	 */
	public Article(String filePath, Vector3f pos, Vector3f angle, Vector3f scale) {
		parseFile(filePath);
		this.pos = pos;
		this.angle = angle;
		this.scale = scale;

		for (int i = 0; i < planes.length; i++) {
			Plane plane = planes[i];
			for (int k = 0; k < plane.points.length; k++) {
				plane.points[k].x *= scale.x;
				plane.points[k].y *= scale.y;
				plane.points[k].z *= scale.z;
			}
		}
		setupVBO();
	}

	/**
	 * Leaves planes, texture and bufferId unset for the caller to fill.
	 */
	public Article(Vector3f pos, Vector3f angle, Vector3f scale) {
		this.pos = pos;
		this.angle = angle;
		this.scale = scale;
	}

	private void parseFile(String filePath) {
		ArrayList<Plane> planeArrayList = new ArrayList<Plane>();

		try (BufferedReader bR = new BufferedReader(new FileReader(new File(filePath)))) {
			String line = bR.readLine();

			ArrayList<Vector3f> points = null;
			ArrayList<Vector2f> textureCoords = null;
			boolean boundingBox = true;

			for (int lineId = 0; line != null && (lineId != 0 || line.equals("#DanModelFormat")); lineId++, line = bR.readLine()) {
				if (lineId == 1) {
					name = line;
				} else if (lineId == 2) {
					texture = getTexture(line);
				} else if (lineId == 3) {
					cull = line.equals("true");
				} else if (lineId > 4) {
					// EndPlane closes the block opened by the last plane line, using the points
					// and coordinates collected since then.
					if (line.equals("EndPlane")) {
						Plane plane = new Plane(points, textureCoords);
						plane.boundingBox = boundingBox;
						planeArrayList.add(plane);
					} else if (line.length() > 5) {
						// start of a plane; the next line holds its bounding box flag
						if (line.substring(0, 5).equals("plane")) {
							boundingBox = Boolean.parseBoolean(bR.readLine());
							
							points = new ArrayList<Vector3f>();
							textureCoords = new ArrayList<Vector2f>();
							// Counts the flag line read above, so lineId stays in step with the
							// file.
							lineId++;
						}
						// vectors with 3 components
						else if (line.indexOf("\\", line.indexOf("\\") + 1) != -1) {
							// Two backslashes mark a point, e.g. 1.5\0\2 gives (1.5, 0, 2).
							Vector3f v = new Vector3f();
							v.x = Float.parseFloat(line.substring(0, line.indexOf("\\")));
							line = line.substring(line.indexOf("\\") + 1);
							v.y = Float.parseFloat(line.substring(0, line.indexOf("\\")));
							line = line.substring(line.indexOf("\\") + 1);
							v.z = Float.parseFloat(line);
							points.add(v);
						} else {
							// vectors with 2 components
							Vector2f v = new Vector2f();
							v.x = Float.parseFloat(line.substring(0, line.indexOf("\\")));
							line = line.substring(line.indexOf("\\") + 1);
							v.y = Float.parseFloat(line);
							textureCoords.add(v);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// planes becomes an array, which is empty if no block was closed.
		planes = new Plane[planeArrayList.size()];
		for (int i = 0; i < planes.length; i++) {
			planes[i] = planeArrayList.get(i);
		}
	}

	protected void setupVBO() {
		bufferId = GL15.glGenBuffers();
		// Each plane is one triangle of three vertices, each with 3 position, 3 normal and 2
		// texture floats. That is 24 floats per plane, so two planes fill 48.
		data = BufferUtils.createFloatBuffer(planes.length * (3 + 3 + 2) * 3);

		float[] points = new float[planes.length * (3 + 3 + 2) * 3];
		for (int i = 0; i < planes.length; i++) {
			Plane plane = planes[i];

			// Only the first three points and texture coordinates are read, and all three vertices
			// get the plane's single normal.
			points[i * 24 + 0] = plane.points[0].x;
			points[i * 24 + 1] = plane.points[0].y;
			points[i * 24 + 2] = plane.points[0].z;
			points[i * 24 + 3] = plane.normal.x;
			points[i * 24 + 4] = plane.normal.y;
			points[i * 24 + 5] = plane.normal.z;
			points[i * 24 + 6] = plane.textureCoords[0].x;
			points[i * 24 + 7] = plane.textureCoords[0].y;

			points[i * 24 + 8] = plane.points[1].x;
			points[i * 24 + 9] = plane.points[1].y;
			points[i * 24 + 10] = plane.points[1].z;
			points[i * 24 + 11] = plane.normal.x;
			points[i * 24 + 12] = plane.normal.y;
			points[i * 24 + 13] = plane.normal.z;
			points[i * 24 + 14] = plane.textureCoords[1].x;
			points[i * 24 + 15] = plane.textureCoords[1].y;

			points[i * 24 + 16] = plane.points[2].x;
			points[i * 24 + 17] = plane.points[2].y;
			points[i * 24 + 18] = plane.points[2].z;
			points[i * 24 + 19] = plane.normal.x;
			points[i * 24 + 20] = plane.normal.y;
			points[i * 24 + 21] = plane.normal.z;
			points[i * 24 + 22] = plane.textureCoords[2].x;
			points[i * 24 + 23] = plane.textureCoords[2].y;
		}
		data.put(points);
		// flip sets the limit to the floats written and rewinds, so glBufferData uploads from the
		// start.
		data.flip();

		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, bufferId);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
	}

	public float distance(Vector3f origin) {
		// Takes the length of pos + origin rather than their difference: pos (1,0,0) with origin
		// (-1,0,0) gives 0.
		return (float) Math.sqrt((pos.x + origin.x) * (pos.x + origin.x) + (pos.y + origin.y) * (pos.y + origin.y) + (pos.z + origin.z) * (pos.z + origin.z));
	}

	public Texture getTexture(String key) {
		// Loads a PNG from a file path. On a missing file it prints the trace and tries once more,
		// returning null if that also fails.
		try (FileInputStream in = new FileInputStream(new File(key))) {
			return TextureLoader.getTexture("png", in);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();

			try {
				return TextureLoader.getTexture("png", new FileInputStream(new File(key)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
