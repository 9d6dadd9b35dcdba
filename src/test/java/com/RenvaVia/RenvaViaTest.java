/*
 * Tests the RenvaVia programs and their loaders. Module, Test and ModelMaker run as child
 * processes driven by xdotool. The ModelMaker tests overwrite the lightPole files and restore
 * their bytes in finally blocks, so those files are state the tests share. The other tests read
 * Map, Article, HeightMap, Model and Plane directly under the GL window the extension opens,
 * writing their own inputs into the temporary directory.
 */
package com.RenvaVia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

import com.Programs;

@ExtendWith(Programs.GL.class)
class RenvaViaTest {
	/**
	 * ModelMaker writes the triangle file on P and saves the editable quad file; each test that
	 * writes one puts the original bytes back.
	 */
	private static final Path EXPORT = Path.of("res/RenvaVia/models/lightPole.dmf");
	private static final Path EDIT = Path.of("res/RenvaVia/models/edit/lightPole.dmf");

	@TempDir
	Path dir;

	@Test
	void moduleWalksItsMap() throws Exception {
		Programs.run("com.RenvaVia.Module", "Roget Moon", "key", "w", "space");
	}

	@Test
	void testDrawsItsTexturedQuads() throws Exception {
		Programs.run("com.RenvaVia.Test", "Roget Moon", "key", "s");
	}

	@Test
	void modelMakerExportsThePoleInTrianglesOnP() throws Exception {
		byte[] shipped = Files.readAllBytes(EXPORT);
		try {
			// Deleting first means the file read below can only come from this run, not from the
			// copy left on disk.
			Files.delete(EXPORT);
			Programs.run("com.RenvaVia.ModelMaker", "Super Model Maker", "key", "p");
			Article pole = new Article(EXPORT.toString(), new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
			// Ten triangles is what the edit file's five quads give when each is split in two; the
			// Article and the Model readers must agree on the count.
			assertEquals(10, pole.planes.length);
			assertEquals(10, new Model(EXPORT.toString()).planes.size());
			// The export must match the earlier bytes exactly, so any change in number format or
			// line order fails here.
			assertEquals(new String(shipped), Files.readString(EXPORT));
		} finally {
			Files.write(EXPORT, shipped);
		}
	}

	@Test
	void modelMakerSavesWhatIsTypedIntoANewQuad() throws Exception {
		byte[] shipped = Files.readAllBytes(EDIT);
		try {
			// on the 1280x1024 screen: Add Quad, then Point 0's first field, Load and Save
			Programs.run("com.RenvaVia.ModelMaker", "Super Model Maker", () -> {
				Programs.xdo("mousemove", "525", "600", "sleep", "0.5", "click", "1", "sleep", "1", "mousemove", "313", "754", "sleep", "0.5", "click", "1");
				// ctrl+a selects what the field holds, so the typed 2.5 replaces it instead of
				// being added to it.
				Programs.xdo("key", "ctrl+a");
				Programs.xdo("type", "2.5");
				Programs.xdo("mousemove", "103", "600", "sleep", "0.5", "click", "1", "sleep", "1", "mousemove", "1158", "600", "sleep", "0.5", "click", "1");
			});
			Model model = new Model(EDIT.toString());
			assertEquals(6, model.planes.size());
			// The new quad comes last, at index 5 after the five quads already in the file; only
			// its first component was typed.
			assertEquals(new Vector3f(2.5f, -0.5f, 0), model.planes.get(5).points[0]);
		} finally {
			Files.write(EDIT, shipped);
		}
	}

	@Test
	void modelMakerKeepsItsLastPlaneAndScalesTheTextureAsTheMouseDrags() throws Exception {
		byte[] shipped = Files.readAllBytes(EDIT);
		try {
			// Delete Plane five times leaves the last of the five; K and a drag right scale its
			// texture up, then Save
			Programs.run("com.RenvaVia.ModelMaker", "Super Model Maker", () -> {
				for (int i = 0; i < 5; i++)
					Programs.xdo("mousemove", "947", "600", "sleep", "0.5", "click", "1", "sleep", "1");
				// After the button clicks the window is focused again, so that the K press reaches
				// it.
				Programs.xdo("search", "--name", "^Super Model Maker$", "windowfocus");
				Programs.xdo("mousemove", "600", "250", "keydown", "k", "sleep", "0.5", "keyup", "k", "mousedown", "1");
				// Six moves of 5 pixels drag the mouse 30 pixels right while button 1 is held.
				for (int i = 0; i < 6; i++)
					Programs.xdo("mousemove_relative", "5", "0", "sleep", "0.1");
				Programs.xdo("mouseup", "1", "sleep", "1", "mousemove", "1158", "600", "sleep", "0.5", "click", "1");
			});
			Model model = new Model(EDIT.toString());
			assertEquals(1, model.planes.size());
			assertEquals(new Vector3f(-0.4f, 4, -0.4f), model.planes.get(0).points[0]);
			Vector2f corner = model.planes.get(0).textureCoords[3];
			// The scale is uniform, so both coordinates of the corner grow alike; the bounds only
			// allow a value above 1.1 and below 2.
			assertTrue(corner.x > 1.1f && corner.x < 2 && corner.x == corner.y, corner.toString());
		} finally {
			Files.write(EDIT, shipped);
		}
	}

	@Test
	void mapLoadsModelsAndHeightImagesAndMissingFilesLeaveItEmpty() throws Exception {
		Path file = dir.resolve("test.dsm");
		// The height image sits at (-8, -2.5, -16) with scale (1, 2, 1); the pole sits at (0,
		// -2.5, -7), turned 10 on x, with scale 2.
		Files.writeString(file, "#DanMapFormat\nres/RenvaVia/images/heightMap.png\\-8\\-2.5\\-16\\0\\0\\0\\1\\2\\1\n"
				+ "res/RenvaVia/models/lightPole.dmf\\0\\-2.5\\-7\\10\\0\\0\\2\\2\\2\n");
		Map map = Map.LoadMap(file.toString());
		assertEquals(2, map.size());
		assertTrue(map.get(0) instanceof HeightMap);
		// 450 planes is two triangles to each of 15 by 15 cells.
		assertEquals(15 * 15 * 2, map.get(0).planes.length);
		assertEquals(new Vector3f(-8, -2.5f, -16), map.get(0).pos);
		assertEquals(new Vector3f(1, 2, 1), map.get(0).scale);
		assertFalse(map.get(1) instanceof HeightMap);
		assertEquals(10, map.get(1).planes.length);
		assertEquals(new Vector3f(10, 0, 0), map.get(1).angle);
		// the pole is 4 high and scaled by 2 when loaded
		float top = 0;
		for (Plane plane : map.get(1).planes)
			for (Vector3f point : plane.points)
				top = Math.max(top, point.y);
		assertEquals(8, top, 1e-6);

		// LoadMap prints the FileNotFoundException and returns the map it began with, still empty.
		assertEquals(0, Map.LoadMap(dir.resolve("missing.dsm").toString()).size());
	}

	@Test
	void planeNormalsFlipAndQuadsSplitIntoTwoTriangles() {
		// The four corners average to (0.5, 0.5, 0); for x, (0 + 0 + 1 + 1) / 4 = 0.5.
		Vector3f[] points = { new Vector3f(0, 0, 0), new Vector3f(0, 1, 0), new Vector3f(1, 1, 0), new Vector3f(1, 0, 0) };
		Vector2f[] coords = { new Vector2f(0, 1), new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(1, 1) };
		Plane quad = new Plane(points, coords);
		assertEquals(new Vector3f(0, 0, 1), quad.normal);
		assertEquals(new Vector3f(0.5f, 0.5f, 0), quad.average);

		// The split runs along the diagonal from corner 0 to corner 2, and each half carries the
		// texture coordinates of its own corners.
		Plane[] halves = quad.triangulate();
		assertArrayEquals(new Vector3f[] { points[0], points[1], points[2] }, halves[0].points);
		assertArrayEquals(new Vector3f[] { points[2], points[3], points[0] }, halves[1].points);
		assertArrayEquals(new Vector2f[] { coords[2], coords[3], coords[0] }, halves[1].textureCoords);
		assertNull(halves[0].triangulate());

		// inverting swaps two corners, each with its texture coordinate
		Vector3f corner = points[2];
		Vector2f coord = coords[2];
		quad.invertNormal();
		assertEquals(new Vector3f(0, 0, -1), quad.normal);
		// assertSame shows that inverting reorders the arrays' own objects, and the quad's corner
		// 2 moves to the front.
		assertSame(corner, quad.points[0]);
		assertSame(coord, quad.textureCoords[0]);
		// In a triangle the first two corners swap, so old points[1] comes first.
		halves[0].invertNormal();
		assertEquals(new Vector3f(0, 0, -1), halves[0].normal);
		assertSame(points[1], halves[0].points[0]);
	}

	@Test
	void heightMapReadsRedPlusBlueTimes255AroundTheMiddle() throws Exception {
		// heights 0, 1, -1 and 2: red + blue * 255 = 128 * 255 + height * 3264
		int[] heights = { 0, 1, -1, 2 };
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 4; i++) {
			// Red is value % 255 and blue is value / 255, so red + blue * 255 gives value back;
			// height 1 gives 35904, which is red 204 and blue 140.
			int value = 128 * 255 + heights[i] * 3264;
			image.setRGB(i % 2, i / 2, new Color(value % 255, 0, value / 255).getRGB());
		}
		File file = dir.resolve("height.png").toFile();
		ImageIO.write(image, "png", file);
		// Under scale (2, 3, 2), pixel (x, y) with height h becomes the point (2x, 3h, 2y). Pixel
		// (1, 1) with height 2 gives (2, 6, 2), and pixel (0, 1) with height -1 gives (0, -3, 2).
		HeightMap map = new HeightMap(file.getPath(), new Vector3f(), new Vector3f(), new Vector3f(2, 3, 2));
		assertEquals(2, map.planes.length);
		assertArrayEquals(new Vector3f[] { new Vector3f(0, 0, 0), new Vector3f(2, 3, 0), new Vector3f(2, 6, 2) }, map.planes[0].points);
		assertArrayEquals(new Vector3f[] { new Vector3f(2, 6, 2), new Vector3f(0, -3, 2), new Vector3f(0, 0, 0) }, map.planes[1].points);
		assertNotNull(map.texture);
	}

	@Test
	void modelReadsTheEditableFileAsModelMakerSavesIt() {
		Model model = new Model("res/RenvaVia/models/edit/lightPole.dmf");
		assertEquals("lightPole", model.name);
		assertFalse(model.cull);
		assertNotNull(model.texture);
		assertEquals(5, model.planes.size());
		for (Plane plane : model.planes) {
			assertEquals(4, plane.points.length);
			assertEquals(4, plane.textureCoords.length);
			assertTrue(plane.boundingBox);
		}
		assertEquals(new Vector3f(0.1f, 4, 0.1f), model.planes.get(0).points[2]);

		// loading gives back the files it opens
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			new Model(EDIT.toString());
		assertEquals(open, new File("/proc/self/fd").list().length);
	}
}
