import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The run-up (phase 1001) of level 1, as a user plays it from the main menu, and its rules.
 */
public class RunUpTest {
	@Rule
	public Phone phone = new Phone();

	@Before
	public void toRunUp() throws Exception {
		phone.toMainMenu();
		phone.toLevelList();
		phone.key(Phone.FIRE);
		phone.waitForState(1001);
	}

	private int runUp(String name) throws Exception {
		return phone.getInt("RunUp", name);
	}

	private void win() throws Exception {
		phone.press(Phone.FIRE);
		phone.waitFor("the result dialog", () -> runUp("state") == 5);
		phone.release(Phone.FIRE);
	}

	private void lose() {
		phone.waitFor("the lost dialog", () -> runUp("state") == 2);
	}

	private int ballX() throws Exception {
		// Positions are 16.16 fixed point; the shift gives whole pixels.
		return (Integer) Phone.member(phone.get("GameWorld", "playerSprite"), "x") >> 16;
	}

	@Test
	public void heldFireReachesTheRampAndOkCarriesItsPowerIntoTheCrash() throws Exception {
		win();
		int power = phone.getInt("GameWorld", "runUpPower");
		assertTrue(power >= 1 && power <= runUp("maxPower"));
		phone.key(Phone.FIRE);
		phone.waitForState(1002);
		assertEquals(power, phone.getInt("Input", "runUpPower"));
	}

	@Test
	public void unpushedBallStopsShortThenAgainStartsOverAndCanBeWon() throws Exception {
		lose();
		int stoppedAt = ballX();
		// Command 202 starts over: the ball goes back and the run-up is in state 0 again.
		phone.command(202);
		assertTrue(runUp("state") == 0 && ballX() < stoppedAt);
		win();
	}

	@Test
	public void lostThenTheLevelListGoesBackToIt() throws Exception {
		lose();
		phone.command(203);
		phone.waitForState(13);
	}

	/**
	 * One step of 20 ms with the ball's centre at x (its front is 3 pixels on), its speed and the
	 * items; the game does not step it itself once lost. Returns the speed after the step.
	 */
	private int step(int x, int speed, boolean fire, int items) throws Exception {
		Object ball = phone.get("GameWorld", "playerSprite");
		ball.getClass().getField("x").setInt(ball, x << 16);
		phone.set("RunUp", "speed", speed);
		phone.set("RunUp", "fireHeld", fire);
		phone.set("DCCrashers", "itemBits", items);
		phone.call("RunUp", "roll", 20);
		return runUp("speed");
	}

	@Test
	public void turboDoublesThePushHeavyBallHalvesABreaksCostTheRampGivesTheSpeedOnTheScale() throws Exception {
		lose();
		short[] values = (short[]) phone.get("GameWorld", "physicsParams");
		// Each term is per millisecond times the 20 ms step: with values 10 and 2, a push from
		// rest gives 200 - 40 = 160.
		int friction = values[1] * 20;
		assertEquals(values[0] * 20 - friction, step(30, 0, true, 0));
		// Items bit 4 doubles the push.
		assertEquals(2 * values[0] * 20 - friction, step(30, 0, true, 4));
		// level 1's wood walls stand at x 144 and 372
		int plainCost = 20000 - friction - step(140, 20000, false, 0);
		int heavyCost = 20000 - friction - step(368, 20000, false, 2);
		assertEquals((20000 - friction) * (100 - values[2]) / 100, plainCost);
		assertEquals(plainCost / 2, heavyCost);
		// Two pixels short of the anchor at speed values[3], the ball reaches the ramp, which
		// gives the highest power.
		step(phone.getInt("TileData", "anchorX") - 2, values[3], true, 0);
		assertEquals(runUp("maxPower"), phone.getInt("GameWorld", "runUpPower"));
	}
}
