import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas. Its loop hands the game the key and soft-key events of the last tick, ticks it,
 * paints it with the soft-key bar below, and ends the program once exitRequested is set.
 */
public abstract class LoopCanvas extends Canvas implements Runnable {
	private static final int FRAME_MS = 40;
	private static final int REPEAT_DELAY = 400;
	private static final int REPEAT_STEP = 120;
	private static final int NOTIFY = -1;
	private static LoopCanvas current;
	private static int repeatTimer;
	public boolean exitRequested;
	private MIDlet midlet;
	private long lastTick;
	private int elapsed;
	private int[] queue = new int[64];
	private int queued;

	public static LoopCanvas instance() {
		return current;
	}

	/**
	 * Repeats the key held in a menu: after REPEAT_DELAY ms, once every REPEAT_STEP ms.
	 */
	public static void repeatHeldKey() {
		if (Menu.heldKey == 0) {
			repeatTimer = 0;
			return;
		}
		// elapsed is the last tick's length. Past REPEAT_DELAY only one step is taken off, so once
		// 400 ms have passed, the key repeats about every 120 ms.
		repeatTimer += current.elapsed;
		if (repeatTimer > REPEAT_DELAY) {
			repeatTimer -= REPEAT_STEP;
			current.handleInput(Menu.heldKey, 0);
		}
	}

	public int elapsedMillis() {
		return elapsed;
	}

	public abstract void handleInput(int key, int type);

	public abstract void handleSystemEvent(int event);

	public abstract void tick(int elapsed);

	public abstract void render(Graphics graphics);

	public abstract Menu newMenu();

	public abstract void readClock();

	public void start(MIDlet owner) {
		midlet = owner;
		current = this;
		setFullScreenMode(true);
		new Thread(this).start();
	}

	/**
	 * The next tick counts its elapsed time from now.
	 */
	public void restartClock() {
		lastTick = System.currentTimeMillis();
	}

	public void run() {
		handleSystemEvent(2);
		// Without this the first elapsed would count from a lastTick of 0.
		restartClock();
		while (!exitRequested) {
			long now = System.currentTimeMillis();
			// elapsed is not capped: a long pause or slow frame comes through whole.
			elapsed = (int) (now - lastTick);
			lastTick = now;
			dispatchEvents();
			tick(elapsed);
			repaint();
			serviceRepaints();
			// Sleeps out the rest of the 40 ms frame, but at least 5 ms even when a frame ran
			// long.
			long rest = FRAME_MS - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException ex) {
			}
		}
		midlet.notifyDestroyed();
	}

	/**
	 * Hands the game the queued events. A key released in the tick it was pressed is released in
	 * the next tick, so that the game sees every tap.
	 */
	private void dispatchEvents() {
		int count;
		// Only the count is read under the lock. Events posted during dispatch stay beyond count
		// and are kept by the shift below.
		synchronized (this) {
			count = queued;
		}
		int index = 0;
		for (; index < count; index += 2) {
			int key = queue[index];
			int type = queue[index + 1];
			// A release whose press is earlier in this batch stops the batch: it and all later
			// events wait for the next tick.
			if (type == 1 && pressedBefore(key, index)) {
				break;
			}
			if (type == NOTIFY) {
				handleSystemEvent(key);
			} else {
				handleInput(key, type);
			}
		}
		synchronized (this) {
			// Moves the undelivered events, including any posted meanwhile, to the front.
			System.arraycopy(queue, index, queue, 0, queued - index);
			queued -= index;
		}
	}

	private boolean pressedBefore(int key, int end) {
		for (int index = 0; index < end; index += 2) {
			if (queue[index] == key && queue[index + 1] == 0) {
				return true;
			}
		}
		return false;
	}

	private synchronized void post(int key, int type) {
		// The queue doubles when full and never shrinks.
		if (queued + 2 > queue.length) {
			int[] larger = new int[queue.length * 2];
			System.arraycopy(queue, 0, larger, 0, queued);
			queue = larger;
		}
		queue[queued++] = key;
		queue[queued++] = type;
	}

	protected void keyPressed(int key) {
		// A soft key posts the command shown on its side as type 3, not the key itself. Its
		// release is dropped.
		if (key == Platform.LEFT_SOFT_KEY || key == Platform.RIGHT_SOFT_KEY) {
			int command = Platform.shownCommand(key == Platform.LEFT_SOFT_KEY ? 0 : 1);
			if (command != -1) {
				post(command, 3);
			}
			return;
		}
		post(key, 0);
	}

	protected void keyReleased(int key) {
		if (key != Platform.LEFT_SOFT_KEY && key != Platform.RIGHT_SOFT_KEY) {
			post(key, 1);
		}
	}

	protected void hideNotify() {
		// A NOTIFY event carries 0 for hidden and 1 for shown in the key's place.
		post(0, NOTIFY);
	}

	protected void showNotify() {
		post(1, NOTIFY);
	}

	protected void paint(Graphics graphics) {
		render(graphics);
		// render may leave a narrower clip; it is reset so the soft-key bar draws whole.
		graphics.setClip(0, 0, getWidth(), getHeight());
		drawSoftKeys(graphics);
	}

	private void drawSoftKeys(Graphics graphics) {
		int height = Platform.softKeyBarHeight();
		int top = getHeight() - height;
		Font font = Platform.softKeyFont();
		graphics.setColor(0x303030);
		graphics.fillRect(0, top, getWidth(), height);
		graphics.setColor(0xFFFFFF);
		graphics.setFont(font);
		String left = Platform.commandLabel(Platform.shownCommand(0));
		String right = Platform.commandLabel(Platform.shownCommand(1));
		if (left != null) {
			graphics.drawString(left, 2, top + 2, Graphics.TOP | Graphics.LEFT);
		}
		if (right != null) {
			graphics.drawString(right, getWidth() - 2, top + 2, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
