import javax.microedition.lcdui.Graphics;

/**
 * Placeholder until issue 5: only the members the callers need to compile.
 */
public class a {
	public static int b_2;
	public static g a_6;
	public static int p = 100;
	public static boolean b_4;

	public static void a() {
	}

	public static void a(int step) {
	}

	public static void a_3(int dt) {
	}

	public static void a(Graphics graphics) {
	}
}
