import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Placeholder until issue 3: only the members the callers need to compile.
 */
public class Sprite {
	public int x;
	public int y;
	public int kind;
	public int param;
	public int paramX;
	public int paramY;
	public int life;
	public int frameStart;

	public Sprite(short[] data, boolean loop) {
	}

	public static short[] loadSpriteData(int offset) {
		return new short[0];
	}

	public static void a_6() {
	}

	public static Image loadImage(int id, int unusedA, int unusedB) {
		return f.a_7(id);
	}

	public void draw(Graphics graphics, int x, int y) {
	}

	public void animate(int dt) {
	}

	public void setFrame(int frame) {
	}

	public void launch(int a, int b, boolean c) {
	}

	public boolean isVisible() {
		return false;
	}

	public int width() {
		return 0;
	}

	public int height() {
		return 0;
	}

	public int offsetY() {
		return 0;
	}

	public short[] data() {
		return new short[0];
	}

	public int frameOffset() {
		return 0;
	}

	public int dataOffset() {
		return 0;
	}
}
