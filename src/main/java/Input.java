import javax.microedition.lcdui.Graphics;

/**
 * Placeholder until issue 6: only the members the callers need to compile.
 */
public class Input {
	public static int a_3;
	public static boolean a_4;
	public static int e;
	public static int viewX;
	public static int viewY;
	public static int holdTime;

	public static void a(int step) {
	}

	public static void a_4(int dt) {
	}

	public static void a(Graphics graphics) {
	}

	public static int a(int value, int bit) {
		return value | bit;
	}

	public static boolean isPressed(int value, int bit) {
		return (value & bit) != 0;
	}
}
