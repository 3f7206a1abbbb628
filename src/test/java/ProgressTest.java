/*
 * Each test starts at the main menu with the sound off and drives the level list and the stored
 * progress as a user would. The tests read and write the game's static progress fields, such as
 * levelStates, totalStars, currentLevel and bestScores, through Phone's reflection. Setting a
 * field beforehand skips play the test does not need. Such a write changes memory only, so a
 * restart shows only what the game itself saved. Text 5 is Play's label.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The level list and the progress around it, as a user runs them from the main menu.
 */
public class ProgressTest {
	/**
	 * The rule launches a new game before each test and ends it after.
	 */
	@Rule
	public Phone phone = new Phone();

	@Before
	public void toMainMenu() throws Exception {
		phone.toMainMenu();
	}

	/**
	 * Returns the game's live array, so writing an element through it changes the game's state
	 * directly.
	 */
	private byte[] levels() throws Exception {
		return (byte[]) phone.get("DCCrashers", "levelStates");
	}

	private Object levelMenu() throws Exception {
		return phone.get("DCCrashers", "levelMenu");
	}

	@Test
	public void firstPlayShowsTheIntroThenTheLevelListWithTheLockedLevelsShown() throws Exception {
		phone.choose(phone.text(5));
		phone.waitForState(22);
		phone.key(Phone.FIRE);
		phone.waitForState(13);
		String[] names = (String[]) Phone.member(levelMenu(), "texts");
		// The level names come from one '|'-separated text, and menu slots 1 to 16 must match them
		// in order.
		assertArrayEquals(phone.text(65540).split("\\|"), java.util.Arrays.copyOfRange(names, 1, 17));
		boolean[] locked = (boolean[]) Phone.member(levelMenu(), "disabled");
		assertFalse(locked[1]);
		// A first play opens only level 1.
		assertTrue(locked[2] && locked[16]);
		phone.key(Phone.DOWN);
		// DOWN from level 1 stays on slot 1 because the locked level 2 is skipped.
		assertEquals("a locked level can't be chosen", 1, Phone.member(levelMenu(), "selected"));
		phone.key(Phone.FIRE);
		phone.waitForState(1001);
		assertEquals(1, phone.getInt("DCCrashers", "currentLevel"));
	}

	@Test
	public void pauseMenuGoesBackTurnsTheSoundOnAndQuits() throws Exception {
		phone.toLevelList();
		phone.command(9);
		phone.waitForScreen(4);
		// The pause screen's title is text 48 and its first item is text 6, which returns to the
		// list.
		assertTrue(phone.shown().startsWith(phone.text(48) + "|" + phone.text(6) + "|"));
		phone.choose(phone.text(6));
		phone.waitForState(13);
		phone.command(9);
		phone.waitForScreen(4);
		phone.choose(phone.text(36));
		// Text 36 turns the sound on, and the game shows this as volume 1.
		phone.waitFor("sound on", () -> (Integer) phone.call("Platform", "getVolume") == 1);
		// Command 13 quits from the pause screen to the main menu.
		phone.command(13);
		phone.waitForScreen(2);
	}

	@Test
	public void wonLevelAsksBeforeItIsPlayedAgain() throws Exception {
		// Level 1 is marked 3 and level 2 is open; firing on the list then asks first (state 21),
		// where 7 goes back to the list and 2 starts phase 1001.
		levels()[1] = 3;
		levels()[2] = 1;
		phone.toLevelList();
		phone.key(Phone.FIRE);
		phone.waitForState(21);
		phone.command(7);
		phone.waitForState(13);
		phone.key(Phone.FIRE);
		phone.waitForState(21);
		phone.command(2);
		phone.waitForState(1001);
	}

	@Test
	public void itemScreenComesWithEnoughStarsAndATakenItemIsNotOfferedAgain() throws Exception {
		levels()[2] = 1;
		// With five stars and level 2 open, Play leads to the item screen (state 20) rather than
		// to the list.
		phone.set("DCCrashers", "totalStars", 5);
		phone.choose(phone.text(5));
		phone.waitForState(20);
		Object items = phone.get("DCCrashers", "itemMenu");
		// Null slots are items not offered at this star count.
		assertArrayEquals(new String[] {phone.text(53), phone.text(55), null, phone.text(61), phone.text(59), null, null, null, null},
				(String[]) Phone.member(items, "texts"));
		// itemMode 1 is the list and 3 the chosen item's text; the text's second line must be text
		// 54.
		phone.waitFor("the item list", () -> phone.getInt("DCCrashers", "itemMode") == 1);
		phone.key(Phone.FIRE);
		phone.waitFor("the item's text", () -> phone.getInt("DCCrashers", "itemMode") == 3);
		assertEquals(phone.text(54), ((Object[]) Phone.member(phone.get("DCCrashers", "itemInfo"), "texts"))[1]);
		phone.key(Phone.FIRE);
		phone.waitForState(13);
		// Taking the first slot's item sets bit 0 and counts one item taken.
		assertEquals(1, phone.getInt("DCCrashers", "itemBits"));
		assertEquals(1, phone.getInt("DCCrashers", "itemsTaken"));
		phone.command(9);
		phone.waitForScreen(4);
		phone.command(13);
		phone.waitForScreen(2);
		// At 13 stars the screen comes again; slot 0 is now empty because its item was taken, and
		// slot 7 is newly offered.
		phone.set("DCCrashers", "totalStars", 13);
		phone.choose(phone.text(5));
		phone.waitForState(20);
		String[] offered = (String[]) Phone.member(phone.get("DCCrashers", "itemMenu"), "texts");
		assertEquals(null, offered[0]);
		assertEquals(phone.text(69), offered[7]);
	}

	@Test
	public void cheatsClearTheLevelAndOpenTheEndSceneWhoseOtherChoiceAsksToReset() throws Exception {
		// MIDP digit key codes 2 6 8 2 7 2 8 4 2, typed at the main menu, open screen 9 and turn
		// cheats on.
		phone.keys(50, 54, 56, 50, 55, 50, 56, 52, 50);
		phone.waitForScreen(9);
		assertTrue((Boolean) phone.get("DCCrashers", "cheatsEnabled"));
		phone.command(5);
		phone.waitForScreen(2);
		phone.toLevelList();
		// Key 42 is the star key; it clears the selected level 1, which becomes 4 and opens level
		// 2.
		phone.key(42);
		phone.waitFor("level 1 cleared", () -> levels()[1] == 4 && levels()[2] == 1);
		phone.waitForState(13);
		// Key 7 opens the end scene (state 7), whose command 7 leads to state 6, and accepting
		// there resets the progress, so level 2 is locked again.
		phone.key(55);
		phone.waitForState(7);
		phone.command(7);
		phone.waitForState(6);
		phone.command(2);
		phone.waitForScreen(2);
		assertEquals(0, levels()[2]);
	}

	@Test
	public void goingOnFromTheEndSceneOpensTheNextLevel() throws Exception {
		// Marks level 1 as cleared and jumps straight to the end scene; going on opens level 2 and
		// makes it the current level.
		levels()[1] = 4;
		phone.set("DCCrashers", "currentLevel", 1);
		phone.call("DCCrashers", "loadState", 7);
		phone.waitForState(7);
		phone.command(2);
		phone.waitForState(13);
		assertEquals(1, levels()[2]);
		assertEquals(2, phone.getInt("DCCrashers", "currentLevel"));
	}

	@Test
	public void wonLevelKeepsItsStarsAndBestScoreAndOpensTheNextOneAfterARestart() throws Exception {
		phone.toLevelList();
		phone.key(Phone.FIRE);
		phone.waitForState(1001);
		// Fire is held until the run-up reports its result (RunUp.state 5), then released; one
		// more fire moves on to the crash.
		phone.press(Phone.FIRE);
		phone.waitFor("the run-up's result", () -> phone.getInt("RunUp", "state") == 5);
		phone.release(Phone.FIRE);
		phone.key(Phone.FIRE);
		phone.waitForState(1002);
		// every target down, then the crash ends as at rest
		for (int target = (Integer) phone.call("GameWorld", "sumEvenEvents"); target > 0; target--) {
			// Event 5 is counted once for each target that sumEvenEvents reports.
			phone.call("GameWorld", "countEvent", 5, 1);
		}
		phone.set("Input", "state", 2);
		phone.waitFor("the result dialog", () -> phone.getInt("Input", "state") == 3);
		phone.command(1);
		phone.waitForState(13);
		// Slot 1 of bestScores belongs to level 1.
		int score = ((int[]) phone.get("DCCrashers", "bestScores"))[1];
		assertTrue(score > 0);
		phone.restart();
		phone.soundToMainMenu(7);
		// After the restart, level 1's won state 4 and its best score come back from the records.
		assertEquals(4, levels()[1]);
		assertEquals(score, ((int[]) phone.get("DCCrashers", "bestScores"))[1]);
		phone.toLevelList();
		assertFalse(((boolean[]) Phone.member(levelMenu(), "disabled"))[2]);
		// The list opens with the newly opened level 2 selected.
		assertEquals(2, Phone.member(levelMenu(), "selected"));
	}
}
