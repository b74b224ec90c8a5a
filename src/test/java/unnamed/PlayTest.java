/*
 * Plays frames one at a time on a held, calm scene and checks movement, eating, dying and pickups,
 * reading the canvas's fields and pixels from the stepped frame. Keys 6 and 4 swim right and left
 * and scroll two scenery layers at different rates, while 2 swims up; each motion stops at an
 * edge. PICKUP is the colour that a pickup's mark in the top row is checked against.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Phone {

	static final int PICKUP = 0xffe040;

	@Test
	public void numberKeysSwimScrollTheSceneryAndStopAtTheEdges() throws Exception {
		play(35);
		hold();
		calm();
		c.keyPressed(54);
		step(1);
		assertEquals(1, i("moveSteps"));
		// One frame of holding 6 puts the far layer at -68 and the near layer at -66.
		assertEquals(-68, at("bgFarX", 0));
		assertEquals(-66, at("bgNearX", 0));
		assertEquals(82, ((int[][]) get("obstacles"))[3][1]);
		step(3);
		assertEquals(4, i("moveSteps"));
		step(40);
		// The far layer stops at -128, and after that the fish swims on until its right side
		// reaches the 130-wide screen's edge.
		assertEquals(-128, at("bgFarX", 0));
		int x = i("playerX");
		assertTrue(x + i("playerWidth") >= 130);
		step(3);
		assertEquals(x, i("playerX"));
		c.keyReleased(54);
		c.keyPressed(52);
		step(1);
		assertFalse(b("facingRight"));
		// Turning left moves the far layer back by 4, to -124, in one frame.
		assertEquals(-124, at("bgFarX", 0));
		c.keyReleased(52);
		// Releasing 4 stops both the player and the scenery on the next frame.
		step(1);
		assertEquals(-124, at("bgFarX", 0));
		assertEquals(0, i("playerDx"));
		c.keyPressed(50);
		step(30);
		int y = i("playerY");
		assertTrue(y <= 0);
		step(3);
		assertEquals(y, i("playerY"));
	}

	@Test
	public void touchingASmallerFishEatsItAndEnoughOfThemGrowThePlayer() throws Exception {
		play(35);
		hold();
		calm();
		set("boostActive", false);
		set("bloodOn", true);
		set("eatCount", 0);
		int score = i("score");
		int x = i("playerX");
		int y = i("playerY");
		fish(0, 0, x + 2, y + 2, 2);
		// fishTargetY 120 makes the eaten fish sink below where it was caught.
		put("fishTargetY", 0, 120);
		step(1);
		assertTrue(((boolean[]) get("fishEaten"))[0]);
		assertEquals(1, i("eatCount"));
		assertEquals(score + 10, i("targetScore"));
		// The 10 points go to targetScore, and score counts up by 1 a frame: +1 after this frame,
		// +10 after 12 more.
		assertEquals(score + 1, i("score"));
		// With bloodOn, the pixel just past the player's right edge reads 0x800000.
		assertEquals(0x800000, pixel(screen, x + i("playerWidth") + 1, y + 1));
		step(12);
		assertEquals(score + 10, i("score"));
		assertTrue(at("fishY", 0) > y + 2);
		set("eatCount", 4);
		fish(1, 0, x + 2, y + 2, 2);
		int width = i("playerWidth");
		step(2);
		assertEquals(2, i("stage"));
		assertEquals(6, i("playerFrame") & ~1);
		assertTrue(i("playerWidth") > width);
	}

	@Test
	public void aBiggerFishKillsAndASpareLifeDropsIn() throws Exception {
		play(35);
		hold();
		calm();
		set("boostActive", false);
		// A size class 1 fish on the player at stage 1 kills it.
		fish(0, 1, i("playerX") + 2, i("playerY") + 2, 2);
		step(1);
		assertTrue(b("dying"));
		// Sinking costs one life, and the next one drops in with boost active.
		stepUntil("the sinking", () -> i("lives") == 2);
		assertTrue(b("dropIn"));
		assertTrue(b("boostActive"));
		stepUntil("the drop-in", () -> b("movementEnabled"));
		assertFalse(b("dying"));
		// The top row then shows the PICKUP colour at x 16 but not at x 29.
		assertEquals(PICKUP, pixel(screen, 16, 3));
		assertNotEquals(PICKUP, pixel(screen, 29, 3));
	}

	@Test
	public void pickupsFallBubblesRiseAJellyfishDriftsAndTheScoreShows() throws Exception {
		play(35);
		hold();
		calm();
		set("boostActive", false);
		set("level", 2);
		spawnPickup();
		int y = i("bonusY");
		step(1);
		// A falling pickup moves down 4 a frame.
		assertEquals(y + 4, i("bonusY"));
		pickup(0);
		step(1);
		assertFalse(b("bonusActive"));
		assertTrue(b("boostActive"));
		// Kind 0 turns boost on and marks x 66 in the top row; kind 1 adds a life.
		assertEquals(PICKUP, pixel(screen, 66, 3));
		int lives = i("lives");
		pickup(1);
		step(1);
		assertEquals(lives + 1, i("lives"));
		stepUntil("a bubble", () -> ((boolean[]) get("bubbleActive"))[0]);
		y = at("bubbleY", 0);
		step(1);
		// Bubbles rise 3 a frame, and the jellyfish drifts 3 to the left a frame.
		assertEquals(y - 3, at("bubbleY", 0));
		stepUntil("a jellyfish", () -> b("jellyActive"));
		int x = i("jellyX");
		step(1);
		assertEquals(x - 3, i("jellyX"));
		// The score is checked as drawn at x 91 and x 119 in the top row.
		assertEquals(0xffff60, pixel(screen, 91, 3));
		assertEquals(0xffff60, pixel(screen, 119, 3));
	}
}
