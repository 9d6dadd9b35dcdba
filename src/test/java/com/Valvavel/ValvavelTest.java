/*
 * Tests the Valvavel programs, built on JBullet and javax.vecmath vectors. Module runs as a child
 * process and is judged by captures of its window. comptest's main runs in this JVM with standard
 * streams swapped. Articles are loaded directly to check the rigid bodies they build from the
 * model files.
 */
package com.Valvavel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import com.Programs;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.linearmath.Transform;

@ExtendWith(Programs.GL.class)
class ValvavelTest {

	@Test
	void moduleOpensItsWindowAndStepsItsWorld() throws Exception {
		Programs.run("com.Valvavel.Module", "Roget Moon", () -> {
			// the boxes come to rest and JBullet puts them to sleep; W must still push the followed one
			Thread.sleep(6000);
			// Two captures a second apart must match, showing nothing on screen still moves before
			// W is tried.
			int[] rest = screen();
			Thread.sleep(1000);
			assertArrayEquals(rest, screen(), "the world did not come to rest");
			// Focus comes first, so the held W reaches this window and not whichever one had the
			// keyboard.
			Programs.xdo("search", "--name", "^Roget Moon$", "windowfocus");
			Programs.xdo("keydown", "w");
			Thread.sleep(1500);
			Programs.xdo("keyup", "w");
			assertFalse(Arrays.equals(rest, screen()), "holding W did not move the resting box");
			Programs.xdo("key", "Tab");
		});
	}

	/** What the program's window shows; other windows on the display do not count. */
	private static int[] screen() throws Exception {
		Properties window = new Properties();
		// With --shell, xdotool prints X=, Y=, WIDTH= and HEIGHT= lines, which Properties reads as
		// key and value pairs.
		window.load(new StringReader(Programs.xdo("search", "--name", "^Roget Moon$", "getwindowgeometry", "--shell")));
		Rectangle area = new Rectangle(Integer.parseInt(window.getProperty("X")), Integer.parseInt(window.getProperty("Y")),
				Integer.parseInt(window.getProperty("WIDTH")), Integer.parseInt(window.getProperty("HEIGHT")));
		// The pixels come back row by row, one width to a row, so two captures can be compared
		// with Arrays.equals.
		return new Robot().createScreenCapture(area).getRGB(0, 0, area.width, area.height, null, 0, area.width);
	}

	@Test
	void comptestPrintsAsManyFibonacciNumbersAsAsked() {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// The streams are swapped before main and restored in finally, so a failing main still
			// leaves later tests with the real console.
			System.setIn(new ByteArrayInputStream("12\n".getBytes()));
			System.setOut(new PrintStream(printed, true));
			comptest.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Collapsing whitespace lets the check hold whatever separators main prints; asking for 12
		// gives twelve numbers, from 0 up to 89.
		assertEquals("0 1 1 2 3 5 8 13 21 34 55 89", printed.toString().trim().replaceAll("\\s+", " "));
	}

	@Test
	void shippedModelsGiveAFallingBoxAndAStaticFloor(@TempDir Path dir) throws Exception {
		Article box = new Article("res/Valvavel/models/box.dmf", new Vector3f(2, 3, 4));
		Article grass = new Article("res/Valvavel/models/grass.dmf", new Vector3f(0, -2.5f, 0));
		assertEquals(12, box.getNumOfPlanes());
		assertNotNull(box.getTexture());
		// Half extents of 0.5 each way, margin included, make the body's shape a unit cube.
		Vector3f half = ((BoxShape) box.getBody().getCollisionShape()).getHalfExtentsWithMargin(new Vector3f());
		assertEquals(new Vector3f(0.5f, 0.5f, 0.5f), half);
		// The motion state starts the body at the position the Article was given.
		assertEquals(new Vector3f(2, 3, 4), box.getBody().getMotionState().getWorldTransform(new Transform()).origin);
		assertFalse(box.getBody().isStaticObject());
		assertTrue(grass.getBody().isStaticObject());

		// a model that ends after its vertices loads without a body
		List<String> lines = Files.readAllLines(Path.of("res/Valvavel/models/box.dmf"));
		Path bare = dir.resolve("bare.dmf");
		// Cut before the BoundingBoxes: line, the model keeps its 12 planes, but getBody gives
		// null.
		Files.write(bare, lines.subList(0, lines.indexOf("BoundingBoxes:")));
		Article article = new Article(bare.toString(), new Vector3f());
		assertEquals(12, article.getNumOfPlanes());
		assertNull(article.getBody());
	}
}
