import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	private final Handset handset = new Handset();

	@After
	public void close() {
		handset.close();
	}

	/** Job 1: the splash gives way to the main menu, which answers the handset's keys. */
	@Test
	public void splashGivesWayToTheMenu() {
		handset.waitFor("the splash", () -> handset.field("splashImage") != null);
		assertEquals(0, handset.get("gameState"));
		handset.menu();
		assertEquals(1, handset.get("unlockedLevel"));
		handset.press(Handset.DOWN);
		assertEquals(1, handset.get("menuIndex"));
	}
}
