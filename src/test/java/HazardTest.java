import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 9: items, obstacles and the fleeing car's weapons, each placed on the car's path. */
public class HazardTest {

	private final Handset handset = new Handset();

	@After
	public void close() {
		handset.close();
	}

	/** The car's bottom-right corner lies inside the obstacle, which pushes the car left. */
	@Test
	public void obstacleSlowsAndNudgesTheCarInMissionThree() {
		handset.race(3);
		int x = handset.get("playerLeftX");
		handset.set("speed", 10);
		handset.put("obstacles", x + 4, 130, 0, 6);
		handset.waitFor("the obstacle's hit", () -> handset.get("speed") == 5);
		assertEquals(x - 5, handset.get("playerLeftX"));
	}
}
