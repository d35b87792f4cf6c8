/*
 * Full-screen canvas that stores the real screen size in statics read by other classes and passes
 * painting to a render hook. It also fronts a SoundPlayer, which loadSounds creates, so loadSounds
 * must run before playSound.
 */
package base.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas {

  private SoundPlayer soundPlayer;
  public static int scaleFactor = 2;
  /**
   * These defaults hold until a GameCanvas is built, when the constructor replaces them with the
   * real size.
   */
  public static int screenWidth = 128;
  public static int screenHeight = 208;
  public static final byte STATE_MENU = 0;
  public static final byte STATE_PLAY = 1;
  public static final byte STATE_PAUSE = 2;
  public static final byte STATE_OVER = 3;
  private String[] soundPaths = {"/s/0", "/s/1", "/s/2"};
  /**
   * Loop count for each sound index, passed to SoundPlayer.play with that index.
   */
  private int[] loopCounts = {10, 1, 1, 1};

  public GameCanvas() {
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
  }

  public void paint(Graphics graphics) {
    render(graphics);
  }

  /**
   * Empty here; subclasses override it to draw each frame.
   */
  public void render(Graphics graphics) {
  }

  public void loadSounds(String prioritySetting) {
    SoundPlayer.loaded = true;
    soundPlayer = new SoundPlayer(soundPaths);
    soundPlayer.readPriority(prioritySetting);
  }

  /**
   * soundIndex must be 0..3, the indexes of loopCounts. When play is false the sound stops and
   * the index is ignored.
   */
  public void playSound(int soundIndex, boolean play) {
    if (!play) {
      soundPlayer.stop();
      return;
    } else {
      soundPlayer.play(soundIndex, loopCounts[soundIndex]);
      return;
    }
  }

  public void vibrate(MIDlet midlet) {
    Display.getDisplay(midlet).vibrate(200);
  }
}
