import javax.microedition.lcdui.Graphics;

/**
 * Placeholder until issue 7: only the members the callers need to compile.
 */
public class j {
	public boolean a(int kind) {
		return false;
	}

	public String a_5() {
		return null;
	}

	public int a_3(int elapsed) {
		return 1;
	}

	public void a(Graphics graphics) {
	}

	public void a(int key, int type) {
	}
}
