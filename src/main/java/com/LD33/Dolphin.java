/*
 * A small Swing game: the player steers a sprite through a scrolling underwater world, rams boats
 * into wrecks, eats the sailors that fall out and avoids the bombs. Every sprite lives in the
 * static list articles, with index 0 always the player, and each sprite's numeric id chooses how
 * tick moves it and how collideX and collideY react to touching it. One background thread in run()
 * drives both tick (input, physics, spawning, collisions) and make (draws the current scene into
 * an off-screen buffer, then repaints). Key handlers on the Swing event thread set flags and
 * change scenes, and reset rebuilds the world in place of the startup code in main.
 */
package com.LD33;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Extends JPanel only to show the buffer, runs the game loop as a Runnable and takes input as the
 * frame's KeyListener.
 */
public class Dolphin extends JPanel implements Runnable, KeyListener {

	private static final long serialVersionUID = 1L;
	private static JFrame frame;
	
	/**
	 * Size of both the window and the buffer; the camera in make centres on width / 2 and height /
	 * 2.
	 */
	private static final Dimension FRAME_DIM = new Dimension(1000, 500);
	
	private static BufferedImage buffer;
	private static Graphics bufferGraphics;
	
	/**
	 * Loop iterations since the last frame; make runs once refresh exceeds refreshRate, which is
	 * every 31 iterations after the first frame (counter runs 1 through 31).
	 */
	private static byte refresh = 0;
	private static final byte refreshRate = 30;
	
	/**
	 * Same scheme as refresh, but it paces tick.
	 */
	private static byte moveCount = 0;
	private static final byte moveRate = 30;
	
	private static short bubbleCount = 0;
	private static final short bubbleRate = 500;
	
	/**
	 * boatCount counts ticks between boat spawns, and boatNum is the number of floating boats,
	 * capped at 4 in tick.
	 */
	private static short boatCount = 0;
	private static final short boatRate = 30;
	private static byte boatNum = 0;
	
	private static ArrayList<Article> articles;
	
	/**
	 * Player velocity in pixels per tick; the collision probes test it before tick adds it to the
	 * player's position.
	 */
	private static Point velocity = new Point(0, 0);
	
	/**
	 * Frames the splash sprite stays visible; while it is zero the splash waits parked at y 2000,
	 * out of view.
	 */
	private static byte splashCount = 0;
	private static Article splash;
	/**
	 * Cooldown for the space-bar dash: set to 200, lowered by 5 per tick down to 0, and a dash is
	 * only allowed once it is below 10.
	 */
	private static short chargeCount = 0;
	
	private static short score = 0;
	/**
	 * Kept between 0 and 100 by the ten-point bomb hits; make draws the bar as health * 2 pixels,
	 * so 200 px when full.
	 */
	private static byte health = 100;
	
	/**
	 * Frames of screen shake; make adds it to every world draw offset, and while it is non-zero no
	 * new bomb can explode.
	 */
	private static byte explosion = 0;
	
	/**
	 * 0 is the menu, 1 is play and 2 is the help screen, as chosen by Enter in keyPressed.
	 */
	private static byte scene = 0;
	private static byte cursor = 0;
	private static boolean boundingBoxes = false;
	
	/**
	 * Frames of opening captions during play; make shows each of three captions for 200 frames.
	 */
	private static short titleSequence = 600;
	private static final String[] menuItems = {"START", "HELP", "EXIT"};
	
	/**
	 * Set by keyPressed, cleared by keyReleased and read by tick and animateDolphin.
	 */
	private static boolean[] keys = new boolean[5]; // up, down, left, right, space
	private static boolean facingLeft = false;
	
	/**
	 * Called first by the JVM. Sets up the app window
	 * @param args NONE
	 */
	public static void main(String[] args) {
		frame = new JFrame("Dolphin Meat");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(FRAME_DIM);
		frame.setResizable(false);
		Dolphin dolphin = new Dolphin();
		frame.add(dolphin);
		// The listener sits on the frame, which receives the key events while the window has
		// focus.
		frame.addKeyListener(dolphin);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		
		// The world must exist before the game thread starts, and the player has to go in first
		// because every method treats index 0 as the player.
		articles = new ArrayList<Article>();
		
		articles.add(new Article(new Point(300, 100), new Box(new Point(65, 97), new Dimension(138, 28)), "res/LD33/images/dolphin.png", (byte) 0));
		
		// Twenty 256-px water tiles span x -2560 to 2304, each topped by eight 32-px waves at y
		// -8; only the waves have a hit box, which collideY uses for splashes.
		for (short x = -10; x < 10; x++) {
			Article water = new Article(new Point(x * 256, 0), new Box(new Point(0, 0), new Dimension(0, 0)), "res/LD33/images/water.png", (byte) 1);
			articles.add(water);
			
			for (byte i = 0; i < 8; i++) {
				Article wave = new Article(new Point(x * 256 + i * 32, -8), new Box(new Point(0, 0), new Dimension(32, 16)), "res/LD33/images/wave.gif", (byte) 5);
				articles.add(wave);
			}
		}
		
		for (byte x = 0; x < 6; x++) {
			// nextInt() % 1000 may be negative, so coral lands anywhere from x -99 to 1899; no
			// collision code checks its id.
			Article coral = new Article(new Point(new Random().nextInt() % 1000 + 900, 744), new Box(new Point(12, 35), new Dimension(35, 221)), "res/LD33/images/coral0.png", (byte) 7);
			articles.add(coral);
		}
		
		// Four walls of 10 by 25 tiles, 64 px each: one at x -1200, one at x 2000, and two more
		// 1000 px higher and 400 px further out; id 6 blocks movement on both axes.
		for (short x = 0; x < 10; x++) {
			for (short y = -5; y < 20; y++) {
				Article rockFace0 = new Article(new Point(x * 64 - 1200, y * 64), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace0);
				Article rockFace1 = new Article(new Point(x * 64 + 2000, y * 64), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace1);
				
				Article rockFace2 = new Article(new Point(x * 64 - 1600, y * 64 - 1000), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace2);
				Article rockFace3 = new Article(new Point(x * 64 + 2400, y * 64 - 1000), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace3);
			}
		}
		
		// Four rows of floor tiles from y 1000 to 1192 over x -1280 to 3136; id 2 stops only
		// vertical motion, in collideY.
		for (short x = -20; x < 50; x++) {
			Article oceanFloor0 = new Article(new Point(x * 64, 1000), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			Article oceanFloor1 = new Article(new Point(x * 64, 1064), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			Article oceanFloor2 = new Article(new Point(x * 64, 1128), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			Article oceanFloor3 = new Article(new Point(x * 64, 1192), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			articles.add(oceanFloor0);
			articles.add(oceanFloor1);
			articles.add(oceanFloor2);
			articles.add(oceanFloor3);
		}
		
		articles.add(new Article(new Point(2300, 1000), new Box(new Point(0, 0), new Dimension(0, 0)), "res/LD33/images/confirmation.png", (byte)15));
		
		// Kept by reference so collideY can move it onto the player and make can park it again.
		splash = new Article(new Point(0, 2000), new Box(new Point(0, 0), new Dimension(128, 128)), "res/LD33/images/splash.png", (byte)7);
		articles.add(splash);
		
		buffer = new BufferedImage(FRAME_DIM.width, FRAME_DIM.height, BufferedImage.TYPE_INT_ARGB);
		bufferGraphics = buffer.getGraphics();
		
		Thread thread = new Thread(dolphin);
		thread.start();
		
		// The theme plays on its own thread, apart from the game loop.
		Thread song = new Thread(new Runnable() {
			@Override
			public void run() {
				dolphin.loopSound("theme.wav");
			}
		});
		song.start();
	}

	/**
	 * Overrides update() so that it paints directly without clearing first
	 * @param g The graphics to draw
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Draws the off-screen buffer onto the panel
	 * @param g The graphics to draw
	 */
	@Override
	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, null);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Arrow keys always set movement flags; in the menu, up and down also move the cursor and
		// wrap around, so up from START goes to EXIT and down from EXIT goes to START.
		switch(e.getKeyCode()) {
		case KeyEvent.VK_UP:
			keys[0] = true;
			
			if (cursor != 0 && scene == 0) {
				cursor--;
			} else {
				if (scene == 0) {
					cursor = 2;
				}
			}
			
			break;
		case KeyEvent.VK_DOWN:
			keys[1] = true;
			
			if (cursor != 2 && scene == 0) {
				cursor++;
			} else {
				if (scene == 0) {
					cursor = 0;
				}
			}
			
			break;
		case KeyEvent.VK_LEFT:
			keys[2] = true;
			break;
		case KeyEvent.VK_RIGHT:
			keys[3] = true;
			break;
		case KeyEvent.VK_SPACE:
			keys[4] = true;
			break;
		// During play Enter only acts once health is gone, sending the player back to the menu
		// through reset.
		case KeyEvent.VK_ENTER:
			if (scene == 0) {
				if (cursor == 0) {
					scene = 1;
				}
				if (cursor == 1) {
					scene = 2;
				}
				if (cursor == 2) {
					System.exit(0);
				}
			} else if (scene == 1){
				if (health <= 0) {
					reset();
				}
			} else if (scene == 2) {
				scene = 0;
			}
			break;
		case KeyEvent.VK_E:
			boundingBoxes = !boundingBoxes;
			break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		switch(e.getKeyCode()) {
		case KeyEvent.VK_UP:
			keys[0] = false;
			break;
		case KeyEvent.VK_DOWN:
			keys[1] = false;
			break;
		case KeyEvent.VK_LEFT:
			keys[2] = false;
			break;
		case KeyEvent.VK_RIGHT:
			keys[3] = false;
			break;
		case KeyEvent.VK_SPACE:
			// Releasing space dashes when the cooldown allows: with chargeCount 0 the factor is 4
			// / 1, so a horizontal speed of 15 becomes 60.
			keys[4] = false;
			
			if (chargeCount < 10) {
				velocity.x *= 4 / (chargeCount + 1);
				velocity.y *= 4 / (chargeCount + 1);
				
				chargeCount = 200;
				
				playSound("swim.wav");
			}
			
			break;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * Each call opens a new Clip, so effects can overlap; the path is relative to the working
	 * directory, and load failures are only printed.
	 */
	private void playSound(String fileName) {
		try {
			URL url = new URL("file", "localhost", "res/LD33/audio/" + fileName);
			AudioInputStream audioIn = AudioSystem.getAudioInputStream(url);
			Clip clip = AudioSystem.getClip();
			clip.open(audioIn);
			audioIn.close();
			// A finished effect gives its line back.
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.start();
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * loop(100) replays the theme 100 more times after its first play; this clip is never closed.
	 */
	private void loopSound(String fileName) {
		try {
			URL url = new URL("file", "localhost", "res/LD33/audio/" + fileName);
			AudioInputStream audioIn = AudioSystem.getAudioInputStream(url);
			Clip clip = AudioSystem.getClip();
			clip.open(audioIn);
			clip.loop(100);
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the signed horizontal offset from the player to the bomb, and only offsets below 200 do
	 * damage.
	 */
	private void explode(short id) {
		
		if (articles.get(id).pos.x - articles.get(0).pos.x < 200) {
			health -= 10;
			
			articles.get(id).setImage("res/LD33/images/explosion.png");
			// Id 13 makes tick remove this sprite once the shake set below has counted down to
			// zero.
			articles.get(id).id = 13;
			articles.get(id).pos.x -= 10;
			articles.get(id).pos.y -= 10;
			
			explosion = 20;
			
			playSound("explosion.wav");
		}
	}
	
	/**
	 * Runs once per frame on the game thread and ends with repaint, so paint always shows a
	 * finished buffer.
	 */
	private void make() {		
		if (scene == 0) {
			bufferGraphics.setFont(new Font("Impact", Font.BOLD, 20));
			// The title and menu are redrawn from scratch each frame, and the red box marks the
			// item at cursor.
			bufferGraphics.drawImage(new ImageIcon("res/LD33/images/title.png").getImage(), 0, 0, null);
			
			for (byte i = 0; i < menuItems.length; i++) {
				if (i == cursor) {
					bufferGraphics.setColor(Color.RED);
					bufferGraphics.drawRect(690, i * 40 + 125, 200, 30);
				}
				bufferGraphics.setColor(Color.WHITE);
				bufferGraphics.drawString(menuItems[i], 700, i * 40 + 150);
			}
		} else if (scene == 1) {
			bufferGraphics.setColor(Color.BLUE);
			bufferGraphics.fillRect(0, 0, FRAME_DIM.width, FRAME_DIM.height);
			
			for (short i = 1; i < articles.size(); i++) {
				// World-to-screen mapping keeps the player fixed: x = pos.x - player.x + 365, y =
				// pos.y - player.y + 215, plus the shake. With the player at (300, 100), the water
				// tile at (0, 0) lands at (65, 115).
				bufferGraphics.drawImage(articles.get(i).image, explosion + articles.get(i).pos.x - articles.get(0).pos.x + FRAME_DIM.width / 2 - 135, explosion + articles.get(i).pos.y - articles.get(0).pos.y + FRAME_DIM.height / 2 - 35, null);
				
				bufferGraphics.setColor(Color.RED);
				if (boundingBoxes)
					bufferGraphics.drawRect(explosion + articles.get(i).pos.x + articles.get(i).box.pos.x - articles.get(0).pos.x + FRAME_DIM.width / 2 - 135, explosion + articles.get(i).pos.y + articles.get(i).box.pos.y - articles.get(0).pos.y + FRAME_DIM.height / 2 - 35, articles.get(i).box.dim.width, articles.get(i).box.dim.height);
			}
			
			// A splash lasts 10 frames; on its last frame it is moved back out of view.
			if (splashCount > 0) {
				if (splashCount == 1) {
					splash.pos = new Point(0, 2000);
				}
				splashCount--;
			}
			
			if (explosion > 0) {
				explosion--;
			}
			
			// The player is drawn after every other sprite, so it stays on top.
			bufferGraphics.drawImage(articles.get(0).image, FRAME_DIM.width / 2 - 135, FRAME_DIM.height / 2 - 35, null);
			
			if (boundingBoxes)
				bufferGraphics.drawRect(articles.get(0).box.pos.x + FRAME_DIM.width / 2 - 135, articles.get(0).box.pos.y + FRAME_DIM.height / 2 - 35, articles.get(0).box.dim.width, articles.get(0).box.dim.height);
			
			// Each label is drawn twice, black offset by 2 px under the coloured text, to give it
			// a shadow.
			bufferGraphics.setColor(Color.BLACK);
			bufferGraphics.drawString("Sailors: " + score, 52, 52);
			bufferGraphics.setColor(Color.RED);
			bufferGraphics.drawString("Sailors: " + score, 50, 50);
			
			bufferGraphics.setColor(Color.BLACK);
			bufferGraphics.fillRect(700, 50, 200, 30);
			bufferGraphics.setColor(Color.RED);
			bufferGraphics.fillRect(700, 50, health * 2, 30);
			bufferGraphics.setColor(Color.WHITE);
			bufferGraphics.drawString("HEALTH", 720, 70);
			
			if (health <= 0) {
				bufferGraphics.setColor(Color.BLACK);
				bufferGraphics.drawString("You ARE DOLPHIN MEAT", FRAME_DIM.width / 2 - 98, 102);
				bufferGraphics.drawString("PRESS <ENTER> TO GO TO THE MENU", FRAME_DIM.width / 2 - 148, 152);
				bufferGraphics.setColor(Color.WHITE);
				bufferGraphics.drawString("You ARE DOLPHIN MEAT", FRAME_DIM.width / 2 - 100, 100);
				bufferGraphics.drawString("PRESS <ENTER> TO GO TO THE MENU", FRAME_DIM.width / 2 - 150, 150);
			}
			
			// 600 to 401 shows the first caption, 400 to 201 the second, and 200 to 1 the third.
			if (titleSequence > 0) {
				if (titleSequence > 400) {
					bufferGraphics.setColor(Color.BLACK);
					bufferGraphics.drawString("WHAT A CUTE DOLPHIN", FRAME_DIM.width / 2 - 98, 422);
					bufferGraphics.setColor(Color.WHITE);
					bufferGraphics.drawString("WHAT A CUTE DOLPHIN", FRAME_DIM.width / 2 - 100, 420);
				} else if ( titleSequence > 200) {
					bufferGraphics.setColor(Color.BLACK);
					bufferGraphics.drawString("LET'S HAVE SAILOR FOR DINNER", FRAME_DIM.width / 2 - 118, 422);
					bufferGraphics.setColor(Color.WHITE);
					bufferGraphics.drawString("LET'S HAVE SAILOR FOR DINNER", FRAME_DIM.width / 2 - 120, 420);
				} else {
					bufferGraphics.setColor(Color.BLACK);
					bufferGraphics.drawString("REMEMBER TO WATCH OUT FOR BOMBS", FRAME_DIM.width / 2 - 128, 422);
					bufferGraphics.setColor(Color.WHITE);
					bufferGraphics.drawString("REMEMBER TO WATCH OUT FOR BOMBS", FRAME_DIM.width / 2 - 130, 420);
				}
				titleSequence--;
			}
		} else if (scene == 2) {
			bufferGraphics.drawImage(new ImageIcon("res/LD33/images/help.png").getImage(), 0, 0, null);
		}
		
		repaint();
	}
	
	private void tick() {
		// The world freezes while dead or outside play, although run still adds bubbles.
		if (health <= 0 || scene != 1) {
			return;
		}
		
		// boatCount is not reset when no boat can spawn, so the next tick that allows it spawns at
		// once; spawning needs under 4 boats and the player no higher than y -50.
		if (boatCount > boatRate) {
			if (boatNum < 4 && articles.get(0).pos.y >= -50) {
				int x = 0;
				
				Random random = new Random();
				
				do {
					// The spawn x lies from -579 to 1779 and is redrawn until it is at least 600
					// px from the player horizontally.
					x = 600 + (random.nextInt() % 1180);
				} while (Math.abs(x - articles.get(0).pos.x) < 600);
				
				boolean left = (random.nextInt() % 2 == 0);
				
				Article boat = new Article(new Point(x, -200), new Box(new Point(33, 162), new Dimension(187, 62)), "res/LD33/images/boat" + (left ? 1 : 0) + ".png", (byte) 8);
				boat.left = left;
				articles.add(boat);
				boatNum++;
				
				boatCount = 0;
			}
		}
		boatCount++;
		
		// Input adds 2 per tick only below speed 15, and underwater drag takes 1 back, so holding
		// a key nets 1 per tick and settles between 14 and 15.
		if (Math.abs(velocity.y) < 15) {
			if (keys[0]) {
				velocity.y -= 2;
			} else if (keys[1]) {
				velocity.y += 2;
			}
		}
		// Once the hit box rises above y -20 gravity adds 3 per tick and drag stops until the
		// player falls back.
		if (articles.get(0).pos.y + articles.get(0).box.pos.y < -20) {
			velocity.y += 3;
		} else {
			if (velocity.y > 0) {
				velocity.y--;
			} else if (velocity.y < 0) {
				velocity.y++;
			}
		}
		
		if (Math.abs(velocity.x) < 15) {
			if (keys[2]) {
				velocity.x -= 2;
			} else if (keys[3]) {
				velocity.x += 2;
			}
		}
		
		// Horizontal drag always applies, so a dash to 60 slows by 1 per tick and stays above the
		// wreck threshold of 20 for about 40 ticks.
		if (velocity.x > 0) {
			velocity.x--;
		} else if (velocity.x < 0) {
			velocity.x++;
		}
		
		animateDolphin();
		
		if (chargeCount > 1) {
			chargeCount -= 5;
		}
		
		// Bubbles rise 15 a tick and vanish above y 0; wrecks sink 4 a tick until below 800, where
		// id 10 stops them; sailors and bombs sink 2 a tick. Each removal steps i back so the next
		// sprite is not skipped.
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).id == 4) {
				articles.get(i).pos.y -= 15;
				if (articles.get(i).pos.y < 0) {
					articles.remove(i--);
				}
			} else if (articles.get(i).id == 9) {
				articles.get(i).pos.y += 4;
				if (articles.get(i).pos.y > 800) {
					articles.get(i).id = 10;
				}
			} else if (articles.get(i).id == 11) {
				articles.get(i).pos.y += 2;
			} else if (articles.get(i).id == 12) {
				articles.get(i).pos.y += 2;
			} else if (articles.get(i).id == 13) {
				if (explosion == 0) {
					articles.remove(i--);
				}
			}
		}
		
		// Each axis is tested and applied on its own, so a wall that stops x does not also stop y;
		// each probe may zero its velocity before it is added.
		collideX();
		articles.get(0).pos.x += velocity.x;
		collideY();
		articles.get(0).pos.y += velocity.y;
	}
	
	private void collideX() {
		// Probe is the player's hit box in world space, moved by the pending horizontal step.
		Box probe = new Box(new Point(articles.get(0).box.pos.x + articles.get(0).pos.x + velocity.x, articles.get(0).box.pos.y + articles.get(0).pos.y), articles.get(0).box.dim);
				
		// The loop rereads size, so sailors and bombs added by wreckBoat are checked in the same
		// pass.
		for (short i = 1; i < articles.size(); i++) {
			Box other = new Box(new Point(articles.get(i).box.pos.x + articles.get(i).pos.x, articles.get(i).box.pos.y + articles.get(i).pos.y), articles.get(i).box.dim);
			
			if (probe.intersects(other)) {
				if (articles.get(i).id == 6) {
					velocity.x = 0;
				}
				if (articles.get(i).id == 8) {
					// Only a dash-speed impact above 20 wrecks a boat; slower contact just blocks.
					if (Math.abs(velocity.x) > 20) {
						wreckBoat(i);
					} else {
						velocity.x = 0;
					}
				}
				if (articles.get(i).id == 11) {
					// Sailors and bombs act only once they have sunk below y 50.
					if (articles.get(i).pos.y > 50) {
						score++;
						articles.remove(i);
						
						playSound("eat.wav");
					}
				}
				else if (articles.get(i).id == 12) {
					if (articles.get(i).pos.y > 50) {
						if (explosion == 0) {
							explode(i);
						}
					}
				}
			}
		}
	}
	
	private void collideY() {
		// Same probe as collideX, moved by the pending vertical step instead.
		Box probe = new Box(new Point(articles.get(0).box.pos.x + articles.get(0).pos.x, articles.get(0).box.pos.y + articles.get(0).pos.y + velocity.y), articles.get(0).box.dim);
				
		for (short i = 1; i < articles.size(); i++) {
			Box other = new Box(new Point(articles.get(i).box.pos.x + articles.get(i).pos.x, articles.get(i).box.pos.y + articles.get(i).pos.y), articles.get(i).box.dim);
			
			if (probe.intersects(other)) {
				if (articles.get(i).id == 5) {
					// Falling through a wave faster than 2 starts a splash, unless one is still
					// showing.
					if (velocity.y > 2) {
						if (splashCount == 0) {
							splash.pos = new Point(articles.get(0).pos.x + 64, articles.get(0).pos.y + 54);
							splashCount = 10;
							
							playSound("splash.wav");
						}
					}
				}
				else if (articles.get(i).id == 2) {
					velocity.y = 0;
				}
				
				if (articles.get(i).id == 6) {
					velocity.y = 0;
				}
				
				if (articles.get(i).id == 8) {
					// Vertical hits need more than 25 to wreck a boat.
					if (Math.abs(velocity.y) > 25) {
						wreckBoat(i);
					} else {
						velocity.y = 0;
					}
				}
				
				if (articles.get(i).id == 11) {
					if (articles.get(i).pos.y > 50) {
						score++;
						articles.remove(i);
						
						playSound("eat.wav");
					}
				}
				else if (articles.get(i).id == 12) {
					if (articles.get(i).pos.y > 50) {
						if (explosion == 0) {
							explode(i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Turns the boat into a sinking wreck, frees its spawn slot and scatters sailors and bombs
	 * near its x, close to the surface.
	 */
	private void wreckBoat(short id) {
		articles.get(id).setImage("res/LD33/images/wreck" + (articles.get(id).left ? 1 : 0) + ".png");
		articles.get(id).id = 9;
		boatNum--;
		
		Random random = new Random();
		
		// The bound is redrawn on every pass, so between one and four items appear.
		for (byte k = 0; k < Math.abs(random.nextInt() % 4) + 1; k++) {
			Article trash = null;
			
			// About one item in four is a bomb, placed 99 px left to 299 px right of the boat;
			// sailors land within 99 px either side.
			if (random.nextInt() % 4 == 0) {
				trash = new Article(new Point(articles.get(id).pos.x + (random.nextInt() % 200) + 100, random.nextInt() % 20), new Box(new Point(10, 10), new Dimension(10, 10)), "res/LD33/images/bomb.png", (byte) 12);
			} else {
				trash = new Article(new Point(articles.get(id).pos.x + (random.nextInt() % 100), random.nextInt() % 20), new Box(new Point(3, 10), new Dimension(25, 17)), "res/LD33/images/sailor" + ((random.nextInt() % 2 == 0) ? 1 : 0) + ".png", (byte) 11);
			}
			
			articles.add(trash);
		}
		playSound("wreck.wav");
		playSound("scream.wav");
	}
	
	/**
	 * Chooses a pose from the held keys: up gives a tall box at (113, 51), down a tall box at
	 * (113, 70), otherwise the flat default box.
	 */
	private void animateDolphin() {
		boolean canChange = true;
		byte imageId = 0;
		Box newBox = null;
		
		if (keys[0]) {
			Box probe = new Box(new Point(113 + articles.get(0).pos.x, 51 + articles.get(0).pos.y), new Dimension(39, 132));
					
			for (short i = 1; i < articles.size(); i++) {
				Box other = new Box(new Point(articles.get(i).box.pos.x + articles.get(i).pos.x, articles.get(i).box.pos.y + articles.get(i).pos.y), articles.get(i).box.dim);
				
				if (probe.intersects(other)) {
					// Floor, rock and boats block a pose change, so changing shape cannot push the
					// hit box into a solid.
					if (articles.get(i).id == 2 || articles.get(i).id == 6 || articles.get(i).id == 8) {
						canChange = false;
					}
				}
			}
			
			newBox = new Box(new Point(113, 51), new Dimension(39, 132));
			imageId = 2;
		} else if (keys[1]) {
			Box probe = new Box(new Point(113 + articles.get(0).pos.x, 70 + articles.get(0).pos.y), new Dimension(43, 130));
			
			for (short i = 1; i < articles.size(); i++) {
				Box other = new Box(new Point(articles.get(i).box.pos.x + articles.get(i).pos.x, articles.get(i).box.pos.y + articles.get(i).pos.y), articles.get(i).box.dim);
				
				if (probe.intersects(other)) {
					if (articles.get(i).id == 2 || articles.get(i).id == 6 || articles.get(i).id == 8) {
						canChange = false;
					}
				}
			}
			
			newBox = new Box(new Point(113, 70), new Dimension(43, 130));
			imageId = 4;
		} else {
			Box probe = new Box(new Point(65 + articles.get(0).pos.x, 97 + articles.get(0).pos.y), new Dimension(138, 28));
			
			for (short i = 1; i < articles.size(); i++) {
				Box other = new Box(new Point(articles.get(i).box.pos.x + articles.get(i).pos.x, articles.get(i).box.pos.y + articles.get(i).pos.y), articles.get(i).box.dim);
				
				if (probe.intersects(other)) {
					if (articles.get(i).id == 2 || articles.get(i).id == 6 || articles.get(i).id == 8) {
						canChange = false;
					}
				}
			}
			
			imageId = 0;
			newBox = new Box(new Point(65, 97), new Dimension(138, 28));
		}
		
		if (keys[2]) {
			facingLeft = true;
		} else if (keys[3]) {
			facingLeft = false;
		}
		
		// Odd image numbers are the left-facing versions of each pose; with neither left nor right
		// held the last facing is kept.
		if (facingLeft) {
			imageId++;
		}
		
		// If blocked, the old image and box stay, and the pose is tried again next tick.
		if (canChange) {
			articles.get(0).setImage("res/LD33/images/dolphin" + imageId + ".png");
			articles.get(0).box = newBox;
		}
	}

	/**
	 * Game loop running on its own thread. Renders, updates and spawns bubbles at fixed step intervals.
	 */
	@Override
	public void run() {
		// Each pass sleeps about 1 ms, and the counters run make and tick every 31 passes and add
		// a bubble every 501.
		while (true) {
			if (refresh > refreshRate) {
				make();
				refresh = 0;
			}
			refresh++;
			
			if (moveCount > moveRate) {
				tick();
				moveCount = 0;
			}
			moveCount++;
			
			if (bubbleCount > bubbleRate) {
				Random random = new Random();
				// Bubbles start at y 1100, below the top of the floor, with x from -499 to 1499
				// and one of three images.
				Article bubble = new Article(new Point(500 + (random.nextInt() % 1000), 1100), new Box(new Point(0, 0), new Dimension(32, 32)), "res/LD33/images/bubble" + Math.abs(random.nextInt() % 3) + ".png", (byte) 4);
				articles.add(bubble);
				bubbleCount = 0;
			}
			bubbleCount++;
			
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds the same world as main and returns to the menu; velocity, chargeCount, explosion,
	 * splashCount and facingLeft keep their values.
	 */
	private static void reset() {
		
		health = 100;
		score = 0;
		
		scene = 0;
		boatNum = 0;
		titleSequence = 600;
		
		articles = new ArrayList<Article>();
		articles.add(new Article(new Point(300, 100), new Box(new Point(65, 97), new Dimension(138, 28)), "res/LD33/images/dolphin.png", (byte) 0));
		
		for (short x = -10; x < 10; x++) {
			Article water = new Article(new Point(x * 256, 0), new Box(new Point(0, 0), new Dimension(0, 0)), "res/LD33/images/water.png", (byte) 1);
			articles.add(water);
			
			for (byte i = 0; i < 8; i++) {
				Article wave = new Article(new Point(x * 256 + i * 32, -8), new Box(new Point(0, 0), new Dimension(32, 16)), "res/LD33/images/wave.gif", (byte) 5);
				articles.add(wave);
			}
		}
		
		for (byte x = 0; x < 6; x++) {
			Article coral = new Article(new Point(new Random().nextInt() % 1000 + 900, 744), new Box(new Point(12, 35), new Dimension(35, 221)), "res/LD33/images/coral0.png", (byte) 7);
			articles.add(coral);
		}
		
		for (short x = 0; x < 10; x++) {
			for (short y = -5; y < 20; y++) {
				Article rockFace0 = new Article(new Point(x * 64 - 1200, y * 64), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace0);
				Article rockFace1 = new Article(new Point(x * 64 + 2000, y * 64), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace1);
				
				Article rockFace2 = new Article(new Point(x * 64 - 1600, y * 64 - 1000), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace2);
				Article rockFace3 = new Article(new Point(x * 64 + 2400, y * 64 - 1000), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/rockFace.png", (byte) 6);
				articles.add(rockFace3);
			}
		}
		
		for (short x = -20; x < 50; x++) {
			Article oceanFloor0 = new Article(new Point(x * 64, 1000), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			Article oceanFloor1 = new Article(new Point(x * 64, 1064), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			Article oceanFloor2 = new Article(new Point(x * 64, 1128), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			Article oceanFloor3 = new Article(new Point(x * 64, 1192), new Box(new Point(0, 0), new Dimension(64, 64)), "res/LD33/images/oceanFloor.png", (byte) 2);
			articles.add(oceanFloor0);
			articles.add(oceanFloor1);
			articles.add(oceanFloor2);
			articles.add(oceanFloor3);
		}
		
		articles.add(new Article(new Point(2300, 1000), new Box(new Point(0, 0), new Dimension(0, 0)), "res/LD33/images/confirmation.png", (byte)15));
		
		// splash is reassigned so collideY and make move the sprite that is actually in the new
		// list.
		splash = new Article(new Point(0, 2000), new Box(new Point(0, 0), new Dimension(128, 128)), "res/LD33/images/splash.png", (byte)7);
		articles.add(splash);
	}
}
