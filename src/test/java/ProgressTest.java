import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 13 and the rules of a completed mission: score, medal, best totals, what follows. */
public class ProgressTest {

	private final Handset handset = new Handset();

	@After
	public void close() {
		handset.close();
	}

	/** Hits the fleeing car on its last life; returns the mission's score once shown. */
	private int complete() {
		handset.set("lives", 1);
		handset.meet(handset.get("playerLeftX") + 15);
		handset.waitFor("SCORE", () -> handset.get("phase") == 1 && handset.get("bannerDy") == 65);
		return ((int[]) handset.field("missionScores"))[handset.get("missionIndex") - 1];
	}

	/**
	 * Missions 1 and 2 completed write two records to "huntdata"; the next start reads them
	 * back, the last one winning, so mission 3 is selectable from mission select.
	 */
	@Test
	public void progressIsReadBackAtTheNextStart() {
		handset.race(1);
		complete();
		handset.waitFor("mission two", () -> handset.get("missionIndex") == 2
				&& handset.get("phase") == 0);
		handset.skipIntro();
		int total = complete();
		handset.waitFor("mission three", () -> handset.get("missionIndex") == 3);
		total += ((int[]) handset.field("missionScores"))[0];
		handset.press(Handset.SOFT_LEFT);
		handset.press(Handset.DOWN);
		handset.press(Handset.DOWN);
		handset.press(Handset.SELECT);
		handset.menu();

		handset.set("unlockedLevel", 1);
		handset.set("bestScores", new int[4]);
		handset.set("gameState", 0);
		handset.waitFor("progress read back", () -> handset.get("unlockedLevel") == 3);
		handset.menu();
		assertEquals(total, ((int[]) handset.field("bestScores"))[0]);
		handset.press(Handset.SELECT);
		handset.press(Handset.LEFT);
		assertEquals(3, handset.get("missionIndex"));
	}

	/** Completing mission 1 again with mission 3 unlocked keeps mission 3 unlocked. */
	@Test
	public void replayingAMissionKeepsLaterOnesUnlocked() {
		handset.race(1);
		handset.set("unlockedLevel", 3);
		complete();
		handset.waitFor("mission two", () -> handset.get("missionIndex") == 2);
		assertEquals(3, handset.get("unlockedLevel"));
	}

	/**
	 * The score is the countdown left; a total of 40 or more earns a medal; the total takes its
	 * place among the best four; after mission 4 the game returns to the menu.
	 */
	@Test
	public void lastMissionScoresRanksAndReturnsToTheMenu() {
		handset.race(4);
		handset.set("bestScores", new int[] { 50, 40, 30, 20 });
		handset.countdown(5, 6);
		int score = complete();
		assertEquals((handset.get("countdownTens") - 1) * 10 + handset.get("countdownUnits") - 1, score);
		assertEquals(score, handset.get("totalScore"));
		handset.waitFor("the medal", () -> handset.shows(80, 122, 16, 16, 0xffd700));
		handset.waitFor("the menu", () -> handset.get("gameState") == 6);
		assertArrayEquals(new int[] { 50, score, 40, 30 }, (int[]) handset.field("bestScores"));
		assertEquals(4, handset.get("unlockedLevel"));
	}
}
