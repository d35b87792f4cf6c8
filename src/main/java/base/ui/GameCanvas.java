package base.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Screen size is static so that layout code can read it without a canvas reference. It keeps the
 * defaults until a canvas is constructed.
 */
public class GameCanvas extends Canvas {

  private SoundPlayer resources;
  public static int scaleFactor = 2;
  public static int screenWidth = 128;
  public static int screenHeight = 208;
  public static final byte STATE_MENU = 0;
  public static final byte STATE_PLAY = 1;
  public static final byte STATE_PAUSE = 2;
  public static final byte STATE_OVER = 3;
  private String[] resourcePaths = {"/s/0", "/s/1", "/s/2"};
  private int[] durations = {10, 1, 1, 1};

  public GameCanvas() {
    setFullScreenMode(true);
    // Read after switching to full screen so the size covers the whole display.
    screenWidth = getWidth();
    screenHeight = getHeight();
  }

  public void paint(Graphics graphics) {
    render(graphics);
  }

  public void render(Graphics graphics) {
  }

  public void loadLevel(String path) {
    SoundPlayer.loaded = true;
    resources = new SoundPlayer(resourcePaths);
    resources.startLevel(path);
  }

  /**
   * durationIndex must be 0..3, the indexes of durations. When play is false the tone stops and
   * the index is ignored.
   */
  public void playSound(int durationIndex, boolean play) {
    if (!play) {
      resources.stopTone();
      return;
    } else {
      resources.playTone(durationIndex, durations[durationIndex]);
      return;
    }
  }

  public void vibrate(MIDlet midlet) {
    // Vibrates for 200 ms.
    Display.getDisplay(midlet).vibrate(200);
  }
}
