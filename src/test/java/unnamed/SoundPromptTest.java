/*
 * Checks both answers to the sound prompt: * turns music and sound on and starts the music player,
 * while # turns both off and leaves the player prefetched but not started after frames run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPromptTest extends Phone {

	@Test
	public void starTurnsSoundOnAndStartsTheMusic() throws Exception {
		menu(42);
		assertTrue(b("musicOn"));
		assertTrue(b("soundOn"));
		until("music", () -> music().getState() == Player.STARTED);
	}

	@Test
	public void poundTurnsSoundOff() throws Exception {
		menu(35);
		hold();
		step(2);
		assertFalse(b("musicOn"));
		assertFalse(b("soundOn"));
		assertEquals(Player.PREFETCHED, music().getState());
	}
}
