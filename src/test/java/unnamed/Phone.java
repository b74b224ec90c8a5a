package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as the phone does, in a headless emulator inside the test JVM, and reads it
 * where a user or the phone would, or else by the canvas's own fields.
 */
public abstract class Phone {

	interface Cond {
		boolean ok() throws Exception;
	}

	static FishGameCanvas c;
	static Image screen;

	/** Starts the MIDlet; each pair of stores is a record store's name and records, there before the game loads them. */
	static void launch(Object... stores) throws Exception {
		if (c != null) {
			// The earlier game leaves play first, so that being hidden stores nothing.
			set("state", 1);
			set("running", false);
			((Thread) get("gameThread")).interrupt();
		}
		FishGameCanvas old = c;
		Headless.main(new String[] { "--appclassloader", "system", "unnamed.AquaLife" });
		for (int i = 0; i < stores.length; i += 2) {
			store((String) stores[i], (byte[][]) stores[i + 1]);
		}
		until("the canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof AquaLife && shown() instanceof FishGameCanvas
				&& shown() != old);
		c = (FishGameCanvas) shown();
		assertTrue(i("introTimer") < 16);
	}

	/** What the current MIDlet's display shows. */
	static Object shown() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	static void prompt() throws Exception {
		until("the sound prompt", () -> i("introTimer") > 17 && b("showSoundMenu") && !b("transitioning"));
	}

	/** Launches with the stores given and answers the sound prompt with the key given. */
	static void menu(int answer, Object... stores) throws Exception {
		launch(stores);
		prompt();
		c.keyPressed(answer);
		until("the menu", () -> i("state") == 1 && i("screen") == 0 && !b("showSoundMenu") && !b("transitioning")
				&& !b("transitionOut"));
	}

	/** Launches, answers the sound prompt and starts a new game, returning once the fish has dropped in. */
	static void play(int answer) throws Exception {
		menu(answer);
		c.keyPressed(53);
		until("play", () -> i("state") == 0 && b("movementEnabled"));
	}

	/** Holds the game thread asleep (threadPaused would leave it spinning), so that frames run only by step. */
	static void hold() throws Exception {
		set("frameDelay", Long.MAX_VALUE);
		((Thread) get("gameThread")).interrupt();
		Thread.sleep(300);
		screen = Image.createImage(130, 130);
	}

	/** Presses 8 the given number of times, moving a menu cursor down. */
	static void down(int times) {
		for (int n = 0; n < times; n++) {
			c.keyPressed(56);
		}
	}

	static void step(int frames) {
		for (int n = 0; n < frames; n++) {
			c.paint(screen.getGraphics());
		}
	}

	static void stepUntil(String what, Cond cond) throws Exception {
		until(what, () -> {
			step(1);
			return cond.ok();
		});
	}

	/** Steps frames, the pickup's countdown at its end each time, until a pickup falls. */
	static void spawnPickup() throws Exception {
		until("a pickup", () -> {
			set("bonusCounter", 39);
			step(1);
			return b("bonusActive");
		});
	}

	/** Puts a falling pickup of the given kind on the player. */
	static void pickup(int kind) throws Exception {
		set("bonusActive", true);
		set("bonusKind", kind);
		set("bonusDy", 0);
		set("bonusX", i("playerX") + 2);
		set("bonusY", i("playerY") + 2);
		set("bonusW", 4);
		set("bonusH", 4);
	}

	/** Leaves every fish slot taken by an eaten fish resting out of sight, so no fish moves or meets the player. */
	static void calm() throws Exception {
		for (int i = 0; i < 10; i++) {
			fish(i, 0, -500, 200, 0);
			put("fishEaten", i, true);
			put("fishLife", i, Integer.MAX_VALUE);
		}
		set("bonusActive", false);
		set("bonusCounter", 0);
	}

	/** Puts a fish of the given size class in a slot, moving at the given speed but staying where it is put. */
	static void fish(int slot, int minStage, int x, int y, int speed) throws Exception {
		put("fishActive", slot, true);
		put("fishEaten", slot, false);
		put("fishDangerous", slot, false);
		put("fishMinStage", slot, minStage);
		put("fishImageIdx", slot, 0);
		put("fishX", slot, x);
		put("fishY", slot, y);
		put("fishW", slot, 6);
		put("fishH", slot, 4);
		put("fishVx", slot, 0);
		put("fishSpeed", slot, speed);
		put("fishTargetY", slot, 0);
	}

	static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0] & 0xffffff;
	}

	static Player music() throws Exception {
		return (Player) get("musicPlayer");
	}

	static void until(String what, Cond cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.ok()) {
			if (System.currentTimeMillis() > end) {
				fail("no " + what);
			}
			Thread.sleep(5);
		}
	}

	static Field field(String name) throws Exception {
		Field f = FishGameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(name).get(c);
	}

	static int i(String name) throws Exception {
		return (Integer) get(name);
	}

	static boolean b(String name) throws Exception {
		return (Boolean) get(name);
	}

	static int at(String name, int index) throws Exception {
		return Array.getInt(get(name), index);
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(c, value);
	}

	static void put(String name, int index, Object value) throws Exception {
		Array.set(get(name), index, value);
	}

	/** The records of a store, or null where there is no such store. */
	static byte[][] records(String name) throws Exception {
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore(name, false);
		} catch (Exception e) {
			return null;
		}
		byte[][] records = new byte[rs.getNumRecords()][];
		for (int i = 0; i < records.length; i++) {
			records[i] = rs.getRecord(i + 1);
		}
		rs.closeRecordStore();
		return records;
	}

	static void store(String name, byte[][] records) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		for (byte[] r : records) {
			rs.addRecord(r, 0, r.length);
		}
		rs.closeRecordStore();
	}

	/** rec_bool as the game lays it out: music, sound, vibra and blood, each flag followed by the best score. */
	static byte[][] settings(boolean music, boolean sound, boolean vibra, boolean blood, int best) throws Exception {
		boolean[] flags = { music, sound, vibra, blood };
		byte[][] records = new byte[4][];
		for (int i = 0; i < 4; i++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(flags[i]);
			out.writeInt(best);
			records[i] = bytes.toByteArray();
		}
		return records;
	}

	/** rec_ints as the game lays it out: one int a record, level first, then score. */
	static byte[][] ints(int... values) throws Exception {
		byte[][] records = new byte[values.length][];
		for (int i = 0; i < values.length; i++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(values[i]);
			records[i] = bytes.toByteArray();
		}
		return records;
	}
}
