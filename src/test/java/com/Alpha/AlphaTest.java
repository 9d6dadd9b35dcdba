/*
 * Tests the Alpha programs. One test starts Module in a child JVM and drives it with xdotool keys.
 * The others build BoundingBox and Article objects directly and check overlap, model loading and
 * pushing. Articles read the .dmf files under res/Alpha/models, and the GL extension opens a small
 * window first so their models can go into buffers.
 */
package com.Alpha;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import com.Programs;

@ExtendWith(Programs.GL.class)
class AlphaTest {

	@Test
	void moduleOpensItsWindowAndRunsOnItsModels() throws Exception {
		// The run passes only if a window titled exactly Roget Moon shows up within twenty
		// seconds, the process is still alive after the keys, and its output names no exception.
		Programs.run("com.Alpha.Module", "Roget Moon", "key", "w", "space", "Tab", "Control_L");
	}

	@Test
	void touchingBoxesIntersectOnlyUnderIntersects2() {
		BoundingBox a = new BoundingBox(new Vector3f(0.5f, 0.5f, 0.5f), new Vector3f(-0.5f, -0.5f, -0.5f), new Vector3f());
		// The asserts treat each box as the cube from -0.5 to 0.5 around its third argument. A
		// shift of 1 on x makes the faces meet at x = 0.5, 0.5 on every axis shares a 0.5 cube,
		// and 1.01 leaves a 0.01 gap.
		BoundingBox touching = new BoundingBox(new Vector3f(0.5f, 0.5f, 0.5f), new Vector3f(-0.5f, -0.5f, -0.5f), new Vector3f(1, 0, 0));
		BoundingBox overlapping = new BoundingBox(new Vector3f(0.5f, 0.5f, 0.5f), new Vector3f(-0.5f, -0.5f, -0.5f), new Vector3f(0.5f, 0.5f, 0.5f));
		BoundingBox apart = new BoundingBox(new Vector3f(0.5f, 0.5f, 0.5f), new Vector3f(-0.5f, -0.5f, -0.5f), new Vector3f(1.01f, 0, 0));
		// Touching is where the two checks differ: intersects2 counts a shared face, while
		// intersects needs shared volume.
		assertTrue(a.intersects2(touching));
		assertFalse(a.intersects(touching));
		assertTrue(a.intersects(overlapping));
		assertTrue(a.intersects2(overlapping));
		assertFalse(a.intersects2(apart));
		// contains is strict: a point on a face is outside
		assertFalse(a.contains(new Vector3f(0.5f, 0, 0)));
		assertTrue(a.contains(new Vector3f(0.49f, 0, 0)));
	}

	@Test
	void shippedModelsLoadWithTheirNamesAndBoxes() {
		Article box = new Article("res/Alpha/models/box.dmf", new Vector3f(0, 1, 0));
		Article grass = new Article("res/Alpha/models/grass.dmf", new Vector3f(0, -2.5f, 0));
		assertEquals("box", box.toString());
		assertEquals("grass", grass.toString());
		assertEquals(12, box.getNumOfPlanes());
		assertEquals(1, box.getBoxes().length);
		assertEquals(1, grass.getBoxes().length);
		// the box follows its article: it reaches the grass after a drop of 2.52
		assertTrue(box.next(new Vector3f(0, -2.52f, 0), (short) 0).intersects2(grass.getBoxes()[0]));
		// Without the move the same boxes stay apart, so next returns a shifted box and leaves the
		// article's own box where it was.
		assertFalse(box.getBoxes()[0].intersects2(grass.getBoxes()[0]));
		// neighbours in Module's stack, 1 apart, do not touch
		Article below = new Article("res/Alpha/models/box.dmf", new Vector3f(0, 0, 0));
		assertFalse(below.getBoxes()[0].intersects2(box.getBoxes()[0]));
	}

	@Test
	void aModelKeepsTheTextureItNamesAndOneWithoutBoxesLoads(@TempDir Path dir) throws Exception {
		List<String> lines = Files.readAllLines(Path.of("res/Alpha/models/box.dmf"));
		// Index 2, the third line, is the one the test treats as the texture path; the rest of the
		// model file is kept as it is.
		lines.set(2, "res/Valvavel/images/box.png");
		Path textured = dir.resolve("textured.dmf");
		Files.write(textured, lines);
		assertNotNull(new Article(textured.toString(), new Vector3f()).getTexture());
		// a model that ends after its vertices has no boxes
		Path bare = dir.resolve("bare.dmf");
		// The copy stops just before the BoundingBoxes: line, which box.dmf must contain, or
		// indexOf gives -1 and subList throws.
		Files.write(bare, lines.subList(0, lines.indexOf("BoundingBoxes:")));
		Article article = new Article(bare.toString(), new Vector3f());
		assertEquals(12, article.getNumOfPlanes());
		// Code using getBoxes meets null here, not an empty array.
		assertNull(article.getBoxes());
	}

	@Test
	void aPushHandsMomentumToABoxAndStopsThePusher() {
		Article pusher = new Article("res/Alpha/models/box.dmf", new Vector3f());
		Article pushed = new Article("res/Alpha/models/box.dmf", new Vector3f(1, 0, 0));
		// With pushed's mass set to 5, a pusher moving 0.05 leaves pushed moving 0.1 and itself
		// stopped; both collide calls accept null as their first argument.
		pushed.setMass(5);
		pusher.dMove.x = 0.05f;
		pusher.getPhysics().collideX(null, 0.05f, pusher, pushed);
		assertEquals(0.1f, pushed.dMove.x, 1e-6);
		assertEquals(0, pusher.dMove.x);
		pusher.dMove.z = -0.05f;
		// collideZ keeps the sign, so -0.05 along z hands -0.1 to the pushed box.
		pusher.getPhysics().collideZ(null, -0.05f, pusher, pushed);
		assertEquals(-0.1f, pushed.dMove.z, 1e-6);
		assertEquals(0, pusher.dMove.z);
		// grass takes no push
		Article grass = new Article("res/Alpha/models/grass.dmf", new Vector3f(0, -2.5f, 0));
		pusher.dMove.x = 0.05f;
		pusher.getPhysics().collideX(null, 0.05f, pusher, grass);
		// Exact float equality holds because the pusher's 0.05 comes back unchanged.
		assertEquals(0.05f, pusher.dMove.x);
		assertEquals(0, grass.dMove.x);
	}
}
