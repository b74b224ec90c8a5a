/*
 * Drives the game to its two endings, losing the last life and finishing the level at the final
 * size, and checks what each one stores and shows. Both tests start from playWithSound, a still
 * scene with sound on where frames run only when the test steps them. Each ending waits for the
 * jingle player to start before # is pressed, and a last # returns to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class EndTest extends Phone {

	/** Starts a new game with sound on, held at its first frame of play. */
	static void playWithSound() throws Exception {
		// 42, the * key, answers the sound prompt with sound on.
		play(42);
		hold();
		calm();
		set("boostActive", false);
	}

	@Test
	public void lastLifeLostEndsTheGame() throws Exception {
		playWithSound();
		// Stored progress at level 1 with score 5 is expected to be deleted once the game ends.
		store("rec_ints", ints(1, 5, 0, 0, 0));
		set("lives", 0);
		set("score", 123);
		set("targetScore", 123);
		// A size class 1 fish laid over the first-stage player kills it, and with lives at 0 that
		// death leads to screen 8.
		fish(0, 1, i("playerX") + 2, i("playerY") + 2, 2);
		stepUntil("game over", () -> i("state") == 1 && i("screen") == 8);
		// The best score 123 is saved in rec_bool with music, sound and vibration on and blood
		// off.
		assertArrayEquals(settings(true, true, true, false, 123), records("rec_bool"));
		assertNull(records("rec_ints"));
		stepUntil("the jingle", () -> ((Player) get("jinglePlayer")).getState() == Player.STARTED);
		c.keyPressed(35);
		assertEquals(0, i("screen"));
		assertEquals(0, i("menuIndex"));
	}

	@Test
	public void hundredPointsAtTheLastSizeCompleteTheLevel() throws Exception {
		playWithSound();
		set("stage", 7);
		set("finalStage", true);
		set("score", 340);
		set("targetScore", 340);
		step(1);
		// One frame after reaching the last size the goal is 340 plus 100, and 50 more frames
		// leave it at 440.
		assertEquals(440, i("levelGoalScore"));
		set("targetScore", 440);
		step(50);
		assertEquals(440, i("levelGoalScore"));
		stepUntil("the level's end", () -> i("state") == 1 && i("screen") == 9);
		assertEquals(440, i("bestScore"));
		stepUntil("the jingle", () -> ((Player) get("jinglePlayer")).getState() == Player.STARTED);
		c.keyPressed(35);
		List<Integer> shown = new ArrayList<Integer>();
		// The top-left colour of menuImages[4] is logged each time it changes; five changes end on
		// the first colour again, so the pictures run in a cycle.
		stepUntil("the pictures", () -> {
			int colour = pixel(((Image[]) get("menuImages"))[4], 0, 0);
			if (shown.isEmpty() || shown.get(shown.size() - 1) != colour) {
				shown.add(colour);
			}
			return shown.size() == 5;
		});
		assertEquals(Arrays.asList(0xff8080, 0x80ff80, 0x8080ff, 0xffff80, 0xff8080), shown);
		// After the pictures, # gives level 1 ready again from the main menu.
		c.keyPressed(35);
		assertEquals(0, i("screen"));
		assertEquals(1, i("stage"));
		assertEquals(3, i("lives"));
		assertEquals(-5, i("playerY"));
		assertTrue(b("levelInitDone"));
	}
}
