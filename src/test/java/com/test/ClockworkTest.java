package com.test;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/** Starts the key tester as main does and reads what it draws after each key. */
class ClockworkTest {
	private Clockwork panel;

	/** The program redraws on its own thread, so a picture counts once two in a row agree. */
	private BufferedImage shot() {
		BufferedImage last = null;
		while (true) {
			BufferedImage image = new BufferedImage(1000, 500, BufferedImage.TYPE_INT_ARGB);
			panel.paint(image.getGraphics());
			// String.valueOf lets a missing ball, null, compare equal to another missing ball.
			if (last != null && label(image) == label(last) && String.valueOf(ball(image)).equals(String.valueOf(ball(last)))) return image;
			last = image;
		}
	}

	/** A check is retried for up to two seconds. */
	private BufferedImage until(Predicate<BufferedImage> check) throws InterruptedException {
		BufferedImage image = shot();
		// 200 retries 10 ms apart, plus the time each shot takes.
		for (int i = 0; i < 200 && !check.test(image); i++) {
			Thread.sleep(10);
			image = shot();
		}
		assertTrue(check.test(image));
		return image;
	}

	/** The ball: every pixel below the key bars that is neither background nor label. */
	private static Rectangle ball(BufferedImage image) {
		Rectangle box = null;
		// Rows 50 to 379 leave out the key bars above and the label below.
		for (int y = 50; y < 380; y++)
			for (int x = 0; x < 1000; x++) {
				int rgb = image.getRGB(x, y);
				if (rgb != Color.WHITE.getRGB() && rgb != Color.BLACK.getRGB()) {
					if (box == null) box = new Rectangle(x, y, 1, 1);
					else box.add(x, y);
				}
			}
		return box;
	}

	private static boolean bar(BufferedImage image, int slot) {
		// A bar is lit when the pixel at its slot's middle, 25 down, is magenta.
		return image.getRGB(slot * 100 + 50, 25) == Color.MAGENTA.getRGB();
	}

	private void press(int code, char c, boolean release) {
		// On release the same KEY_PRESSED event is handed to keyReleased.
		KeyEvent e = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, code, c);
		panel.keyPressed(e);
		if (release) panel.keyReleased(e);
	}

	@Test
	void keysMoveRecolourLightBarsAndShowTheLastKey() throws Exception {
		Clockwork.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if ("Title".equals(f.getTitle())) panel = (Clockwork) f.getKeyListeners()[0];
		until(i -> ball(i) != null);

		// each arrow moves the ball one pixel and lights its own bar until it is released
		int[][] arrows = { { KeyEvent.VK_UP, 0, 0, -1 }, { KeyEvent.VK_DOWN, 1, 0, 1 }, { KeyEvent.VK_LEFT, 2, -1, 0 }, { KeyEvent.VK_RIGHT, 3, 1, 0 } };
		for (int[] a : arrows) {
			Rectangle before = ball(shot());
			press(a[0], KeyEvent.CHAR_UNDEFINED, false);
			until(i -> bar(i, a[1]) && ball(i).x == before.x + a[2] && ball(i).y == before.y + a[3]);
			panel.keyReleased(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, a[0], KeyEvent.CHAR_UNDEFINED));
			until(i -> !bar(i, a[1]));
		}

		// Enter jumps 10 left and 10 down
		Rectangle before = ball(shot());
		press(KeyEvent.VK_ENTER, '\n', false);
		until(i -> bar(i, 5) && ball(i).x == before.x - 10 && ball(i).y == before.y + 10);
		press(KeyEvent.VK_ENTER, '\n', true);
		until(i -> !bar(i, 5));

		// Space gives the ball a new colour
		int colour = shot().getRGB(before.x - 10 + 50, before.y + 10 + 50);
		press(KeyEvent.VK_SPACE, ' ', false);
		until(i -> bar(i, 4) && i.getRGB(before.x - 10 + 50, before.y + 10 + 50) != colour);
		press(KeyEvent.VK_SPACE, ' ', true);

		// any other key only changes the label, which shows the last key
		press(KeyEvent.VK_A, 'a', true);
		BufferedImage a = until(i -> !bar(i, 4));
		press(KeyEvent.VK_B, 'b', true);
		BufferedImage b = until(i -> label(i) != label(a));
		assertEquals(ball(a), ball(b));
	}

	private static int label(BufferedImage image) {
		int hash = 0;
		// The label area is 60 by 20 pixels; overflow in the hash only mixes the bits.
		for (int y = 385; y < 405; y++)
			for (int x = 200; x < 260; x++)
				hash = hash * 31 + image.getRGB(x, y);
		return hash;
	}
}
