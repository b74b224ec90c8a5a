/*
 * Launches the MIDlet and checks that it opens on screen 7, and that once the sound prompt is up
 * level 1 is already built behind it, with the prompt's text drawn over the scenery.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends Phone {

	@Test
	public void launchBuildsLevelOneAndAsksForSound() throws Exception {
		launch();
		assertEquals(7, i("screen"));
		prompt();
		assertNull(get("logoImages"));
		assertEquals(1, i("level"));
		assertTrue(b("levelInitDone"));
		assertEquals(-5, i("playerY"));
		hold();
		step(1);
		// The first glyph of "enable sound" stands at 28, 60 on the level's scenery.
		assertEquals(0xffffff, pixel(screen, 28, 60));
		assertEquals(0x2060a0, pixel(screen, 2, 60));
	}
}
