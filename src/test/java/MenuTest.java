import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 to 5: the main menu, its help and about pages, and EXIT. */
public class MenuTest {

	private final Handset handset = new Handset();

	@After
	public void close() {
		handset.close();
	}

	/** Job 2: up and down wrap over the four entries; the left soft key opens one. */
	@Test
	public void menuWrapsAndOpensTheEntry() {
		handset.menu().press(Handset.UP);
		assertEquals(3, handset.get("menuIndex"));
		handset.press(Handset.DOWN);
		assertEquals(0, handset.get("menuIndex"));
		handset.press(Handset.DOWN);
		handset.press(Handset.SOFT_LEFT);
		assertEquals(1, handset.get("menuPage"));
	}

	/** Job 3: seven help pages, wrapping both ways; 22 goes back to the menu. */
	@Test
	public void helpPagesWrapAndGoBack() {
		handset.menu().press(Handset.DOWN);
		handset.press(Handset.SELECT);
		assertEquals(1, handset.get("menuPage"));
		handset.press(Handset.UP);
		assertEquals(6, handset.get("helpPage"));
		handset.press(Handset.RIGHT);
		assertEquals(0, handset.get("helpPage"));
		handset.press(Handset.DOWN);
		assertEquals(1, handset.get("helpPage"));
		handset.press(Handset.SOFT_RIGHT);
		assertEquals(0, handset.get("menuPage"));
	}

	/** Job 4: two about pages, wrapping; 22 goes back to the menu. */
	@Test
	public void aboutPagesWrapAndGoBack() {
		handset.menu().press(Handset.DOWN);
		handset.press(Handset.DOWN);
		handset.press(Handset.KEY_5);
		assertEquals(2, handset.get("menuPage"));
		handset.press(Handset.LEFT);
		assertEquals(1, handset.get("helpPage"));
		handset.press(Handset.RIGHT);
		assertEquals(0, handset.get("helpPage"));
		handset.press(Handset.SOFT_RIGHT);
		assertEquals(0, handset.get("menuPage"));
	}

	/** Job 5: EXIT ends run()'s loop, which ends the MIDlet through huntMIDlet.exitApp. */
	@Test
	public void exitEndsTheMidlet() {
		handset.menu().press(Handset.UP);
		handset.waitFor("the key cooldown", () -> handset.get("keyCooldown") == 0);
		handset.canvas.keyPressed(Handset.SELECT);
		handset.gameThreadEnds();
		assertNull(MIDletBridge.getMIDletContext(handset.midlet));
	}
}
