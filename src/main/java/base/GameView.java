/*
 * Runs the game screen. A thread repaints about every frameDelay milliseconds, and render either
 * finishes start-up (config, texts, fonts, saved progress), draws the menu screen chosen by
 * screen, or paints the current level's BoardView. Key presses map to actions through keyActions
 * and go to handleAction on menus or to the board during play. Progress and options live in static
 * fields and persist as a four-byte record. Each scene switch stops the loop, reloads data into
 * the shared LevelScene and starts a new thread.
 */
package base;

import base.ui.FontRenderer;
import base.ui.GameCanvas;
import base.ui.LevelScene;
import base.ui.ResourceReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameView extends GameCanvas implements
		Runnable {

	public gameMIDlet midlet;

	/**
	 * Read by the loop thread and replaced by startLoop and stopLoop; run exits once this no
	 * longer refers to the running thread.
	 */
	private volatile Thread thread = null;
	public static final boolean debugEnabled = true;

	public static FontRenderer[] fonts = new FontRenderer[2];
	public LevelScene state;
	private BoardView board;

	public static int frameDelay = 100;
	private int[][] keyOrder = new int[][] { { 0, 1, 2, 3, 4, 5, 6 },
			{ 2, 3, 1, 0, 4, 5, 6 } };

	public static byte menuScene = 0;
	public static byte boardScene = 1;
	public static byte loadState = 2;
	public static boolean running;

	public static final int colorBlack = 0;
	public static final int colorGray = 10066329;
	public static final int colorCream = 16514011;

	/**
	 * options[0] decides whether the menu sound plays and is toggled by menu code 102; options[1]
	 * is toggled by code 103; both are saved.
	 */
	public static int[] options = new int[] { 1, 1, 0 };
	public static int rotate = 0;
	public static int progress = 0;
	public static int maxLevel = 0;
	public static int tipShown = 0;
	public static int screen = 1;
	public int selectedIndex = -1;
	public byte[] buffer = null;
	/**
	 * Key codes that, pressed in exactly this order, raise maxLevel to 35 for the session;
	 * cheatPos counts how many have matched so far.
	 */
	public int[] cheatCode = new int[] { 56, 49, 53, 48, 55, 51 };
	public int cheatPos = 0;
	public boolean cheatUnlocked = false;
	public boolean initialized = false;
	public static final String recordStoreName = "dmnt";

	public static final byte actionRight = 0;
	public static final byte actionLeft = 1;
	public static final byte actionUp = 2;
	public static final byte actionDown = 3;
	public static final byte actionSelect = 4;
	public static final byte actionSoftLeft = 5;
	public static final byte actionSoftRight = 6;

	/**
	 * Pairs of key code and action; handleKey takes the action of the last row whose code matches.
	 * Rows with code 0 are filled from the config file in initGame, using the defaults given there
	 * when a key is absent.
	 */
	private static int[][] keyActions = new int[][] { { KEY_NUM6, actionRight },
			{ KEY_NUM4, actionLeft }, { KEY_NUM2, actionUp }, { KEY_NUM8, actionDown },
			{ 0, actionRight }, { 0, actionLeft }, { 0, actionUp }, { 0, actionDown },
			{ KEY_NUM5, actionSelect }, { 0, actionSoftLeft }, { 0, actionSelect },
			{ 0, actionSoftRight }, { 0, actionSoftLeft }, { 0, actionSoftRight } };
	public static String[] texts;
	/**
	 * Rows of screen number, image slot to load and image slot to free, read by loadScreenImage.
	 */
	public static int[][] imageSlots = { { 1, 0, 3 }, { 2, 0, 3 }, { 3, 0, 3 },
			{ 4, 0, 3 }, { 5, 0, 3 }, { 6, 0, 3 }, { 7, 0, 3 }, { 11, 3, 0 },
			{ 21, 3, 0 } };

	public GameView(gameMIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Any exception while reading config, texts or fonts is swallowed, so the scene, progress and
	 * loop below are still set up with whatever was read.
	 */
	private void initGame() {
		try {
			ResourceReader r = new ResourceReader("/cfg.d", false);
			rotate = r.readInt("ISROTATE", 0);
			loadSounds("SOUND_PRIORITY");
			keyActions[9][0] = r.readInt("SOFT1", -6);
			keyActions[11][0] = r.readInt("SOFT2", -7);
			keyActions[10][0] = r.readInt("SOFT3", -5);
			keyActions[6][0] = r.readInt("KEYARROWUP", -1);
			keyActions[7][0] = r.readInt("KEYARROWDOWN", -2);
			keyActions[5][0] = r.readInt("KEYARROWLEFT", -3);
			keyActions[4][0] = r.readInt("KEYARROWRIGHT", -4);
			scaleFactor = r.readInt("STAGE", 1);
			int height = r.readInt("HEIGHT", -1);
			if (height != -1)
				screenHeight = height;
			ResourceReader tReader = new ResourceReader("/t.txt", true);
			int i;
			int n = tReader.readInt("LEN_TEXT", 0);
			texts = new String[n];
			for (i = 0; i < n; i++)
				texts[i] = tReader.readString("T" + new Integer(i).toString());
			tReader = null;
			r = null;
			loadFonts(false);
		} catch (Exception e) {
		}
		state = new LevelScene("m.n");
		loadProgress();
		playSound(0, options[0] == 1);
		// The level picker starts on the highest unlocked level.
		progress = maxLevel;
		startLoop();
	}

	private void loadFonts(boolean vertical) {
		for (int i = 0; i < fonts.length; i++) {
			fonts[i] = new FontRenderer();
			fonts[i].load(midlet, "/f" + new Integer(i).toString() + "/",
					vertical);
			fonts[i].useSystemFont = false;
		}
	}

	public void render(Graphics g) {
		try {
			g.setColor(colorBlack);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// While the scene has the loading type, each frame calls initGame, which replaces
			// state with a scene loaded from m.n.
			if (state.levelType == loadState) {
				initGame();
				return;
			}
			if (!running)
				return;
			if (state.levelType == boardScene) {
				// The board is centred in the area below a 33-pixel top band; on a 320-pixel-high
				// screen its centre y is (320 − 33) / 2 + 33 = 176.
				int yoffset = 33;
				board.paint(g, screenWidth / 2, (screenHeight - yoffset) / 2
						+ yoffset);
			} else if (state.levelType == menuScene) {
				loadScreenImage(screen);
				state.drawScreen(g, screen);
			}
		} catch (Exception e) {
		}
	}

	public void keyPressed(int key) {
		handleKey(key);
	}

	public void keyReleased(int key) {
	}

	public void handleKey(int key) {
		// If the cheat is already unlocked or the key differs from the expected one, matching
		// restarts from the first code. Because of the short-circuit, cheatPos does not advance
		// once unlocked. After six matching keys, cheatPos equals the length and unlocking
		// happens.
		if (cheatUnlocked
				|| (cheatCode[(cheatPos++)] != (key))) {
			cheatPos = 0;
		} else if (cheatPos == cheatCode.length) {
			cheatUnlocked = true;
			cheatPos = 0;
			maxLevel = 35;
		}
		int action = -1;
		for (int n = 0; n < keyActions.length; n++)
			if (keyActions[n][0] == key)
				action = keyActions[n][1];
		if (state.levelType == menuScene)
			handleAction(action);
		else if (state.levelType == boardScene) {
			// The right soft key leaves the level for menu screen 1; every other action, including
			// -1 for unmapped keys, goes to the board.
			if (action != actionSoftRight) {
				board.keyPressed(action, key);
			} else {
				running = false;
				playSound(0, options[0] == 1);
				screen = 1;
				restart();
			}
		}
	}

	/**
	 * stopLoop clears thread so the old loop ends after its current frame; the new thread then
	 * draws the reloaded menu scene.
	 */
	private void restart() {
		stopLoop();
		loadFonts(false);
		state.load("m.n");
		startLoop();
	}

	private void exitGame() {
		midlet.notifyDestroyed();
	}

	private void doNothing() {
	}

	public void startLoop() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	private void stopLoop() {
		running = false;
		thread = null;
	}

	public void run() {
		Thread t = Thread.currentThread();

		try {
			// Only the most recently stored thread keeps looping. A frame that took 30 ms waits 70
			// ms more, while one that took over 100 ms goes straight on.
			while (t == thread) {
				long start = System.currentTimeMillis();
				repaint(0, 0, screenWidth, screenHeight);

				serviceRepaints();
				long diff = System.currentTimeMillis() - start;
				if (diff < frameDelay)
					synchronized (this) {
						wait(frameDelay - diff);
					}
			}
		} catch (InterruptedException e) {
		}
	}

	private void enterLevel(int levelIndex) {
		loadLevel(levelIndex);
		playSound(0, false);
		startLoop();
	}

	/**
	 * counters holds one menu code per action, plus index 7, a code that applies to any key; 255
	 * means none. Codes below 100 are screen numbers, 100 starts the selected level, 102 and 103
	 * toggle an option, 104 resets progress and 105 exits.
	 */
	private void handleAction(int action) {
		state.repeatCount = 0;
		// On screen 11, up and down move progress within 0..maxLevel before the codes are read.
		if (screen == 11) {
			if (action == actionUp) {
				if (progress < maxLevel)
					progress += 1;
			} else if (action == actionDown)
				if (progress > 0)
					progress -= 1;
		}
		// An unmapped key, or one without a code, does nothing unless index 7 sets a screen;
		// action -1 is never used as an index because the test short-circuits.
		if ((action == -1 || state.counters[action] == 255)
				&& state.counters[7] == 255)
			return;
		if (state.counters[7] != 255)
			screen = (state.counters[7]);
		else {
			if (state.counters[action] == 100) {
				stopLoop();
				enterLevel(progress);
				return;
			}
			if (state.counters[action] == 104) {
				screen = 4;
				maxLevel = 0;
				progress = 0;
				tipShown = 0;
				cheatUnlocked = false;
				saveProgress();
			} else if (state.counters[action] == 102
					|| state.counters[action] == 103) {
				// Code 102 flips options[0] and code 103 flips options[1] between 0 and 1.
				options[(state.counters[action] - 102)] = (1 - options[(state.counters[action] - 102)]);
				saveProgress();
				playSound(0, options[0] == 1);
				return;
			} else if (state.counters[action] == 105)
				exitGame();
			else if (state.counters[action] < 100)
				if (state.counters[action] == 11 && tipShown == 0) {
					screen = 19;
					tipShown = 1;
					saveProgress();
				} else
					screen = (state.counters[action]);
		}
	}

	private void loadLevel(int levelIndex) {
		progress = levelIndex;
		state.load("a.l");
		// Level data are read from a.l into the shared scene, which is why returning to the menus
		// reloads m.n.
		board = new BoardView(this, state.extractBlock(levelIndex));
	}

	public void openLevelSelect() {
		running = false;
		playSound(0, options[0] == 1);
		screen = 11;
		restart();
		board = null;
	}

	public void completeGame() {
		maxLevel = 0;
		progress = 0;
		tipShown = 0;
		cheatUnlocked = false;
		saveProgress();
		running = false;
		playSound(0, options[0] == 1);
		screen = 21;
		restart();
		board = null;
	}

	/**
	 * Only finishing the newest unlocked level advances it: with progress and maxLevel both 4,
	 * both become 5, while replaying level 2 changes nothing. The cap is 35.
	 */
	public void unlockNextLevel() {
		if (progress == maxLevel) {
			maxLevel += 1;
			if (maxLevel > 35)
				maxLevel = 35;
			progress = maxLevel;
			saveProgress();
		}
	}

	/**
	 * Nothing is stored while the cheat is active, so its maxLevel of 35 is not saved. The record
	 * layout is options[0], options[1], maxLevel, tipShown, always in record 1, which is first
	 * added empty if the store has no records.
	 */
	private void saveProgress() {
		if (cheatUnlocked)
			return;
		int len = 0;
		byte[] data = new byte[4];
		data[(len++)] = (byte) options[0];
		data[(len++)] = (byte) options[1];
		data[(len++)] = (byte) maxLevel;
		data[(len++)] = (byte) tipShown;
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(null, 0, 0);
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed open or a missing record raises a RecordStoreException and leaves data null, so any
	 * read failure, or a record not exactly four bytes long, restores the defaults.
	 */
	private void loadProgress() {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore
					.openRecordStore(recordStoreName, true);
			try {
				data = rs.getRecord(1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
		int len = 0;
		if ((data == null) || (data.length != 4)) {
			maxLevel = 0;
			options[0] = 1;
			options[1] = 1;
			tipShown = 0;
		} else {
			options[0] = data[(len++)];
			options[1] = data[(len++)];
			maxLevel = data[(len++)];
			tipShown = data[(len++)];
		}
	}

	/**
	 * Screens without a row keep whatever images are loaded. Loading image slot 0 frees slot 3 and
	 * the reverse, so this loader holds at most one of the two. The file name is the slot's letter
	 * counted from a; for example, slot 3 reads /img/d.png.
	 */
	private void loadScreenImage(int n) {
		int index = -1;
		for (int i = 0; i < imageSlots.length; i++)
			if (imageSlots[i][0] == n) {
				index = i;
				break;
			}
		if (index == -1)
			return;
		if (state.images[(imageSlots[index][1])] != null)
			return;
		state.images[(imageSlots[index][2])] = null;
		System.gc();
		try {
			String path = "/img/" + (char) (imageSlots[index][1] + 97) + ".png";
			state.images[(imageSlots[index][1])] = Image
					.createImage(path);
		} catch (Exception e) {
		}
	}
}
