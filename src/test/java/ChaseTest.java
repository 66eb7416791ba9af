import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Job 10: hitting the fleeing car, and the mission it completes. */
public class ChaseTest {

	private final Handset handset = new Handset();

	@After
	public void close() {
		handset.close();
	}

	/**
	 * A corner of the player's car 2 pixels inside the fleeing car: one hit costs one life and
	 * pushes the player's car 5 pixels away, out of it.
	 */
	@Test
	public void eachHitCostsOneLifeAndPushesThePlayerAway() {
		handset.race(1);
		int x = handset.get("playerLeftX");
		handset.meet(x + 15);
		handset.waitFor("the first hit", () -> handset.get("lives") < 3);
		handset.frames(5);
		assertEquals(2, handset.get("lives"));
		assertEquals(x - 5, handset.get("playerLeftX"));

		handset.meet(x - 5 - 15);
		handset.waitFor("the second hit", () -> handset.get("lives") < 2);
		handset.frames(5);
		assertEquals(1, handset.get("lives"));
		assertEquals(x, handset.get("playerLeftX"));
	}

	/**
	 * The last hit stops the fleeing car; COMPLETE shows, the countdown left is the score, the
	 * next mission is unlocked and saved, and mission 2 follows.
	 */
	@Test
	public void lastHitCompletesTheMission() throws Exception {
		handset.race(1);
		handset.set("lives", 1);
		handset.meet(handset.get("playerLeftX") + 15);
		handset.waitFor("mission complete", () -> handset.get("phase") == 1);
		int score = (handset.get("countdownTens") - 1) * 10 + handset.get("countdownUnits") - 1;
		assertEquals(handset.get("level") + 2, handset.get("enemyFrame"));
		handset.waitFor("COMPLETE in yellow", () -> handset.shows(34, 80, 60, 14, 0xffff00));
		handset.waitFor("mission two", () -> handset.get("missionIndex") == 2
				&& handset.get("phase") == 0);
		assertEquals(3, handset.get("gameState"));
		assertEquals(score, ((int[]) handset.field("missionScores"))[0]);
		assertEquals(2, handset.get("unlockedLevel"));
		assertArrayEquals(new int[] { score, 0, 0, 0 }, (int[]) handset.field("bestScores"));

		RecordStore store = RecordStore.openRecordStore("huntdata", false);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals(2, record.readInt());
		assertEquals(score, record.readInt());
		store.closeRecordStore();
	}
}
