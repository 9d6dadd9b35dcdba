/*
 * Shows a window where arrow keys nudge a ball by one pixel, Enter moves it 10 pixels left and
 * down, and Space gives it a random color, while a magenta bar marks each held key. A background
 * thread redraws an offscreen image every few milliseconds and asks Swing to repaint; painting
 * only copies that image onto the panel. The key handlers just change shared static state, which
 * the next redraw picks up.
 */
package com.test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class Clockwork extends JPanel implements Runnable, KeyListener {
  private static final long serialVersionUID = 5498641752085228484L;
  private static final Dimension DIM = new Dimension(1000, 500);
  private static JFrame frame;
  private boolean mainLoop = true;
  private static Graphics g3;
  private static BufferedImage buffer;
  private static byte refresh = 0;
  private static final byte refreshRate = 10;
  /**
   * Slots are 0 Up, 1 Down, 2 Left, 3 Right, 4 Space, 5 Enter; make multiplies the slot index by
   * 100 to place that key's bar.
   */
  private static boolean keys[] = new boolean[6];
  private static char keyChar = ' ';
  private static Color ball_color = Color.ORANGE;
  private static Point player_position = new Point(100, 100);

  public static void main(String[] args) {
    setup();
  }

  private static void setup() {
    frame = new JFrame("Title");
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setSize(DIM);
    frame.setResizable(false);
    Clockwork cw = new Clockwork();
    frame.add(cw);
    frame.addKeyListener(cw);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    buffer = new BufferedImage(DIM.width, DIM.height, BufferedImage.TYPE_INT_ARGB);
    // Every drawing in make goes through this one Graphics on the back buffer, so it is set up
    // before the redraw thread starts.
    g3 = buffer.getGraphics();
    Thread t = new Thread(cw);
    t.start();
  }

  public Clockwork() {
    requestFocus();
  }

  @Override
  public void update(final Graphics g) {
    // Calling paint directly skips the default update step that clears the panel first; the buffer
    // already covers the whole area.
    paint(g);
  }

  @Override
  public void paint(final Graphics g) {
    g.drawImage(buffer, 0, 0, null);
  }

  private void make() {
    g3.setColor(Color.WHITE);
    g3.fillRect(0, 0, DIM.width, DIM.height);
    g3.setColor(ball_color);
    g3.fillOval(player_position.x, player_position.y, 100, 100);
    g3.setColor(Color.MAGENTA);
    // Example: with only Right held, keys[3] is set and a 100 by 50 bar is filled at x = 300, y =
    // 0.
    for (byte x = 0; x < keys.length; x++) {
      if (keys[x])
        g3.fillRect(x * 100, 0, 100, 50);
    }
    g3.setColor(Color.BLACK);
    g3.drawString("Key: " + keyChar, 200, 400);
    repaint();
  }

  @Override
  public void run() {
    while (mainLoop) {
      // redraw the back buffer once every refreshRate + 1 ticks of about 1 ms
      if (refresh > refreshRate) {
        make();
        refresh = 0;
      }
      refresh++;
      try {
        Thread.sleep(1);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // For keys with no character, such as arrows, this is KeyEvent.CHAR_UNDEFINED, and that is
    // what the label shows.
    keyChar = e.getKeyChar();
    switch (e.getKeyCode()) {
      case KeyEvent.VK_LEFT:
        keys[2] = true;
        player_position.x--;
        break;
      case KeyEvent.VK_UP:
        keys[0] = true;
        player_position.y--;
        break;
      case KeyEvent.VK_RIGHT:
        keys[3] = true;
        player_position.x++;
        break;
      case KeyEvent.VK_DOWN:
        keys[1] = true;
        player_position.y++;
        break;
      case KeyEvent.VK_ENTER:
        keys[5] = true;
        player_position.x -= 10;
        player_position.y += 10;
        break;
      case KeyEvent.VK_SPACE:
        keys[4] = true;
        // Color(int) reads the low 24 bits as RGB and makes the color fully opaque, so any random
        // int gives a valid color.
        ball_color = new Color(new Random().nextInt());
        break;
      default:
        break;
    }
  }

  @Override
  public void keyReleased(KeyEvent e) {
    // Releasing a key clears its bar but leaves the ball where it is.
    switch (e.getKeyCode()) {
      case KeyEvent.VK_LEFT:
        keys[2] = false;
        break;
      case KeyEvent.VK_UP:
        keys[0] = false;
        break;
      case KeyEvent.VK_RIGHT:
        keys[3] = false;
        break;
      case KeyEvent.VK_DOWN:
        keys[1] = false;
        break;
      case KeyEvent.VK_ENTER:
        keys[5] = false;
        break;
      case KeyEvent.VK_SPACE:
        keys[4] = false;
        break;
      default:
        break;
    }
  }

  @Override
  public void keyTyped(KeyEvent e) {
    // unused.
  }
}
