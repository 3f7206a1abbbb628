/**
 * Placeholder until issue 7: only the members the callers need to compile.
 */
public class d {
	public static boolean a(int id, int loops, boolean unused) {
		return false;
	}

	public static void a(boolean release) {
	}
}
