/*
 * Choosing new game with saved progress at level 2 deletes that store and the music player, then
 * passes through screen 5, the level caption and the waves before play begins at level 1 with
 * score 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest extends Phone {

	@Test
	public void newGameDropsStoredProgressAndStartsLevelOne() throws Exception {
		menu(42, "rec_ints", ints(2, 500, 0, 0, 0));
		until("music", () -> music().getState() == Player.STARTED);
		// A saved game puts the cursor on continue, row 1, so 2 moves it up to new game.
		c.keyPressed(50);
		c.keyPressed(53);
		assertEquals(5, i("screen"));
		assertNull(records("rec_ints"));
		assertNull(music());
		until("the level caption", () -> b("levelTextDrawn"));
		until("the waves", () -> b("transitioning"));
		until("play", () -> i("state") == 0);
		assertEquals(1, i("level"));
		assertEquals(0, i("score"));
		until("the drop-in", () -> b("movementEnabled"));
	}
}
