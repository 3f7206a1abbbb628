/*
 * Checks through a Phone rule, which launches the game before each test and ends it after, which
 * piece the static Music.piece holds as the user moves between menus and play phases. It also
 * checks that the piece becomes -1 when music is stopped or the volume drops to zero. Each check
 * polls with waitFor because the piece changes some time after the key or state change that causes
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class MusicTest {
	@Rule
	public Phone phone = new Phone();

	/**
	 * A first start with the sound on, to the main menu.
	 */
	@Before
	public void soundOnToMainMenu() throws Exception {
		// A first start shows screen 0; fire takes its highlighted entry, and answer 2 to the
		// sound question turns the sound on, so music is due from the main menu.
		phone.waitForScreen(0);
		phone.key(Phone.FIRE);
		phone.soundToMainMenu(2);
	}

	private void waitForPiece(int piece) {
		// Polls for up to Phone's 20 seconds; the hex label makes a timeout read like the
		// constants, such as "piece 30000".
		phone.waitFor("piece " + Integer.toHexString(piece), () -> phone.getInt("Music", "piece") == piece);
	}

	@Test
	public void eachStateStartsItsPiece() throws Exception {
		waitForPiece(0x20000);
		// Without a Clip line the piece is still tracked, but the player field must stay null.
		if (!AudioSystem.isLineSupported(new Line.Info(Clip.class))) {
			assertNull("no sound device: nothing plays", phone.get("Music", "player"));
		}
		phone.toLevelList();
		waitForPiece(0x30000);
		phone.key(Phone.FIRE);
		phone.waitForState(1001);
		waitForPiece(0x40000);
		// the end of phase 1001 (a placeholder for now)
		phone.call("DCCrashers", "loadState", 1002);
		phone.waitForState(1002);
		waitForPiece(0x50000);
	}

	@Test
	public void stopsWhenAskedAndWhileTheSoundIsOff() throws Exception {
		waitForPiece(0x20000);
		phone.choose(phone.text(8));
		phone.waitForScreen(5);
		waitForPiece(-1);
		phone.key(Phone.FIRE);
		phone.command(5);
		phone.waitForScreen(2);
		// A fixed pause rather than waitFor, because the check is that the piece does not come
		// back; waiting for -1 would succeed at once.
		Phone.sleep(300);
		assertEquals(-1, phone.getInt("Music", "piece"));
		phone.choose(phone.text(8));
		phone.key(Phone.FIRE);
		phone.command(5);
		waitForPiece(0x20000);
		// what the sound toggle does while the music plays
		phone.call("Platform", "setVolume", 0);
		phone.call("Platform", "applyVolume", 0);
		// Volume zero must stop a piece that is already playing.
		waitForPiece(-1);
	}
}
