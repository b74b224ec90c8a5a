/*
 * Runs a small fish-eating arcade game on one 130 by 130 canvas, covering the intro animation,
 * menus, play, level completion and game over. The constructor decodes the image sheets and MIDI
 * players, then starts a thread whose loop requests a repaint every frameDelay milliseconds. paint
 * branches on state: 0 means play, and 1 means a screen picked by screen. keyPressed and
 * keyReleased change the same fields that paint reads on its next frame. During play, paint turns
 * held keys into movement, grows the player, scrolls the layers and calls drawScene, which calls
 * drawBubble, drawFish and drawBonus for the moving actors. startLevel must run before the first
 * play frame, because it loads the background, enemy and wave sheets and builds the mutable
 * backdrop the menus draw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * As a PlayerListener it hears only musicPlayer, the one player registered through
 * addPlayerListener.
 */
public class FishGameCanvas extends Canvas implements Runnable, PlayerListener {

	/**
	 * Static, so it holds the game passed to the most recently built canvas; keyPressed uses it to
	 * vibrate and to exit.
	 */
	private static AquaLife game;
	private Thread gameThread;
	/**
	 * Intro frames for screen 7; releaseLogos clears them and then sets the array itself to null,
	 * so nothing may draw a logo after intro step 16.
	 */
	private Image logoImages[] = new Image[10];
	private int screenWidth = 130;
	private int screenHeight = 130;
	/**
	 * Centre of the 130 pixel screen: the x every new or respawned player starts at, and the y
	 * where drop-in stops.
	 */
	private int baseX = 65;
	private int baseY = 65;
	/**
	 * 0 is the selection marker, 1 and 2 are the on and off marks of the options screen, and 3 is
	 * the overlay on the continue row. Index 4 is the backdrop of every menu screen: first the
	 * /s.aga picture, then a mutable image built in startLevel into which
	 * drawScene(bufferGraphics) paints snapshots, and on screen 9 the reward pictures.
	 */
	private static Image menuImages[] = new Image[5];
	private static Image digitImages[] = new Image[10];
	/**
	 * Refilled by startLevel. 0 to 3 are the far-row tiles cycled by bgPhase, 4 is the near-row
	 * tile, and 5 to 7 are the images named by obstacles[n][0].
	 */
	private static Image backgroundImages[] = new Image[8];
	/**
	 * One sheet for many sprites, by the indices the code uses. 0 to 2 are pickups by bonusKind; 1
	 * is also the lives icon, and 0 and 27 form the boost indicator. 3 to 5 are jellyfish, 7 to 10
	 * bubbles, 12 to 14 and 21 to 23 the hit effect, 15 to 17 and 24 to 26 eaten fish and the
	 * sinking player, and 6, 19 and 20 scenery used by decorations.
	 */
	private static Image fishImages[] = new Image[28];
	/**
	 * Refilled by startLevel. Fish type t uses index 2t when it swims left and 2t + 1 when it
	 * swims right, so types 0 to 4 fill all ten.
	 */
	private static Image enemyFishImages[] = new Image[10];
	/**
	 * 0 to 3 are the wave tiles that drawWaves stamps on an 8 by 8 grid, from the first frame to
	 * the last; 4 is the backdrop that drawScene paints first.
	 */
	private static Image waveImages[] = new Image[5];
	/**
	 * Six growth sizes. For a size whose first index is b, frames b and b + 1 face left and b + 2
	 * and b + 3 face right, and each odd member is the boost flicker partner of the even one; the
	 * last size has only 24 facing left and 25 facing right. Turning moves two indices and growth
	 * adds four, so both keep this layout.
	 */
	private static Image playerFishImages[] = new Image[26];
	/**
	 * Indexed like glyphChars. glyphChars has one more entry, the space, which has no image; every
	 * text loop skips drawing a space and only advances x by 6.
	 */
	private static Image fontImages[] = new Image[31];
	/**
	 * Graphics of the mutable menuImages[4]. It stays null until startLevel first builds that
	 * image, and drawScene calls through it paint the play field into the menu backdrop.
	 */
	private Graphics bufferGraphics;
	private Random random = new Random();
	/**
	 * Milliseconds the run loop sleeps after each repaint: 200 during the intro, and 50 from intro
	 * step 16 on.
	 */
	private long frameDelay = 200L;
	private static int anchor = Graphics.TOP | Graphics.LEFT;
	/**
	 * Progress record, with [0] holding the level and [1] the score. saveScores writes all five
	 * entries as five records, and loadScores reads them back by record id.
	 */
	private int savedState[] = new int[5];
	/**
	 * Per-frame offsets that paint adds to playerX and playerY; keyReleased zeroes both.
	 */
	private int playerDx = 0;
	private int playerDy = 0;
	private int playerX;
	private int playerY;
	private int playerFrame = 2;
	private int playerWidth;
	private int playerHeight;
	/**
	 * Acceleration ramp and player speed. Each frame a direction is held adds one, up to 4, so
	 * holding right gives speeds 1, 2, 3, 4, 4. drawFish compares it with a fish's speed to settle
	 * contact from behind.
	 */
	private int moveSteps = 0;
	/**
	 * Growth stage, starting at 1. It rises each time eatCount passes stageThreshold, and once it
	 * exceeds 6 the level goal in paint becomes active.
	 */
	private int stage = 0;
	private int eatCount = 0;
	/**
	 * One less than the eats needed for the next growth. startLevel sets 4 and each growth adds
	 * the current stage, so stages 1 to 6 need 5, 6, 8, 11, 15 and 20 eats.
	 */
	private int stageThreshold;
	/**
	 * fishImages index of the sinking player, picked from stage and facing on each dying frame.
	 */
	private int biteFrame = 15;
	/**
	 * Frames left in a boost: 40 after each level start or respawn, 100 after a boost pickup.
	 */
	private int boostTimer = 40;
	private boolean dying;
	private boolean facingRight = true;
	private boolean moveAccelMaxed = false;
	/**
	 * True while the player swims down from above the screen. Fish cannot be eaten then, and
	 * movement keys are ignored until it ends.
	 */
	private boolean dropIn;
	/**
	 * Flips on each boosted frame to drive the flicker, and paces the blinking of the boost
	 * indicator.
	 */
	private boolean animToggle;
	/**
	 * While set, fish cannot kill the player and no pickup is spawned.
	 */
	private boolean boostActive;
	/**
	 * Set on the growth into the last size. It stops the boost flicker and hides the boost
	 * indicator.
	 */
	private boolean finalStage;
	private boolean movementEnabled = false;
	/**
	 * startLevel sets it to 1; drawScene hides decorations 1 and 2 whenever it equals 2.
	 */
	private int phase;
	/**
	 * Scroll offsets for the three parallax speeds. They are set from held left or right keys and
	 * zeroed on any key release or on death.
	 */
	private int bgDx = 0;
	private int bgDxMid = 0;
	private int bgDxNear = 0;
	/**
	 * The wave grid is 8 by 8 cells spaced 16 pixels apart, 128 pixels each way.
	 */
	private int gridCols = 8;
	private int gridRows = 8;
	/**
	 * Added to both x and y of every tile in the matching wave frame, one value for each of frames
	 * 0 to 3.
	 */
	private int waveOffset0 = 6;
	private int waveOffset1 = 4;
	private int waveOffset2 = 2;
	private int waveOffset3 = 0;
	/**
	 * Wave state shared by all screens. Setting transitioning starts a wipe, and drawWaves raises
	 * transitionOut once the tiles reach full size. Each screen draws its new backdrop under the
	 * shrinking tiles while transitionOut holds.
	 */
	private int waveFrame = 0;
	private boolean waveRising = true;
	private boolean transitioning = true;
	private boolean transitionOut = false;
	/**
	 * The jellyfish moves left 3 pixels a frame plus the mid scroll; jellyState steps 0 to 3 and
	 * picks fishImages frames 5, 4, 3 and 4.
	 */
	private int jellyX;
	private int jellyY;
	private int jellyFrame = 3;
	private int jellySpeed = 3;
	private int jellyTimer = 0;
	private int jellyState = 0;
	private boolean jellyActive = false;
	/**
	 * Falling pickup. bonusDy is its fall speed, bonusHitCount the frames it has lain on the
	 * bottom, and bonusCounter the frames counted toward bonusPeriod before the next spawn roll.
	 */
	private int bonusX;
	private int bonusY;
	private int bonusW;
	private int bonusH;
	private int bonusDy = 4;
	private int bonusKind;
	private int bonusHitCount;
	private int bonusCounter;
	private int bonusPeriod = 40;
	private boolean bonusActive = false;
	private boolean glowActive;
	/**
	 * Counts consecutive rerolls of too-large fish types in drawFish, capping them at three before
	 * one is let through.
	 */
	private int fishSpawnIndex = 0;
	/**
	 * Per-slot fish state for up to ten fish, all indexed by slot.
	 */
	private int fishX[] = new int[10];
	private int fishY[] = new int[10];
	private int fishW[] = new int[10];
	private int fishH[] = new int[10];
	private int fishVx[] = new int[10];
	private int fishSpeed[] = new int[10];
	private int fishImageIdx[] = new int[10];
	/**
	 * The player's stage must exceed this value for the fish to be edible.
	 */
	private int fishMinStage[] = new int[10];
	/**
	 * Frames an eaten fish lies at its resting depth, counted down until the slot frees.
	 */
	private int fishLife[] = new int[10];
	/**
	 * Depth an eaten fish sinks to.
	 */
	private int fishTargetY[] = new int[10];
	/**
	 * fishImages index drawn once the fish is eaten.
	 */
	private int fishEatenImage[] = new int[10];
	private boolean fishFromRight[] = {
			true, true, true, true, true,
		    false, false, false, false, false
	};
	private boolean fishActive[] = new boolean[10];
	private boolean fishEaten[] = new boolean[10];
	private boolean fishDangerous[] = new boolean[10];
	private boolean fishTurned[] = new boolean[10];
	/**
	 * Position and current frame of the hit effect. hitShowing allows one effect at a time, so a
	 * new hit while one plays places no second effect.
	 */
	private int hitX;
	private int hitY;
	private int hitFrame;
	private boolean hitShowing;
	/**
	 * x of the four near-row tiles and the four far-row tiles, spaced 64 pixels apart. startLevel
	 * places them at -64, 0, 64 and 128.
	 */
	private int bgFarX[] = new int[4];
	private int bgNearX[] = new int[4];
	private int farRowY = 114;
	private int nearRowY = 98;
	/**
	 * Cycles 0 to 3 once per drawScene call, animating the far-row tiles.
	 */
	private int bgPhase = 0;
	/**
	 * Each row is {backgroundImages index, x, y}; decorations rows are {fishImages index, x, y}.
	 * paint shifts their x with the scroll offsets.
	 */
	private int obstacles[][] = new int[7][3];
	private int decorations[][] = new int[5][3];
	/**
	 * Frame counter for the intro on screen 7 and for the level title on screen 5.
	 */
	private int introTimer = 0;
	/**
	 * Kept in the settings store, alongside every option flag.
	 */
	private int bestScore = 0;
	/**
	 * score climbs by one per frame until it reaches this value. Each award sets it to score plus
	 * the award, so an award replaces any count-up still running.
	 */
	private int targetScore;
	/**
	 * Cursor y for the options screen is 34 + 12 * optionIndex, and for the main menu 22 + 12 *
	 * menuIndex.
	 */
	private int optionSelY = 34;
	private int menuSelY = 22;
	private int optionIndex = 0;
	private int menuIndex = 0;
	private int gameAction;
	/**
	 * After stage passes 6, levelGoalScore is fixed once at score + levelScoreStep, and the level
	 * ends when score reaches it.
	 */
	private int levelScoreStep;
	private int levelGoalScore;
	private boolean levelGoalSet;
	/**
	 * Three bubble slots. A bubble uses frame 7 until age 10, then 8, 9 and 10 from ages 10, 12
	 * and 14.
	 */
	private int bubbleFrame[] = { 7, 7, 7 };
	private int bubbleY[] = new int[3];
	private int bubbleX[] = new int[3];
	private int bubbleSpeed = 3;
	private int bubbleDrift[] = new int[3];
	private int bubbleAge[] = { 0, 0, 0 };
	private boolean bubbleActive[] = { false, false, false };
	/**
	 * level picks how many fish slots are used, the pickup kinds and the eat score; maxLevel is
	 * the last level. bestLevel is the level already saved, and progress is saved only from a
	 * higher level.
	 */
	private int level;
	private int maxLevel = 3;
	private int bestLevel = 1;
	/**
	 * Lives beyond the current fish. Starting from 3, the fourth death without an extra life ends
	 * the game.
	 */
	private int lives = 3;
	private int score = 0;
	/**
	 * The screen shown while state is 1: 7 intro, 0 main menu, 1 options, 2 controls, 3 help, 4
	 * about, 5 level title, 8 game over, 9 level complete and reward pictures, 11 best score.
	 */
	private int screen = 7;
	/**
	 * 0 means play, and 1 means the screen named by screen.
	 */
	private int state = 1;
	/**
	 * Reward-picture slide on screen 9. transitionX moves by transitionSpeed until it reaches 0,
	 * transitionTimer counts the hold, transitionStep picks the next picture, and
	 * transitionRunning stays set while one picture is on show.
	 */
	private int transitionX = 0;
	private int transitionTimer = 0;
	private int transitionStep = 0;
	private int transitionSpeed;
	private boolean firstTransition = true;
	private boolean transitionRunning = false;
	/**
	 * On screen 9, false shows the score summary and true the reward pictures.
	 */
	private boolean gameWon = false;
	private boolean levelStarted = false;
	/**
	 * Asks startLevel to rebuild menuImages[4] as a new mutable image, after the intro or the
	 * reward pictures have put a resource image there.
	 */
	private boolean reloadBackground = false;
	/**
	 * While set, the run loop requests no frames; startLevel clears it.
	 */
	private boolean threadPaused = false;
	private boolean running = true;
	/**
	 * True when a game is suspended or saved progress was found, which makes the continue entry
	 * usable.
	 */
	private boolean paused = false;
	private boolean levelInitDone = false;
	private boolean jinglePlayed = false;
	private boolean movingRight = false;
	private boolean movingLeft = false;
	private boolean movingUp = false;
	private boolean movingDown = false;
	/**
	 * True until the first answer to the enable-sound prompt.
	 */
	private boolean showSoundMenu = true;
	private boolean musicOn = true;
	private boolean soundOn = true;
	private boolean vibrationOn = true;
	/**
	 * Asks the main menu to start the music on its next frame.
	 */
	private boolean musicNeedsStart = true;
	/**
	 * Screen 5 draws its title once, then uses later frames to build the level.
	 */
	private boolean levelTextDrawn = false;
	private boolean bloodOn = false;
	/**
	 * True while the level in memory belongs to this session, so continue resumes it directly.
	 * When false, continue rebuilds the level from savedState.
	 */
	private boolean resetPending = false;
	private Player musicPlayer;
	private Player jinglePlayer;
	private String scoreText;
	/**
	 * Record store names; settingsArray stages the four option flags for saveSettings.
	 */
	private String scoreStoreName = "rec_ints";
	private RecordStore scoreStore = null;
	private String settingsStoreName = "rec_bool";
	private RecordStore settingsStore = null;
	private boolean settingsArray[] = new boolean[4];
	/**
	 * Text is drawn by finding each character here and drawing fontImages at the same index. A
	 * character missing from the list draws nothing and does not advance x.
	 */
	private char glyphChars[] = { 
	    			 'a', 'b', 'c', 'd',
	    			 'e', 'f', 'g', 'h',
	    			 'i', 'j', 'k', 'l',
	    			 'm', 'n', 'o', 'p',
	    			 'q', 'r', 's', 't',
	    			 'u', 'v', 'w', 'x',
	    			 'y', 'z', ':', '.',
	    			 '-', '*', '#', ' '
    			};
	/**
	 * Digit characters in the order of digitImages, used the same way for numbers.
	 */
	private char digitChars[] = { 
			 		 '0', '1', '2', '3',
	    			 '4', '5', '6', '7',
	    			 '8', '9'
			   	};

	/**
	 * Order matters: the players first, then six image sheets in one try, then the thread, so the
	 * first paint finds the logos loaded.
	 */
	public FishGameCanvas(AquaLife game) {
		FishGameCanvas.game = game;
		setFullScreenMode(true);
		try {
			InputStream input0 = getClass().getResourceAsStream("/l.mid");
			// Created unrealized; the first new game realizes and prefetches it.
			jinglePlayer = Manager.createPlayer(input0, "audio/midi");
		} catch (Exception ex) {
		}
		try {
			InputStream input1 = getClass().getResourceAsStream("/m.mid");
			musicPlayer = Manager.createPlayer(input1, "audio/midi");
			// The listener restarts this player at end of media while music is on.
			musicPlayer.addPlayerListener(this);
			// Realized and prefetched here, so the later start in the menu needs no loading.
			musicPlayer.realize();
			musicPlayer.prefetch();
		} catch (Exception ex) {
		}
		// Each resource packs several images. It is read whole into memory, and
		// Image.createImage(data, offset, length) decodes one image from each slice.
		try {
			int data0;
			InputStream input2 = getClass().getResourceAsStream("/logo.aga");
			ByteArrayOutputStream output2 = new ByteArrayOutputStream();
			while ((data0 = input2.read()) != -1) {
				output2.write(data0);
			}
			byte buffer2[] = output2.toByteArray();
			// One try covers all six sheets, so a slice that fails to decode skips every later
			// sheet and leaves those arrays null.
			logoImages[0] = Image.createImage(buffer2, 0, 360);
			logoImages[1] = Image.createImage(buffer2, 360, 119);
			logoImages[2] = Image.createImage(buffer2, 479, 120);
			logoImages[3] = Image.createImage(buffer2, 599, 119);
			logoImages[4] = Image.createImage(buffer2, 718, 112);
			logoImages[5] = Image.createImage(buffer2, 830, 116);
			logoImages[6] = Image.createImage(buffer2, 946, 119);
			logoImages[7] = Image.createImage(buffer2, 1065, 119);
			logoImages[8] = Image.createImage(buffer2, 1184, 117);
			logoImages[9] = Image.createImage(buffer2, 1301, 132);
			// References are dropped before System.gc so this buffer can be reclaimed before the
			// next sheet is read.
			input2.close();
			input2 = null;
			output2 = null;
			buffer2 = null;
			System.gc();
			int data1;
			InputStream input3 = getClass().getResourceAsStream("/num.aga");
			ByteArrayOutputStream output3 = new ByteArrayOutputStream();
			while ((data1 = input3.read()) != -1) {
				output3.write(data1);
			}
			byte buffer3[] = output3.toByteArray();
			digitImages[0] = Image.createImage(buffer3, 0, 145);
			digitImages[1] = Image.createImage(buffer3, 145, 145);
			digitImages[2] = Image.createImage(buffer3, 290, 145);
			digitImages[3] = Image.createImage(buffer3, 435, 145);
			digitImages[4] = Image.createImage(buffer3, 580, 145);
			digitImages[5] = Image.createImage(buffer3, 725, 146);
			digitImages[6] = Image.createImage(buffer3, 871, 147);
			digitImages[7] = Image.createImage(buffer3, 1018, 147);
			digitImages[8] = Image.createImage(buffer3, 1165, 149);
			digitImages[9] = Image.createImage(buffer3, 1314, 146);
			input3.close();
			input3 = null;
			output3 = null;
			buffer3 = null;
			System.gc();
			int data2;
			InputStream input4 = getClass().getResourceAsStream("/m.aga");
			ByteArrayOutputStream output4 = new ByteArrayOutputStream();
			while ((data2 = input4.read()) != -1) {
				output4.write(data2);
			}
			byte buffer4[] = output4.toByteArray();
			menuImages[0] = Image.createImage(buffer4, 90, 174);
			menuImages[1] = Image.createImage(buffer4, 264, 154);
			menuImages[2] = Image.createImage(buffer4, 418, 173);
			menuImages[3] = Image.createImage(buffer4, 591, 212);
			input4.close();
			input4 = null;
			output4 = null;
			buffer4 = null;
			System.gc();
			int data3;
			InputStream input5 = getClass().getResourceAsStream("/i.aga");
			ByteArrayOutputStream output5 = new ByteArrayOutputStream();
			while ((data3 = input5.read()) != -1) {
				output5.write(data3);
			}
			byte buffer5[] = output5.toByteArray();
			fishImages[0] = Image.createImage(buffer5, 90, 159);
			fishImages[1] = Image.createImage(buffer5, 249, 147);
			fishImages[2] = Image.createImage(buffer5, 396, 146);
			fishImages[3] = Image.createImage(buffer5, 542, 193);
			fishImages[4] = Image.createImage(buffer5, 735, 193);
			fishImages[5] = Image.createImage(buffer5, 928, 192);
			fishImages[6] = Image.createImage(buffer5, 1120, 135);
			fishImages[7] = Image.createImage(buffer5, 1255, 117);
			fishImages[8] = Image.createImage(buffer5, 1372, 121);
			fishImages[9] = Image.createImage(buffer5, 1493, 126);
			fishImages[10] = Image.createImage(buffer5, 1619, 133);
			fishImages[11] = Image.createImage(buffer5, 1752, 444);
			fishImages[12] = Image.createImage(buffer5, 2196, 150);
			fishImages[13] = Image.createImage(buffer5, 2346, 157);
			fishImages[14] = Image.createImage(buffer5, 2503, 147);
			fishImages[15] = Image.createImage(buffer5, 2650, 231);
			fishImages[16] = Image.createImage(buffer5, 2881, 187);
			fishImages[17] = Image.createImage(buffer5, 3068, 229);
			fishImages[18] = Image.createImage(buffer5, 3297, 226);
			fishImages[19] = Image.createImage(buffer5, 3523, 203);
			fishImages[20] = Image.createImage(buffer5, 3726, 187);
			fishImages[21] = Image.createImage(buffer5, 3913, 144);
			fishImages[22] = Image.createImage(buffer5, 4057, 148);
			fishImages[23] = Image.createImage(buffer5, 4205, 137);
			fishImages[24] = Image.createImage(buffer5, 4342, 141);
			fishImages[25] = Image.createImage(buffer5, 4483, 180);
			fishImages[26] = Image.createImage(buffer5, 4663, 215);
			fishImages[27] = Image.createImage(buffer5, 4878, 159);
			input5.close();
			input5 = null;
			output5 = null;
			buffer5 = null;
			System.gc();
			int data4;
			InputStream input6 = getClass().getResourceAsStream("/h.aga");
			ByteArrayOutputStream output6 = new ByteArrayOutputStream();
			while ((data4 = input6.read()) != -1) {
				output6.write(data4);
			}
			byte buffer6[] = output6.toByteArray();
			playerFishImages[0] = Image.createImage(buffer6, 90, 144);
			playerFishImages[1] = Image.createImage(buffer6, 234, 144);
			playerFishImages[2] = Image.createImage(buffer6, 378, 144);
			playerFishImages[3] = Image.createImage(buffer6, 522, 144);
			playerFishImages[4] = Image.createImage(buffer6, 666, 162);
			playerFishImages[5] = Image.createImage(buffer6, 828, 162);
			playerFishImages[6] = Image.createImage(buffer6, 990, 162);
			playerFishImages[7] = Image.createImage(buffer6, 1152, 162);
			playerFishImages[8] = Image.createImage(buffer6, 1314, 182);
			playerFishImages[9] = Image.createImage(buffer6, 1496, 182);
			playerFishImages[10] = Image.createImage(buffer6, 1678, 183);
			playerFishImages[11] = Image.createImage(buffer6, 1861, 183);
			playerFishImages[12] = Image.createImage(buffer6, 2044, 215);
			playerFishImages[13] = Image.createImage(buffer6, 2259, 215);
			playerFishImages[14] = Image.createImage(buffer6, 2474, 211);
			playerFishImages[15] = Image.createImage(buffer6, 2685, 211);
			playerFishImages[16] = Image.createImage(buffer6, 2896, 226);
			playerFishImages[17] = Image.createImage(buffer6, 3122, 226);
			playerFishImages[18] = Image.createImage(buffer6, 3348, 227);
			playerFishImages[19] = Image.createImage(buffer6, 3575, 227);
			playerFishImages[20] = Image.createImage(buffer6, 3802, 255);
			playerFishImages[21] = Image.createImage(buffer6, 4057, 255);
			playerFishImages[22] = Image.createImage(buffer6, 4312, 250);
			playerFishImages[23] = Image.createImage(buffer6, 4562, 250);
			playerFishImages[24] = Image.createImage(buffer6, 4812, 343);
			playerFishImages[25] = Image.createImage(buffer6, 5155, 345);
			input6.close();
			input6 = null;
			output6 = null;
			buffer6 = null;
			System.gc();
			int data5;
			InputStream input7 = getClass().getResourceAsStream("/font.aga");
			ByteArrayOutputStream output7 = new ByteArrayOutputStream();
			while ((data5 = input7.read()) != -1) {
				output7.write(data5);
			}
			byte buffer7[] = output7.toByteArray();
			fontImages[0] = Image.createImage(buffer7, 0, 145);
			fontImages[1] = Image.createImage(buffer7, 145, 148);
			fontImages[2] = Image.createImage(buffer7, 293, 143);
			fontImages[3] = Image.createImage(buffer7, 436, 147);
			fontImages[4] = Image.createImage(buffer7, 583, 148);
			fontImages[5] = Image.createImage(buffer7, 731, 148);
			fontImages[6] = Image.createImage(buffer7, 879, 145);
			fontImages[7] = Image.createImage(buffer7, 1024, 144);
			fontImages[8] = Image.createImage(buffer7, 1168, 141);
			fontImages[9] = Image.createImage(buffer7, 1309, 145);
			fontImages[10] = Image.createImage(buffer7, 1454, 146);
			fontImages[11] = Image.createImage(buffer7, 1600, 142);
			fontImages[12] = Image.createImage(buffer7, 1742, 142);
			fontImages[13] = Image.createImage(buffer7, 1884, 141);
			fontImages[14] = Image.createImage(buffer7, 2025, 145);
			fontImages[15] = Image.createImage(buffer7, 2170, 146);
			fontImages[16] = Image.createImage(buffer7, 2316, 145);
			fontImages[17] = Image.createImage(buffer7, 2461, 141);
			fontImages[18] = Image.createImage(buffer7, 2602, 143);
			fontImages[19] = Image.createImage(buffer7, 2745, 147);
			fontImages[20] = Image.createImage(buffer7, 2892, 144);
			fontImages[21] = Image.createImage(buffer7, 3036, 144);
			fontImages[22] = Image.createImage(buffer7, 3180, 143);
			fontImages[23] = Image.createImage(buffer7, 3323, 146);
			fontImages[24] = Image.createImage(buffer7, 3469, 146);
			fontImages[25] = Image.createImage(buffer7, 3615, 146);
			fontImages[26] = Image.createImage(buffer7, 3761, 138);
			fontImages[27] = Image.createImage(buffer7, 3899, 131);
			fontImages[28] = Image.createImage(buffer7, 4030, 135);
			fontImages[29] = Image.createImage(buffer7, 4165, 146);
			fontImages[30] = Image.createImage(buffer7, 4311, 144);
			input7.close();
			input7 = null;
			output7 = null;
			buffer7 = null;
			System.gc();

		} catch (Exception ex) {
			// Only this message is printed; the images loaded before the failure remain in place.
			System.out.println("main images");
		}
		try {
			// The thread starts after the images exist, because its first repaint runs intro step
			// 0, which draws logoImages[0].
			gameThread = new Thread(this);
			gameThread.start();
		} catch (Exception ex) {
		}
	}

	public void playerUpdate(Player player, String player_id, Object event) {
		// Loop the background music while it is enabled
		if (musicOn && player_id == PlayerListener.END_OF_MEDIA) {
			try {
				player.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called by the platform when the canvas leaves the screen. During play it suspends the game
	 * as the '#' key does: it stops the music, saves the best score and progress, and switches to
	 * the menu state.
	 */
	public void hideNotify() {
		if (state == 0) {
			paused = true;
			if (musicPlayer != null) {
				try {
					musicPlayer.stop();
				} catch (Exception e) {
				}
			}
			// The settings store carries bestScore, so saving the settings is how a new best score
			// is kept.
			if (score > bestScore) {
				bestScore = score;
				saveSettings();
			}
			// Progress is saved only above bestLevel, so with bestLevel at 1, a game suspended on
			// level 1 leaves no saved game.
			if (level > bestLevel) {
				savedState[0] = level;
				savedState[1] = score;
				saveScores(savedState);
			}
			// state changes before the snapshot, so drawScene paints only scenery, with no actors,
			// into the menu backdrop.
			state = 1;
			drawScene(bufferGraphics);
		}
	}

	/**
	 * Frees and reloads the background, enemy and wave sheets, resets the scenery layout, scroll,
	 * fish slots and player to a fresh level, then paints the scenery into the menu backdrop.
	 * Every call reads the same resources and layout values; level-dependent behaviour comes from
	 * the level field, which drawScene, drawBonus and drawFish read.
	 */
	private void startLevel(int level) {
		// getGraphics works only on a mutable image, so an image decoded from a resource must be
		// replaced by a blank one of screen size before bufferGraphics can draw into it.
		if (reloadBackground) {
			menuImages[4] = null;
			System.gc();
			menuImages[4] = Image.createImage(screenWidth, screenHeight);
			bufferGraphics = menuImages[4].getGraphics();
			reloadBackground = false;
		}

		// Old sheets are released before System.gc, so their memory is free before the new ones
		// are decoded.
		for (int i = 0; i < backgroundImages.length; i++) {
			backgroundImages[i] = null;
		}

		for (int i = 0; i < enemyFishImages.length; i++) {
			enemyFishImages[i] = null;
		}
		System.gc();

		try {
			int data6;
			InputStream input8 = getClass().getResourceAsStream("/g1.aga");
			ByteArrayOutputStream output8 = new ByteArrayOutputStream();
			while ((data6 = input8.read()) != -1) {
				output8.write(data6);
			}
			byte buffer8[] = output8.toByteArray();
			backgroundImages[0] = Image.createImage(buffer8, 90, 614);
			backgroundImages[1] = Image.createImage(buffer8, 704, 612);
			backgroundImages[2] = Image.createImage(buffer8, 1316, 606);
			backgroundImages[3] = Image.createImage(buffer8, 1922, 601);
			backgroundImages[4] = Image.createImage(buffer8, 2523, 396);
			backgroundImages[5] = Image.createImage(buffer8, 2919, 326);
			backgroundImages[6] = Image.createImage(buffer8, 3245, 267);
			backgroundImages[7] = Image.createImage(buffer8, 3512, 357);
			input8.close();
			input8 = null;
			output8 = null;
			buffer8 = null;
			System.gc();
			int data7;
			InputStream input9 = getClass().getResourceAsStream("/e1.aga");
			ByteArrayOutputStream output9 = new ByteArrayOutputStream();
			while ((data7 = input9.read()) != -1) {
				output9.write(data7);
			}
			byte buffer9[] = output9.toByteArray();
			enemyFishImages[0] = Image.createImage(buffer9, 90, 214);
			enemyFishImages[1] = Image.createImage(buffer9, 304, 216);
			enemyFishImages[2] = Image.createImage(buffer9, 520, 247);
			enemyFishImages[3] = Image.createImage(buffer9, 767, 248);
			enemyFishImages[4] = Image.createImage(buffer9, 1015, 292);
			enemyFishImages[5] = Image.createImage(buffer9, 1307, 288);
			enemyFishImages[6] = Image.createImage(buffer9, 1595, 364);
			enemyFishImages[7] = Image.createImage(buffer9, 1959, 369);
			enemyFishImages[8] = Image.createImage(buffer9, 2328, 520);
			enemyFishImages[9] = Image.createImage(buffer9, 2848, 518);
			input9.close();
			input9 = null;
			output9 = null;
			buffer9 = null;
			System.gc();
			int data8;
			InputStream input10 = getClass().getResourceAsStream("/t1.aga");
			ByteArrayOutputStream output10 = new ByteArrayOutputStream();
			while ((data8 = input10.read()) != -1) {
				output10.write(data8);
			}
			byte buffer10[] = output10.toByteArray();
			waveImages[0] = Image.createImage(buffer10, 0, 154);
			waveImages[1] = Image.createImage(buffer10, 154, 170);
			waveImages[2] = Image.createImage(buffer10, 324, 187);
			waveImages[3] = Image.createImage(buffer10, 511, 204);
			waveImages[4] = Image.createImage(buffer10, 715, 737);
			input10.close();
			input10 = null;
			output10 = null;
			buffer10 = null;
			System.gc();
		} catch (Exception ex) {
		}

		// Five eats lead to the first growth.
		stageThreshold = 4;
		// Obstacles 0 to 2 use image 7 and obstacles 4 to 6 use image 6, spread from left of the
		// screen to its right edge; obstacle 3 uses image 5.
		obstacles[0][0] = 7;
		obstacles[0][1] = -30;
		obstacles[0][2] = 60;
		obstacles[1][0] = 7;
		obstacles[1][1] = 7;
		obstacles[1][2] = 61;
		obstacles[2][0] = 7;
		obstacles[2][1] = 128;
		obstacles[2][2] = 60;
		obstacles[3][0] = 5;
		obstacles[3][1] = 85;
		obstacles[3][2] = 106;
		obstacles[4][0] = 6;
		obstacles[4][1] = -20;
		obstacles[4][2] = 63;
		obstacles[5][0] = 6;
		obstacles[5][1] = 68;
		obstacles[5][2] = 65;
		obstacles[6][0] = 6;
		obstacles[6][1] = 130;
		obstacles[6][2] = 64;
		decorations[0][0] = 20;
		decorations[0][1] = 22;
		decorations[0][2] = 106;
		decorations[1][0] = 20;
		decorations[1][1] = 78;
		decorations[1][2] = 117;
		decorations[2][0] = 19;
		decorations[2][1] = 51;
		decorations[2][2] = 113;
		decorations[3][0] = 6;
		decorations[3][1] = -63;
		decorations[3][2] = 0;
		decorations[4][0] = 6;
		decorations[4][1] = 186;
		decorations[4][2] = 0;
		// Points to gain after the last growth before the level ends.
		levelScoreStep = 10 * 10;
		bonusPeriod = 40;
		phase = 1;
		// Slots 0..2 keep fishFromRight true: they enter at the right edge and swim left. Slots
		// 3..9 enter from the left and swim right.
		fishFromRight[3] = false;
		fishFromRight[4] = false;
		// Both rows start one tile past each edge. paint scrolls only while the far row still
		// overhangs, which limits the scroll to 64 pixels either way.
		bgFarX[0] = -64;
		bgFarX[1] = 0;
		bgFarX[2] = 64;
		bgFarX[3] = 128;
		bgNearX[0] = -64;
		bgNearX[1] = 0;
		bgNearX[2] = 64;
		bgNearX[3] = 128;
		// The player drops in under a 40-frame boost, during which fish cannot kill it.
		dropIn = true;
		boostTimer = 40;
		animToggle = true;
		boostActive = true;
		movementEnabled = false;
		// All ten slots are cleared, so each used slot spawns a new fish the first time drawFish
		// visits it.
		fishActive[0] = false;
		fishActive[1] = false;
		fishActive[2] = false;
		fishActive[3] = false;
		fishActive[4] = false;
		fishActive[5] = false;
		fishActive[6] = false;
		fishActive[7] = false;
		fishActive[8] = false;
		fishActive[9] = false;
		levelStarted = false;
		gameWon = false;
		playerFrame = 2;
		playerX = baseX;
		// Starts just above the top. Drop-in moves it 4 pixels a frame, so it reaches 67 after 18
		// frames and stops there, two pixels past baseY.
		playerY = -5;
		stage = 1;
		lives = 3;
		// Collision code reads these two sizes, and paint refreshes them on each growth.
		playerWidth = playerFishImages[playerFrame].getWidth();
		playerHeight = playerFishImages[playerFrame].getHeight();
		facingRight = true;
		dying = false;
		hitShowing = false;
		finalStage = false;
		// Score carries over from the last level; setting the target to it stops any count-up left
		// from that level.
		targetScore = score;
		bonusActive = false;
		levelGoalScore = 0;
		levelGoalSet = false;
		bonusHitCount = 0;
		bonusCounter = 0;
		glowActive = false;
		jinglePlayed = false;

		// Paints the scenery into the new backdrop, so the wipe into play on screen 5 reveals this
		// level's field.
		drawScene(bufferGraphics);
		// levelInitDone stops screen 5 from calling this again on each frame. Clearing
		// threadPaused resumes the repaint loop after the reward screen held it.
		levelInitDone = true;
		threadPaused = false;
	}

	/**
	 * Stamps one wave size over the whole grid and advances the frame, so eight calls show frames
	 * 0, 1, 2, 3, 3, 2, 1, 0. transitionOut turns on after the first 3, and the final 0 ends the
	 * wipe.
	 */
	private void drawWaves(Graphics g) {

		int dx = 1;
		int dy = 1;

		for (int j = 0; j < gridRows; j++) {
			for (int i = 0; i < gridCols; i++) {
				switch (waveFrame) {
				case 0:
					g.drawImage(waveImages[0], dx + waveOffset0, dy + waveOffset0, anchor);
					break;
				case 1:
					g.drawImage(waveImages[1], dx + waveOffset1, dy + waveOffset1, anchor);
					break;
				case 2:
					g.drawImage(waveImages[2], dx + waveOffset2, dy + waveOffset2, anchor);
					break;
				case 3:
					g.drawImage(waveImages[3], dx + waveOffset3, dy + waveOffset3, anchor);
					break;
				}
				dy += 16;
			}
			dx += 16;
			dy = 1;
		}

		// Grow the wave tiles to full cover, then shrink them back
		if (waveRising) {
			if (waveFrame < 3) {
				waveFrame++;
			} else {
				waveRising = false;
				transitionOut = true;
			}
		} else if (waveFrame > 0) {
			waveFrame--;
		} else {
			transitioning = false;
			waveRising = true;
		}
	}

	/**
	 * Draws back to front: the backdrop, the near-row tiles, the far-row tiles, obstacles 4 to 6
	 * and 3, then decorations 0 to 2. In play it then draws bubbles, fish, the pickup, the hit
	 * effect, the player and the jellyfish, and obstacles 0 to 2 and decorations 3 and 4 come
	 * last, in front of everything. In play, the actors also move here, and every call steps
	 * bgPhase.
	 */
	private void drawScene(Graphics g) {
		g.drawImage(waveImages[4], 0, 0, anchor);

		switch (bgPhase) {
		case 0:
			bgPhase = 1;
			break;
		case 1:
			bgPhase = 2;
			break;
		case 2:
			bgPhase = 3;
			break;
		case 3:
			bgPhase = 0;
			break;
		}

		// With the scroll limit set in paint, tiles 0 and 1 can leave only through the left edge
		// and tiles 2 and 3 only through the right. Each test therefore checks one edge, using the
		// 64-pixel tile width.
		if (bgNearX[0] + 64 > 0) {
			g.drawImage(backgroundImages[4], bgNearX[0], nearRowY, anchor);
		}

		if (bgNearX[1] + 64 > 0) {
			g.drawImage(backgroundImages[4], bgNearX[1], nearRowY, anchor);
		}

		if (bgNearX[2] < screenWidth) {
			g.drawImage(backgroundImages[4], bgNearX[2], nearRowY, anchor);
		}

		if (bgNearX[3] < screenWidth) {
			g.drawImage(backgroundImages[4], bgNearX[3], nearRowY, anchor);
		}

		if (bgFarX[0] + 64 > 0) {
			g.drawImage(backgroundImages[bgPhase], bgFarX[0], farRowY, anchor);
		}

		if (bgFarX[1] + 64 > 0) {
			g.drawImage(backgroundImages[bgPhase], bgFarX[1], farRowY, anchor);
		}

		if (bgFarX[2] < screenWidth) {
			g.drawImage(backgroundImages[bgPhase], bgFarX[2], farRowY, anchor);
		}

		if (bgFarX[3] < screenWidth) {
			g.drawImage(backgroundImages[bgPhase], bgFarX[3], farRowY, anchor);
		}

		// Obstacles use their own image width and are tested against both edges.
		if (obstacles[4][1] + backgroundImages[obstacles[4][0]].getWidth() > 0 && obstacles[4][1] < screenWidth) {
			g.drawImage(backgroundImages[obstacles[4][0]], obstacles[4][1], obstacles[4][2], anchor);
		}

		if (obstacles[5][1] + backgroundImages[obstacles[5][0]].getWidth() > 0 && obstacles[5][1] < screenWidth) {
			g.drawImage(backgroundImages[obstacles[5][0]], obstacles[5][1], obstacles[5][2], anchor);
		}

		if (obstacles[6][1] + backgroundImages[obstacles[6][0]].getWidth() > 0 && obstacles[6][1] < screenWidth) {
			g.drawImage(backgroundImages[obstacles[6][0]], obstacles[6][1], obstacles[6][2], anchor);
		}

		if (obstacles[3][1] + backgroundImages[obstacles[3][0]].getWidth() > 0 && obstacles[3][1] < screenWidth) {
			g.drawImage(backgroundImages[obstacles[3][0]], obstacles[3][1], obstacles[3][2], anchor);
		}

		if (decorations[0][1] + fishImages[decorations[0][0]].getWidth() > 0 && decorations[0][1] < screenWidth) {
			g.drawImage(fishImages[decorations[0][0]], decorations[0][1], decorations[0][2], anchor);
		}

		if (phase != 2) {
			if (decorations[1][1] + fishImages[decorations[1][0]].getWidth() > 0 && decorations[1][1] < screenWidth) {
				g.drawImage(fishImages[decorations[1][0]], decorations[1][1], decorations[1][2], anchor);
			}

			if (decorations[2][1] + fishImages[decorations[2][0]].getWidth() > 0 && decorations[2][1] < screenWidth) {
				g.drawImage(fishImages[decorations[2][0]], decorations[2][1], decorations[2][2], anchor);
			}
		}

		// Actors exist only in play, so snapshots taken after state turns 1 hold scenery only.
		if (state == 0) {
			drawBubble(g, 0);
			drawBubble(g, 1);
			drawBubble(g, 2);

			// Used slots by level: 0 to 4 on level 1, 0 to 5 on level 2, 0 to 7 on level 3. With
			// slots 0 to 2 entering from the right, level 1 has three right-entering fish and two
			// left-entering ones.
			switch (level) {
			case 1:
				drawFish(g, 0);
				drawFish(g, 1);
				drawFish(g, 2);
				drawFish(g, 3);
				drawFish(g, 4);
				break;
			case 2:
				drawFish(g, 0);
				drawFish(g, 1);
				drawFish(g, 2);
				drawFish(g, 3);
				drawFish(g, 4);
				drawFish(g, 5);
				break;
			case 3:
				drawFish(g, 0);
				drawFish(g, 1);
				drawFish(g, 2);
				drawFish(g, 3);
				drawFish(g, 4);
				drawFish(g, 5);
				drawFish(g, 6);
				drawFish(g, 7);
				break;
			}

			drawBonus(g);

			// The hit sequence advances even when blood is off, so hitShowing still clears after
			// three frames and a new hit can be placed.
			if (hitShowing) {
				if (bloodOn) {
					g.drawImage(fishImages[hitFrame], hitX, hitY, anchor);
				}
				switch (hitFrame) {
				case 12:
					hitFrame = 13;
					break;
				case 13:
					hitFrame = 14;
					break;
				case 14:
					hitShowing = false;
					break;
				case 21:
					hitFrame = 22;
					break;
				case 22:
					hitFrame = 23;
					break;
				case 23:
					hitShowing = false;
					break;
				}
			}

			// Sinking sprite by size: stages 1 and 2 use 15 or 24, stages 3 and 4 use 16 or 25,
			// and stage 5 uses 17 or 26. From stage 6 on, biteFrame keeps its last value.
			if (dying == false) {
				g.drawImage(playerFishImages[playerFrame], playerX, playerY, anchor);
			} else {
				switch (stage) {
				case 1:
					if (facingRight) {
						biteFrame = 15;
					} else {
						biteFrame = 24;
					}
					break;
				case 2:
					if (facingRight) {
						biteFrame = 15;
					} else {
						biteFrame = 24;
					}
					break;
				case 3:
					if (facingRight) {
						biteFrame = 16;
					} else {
						biteFrame = 25;
					}
					break;
				case 4:
					if (facingRight) {
						biteFrame = 16;
					} else {
						biteFrame = 25;
					}
					break;
				case 5:
					if (facingRight) {
						biteFrame = 17;
					} else {
						biteFrame = 26;
					}
					break;
				}

				// Sinks 3 pixels a frame down to y 120. If lives remain, one is spent and the
				// player drops in again from fully above the screen with a fresh boost; with no
				// lives left the game ends.
				if (playerY < screenHeight - 10) {
					playerY += 3;
				} else if (lives > 0) {
					lives--;
					dying = false;
					dropIn = true;
					playerX = baseX;
					playerY = -playerHeight;
					boostActive = true;
					boostTimer = 40;
				} else {
					// Game over removes the saved progress, so the next launch offers no continue;
					// the best score stays in the settings store.
					state = 1;
					screen = 8;
					paused = false;
					if (score > bestScore) {
						bestScore = score;
						saveSettings();
					}
					try {
						RecordStore.deleteRecordStore(scoreStoreName);
					} catch (Exception e) {
					}
					transitioning = true;
				}

				g.drawImage(fishImages[biteFrame], playerX, playerY, anchor);
			}

			// An idle jellyfish gets a roll about every 20 frames. Math.abs(nextInt() % 20) is
			// close to uniform over 0 to 19, so a roll succeeds about one time in 20.
			if (jellyActive == false) {
				if (jellyTimer == 20) {
					jellyTimer = 0;
					if (Math.abs(random.nextInt() % 20) == 1) {
						jellyActive = true;
						// Spawns at the right edge, at y 63 to 82 on the 130-pixel screen.
						jellyY = screenHeight - 32 - 16 - Math.abs(random.nextInt() % 20);
						jellyX = screenWidth;
						jellyState = 0;
					}
				}
				jellyTimer++;
			} else {
				jellyX -= jellySpeed;
				jellyX += bgDxMid;

				// The frame on which it passes -10 is still drawn; the slot stays idle from the
				// next call.
				if (jellyX < -10) {
					jellyActive = false;
				}

				switch (jellyState) {
				case 0:
					jellyFrame = 5;
					jellyState = 1;
					break;
				case 1:
					jellyFrame = 4;
					jellyState = 2;
					break;
				case 2:
					jellyFrame = 3;
					jellyState = 3;
					break;
				case 3:
					jellyFrame = 4;
					jellyState = 0;
					break;
				}

				g.drawImage(fishImages[jellyFrame], jellyX, jellyY, anchor);
			}
		}

		// Drawn after the actors and the player, so these sit in front of them.
		if (obstacles[0][1] + backgroundImages[obstacles[0][0]].getWidth() > 0 && obstacles[0][1] < screenWidth) {
			g.drawImage(backgroundImages[obstacles[0][0]], obstacles[0][1], obstacles[0][2], anchor);
		}

		if (obstacles[1][1] + backgroundImages[obstacles[1][0]].getWidth() > 0 && obstacles[1][1] < screenWidth) {
			g.drawImage(backgroundImages[obstacles[1][0]], obstacles[1][1], obstacles[1][2], anchor);
		}

		if (obstacles[2][1] + backgroundImages[obstacles[2][0]].getWidth() > 0 && obstacles[2][1] < screenWidth) {
			g.drawImage(backgroundImages[obstacles[2][0]], obstacles[2][1], obstacles[2][2], anchor);
		}

		if (decorations[3][1] + fishImages[decorations[3][0]].getWidth() > 0 && decorations[3][1] < screenWidth) {
			g.drawImage(fishImages[decorations[3][0]], decorations[3][1], decorations[3][2], anchor);
		}

		if (decorations[4][1] + fishImages[decorations[4][0]].getWidth() > 0 && decorations[4][1] < screenWidth) {
			g.drawImage(fishImages[decorations[4][0]], decorations[4][1], decorations[4][2], anchor);
		}
	}

	/**
	 * An idle slot starts a bubble with a chance of 1 in 15 per frame, at y 114 and a random x. An
	 * active bubble rises 3 pixels a frame, so it leaves past -10 after 42 frames.
	 */
	private void drawBubble(Graphics g, int i) {
		if (bubbleActive[i] == false) {
			if (Math.abs(random.nextInt() % 15) == 1) {
				bubbleActive[i] = true;
				bubbleY[i] = screenHeight - 16;
				bubbleX[i] = Math.abs(random.nextInt() % screenWidth);
				bubbleDrift[i] = Math.abs(random.nextInt() % 3);
				bubbleAge[i] = 0;
				bubbleFrame[i] = 7;
			}
		} else {
			// Alternate the sideways drift so the bubble wobbles
			if (bubbleDrift[i] > 0) {
				// A positive drift is replaced by 0 to -2 and any other by 0 to 2, so the sign
				// flips each frame unless a 0 comes up.
				bubbleDrift[i] = Math.abs(random.nextInt() % 3);
				bubbleDrift[i] = -bubbleDrift[i];
			} else {
				bubbleDrift[i] = Math.abs(random.nextInt() % 3);
			}

			bubbleY[i] -= bubbleSpeed;
			bubbleX[i] += bubbleDrift[i];
			bubbleX[i] += bgDxMid;

			if (bubbleY[i] < -10) {
				bubbleActive[i] = false;
			}

			// Age stops at 15, past the last frame change at 14.
			if (bubbleAge[i] < 15) {
				switch (bubbleAge[i]) {
				case 10:
					bubbleFrame[i] = 8;
					break;
				case 12:
					bubbleFrame[i] = 9;
					break;
				case 14:
					bubbleFrame[i] = 10;
					break;
				}
				bubbleAge[i]++;
			}
			g.drawImage(fishImages[bubbleFrame[i]], bubbleX[i], bubbleY[i], anchor);
		}
	}

	/**
	 * While no pickup is out and the player is alive and unboosted, a counter rolls a 1-in-10
	 * chance every bonusPeriod frames. An active pickup falls, can be caught, and lies on the
	 * bottom for a while before it vanishes.
	 */
	private void drawBonus(Graphics g) {
		if (bonusActive == false) {
			if (dying == false && boostActive == false) {
				bonusCounter++;
				if (bonusCounter == bonusPeriod) {
					bonusCounter = 0;
					if (Math.abs(random.nextInt() % 10) == 0) {
						// x from 20 to 109.
						bonusX = 20 + Math.abs(random.nextInt() % (screenWidth - 40));
						bonusDy = 4;
						bonusHitCount = 0;
						// On level 1, half the rolls give kind 2, the points pickup; on levels 2
						// and 3, half give kind 0, the boost. The other half gives kind 1, the
						// extra life, only at one life or fewer, and kind 2 otherwise, so lives
						// never rise above 3.
						int temp = Math.abs(random.nextInt() % 2);
						switch (level) {
						case 1:
							if (temp == 1) {
								bonusKind = 2;
							} else {
								if (lives <= 1) {
									bonusKind = 1;
								} else {
									bonusKind = 2;
								}
							}
							break;
						case 2:
							if (temp == 1) {
								bonusKind = 0;
							} else {
								if (lives <= 1) {
									bonusKind = 1;
								} else {
									bonusKind = 2;
								}
							}
							break;
						case 3:
							if (temp == 1) {
								bonusKind = 0;
							} else {
								if (lives <= 1) {
									bonusKind = 1;
								} else {
									bonusKind = 2;
								}
							}
							break;
						}
						bonusW = fishImages[bonusKind].getWidth();
						bonusH = fishImages[bonusKind].getHeight();
						bonusY = -bonusH;
						bonusActive = true;
					}
				}
			}
		} else {
			// A catch needs a left or right pickup edge strictly inside the player's horizontal
			// span, and a top or bottom edge strictly inside its vertical span.
			if ((bonusX > playerX && bonusX < playerX + playerWidth)
					|| (bonusX + bonusW > playerX && bonusX + bonusW < playerX + playerWidth)) {
				if ((bonusY > playerY && bonusY < playerY + playerHeight)
						|| (bonusY + bonusH > playerY && bonusY + bonusH < playerY + playerHeight)) {
					bonusActive = false;
					switch (bonusKind) {
					case 0:
						boostActive = true;
						glowActive = true;
						// A caught boost lasts 100 frames and shows the indicator.
						boostTimer = 100;
						break;
					case 1:
						lives++;
						break;
					case 2:
						// Points by level: 50 on level 1, 100 on level 2 and 150 on level 3,
						// counted up from the current score.
						targetScore = score + 10 * level * 5;
						break;
					}
				}
			}

			// Falls 4 pixels a frame until it is below y 114, then stops. bonusHitCount is tested
			// before it is raised, so the pickup lies there 11 frames before vanishing.
			if (bonusY > screenHeight - 16) {
				bonusDy = 0;
				if (bonusHitCount == 10) {
					bonusActive = false;
				}
				bonusHitCount++;
			}
			bonusY += bonusDy;
			bonusX += bgDxMid;
			g.drawImage(fishImages[bonusKind], bonusX, bonusY, anchor);
		}
	}

	/**
	 * For an idle slot, rolls a type, entry position, speed and depth. For an active one, moves
	 * the fish, settles any contact with the player, turns dangerous fish and frees the slot off
	 * screen. An eaten fish instead sinks and rests before its slot frees.
	 */
	private void drawFish(Graphics g, int i) {
		if (fishActive[i] == false) {
			// Types 0 to 4 grow in size: the player's stage must be above 0, 1, 2, 4 or 6 to eat
			// them.
			int temp = Math.abs(random.nextInt() % 5);
			fishDangerous[i] = false;
			fishTurned[i] = false;
			// A type above stage - 1 is rerolled to 0 to 2 for up to three spawns in a row; the
			// fourth oversized roll stands and resets the count. On stage 1, that means any type
			// above 0.
			if (temp > stage - 1) {
				if (fishSpawnIndex < 3) {
					temp = Math.abs(random.nextInt() % 3);
					fishSpawnIndex++;
				} else {
					fishSpawnIndex = 0;
				}
			}
			// On level 3, slots 3 to 6 reroll type 4 to a type from 0 to 3.
			if (level == 3 && temp == 4 && i > 2 && i < 7) {
				temp = Math.abs(random.nextInt() % 4);
			}
			// Sets per type the image, 2t or 2t + 1 by side, the minimum stage, and the eaten
			// sprite: 24 to 26 for right-entering fish and 15 to 17 for left-entering ones. Only
			// type 0 gets a 1-in-5 chance to be dangerous.
			if (fishFromRight[i] == true) {
				switch (temp) {
				case 0:
					fishImageIdx[i] = 0;
					fishMinStage[i] = 0;
					fishEatenImage[i] = 24;
					temp = Math.abs(random.nextInt() % 5);
					if (temp == 0) {
						fishDangerous[i] = true;
					}
					break;
				case 1:
					fishImageIdx[i] = 2;
					fishMinStage[i] = 1;
					fishEatenImage[i] = 24;
					break;
				case 2:
					fishImageIdx[i] = 4;
					fishMinStage[i] = 2;
					fishEatenImage[i] = 25;
					break;
				case 3:
					fishImageIdx[i] = 6;
					fishMinStage[i] = 4;
					fishEatenImage[i] = 25;
					break;
				case 4:
					fishImageIdx[i] = 8;
					fishMinStage[i] = 6;
					fishEatenImage[i] = 26;
					break;
				}
			} else {
				switch (temp) {
				case 0:
					fishImageIdx[i] = 1;
					fishMinStage[i] = 0;
					fishEatenImage[i] = 15;
					temp = Math.abs(random.nextInt() % 5);
					if (temp == 0) {
						fishDangerous[i] = true;
					}
					break;
				case 1:
					fishImageIdx[i] = 3;
					fishMinStage[i] = 1;
					fishEatenImage[i] = 15;
					break;
				case 2:
					fishImageIdx[i] = 5;
					fishMinStage[i] = 2;
					fishEatenImage[i] = 16;
					break;
				case 3:
					fishImageIdx[i] = 7;
					fishMinStage[i] = 4;
					fishEatenImage[i] = 16;
					break;
				case 4:
					fishImageIdx[i] = 9;
					fishMinStage[i] = 6;
					fishEatenImage[i] = 17;
					break;
				}
			}

			fishW[i] = enemyFishImages[fishImageIdx[i]].getWidth();
			fishH[i] = enemyFishImages[fishImageIdx[i]].getHeight();

			// temp holds the type, except for type 0, where it holds the danger roll. Values below
			// 4 give speed 2 to 4, and others give 2 to 3.
			if (temp < 4) {
				fishSpeed[i] = Math.abs(random.nextInt() % 3) + 2;
			} else {
				fishSpeed[i] = Math.abs(random.nextInt() % 2) + 2;
			}

			if (fishFromRight[i] == true) {
				// Starts 0 to 39 pixels beyond the edge it enters from, fully off screen.
				fishX[i] = Math.abs(random.nextInt() % 40) + screenWidth;
				fishVx[i] = -fishSpeed[i];
			} else {
				fishX[i] = 0 - (Math.abs(random.nextInt() % 40) + fishW[i]);
				fishVx[i] = fishSpeed[i];
			}

			// y from 2 to 111; the resting depth after being eaten is 110 to 125.
			fishY[i] = Math.abs(random.nextInt() % (screenHeight - 10 * 2)) + 2;
			fishTargetY[i] = screenHeight - 5 - Math.abs(random.nextInt() % 16);
			fishEaten[i] = false;
			// A value of 10 lets an eaten fish rest 11 frames, since the slot frees only once the
			// count drops below 0.
			fishLife[i] = 10;
			fishActive[i] = true;
		} else {
			if (fishEaten[i] == false) {
				fishX[i] += fishVx[i];
				fishX[i] += bgDxMid;
				// Contact needs a left or right fish edge strictly inside the player's width, and
				// a top or bottom edge inside its height, edges included. It is tested after this
				// frame's move.
				if (((fishX[i] > playerX && fishX[i] < playerX + playerWidth)
						|| (fishX[i] + fishW[i] > playerX && fishX[i] + fishW[i] < playerX
								+ playerWidth))
						&& (((fishY[i] >= playerY && fishY[i] <= playerY + playerHeight)
								|| (fishY[i] + fishH[i] >= playerY && fishY[i]
										+ fishH[i] <= playerY + playerHeight)))) {
					// From stage 3, an edible fish is eaten only head on, with the player facing
					// the side the fish came from, or when the player is faster than it. In stages
					// 1 and 2, contact from any side eats it. From stage 3, contact from behind
					// while slower does nothing.
					if (stage > fishMinStage[i] && dying == false && dropIn == false) {
						if (stage < 3 || (facingRight == true && fishFromRight[i] == true) || (facingRight == false && fishFromRight[i] == false) || fishSpeed[i] < moveSteps) {
							eatCount++;
							fishEaten[i] = true;
							// Score is the fish's minimum stage plus ten times the level: a type 3
							// fish on level 2 gives 4 + 20 = 24.
							targetScore = score + (fishMinStage[i] + level * 10);
							if (hitShowing == false) {
								// The effect is placed on the side the player faces: right of it
								// with frames 12 to 14, or 12 pixels left of it with frames 21 to
								// 23.
								hitShowing = true;
								hitY = playerY;
								if (facingRight == true) {
									hitX = playerX + playerWidth;
									hitFrame = 12;
								} else {
									hitX = playerX - 12;
									hitFrame = 21;
								}
							}
						}
					} else {
						// Reached when the fish is too big, or when the player is dying or
						// dropping in. A kill needs no boost, plus either a head-on meeting or a
						// fish faster than the player, so a big fish can be outrun from behind.
						if (dying == false && boostActive == false) {
							if ((facingRight == true && fishFromRight[i] == true) || (facingRight == false && fishFromRight[i] == false) || fishSpeed[i] > moveSteps) {
								// Death stops all movement and scrolling at once, and locks the
								// movement keys until the next drop-in ends.
								dying = true;
								movementEnabled = false;
								moveSteps = 0;
								playerDy = 0;
								playerDx = 0;
								bgDx = 0;
								bgDxNear = 0;
								bgDxMid = 0;
								movingRight = false;
								movingLeft = false;
								movingDown = false;
								movingUp = false;

								if (vibrationOn) {
									try {
										game.display.vibrate(250);
									} catch (Exception e) {
									}
								}

								if (hitShowing == false) {
									// The effect appears at the fish's front edge, the side it
									// travels toward.
									hitY = fishY[i];
									if (fishFromRight[i] == false) {
										hitX = fishX[i] + fishW[i];
										hitFrame = 12;
									} else {
										hitX = fishX[i] - 12;
										hitFrame = 21;
									}
									hitShowing = true;
								}
							}
						}
					}
				}

				// A dangerous fish turns back once it has passed the player
				if (fishDangerous[i] == true) {
					// The fish turns only within 10 px beyond the player's far side, and only if
					// it is more than 30 px from the screen edge ahead. It then takes the type 0
					// image facing the other way and speed 4. fishFromRight stays unchanged, so
					// fishTurned decides which edge removes it.
					if (fishFromRight[i] == true) {
						if (fishX[i] > playerX + playerWidth && fishX[i] < playerX + playerWidth + 10) {
							if (fishX[i] < screenWidth - 30 && fishTurned[i] == false) {
								fishImageIdx[i] = 1;
								fishMinStage[i] = 0;
								fishEatenImage[i] = 15;
								fishTurned[i] = true;
								fishVx[i] = 4;
							}
						}

						if (fishTurned[i] == true && fishX[i] > screenWidth) {
							fishActive[i] = false;
						}
					} else {
						if (fishX[i] + fishW[i] < playerX && fishX[i] + fishW[i] > playerX - 10) {
							if (fishX[i] > 30 && fishTurned[i] == false) {
								fishImageIdx[i] = 0;
								fishMinStage[i] = 0;
								fishEatenImage[i] = 24;
								fishTurned[i] = true;
								fishVx[i] = -4;
							}
						}

						if (fishTurned[i] == true && fishX[i] < -fishW[i]) {
							fishActive[i] = false;
						}

					}
				} else {
					// An ordinary fish leaves through the edge opposite its entry.
					if (fishFromRight[i] == true) {
						if (fishX[i] < -fishW[i]) {
							fishActive[i] = false;
						}
					} else {
						if (fishX[i] > screenWidth) {
							fishActive[i] = false;
						}
					}
				}

				// Fish not yet eaten are drawn from enemyFishImages; eaten ones switch to
				// fishImages.
				g.drawImage(enemyFishImages[fishImageIdx[i]], fishX[i], fishY[i], anchor);
			} else {
				// Sinks 3 pixels a frame to fishTargetY, then counts fishLife down, drifting with
				// the scroll the whole time.
				if (fishY[i] < fishTargetY[i]) {
					fishY[i] += 3;
				} else {
					fishLife[i]--;
					if (fishLife[i] < 0) {
						fishActive[i] = false;
					}
				}
				fishX[i] += bgDxMid;
				g.drawImage(fishImages[fishEatenImage[i]], fishX[i], fishY[i], anchor);
			}
		}
	}

	/**
	 * In play, one call is one game step, in this order: held keys become velocities, growth is
	 * applied, the scenery scrolls, boost flicker and drop-in update, and the player moves.
	 * drawScene then moves and draws everything, the level goal is checked, and the HUD is drawn
	 * over it all. In state 1, it draws the screen named by screen.
	 */
	public synchronized void paint(Graphics g) {
		switch (state) {
		case 0: {
			if (dying == false) {
				// All four directions share moveSteps, so with two keys held the ramp climbs two
				// steps a frame.
				if (movingRight == true) {
					if (moveAccelMaxed == false) {
						if (moveSteps < 4) {
							moveSteps++;
						} else {
							moveAccelMaxed = true;
						}
					}

					// Scrolls right only while the far row's last tile still overhangs the right
					// edge; from 128, that is 16 frames of 4 pixels. The player keeps moving too,
					// except at the edge, where its speed and ramp reset.
					if (bgFarX[3] + 64 > screenWidth) {
						bgDx = -4;
						bgDxMid = -3;
						bgDxNear = -2;
						playerDx = 0;
					} else {
						bgDx = 0;
						bgDxMid = 0;
						bgDxNear = 0;
					}
					if (playerX + playerWidth < screenWidth) {
						playerDx = moveSteps;
					} else {
						playerDx = 0;
						moveSteps = 0;
						moveAccelMaxed = false;
					}
				}

				if (movingLeft == true) {
					if (moveAccelMaxed == false) {
						if (moveSteps < 4) {
							moveSteps++;
						} else {
							moveAccelMaxed = true;
						}
					}

					// Scrolls left only while the far row's first tile is still left of 0.
					if (bgFarX[0] < 0) {
						bgDx = 4;
						bgDxMid = 3;
						bgDxNear = 2;
						playerDx = 0;
					} else {
						bgDx = 0;
						bgDxMid = 0;
						bgDxNear = 0;
					}
					if (playerX > 0) {
						playerDx = -moveSteps;
					} else {
						playerDx = 0;
						moveSteps = 0;
						moveAccelMaxed = false;
					}
				}

				if (movingUp == true) {
					if (moveAccelMaxed == false) {
						if (moveSteps < 4) {
							moveSteps++;
						} else {
							moveAccelMaxed = true;
						}
					}

					if (playerY > 0) {
						playerDy = -moveSteps;
					} else {
						playerDy = 0;
						moveSteps = 0;
						moveAccelMaxed = false;
					}
				}

				if (movingDown == true) {
					if (moveAccelMaxed == false) {
						if (moveSteps < 4) {
							moveSteps++;
						} else {
							moveAccelMaxed = true;
						}
					}
					if (playerY + playerHeight < screenHeight) {
						playerDy = moveSteps;
					} else {
						playerDy = 0;
						moveSteps = 0;
						moveAccelMaxed = false;
					}
				}

				// Grow the player fish after enough fish have been eaten
				if (eatCount > stageThreshold) {
					eatCount = 0;
					// Each size maps to the next by adding four to the frame, keeping the facing
					// and flicker position, so frame 2 on stage 1 becomes 6. The growth from stage
					// 6 leads to 24 or 25 and sets finalStage, and stageThreshold stops rising
					// there.
					switch (stage) {
					case 1:
						stageThreshold++;
						switch (playerFrame) {
						case 0:
							playerFrame = 4;
							break;
						case 1:
							playerFrame = 5;
							break;
						case 2:
							playerFrame = 6;
							break;
						case 3:
							playerFrame = 7;
							break;
						}
						break;
					case 2:
						stageThreshold = stageThreshold + 2;
						switch (playerFrame) {
						case 4:
							playerFrame = 8;
							break;
						case 5:
							playerFrame = 9;
							break;
						case 6:
							playerFrame = 10;
							break;
						case 7:
							playerFrame = 11;
							break;
						}
						break;
					case 3:
						stageThreshold = stageThreshold + 3;
						switch (playerFrame) {
						case 8:
							playerFrame = 12;
							break;
						case 9:
							playerFrame = 13;
							break;
						case 10:
							playerFrame = 14;
							break;
						case 11:
							playerFrame = 15;
							break;
						}
						break;
					case 4:
						stageThreshold = stageThreshold + 4;
						switch (playerFrame) {
						case 12:
							playerFrame = 16;
							break;
						case 13:
							playerFrame = 17;
							break;
						case 14:
							playerFrame = 18;
							break;
						case 15:
							playerFrame = 19;
							break;
						}
						break;
					case 5:
						stageThreshold = stageThreshold + 5;
						switch (playerFrame) {
						case 16:
							playerFrame = 20;
							break;
						case 17:
							playerFrame = 21;
							break;
						case 18:
							playerFrame = 22;
							break;
						case 19:
							playerFrame = 23;
							break;
						}
						break;
					case 6:
						finalStage = true;
						switch (playerFrame) {
						case 20:
							playerFrame = 24;
							break;
						case 21:
							playerFrame = 24;
							break;
						case 22:
							playerFrame = 25;
							break;
						case 23:
							playerFrame = 25;
							break;
						}
						break;
					}
					// The collision size follows the new sprite.
					playerWidth = playerFishImages[playerFrame].getWidth();
					playerHeight = playerFishImages[playerFrame].getHeight();
					stage++;
				}
			}

			// bgDx (4) moves obstacles 0..2, decorations 3..4 and the farRowY tiles. bgDxMid (3)
			// moves obstacle 3, decorations 0..2 and every actor: fish, bubbles, jellyfish and
			// pickup. bgDxNear (2) moves obstacles 4..6 and the nearRowY tiles.
			obstacles[0][1] += bgDx;
			obstacles[1][1] += bgDx;
			obstacles[2][1] += bgDx;
			obstacles[3][1] += bgDxMid;
			decorations[0][1] += bgDxMid;
			decorations[1][1] += bgDxMid;
			decorations[2][1] += bgDxMid;
			decorations[3][1] += bgDx;
			decorations[4][1] += bgDx;
			obstacles[4][1] += bgDxNear;
			obstacles[5][1] += bgDxNear;
			obstacles[6][1] += bgDxNear;

			bgNearX[0] += bgDxNear;
			bgNearX[1] += bgDxNear;
			bgNearX[2] += bgDxNear;
			bgNearX[3] += bgDxNear;

			bgFarX[0] += bgDx;
			bgFarX[1] += bgDx;
			bgFarX[2] += bgDx;
			bgFarX[3] += bgDx;

			// Boost flicker swaps playerFrame with its paired frame, playerFrame + 1. boostTimer
			// is tested only on the frame that steps back, so boost always ends with playerFrame
			// on its starting value. Frames 24 and 25 are the left and right frame of the last
			// size, where +1 would flip the facing, so the flicker is skipped once finalStage is
			// set, while boostTimer still runs down.
			if (boostActive == true) {
				if (animToggle == true) {
					if (finalStage == false) {
						playerFrame++;
					}
					animToggle = false;
				} else {
					if (finalStage == false) {
						playerFrame--;
					}
					animToggle = true;
					if (boostTimer <= 0) {
						boostActive = false;
						glowActive = false;
						boostTimer = 40;
					}
				}
				// Counts down on every boosted frame, but ends the boost only on a step-back frame
				// once the count is at 0 or below, so a boost set to 40 ends on its 42nd frame.
				boostTimer--;
			}

			// Drop-in ends at baseY, and movementEnabled then lets the movement keys act.
			if (dropIn == true) {
				if (playerY < baseY) {
					playerDy = 4;
				} else {
					playerDy = 0;
					dropIn = false;
					movementEnabled = true;
				}
			}

			playerX += playerDx;
			playerY += playerDy;

			drawScene(g);

			// score trails targetScore by the count-up, so the goal is met only after the points
			// have been shown.
			if (stage > 6) {
				if (levelGoalSet == false) {
					levelGoalScore = score + levelScoreStep;
					levelGoalSet = true;
				}

				// Before the last level, play moves to screen 9 and saves progress. On the last
				// level it moves to screen 10, keeps the best score and deletes the saved
				// progress.
				if (score >= levelGoalScore) {
					if (level < maxLevel) {
						state = 1;
						screen = 9;
						if (level > bestLevel) {
							savedState[0] = level;
							savedState[1] = score;
							saveScores(savedState);
						}
						if (score > bestScore) {
							bestScore = score;
							saveSettings();
						}
						// state is already 1 here, so the snapshot holds scenery only.
						drawScene(bufferGraphics);
						transitioning = true;
					} else {
						state = 1;
						screen = 10;
						if (score > bestScore) {
							bestScore = score;
							saveSettings();
						}
						try {
							RecordStore.deleteRecordStore(scoreStoreName);
						} catch (Exception e) {
						}
						paused = false;
						drawScene(bufferGraphics);
						transitioning = true;
					}
				}
			}

			// The indicator shows steadily while more than 20 boost frames remain, then blinks
			// between images 0 and 27.
			if (glowActive == true && finalStage == false) {
				if (boostTimer > 20) {
					g.drawImage(fishImages[0], baseX, 2, anchor);
				} else {
					if (animToggle == true) {
						g.drawImage(fishImages[0], baseX, 2, anchor);
					} else {
						g.drawImage(fishImages[27], baseX, 2, anchor);
					}
				}
			}

			// Lives 0 shows no icon. An extra life comes only at one life or fewer, so lives stay
			// within the three drawn cases.
			switch (lives) {
			case 1:
				g.drawImage(fishImages[1], 2, 2, anchor);
				break;
			case 2:
				g.drawImage(fishImages[1], 2, 2, anchor);
				g.drawImage(fishImages[1], 2 + 13, 2, anchor);
				break;
			case 3:
				g.drawImage(fishImages[1], 2, 2, anchor);
				g.drawImage(fishImages[1], 2 + 13, 2, anchor);
				g.drawImage(fishImages[1], 2 + 26, 2, anchor);
				break;
			}

			// One point per 50 ms frame, so a 24-point award shows in 24 frames, about 1.2
			// seconds.
			if (targetScore > score) {
				score++;
			}

			// Pads to five digits, so 42 becomes "00042".
			if (score < 10) {
				scoreText = "0000" + score;
			} else if (score < 100 && score > 9) {
				scoreText = "000" + score;
			} else if (score >= 100 && score < 1000) {
				scoreText = "00" + score;
			} else if (score >= 1000 && score < 10000) {
				scoreText = "0" + score;
			} else if (score >= 10000) {
				scoreText = "" + score;
			}

			int x = 118;

			// Draw the five score digits from right to left
			for (int i = 4; i >= 0; i--) {
				char k = scoreText.charAt(i);
				for (int j = 9; j >= 0; j--) {
					if (k == digitChars[j]) {
						g.drawImage(digitImages[j], x, 2, anchor);
						x = x - 7;
					}
				}
			}
			break;
		}
		case 1:
			switch (screen) {
			// Each intro step draws over what earlier steps left, without clearing. Step 0 fills
			// the screen and draws the first logo, and steps 1 to 12 add one piece each. Step 14
			// frames the screen and shows /s.aga. Step 16 switches to 50 ms frames, loads saved
			// data, frees the logos and builds level 1, and step 17 opens the main menu. Steps 13
			// and 15 draw nothing.
			case 7:
				switch (introTimer) {
				case 0:
					g.setColor(0x6ca6d1);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(logoImages[0], 11, 41, anchor);
					break;
				case 1:
					g.drawImage(logoImages[4], 11, 89, anchor);
					break;
				case 2:
					g.drawImage(logoImages[5], 19, 90, anchor);
					break;
				case 3:
					g.drawImage(logoImages[7], 30, 89, anchor);
					break;
				case 4:
					g.drawImage(logoImages[3], 40, 90, anchor);
					break;
				case 5:
					g.drawImage(logoImages[6], 51, 90, anchor);
					break;
				case 6:
					g.drawImage(logoImages[1], 62, 90, anchor);
					break;
				case 7:
					g.drawImage(logoImages[2], 73, 90, anchor);
					break;
				case 8:
					g.drawImage(logoImages[7], 84, 89, anchor);
					break;
				case 9:
					g.drawImage(logoImages[4], 94, 89, anchor);
					break;
				case 10:
					g.drawImage(logoImages[8], 102, 90, anchor);
					break;
				case 11:
					g.drawImage(logoImages[3], 113, 90, anchor);
					break;
				case 12:
					g.drawImage(logoImages[9], 41, 71, anchor);
					break;
				case 14:
					g.setColor(0x000000);
					g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
					try {
						menuImages[4] = Image.createImage("/s.aga");
						g.drawImage(menuImages[4], 0 + 1, 0 + 1, anchor);
					} catch (Exception e1) {
					}
					reloadBackground = true;
					break;
				case 16:
					frameDelay = 50L;
					loadSettings();
					loadScores();
					releaseLogos();
					level = 1;
					startLevel(level);
					break;
				case 17:
					screen = 0;
					break;
				}
				introTimer++;
				break;
			case 0:
				// The menu is drawn only when no wipe is running; during the shrinking half, the
				// block below draws the backdrop under the waves.
				if (transitioning == false && transitionOut == false) {
					g.drawImage(menuImages[4], 0, 0, anchor);

					// The sound prompt appears once per run. The '*' key turns music and sound on;
					// '#' turns both off.
					if (showSoundMenu == true) {
						String text = "enable sound";
						int x = 28;
						int y = 60;
						for (int i = 0; i < text.length(); i++) {
							char k = text.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						text = "yes*";
						x = 2;
						y = 115;
						for (int i = 0; i < text.length(); i++) {
							char k = text.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						text = "no#";
						x = 107;
						y = 115;
						for (int i = 0; i < text.length(); i++) {
							char k = text.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
					} else {
						int x = 46;
						int y = 22;
						String[] menuItems = { "new game", "continue", "options", "top score", "controls", "help", "about" };
						for (int l = 0; l < menuItems.length; l++) {
							for (int i = 0; i < menuItems[l].length(); i++) {
								char k = menuItems[l].charAt(i);
								for (int j = 0; j < glyphChars.length; j++) {
									if (k == glyphChars[j]) {
										if (k != ' ') {
											g.drawImage(fontImages[j], x, y, anchor);
										}
										x += 6;
									}
								}
							}
							y += 12;
							x = 46;
						}

						if (paused == false) {
							// The overlay sits on the continue row while paused is false, when
							// continue has nothing to resume.
							g.drawImage(menuImages[3], 46, 34, anchor);
						}

						g.drawImage(menuImages[0], 22, menuSelY, anchor);

						String text = "select*";
						x = 2;
						y = 115;
						for (int i = 0; i < text.length(); i++) {
							char k = text.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						text = "quit#";
						x = 95;
						y = 115;
						for (int i = 0; i < text.length(); i++) {
							char k = text.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						// Starts the music on the first menu frame after the prompt, and again
						// after the music option is turned back on.
						if (musicOn && musicNeedsStart) {
							musicNeedsStart = false;
							try {
								musicPlayer.start();
							} catch (Exception e) {
							}
							System.gc();
						}
					}
				}

				// The frame after the waves finish draws only the backdrop and clears
				// transitionOut; the menu returns on the frame after that.
				if (transitionOut) {
					g.drawImage(menuImages[4], 0, 0, anchor);
					if (transitioning == false) {
						transitionOut = false;
					}
				}

				if (transitioning == true) {
					drawWaves(g);
				}

				break;
			// Labels sit at y 34 to 70, with the on or off mark at x 80 beside each.
			case 1:
				g.drawImage(menuImages[4], 0, 0, anchor);
				int x = 46;
				int y = 34;
				String[] optionNames = {"music", "sound", "vibra", "blood"};
				for (int l = 0; l < optionNames.length; l++) {
					for (int i = 0; i < optionNames[l].length(); i++) {
						char k = optionNames[l].charAt(i);
						for (int j = 0; j < glyphChars.length; j++) {
							if (k == glyphChars[j]) {
								if (k != ' ') {
									g.drawImage(fontImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					y += 12;
					x = 46;
				}
				if (musicOn == true) {
					g.drawImage(menuImages[1], 80, 34, anchor);
				} else {
					g.drawImage(menuImages[2], 80, 34, anchor);
				}
				if (soundOn == true) {
					g.drawImage(menuImages[1], 80, 46, anchor);
				} else {
					g.drawImage(menuImages[2], 80, 46, anchor);
				}
				if (vibrationOn == true) {
					g.drawImage(menuImages[1], 80, 58, anchor);
				} else {
					g.drawImage(menuImages[2], 80, 58, anchor);
				}

				if (bloodOn == true) {
					g.drawImage(menuImages[1], 80, 70, anchor);
				} else {
					g.drawImage(menuImages[2], 80, 70, anchor);
				}

				g.drawImage(menuImages[0], 22, optionSelY, anchor);

				String optionsLabel = "select*";
				x = 2;
				y = 115;
				for (int i = 0; i < optionsLabel.length(); i++) {
					char k = optionsLabel.charAt(i);
					for (int j = 0; j < glyphChars.length; j++) {
						if (k == glyphChars[j]) {
							if (k != ' ') {
								g.drawImage(fontImages[j], x, y, anchor);
							}
							x += 6;
						}
					}
				}
				optionsLabel = "back#";
				x = 95;
				y = 115;
				for (int i = 0; i < optionsLabel.length(); i++) {
					char k = optionsLabel.charAt(i);
					for (int j = 0; j < glyphChars.length; j++) {
						if (k == glyphChars[j]) {
							if (k != ' ') {
								g.drawImage(fontImages[j], x, y, anchor);
							}
							x += 6;
						}
					}
				}
				break;
			case 2:
				g.drawImage(menuImages[4], 0, 0, anchor);
				x = 30;
				y = 30;
				// The text starts at x 30 on the first row and x 45 on the others, and the key
				// digits are drawn at x 30 beside them. The first key entry is a space, which is
				// not in digitChars, so that row gets no digit.
				String[] controlLines = { "joystick or:", "- up", "- down", "- right", "- left" };
				for (int u = 0; u < controlLines.length; u++) {
					for (int i = 0; i < controlLines[u].length(); i++) {
						char k = controlLines[u].charAt(i);
						for (int j = 0; j < glyphChars.length; j++) {
							if (k == glyphChars[j]) {
								if (k != ' ') {
									g.drawImage(fontImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					y += 12;
					x = 45;
				}
				String[] keyNumbers = { " ", "2", "8", "6", "4" };
				x = 30;
				y = 30;
				for (int u = 0; u < keyNumbers.length; u++) {
					for (int i = 0; i < keyNumbers[u].length(); i++) {
						char k = keyNumbers[u].charAt(i);
						for (int j = 0; j < digitChars.length; j++) {
							if (k == digitChars[j]) {
								if (k != ' ') {
									g.drawImage(digitImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					y += 12;
					x = 30;
				}
				String controlsLabel = "back#";
				x = 95;
				y = 115;
				for (int i = 0; i < controlsLabel.length(); i++) {
					char k = controlsLabel.charAt(i);
					for (int j = 0; j < glyphChars.length; j++) {
						if (k == glyphChars[j]) {
							if (k != ' ') {
								g.drawImage(fontImages[j], x, y, anchor);
							}
							x += 6;
						}
					}
				}
				break;
			case 3:
				g.drawImage(menuImages[4], 0, 0, anchor);
				x = 20;
				y = 29;
				String[] helpLines = { "keep clear of", "fishes that", "bigger than you.", "eat",
						"those", "that smaller." };
				for (int u = 0; u < helpLines.length; u++) {
					for (int i = 0; i < helpLines[u].length(); i++) {
						char k = helpLines[u].charAt(i);
						for (int j = 0; j < glyphChars.length; j++) {
							if (k == glyphChars[j]) {
								if (k != ' ') {
									g.drawImage(fontImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					y += 12;
					x = 20;
				}
				String helpLabel = "back#";
				x = 95;
				y = 115;
				for (int i = 0; i < helpLabel.length(); i++) {
					char k = helpLabel.charAt(i);
					for (int j = 0; j < glyphChars.length; j++) {
						if (k == glyphChars[j]) {
							if (k != ' ') {
								g.drawImage(fontImages[j], x, y, anchor);
							}
							x += 6;
						}
					}
				}
				break;
			case 4:
				g.drawImage(menuImages[4], 0, 0, anchor);
				x = 20;
				y = 17;
				String[] aboutLines = { "aqualife",
						"version 1.0",
						"j.smith",
						"k.miller",
						"t.brown",
						"m.walker", "acme games" };
				for (int u = 0; u < aboutLines.length; u++) {
					for (int i = 0; i < aboutLines[u].length(); i++) {
						char k = aboutLines[u].charAt(i);
						for (int j = 0; j < glyphChars.length; j++) {
							if (k == glyphChars[j]) {
								if (k != ' ') {
									g.drawImage(fontImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					y += 12;
					x = 20;
				}
				g.drawImage(digitImages[2], 82, 89, anchor);
				g.drawImage(digitImages[0], 89, 89, anchor);
				g.drawImage(digitImages[0], 96, 89, anchor);
				g.drawImage(digitImages[5], 103, 89, anchor);

				// The font has no digits, so the version number is drawn separately
				g.drawImage(digitImages[1], 75 - 12, 29, anchor);
				g.drawImage(digitImages[0], 75, 29, anchor);

				String aboutLabel = "back#";
				x = 95;
				y = 115;
				for (int i = 0; i < aboutLabel.length(); i++) {
					char k = aboutLabel.charAt(i);
					for (int j = 0; j < glyphChars.length; j++) {
						if (k == glyphChars[j]) {
							if (k != ' ') {
								g.drawImage(fontImages[j], x, y, anchor);
							}
							x += 6;
						}
					}
				}
				break;
			// The first frame draws the title and restarts introTimer; later frames build the
			// level once. At introTimer 20 the wipe starts, and when it ends, play begins with the
			// menu cursor on continue for the next pause.
			case 5:
				if (levelTextDrawn == false) {
					g.drawImage(menuImages[4], 0, 0, anchor);
					String levelText = "level";
					x = 46;
					y = 60;
					for (int i = 0; i < levelText.length(); i++) {
						char k = levelText.charAt(i);
						for (int j = 0; j < glyphChars.length; j++) {
							if (k == glyphChars[j]) {
								if (k != ' ') {
									g.drawImage(fontImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					switch (level) {
					case 1:
						g.drawImage(digitImages[level], 80, y, anchor);
						break;
					case 2:
						g.drawImage(digitImages[level], 80, y, anchor);
						break;
					case 3:
						g.drawImage(digitImages[level], 80, y, anchor);
						break;
					}
					introTimer = 0;
					levelTextDrawn = true;
				} else {
					if (levelInitDone == false) {
						startLevel(level);
					}
				}

				if (introTimer == 20) {
					transitioning = true;
				}
				introTimer++;
				if (transitionOut) {
					g.drawImage(menuImages[4], 0, 0, anchor);
					if (transitioning == false) {
						transitionOut = false;
						state = 0;
						screen = 0;
						menuSelY = 34;
						menuIndex = 1;
					}
				}
				if (transitioning == true) {
					drawWaves(g);
				}
				break;
			case 8:
				// Clearing levelInitDone makes the next level intro run startLevel. The jingle
				// plays once per game over, because startLevel clears jinglePlayed.
				levelInitDone = false;
				paused = false;
				if (transitioning == false && transitionOut == false) {
					g.drawImage(menuImages[4], 0, 0, anchor);
					String gameOverText = "game over";
					x = 35;
					y = 60;
					for (int i = 0; i < gameOverText.length(); i++) {
						char k = gameOverText.charAt(i);
						for (int j = 0; j < glyphChars.length; j++) {
							if (k == glyphChars[j]) {
								if (k != ' ') {
									g.drawImage(fontImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					String menuLabel = "menu#";
					x = 95;
					y = 115;
					for (int i = 0; i < menuLabel.length(); i++) {
						char k = menuLabel.charAt(i);
						for (int j = 0; j < glyphChars.length; j++) {
							if (k == glyphChars[j]) {
								if (k != ' ') {
									g.drawImage(fontImages[j], x, y, anchor);
								}
								x += 6;
							}
						}
					}
					if (soundOn == true && jinglePlayed == false) {
						jinglePlayed = true;
						try {
							jinglePlayer.start();
						} catch (Exception e) {
						}
					}
				}

				if (transitionOut) {
					g.drawImage(menuImages[4], 0, 0, anchor);
					if (transitioning == false) {
						transitionOut = false;
					}
				}

				if (transitioning == true) {
					drawWaves(g);
				}

				break;
			case 9:
				levelInitDone = false;
				// Clearing resetPending makes a later continue rebuild the level from savedState
				// instead of resuming this finished one.
				resetPending = false;
				paused = false;
				if (transitioning == false && transitionOut == false) {
					if (gameWon == false) {
						g.drawImage(menuImages[4], 0, 0, anchor);
						String congratulationText = "congratulation";
						x = 20;
						y = 50;
						for (int i = 0; i < congratulationText.length(); i++) {
							char k = congratulationText.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						String completedText = "level completed";
						x = 19;
						y = 62;
						for (int i = 0; i < completedText.length(); i++) {
							char k = completedText.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						String yourScoreText = "your score:";
						x = 31;
						y = 74;
						for (int i = 0; i < yourScoreText.length(); i++) {
							char k = yourScoreText.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						// Shows the last score string the play HUD built, drawn leftward from x
						// 73.
						x = 73;
						y = 86;
						for (int i = 4; i >= 0; i--) {
							char k = scoreText.charAt(i);
							for (int j = 9; j >= 0; j--) {
								if (k == digitChars[j]) {
									g.drawImage(digitImages[j], x, y, anchor);
									x = x - 7;
								}
							}
						}
						String showLabel = "show#";
						x = 95;
						y = 115;
						for (int i = 0; i < showLabel.length(); i++) {
							char k = showLabel.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
						if (soundOn == true && jinglePlayed == false) {
							jinglePlayed = true;
							try {
								jinglePlayer.start();
							} catch (Exception e) {
							}
						}
					} else {
						// Slide the four reward pictures in, one after another
						if (transitionRunning == false) {
							// Drops the old picture before loading the next one, to free memory.
							// reloadBackground then makes the next startLevel build a fresh
							// mutable backdrop.
							menuImages[4] = null;
							System.gc();
							transitionRunning = true;
							// /1.aga and /3.aga slide in from the right, /2.aga and /4.aga from
							// the left, 5 pixels a frame. 130 is a multiple of 5, so a slide lands
							// exactly on x 0 after 26 frames, as the != 0 test below needs.
							switch (transitionStep) {
							case 0:
								try {
									menuImages[4] = Image.createImage("/1.aga");
								} catch (Exception e) {
								}
								transitionSpeed = -5;
								transitionX = screenWidth;
								transitionStep = 1;
								break;
							case 1:
								try {
									menuImages[4] = Image.createImage("/2.aga");
								} catch (Exception e) {
								}
								transitionSpeed = 5;
								transitionX = -screenWidth;
								transitionStep = 2;
								break;
							case 2:
								try {
									menuImages[4] = Image.createImage("/3.aga");
								} catch (Exception e) {
								}
								transitionSpeed = -5;
								transitionX = screenWidth;
								transitionStep = 3;
								break;
							case 3:
								try {
									menuImages[4] = Image.createImage("/4.aga");
								} catch (Exception e) {
								}
								transitionSpeed = 5;
								transitionX = -screenWidth;
								transitionStep = 0;
								break;
							}
							reloadBackground = true;
							System.gc();
							// The first picture after entering the slides appears at x 0 at once.
							if (firstTransition) {
								firstTransition = false;
								transitionStep = 1;
								transitionX = 0;
							}
							transitionTimer = 0;
						} else {
							if (transitionX != 0) {
								transitionX += transitionSpeed;
							} else {
								transitionTimer++;
								// Each picture holds 11 frames at x 0, or 51 frames when
								// transitionStep is 1, which is while /1.aga shows.
								if ((transitionTimer > 10 && transitionStep != 1)
										|| transitionTimer > 50 && transitionStep == 1) {
									transitionRunning = false;
								}
							}
							g.drawImage(menuImages[4], transitionX, 0, anchor);
						}
						String menuLabel = "menu#";
						x = 95;
						y = 115;
						for (int i = 0; i < menuLabel.length(); i++) {
							char k = menuLabel.charAt(i);
							for (int j = 0; j < glyphChars.length; j++) {
								if (k == glyphChars[j]) {
									if (k != ' ') {
										g.drawImage(fontImages[j], x, y, anchor);
									}
									x += 6;
								}
							}
						}
					}
				}

				if (transitionOut) {
					g.drawImage(menuImages[4], 0, 0, anchor);
					if (transitioning == false) {
						transitionOut = false;
					}
				}

				if (transitioning == true) {
					drawWaves(g);
				}
				break;
			case 11:
				g.drawImage(menuImages[4], 0, 0, anchor);
				String bestScoreText = "best score:";
				x = 31;
				y = 52;
				for (int i = 0; i < bestScoreText.length(); i++) {
					char k = bestScoreText.charAt(i);
					for (int j = 0; j < glyphChars.length; j++) {
						if (k == glyphChars[j]) {
							if (k != ' ') {
								g.drawImage(fontImages[j], x, y, anchor);
							}
							x += 6;
						}
					}
				}
				// Padded like the play score, so 7 becomes "00007".
				if (bestScore < 10) {
					bestScoreText = "0000" + bestScore;
				} else if (bestScore < 100 && bestScore > 9) {
					bestScoreText = "000" + bestScore;
				} else if (bestScore >= 100 && bestScore < 1000) {
					bestScoreText = "00" + bestScore;
				} else if (bestScore >= 1000 && bestScore < 10000) {
					bestScoreText = "0" + bestScore;
				} else if (bestScore >= 10000) {
					bestScoreText = "" + bestScore;
				}
				x = 73;
				y = 64;
				for (int i = 4; i >= 0; i--) {
					char k = bestScoreText.charAt(i);
					for (int j = 9; j >= 0; j--) {
						if (k == digitChars[j]) {
							g.drawImage(digitImages[j], x, y, anchor);
							x = x - 7;
						}
					}
				}
				String topScoreLabel = "back#";
				x = 95;
				y = 115;
				for (int i = 0; i < topScoreLabel.length(); i++) {
					char k = topScoreLabel.charAt(i);
					for (int j = 0; j < glyphChars.length; j++) {
						if (k == glyphChars[j]) {
							if (k != ' ') {
								g.drawImage(fontImages[j], x, y, anchor);
							}
							x += 6;
						}
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * screen never returns to 7 after this, so no logo is drawn again.
	 */
	private void releaseLogos() {
		logoImages[9] = null;
		logoImages[8] = null;
		logoImages[7] = null;
		logoImages[6] = null;
		logoImages[5] = null;
		logoImages[4] = null;
		logoImages[3] = null;
		logoImages[2] = null;
		logoImages[1] = null;
		logoImages[0] = null;
		logoImages = null;
		System.gc();
	}

	/**
	 * repaint only queues a request for the 130 by 130 area; the platform calls paint later, and
	 * the sleep sets the frame pace.
	 */
	public void run() {
		while (running) {
			// While threadPaused is set, no frames are requested.
			if (threadPaused == false) {
				try {
					repaint(0, 0, screenWidth, screenHeight);
					Thread.sleep(frameDelay);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Any released key stops every direction, the scroll and the acceleration ramp, even if
	 * another key is still held.
	 */
	public void keyReleased(int i) {
		playerDx = 0;
		playerDy = 0;
		bgDx = 0;
		bgDxMid = 0;
		bgDxNear = 0;
		moveSteps = 0;
		moveAccelMaxed = false;
		movingLeft = false;
		movingRight = false;
		movingDown = false;
		movingUp = false;
	}

	/**
	 * In play, direction keys act only after drop-in and accept either a game action or the number
	 * key code. '#' or key code -4 suspends the game. On state 1 screens, keys move cursors,
	 * toggle options or go back.
	 */
	public void keyPressed(int i) {
		gameAction = getGameAction(i);
		switch (state) {
		case 0:
			if (movementEnabled) {
				if (gameAction == RIGHT || gameAction == KEY_NUM6 || i == KEY_NUM6) {
					// Turning right maps b to b + 2 and b + 1 to b + 3 within a size, so frame 0
					// becomes 2; frames already facing right stay unchanged.
					switch (playerFrame) {
					case 0:
						playerFrame = 2;
						break;
					case 1:
						playerFrame = 3;
						break;
					case 4:
						playerFrame = 6;
						break;
					case 5:
						playerFrame = 7;
						break;
					case 8:
						playerFrame = 10;
						break;
					case 9:
						playerFrame = 11;
						break;
					case 12:
						playerFrame = 14;
						break;
					case 13:
						playerFrame = 15;
						break;
					case 16:
						playerFrame = 18;
						break;
					case 17:
						playerFrame = 19;
						break;
					case 20:
						playerFrame = 22;
						break;
					case 21:
						playerFrame = 23;
						break;
					case 24:
						playerFrame = 25;
						break;
					}
					movingRight = true;
					facingRight = true;
				}
				if (gameAction == LEFT || gameAction == KEY_NUM4 || i == KEY_NUM4) {
					switch (playerFrame) {
					case 2:
						playerFrame = 0;
						break;
					case 3:
						playerFrame = 1;
						break;
					case 6:
						playerFrame = 4;
						break;
					case 7:
						playerFrame = 5;
						break;
					case 10:
						playerFrame = 8;
						break;
					case 11:
						playerFrame = 9;
						break;
					case 14:
						playerFrame = 12;
						break;
					case 15:
						playerFrame = 13;
						break;
					case 18:
						playerFrame = 16;
						break;
					case 19:
						playerFrame = 17;
						break;
					case 22:
						playerFrame = 20;
						break;
					case 23:
						playerFrame = 21;
						break;
					case 25:
						playerFrame = 24;
						break;
					}
					movingLeft = true;
					facingRight = false;
				}
				if (gameAction == UP || gameAction == KEY_NUM2 || i == KEY_NUM2) {
					movingUp = true;
				}
				if (gameAction == DOWN || gameAction == KEY_NUM8 || i == KEY_NUM8) {
					movingDown = true;
				}
			}

			// drawScene runs here before state turns 1, so this snapshot includes the actors and
			// moves them one step.
			if ((i == KEY_POUND || i == -4) && state == 0) {
				if (jinglePlayer != null) {
					try {
						jinglePlayer.stop();
					} catch (Exception e) {
					}
				}
				paused = true;
				drawScene(bufferGraphics);
				if (score > bestScore) {
					bestScore = score;
					saveSettings();
				}
				if (level > bestLevel) {
					savedState[0] = level;
					savedState[1] = score;
					saveScores(savedState);
				}
				state = 1;
			}
			break;
		case 1:
			switch (screen) {
			case 0:
				// '*' or -1 answers yes, and '#' or -4 answers no. The break then leaves the
				// switch, so '#' on the prompt does not reach the exit below.
				if (showSoundMenu == true) {
					if (i == KEY_STAR || i == -1) {
						musicOn = true;
						soundOn = true;
						showSoundMenu = false;
					}

					if (i == KEY_POUND || i == -4) {
						musicOn = false;
						soundOn = false;
						showSoundMenu = false;
					}
					break;
				} else {
					// The cursor moves 12 pixels a row and stops at the first and seventh entries;
					// 2 or -59 move it up, 8 or -60 down.
					if (i == KEY_NUM2 || i == -59) {
						if (menuIndex > 0) {
							menuSelY -= 12;
							menuIndex--;
						}
					}
					if (i == KEY_NUM8 || i == -60) {
						if (menuIndex < 6) {
							menuSelY += 12;
							menuIndex++;
						}
					}
					// 5, '*', -1 or -26 select the entry.
					if (i == KEY_NUM5 || i == KEY_STAR || i == -1 || i == -26) {
						switch (menuIndex) {
						// New game clears the progress in memory and in the store, then shows the
						// level 1 title.
						case 0:
							screen = 5;
							levelTextDrawn = false;
							levelInitDone = false;
							paused = false;
							resetPending = true;
							eatCount = 0;
							introTimer = 0;
							level = 1;
							bestLevel = 1;
							score = 0;
							try {
								// The store is closed before deletion because RMS refuses to
								// delete an open record store. Closing a closed store throws, so the
								// deletion has its own try.
								scoreStore.closeRecordStore();
							} catch (Exception ex) {
							}
							try {
								RecordStore.deleteRecordStore(scoreStoreName);
							} catch (Exception ex) {
							}
							savedState[0] = level;
							savedState[1] = score;
							// On the first new game, the music player is stopped and released, and
							// the jingle player is realized and prefetched instead.
							try {
								if (musicPlayer != null) {
									musicPlayer.stop();
									musicPlayer.deallocate();
									musicPlayer.close();
									musicPlayer = null;
									jinglePlayer.realize();
									jinglePlayer.prefetch();
								}
							} catch (Exception ex) {
							}
							break;
						// Continue works only while paused. With resetPending false, as after a
						// launch with saved progress or after a completed level, the level and
						// score come back from savedState through the level title. With it true,
						// play resumes where it stopped.
						case 1:
							if (paused) {
								if (resetPending == false) {
									level = savedState[0];
									score = savedState[1];
									levelInitDone = false;
									screen = 5;
									levelTextDrawn = false;
								} else {
									state = 0;
								}
								resetPending = true;
								if (musicPlayer != null) {
									try {
										musicPlayer.stop();
									} catch (Exception ex) {
									}
								}
							}
							break;
						case 2:
							screen = 1;
							break;
						case 3:
							screen = 11;
							break;
						case 4:
							screen = 2;
							break;
						case 5:
							screen = 3;
							break;
						case 6:
							screen = 4;
							break;
						}
					}
				}

				// '#' on the main menu saves a new best score and asks the game to exit.
				if (i == KEY_POUND || i == -4) {
					if (musicPlayer != null) {
						try {
							musicPlayer.stop();
						} catch (Exception ex) {
						}
					}
					if (score > bestScore) {
						bestScore = score;
						saveSettings();
					}

					game.exitGame();
				}
				break;
			case 1:
				if (i == KEY_NUM2 || i == -59) {
					if (optionIndex > 0) {
						optionSelY -= 12;
						optionIndex--;
					}
				}
				if (i == KEY_NUM8 || i == -60) {
					// optionSelY = 34 + 12 * optionIndex. The rows music, sound, vibra and blood sit
					// at y 34, 46, 58 and 70.
					if (optionIndex < 3) {
						optionSelY += 12;
						optionIndex++;
					}
				}

				// Every toggle is saved at once. Turning music on sets musicNeedsStart so the menu
				// starts it, and turning sound on lets the jingle play again.
				if (i == KEY_NUM5 || i == KEY_STAR || i == -1 || i == -26) {
					switch (optionIndex) {
					case 0:
						if (musicOn == true) {
							musicOn = false;
							if (musicPlayer != null) {
								try {
									musicPlayer.stop();
								} catch (Exception ex) {
								}
							}
						} else {
							musicOn = true;
							musicNeedsStart = true;
						}
						break;
					case 1:
						if (soundOn == true) {
							soundOn = false;
						} else {
							soundOn = true;
							jinglePlayed = false;
						}
						break;
					case 2:
						if (vibrationOn == true) {
							vibrationOn = false;
						} else {
							vibrationOn = true;
						}
						break;
					case 3:
						if (bloodOn == true) {
							bloodOn = false;
						} else {
							bloodOn = true;
						}
						break;
					}
					saveSettings();
				}
				break;
			// The first '#' on the summary switches to the reward pictures with a wipe. The next
			// rebuilds level 1 with frames held off, then returns to the top of the main menu.
			case 9:
				if (i == KEY_POUND || i == -4) {
					if (gameWon == true) {
						threadPaused = true;
						startLevel(1);
						screen = 0;
						menuIndex = 0;
						menuSelY = 22;
						paused = false;
						transitioning = true;
					} else {
						firstTransition = true;
						transitionRunning = false;
						transitionStep = 0;
						transitioning = true;
						gameWon = true;
						try {
							menuImages[4] = Image.createImage("/1.aga");
						} catch (Exception e) {
						}
					}
				}
				break;
			case 8:
				if (i == KEY_POUND || i == -4) {
					screen = 0;
					menuIndex = 0;
					menuSelY = 22;
					paused = false;
				}
				break;
			case 11:
				if (i == KEY_POUND || i == -4) {
					screen = 0;
					menuIndex = 0;
					menuSelY = 22;
				}
				break;
			}

			// Options, controls, help and about all return to the top of the main menu on '#'.
			if (screen > 0 && screen < 5) {
				if (i == KEY_POUND || i == -4) {
					screen = 0;
					menuIndex = 0;
					menuSelY = 22;
				}
			}
		}
	}

	// Each record holds one option flag followed by the best score
	private void saveSettings() {
		// The store is deleted and rebuilt on each save, so the four records take ids 1 to 4 in
		// flag order, which loadSettings matches against.
		settingsArray[0] = musicOn;
		settingsArray[1] = soundOn;
		settingsArray[2] = vibrationOn;
		settingsArray[3] = bloodOn;
		try {
			RecordStore.deleteRecordStore(settingsStoreName);
		} catch (Exception e1) {
		}
		try {
			settingsStore = RecordStore.openRecordStore(settingsStoreName, true);
		} catch (Exception e) {
		}
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(byteStream);
			// Each record is 5 bytes, a boolean followed by the best score. reset empties the byte
			// stream, so the next record holds only its own fields.
			for (int i = 0; i < settingsArray.length; i++) {
				stream.writeBoolean(settingsArray[i]);
				stream.writeInt(bestScore);
				stream.flush();
				byte arrayByte[] = byteStream.toByteArray();
				settingsStore.addRecord(arrayByte, 0, arrayByte.length);
				byteStream.reset();
			}
			byteStream.close();
			stream.close();
		} catch (Exception e) {
		}
		try {
			settingsStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Opening with create set gives an empty store on the first run, so the loop is skipped and
	 * the defaults and a best score of 0 remain.
	 */
	private void loadSettings() {
		try {
			settingsStore = RecordStore.openRecordStore(settingsStoreName, true);
		} catch (Exception e) {
		}
		try {
			// The stream wraps this buffer. getRecord copies each record into it from offset 0,
			// and reset rewinds the stream to the start, so one stream reads every record.
			byte arrayByte[] = new byte[50];
			ByteArrayInputStream byteStream = new ByteArrayInputStream(arrayByte);
			DataInputStream stream = new DataInputStream(byteStream);
			for (int i = 1; i <= settingsStore.getNumRecords(); i++) {
				settingsStore.getRecord(i, arrayByte, 0);
				boolean optionOn = stream.readBoolean();
				bestScore = stream.readInt();
				// The record id picks the flag; every record repeats the best score.
				switch (i) {
				case 1:
					if (optionOn) {
						musicOn = true;
					} else {
						musicOn = false;
					}
					break;
				case 2:
					if (optionOn) {
						soundOn = true;
					} else {
						soundOn = false;
					}
					break;
				case 3:
					if (optionOn) {
						vibrationOn = true;
					} else {
						vibrationOn = false;
					}
					break;
				case 4:
					if (optionOn) {
						bloodOn = true;
					} else {
						bloodOn = false;
					}
					break;
				}
				byteStream.reset();
			}

			byteStream.close();
			stream.close();
		} catch (Exception e) {
		}
		try {
			settingsStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * No records means no saved game: the empty store is removed, continue is unavailable, and the
	 * cursor sits on new game. Otherwise paused is set, which enables continue, and the cursor
	 * starts on that entry.
	 */
	private void loadScores() {
		int length = 0;
		try {
			scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
		} catch (Exception ex) {
		}
		try {
			length = scoreStore.getNumRecords();
		} catch (Exception ex) {
		}
		if (length == 0) {
			try {
				scoreStore.closeRecordStore();
				RecordStore.deleteRecordStore(scoreStoreName);
			} catch (Exception ex) {
			}
			bestLevel = 1;
			paused = false;
			menuSelY = 22;
			menuIndex = 0;
		} else {
			paused = true;
			menuSelY = 34;
			menuIndex = 1;
		}
		try {
			byte arrayByte[] = new byte[50];
			ByteArrayInputStream byteStream = new ByteArrayInputStream(arrayByte);
			DataInputStream stream = new DataInputStream(byteStream);
			// Record i fills savedState[i - 1]. bestLevel takes the saved level, so only a higher
			// level is saved again.
			for (int i = 1; i <= scoreStore.getNumRecords(); i++) {
				scoreStore.getRecord(i, arrayByte, 0);
				savedState[i - 1] = stream.readInt();
				byteStream.reset();
			}
			if (length > 0) {
				bestLevel = savedState[0];
			}
			byteStream.close();
			stream.close();
		} catch (Exception ex) {
		}

		try {
			scoreStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Rewrites the store from scratch, one 4-byte record per int, so record ids follow array order
	 * for loadScores.
	 */
	private void saveScores(int ints[]) {
		try {
			RecordStore.deleteRecordStore(scoreStoreName);
		} catch (Exception ex) {
		}
		try {
			scoreStore = RecordStore.openRecordStore(scoreStoreName, true);
		} catch (Exception ex) {
		}
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(byteStream);
			for (int i = 0; i < ints.length; i++) {
				stream.writeInt(ints[i]);
				byte arrayByte[] = byteStream.toByteArray();
				scoreStore.addRecord(arrayByte, 0, arrayByte.length);
				byteStream.reset();
			}
			byteStream.close();
			stream.close();
		} catch (Exception ex) {
		}
		try {
			scoreStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}


}
