/*
 * Checks the pause menu: # during play or hideNotify pauses with the cursor on continue and saves
 * a higher best score, 5 on continue resumes play unchanged, and with saved progress the launch
 * lands in this menu and continue loads that level through screen 5.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends Phone {

	/**
	 * Paused means the menu screen in menu state with the cursor on row 1.
	 */
	static void paused() throws Exception {
		assertEquals(1, i("state"));
		assertEquals(0, i("screen"));
		assertTrue(b("paused"));
		assertEquals(1, i("menuIndex"));
	}

	@Test
	public void poundOrHidingPausesAndStoresAHigherBest() throws Exception {
		play(35);
		set("score", 77);
		c.keyPressed(35);
		paused();
		assertArrayEquals(settings(false, false, true, false, 77), records("rec_bool"));
		c.keyPressed(53);
		assertEquals(0, i("state"));
		// As in a game just started, where nothing is paused yet.
		set("paused", false);
		set("score", 88);
		// Being hidden pauses as # does and stores 88 as the new best.
		c.hideNotify();
		paused();
		assertArrayEquals(settings(false, false, true, false, 88), records("rec_bool"));
	}

	@Test
	public void continueResumesWhereThePauseLeftIt() throws Exception {
		play(35);
		hold();
		calm();
		step(3);
		// Position, score, stage, lives and the far scenery offset, which the five frames stepped
		// while paused must leave unchanged.
		int[] before = { i("playerX"), i("playerY"), i("score"), i("stage"), i("lives"), at("bgFarX", 0) };
		c.keyPressed(35);
		step(5);
		c.keyPressed(53);
		assertEquals(0, i("state"));
		assertTrue(b("levelInitDone"));
		assertArrayEquals(before, new int[] { i("playerX"), i("playerY"), i("score"), i("stage"), i("lives"),
				at("bgFarX", 0) });
	}

	@Test
	public void continueRestoresStoredProgress() throws Exception {
		// Saved progress makes the launch end in the paused menu.
		menu(35, "rec_ints", ints(2, 500, 0, 0, 0));
		paused();
		c.keyPressed(53);
		assertEquals(5, i("screen"));
		assertEquals(2, i("level"));
		until("play", () -> i("state") == 0 && b("movementEnabled"));
		assertEquals(2, i("level"));
		assertEquals(1, i("stage"));
		assertTrue(i("score") >= 500);
		set("score", 600);
		c.keyPressed(35);
		// rec_ints still holds 500, so pausing here leaves the saved progress unchanged.
		assertArrayEquals(ints(2, 500, 0, 0, 0), records("rec_ints"));
	}
}
