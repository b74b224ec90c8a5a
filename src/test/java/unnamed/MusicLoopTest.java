/*
 * Feeds player events straight to the canvas's playerUpdate: a STARTED event leaves a stopped
 * player stopped, END_OF_MEDIA restarts it while music is on, and after the options turn music off
 * it no longer does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class MusicLoopTest extends Phone {

	@Test
	public void musicRestartsAtItsEndOnlyWhileMusicIsOn() throws Exception {
		menu(42);
		Player p = music();
		until("music", () -> p.getState() == Player.STARTED);
		p.stop();
		c.playerUpdate(p, PlayerListener.STARTED, null);
		assertEquals(Player.PREFETCHED, p.getState());
		c.playerUpdate(p, PlayerListener.END_OF_MEDIA, null);
		assertEquals(Player.STARTED, p.getState());
		p.stop();
		down(2);
		c.keyPressed(53);
		// The first 5 opens the options and the second toggles music, the first row there.
		c.keyPressed(53);
		c.playerUpdate(p, PlayerListener.END_OF_MEDIA, null);
		assertEquals(Player.PREFETCHED, p.getState());
	}
}
