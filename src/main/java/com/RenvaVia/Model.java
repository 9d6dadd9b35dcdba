/*
 * Holds a list of planes read from the same line-based model format, with texture, name and cull
 * flag, or a default unit quad. It uploads nothing to OpenGL.
 */
package com.RenvaVia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

public class Model {
	public Texture texture;
	public ArrayList<Plane> planes;
	public String name;
	public boolean cull = false;

	public Model(String filePath) {
		planes = new ArrayList<Plane>();
		parseFile(filePath);
	}

	/**
	 * Builds a 1x1 quad centred on the origin in the z=0 plane; the corner at (-.5,.5) maps to
	 * texture (0,0).
	 */
	public Model() {
		name = "";
		planes = new ArrayList<Plane>();
		Vector3f[] points = { new Vector3f(-.5f, -.5f, 0), new Vector3f(-.5f, .5f, 0), new Vector3f(.5f, .5f, 0), new Vector3f(.5f, -.5f, 0) };
		Vector2f[] textureCoords = { new Vector2f(0, 1), new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(1, 1) };
		Plane plane = new Plane(points, textureCoords);
		planes.add(plane);
	}

	private void parseFile(String filePath) {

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
					if (line.equals("EndPlane")) {
						Plane plane = new Plane(points, textureCoords);
						plane.boundingBox = boundingBox;
						planes.add(plane);
					} else {
						if (line.substring(0, 5).equals("plane")) {
							boundingBox = Boolean.parseBoolean(bR.readLine());

							points = new ArrayList<Vector3f>();
							textureCoords = new ArrayList<Vector2f>();
							// Counts the flag line consumed above.
							lineId++;
						} else if (line.indexOf("\\", line.indexOf("\\") + 1) != -1) {
							Vector3f v = new Vector3f();
							v.x = Float.parseFloat(line.substring(0, line.indexOf("\\")));
							line = line.substring(line.indexOf("\\") + 1);
							v.y = Float.parseFloat(line.substring(0, line.indexOf("\\")));
							line = line.substring(line.indexOf("\\") + 1);
							v.z = Float.parseFloat(line);
							points.add(v);
						} else {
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
	}

	/**
	 * Loads a PNG from a path, retrying once after a missing file and returning null if both
	 * attempts fail.
	 */
	public Texture getTexture(String key) {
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
