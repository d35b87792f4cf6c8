/*
 * Runs the menu scene through Phone: each test starts the MIDlet with a chosen saved record,
 * presses keys through the emulator, and checks GameView's static fields and the record written
 * back. The record reads as {option 0, option 1, highest unlocked level, tip shown}, and progress
 * starts at the highest level.
 */
package base;

import static base.Phone.DOWN;
import static base.Phone.FIRE;
import static base.Phone.SOFT_RIGHT;
import static base.Phone.UP;
import static base.Phone.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 6 and 13 to 15: the MIDlet in MicroEmulator's headless mode, driven by key codes. */
public class MenuTest {

	@Test
	public void startLoadsAndTheTitleMovesOnByItself() throws Exception {
		Phone.start();
		assertEquals("COPY AND JUMP", GameView.texts[0]);
		Phone.awaitScreen(3);
	}

	@Test
	public void menuKeysMoveAmongScreens() throws Exception {
		Phone.mainMenu(null);
		press(DOWN);
		assertEquals(4, GameView.screen);
		// The main screens wrap, 4, 5, then 3; below, up takes 3 to 5, '2' works as up and '5' as
		// select.
		press(DOWN, DOWN);
		assertEquals(3, GameView.screen);
		press(UP, '2');
		assertEquals(4, GameView.screen);
		press('5');
		assertEquals(9, GameView.screen);
		press(SOFT_RIGHT);
		assertEquals(4, GameView.screen);
	}

	@Test
	public void optionsToggleAndAreSaved() throws Exception {
		Phone.mainMenu(null);
		// Screen 4 selects options screen 9, and FIRE there turns option 0 from 1 to 0.
		press(DOWN, FIRE, FIRE);
		assertEquals(9, GameView.screen);
		assertEquals(0, GameView.options[0]);
		press(DOWN, FIRE);
		assertEquals(16, GameView.screen);
		assertEquals(0, GameView.options[1]);
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, Phone.record());
		// Still set after a restart.
		Phone.start(Phone.record());
		assertEquals(0, GameView.options[0]);
		assertEquals(0, GameView.options[1]);
	}

	@Test
	public void resetClearsProgressAndLandsOnScreen4() throws Exception {
		Phone.mainMenu(new byte[] { 1, 1, 5, 1 });
		assertEquals(5, GameView.maxLevel);
		// From screen 9, up wraps to 17, the row whose select clears progress.
		press(DOWN, FIRE, UP);
		assertEquals(17, GameView.screen);
		press(FIRE);
		assertEquals(4, GameView.screen);
		assertEquals(0, GameView.maxLevel);
		assertEquals(0, GameView.progress);
		assertArrayEquals(new byte[] { 1, 1, 0, 0 }, Phone.record());
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		Phone.mainMenu(null);
		// Up from 3 wraps to 5, whose select ends the MIDlet.
		press(UP, FIRE);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet);
	}

	@Test
	public void levelSelectShowsTheTipOnceAndStepsWithinUnlocked() throws Exception {
		Phone.mainMenu(null);
		// With no record the tip, screen 19, comes first and is marked shown at once; any key,
		// here '7', then opens level select.
		press(FIRE);
		assertEquals(19, GameView.screen);
		assertEquals(1, Phone.record()[3]);
		press('7');
		assertEquals(11, GameView.screen);
		press(UP);
		assertEquals(0, GameView.progress);
		press(SOFT_RIGHT, FIRE);
		assertEquals(11, GameView.screen);

		Phone.mainMenu(new byte[] { 1, 1, 2, 1 });
		press(FIRE);
		assertEquals(11, GameView.screen);
		// Progress starts at the highest level, 2; down stops at 0 and up stops at 2.
		press(DOWN, DOWN, DOWN);
		assertEquals(0, GameView.progress);
		press(UP, UP, UP);
		assertEquals(2, GameView.progress);
	}

	@Test
	public void savedProgressLoadsOrFallsBackToDefaults() throws Exception {
		Phone.start(new byte[] { 0, 1, 3, 1 });
		assertEquals(0, GameView.options[0]);
		assertEquals(1, GameView.options[1]);
		assertEquals(3, GameView.maxLevel);
		assertEquals(3, GameView.progress);
		assertEquals(1, GameView.tipShown);
		// A record shorter than four bytes is dropped whole, its level byte included.
		Phone.start(new byte[] { 0, 0, 3 });
		assertEquals(1, GameView.options[0]);
		assertEquals(1, GameView.options[1]);
		assertEquals(0, GameView.maxLevel);
		assertEquals(0, GameView.tipShown);
	}

	@Test
	public void cheatCodeOpensAllLevelsWithoutSaving() throws Exception {
		Phone.mainMenu(null);
		// After this sequence, not even the option toggled below is saved.
		press('8', '1', '5', '0', '7', '3');
		assertEquals(35, GameView.maxLevel);
		assertEquals(9, GameView.screen);
		press(FIRE);
		assertEquals(0, GameView.options[0]);
		assertNull(Phone.record());
	}

	@Test
	public void fontsDrawWithAnchorsAndWrapAtSpaces() throws Exception {
		Phone.start();
		Image image = Image.createImage(176, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 20);
		GameView.fonts[1].drawText(g, "PLAY", 88, 2, Graphics.HCENTER | Graphics.TOP);
		int[] row = new int[176 * 20];
		image.getRGB(row, 0, 176, 0, 0, 176, 20);
		int left = 176, right = -1;
		for (int i = 0; i < row.length; i++)
			if ((row[i] & 0xffffff) != 0) {
				left = Math.min(left, i % 176);
				right = Math.max(right, i % 176);
			}
		assertTrue(right > left);
		// The lit columns' midpoint must fall within 2 pixels of x 88, where HCENTER puts the
		// text's middle.
		assertTrue(Math.abs((left + right) / 2 - 88) <= 2);
		// drawWrapped returns the number of lines drawn: texts[2] fits on one line in 160 pixels,
		// while texts[11] needs at least three.
		assertEquals(1, Phone.view.state.drawWrapped(g, GameView.texts[2], 1, 88, 0, 17, 160, 2));
		assertTrue(Phone.view.state.drawWrapped(g, GameView.texts[11], 1, 88, 0, 17, 160, 2) >= 3);
		// Each word of "COPY AND JUMP" is wider than 10 pixels, so each stands on a line of its own.
		assertEquals(3, Phone.view.state.drawWrapped(g, GameView.texts[0], 1, 88, 0, 17, 10, 2));
	}
}
