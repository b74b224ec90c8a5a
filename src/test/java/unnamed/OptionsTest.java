/*
 * Toggles each option row in turn and checks that every change is written to rec_bool at once,
 * then relaunches with that store and reads the flags back. The # answer to the prompt gives the
 * starting state of music and sound off, vibration on and blood off.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest extends Phone {

	@Test
	public void eachToggleIsStoredAndLoadedAtTheNextLaunch() throws Exception {
		menu(35);
		down(2);
		c.keyPressed(53);
		assertEquals(1, i("screen"));
		String[] flags = { "musicOn", "soundOn", "vibrationOn", "bloodOn" };
		boolean[] on = { false, false, true, false };
		for (int row = 0; row < 4; row++) {
			assertEquals(row, i("optionIndex"));
			c.keyPressed(53);
			on[row] = !on[row];
			assertEquals(on[row], b(flags[row]));
			assertArrayEquals(settings(on[0], on[1], on[2], on[3], 0), records("rec_bool"));
			// 8 moves to the next row; on the last row it stays at 3.
			c.keyPressed(56);
		}
		assertEquals(3, i("optionIndex"));
		c.keyPressed(35);
		assertEquals(0, i("screen"));
		// The toggle turned music on, so leaving the options starts the player.
		until("music", () -> music().getState() == Player.STARTED);
		byte[][] stored = records("rec_bool");
		launch("rec_bool", stored);
		prompt();
		assertTrue(b("musicOn"));
		assertTrue(b("soundOn"));
		assertFalse(b("vibrationOn"));
		assertTrue(b("bloodOn"));
	}
}
