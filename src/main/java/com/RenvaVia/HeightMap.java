/*
 * Builds a terrain mesh from an image. Each pixel gives a height, and each square of four
 * neighbouring pixels becomes a quad split into two planes. The constructor sets culling and a
 * grass texture, then parseImage fills planes before Article's setupVBO reads them.
 */
package com.RenvaVia;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class HeightMap extends Article {

	public HeightMap(String filePath, Vector3f pos, Vector3f angle, Vector3f scale) {
		super(pos, angle, scale);
		this.cull = true;

		texture = this.getTexture("res/RenvaVia/images/grass.png");

		parseImage(filePath);
		setupVBO();
	}

	private float cellScale = 1.0f;
	private float heightVariation = 3264f;

	public void parseImage(String filePath) {
		Image buffer = new ImageIcon(filePath).getImage();
		// Draws the image into an ARGB buffer so that its pixels can be read with getRGB.
		BufferedImage image = new BufferedImage(buffer.getWidth(null), buffer.getHeight(null), BufferedImage.TYPE_INT_ARGB);

		Graphics g3 = image.getGraphics();
		g3.drawImage(buffer, 0, 0, null);

		// A W by H image has (W-1)(H-1) cells with two planes each, so a 3x3 image gives 8.
		planes = new Plane[(image.getWidth() - 1) * (image.getHeight() - 1) * 2];
		for (int y = 0; y < image.getHeight() - 1; y++) {
			for (int x = 0; x < (image.getWidth() - 1); x++) {

				// Corners go clockwise from (x,y). A pixel with blue 128 and red 0 gets height 0;
				// with red 255 it gets 255/3264, about 0.078.
				Color c0 = new Color(image.getRGB(x, y));
				Color c1 = new Color(image.getRGB(x + 1, y));
				Color c2 = new Color(image.getRGB(x + 1, y + 1));
				Color c3 = new Color(image.getRGB(x, y + 1));

				// height is encoded as red + blue * 255, centred around 128 * 255
				Vector3f[] points = { new Vector3f(x / cellScale, (c0.getRed() + c0.getBlue() * 255 - 128 * 255) / heightVariation, y / cellScale),
						new Vector3f((x + 1) / cellScale, (c1.getRed() + c1.getBlue() * 255 - 128 * 255) / heightVariation, y / cellScale),
						new Vector3f((x + 1) / cellScale, (c2.getRed() + c2.getBlue() * 255 - 128 * 255) / heightVariation, (y + 1) / cellScale),
						new Vector3f(x / cellScale, (c3.getRed() + c3.getBlue() * 255 - 128 * 255) / heightVariation, (y + 1) / cellScale) };
				Vector2f[] textureCoords = { new Vector2f((x + 0) / (float) image.getWidth(), (y + 0) / (float) image.getWidth()), new Vector2f((x + 1) / (float) image.getWidth(), (y + 0) / (float) image.getWidth()), new Vector2f((x + 1) / (float) image.getWidth(), (y + 1) / (float) image.getWidth()),
						new Vector2f((x + 0) / (float) image.getWidth(), (y + 1) / (float) image.getWidth()) };
				Plane plane = new Plane(points, textureCoords);
				// Scales the points here because setupVBO copies points unscaled.
				for (int k = 0; k < plane.points.length; k++) {
					plane.points[k].x *= scale.x;
					plane.points[k].y *= scale.y;
					plane.points[k].z *= scale.z;
				}

				Plane[] planeArray = plane.triangulate();
				planeArray[0] = planeArray[0].getPlane();
				planeArray[1] = planeArray[1].getPlane();

				// Each cell's first plane goes into the first half of planes and its second into
				// the rest. In a 3x3 image, cell (1,1) lands at 3 and 7.
				planes[y * (image.getWidth() - 1) + x] = planeArray[0];
				planes[y * (image.getWidth() - 1) + x + planes.length / 2] = planeArray[1];
			}
		}
	}
}
