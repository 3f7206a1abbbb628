/*
 * Plays level 1's crash phase (1002) through a Phone rule that runs the program, presses keys, and
 * reads or writes its static fields by class and field name. Tests reach the crash either as a
 * user does, from the run-up, or directly with crashWith. crashWith stores the power in
 * Input.runUpPower before loading phase 1002, as RunUp's result dialog does. put places the ball
 * in whole pixels, and step drives single Input.fly steps by hand so the ball's speeds can be
 * compared with gravity and the physicsParams steering value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The crash (phase 1002) of level 1, as a user plays it on from the run-up, and its rules.
 */
public class CrashTest {
	@Rule
	public Phone phone = new Phone();

	@Before
	public void toMainMenu() throws Exception {
		phone.toMainMenu();
	}

	private int crash(String name) throws Exception {
		return phone.getInt("Input", name);
	}

	private int world(String name) throws Exception {
		return phone.getInt("GameWorld", name);
	}

	private Object ball() throws Exception {
		return phone.get("GameWorld", "playerSprite");
	}

	/**
	 * From the level list straight into level 1's crash with the given power.
	 */
	private void crashWith(int power) throws Exception {
		phone.toLevelList();
		// Setting the power before loadState mirrors RunUp's hand-over; left unset, this static
		// field would keep the power of an earlier run.
		phone.set("Input", "runUpPower", power);
		phone.call("DCCrashers", "loadState", 1002);
		phone.waitForState(1002);
	}

	private void put(int x, int y, int vx, int vy) throws Exception {
		// Positions are 16.16 fixed point, which RunUp reads back with >> 16, so pixel values are
		// shifted up; the velocities are written as raw values.
		ball().getClass().getField("x").setInt(ball(), x << 16);
		ball().getClass().getField("y").setInt(ball(), y << 16);
		phone.set("GameWorld", "velocityX", vx);
		phone.set("GameWorld", "velocityY", vy);
	}

	@Test
	public void wonCrashShowsStarsAndScoreThenOkKeepsTheStarsAndOpensTheNextLevel() throws Exception {
		// MIDP key codes 48 to 57 are the digit keys, so this types 2 6 8 2 7 2 8 4 2 on the main
		// menu, after which screen 9 must open.
		phone.keys(50, 54, 56, 50, 55, 50, 56, 52, 50);
		phone.waitForScreen(9);
		phone.command(5);
		phone.toLevelList();
		phone.key(Phone.FIRE);
		phone.waitForState(1001);
		// Key code 42 is the star key: after it the run-up must reach its result dialog (state 5),
		// and the crash must start with the full maxPower.
		phone.key(42);
		phone.waitFor("the run-up's result", () -> phone.getInt("RunUp", "state") == 5);
		phone.key(Phone.FIRE);
		phone.waitForState(1002);
		assertEquals(phone.getInt("RunUp", "maxPower"), crash("runUpPower"));
		phone.key(42);
		phone.waitFor("the result dialog", () -> crash("state") == 3);
		String shown = ((String[]) Phone.member(phone.get("GameWorld", "menu"), "texts"))[0];
		phone.command(1);
		phone.waitForState(13);
		// The result text was captured before OK; after OK, state 13 must hold level 1's state
		// byte at 4, the text must end in "3/3" plus the best score, and level 2's entry must be
		// enabled.
		assertEquals(4, ((byte[]) phone.get("DCCrashers", "levelStates"))[1]);
		assertTrue(shown, shown.endsWith(phone.text(78) + ": 3/3\\n" + ((int[]) phone.get("DCCrashers", "bestScores"))[1]));
		assertFalse(((boolean[]) Phone.member(phone.get("DCCrashers", "levelMenu"), "disabled"))[2]);
	}

	@Test
	public void pausedCrashGoesOnThenAtRestWithoutPowerIsLostAndAgainPlaysTheRunUp() throws Exception {
		crashWith(0);
		phone.command(9);
		phone.waitForScreen(4);
		// The ball is moved while screen 4 is up; its x after resuming shows that resuming keeps
		// the ball where it was instead of restarting the crash.
		put(100, world("spawnY") >> 16, 0, 0);
		phone.choose(phone.text(6));
		phone.waitForState(1002);
		assertEquals(100, (Integer) Phone.member(ball(), "x") >> 16);
		phone.waitFor("the lost dialog", () -> crash("state") == 6);
		// A zero sumOddEvents means nothing was removed; command 202 on the lost dialog leads back
		// to the run-up, phase 1001.
		assertEquals(0, phone.call("GameWorld", "sumOddEvents"));
		phone.command(202);
		phone.waitForState(1001);
	}

	@Test
	public void ballDroppedOnAStampBreaksTheFloorsUnderTargetsAndWinsTheirStars() throws Exception {
		crashWith(0);
		// level 1's first stamp: column 18, two rows under the roof (row 8; the spawn is row 1)
		put(18 * 12 + 6, (world("spawnY") >> 16) + 40, 0, 0);
		// The ball is set still, so whatever breaks must come from its fall onto the stamp.
		phone.waitFor("the result dialog", () -> crash("state") == 3);
		// The test treats sumOddEvents as what was removed and sumEvenEvents as what was placed (8
		// in this level); scoreTier of those against oneStarMinimum gives the stars the text must
		// show as stars/3.
		int removed = (Integer) phone.call("GameWorld", "sumOddEvents");
		assertTrue(removed >= 3);
		assertEquals(removed, world("statB") + world("statC"));
		assertTrue(world("statC") >= 3);
		Object placed = phone.call("GameWorld", "sumEvenEvents");
		assertEquals(8, placed);
		int stars = ((Number) phone.call("GameWorld", "scoreTier", removed, world("oneStarMinimum"), placed)).intValue();
		assertTrue(stars >= 1);
		String shown = ((String[]) Phone.member(phone.get("GameWorld", "menu"), "texts"))[0];
		assertTrue(shown, shown.contains(": " + stars + "/3"));
	}

	/**
	 * One 20 ms step of the ball in open sky, falling (or rising) fast, with the keys held, the
	 * items taken and the hover time left; returns its speed after it.
	 */
	private int[] step(int keys, int items, int hold, int vy) throws Exception {
		put(60, world("spawnY") >> 16, 0, vy);
		phone.set("DCCrashers", "keyBits", keys);
		phone.set("DCCrashers", "itemBits", items);
		phone.set("Input", "holdTime", hold);
		phone.call("Input", "fly", 20);
		return new int[] {world("velocityX"), world("velocityY")};
	}

	@Test
	public void hoverGliderAndSteeringActAsTheirTextsSay() throws Exception {
		crashWith(0);
		phone.waitFor("the lost dialog", () -> crash("state") == 6);
		// fall is the speed gravity adds in one 20 ms step, and steer is the sideways speed
		// physicsParams[4] gives in one step; each step starts from vx 0.
		int fall = world("gravity") * 20;
		int steer = ((short[]) phone.get("GameWorld", "physicsParams"))[4] * 20;
		// No bits adds fall; item bit 16 adds fall / 2 while falling but the full fall while
		// rising (vy -5000); item bit 1 with 500 ms of hold keeps vy and leaves 480; key bit 2
		// gives steer, and key bit 1 with item bit 128 gives -2 * steer.
		assertEquals(5000 + fall, step(0, 0, 0, 5000)[1]);
		assertEquals(5000 + fall / 2, step(0, 16, 0, 5000)[1]);
		assertEquals(-5000 + fall, step(0, 16, 0, -5000)[1]);
		assertEquals(5000, step(0, 1, 500, 5000)[1]);
		assertEquals(480, crash("holdTime"));
		assertEquals(5000 + fall, step(0, 1, 0, 5000)[1]);
		assertEquals(steer, step(2, 0, 0, 5000)[0]);
		assertEquals(-2 * steer, step(1, 128, 0, 5000)[0]);
	}
}
