/*
 * Tests the notices that state 18 shows. Most tests write a one-line notices.txt into a temporary
 * folder, and Phone.start puts that folder first on the class path so the file overrides the
 * shipped one. Each test starts its own Phone and the After method ends it. Command 7 declines a
 * notice and 2 accepts it.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class NoticesTest {
	private Phone phone;

	@After
	public void end() throws Exception {
		phone.exit();
	}

	/**
	 * Starts the game with notices.txt holding line in place of the shipped notices.
	 */
	private Phone start(String line) throws Exception {
		File folder = Files.createTempDirectory("notices").toFile();
		// The file is the given line only, encoded as UTF-8, with no newline added.
		Files.write(new File(folder, "notices.txt").toPath(), line.getBytes("UTF-8"));
		return phone = Phone.start(folder.getPath());
	}

	/**
	 * Plays with level 2 open, as winning level 1 leaves it: Play then leads to the level list,
	 * which saves the progress.
	 */
	private void playWithLevel2Open() throws Exception {
		((byte[]) phone.get("DCCrashers", "levelStates"))[2] = 1;
		phone.choose(phone.text(5));
	}

	@Test
	public void mainMenuEntryShowsTheNoticeAndReturns() throws Exception {
		phone = Phone.start();
		phone.toMainMenu();
		Object notices = phone.get("DCCrashers", "notices");
		// The entry's label is read from the loaded notices object, so the test follows whatever
		// title the notices give.
		phone.choose((String) notices.getClass().getMethod("menuNoticeTitle").invoke(notices));
		phone.waitForState(18);
		phone.command(1);
		phone.waitForScreen(2);
	}

	@Test
	public void startNoticeDeclinedKeepsSavingOffUntilAccepted() throws Exception {
		start("2|2|Saving|May the game keep your progress?");
		phone.waitForScreen(0);
		phone.key(Phone.FIRE);
		phone.waitForState(18);
		// Declining still leads on to the sound question.
		phone.command(7);
		phone.soundToMainMenu(7);
		playWithLevel2Open();
		phone.waitForState(13);
		// A restart keeps the records, so a notice that was only declined comes back.
		phone.restart();
		phone.waitForState(18);
		phone.command(2);
		phone.soundToMainMenu(7);
		// Level 2 was opened only in memory, so 0 after the restart shows nothing was saved while
		// saving was declined.
		assertEquals("progress kept while saving was off", 0, ((byte[]) phone.get("DCCrashers", "levelStates"))[2]);
		playWithLevel2Open();
		phone.waitForState(13);
		phone.restart();
		// After acceptance the start may show the notice again or go straight to screen 1; either
		// is accepted.
		phone.waitFor("the start", () -> phone.state() == 18 || phone.state() == 0 && phone.screen() == 1);
		phone.soundToMainMenu(7);
		// With saving accepted, the open level 2 is now kept across the restart.
		assertEquals(1, ((byte[]) phone.get("DCCrashers", "levelStates"))[2]);
	}

	@Test
	public void beforePlayNoticeDeclinedGoesBackToTheMainMenu() throws Exception {
		start("3|3|Ready?|Start playing now?");
		phone.toMainMenu();
		playWithLevel2Open();
		// This notice comes after Play rather than at the start.
		phone.waitForState(18);
		phone.command(7);
		phone.waitForScreen(2);
		phone.choose(phone.text(5));
		phone.waitForState(18);
		phone.command(2);
		phone.waitForState(13);
	}
}
