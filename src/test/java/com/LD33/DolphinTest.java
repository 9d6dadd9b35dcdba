package com.LD33;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The game keeps its world in static fields and its thread never ends, so the rules are tried on a
 * world of their own first, and the game itself is started last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DolphinTest {
	/**
	 * Private instance methods are called on this instance; the fields they read are static and
	 * shared by every Dolphin.
	 */
	private final Dolphin game = new Dolphin();

	/**
	 * Reads a private static field, hence the null target.
	 */
	private static Object get(String name) throws Exception {
		Field field = Dolphin.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(String name, Object value) throws Exception {
		Field field = Dolphin.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void call(String name) throws Exception {
		Method method = Dolphin.class.getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(game);
	}

	private static Article dolphin() {
		// The box is placed relative to pos, so this dolphin's box spans x 365 to 503 and y 197 to
		// 225.
		return new Article(new Point(300, 100), new Box(new Point(65, 97), new Dimension(138, 28)), "res/LD33/images/dolphin.png", (byte) 0);
	}

	/** A world of the dolphin and the given articles, moving right at speed. */
	private static ArrayList<Article> world(int speed, Article... others) throws Exception {
		ArrayList<Article> articles = new ArrayList<>(Arrays.asList(others));
		// The dolphin must be at index 0; the tests and the world they build read it from there.
		articles.add(0, dolphin());
		set("articles", articles);
		set("velocity", new Point(speed, 0));
		set("explosion", (byte) 0);
		return articles;
	}

	private static void key(Dolphin listener, int code, boolean release) {
		// A fresh Frame is the event source because KeyEvent refuses a null source.
		KeyEvent e = new KeyEvent(new Frame(), release ? KeyEvent.KEY_RELEASED : KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		if (release) listener.keyReleased(e);
		else listener.keyPressed(e);
	}

	@Test
	@Order(1)
	void boxesThatOnlyTouchDoNotIntersectAndCollideLeavesThemInPlace() {
		Box box = new Box(new Point(0, 0), new Dimension(10, 10));
		// Boxes sharing only an edge do not intersect; at (9, 9) they overlap by one pixel and do.
		assertFalse(box.intersects(new Box(new Point(10, 0), new Dimension(10, 10))));
		assertFalse(box.intersects(new Box(new Point(0, 10), new Dimension(10, 10))));
		assertTrue(box.intersects(new Box(new Point(9, 9), new Dimension(10, 10))));

		// Boxes are relative to pos: a spans 105 to 115, b 110 to 120 and overlaps it, c starts at
		// 115 and only touches it.
		Article a = new Article(new Point(100, 100), new Box(new Point(5, 5), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
		Article b = new Article(new Point(110, 100), new Box(new Point(0, 0), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
		Article c = new Article(new Point(115, 100), new Box(new Point(0, 0), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
		assertTrue(a.collide(b));
		assertFalse(a.collide(c));
		// collide leaves the relative box offsets as they were.
		assertEquals(new Point(5, 5), a.box.pos);
		assertEquals(new Point(0, 0), b.box.pos);
	}

	@Test
	@Order(2)
	void eatingASailorUnderWaterScores() throws Exception {
		set("score", (short) 0);
		Article above = new Article(new Point(500, 40), new Box(new Point(3, 10), new Dimension(25, 17)), "res/LD33/images/sailor0.png", (byte) 11);
		Article below = new Article(new Point(500, 190), new Box(new Point(3, 10), new Dimension(25, 17)), "res/LD33/images/sailor1.png", (byte) 11);
		// the bomb after it in the list is out of reach and takes no part
		set("health", (byte) 100);
		Article bomb = new Article(new Point(300, 400), new Box(new Point(10, 10), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
		// This sailor's box spans y 200 to 217 and overlaps the dolphin's box at 197 to 225.
		ArrayList<Article> articles = world(5, below, bomb);
		call("collideX");
		assertEquals((short) 1, get("score"));
		assertFalse(articles.contains(below));
		assertEquals((byte) 100, get("health"));
		assertEquals(12, bomb.id);

		// the dolphin's box is moved down to meet a sailor still at the surface: it is not eaten
		articles = world(5, above);
		// Raising the dolphin to -50 lifts its box to y 47 to 75, which covers the surface sailor
		// at 50 to 67.
		articles.get(0).pos.y = -50;
		call("collideX");
		assertEquals((short) 1, get("score"));
		assertTrue(articles.contains(above));
	}

	@Test
	@Order(3)
	void aBombCostsTenHealthOnceAndExplodes() throws Exception {
		set("health", (byte) 100);
		Article bomb = new Article(new Point(480, 190), new Box(new Point(10, 10), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
		Article second = new Article(new Point(490, 190), new Box(new Point(10, 10), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
		// The first bomb's box spans x 490 to 500 and touches the dolphin's box, which ends at
		// 503.
		world(5, bomb, second);
		call("collideX");
		assertEquals((byte) 90, get("health"));
		assertEquals((byte) 20, get("explosion"));
		assertEquals(13, bomb.id);
		// the running explosion keeps the second bomb from going off
		assertEquals(12, second.id);

		// a bomb 200 or more ahead of the dolphin does no harm
		Article far = new Article(new Point(500, 190), new Box(new Point(10, 10), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
		// At 500 the bomb sits 200 ahead of the dolphin at 300.
		world(25, far);
		call("collideX");
		assertEquals((byte) 90, get("health"));
		assertEquals(12, far.id);
	}

	@Test
	@Order(4)
	void rammingABoatHardWrecksItAndSlowContactBlocks() throws Exception {
		set("boatNum", (byte) 1);
		Article boat = new Article(new Point(400, 40), new Box(new Point(33, 162), new Dimension(187, 62)), "res/LD33/images/boat0.png", (byte) 8);
		ArrayList<Article> articles = world(10, boat);
		// At speed 10 the boat stays whole and the dolphin is brought to a stop.
		call("collideX");
		assertEquals(8, boat.id);
		assertEquals(0, ((Point) get("velocity")).x);

		articles = world(30, boat);
		// At speed 30 the same boat is wrecked and breaks into further articles.
		call("collideX");
		assertEquals(9, boat.id);
		assertEquals((byte) 0, get("boatNum"));
		assertTrue(articles.size() > 2);
		// Index 0 is the dolphin and 1 the boat; everything after them must carry id 11 or 12.
		for (Article trash : articles.subList(2, articles.size()))
			assertTrue(trash.id == 11 || trash.id == 12);
	}

	@Test
	@Order(5)
	void deathFreezesTheWorldAndEnterResetsToTheMenu() throws Exception {
		set("scene", (byte) 1);
		set("health", (byte) 0);
		set("score", (short) 7);
		ArrayList<Article> articles = world(10);
		// With health 0 a tick moves nothing, so the dolphin stays at x 300 despite speed 10.
		call("tick");
		assertEquals(300, articles.get(0).pos.x);

		key(game, KeyEvent.VK_ENTER, false);
		assertEquals((byte) 0, get("scene"));
		assertEquals((byte) 100, get("health"));
		assertEquals((short) 0, get("score"));
		assertNotSame(articles, get("articles"));
		@SuppressWarnings("unchecked")
		ArrayList<Article> fresh = (ArrayList<Article>) get("articles");
		// The new world puts the dolphin back at its start, (300, 100).
		assertEquals(new Point(300, 100), fresh.get(0).pos);
	}

	/** Lines open on every mixer. */
	private static int openLines() {
		int lines = 0;
		for (Mixer.Info info : AudioSystem.getMixerInfo())
			lines += AudioSystem.getMixer(info).getSourceLines().length;
		return lines;
	}

	@Test
	@Order(6)
	void aPlayedSoundGivesItsLineBackWhenItEnds() throws Exception {
		Method play = Dolphin.class.getDeclaredMethod("playSound", String.class);
		play.setAccessible(true);
		// Three plays in a row must each open their own line.
		for (int i = 0; i < 3; i++)
			play.invoke(game, "eat.wav");
		assertTrue(openLines() > 0);
		// Each line has to be closed within a second of the clip ending.
		Thread.sleep(1000);
		assertEquals(0, openLines());
	}

	@Test
	@Order(7)
	void enterStartsTheGameAndAnArrowSwimsTheDolphin() throws Exception {
		// main starts a thread that never ends, so this test runs last.
		Dolphin.main(new String[0]);
		Dolphin listener = null;
		for (Frame f : Frame.getFrames())
			if ("Dolphin Meat".equals(f.getTitle())) listener = (Dolphin) f.getKeyListeners()[0];
		key(listener, KeyEvent.VK_ENTER, false);
		assertEquals((byte) 1, get("scene"));
		@SuppressWarnings("unchecked")
		Article dolphin = ((ArrayList<Article>) get("articles")).get(0);
		int x = dolphin.pos.x;
		key(listener, KeyEvent.VK_RIGHT, false);
		// The arrow is held for 1.5 seconds and must carry the dolphin more than 50 pixels.
		Thread.sleep(1500);
		key(listener, KeyEvent.VK_RIGHT, true);
		assertTrue(dolphin.pos.x > x + 50, dolphin.pos.x + " from " + x);
	}
}
