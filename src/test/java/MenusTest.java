/*
 * Runs the first start and the main menu's entries as a user would, comparing phone.shown(), the
 * screen's texts joined with "|", with the expected words. It also checks Menu.wrapText, key
 * repeat, and Platform's record writes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Rule;
import org.junit.Test;

/**
 * The start and the menus of the main menu, as a user runs them.
 */
public class MenusTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void firstStartListsTheLanguagesAndTheChosenOneShowsItsTexts() throws Exception {
		phone.waitForScreen(0);
		assertEquals("null|English|Deutsch", phone.shown());
		// Merely highlighting Deutsch already switches the texts to German, since
		// Platform.previewLanguage loads texts without choosing the language; fire then selects
		// index 1.
		phone.key(Phone.DOWN);
		phone.waitFor("German texts while Deutsch is highlighted", () -> "Spielen".equals(phone.text(5)));
		phone.key(Phone.FIRE);
		phone.waitForScreen(1);
		assertEquals("null|null|Ton einschalten?", phone.shown());
		assertEquals(1, phone.call("Platform", "selectedLanguage"));
	}

	@Test
	public void soundQuestionTurnsSoundOnThenTheSplashGoesToTheMainMenu() throws Exception {
		phone.waitForScreen(0);
		phone.key(Phone.FIRE);
		phone.waitForScreen(1);
		// Command 2 sets the volume to 3; after one fire the program is still in state 2 when its
		// timer reaches 3000 ms, and only the next fire reaches screen 2.
		phone.command(2);
		phone.waitForState(2);
		assertEquals(3, phone.call("Platform", "getVolume"));
		phone.key(Phone.FIRE);
		phone.waitFor("the second splash picture", () -> phone.getInt("DCCrashers", "stateTimer") >= 3000);
		assertEquals(2, phone.state());
		phone.key(Phone.FIRE);
		phone.waitForScreen(2);
		assertTrue(phone.shown().startsWith("Wrecking Run|"));
	}

	@Test
	public void instructionsAndAboutShowTheirTextsAndGoBack() throws Exception {
		phone.toMainMenu();
		phone.choose("Instructions");
		phone.waitForScreen(11);
		assertEquals("null|" + phone.text(72), phone.shown());
		phone.command(5);
		phone.waitForScreen(2);
		phone.choose("About");
		phone.waitForScreen(22);
		assertTrue(phone.shown().endsWith("|null|" + phone.text(24)));
		phone.command(5);
		phone.waitForScreen(2);
	}

	@Test
	public void soundOptionIsKeptAfterARestart() throws Exception {
		phone.toMainMenu();
		// RIGHT in Options raises the volume from 0 to 1, and the value must survive the restart,
		// both on the sound question and as the Options screen's fourth value.
		assertEquals(0, phone.call("Platform", "getVolume"));
		phone.choose("Options");
		phone.waitForScreen(5);
		phone.key(Phone.RIGHT);
		phone.waitFor("sound on", () -> (Integer) phone.call("Platform", "getVolume") == 1);
		phone.command(5);
		phone.waitForScreen(2);
		phone.restart();
		phone.waitForScreen(1);
		assertEquals(1, phone.call("Platform", "getVolume"));
		phone.soundToMainMenu(2);
		phone.choose("Options");
		phone.waitForScreen(5);
		assertEquals(1, (int) (Integer) phone.call("Platform", "getVolume"));
		Object options = ((Object[]) phone.get("DCCrashers", "screens"))[5];
		assertEquals(1, ((int[]) Phone.member(options, "values"))[3]);
	}

	@Test
	public void languageOptionReloadsTheTexts() throws Exception {
		phone.toMainMenu();
		phone.choose("Options");
		phone.waitForScreen(5);
		phone.choose("Language");
		phone.waitForScreen(6);
		phone.choose("Deutsch");
		phone.waitForScreen(5);
		assertTrue(phone.shown().startsWith("Optionen|"));
		phone.command(5);
		phone.waitForScreen(2);
		assertTrue(phone.shown().contains("|Spielen|"));
	}

	@Test
	public void resetProgressAsksFirstAndThenClearsIt() throws Exception {
		phone.toMainMenu();
		byte[] levels = (byte[]) phone.get("DCCrashers", "levelStates");
		// The live array is changed and saved, so declining with command 7 must leave it at 3;
		// after confirming, the field is read anew and record "g" must be gone, since readRecord
		// gives null for a missing store.
		levels[2] = 3;
		phone.call("DCCrashers", "saveGame");
		phone.choose("Options");
		phone.waitForScreen(5);
		phone.choose("Reset progress");
		phone.waitForScreen(20);
		phone.command(7);
		phone.waitForScreen(5);
		assertEquals(3, levels[2]);
		phone.choose("Reset progress");
		phone.waitForScreen(20);
		phone.command(2);
		phone.waitForScreen(2);
		assertEquals(0, ((byte[]) phone.get("DCCrashers", "levelStates"))[2]);
		assertNull(phone.call("Platform", "readRecord", "g"));
	}

	@Test
	public void exitAsksFirstAndThenEndsTheProgram() throws Exception {
		phone.toMainMenu();
		// Command 6 asks on screen 3; command 7 there returns to the menu, and command 2 ends the
		// program.
		phone.command(6);
		phone.waitForScreen(3);
		phone.command(7);
		phone.waitForScreen(2);
		phone.command(6);
		phone.waitForScreen(3);
		phone.command(2);
		phone.waitFor("the program to end", () -> !phone.running());
		assertFalse(phone.running());
	}

	@Test
	public void wrapKeepsLinesWithinTheWidthBreakingAtSpacesAndLineMarks() throws Exception {
		phone.toMainMenu();
		Font font = Font.getDefaultFont();
		String[] lines = (String[]) phone.call("Menu", "wrapText", "one two three\\nfour abcdefghijklmnopqrstuvwxyz", font, font.stringWidth("one two") + 2);
		assertEquals("one two", lines[0]);
		assertEquals("three", lines[1]);
		assertEquals("four", lines[2]);
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line) <= font.stringWidth("one two") + 2);
		}
		assertEquals("four abcdefghijklmnopqrstuvwxyz".length() - 5, String.join("", java.util.Arrays.copyOfRange(lines, 3, lines.length)).length());
	}

	@Test
	public void heldKeyRepeatsInAMenuAndStopsAtItsEnd() throws Exception {
		phone.toMainMenu();
		Object menu = ((Object[]) phone.get("DCCrashers", "screens"))[2];
		// Holding DOWN for 1.5 s must repeat the move until the entry with text 14 is highlighted.
		phone.press(Phone.DOWN);
		Phone.sleep(1500);
		phone.release(Phone.DOWN);
		assertEquals(phone.text(14), ((String[]) Phone.member(menu, "texts"))[(Integer) Phone.member(menu, "selected")]);
	}

	@Test
	public void recordsAreWrittenOnlyWhileSavingIsOn() throws Exception {
		phone.toMainMenu();
		byte[] data = {1, 2};
		// With saving off, writeRecord returns before touching the store, so "x" stays missing;
		// with saving on, the bytes read back equal those written, and writing null deletes the
		// store.
		phone.call("Platform", "setSaving", false);
		phone.call("Platform", "writeRecord", "x", data);
		assertNull(phone.call("Platform", "readRecord", "x"));
		phone.call("Platform", "setSaving", true);
		phone.call("Platform", "writeRecord", "x", data);
		assertArrayEquals(data, (byte[]) phone.call("Platform", "readRecord", "x"));
		phone.call("Platform", "writeRecord", "x", null);
		assertNull(phone.call("Platform", "readRecord", "x"));
	}
}
