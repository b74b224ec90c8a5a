/*
 * Runs one held game for the whole class, and before each test quiet resets it: a calm scene, no
 * boost, drop-in or dying, and a Random seeded with 1 so that pickups fall the same way every run.
 * Each test sets fields directly, steps one or more frames and reads the result. The tests cover
 * who eats whom, growth thresholds, awards counting up, the five-digit score text and which pickup
 * kinds can fall.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest extends Phone {

	@BeforeClass
	public static void startPlay() throws Exception {
		play(35);
		hold();
	}

	@Before
	public void quiet() throws Exception {
		calm();
		set("boostActive", false);
		set("dropIn", false);
		set("dying", false);
		set("random", new Random(1));
	}

	@Test
	public void sizeFacingSpeedAndShieldsDecideWhoEatsWhom() throws Exception {
		// lives means both fish are left as they were, eats means the fish is eaten, and dies
		// means the player starts dying.
		final int lives = 0, eats = 1, dies = 2;
		// stage, facing right, slot (0 enters from the right, 3 from the left), fishMinStage, fish
		// speed, player speed, boost, drop-in, dying, outcome
		int[][] cases = {
			{ 1, 0, 0, 0, 2, 0, 0, 0, 0, eats },
			{ 3, 0, 0, 0, 2, 0, 0, 0, 0, lives },
			{ 3, 1, 0, 0, 2, 0, 0, 0, 0, eats },
			{ 3, 0, 3, 0, 2, 0, 0, 0, 0, eats },
			{ 3, 0, 0, 0, 2, 3, 0, 0, 0, eats },
			{ 5, 1, 0, 4, 2, 0, 0, 0, 0, eats },
			{ 4, 1, 0, 4, 2, 0, 0, 0, 0, dies },
			{ 1, 1, 0, 1, 2, 0, 0, 0, 0, dies },
			{ 1, 0, 0, 1, 3, 2, 0, 0, 0, dies },
			{ 1, 0, 0, 1, 2, 3, 0, 0, 0, lives },
			{ 1, 1, 0, 1, 2, 0, 1, 0, 0, lives },
			{ 2, 1, 0, 0, 2, 0, 1, 1, 0, lives },
			{ 2, 1, 0, 0, 2, 0, 0, 0, 1, lives },
		};
		// At stage 3 facing left, a class 0 fish from slot 0 is left alone, yet facing right, slot
		// 3 or moveSteps 3 each lets the player eat it. A class 1 fish faster than the player
		// kills it and a slower one does not, and boost, drop-in and dying each shield the player.
		for (int n = 0; n < cases.length; n++) {
			int[] k = cases[n];
			// quiet runs again for each case, because a case may leave a fish eaten or the player
			// dying.
			quiet();
			set("stage", k[0]);
			set("facingRight", k[1] == 1);
			set("moveSteps", k[5]);
			set("boostActive", k[6] == 1);
			set("dropIn", k[7] == 1);
			set("dying", k[8] == 1);
			set("playerX", 60);
			set("playerY", 40);
			// The fish sits 2 right of and 2 below the player at 60, 40, so the two overlap.
			fish(k[2], k[3], 62, 42, k[4]);
			step(1);
			// A case that starts with dying set can only count as lives, since dies counts only a
			// new death.
			int outcome = ((boolean[]) get("fishEaten"))[k[2]] ? eats : b("dying") && k[8] == 0 ? dies : lives;
			assertEquals("case " + n, k[9], outcome);
		}
	}

	@Test
	public void thePlayerGrowsOnceEatenFishPassEachThreshold() throws Exception {
		set("stage", 1);
		set("playerFrame", 2);
		set("stageThreshold", 4);
		set("eatCount", 4);
		// eatCount equal to the threshold of 4 does not grow the player; growth needs eatCount
		// above it.
		step(1);
		assertEquals(1, i("stage"));
		// Each growth adds 4 to playerFrame until the last, 25, and the thresholds rise by 2, 3, 4
		// and 5; the last stage keeps 19 and sets finalStage.
		int[] frames = { 6, 10, 14, 18, 22, 25 };
		int[] thresholds = { 5, 7, 10, 14, 19, 19 };
		for (int k = 0; k < frames.length; k++) {
			set("eatCount", i("stageThreshold") + 1);
			step(1);
			assertEquals(k + 2, i("stage"));
			assertEquals(frames[k], i("playerFrame"));
			assertEquals(thresholds[k], i("stageThreshold"));
			// playerWidth follows the width of the new frame's image.
			assertEquals(((Image[]) get("playerFishImages"))[frames[k]].getWidth(), i("playerWidth"));
		}
		assertTrue(b("finalStage"));
	}

	@Test
	public void awardsAreCountedUpOneAFrame() throws Exception {
		set("level", 2);
		set("stage", 5);
		set("facingRight", true);
		set("score", 0);
		set("targetScore", 0);
		fish(0, 2, i("playerX") + 2, i("playerY") + 2, 2);
		step(1);
		// A class 2 fish eaten at level 2 sets targetScore to 22. Score climbs one a frame, so 21
		// frames give 21 and two more stop at 22.
		assertEquals(22, i("targetScore"));
		step(20);
		assertEquals(21, i("score"));
		step(2);
		assertEquals(22, i("score"));
		set("level", 3);
		pickup(2);
		step(1);
		assertFalse(b("bonusActive"));
		// A points pickup at level 3 raises targetScore by 150, from 22 to 172.
		assertEquals(172, i("targetScore"));
	}

	@Test
	public void theScoreShowsInFiveDigits() throws Exception {
		int[] scores = { 7, 42, 123, 4567, 12345 };
		String[] shown = { "00007", "00042", "00123", "04567", "12345" };
		for (int k = 0; k < scores.length; k++) {
			set("score", scores[k]);
			set("targetScore", scores[k]);
			step(1);
			// scoreText pads the score with leading zeros to five digits.
			assertEquals(shown[k], get("scoreText"));
		}
	}

	@Test
	public void thePickupDependsOnLevelAndSpareLives() throws Exception {
		// level, spare lives, the kinds that may fall: 0 boost, 1 life, 2 points
		int[][] cases = { { 1, 2, 2 }, { 1, 1, 1, 2 }, { 2, 2, 0, 2 }, { 2, 1, 0, 1 }, { 3, 2, 0, 2 }, { 3, 1, 0, 1 } };
		// With Random(1) and the countdown forced, 20 spawns per case must show exactly the listed
		// kinds. A life falls only with one spare life, boost only from level 2 on, and there
		// points give way whenever a life can fall.
		for (int[] k : cases) {
			set("level", k[0]);
			set("lives", k[1]);
			Set<Integer> kinds = new HashSet<Integer>();
			for (int spawns = 0; spawns < 20; spawns++) {
				spawnPickup();
				kinds.add(i("bonusKind"));
				set("bonusActive", false);
			}
			Set<Integer> expected = new HashSet<Integer>();
			for (int kind : Arrays.copyOfRange(k, 2, k.length)) {
				expected.add(kind);
			}
			assertEquals("level " + k[0] + ", lives " + k[1], expected, kinds);
		}
	}
}
