import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: one piece at a time, the WAV resource of its id, at full volume while the sound is
 * on. Asking again for the piece already asked for does nothing, whether it plays or failed to
 * open; a piece that fails to open is silence, not an error.
 */
public class Music {
	// The piece asked for (playing, or failed to open), -1 while the music is stopped.
	private static int piece = -1;
	private static Player player;

	/**
	 * Plays piece id, loops times (-1 for ever), unless the sound is off. True when it plays.
	 */
	public static boolean play(int id, int loops, boolean unused) {
		if (id == piece) {
			return player != null;
		}
		// With the sound off nothing is recorded, so the same piece is tried again once the sound
		// is on.
		if (Platform.getVolume() == 0) {
			return false;
		}
		// The earlier piece is closed before the new one opens.
		stop(true);
		// Recorded before opening: a piece that fails is not tried again until the music stops.
		piece = id;
		try {
			InputStream in = Platform.sound(id);
			// A missing resource leaves piece set, so it counts as failed.
			if (in == null) {
				return false;
			}
			player = Manager.createPlayer(in, "audio/x-wav");
			player.realize();
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(100);
			}
			player.setLoopCount(loops);
			player.start();
			return true;
		} catch (Exception ex) {
			// A failed open leaves no player but keeps piece, so play returns false for it until
			// stop.
			closePlayer();
			return false;
		}
	}

	/**
	 * Stops the music and lets its player go.
	 */
	public static void stop(boolean release) {
		// release is not read: the player is always closed.
		closePlayer();
		piece = -1;
	}

	private static void closePlayer() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception ex) {
			}
			player = null;
		}
	}
}
