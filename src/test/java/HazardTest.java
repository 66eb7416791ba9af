import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Job 9: items, obstacles and the fleeing car's weapons. Each is placed with the car's
 * bottom-right corner inside it, which pushes the car (or the thing) sideways.
 */
public class HazardTest {

	private final Handset handset = new Handset();

	@After
	public void close() {
		handset.close();
	}

	/** Nails slow, a clock adds ten, a box is pushed, a roadblock stops, a rocket refills. */
	@Test
	public void itemsActOnTheCar() {
		handset.race(1);
		int x = handset.get("playerLeftX");
		handset.set("speed", 10);
		handset.put("items", x + 10, 140, 1);
		handset.waitFor("the nails", () -> handset.get("speed") < 10);
		assertTrue(handset.get("speed") >= 5);
		handset.set("speed", 0);

		handset.set("countdownTens", 5);
		handset.put("items", x + 10, 140, 2);
		handset.waitFor("the clock", () -> handset.get("countdownTens") == 6);

		int[] box = { x + 10, 140, 3 };
		handset.put("items", box);
		handset.frames(3);
		assertTrue(box[0] > x + 10);
		assertEquals(x, handset.get("playerLeftX"));
		box[1] = 200;

		handset.set("speed", 8);
		handset.put("items", x + 10, 140, 4);
		handset.waitFor("the roadblock", () -> handset.get("playerLeftX") < x);
		assertEquals(0, handset.get("speed"));

		handset.set("boostReady", 0);
		handset.set("boostFrame", 1);
		handset.set("boostTimer", 0);
		handset.put("items", x, 140, 5);
		handset.waitFor("the rocket", () -> handset.get("boostReady") == 1);
	}

	/** The fleeing car is pushed off an item it runs into, and only then. */
	@Test
	public void theFleeingCarIsPushedOffAnItemOnce() {
		handset.race(1);
		handset.put("items", 90, 100, 1);
		handset.set("targetY", 100);
		handset.set("targetX", 88);
		handset.waitFor("the push", () -> handset.get("targetX") < 70);
		handset.frames(2);
		handset.set("targetY", 40);
		handset.set("targetX", 80);
		handset.frames(3);
		assertEquals(80, handset.get("targetX"));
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

	/**
	 * Mission 4's weapons, held still by drift limits at their own x: boxes stop the car, nails
	 * lower the speed cap to 11, a bomb ends the race.
	 */
	@Test
	public void weaponsStopSlowOrEndTheRace() {
		handset.race(4);
		int x = handset.get("playerLeftX");
		handset.set("speed", 6);
		handset.put("missiles", x + 10, 140, 1, x + 10, x + 10, 0);
		handset.waitFor("the boxes", () -> handset.get("speed") == 0);

		handset.put("missiles", x + 10, 140, 2, x + 10, x + 10, 0);
		handset.waitFor("the nails", () -> handset.get("maxSpeedCap") == 11);
		handset.canvas.keyPressed(Handset.UP);
		handset.waitFor("the capped speed", () -> handset.get("speed") == 11);
		handset.frames(5);
		handset.canvas.keyReleased(Handset.UP);
		assertTrue(handset.get("speed") <= 11);

		handset.set("speed", 0);
		handset.put("missiles", x + 10, 140, 3, x + 10, x + 10, 0);
		handset.waitFor("the bomb's GAME OVER", () -> handset.get("phase") == 2);
	}

	/** Items and obstacles that each mission spawns, by kind, over many spawns. */
	@Test
	public void eachMissionSpawnsItsOwnKinds() {
		String[] items = { "[1, 2, 3, 4, 5]", "[1, 2, 5, 6]", "[2, 5, 6, 7]", "[1, 2, 5, 6, 7]" };
		String[] obstacles = { "[0, 1]", "[0, 1]", "[0, 1, 2]", "[0, 1, 2, 3]" };
		for (int mission = 1; mission <= 4; mission++) {
			Handset game = mission == 1 ? handset : new Handset();
			try {
				game.race(mission);
				TreeSet<Integer> itemKinds = new TreeSet<>();
				TreeSet<Integer> obstacleKinds = new TreeSet<>();
				for (int i = 0; i < 200; i++) {
					// Past the screen's edges: render drops both, run spawns the next ones.
					int[] last = first(game, "items");
					last[1] = 200;
					for (Object obstacle : ((Vector) game.field("obstacles")).toArray()) {
						((int[]) obstacle)[1] = -60;
					}
					game.waitFor("the next item", () -> first(game, "items") != last
							&& first(game, "items") != null);
					if (i > 0) {
						itemKinds.add(first(game, "items")[2]);
					}
					game.frames(1);
					for (Object obstacle : ((Vector) game.field("obstacles")).toArray()) {
						obstacleKinds.add(((int[]) obstacle)[2]);
					}
				}
				assertEquals(items[mission - 1], itemKinds.toString());
				assertEquals(obstacles[mission - 1], obstacleKinds.toString());
			} finally {
				game.close();
			}
		}
	}

	private static int[] first(Handset game, String list) {
		Object[] entries = ((Vector) game.field(list)).toArray();
		return entries.length == 0 ? null : (int[]) entries[0];
	}
}
