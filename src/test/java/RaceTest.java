import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Jobs 6, 7, 8, 11 and 12: mission select, the race intro, driving, game over and pause. */
public class RaceTest {

	private final Handset handset = new Handset();

	@After
	public void close() {
		handset.close();
	}

	/** Job 6: left and right wrap over the unlocked missions only; 22 goes back. */
	@Test
	public void missionSelectWrapsOverUnlockedMissions() {
		handset.menu().set("unlockedLevel", 2);
		handset.press(Handset.SELECT);
		assertEquals(2, handset.get("gameState"));
		assertEquals(1, handset.get("missionIndex"));
		handset.press(Handset.LEFT);
		assertEquals(2, handset.get("missionIndex"));
		handset.press(Handset.RIGHT);
		assertEquals(1, handset.get("missionIndex"));
		handset.press(Handset.SOFT_RIGHT);
		assertEquals(6, handset.get("gameState"));
		handset.press(Handset.SELECT);
		handset.press(Handset.RIGHT);
		handset.press(Handset.SELECT);
		assertEquals(3, handset.get("gameState"));
		assertEquals(2, handset.get("missionIndex"));
	}

	/** Job 7: the fleeing car slides away, READY comes down, and 53 skips the rest. */
	@Test
	public void introShowsReadyAndFiveSkipsIt() {
		handset.menu().press(Handset.SELECT);
		handset.press(Handset.SELECT);
		handset.waitFor("the car slid away", () -> handset.get("readyY") == -30);
		handset.waitFor("READY in place", () -> handset.get("readyBannerY") == 30);
		assertEquals(0, handset.get("phase"));
		assertEquals(0, handset.get("canMove"));
		handset.press(Handset.KEY_5);
		assertEquals(3, handset.get("phase"));
		assertEquals(1, handset.get("canMove"));
	}

	/** Job 8: up to the cap, brake, steer, one boost, 53 stops; the road and countdown run. */
	@Test
	public void drivingAnswersTheKeys() {
		handset.race(1);
		handset.waitFor("the whole distance gauge", () -> handset.shows(122, 20, 4, 30, 0x808000));
		int countdown = handset.get("countdownTens") * 10 + handset.get("countdownUnits");
		handset.canvas.keyPressed(Handset.UP);
		handset.waitFor("full speed", () -> handset.get("speed") == 12);
		handset.frames(5);
		handset.canvas.keyReleased(Handset.UP);
		assertTrue(handset.get("speed") <= 12);
		handset.press(Handset.DOWN);
		assertTrue(handset.get("speed") < 12);

		int x = handset.get("playerLeftX");
		handset.press(Handset.LEFT);
		int left = x - handset.get("playerLeftX");
		assertTrue(left > 0 && left % 5 == 0);
		x = handset.get("playerLeftX");
		handset.press(Handset.RIGHT);
		int right = handset.get("playerLeftX") - x;
		assertTrue(right > 0 && right % 5 == 0);

		handset.press(Handset.KEY_3);
		assertEquals(15, handset.get("speed"));
		assertEquals(1, handset.get("boostOn"));
		handset.press(Handset.KEY_5);
		assertEquals(64, handset.get("playerLeftX"));
		handset.waitFor("the boost to run out", () -> handset.get("boostOn") == 0);
		handset.press(Handset.KEY_3);
		assertEquals(0, handset.get("boostOn"));

		assertTrue(handset.get("sequenceIndex") != 1);
		assertTrue(handset.get("countdownTens") * 10 + handset.get("countdownUnits") < countdown);
	}

	/**
	 * Tile grades under the car in mission 1, grid A row 8 (25, 3, 33, ..., 30): open road, a
	 * rough tile (smoke, cap 9), a blocking tile on either side (car stopped, steering to that
	 * side and the up key locked, no smoke). Mission 2's blocking tile on the right is 19.
	 */
	@Test
	public void roadTilesLockSteeringSpeedOrRaiseSmoke() {
		handset.race(1);
		handset.set("playerLeftX", 20);
		handset.waitFor("the rough tile", () -> handset.get("hazardOn") == 1);
		assertEquals(9, handset.get("maxSpeedCap"));
		handset.set("playerLeftX", 0);
		handset.waitFor("the left block", () -> handset.get("canSteerLeft") == 0);
		assertEquals(0, handset.get("canFire"));
		assertEquals(0, handset.get("hazardOn"));
		handset.set("playerLeftX", 100);
		handset.waitFor("the right block", () -> handset.get("canSteerRight") == 0);
		assertEquals(1, handset.get("canSteerLeft"));
		handset.set("playerLeftX", 56);
		handset.waitFor("open road", () -> handset.get("canFire") == 1
				&& handset.get("canSteerRight") == 1);
		assertEquals(12, handset.get("maxSpeedCap"));
		handset.close();

		Handset second = new Handset().race(2);
		try {
			second.set("hazardOn", Boolean.TRUE);
			second.set("playerLeftX", 100);
			second.waitFor("the right block", () -> second.get("canSteerRight") == 0);
			assertEquals(0, second.get("hazardOn"));
		} finally {
			second.close();
		}
	}

	/** The countdown's units wrap from 0 to 9 and take one off the tens: 90 becomes 89. */
	@Test
	public void countdownWrapsItsDigits() {
		handset.race(1);
		handset.countdown(10, 1);
		handset.waitFor("the next step", () -> handset.get("countdownUnits") != 1);
		assertEquals(9, handset.get("countdownTens"));
		assertEquals(10, handset.get("countdownUnits"));
	}

	/** Job 11: the countdown reaching 00 ends the race; QUIT (21) leads to the menu. */
	@Test
	public void countdownAtZeroEndsTheRaceAndQuitLeadsToTheMenu() {
		handset.race(1);
		handset.countdown(1, 2);
		handset.waitFor("GAME OVER", () -> handset.get("phase") == 2);
		handset.waitFor("QUIT and RETRY", () -> handset.get("completeTimer") >= 30);
		handset.press(Handset.SOFT_LEFT);
		handset.waitFor("the menu", () -> handset.get("gameState") == 6);
	}

	/** Job 11: the fleeing car out of range ends the race; RETRY (22) reloads the mission. */
	@Test
	public void outOfRangeEndsTheRaceAndRetryReloadsTheMission() {
		handset.race(2);
		handset.set("lives", 2);
		handset.set("targetY", -7100);
		handset.waitFor("GAME OVER", () -> handset.get("phase") == 2);
		handset.waitFor("QUIT and RETRY", () -> handset.get("completeTimer") >= 30);
		handset.press(Handset.SOFT_RIGHT);
		handset.waitFor("the intro again", () -> handset.get("phase") == 0);
		assertEquals(3, handset.get("gameState"));
		assertEquals(2, handset.get("missionIndex"));
		assertEquals(3, handset.get("lives"));
	}

	/**
	 * Job 12: 21 pauses; the pointer moves, HELP pages and closes, 22 resumes. An incoming call
	 * (hideNotify) pauses too and, after a call's two seconds, showNotify lets the thread go on;
	 * EXIT clears the race.
	 */
	@Test
	public void pauseMenuAndIncomingCall() throws InterruptedException {
		handset.race(1);
		handset.press(Handset.SOFT_LEFT);
		assertEquals(7, handset.get("gameState"));
		handset.press(Handset.DOWN);
		assertEquals(1, handset.get("pauseCursor"));
		handset.press(Handset.SELECT);
		assertEquals(1, handset.get("showHelp"));
		handset.press(Handset.RIGHT);
		assertEquals(1, handset.get("helpPage"));
		handset.press(Handset.SOFT_RIGHT);
		assertEquals(0, handset.get("showHelp"));
		handset.press(Handset.SOFT_RIGHT);
		assertEquals(3, handset.get("gameState"));

		handset.canvas.hideNotify();
		assertEquals(7, handset.get("gameState"));
		Thread.sleep(2000);
		handset.canvas.showNotify();
		handset.frames(3);
		handset.press(Handset.DOWN);
		handset.press(Handset.DOWN);
		handset.press(Handset.SELECT);
		assertEquals(6, handset.get("gameState"));
		assertEquals(0, ((Vector) handset.field("items")).size());
	}
}
