import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.rules.ExternalResource;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game's MIDlet in MicroEmulator with no window, as org.microemu.app.Headless does, and
 * works it as a user does: keys and soft keys through the emulator's display. Each start loads
 * the game's classes afresh; the records stay from one start to the next. As a test's rule, it
 * starts the game before each test and ends it after.
 */
public class Phone extends ExternalResource {
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;
	/**
	 * Upper limit for every waitFor, in milliseconds.
	 */
	private static final long WAIT_MS = 20000;
	private RecordStoreManager records;
	private MIDlet midlet;
	private String resources;

	protected void before() {
		launch();
	}

	protected void after() {
		try {
			exit();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static Phone start() {
		return start(null);
	}

	/**
	 * Starts the game with the folder resources first on its class path: its files win over the
	 * game's own.
	 */
	public static Phone start(String resources) {
		Phone phone = new Phone();
		phone.resources = resources;
		phone.launch();
		return phone;
	}

	/**
	 * Ends the running game as its Exit does and starts it again on the same records.
	 */
	public void restart() throws Exception {
		exit();
		launch();
	}

	/**
	 * Ends the game as its Exit does.
	 */
	public void exit() throws Exception {
		// Does nothing once the game has ended, so calling it twice, as a test and its @After may,
		// is harmless.
		if (running()) {
			Object canvas = call("LoopCanvas", "instance");
			// The game leaves through its own loop, as its Exit command does, rather than being
			// destroyed by the emulator.
			canvas.getClass().getField("exitRequested").setBoolean(canvas, true);
			waitFor("the game to end", () -> !running());
		}
	}

	/**
	 * True while this start's game runs; once it ends, MicroEmulator shows its launcher.
	 */
	public boolean running() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	private void launch() {
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				// Resources come through the current MIDlet's class, hence from its loader with
				// the resources folder first.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common emulator = new Common(context);
		List<String> args = new ArrayList<String>();
		// Records in memory only: nothing reaches the disk, and they live as long as this Phone's
		// record store manager.
		args.add("--rms");
		args.add("memory");
		if (resources != null) {
			args.add("--appclasspath");
			args.add(resources);
		}
		args.add("DCCrashersMIDlet");
		emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// From the second launch on, the former launch's manager is handed over so the records
		// carry across a restart.
		if (records != null) {
			emulator.setRecordStoreManager(records);
		}
		records = emulator.getRecordStoreManager();
		emulator.initMIDlet(true);
		// Kept so later class and field lookups go to this start's loader and not a former one's.
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public void press(int key) {
		display().keyPressed(key);
	}

	public void release(int key) {
		display().keyReleased(key);
	}

	/**
	 * Presses and releases key, and lets the game take it.
	 */
	public void key(int key) {
		press(key);
		release(key);
		// Gives the game's loop time to read the key before the next one comes.
		sleep(120);
	}

	public void keys(int... keys) {
		for (int key : keys) {
			key(key);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + WAIT_MS;
		Exception last = null;
		// A condition that throws counts as not yet holding, e.g. while a field is still null; the
		// last exception becomes the cause of the timeout.
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception ex) {
				last = ex;
			}
			sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	private Class<?> type(String name) throws ClassNotFoundException {
		// Each start has its own loader, so the statics read here are this start's.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	private Field field(String owner, String name) throws Exception {
		Field field = type(owner).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * A static field of one of the game's classes.
	 */
	public Object get(String owner, String name) throws Exception {
		return field(owner, name).get(null);
	}

	/**
	 * A field of one of the game's objects.
	 */
	public static Object member(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * What the menu screen of state 0 shows: its title, then each slot's text, '|' between.
	 */
	public String shown() throws Exception {
		Object menu = ((Object[]) get("DCCrashers", "screens"))[screen()];
		StringBuilder text = new StringBuilder(String.valueOf(member(menu, "title")));
		for (Object item : (Object[]) member(menu, "texts")) {
			text.append('|').append(item);
		}
		return text.toString();
	}

	/**
	 * Moves down the menu on screen until the item labelled label is highlighted, then fires.
	 */
	public void choose(String label) throws Exception {
		// Outside state 0 the level list is the menu in use.
		Object menu = state() == 0 ? ((Object[]) get("DCCrashers", "screens"))[screen()] : get("DCCrashers", "levelMenu");
		String[] labels = (String[]) member(menu, "texts");
		// At most one DOWN per item, so a missing label ends in the error below rather than a
		// loop.
		for (int tries = 0; tries < labels.length && !label.equals(labels[(Integer) member(menu, "selected")]); tries++) {
			key(DOWN);
		}
		if (!label.equals(labels[(Integer) member(menu, "selected")])) {
			throw new AssertionError("no item " + label + " in " + shown());
		}
		key(FIRE);
	}

	public int getInt(String owner, String name) throws Exception {
		return ((Number) get(owner, name)).intValue();
	}

	public void set(String owner, String name, Object value) throws Exception {
		field(owner, name).set(null, value);
	}

	/**
	 * Calls a static method of one of the game's classes: the one of that name whose parameters
	 * take args.
	 */
	public Object call(String owner, String name, Object... args) throws Exception {
		return invoke(type(owner), null, name, args);
	}

	/**
	 * Calls a method of one of the game's objects.
	 */
	public Object call(Object target, String name, Object... args) throws Exception {
		return invoke(target.getClass(), target, name, args);
	}

	private static Object invoke(Class<?> type, Object target, String name, Object... args) throws Exception {
		search: for (Method method : type.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// The first declared method with this name and arity whose parameter types take the
			// arguments is the one called.
			if (!method.getName().equals(name) || types.length != args.length) {
				continue;
			}
			for (int index = 0; index < types.length; index++) {
				// Wrapping lets boxed arguments match primitive parameters, e.g. an Integer for
				// int; a null argument matches any type.
				if (args[index] != null && !MethodType.methodType(types[index]).wrap().returnType().isInstance(args[index])) {
					continue search;
				}
			}
			method.setAccessible(true);
			// A method handle: from the 16th call on, Method.invoke would define an accessor class
			// that the MIDlet's class loader fails to load (IllegalAccessError).
			MethodHandle handle = MethodHandles.lookup().unreflect(method);
			try {
				return (target == null ? handle : handle.bindTo(target)).invokeWithArguments(args);
			} catch (Exception | Error ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new RuntimeException(ex);
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	public String text(int id) throws Exception {
		return (String) call("Platform", "text", id);
	}

	/**
	 * The game's state, DCCrashers.state.
	 */
	public int state() throws Exception {
		return getInt("DCCrashers", "state");
	}

	/**
	 * The menu screen shown in state 0.
	 */
	public int screen() throws Exception {
		return getInt("DCCrashers", "activeScreen");
	}

	public void waitForState(int state) {
		waitFor("state " + state, () -> state() == state);
	}

	public void waitForScreen(int screen) {
		// activeScreen is only read while the state is 0.
		waitFor("screen " + screen, () -> state() == 0 && screen() == screen);
	}

	/**
	 * The command shown on a soft key: 0 left, 1 right.
	 */
	public int softKey(int side) throws Exception {
		return (Integer) call("Platform", "shownCommand", side);
	}

	/**
	 * Presses the soft key that shows command, failing when none does.
	 */
	public void command(int command) throws Exception {
		// Waits until the command shows; if both sides show it, the left one is pressed.
		waitFor("command " + command + " on a soft key", () -> softKey(0) == command || softKey(1) == command);
		key(softKey(0) == command ? LEFT_SOFT : RIGHT_SOFT);
	}

	/**
	 * From the main menu to the level list: Play, and fire past the intro of a first play.
	 */
	public void toLevelList() throws Exception {
		choose(text(5));
		// The intro (state 22) may come before the level list (state 13); FIRE passes it.
		waitFor("the intro or the level list", () -> state() == 22 || state() == 13);
		if (state() == 22) {
			key(FIRE);
		}
		waitForState(13);
	}

	/**
	 * From a first start to the main menu: the first language, sound off, the splash skipped.
	 */
	public void toMainMenu() throws Exception {
		waitForScreen(0);
		key(FIRE);
		soundToMainMenu(7);
	}

	/**
	 * From the sound question to the main menu: answer 2 turns the sound on, 7 off; the splash is
	 * skipped.
	 */
	public void soundToMainMenu(int answer) throws Exception {
		waitForScreen(1);
		command(answer);
		waitForState(2);
		keys(FIRE, FIRE);
		waitForScreen(2);
	}
}
