import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts huntMIDlet in MicroEmulator without a window, as the handset would, and drives its
 * HuntCanvas with the handset's key codes. Fields are read and set by reflection.
 */
class Handset {

	static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, SELECT = 20, SOFT_LEFT = 21,
			SOFT_RIGHT = 22, KEY_3 = 51, KEY_5 = 53;

	final MIDlet midlet;

	final HuntCanvas canvas;

	Handset() {
		Headless.main(new String[] { "--rms", "memory", "--device", "stubs/device.xml",
				"--appclassloader", "system", "huntMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("startApp", () -> Display.getDisplay(midlet).getCurrent() != null);
		canvas = (HuntCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Ends run()'s loop the way the menu's EXIT does, and waits until the MIDlet has ended, so
	 * that the emulator is done with it before the next one starts.
	 */
	void close() {
		set("exitRequested", Boolean.TRUE);
		gameThreadEnds();
	}

	void gameThreadEnds() {
		Thread game = (Thread) field("gameThread");
		waitFor("the game thread's end", () -> !game.isAlive());
	}

	Handset menu() {
		waitFor("the main menu", () -> get("gameState") == 6);
		return this;
	}

	/** From the main menu through NEW GAME and mission select to a race past its intro. */
	Handset race(int mission) {
		menu();
		if (mission > 1) {
			set("unlockedLevel", mission);
		}
		press(SELECT);
		for (int i = 1; i < mission; i++) {
			press(RIGHT);
		}
		press(SELECT);
		waitFor("the race intro", () -> get("gameState") == 3 && get("needsLoad") == 0);
		return skipIntro();
	}

	/** 53 skips the intro; the key, still held, then recentres the car at x 64. */
	Handset skipIntro() {
		press(KEY_5);
		waitFor("the race", () -> get("phase") == 3 && ((Vector) field("obstacles")).size() > 0);
		return park();
	}

	/** Places the fleeing car beside the player's car, both bottoms in one row. */
	void meet(int fleeingX) {
		set("targetX", fleeingX);
		set("targetY", 140);
	}

	/**
	 * Parks the road's item and obstacle far left, still while the car stands still (an
	 * obstacle moves by speed - hp), so that nothing random comes near either car and no other
	 * spawns. Entries are changed in place: the game's thread walks these lists.
	 */
	Handset park() {
		for (Object item : ((Vector) field("items")).toArray()) {
			((int[]) item)[0] = 0;
			((int[]) item)[1] = -100;
			((int[]) item)[2] = 1;
		}
		for (Object obstacle : ((Vector) field("obstacles")).toArray()) {
			((int[]) obstacle)[0] = 0;
			((int[]) obstacle)[1] = -40;
			((int[]) obstacle)[3] = 0;
		}
		return this;
	}

	/**
	 * Sets the countdown's two counters (each digit + 1) between two of its 18-frame steps, so
	 * that no step falls between the two writes.
	 */
	void countdown(int countdownTens, int countdownUnits) {
		waitFor("mid-step", () -> get("frameCount") % 18 == 5);
		set("countdownUnits", countdownUnits);
		set("countdownTens", countdownTens);
	}

	/** Adds an entry to one of the game's lists: {x, y, kind, ...} as the game writes them. */
	void put(String list, int... entry) {
		((Vector) field(list)).addElement(entry);
	}

	/** Presses a key once its cooldown has run out, holds it for three frames, releases it. */
	void press(int keyCode) {
		waitFor("the key cooldown", () -> get("keyCooldown") == 0);
		canvas.keyPressed(keyCode);
		frames(3);
		canvas.keyReleased(keyCode);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			int frame = get("frameCount");
			waitFor("a frame", () -> get("frameCount") != frame);
		}
	}

	/**
	 * Whether some pixel in the w by h box at (x, y) of the canvas's off-screen buffer, which
	 * render draws into, is close to the colour rgb.
	 */
	boolean shows(int x, int y, int w, int h, int rgb) {
		int[] box = new int[w * h];
		((Image) field(GameCanvas.class, canvas, "offscreenBuffer")).getRGB(box, 0, w, x, y, w, h);
		for (int i = 0; i < box.length; i++) {
			int near = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				if (Math.abs((box[i] >> shift & 0xff) - (rgb >> shift & 0xff)) < 40) {
					near++;
				}
			}
			if (near == 3) {
				return true;
			}
		}
		return false;
	}

	void waitFor(String what, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	int get(String name) {
		Object value = field(name);
		return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Integer) value);
	}

	Object field(String name) {
		return field(HuntCanvas.class, canvas, name);
	}

	void set(String name, Object value) {
		try {
			Field f = HuntCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(canvas, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object field(Class type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
