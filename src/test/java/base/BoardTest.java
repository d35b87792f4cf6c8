/*
 * Drives BoardView inside the running MIDlet: each test enters a level through Phone, and most
 * then swap in a small board built from text rows, so each rule is checked on a known layout.
 * Private fields are read and set by reflection. Once play has stopped the game's loop, moves
 * advance only as finishMove and settle paint frames on an off-screen Graphics. Boards are indexed
 * [y][x], the cursor is {x, y}, and player 1 is turn 0.
 */
package base;

import static base.GameView.actionDown;
import static base.GameView.actionLeft;
import static base.GameView.actionRight;
import static base.GameView.actionSelect;
import static base.GameView.actionUp;
import static base.Phone.DOWN;
import static base.Phone.FIRE;
import static base.Phone.LEFT;
import static base.Phone.RIGHT;
import static base.Phone.SOFT_RIGHT;
import static base.Phone.UP;
import static base.Phone.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import base.ui.LevelScene;

/** Jobs 7 to 12 and 17, then the board rules they rest on. */
public class BoardTest {

	/**
	 * Climbs from the object's class through its superclasses until one declares the field, so
	 * inherited private fields can be read too.
	 */
	static Object get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true)
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
	}

	/** Hands actions to the board as GameView does, each with a key code that gives it. */
	static void act(BoardView b, int... actions) {
		// The action value indexes this array, pairing action 0 with RIGHT up to action 4 with
		// FIRE; unlike press, keyPressed is called directly, with no event queue and no pause.
		int[] codes = { RIGHT, LEFT, UP, DOWN, FIRE };
		for (int a : actions)
			b.keyPressed(a, codes[a]);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static BoardView board() throws Exception {
		return (BoardView) get(Phone.view, "board");
	}

	static byte piece(BoardView b, int x, int y) throws Exception {
		return ((byte[][]) get(b, "pieces"))[y][x];
	}

	static int count(BoardView b, int player) throws Exception {
		int n = 0;
		for (byte[] row : (byte[][]) get(b, "pieces"))
			for (byte p : row)
				if (p == player)
					n++;
		return n;
	}

	static byte[] cursor(BoardView b) throws Exception {
		return (byte[]) get(b, "cursor");
	}

	/** Starts with the record given, past the tip, and starts the level chosen in level select. */
	static BoardView enterLevel(byte[] saved) throws Exception {
		Phone.mainMenu(saved);
		// The record's last byte 1 skips the tip, so the first FIRE opens level select and the
		// second starts the level at the chosen progress.
		press(FIRE, FIRE);
		assertEquals(GameView.boardScene, LevelScene.levelType);
		return board();
	}

	/**
	 * A level record from rows of cells: 1, 2, 3 pieces, '.' an empty tile, 'c' the cursor start,
	 * '~' water; the rest of the 10x10 board is holes.
	 */
	static byte[] level(String... rows) {
		byte[] data = new byte[103];
		data[1] = 10;
		data[2] = 10;
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				data[3 + y * 10 + x] = (byte) "#123.c~".indexOf(rows[y].charAt(x));
		for (int i = 3; i < 103; i++)
			if (data[i] == 6)
				data[i] = 11;
		return data;
	}

	/**
	 * Puts a board of the given rows in the game, in place of the level's, and holds the game's own
	 * frame loop, so that the test draws each frame itself.
	 */
	static BoardView play(String... rows) throws Exception {
		BoardView b = new BoardView(Phone.view, level(rows));
		// The loop is stopped and given a pause before the board is swapped, so that frames come
		// only from finishMove and settle.
		GameView.running = false;
		Thread.sleep(150);
		set(Phone.view, "board", b);
		if (G == null)
			G = Image.createImage(176, 220).getGraphics();
		return b;
	}

	static Graphics G;

	/**
	 * Draws frames until player 1's move has played: the next player's move is then queued, in the
	 * same frame, but none of it is played yet.
	 */
	static void finishMove(BoardView b) throws Exception {
		for (int i = 0; i < 300 && (Integer) get(b, "queueSize") != 0 && (Integer) get(b, "turn") == 0; i++)
			b.paint(G, 88, 126);
	}

	/** Draws frames until it is player 1's turn again, or the level is over. */
	static void settle(BoardView b) throws Exception {
		// Goes on while no result is set and a move is queued, another player holds the turn, or a
		// turn change is pending; 300 frames at most.
		for (int i = 0; i < 300 && b.result == 0 && ((Integer) get(b, "queueSize") != 0
				|| (Integer) get(b, "turn") != 0 || (Boolean) get(b, "pendingTurn")); i++)
			b.paint(G, 88, 126);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startingALevelBuildsItsBoard() throws Exception {
		BoardView b = enterLevel(new byte[] { 1, 1, 0, 1 });
		// Level 0 has side 3 + 0 / 5 = 3 and corner (10 - 3) / 2 = 3, so its corner pieces land at
		// (3, 3) and (5, 5), and the cursor, beside player 1, at (4, 3).
		assertEquals(1, piece(b, 3, 3));
		assertEquals(2, piece(b, 5, 5));
		assertArrayEquals(new byte[] { 4, 3 }, cursor(b));
	}

	@Test
	public void yourMoveSelectsCopiesAndConverts() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		BoardView b = play("1c...", "..2..", ".....", ".....", "....2");
		// LEFT puts the cursor on the piece at (0, 0) and FIRE selects it, lighting its neighbour
		// (1, 0) with 2; a second FIRE on the piece drops the selection.
		press(LEFT, FIRE);
		assertEquals(2, ((byte[][]) get(b, "highlights"))[0][1]);
		press(FIRE);
		assertEquals(0, ((byte[][]) get(b, "highlights"))[0][1]);
		// Select again, step right and copy to (1, 0), which turns player 2's piece at (2, 1)
		// beside it; (4, 4) is untouched because finishMove stops before player 2 plays.
		press(FIRE, RIGHT, FIRE);
		finishMove(b);
		assertEquals(1, piece(b, 0, 0));
		assertEquals(1, piece(b, 1, 0));
		assertEquals(1, piece(b, 2, 1));
		assertEquals(2, piece(b, 4, 4));
	}

	@Test
	public void eachComputerPlayerAnswers() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		BoardView b = play("1c.......3", "..........", "..........", "..........", "..........", "..........",
				"..........", "..........", "..........", ".........2");
		press(LEFT, FIRE, RIGHT, FIRE);
		settle(b);
		assertEquals(2, count(b, 1));
		assertEquals(2, count(b, 2));
		assertEquals(2, count(b, 3));
	}

	@Test
	public void keyZeroTurnsTheViewAndKeysFollowIt() throws Exception {
		BoardView b = enterLevel(new byte[] { 1, 1, 0, 1 });
		// After one turn of the view, RIGHT moves the cursor down a row, from (4, 3) to (4, 4);
		// four turns bring rotation back to 0.
		press('0', RIGHT);
		assertEquals(1, get(b, "rotation"));
		assertArrayEquals(new byte[] { 4, 4 }, cursor(b));
		press('0', '0', '0');
		assertEquals(0, get(b, "rotation"));
	}

	@Test
	public void aWinUnlocksTheNextLevelAndALossDoesNot() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		BoardView b = play("1c2");
		press(LEFT, FIRE, RIGHT, FIRE);
		settle(b);
		assertEquals(1, b.result);
		press(FIRE);
		assertEquals(1, GameView.maxLevel);
		assertEquals(1, Phone.record()[2]);
		Phone.awaitScreen(11);
		assertEquals(GameView.menuScene, LevelScene.levelType);

		b = enterLevel(new byte[] { 1, 1, 0, 1 });
		b = play("1c2", "...", "222");
		press(LEFT, FIRE, RIGHT, FIRE);
		settle(b);
		assertEquals(-1, b.result);
		press(FIRE);
		assertEquals(0, GameView.maxLevel);
		assertEquals(0, Phone.record()[2]);
		Phone.awaitScreen(11);
	}

	@Test
	public void aWinAtLevel35ResetsProgressAndShowsScreen21() throws Exception {
		enterLevel(new byte[] { 1, 1, 35, 1 });
		assertEquals(35, GameView.progress);
		BoardView b = play("1c2");
		press(LEFT, FIRE, RIGHT, FIRE);
		settle(b);
		press(FIRE);
		Phone.awaitScreen(21);
		assertArrayEquals(new byte[] { 1, 1, 0, 0 }, Phone.record());
	}

	@Test
	public void theRightSoftKeyLeavesForTheTitle() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		press(SOFT_RIGHT);
		assertEquals(1, GameView.screen);
		assertEquals(GameView.menuScene, LevelScene.levelType);
		assertTrue(GameView.running);
	}

	@Test
	public void destroyAppEndsTheMIDlet() throws Exception {
		Phone.start();
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet);
	}

	// ---------------------------------------------------------------- rules

	/** Loads LevelScene afresh, with resource streams that hand over at most 100 bytes a read. */
	static class Trickle extends ClassLoader {
		Trickle() {
			super(LevelScene.class.getClassLoader());
		}

		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only LevelScene is defined here, from its own class file, so a lookup through that
			// class reaches this loader's getResourceAsStream; every other class comes from the
			// parent.
			if (!name.equals(LevelScene.class.getName()))
				return super.loadClass(name, resolve);
			try {
				byte[] b = Files.readAllBytes(Paths.get(getParent().getResource(name.replace('.', '/') + ".class").toURI()));
				return defineClass(name, b, 0, b.length);
			} catch (Exception e) {
				throw new ClassNotFoundException(name, e);
			}
		}

		public InputStream getResourceAsStream(String name) {
			return new FilterInputStream(getParent().getResourceAsStream(name)) {
				public int read(byte[] b, int off, int len) throws IOException {
					// Caps every read at 100 bytes, so code that expects one read to fill its
					// buffer sees only part of the file.
					return super.read(b, off, Math.min(len, 100));
				}
			};
		}
	}

	@Test
	public void aLevelFileIsReadWholeWhenItsStreamGivesItInParts() throws Exception {
		// This LevelScene is a different class from the one the test compiled against, so it is
		// reached by reflection, not by a cast.
		Object scene = new Trickle().loadClass(LevelScene.class.getName()).getConstructor(String.class).newInstance("a.l");
		byte[] read = (byte[]) scene.getClass().getMethod("readFile", String.class).invoke(scene, "a.l");
		byte[] file = Files.readAllBytes(Paths.get(LevelScene.class.getResource("/a.l").toURI()));
		assertArrayEquals(file, Arrays.copyOf(read, file.length));
	}

	@Test
	public void theCursorPassesOverWaterAndStopsAtHolesAndEdges() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		BoardView b = play("c~.#.");
		act(b, actionRight);
		// Row 0 has water at x 1 and a hole at x 3, and every other row is holes: RIGHT crosses
		// the water to x 2, then the hole, the edge and row 1 stop RIGHT, UP and DOWN.
		assertArrayEquals(new byte[] { 2, 0 }, cursor(b));
		act(b, actionRight, actionUp, actionDown);
		assertArrayEquals(new byte[] { 2, 0 }, cursor(b));
		act(b, actionLeft);
		assertArrayEquals(new byte[] { 0, 0 }, cursor(b));
	}

	@Test
	public void theReachIsTheTwelveFreeTilesAround() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		BoardView b = play("..#..", ".....", "~c1.2", ".....", ".....");
		act(b, actionRight, actionSelect);
		byte[][] lit = (byte[][]) get(b, "highlights");
		int n = 0;
		for (byte[] row : lit)
			for (byte l : row)
				n += l / 2;
		// Player 1's piece is at (2, 2); of its twelve cells, the hole (2, 0), the water (0, 2)
		// and player 2's piece (4, 2) stay unlit, leaving 9, while (0, 0), two away diagonally,
		// lies outside the reach.
		assertEquals(9, n);
		assertEquals(0, lit[0][2] + lit[2][0] + lit[2][4] + lit[0][0]);
	}

	@Test
	public void aJumpEmptiesItsSourceAndConvertsOnlyTouchingPieces() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		BoardView b = play("1c..2", "...2.", "....2");
		act(b, actionLeft, actionSelect, actionRight, actionRight, actionSelect);
		finishMove(b);
		assertEquals(0, piece(b, 0, 0));
		assertEquals(1, piece(b, 2, 0));
		assertEquals(1, piece(b, 3, 1));
		assertEquals(2, piece(b, 4, 0));
		assertEquals(2, piece(b, 4, 2));
	}

	@Test
	public void aPlayerWhoCannotMoveIsSkipped() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		// Holes wall player 2 in at (9, 9) and leave player 3 at (9, 0) only the copy to (8, 0).
		BoardView b = play("1c.....#.3", "........##", ".........#", "..........", "..........", "..........",
				"..........", ".........#", "........##", ".......##2");
		act(b, actionLeft, actionSelect, actionRight, actionSelect);
		finishMove(b);
		// Player 3's only move, a copy, is queued once.
		assertEquals(1, get(b, "queueSize"));
		settle(b);
		assertEquals(2, count(b, 1));
		assertEquals(1, count(b, 2));
		assertEquals(2, count(b, 3));
		assertEquals(0, get(b, "turn"));
	}

	@Test
	public void whenNoOtherPlayerCanMoveTheMoverTakesTheEmptyCells() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		// Holes at x 5 and 6 shut player 2 in, so after player 1's copy the empty cells up to x 4
		// go to player 1, five in all.
		BoardView b = play("1c...##2");
		act(b, actionLeft, actionSelect, actionRight, actionSelect);
		settle(b);
		assertEquals(5, count(b, 1));
		assertEquals(1, b.result);
	}

	@Test
	public void aFullBoardIsWonOnlyWithMorePiecesThanEachOpponent() throws Exception {
		enterLevel(new byte[] { 1, 1, 0, 1 });
		// The copy to (1, 0) turns (2, 0), which fills the board at three pieces each; equal
		// counts end in a loss.
		BoardView b = play("1c2", "###", "222");
		act(b, actionLeft, actionSelect, actionRight, actionSelect);
		settle(b);
		assertEquals(3, count(b, 1));
		assertEquals(-1, b.result);
	}
}
