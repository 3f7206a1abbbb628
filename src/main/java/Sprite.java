import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite drawn from short data: each frame is a list of hit boxes and a list of
 * flat-coloured rectangles. A sprite's data is {frame count, frame time in ms, width, height,
 * offsetY, the start of each frame, the frames}; a frame is {box count, 5 shorts a box (kind, x,
 * y, w, h), rectangle count, 7 shorts a rectangle (red, green, blue, x, y, w, h)}, coordinates
 * relative to the point the sprite is drawn at.
 */
public class Sprite {
	private static final int SPRITE_DATA = 0x160000;
	private static final int HEADER = 5;
	private static short[] allSprites;
	public int x;
	public int y;
	public int kind;
	public int param;
	public int paramX;
	public int paramY;
	public int life;
	public int frameStart;
	private short[] data;
	private int frameCount;
	private int frame;
	private int timer;
	private int speed = 1;
	private int loops;
	private boolean backwards;
	private boolean ended;

	/**
	 * A null data gives a sprite with no frames, which draws nothing.
	 */
	public Sprite(short[] data, boolean loop) {
		this.data = data;
		// -1 loops for ever and 0 plays once.
		loops = loop ? -1 : 0;
		if (data != null) {
			frameCount = data[0];
			setFrame(0);
		}
	}

	/**
	 * Reads the sprite data resource: an int count, then that many shorts.
	 */
	public static void loadAllSprites() throws IOException {
		DataInputStream in = Platform.openData(SPRITE_DATA);
		short[] shorts = new short[in.readInt()];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = in.readShort();
		}
		in.close();
		allSprites = shorts;
	}

	/**
	 * The sprite whose length short sits at offset of the sprite data; null (no frames) for a
	 * negative offset.
	 */
	public static short[] loadSpriteData(int offset) {
		if (offset < 0 || allSprites == null) {
			return null;
		}
		// The first short at offset is the length, and the copy starts after it. An offset of 10
		// holding 40 copies shorts 11 to 50.
		short[] sprite = new short[allSprites[offset]];
		System.arraycopy(allSprites, offset + 1, sprite, 0, sprite.length);
		return sprite;
	}

	public static Image loadImage(int id, int unusedA, int unusedB) {
		return Platform.loadImage(id);
	}

	public void draw(Graphics graphics, int x, int y) {
		if (frameCount == 0) {
			return;
		}
		// Skips the box count and the 5 shorts of each box to reach the rectangle count; 2 boxes
		// put it at frameStart + 11.
		int p = frameStart + 1 + data[frameStart] * 5;
		y -= offsetY();
		for (int n = data[p++]; n > 0; n--, p += 7) {
			// Each colour part must be 0 to 255, or it spills into the next part.
			graphics.setColor(data[p] << 16 | data[p + 1] << 8 | data[p + 2]);
			graphics.fillRect(x + data[p + 3], y + data[p + 4], data[p + 5], data[p + 6]);
		}
	}

	/**
	 * Moves on by dt ms: a frame each frame time, divided by the speed launch gave.
	 */
	public void animate(int dt) {
		if (frameCount == 0 || ended) {
			return;
		}
		// The speed scales time, so speed 2 changes frames twice as often.
		timer += dt * speed;
		// A long dt steps several frames in one call; the frame time must be above 0 for the loop
		// to end.
		while (timer >= data[1] && !ended) {
			timer -= data[1];
			int next = frame + (backwards ? -1 : 1);
			if (next < 0 || next >= frameCount) {
				if (loops == 0) {
					ended = true;
					// A sprite that has ended keeps its last frame.
					return;
				}
				if (loops > 0) {
					loops--;
				}
				next = backwards ? frameCount - 1 : 0;
			}
			setFrame(next);
		}
	}

	public void setFrame(int frame) {
		if (frameCount == 0) {
			return;
		}
		this.frame = frame;
		// The frame start table follows the HEADER shorts.
		frameStart = data[HEADER + frame];
		ended = false;
	}

	/**
	 * Plays the frames again from the first (the last when backwards), speed frames a frame
	 * time, repeated loops more times (-1 for ever).
	 */
	public void launch(int speed, int loops, boolean backwards) {
		this.speed = speed;
		this.loops = loops;
		this.backwards = backwards;
		timer = 0;
		setFrame(backwards ? frameCount - 1 : 0);
	}

	/**
	 * True once an animation that does not loop has played out (the caller's name): its owner
	 * stops showing it then.
	 */
	public boolean isVisible() {
		return ended;
	}

	public int width() {
		return data == null ? 0 : data[2];
	}

	public int height() {
		return data == null ? 0 : data[3];
	}

	/**
	 * How far above the given y the frames are drawn.
	 */
	public int offsetY() {
		return data == null ? 0 : data[4];
	}

	public short[] data() {
		return data;
	}

	public int frameOffset() {
		return frameStart;
	}

	public int dataOffset() {
		return frameStart;
	}
}
