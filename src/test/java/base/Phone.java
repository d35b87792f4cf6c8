package base;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import base.ui.LevelScene;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode, with in-memory record stores,
 * and presses keys through the emulator's own event queue.
 */
class Phone {

	static GameView view;

	/**
	 * Starts the MIDlet as the host does, with the given saved record or none. The emulator is
	 * launched once; each start after that puts back what a fresh class load would hold.
	 */
	static GameView start(byte[] saved) throws Exception {
		if (view == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "base.gameMIDlet" });
			awaitView();
		}
		MIDletBridge.getMIDletAccess().destroyApp(true);
		LevelScene.levelType = GameView.loadState;
		GameView.screen = 1;
		GameView.running = false;
		setRecord(saved);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return awaitView();
	}

	private static GameView awaitView() throws Exception {
		final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		await(new Check() {
			public boolean ok() {
				return Display.getDisplay(midlet).getCurrent() instanceof GameView && GameView.running;
			}
		});
		view = (GameView) Display.getDisplay(midlet).getCurrent();
		// The title has been drawn once its counters are read.
		await(new Check() {
			public boolean ok() {
				return view.state != null && view.state.lastScreen == 1 && !view.state.needsInit;
			}
		});
		return view;
	}

	/** Starts with the given record and leaves the title for the main menu. */
	static GameView mainMenu(byte[] saved) throws Exception {
		start(saved);
		press('7');
		assertEquals(3, GameView.screen);
		return view;
	}

	static GameView start() throws Exception {
		return start(null);
	}

	static void setRecord(byte[] data) throws Exception {
		try {
			RecordStore.deleteRecordStore(GameView.recordStoreName);
		} catch (Exception e) {
		}
		if (data != null) {
			RecordStore rs = RecordStore.openRecordStore(GameView.recordStoreName, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		}
	}

	static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore(GameView.recordStoreName, true);
		byte[] data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}

	/** Presses each key and lets a few frames pass. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			Thread.sleep(250);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void await(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	static void awaitScreen(final int screen) throws Exception {
		await(new Check() {
			public boolean ok() {
				return GameView.screen == screen;
			}
		});
	}

	static final int RIGHT = -4, LEFT = -3, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
