import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Placeholder until issue 7: only the members the callers need to compile.
 */
public class c {
	public static void a(String[] titles, Object unused, String[] texts, Image[] unusedImages) {
	}

	public static void a(int key, int type) {
	}

	public static int a(int elapsed) {
		return 1;
	}

	public static void a(Graphics graphics) {
	}
}
