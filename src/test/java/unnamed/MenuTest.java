/*
 * Walks the main menu by keys: 8 moves the cursor down, 2 moves it up, 5 or * chooses a row, and #
 * leaves a submenu or, from the menu itself, quits.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {

	@Test
	public void cursorStopsAtBothEndsAndContinueIsCovered() throws Exception {
		menu(35);
		down(9);
		// Nine presses of 8 stop at row 6, the last; the highlight moves 12 pixels a row from y
		// 22, so 22 + 6 × 12 = 94.
		assertEquals(6, i("menuIndex"));
		assertEquals(94, i("menuSelY"));
		for (int n = 0; n < 9; n++) {
			c.keyPressed(50);
		}
		assertEquals(0, i("menuIndex"));
		assertEquals(22, i("menuSelY"));
		down(1);
		// With no saved game, choosing row 1, continue, leaves the menu where it is.
		c.keyPressed(53);
		assertEquals(0, i("screen"));
		assertEquals(1, i("state"));
		hold();
		step(1);
		assertEquals(0x103050, pixel(screen, 47, 35));
		down(1);
		// * on row 2 opens screen 1, as 5 would.
		c.keyPressed(42);
		assertEquals(1, i("screen"));
	}

	@Test
	public void controlsHelpAndAboutReturnOnPound() throws Exception {
		menu(35);
		hold();
		// Rows 4 to 6 open screens 2 to 4, and # returns each one to row 0.
		for (int row = 4; row <= 6; row++) {
			down(row);
			c.keyPressed(53);
			assertEquals(row - 2, i("screen"));
			step(1);
			c.keyPressed(35);
			assertEquals(0, i("screen"));
			assertEquals(0, i("menuIndex"));
		}
	}

	@Test
	public void topScoreShowsTheStoredBest() throws Exception {
		menu(35, "rec_bool", settings(true, true, true, false, 4321));
		down(3);
		c.keyPressed(53);
		assertEquals(11, i("screen"));
		assertEquals(4321, i("bestScore"));
		c.keyPressed(35);
		assertEquals(0, i("screen"));
	}

	@Test
	public void poundQuitsAndStoresAHigherBest() throws Exception {
		menu(35);
		set("score", 55);
		// # quits the game and first stores 55 as the new best.
		c.keyPressed(35);
		assertArrayEquals(settings(false, false, true, false, 55), records("rec_bool"));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof AquaLife);
	}
}
