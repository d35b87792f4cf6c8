/*
 * Interprets a binary scene file. load reads it into the shared data buffer, loads the images its
 * flag bytes name, and reads seven offset tables that locate records: table 0 sprites, 1 sprite
 * groups, 2 animated sections, 4 screens, 5 board data. Each drawing method moves the shared
 * cursor position to a record and restores it afterwards, so the methods can nest. drawScreen
 * draws a screen's groups, its sections under per-screen frame rules and its wrapped texts, then
 * runs a countdown that can switch GameView.screen. relocate rewrites coordinates in data in place
 * for the rotated layout.
 */
package base.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import base.GameView;

public class LevelScene {

  /**
   * Static, so every instance reads the buffer from the latest load.
   */
  private static byte[] data;

  private static byte[] buffer;

  /**
   * Read cursor into data; readByte and readShort advance it.
   */
  private int position;

  private int frameIndex;

  public Image[] images;

  public static byte levelType;

  public int[][] offsets;

  /**
   * Current frame of each section slot for animated screens, reset when the screen changes.
   */
  public int[] sectionFrames;

  public int lastScreen;

  public boolean needsInit;

  public int[] counters;

  public static int widthA;

  public static int widthB;

  /**
   * Indexed by screenId - 1 for screens 1..7, it names the section that fades in on that screen.
   */
  private int[] fadeTargets;

  /**
   * Frame for each section on fading screens, kept between 0 and 4.
   */
  private int[] fadeLevels;

  /**
   * Counts consecutive drawScreen calls for countedScreen; it starts again at 0 when the screen
   * changes.
   */
  public int repeatCount;

  private int countedScreen;

  private int repeatLimit;

  private boolean collecting;

  /**
   * Section positions captured once from screen 11's first section, used as the 36 level slots.
   */
  private int[][] collectedPositions;

  /**
   * Toggled on every drawScreen call to drive blinking.
   */
  private boolean blinkPhase;

  static {
    levelType = GameView.loadState;
    data = null;
    buffer = null;
  }

  public LevelScene(String path) {
    offsets = new int[7][];
    sectionFrames = new int[100];
    lastScreen = -1;
    needsInit = true;
    counters = new int[10];
    fadeTargets = new int[] {
      0, 0, 0, 1, 2, 3, 4, 5
    };
    fadeLevels = new int[] {
      4, 4, 4, 4, 4
    };
    repeatCount = 0;
    countedScreen = 0;
    repeatLimit = 50;
    collecting = false;
    collectedPositions = null;
    blinkPhase = true;
    load(path);
  }

  public void load(String path) {
    images = null;
    data = null;
    // Dropping the old references first lets the old buffer and images be reclaimed before the new
    // buffer is made.
    System.gc();
    GameView.running = false;
    data = readFile(path);
    position = 0;
    frameIndex = 0;
    // The header is the type byte, the image count, then one flag byte per image.
    levelType = (byte) readByte();
    images = new Image[readByte()];
    for (int i = 0; i < images.length; i++) {
      try {
        int flag = readByte();
        String suffix = "";
        if (flag == 5) {
          // Flag 5 adds progress / 9 to the name: progress 20 gives "2".
          suffix = (new Integer(GameView.progress / 9)).toString();
        }
        // The name letter is 'a' plus the flag, so flag 2 gives /img/c.png.
        String imagePath = "/img/" + (char) (97 + flag) + suffix + ".png";
        // The menus skip images 0 and 3, which GameView loads per screen; the board loads every
        // image. drawSprite skips images left null.
        if ((levelType == GameView.menuScene && i != 0 && i != 3) || levelType == GameView.boardScene) {
          images[i] = Image.createImage(imagePath);
        }
      } catch (Exception exception) {
      }
    }
    // Each of the seven tables is a count byte followed by that many big-endian shorts.
    for (int i = 0; i < offsets.length; i++) {
      offsets[i] = new int[readByte()];
      for (int j = 0; j < offsets[i].length; j++) {
        offsets[i][j] = readShort();
      }
    }
    if (levelType == GameView.boardScene) {
      // Board files jump to the first board-data offset and read two widths, whose order depends
      // on options[2].
      position = offsets[5][0];
      if (GameView.options[2] == 0) {
        widthA = readShort();
        widthB = readShort();
      } else {
        widthB = readShort();
        widthA = readShort();
      }
      GameView.running = true;
    }
    for (int i = 0; i < sectionFrames.length; i++) {
      sectionFrames[i] = 0;
    }
    if (GameView.rotate == 1 && GameView.options[2] == 1 && levelType != GameView.menuScene) {
      // relocate rewrites data in place, so it must run once per load.
      relocate();
    }
  }

  /**
   * Returns a fixed 8000-byte buffer, read until the stream ends or the buffer is full. Bytes past
   * the end stay zero, and errors are swallowed.
   */
  public byte[] readFile(String path) {
    byte[] buffer = new byte[8000];
    InputStream inputStream = null;
    try {
      inputStream = getClass().getResourceAsStream("/" + path);
      int read = 0;
      int n;
      // Reading stops when the buffer is full or read returns zero or less, so anything past 8000
      // bytes is never read.
      while (read < buffer.length && (n = inputStream.read(buffer, read, buffer.length - read)) > 0) {
        read += n;
      }
    } catch (Exception ioexception) {
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException ex) {}
    }
    return buffer;
  }

  private int readByte() {
    // Masking gives an unsigned value, 0..255.
    return data[(position)++] & 0xff;
  }

  private int readShort() {
    // Big-endian unsigned: bytes 0x01 and 0x2C give 300.
    return (readByte() << 8) + readByte();
  }

  public void drawSprite(Graphics graphics, int image, int sprite, int x, int y) {
    int posBackup = position;
    // Sprite records are 9 bytes; the image byte is skipped, leaving srcX, srcY, width and height.
    position = (offsets[0][image]) + (sprite * 9);
    readByte();
    int srcX = readShort();
    int srcY = readShort();
    int width = readShort();
    int height = readShort();
    // The clip is replaced and left set to this sprite; callers that need their own clip must set
    // it again.
    graphics.setClip(x, y, width, height);
    if (images[image] != null) {
      // The whole image is drawn shifted so the source rectangle lands at x,y.
      graphics.drawImage(images[image], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }
    position = posBackup;
  }

  public void drawSpriteGroup(Graphics graphics, int group, int x, int y) {
    int posBackup = position;
    position = offsets[1][group];
    // A group is a count byte, then 6 bytes per member: image, sprite, dx, dy.
    int count = readByte();
    for (int i = 0; i < count; i++) {
      int image = readByte();
      int spriteIndex = readByte();
      int dx = readShort();
      int dy = readShort();
      drawSprite(graphics, image, spriteIndex, x + dx, y + dy);
    }
    position = posBackup;
  }

  /**
   * A section is a frame count byte, one more byte, a two-byte pair per frame giving its first
   * member and member count, then 6-byte member entries. It returns the next frame, wrapping: with
   * 3 frames, frame 1 returns 2 and frame 2 returns 0.
   */
  public int drawSection(Graphics graphics, int section, int frameIndex, int x, int y) {
    int posBackup = position;
    position = offsets[2][section];
    int totalFrames = readByte();
    if (frameIndex >= totalFrames) {
      frameIndex = 0;
    }
    // frame table: one (sprite offset, sprite count) pair per frame
    int index = (position + (frameIndex << 1)) + 1;
    byte spritesInFrame = data[index + 1];
    // The pair's first byte counts 6-byte entries, so it is scaled to a byte offset.
    int offset = (data[index] & 0xff) * 6;
    position = (offsets[2][section] + 2 + (totalFrames << 1)) + offset;
    for (int i = 0; i < spritesInFrame; i++) {
      int image = readByte();
      int spriteIndex = readByte();
      int dx = readShort();
      int dy = readShort();
      // In collecting mode, positions are stored instead of drawn; collectedPositions needs a row
      // for each member.
      if (collecting) {
        collectedPositions[i][0] = x + dx;
        collectedPositions[i][1] = y + dy;
      } else {
        drawSprite(graphics, image, spriteIndex, x + dx, y + dy);
      }
    }
    position = posBackup;
    totalFrames--;
    if (totalFrames > frameIndex) {
      return frameIndex + 1;
    } else {
      return 0;
    }
  }

  /**
   * A screen record lists sprite groups, sections and texts, then ten counter bytes, which are
   * read only on the first call after the screen changes.
   */
  public void drawScreen(Graphics graphics, int screenId) {
    boolean visible;
    if (countedScreen != screenId) {
      repeatCount = 0;
      countedScreen = screenId;
    } else {
      repeatCount++;
    }
    blinkPhase = !blinkPhase;
    int posBackup = position;
    position = offsets[4][screenId];
    int groupCount = readByte();
    for (int i = 0; i < groupCount; i++) {
      int[] params = readEntry();
      drawSpriteGroup(graphics, params[0], params[1], params[2]);
    }
    int sectionCount = readByte();
    if (lastScreen != screenId) {
      for (int s = 0; s < sectionFrames.length; s++) {
        sectionFrames[s] = 0;
      }
      lastScreen = screenId;
      needsInit = true;
    }
    visible = true;
    for (int t = 0; t < sectionCount; t++) {
      int[] sectionParams = readEntry();
      if (screenId == 11) {
        // On screen 11 the first section is drawn once in collecting mode to capture the 36 slot
        // positions, and the second section is then drawn at every slot.
        if (collectedPositions == null && t == 0) {
          collectedPositions = new int[36][2];
          collecting = true;
          drawSection(graphics, sectionParams[0], 0, sectionParams[1], sectionParams[2]);
          collecting = false;
        }
        if (t == 1) {
          for (int slot = 0; slot < 36; slot++) {
            int levelFrame = 2;
            // Slots 8, 17, 26 and 35 use frame 3, other slots frame 2; slots past maxLevel drop by
            // 2 to frames 0 or 1, and the slot at progress blinks.
            if ((slot + 1) % 9 == 0 && slot != 0 || slot == 35) {
              levelFrame = 3;
            }
            if (slot > GameView.maxLevel) {
              levelFrame -= 2;
            }
            if ((slot == GameView.progress && blinkPhase) || slot != GameView.progress) {
              drawSection(graphics, sectionParams[0], levelFrame, collectedPositions[slot][0], collectedPositions[slot][1]);
            }
          }
        }
      } else if (screenId >= 1 && screenId <= 7) {
        // On screens 1..7 the target section steps down one frame per call toward 0 until
        // repeatLimit calls have passed; other sections step back up to 4. Texts show only once
        // the target reaches 0 and hide after the limit; t must stay below 5, the size of
        // fadeLevels.
        if (fadeTargets[screenId - 1] == t && repeatCount < repeatLimit) {
          fadeLevels[t]--;
          if (fadeLevels[t] < 0) {
            fadeLevels[t] = 0;
          }
          visible = fadeLevels[t] == 0;
        } else {
          fadeLevels[t]++;
          if (fadeLevels[t] > 4) {
            fadeLevels[t] = 4;
          }
          if (repeatCount >= repeatLimit) {
            visible = false;
          }
        }
        drawSection(graphics, sectionParams[0], fadeLevels[t], sectionParams[1], sectionParams[2]);
      } else if (screenId == 9 || screenId == 16 || screenId == 17) {
        // Option screens pick frame 1 - options[t]: option 0 shows frame 1 and option 1 shows
        // frame 0.
        drawSection(graphics, sectionParams[0], 1 - GameView.options[t], sectionParams[1], sectionParams[2]);
      } else {
        // Other screens loop each section's frames, keeping the current frame in sectionFrames.
        sectionFrames[t] = drawSection(graphics, sectionParams[0], sectionFrames[t], sectionParams[1], sectionParams[2]);
      }
    }
    int textCount = readByte();
    for (int u = 0; u < textCount; u++) {
      int fontIndex = readByte();
      int textIndex = readByte();
      int x = readShort();
      int y = readShort();
      int align = readByte();
      int xMode = readByte();
      int maxWidth = readByte();
      int linespacing = readByte();
      graphics.setClip(0, 0, 352, 416);
      if (maxWidth == 250) {
        maxWidth = 310;
      }
      if (maxWidth == 251) {
        maxWidth = 340;
      }
      // xMode 3..5 measure y from the bottom, 1 and 4 add half the screen width to x, and 2 and 5
      // measure x from the right: width 240 with x 10 gives 230.
      if (xMode >= 3) {
        y = GameCanvas.screenHeight - y;
      }
      if (xMode == 1 || xMode == 4) {
        x += GameCanvas.screenWidth >> 1;
      }
      if (xMode == 2 || xMode == 5) {
        x = GameCanvas.screenWidth - x;
      }
      boolean savedVisible = visible;
      // On screens 19..21 the first text blinks; the saved value restores visibility for the next
      // text.
      if (visible && (screenId == 19 || screenId == 20 || screenId == 21) && u == 0) {
        visible = blinkPhase;
      }
      if (fontIndex == 2) {
        fontIndex = 1;
      } else if (fontIndex == 3) {
        fontIndex = 0;
      }
      if (visible) {
        drawWrapped(graphics, GameView.texts[textIndex], fontIndex, x, y, align, maxWidth, linespacing);
      }
      visible = savedVisible;
    }
    // counters[8] names the next screen, with 255 meaning none, and counters[9] counts calls down
    // until the switch.
    if (needsInit) {
      for (int v = 0; v < 10; v++) {
        counters[v] = readByte();
      }
      needsInit = false;
    }
    if (counters[8] != 255) {
      counters[9]--;
      if (counters[9] <= 0) {
        GameView.screen = counters[8];
      }
    }
    position = posBackup;
  }

  /**
   * An entry is 7 bytes: id, direction, a reference short, x, y. Direction 1 measures y from the
   * bottom: height 320, reference 40 and y 20 give 260.
   */
  private int[] readEntry() {
    int[] entry = new int[3];
    entry[0] = readByte();
    int direction = readByte();
    int y = readShort();
    entry[1] = readShort();
    entry[2] = readShort();
    if (direction == 1) {
      entry[2] = (GameCanvas.screenHeight - y) - entry[2];
    }
    return entry;
  }

  /**
   * Greedy wrap at spaces. The line step turns upward when options[2] is nonzero outside the
   * menus. Returns the number of lines.
   */
  public int drawWrapped(Graphics graphics, String text, int fontIndex, int x, int y, int align, int maxWidth, int linespacing) {
    // Text that fits, or that has no space to break at, is drawn as one line.
    if (GameView.fonts[fontIndex].measureText(text) < maxWidth || (text.indexOf(" ", 0)) == -1) {
      GameView.fonts[fontIndex].drawText(graphics, text, x, y, align);
      return 1;
    }
    boolean isLastLine = false;
    int start = 0;
    int yOffset = 0;
    int lines = 0;
    while (true) {
      int lineStart = start;
      int j = text.indexOf(" ", start);
      if (j == -1) {
        j = text.length();
        isLastLine = true;
        lines++;
      }
      // line is the text up to the next candidate break; once it is too wide, the text up to the
      // previous break is drawn and cut off.
      String line = text.substring(0, j);
      // A first word wider than maxWidth stands alone on its line.
      if (lineStart > 0 && GameView.fonts[fontIndex].measureText(line) > maxWidth) {
        GameView.fonts[fontIndex].drawText(graphics, text.substring(0, lineStart - 1), x, y + yOffset, align);
        text = text.substring(lineStart, text.length());
        // The step is linespacing plus the font height, with the height made negative so lines
        // stack upward when options[2] is nonzero outside the menus.
        yOffset += linespacing + ((GameView.fonts[fontIndex].getFontHeight()) * ((GameView.options[2] != 0 && levelType != GameView.menuScene) ? -1 : 1));
        lines++;
        // restart the word search on the remaining text
        j = -1;
      } else if (isLastLine) {
        GameView.fonts[fontIndex].drawText(graphics, text.substring(0, j), x, y + yOffset, align);
        if ((text.substring(0, j).indexOf(" ")) == -1) {
          lines--;
        }
        return lines;
      }
      start = j + 1;
    }
  }

  public void drawFrameAt(Graphics graphics, int index, int x, int y) {
    drawSpriteGroup(graphics, index, x, y);
  }

  /**
   * Returns srcX, srcY, width and height of a sprite record, without moving the cursor.
   */
  public int[] readSlot(int image, int sprite) {
    int posBackup = position;
    position = offsets[0][image] + (sprite * 9) + 1;
    int[] slotData = new int[4];
    for (int i = 0; i < 4; i++) {
      slotData[i] = readShort();
    }
    position = posBackup;
    return slotData;
  }

  // rewrites sprite rectangles and placements in place for the rotated layout
  public void relocate() {
    int[] spriteData = new int[4];
    int[] newSpriteData = new int[4];
    // The number of sprite records is the gap between the first sprite and the first group,
    // divided by the record size.
    int spriteRecords = (offsets[1][0] - offsets[0][0]) / 9;
    for (int i = 0; i < spriteRecords; i++) {
      position = offsets[0][0] + (i * 9);
      int imageId = readByte();
      for (int j = 0; j < 4; j++) {
        spriteData[j] = readShort();
      }
      int imgWidth = 100;
      if (images[imageId] != null) {
        imgWidth = images[imageId].getWidth();
      }
      // A sprite record turns 90 degrees: with image width 100 and srcX 10, srcY 20, w 30, h 5,
      // the result is srcX 75, srcY 10, w 5, h 30; a missing image uses width 100.
      newSpriteData[0] = imgWidth - (spriteData[1] + spriteData[3]);
      newSpriteData[1] = spriteData[0];
      newSpriteData[2] = spriteData[3];
      newSpriteData[3] = spriteData[2];
      position = offsets[0][0] + (i * 9);
      writeByte((byte) imageId);
      for (int j = 0; j < 4; j++) {
        writeShort(newSpriteData[j]);
      }
    }
    position = offsets[1][0];
    int totalGroups = offsets[1].length;
    for (int i = 0; i < totalGroups; i++) {
      int groupSize = readByte();
      for (int j = 0; j < groupSize; j++) {
        spriteData[0] = readByte();
        spriteData[1] = readByte();
        int posBackup = position;
        spriteData[2] = readShort();
        spriteData[3] = readShort();
        int[] slotData = readSlot(spriteData[0], spriteData[1]);
        // A group member's new dx is widthA minus its old dy and the sprite's rotated width, and
        // its new dy is its old dx.
        newSpriteData[2] = widthA - (spriteData[3] + slotData[2]);
        newSpriteData[3] = spriteData[2];
        int nextPos = position;
        position = posBackup;
        writeShort(newSpriteData[2]);
        writeShort(newSpriteData[3]);
        position = nextPos;
      }
    }
    int totalSections = offsets[2].length;
    for (int i = 0; i < totalSections; i++) {
      position = offsets[2][i];
      int frameCount = readByte();
      int sectionWidth = readByte();
      position = offsets[2][i] + (frameCount << 1);
      // offset plus sprite count of the last frame
      int spriteCount = readByte() + readByte();
      // Reading the last frame's pair left the cursor at the first member entry, so the loop walks
      // every entry in order.
      for (int j = 0; j < spriteCount; j++) {
        spriteData[0] = readByte();
        spriteData[1] = readByte();
        int posBackup = position;
        spriteData[2] = readShort();
        spriteData[3] = readShort();
        int[] slotData = readSlot(spriteData[0], spriteData[1]);
        // Section members are mirrored within the section's own width byte instead of widthA.
        newSpriteData[2] = sectionWidth - (spriteData[3] + slotData[2]);
        newSpriteData[3] = spriteData[2];
        int nextPos = position;
        position = posBackup;
        writeShort(newSpriteData[2]);
        writeShort(newSpriteData[3]);
        position = nextPos;
      }
    }
  }

  private void writeByte(byte b) {
    data[(position)++] = b;
  }

  private void writeShort(int s) {
    // For 0..65535 this writes two big-endian bytes that readShort reads back.
    writeByte((byte) (s / 256));
    writeByte((byte) (s % 256));
  }

  /**
   * Blocks are 103-byte records from the first group offset: bits, width and height bytes, then
   * width * height bytes copied as read. The cursor is left after the block.
   */
  public byte[] extractBlock(int index) {
    position = offsets[1][0] + (index * 103);
    int bits = readByte();
    int width = readByte();
    int height = readByte();
    byte[] block = new byte[(width * height) + 3];
    int k = 0;
    block[k++] = (byte) bits;
    block[k++] = (byte) width;
    block[k++] = (byte) height;
    for (int i = 3; i < block.length; i++) {
      block[i] = (byte) readByte();
    }
    return block;
  }
}
