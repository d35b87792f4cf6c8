/*
 * Draws text from bitmap glyph strips. load reads a PNG strip and a metrics file for each page,
 * building per-glyph widths, cumulative strip offsets and a character string whose indexOf gives
 * the glyph index. drawText and measureText walk the text the same way: spaces add spaceWidth, and
 * each found glyph adds its width plus letterSpacing. When useSystemFont is set, every method uses
 * the default system font instead, and load returns early, so the flag must be set before load.
 * getFontHeight reads the first strip, so a bitmap font must load before it draws or measures.
 */
package base.ui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class FontRenderer {

	private Image[] glyphImages;

	/**
	 * Per page, the x start of each glyph in the strip, as prefix sums of the widths: widths 3,5
	 * give offsets 0,3,8, and the extra last slot holds the strip's total width.
	 */
	private int[][] glyphOffsets;
	private byte[][] glyphWidths;

	/**
	 * Per page, the glyph characters in strip order; a character's position here indexes
	 * glyphWidths and glyphOffsets.
	 */
	public String[] glyphChars;

	private int letterSpacing = 0;

	/**
	 * Only pages whose metrics read to the end are counted, and lookups search only these.
	 */
	private int loadedPages = 0;

	public boolean useSystemFont = false;

	private int spaceWidth = 2;

	private int descent = 2;

	/**
	 * When true, the strip is rotated and x and y swap roles when drawing.
	 */
	private boolean vertical = false;

	public void load(MIDlet midlet, String path, boolean vertical) {
		this.vertical = vertical;
		if (useSystemFont) {
			return;
		}
		loadedPages = 0;

		// The arrays have length one, so only the font_0 page is loaded.
		glyphChars = new String[1];
		glyphImages = new Image[1];
		glyphOffsets = new int[1][];
		glyphWidths = new byte[1][];

		for (int i = 0; i < (glyphImages.length); i++) {
			try {
				glyphImages[i] = Image.createImage(path + "font_" + i + ".png");

				// vertical fonts use a rotated glyph strip
				if (vertical) {
					glyphImages[i] = (new ImageFilter()).rotate(glyphImages[i]);
				}

				StringBuffer stringbuffer = new StringBuffer();
				DataInputStream inputstream = new DataInputStream(midlet.getClass().getResourceAsStream(path + "font_" + i + ".dat"));

				try {
					// The glyph count is read unsigned, giving 0..255.
					int count = (inputstream.readByte()) & 255;
					// The spacing values are signed bytes and are overwritten by each page, so the
					// last page read sets them.
					letterSpacing = inputstream.readByte();
					spaceWidth = inputstream.readByte();
					descent = inputstream.readByte();
					glyphOffsets[i] = new int[count + 1];
					glyphWidths[i] = new byte[count + 1];
					for (int j = 0; j < count; j++) {
						stringbuffer.append(inputstream.readUTF());
						glyphWidths[i][j] = (inputstream.readByte());
						glyphOffsets[i][j + 1] = (glyphOffsets[i][j]) + (glyphWidths[i][j]);
					}
					inputstream.close();
					loadedPages++;
				} catch (Exception _ex) {
				}
				// Assigned even when the metrics read failed; such a page is not counted in
				// loadedPages and is never searched.
				glyphChars[i] = stringbuffer.toString();
			} catch (Exception exception) {
			}
		}
	}

	public void drawText(Graphics graphics, String s, int startX, int y, int anchor) {
		if (useSystemFont) {
			try {
				graphics.drawString(s, startX, y, anchor);
			} catch (Exception exception) {
			}
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		if ((anchor & Graphics.HCENTER) != 0) {
			// Centring moves the start left by half the measured width: a width of 21 moves it by
			// 10.
			startX -= measureText(s) >> 1;
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			startX -= measureText(s);
		}
		if ((anchor & Graphics.BASELINE) != 0) {
			// BASELINE turns y into the glyph top: height 12 and descent 2 move y up by 10.
			y -= (getFontHeight()) - (descent);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getFontHeight();
		}
		// Lines wholly above or below the screen are skipped; there is no horizontal culling.
		if ((y + (getFontHeight())) >= 0 && y < GameCanvas.screenHeight) {
			int glyphIndex = -1;
			int currentX = startX;
			for (int letter = 0; letter < s.length(); letter++) {
				if ((s.charAt(letter)) != ' ') {
					// The first page holding the character wins; a character on no page draws
					// nothing and does not advance x.
					for (int page = 0; page < loadedPages; page++) {
						glyphIndex = glyphChars[page].indexOf(s.charAt(letter));
						if (glyphIndex != -1) {
							if (!vertical) {
								// The clip narrows to one glyph cell. The whole strip is then
								// drawn shifted left by that glyph's offset, so only this glyph
								// shows.
								graphics.clipRect(currentX, y, glyphWidths[page][glyphIndex], glyphImages[page].getHeight());
								graphics.drawImage(glyphImages[page], currentX - glyphOffsets[page][glyphIndex], y, Graphics.TOP | Graphics.LEFT);
							} else {
								// Vertical mode uses y as the x coordinate and the running
								// position as y, so text runs down the screen.
								graphics.clipRect(y, currentX, glyphImages[page].getHeight(), glyphWidths[page][glyphIndex]);
								graphics.drawImage(glyphImages[page], y, currentX - glyphOffsets[page][glyphIndex], Graphics.TOP | Graphics.LEFT);
							}
							// Restores the caller's clip saved above, so later glyphs and drawing
							// are not confined to this cell.
							graphics.setClip(clipX, clipY, clipWidth, clipHeight);
							currentX = currentX + (glyphWidths[page][glyphIndex]) + letterSpacing;
							break;
						}
					}
				} else {
					currentX += spaceWidth;
				}
			}
		}
	}

	public int getFontHeight() {
		if (useSystemFont) {
			return Font.getDefaultFont().getHeight();
		} else {
			// In vertical mode the strip is rotated, so its width is the line height.
			return vertical ? glyphImages[0].getWidth() : glyphImages[0].getHeight();
		}
	}

	/**
	 * Uses the same advance rules as drawText, so the result includes letterSpacing after the last
	 * glyph.
	 */
	public int measureText(String s) {
		if (useSystemFont) {
			return Font.getDefaultFont().stringWidth(s);
		}
		int width = 0;
		int glyphIndex = 0;
		for (int letter = 0; letter < s.length(); letter++) {
			if ((s.charAt(letter)) != ' ') {
				for (int page = 0; page < loadedPages; page++) {
					glyphIndex = glyphChars[page].indexOf(s.charAt(letter));
					if (glyphIndex != -1) {
						width = width + (glyphWidths[page][glyphIndex]) + letterSpacing;
						break;
					}
				}
			} else {
				width += spaceWidth;
			}
		}
		return width;
	}
}
