package base.ui;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MMAPI player per sound resource. Media errors are swallowed, so a device without audio
 * stays silent.
 */
public class SoundPlayer {

  public static boolean loaded = false;
  private Player[] players;
  private Player current = null;
  /** 1 lets a new sound stop the one playing; 0 lets the playing one finish and skips the new. */
  private int priority = 1;

  public SoundPlayer(String[] paths) {
    players = new Player[paths.length];
    for (int i = 0; i < paths.length; i++) {
      try {
        InputStream in = getClass().getResourceAsStream(paths[i]);
        players[i] = Manager.createPlayer(in, "audio/x-wav");
        players[i].realize();
      } catch (Exception e) {
      }
    }
  }

  /** Reads the setting of that name from the config. */
  public void readPriority(String setting) {
    priority = new ResourceReader("/cfg.d", false).readInt(setting, priority);
  }

  public void play(int index, int count) {
    try {
      if (current != null && current.getState() == Player.STARTED) {
        if (priority == 0) {
          return;
        }
        stop();
      }
      current = players[index];
      current.setLoopCount(count);
      current.setMediaTime(0);
      current.start();
    } catch (Exception e) {
    }
  }

  public void stop() {
    try {
      if (current != null) {
        current.stop();
      }
    } catch (Exception e) {
    }
  }
}
