import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the game canvas, shows it and sets its loop going. The canvas ends the program
 * once the game sets LoopCanvas.exitRequested.
 */
public class DCCrashersMIDlet extends MIDlet {
	private DCCrashers canvas;

	protected void startApp() {
		// startApp also runs on resume. The canvas and its loop thread are made only the first
		// time; later calls just show the canvas again.
		if (canvas == null) {
			canvas = new DCCrashers();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start(this);
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		canvas.exitRequested = true;
	}
}
