/*
 * Builds the data files the game loads and writes them under the folder given as the first
 * argument. Fonts, sounds and images are written straight away. Each scene file is gathered in a
 * Scene, whose build lays out a header of absolute offsets and then the records, with Rec writing
 * big-endian bytes and shorts. boardScene takes its 36 levels from level, which throws if a
 * generated level has a tile that no piece can reach.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the game's binary data files: the font strips and tables, the placeholder images (one flat
 * colour each), the silent sounds and the scene files m.n and a.l, in the layouts that the game's
 * parsers read. Run by hand from the project's root, not by the game or its tests:
 *
 * java tools/GenerateData.java src/main/resources
 */
public class GenerateData {

	static File out;

	public static void main(String[] args) throws IOException {
		out = new File(args.length > 0 ? args[0] : "src/main/resources");
		font("f0", 14, true);
		font("f1", 10, false);
		for (int i = 0; i < 3; i++)
			silence("s/" + i);
		menuScene();
		boardScene();
	}

	// ---------------------------------------------------------------- files

	static void write(String name, byte[] data) throws IOException {
		File f = new File(out, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(data);
		}
	}

	static void png(String name, int rgb, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		File f = new File(out, "img/" + name + ".png");
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
	}

	/**
	 * A strip of the glyphs 33..126 rendered in white from a JDK font, and its width table. An
	 * outlined font is drawn with a black edge, so that it reads on light panels too.
	 */
	static void font(String dir, int size, boolean outlined) throws IOException {
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, size);
		FontMetrics m = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		// edge is the outline width; each glyph cell grows by it on both sides, so an outlined
		// glyph takes its advance plus 2.
		int edge = outlined ? 1 : 0, width = 0;
		for (char c = 33; c <= 126; c++)
			width += m.charWidth(c) + 2 * edge;
		// The strip is ascent plus descent tall, plus the outline above and below.
		BufferedImage strip = new BufferedImage(width, m.getAscent() + m.getDescent() + 2 * edge, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(font);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dat = new DataOutputStream(bytes);
		// Header bytes: glyph count 94, then 1 - 2 * edge, which writeByte stores as 0xFF for the
		// outlined font because it keeps only the low 8 bits.
		dat.writeByte(126 - 33 + 1);
		dat.writeByte(1 - 2 * edge);
		dat.writeByte(m.charWidth(' '));
		dat.writeByte(m.getDescent() + edge);
		int x = 0;
		for (char c = 33; c <= 126; c++) {
			String glyph = String.valueOf(c);
			// The black copy is drawn at each of the nine offsets around the glyph; with edge 0 it
			// is a single copy that the white one then covers exactly.
			g.setColor(Color.BLACK);
			for (int dy = -edge; dy <= edge; dy++)
				for (int dx = -edge; dx <= edge; dx++)
					g.drawString(glyph, x + edge + dx, m.getAscent() + edge + dy);
			g.setColor(Color.WHITE);
			g.drawString(glyph, x + edge, m.getAscent() + edge);
			// Each entry is writeUTF's 2-byte length and the glyph's single byte, then its cell
			// width, in the order the cells run along the strip.
			dat.writeUTF(glyph);
			dat.writeByte(m.charWidth(c) + 2 * edge);
			x += m.charWidth(c) + 2 * edge;
		}
		g.dispose();
		new File(out, dir).mkdirs();
		ImageIO.write(strip, "png", new File(out, dir + "/font_0.png"));
		write(dir + "/font_0.dat", bytes.toByteArray());
	}

	/** A tenth of a second of silence: 8 kHz, 8-bit mono PCM. */
	static void silence(String name) throws IOException {
		// 800 samples at 8000 a second make the tenth of a second.
		int n = 800;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeBytes("RIFF");
		// DataOutputStream is big-endian and WAV is little-endian, so every number is
		// byte-reversed; 36 + n counts everything after this field.
		o.writeInt(Integer.reverseBytes(36 + n));
		o.writeBytes("WAVEfmt ");
		o.writeInt(Integer.reverseBytes(16));
		o.writeShort(Short.reverseBytes((short) 1));
		o.writeShort(Short.reverseBytes((short) 1));
		o.writeInt(Integer.reverseBytes(8000));
		// The byte rate equals the sample rate at one byte per sample; block align 1 and 8 bits
		// per sample follow.
		o.writeInt(Integer.reverseBytes(8000));
		o.writeShort(Short.reverseBytes((short) 1));
		o.writeShort(Short.reverseBytes((short) 8));
		o.writeBytes("data");
		o.writeInt(Integer.reverseBytes(n));
		// 8-bit WAV samples are unsigned, so 0x80 is the zero level.
		for (int i = 0; i < n; i++)
			o.writeByte(0x80);
		write(name, bytes.toByteArray());
	}

	// ---------------------------------------------------------------- scene files

	/**
	 * Collects the records of one scene file and lays them out: type, image flags, seven tables of
	 * offsets, then the records the tables point at.
	 */
	static class Scene {
		final int type;
		/**
		 * Indexed by image: its flag byte, its stream of sprite records, and a one-element counter
		 * of those sprites.
		 */
		final List<Integer> flags = new ArrayList<>();
		final List<ByteArrayOutputStream> sprites = new ArrayList<>();
		final List<int[]> spriteCounts = new ArrayList<>();
		/**
		 * Table 0 gets the sprite records in build and table 2 the sections; the scene builders
		 * fill tables 1, 4 and 5.
		 */
		@SuppressWarnings("unchecked")
		final List<byte[]>[] tables = new List[7];

		Scene(int type) {
			this.type = type;
			for (int i = 0; i < 7; i++)
				tables[i] = new ArrayList<>();
		}

		int image(int flag) {
			flags.add(flag);
			sprites.add(new ByteArrayOutputStream());
			spriteCounts.add(new int[1]);
			return flags.size() - 1;
		}

		/** Adds a sprite record to an image and returns its index there. */
		int sprite(int image, int x, int y, int w, int h) {
			// Each record is 9 bytes: the image byte, then x, y, w and h as shorts.
			DataOutputStream o = new DataOutputStream(sprites.get(image));
			try {
				o.writeByte(image);
				o.writeShort(x);
				o.writeShort(y);
				o.writeShort(w);
				o.writeShort(h);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Returns the count before the increment, so an image's sprites are numbered 0, 1, 2
			// in the order added.
			return spriteCounts.get(image)[0]++;
		}

		int add(int table, byte[] record) {
			tables[table].add(record);
			return tables[table].size() - 1;
		}

		/** A section: its frames, each a list of {image, sprite, dx, dy}. */
		int section(int width, int[][]... frames) {
			// The record holds frame count and width, then for each frame the index of its first
			// entry and its entry count, then all entries as image and sprite bytes with dx and dy
			// shorts; frames of 1 and 2 entries give the pairs (0, 1) and (1, 2).
			Rec r = new Rec().b(frames.length).b(width);
			int first = 0;
			for (int[][] f : frames) {
				r.b(first).b(f.length);
				first += f.length;
			}
			for (int[][] f : frames)
				for (int[] e : f)
					r.b(e[0]).b(e[1]).s(e[2]).s(e[3]);
			return add(2, r.bytes());
		}

		byte[] build() throws IOException {
			// Sprite records enter table 0 only here, as one record per image holding all its
			// sprites.
			for (ByteArrayOutputStream s : sprites)
				tables[0].add(s.toByteArray());
			// The header holds type and image count, one byte per flag, and for each table a count
			// byte and a 2-byte offset per record; the body starts right after it, at absolute
			// offsets from the file's start.
			int header = 2 + flags.size();
			for (List<byte[]> t : tables)
				header += 1 + 2 * t.size();
			// Keyed by array identity: an array added more than once, like the shared empty
			// screen, is stored once and every entry points at that copy, while equal but separate
			// arrays are stored apart.
			Map<byte[], Integer> at = new IdentityHashMap<>();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (List<byte[]> t : tables)
				for (byte[] r : t)
					if (!at.containsKey(r)) {
						at.put(r, header + body.size());
						body.write(r);
					}
			Rec h = new Rec().b(type).b(flags.size());
			for (int f : flags)
				h.b(f);
			for (List<byte[]> t : tables) {
				h.b(t.size());
				for (byte[] r : t)
					h.s(at.get(r));
			}
			byte[] head = h.bytes();
			// The written header must match the size computed before it, or every offset would be
			// off, and the whole file must stay under 8000 bytes.
			if (head.length != header || header + body.size() >= 8000)
				throw new IllegalStateException("scene layout");
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write(head);
			all.write(body.toByteArray());
			return all.toByteArray();
		}
	}

	/** Big-endian bytes and shorts. */
	static class Rec {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Rec b(int v) {
			bytes.write(v);
			return this;
		}

		Rec s(int v) {
			bytes.write(v >> 8);
			bytes.write(v);
			return this;
		}

		byte[] bytes() {
			return bytes.toByteArray();
		}
	}

	static final int W = 176, H = 220, NONE = 255;
	/**
	 * MIDP Graphics anchors: HCENTER 1 | TOP 16 = 17, RIGHT 8 | BOTTOM 32 = 40, LEFT 4 | TOP 16 =
	 * 20.
	 */
	static final int HCENTER_TOP = 17, RIGHT_BOTTOM = 40, LEFT_TOP = 20;

	/** A screen: groups and sections as {id, x, y}, texts as {font, text, x, y, align, x mode, max width, line spacing}. */
	static byte[] screen(int[][] groups, int[][] sections, int[][] texts, int... counters) {
		// Groups and sections are each written as id, a zero byte and a zero short, then x and y;
		// texts take eight fields, and counters follow as raw bytes with no count before them.
		Rec r = new Rec().b(groups.length);
		for (int[] g : groups)
			r.b(g[0]).b(0).s(0).s(g[1]).s(g[2]);
		r.b(sections.length);
		for (int[] s : sections)
			r.b(s[0]).b(0).s(0).s(s[1]).s(s[2]);
		r.b(texts.length);
		for (int[] t : texts)
			r.b(t[0]).b(t[1]).s(t[2]).s(t[3]).b(t[4]).b(t[5]).b(t[6]).b(t[7]);
		for (int c : counters)
			r.b(c);
		return r.bytes();
	}

	/** Counters: targets for right, left, up, down, select, left soft, right soft, any key, then the screen to move on to and when. */
	static int[] go(int up, int down, int select, int back) {
		// Right, left, left soft, any key and the move-on target are left NONE, with a delay of 0.
		return new int[] { NONE, NONE, up, down, select, NONE, back, NONE, NONE, 0 };
	}

	static int[][] text(int font, int text, int y) {
		// One centred text: x 0 with x mode 1, wrap width 160 and line spacing 2.
		return new int[][] { { font, text, 0, y, HCENTER_TOP, 1, 160, 2 } };
	}

	static int[][] concat(int[][]... parts) {
		List<int[]> all = new ArrayList<>();
		for (int[][] p : parts)
			for (int[] e : p)
				all.add(e);
		return all.toArray(new int[0][]);
	}

	/** The menus: title 1, main menu 3..5, options 9/16/17, level select 11, tip 19, all cleared 21. */
	static void menuScene() throws IOException {
		Scene m = new Scene(0);
		int bg = m.image(0), ui = m.image(1), off = m.image(2), bgLevels = m.image(3);
		png("a", 0x183060, W, H);
		png("b", 0xD07020, 100, 16);
		png("c", 0x707070, 16, 16);
		png("d", 0x185030, W, H);
		m.sprite(bg, 0, 0, W, H);
		m.sprite(bgLevels, 0, 0, W, H);
		int[][][] fade = new int[5][][];
		for (int f = 0; f < 4; f++) {
			// Widths are 100, 75, 50 and 25, each centred in 100, so w = 75 gives dx 12; the fifth
			// frame is empty.
			int w = 100 - 25 * f;
			fade[f] = new int[][] { { ui, m.sprite(ui, 0, 0, w, 16), (100 - w) / 2, 0 } };
		}
		fade[4] = new int[0][];
		// These follow the four fade sprites on ui, so onBox is sprite 4, marker 5, open 6 and
		// openNinth 7; on off, offBox is 0, locked 1 and lockedNinth 2.
		int onBox = m.sprite(ui, 0, 0, 12, 12), marker = m.sprite(ui, 0, 0, 8, 8);
		int open = m.sprite(ui, 0, 0, 12, 12), openNinth = m.sprite(ui, 0, 0, 16, 16);
		int offBox = m.sprite(off, 0, 0, 12, 12), locked = m.sprite(off, 0, 0, 12, 12), lockedNinth = m.sprite(off, 0, 0, 16, 16);

		// Group records go to table 1: a leading 1, then image, sprite and offsets 0, 0.
		int gBg = m.add(1, new Rec().b(1).b(bg).b(0).s(0).s(0).bytes());
		int gMarker = m.add(1, new Rec().b(1).b(ui).b(marker).s(0).s(0).bytes());
		int gBgLevels = m.add(1, new Rec().b(1).b(bgLevels).b(0).s(0).s(0).bytes());

		int[] items = new int[3];
		for (int i = 0; i < 3; i++)
			items[i] = m.section(100, fade);
		int toggle = m.section(12, new int[][] { { ui, onBox, 0, 0 } }, new int[][] { { off, offBox, 0, 0 } });
		int[][] slots = new int[36][];
		// A 6-by-6 grid, 24 pixels across and 22 down: slot 7 sits at (24, 22).
		for (int i = 0; i < 36; i++)
			slots[i] = new int[] { ui, open, (i % 6) * 24, (i / 6) * 22 };
		int slotPositions = m.section(144, slots);
		int slot = m.section(16, new int[][] { { off, locked, 2, 2 } }, new int[][] { { off, lockedNinth, 0, 0 } },
				new int[][] { { ui, open, 2, 2 } }, new int[][] { { ui, openNinth, 0, 0 } });

		int[][] back = { { 1, 9, 4, 4, RIGHT_BOTTOM, 5, 160, 2 } };
		byte[] empty = screen(new int[0][], new int[0][], new int[0][], NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, 0);
		byte[][] screens = new byte[22][];
		// Any key goes to 3, and screen 3 also follows by itself after 30.
		screens[1] = screen(new int[][] { { gBg, 0, 0 } }, new int[0][], concat(text(0, 0, 70), text(1, 1, 160)),
				NONE, NONE, NONE, NONE, NONE, NONE, NONE, 3, 3, 30);
		// These are the select targets of screens 3, 4 and 5; 105 is screen 5's, the one
		// MenuTest's exit test presses.
		int[] menuTargets = { 11, 9, 105 };
		// Up and down wrap among 3, 4 and 5: for screen 3, up is 3 + 2 = 5 and down is 4.
		for (int i = 0; i < 3; i++)
			screens[3 + i] = screen(new int[][] { { gBg, 0, 0 } },
					new int[][] { { items[0], 38, 80 }, { items[1], 38, 110 }, { items[2], 38, 140 } },
					concat(text(0, 0, 30), text(1, 2, 82), text(1, 3, 112), text(1, 4, 142)),
					go(3 + (i + 2) % 3, 3 + (i + 1) % 3, menuTargets[i], NONE));
		int[] rows = { 9, 16, 17 };
		// The marker moves 30 pixels per row; select gives 102 to 104, and the right soft key
		// returns to 4.
		for (int i = 0; i < 3; i++)
			screens[rows[i]] = screen(new int[][] { { gMarker, 14, 62 + 30 * i } },
					new int[][] { { toggle, 146, 60 }, { toggle, 146, 90 } },
					concat(text(0, 3, 20), new int[][] { { 1, 5, 30, 61, LEFT_TOP, 0, 160, 2 },
							{ 1, 6, 30, 91, LEFT_TOP, 0, 160, 2 }, { 1, 7, 30, 121, LEFT_TOP, 0, 160, 2 } }, back),
					go(rows[(i + 2) % 3], rows[(i + 1) % 3], 102 + i, 4));
		// On level select, up and down are left NONE, select gives 100, and the right soft key
		// returns to 3.
		screens[11] = screen(new int[][] { { gBgLevels, 0, 0 } }, new int[][] { { slotPositions, 22, 50 }, { slot, 0, 0 } },
				concat(text(0, 8, 20), back), go(NONE, NONE, 100, 3));
		screens[19] = screen(new int[0][], new int[0][], concat(text(0, 10, 16), text(1, 11, 44), text(1, 1, 190)),
				NONE, NONE, NONE, NONE, NONE, NONE, NONE, 11, NONE, 0);
		screens[21] = screen(new int[][] { { gBgLevels, 0, 0 } }, new int[0][], concat(text(0, 12, 70), text(1, 13, 110)),
				NONE, NONE, NONE, NONE, NONE, NONE, NONE, 3, NONE, 0);
		for (byte[] s : screens)
			m.add(4, s == null ? empty : s);
		m.add(5, new Rec().s(W).s(H).bytes());
		write("m.n", m.build());
	}

	/** {image, sprite, dx, dy} entries of one section frame. */
	static int[][] frame(int[]... entries) {
		return entries;
	}

	/**
	 * The board: sections 0..17 as BoardView draws them, on 16x9 tiles (STAGE 1), then 36 levels of
	 * 10x10 cell codes.
	 */
	static void boardScene() throws IOException {
		Scene a = new Scene(1);
		int tiles = a.image(5), kind2 = a.image(6), lit = a.image(7), water = a.image(8);
		int[] piece = { a.image(9), a.image(10), a.image(11) };
		int selected = a.image(12), cursor = a.image(13), backKey = a.image(14);
		int[] shades = { 0x50A050, 0x60A0A0, 0xA0A060, 0xA07070 };
		for (int i = 0; i < 4; i++)
			png("f" + i, shades[i], 16, 9);
		png("g", 0x306030, 8, 3);
		png("h", 0xF0F080, 10, 5);
		png("i", 0x3060D0, 16, 9);
		png("j", 0xF0F0F0, 24, 14);
		png("k", 0xD02020, 24, 14);
		png("l", 0x202020, 24, 14);
		png("m", 0xF0C000, 8, 6);
		png("n", 0xFF40FF, 16, 9);
		png("o", 0xC0C0C0, 10, 6);

		int[] tile = { tiles, a.sprite(tiles, 0, 0, 16, 9), 0, 0 };
		int[] mark2 = { kind2, a.sprite(kind2, 0, 0, 8, 3), 4, 3 };
		int[] light = { lit, a.sprite(lit, 0, 0, 10, 5), 3, 2 };
		int[][] full = new int[3][], small = new int[3][], icon = new int[3][];
		for (int p = 0; p < 3; p++) {
			full[p] = new int[] { piece[p], a.sprite(piece[p], 0, 0, 8, 6), 4, 1 };
			small[p] = new int[] { piece[p], a.sprite(piece[p], 0, 0, 4, 3), 6, 2 };
			icon[p] = new int[] { piece[p], a.sprite(piece[p], 0, 0, 24, 14), 0, 0 };
		}
		// Section 0 shows a tile alone, with the kind-2 mark, with the light, or with both.
		a.section(16, frame(tile), frame(tile, mark2), frame(tile, light), frame(tile, mark2, light));
		int[][][] ripple = new int[5][][];
		for (int f = 0; f < 5; f++) {
			// drop runs 0, 1, 2, 1, 0: the water sprite loses drop rows and moves down as many, so
			// its bottom stays on the tile's.
			int drop = f < 3 ? f : 4 - f;
			ripple[f] = frame(new int[] { water, a.sprite(water, 0, 0, 16, 9 - drop), 0, drop });
		}
		a.section(16, ripple);
		a.section(16, frame(tile, full[0]), frame(tile, full[1]), frame(tile, full[2]),
				frame(tile, new int[] { selected, a.sprite(selected, 0, 0, 8, 6), 4, 1 }));
		int across = a.sprite(cursor, 0, 0, 16, 1), down = a.sprite(cursor, 0, 0, 1, 9);
		int across2 = a.sprite(cursor, 0, 0, 14, 1), down2 = a.sprite(cursor, 0, 0, 1, 7);
		a.section(16, frame(new int[] { cursor, across, 0, 0 }, new int[] { cursor, across, 0, 8 }, new int[] { cursor, down, 0, 0 },
				new int[] { cursor, down, 15, 0 }), frame(new int[] { cursor, across2, 1, 1 }, new int[] { cursor, across2, 1, 7 },
				new int[] { cursor, down2, 1, 1 }, new int[] { cursor, down2, 14, 1 }));
		// Sections 4 to 6 take a player's piece from small to full, and 7 to 9 take it from full
		// to small to an empty frame.
		for (int p = 0; p < 3; p++)
			a.section(16, frame(small[p]), frame(full[p]));
		for (int p = 0; p < 3; p++)
			a.section(16, frame(full[p]), frame(small[p]), frame());
		// 10 = 2 over 1, 11 = 3 over 1, 12 = 1 over 2, 13 = 3 over 2, 14 = 1 over 3, 15 = 2 over 3
		int[][] converts = { { 1, 0 }, { 2, 0 }, { 0, 1 }, { 2, 1 }, { 0, 2 }, { 1, 2 } };
		// Frames show c[1]'s piece, then that piece with c[0]'s small one drawn over it, then
		// c[0]'s full piece.
		for (int[] c : converts)
			a.section(16, frame(full[c[1]]), frame(full[c[1]], small[c[0]]), frame(full[c[0]]));
		a.section(24, frame(icon[0]), frame(icon[1]), frame(icon[2]));
		a.section(10, frame(new int[] { backKey, a.sprite(backKey, 0, 0, 10, 6), 0, 0 }));

		Rec levels = new Rec();
		boolean[] seen = new boolean[12];
		for (int n = 0; n < 36; n++) {
			byte[] cells = level(n);
			// Each level is a 0 byte, width 10 and height 10, then 100 cells; all 36 levels go
			// into one table-1 record.
			levels.b(0).b(10).b(10);
			for (byte c : cells) {
				levels.b(c);
				seen[c] = true;
			}
		}
		for (boolean b : seen)
			if (!b)
				throw new IllegalStateException("a cell code appears in no level");
		a.add(1, levels.bytes());
		a.add(5, new Rec().s(W).s(H).bytes());
		write("a.l", a.build());
	}

	/**
	 * Level n: a square of side 3 + n / 5 in the middle of the board, tiles of kind 1 and 2 as a
	 * checkerboard, water from level 6 and holes from level 12 on a pattern of n; player 1 in the
	 * top left corner with the cursor beside it, player 2 in the opposite corner, player 3 in the
	 * top right corner on every third level. Every tile can be reached from a piece.
	 */
	static byte[] level(int n) {
		// For n = 12, side is 5 and corner 2, so the square spans cells 2 to 6; at n = 35 the side
		// is 10 and fills the board.
		int side = 3 + n / 5, corner = (10 - side) / 2;
		byte[] cells = new byte[100];
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++) {
				// The 2-by-2 block in each corner of the square takes no water or hole, so the
				// pieces and the cursor placed there stay on tiles.
				boolean nearCorner = (x < 2 || x >= side - 2) && (y < 2 || y >= side - 2);
				// kind 0 or 5 shifts each code: empty tiles are 4 or 9, pieces 1 to 3 or 6 to 8,
				// and the cursor 5 or 10; 11 is water and 0 a hole.
				int kind = (x + y + n) % 2 == 0 ? 0 : 5;
				int code = 4 + kind;
				if (!nearCorner && n >= 6 && (x * 3 + y * 7 + n) % 11 == 0)
					code = 11;
				else if (!nearCorner && n >= 12 && (x * 5 + y * 3 + n) % 13 == 0)
					code = 0;
				else if (x == 0 && y == 0)
					code = 1 + kind;
				else if (x == side - 1 && y == side - 1)
					code = 2 + kind;
				else if (n % 3 == 2 && x == side - 1 && y == 0)
					code = 3 + kind;
				else if (x == 1 && y == 0)
					code = 5 + kind;
				cells[(y + corner) * 10 + x + corner] = (byte) code;
			}
		// Every tile must be reachable from a piece by steps of the twelve-cell reach.
		boolean[] reached = new boolean[100];
		java.util.ArrayDeque<Integer> todo = new java.util.ArrayDeque<>();
		int tileCount = 0;
		for (int i = 0; i < 100; i++) {
			int c = cells[i];
			if (c != 0 && c != 11)
				tileCount++;
			if (c == 1 || c == 2 || c == 3 || c == 6 || c == 7 || c == 8) {
				reached[i] = true;
				todo.add(i);
			}
		}
		int count = todo.size();
		while (!todo.isEmpty()) {
			int i = todo.poll();
			for (int dy = -2; dy <= 2; dy++)
				for (int dx = -2; dx <= 2; dx++) {
					int x = i % 10 + dx, y = i / 10 + dy;
					// The reach is the eight neighbours plus the four cells two away in a straight
					// line, such as (2, 0); (2, 1) is left out.
					boolean reach = Math.max(Math.abs(dx), Math.abs(dy)) == 1 || Math.abs(dx + dy) == 2 && (dx == 0 || dy == 0);
					if (!reach)
						continue;
					if (x < 0 || y < 0 || x > 9 || y > 9)
						continue;
					int c = cells[y * 10 + x];
					if (c != 0 && c != 11 && !reached[y * 10 + x]) {
						reached[y * 10 + x] = true;
						todo.add(y * 10 + x);
						count++;
					}
				}
		}
		// count includes the starting pieces, so it equals tileCount only when every tile, the
		// cursor start included, was reached.
		if (count != tileCount)
			throw new IllegalStateException("level " + n + " has a tile out of reach");
		return cells;
	}
}
