package base.ui;

import javax.microedition.lcdui.Image;

public class ImageFilter {

  /**
   * Turns an image a quarter clockwise, so that a strip whose glyphs run left to right comes back
   * with them running top to bottom: source pixel (x, y) lands at (height - 1 - y, x).
   */
  public Image rotate(Image image) {
    int width = image.getWidth();
    int height = image.getHeight();
    int[] src = new int[width * height];
    image.getRGB(src, 0, width, 0, 0, width, height);
    int[] dst = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        dst[(x * height) + (height - 1 - y)] = src[(y * width) + x];
      }
    }
    return Image.createRGBImage(dst, height, width, true);
  }
}
