import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The platform under the game: screen size, key codes, texts and languages, resources, records,
 * volume, app settings and the soft-key commands.
 *
 * A resource id is file << 16 | index; its resource is /r/ and the id in hex, with the ending of
 * its kind (.png, .bin, .wav).
 */
public class Platform {
	public static final int LEFT_SOFT_KEY = -6;
	public static final int RIGHT_SOFT_KEY = -7;
	private static String[][] languages;
	private static int language;
	private static Hashtable texts = new Hashtable();
	private static Hashtable settings;
	private static boolean saving = true;
	private static int volume;
	private static String[] commandLabels = new String[256];
	private static int[] commandSides = new int[256];
	/**
	 * The command shown on each side, left at 0 and right at 1; -1 means none, which commandLabel
	 * turns into null.
	 */
	private static int[] shown = {-1, -1};

	public static int screenWidth() {
		return LoopCanvas.instance().getWidth();
	}

	public static int screenHeight() {
		return LoopCanvas.instance().getHeight();
	}

	public static int softKeyBarHeight() {
		return softKeyFont().getHeight() + 4;
	}

	public static Font softKeyFont() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Digits, '*' and '#' keep their code; the directions and fire become '2', '4', '5', '6', '8'.
	 */
	public static int toDigitKey(int key) {
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9 || key == Canvas.KEY_STAR || key == Canvas.KEY_POUND) {
			return key;
		}
		// Action 0 stays when getGameAction rejects a code with IllegalArgumentException; no
		// direction or fire is 0, so such a key comes back unchanged.
		int action = 0;
		try {
			action = LoopCanvas.instance().getGameAction(key);
		} catch (IllegalArgumentException ex) {
		}
		switch (action) {
		case Canvas.UP:
			return Canvas.KEY_NUM2;
		case Canvas.LEFT:
			return Canvas.KEY_NUM4;
		case Canvas.FIRE:
			return Canvas.KEY_NUM5;
		case Canvas.RIGHT:
			return Canvas.KEY_NUM6;
		case Canvas.DOWN:
			return Canvas.KEY_NUM8;
		default:
			return key;
		}
	}

	public static String text(int id) {
		// Loading the list also loads the first language's texts; without it the table is empty
		// and every text is null.
		if (languages == null) {
			languageList();
		}
		return (String) texts.get(new Integer(id));
	}

	/**
	 * The languages, {name, code} each, in the order of /lang/languages.txt.
	 */
	public static String[][] languageList() {
		if (languages == null) {
			Vector lines = readLines("/lang/languages.txt");
			languages = new String[lines.size()][];
			for (int index = 0; index < languages.length; index++) {
				String line = (String) lines.elementAt(index);
				int split = line.indexOf('=');
				// Every line must hold '=': "en=English" gives {"English", "en"}, and a line with
				// no '=' makes substring(0, -1) throw.
				languages[index] = new String[] {line.substring(split + 1), line.substring(0, split)};
			}
			// The first language is shown until one is chosen; language stays 0 meanwhile.
			loadTexts(languages[0][1]);
		}
		return languages;
	}

	public static void selectLanguage(int index) {
		language = index;
		loadTexts(languageList()[index][1]);
	}

	public static int selectedLanguage() {
		return language;
	}

	/**
	 * previewLanguage(0, code) shows the texts of language code without choosing it.
	 */
	public static void previewLanguage(int key, String value) {
		if (key == 0) {
			loadTexts(value);
		}
	}

	/**
	 * Puts args[n] in place of each {n} of text.
	 */
	public static String format(String text, String[] args) {
		// Marks are replaced in the order of args, so an args[0] holding "{1}" is itself replaced
		// by args[1]. For example, format("{0} of {1}", {"3", "5"}) gives "3 of 5".
		for (int index = 0; index < args.length; index++) {
			String mark = "{" + index + "}";
			int at;
			while ((at = text.indexOf(mark)) != -1) {
				text = text.substring(0, at) + args[index] + text.substring(at + mark.length());
			}
		}
		return text;
	}

	private static void loadTexts(String code) {
		Hashtable loaded = new Hashtable();
		Vector lines = readLines("/lang/" + code + ".txt");
		for (int index = 0; index < lines.size(); index++) {
			String line = (String) lines.elementAt(index);
			int split = line.indexOf('=');
			// Lines without '=', or with nothing before it, are skipped; the key must be a decimal
			// number or Integer.valueOf throws NumberFormatException.
			if (split > 0) {
				loaded.put(Integer.valueOf(line.substring(0, split)), line.substring(split + 1));
			}
		}
		// The table is swapped in whole, so text() never sees half a language; a missing file
		// gives an empty table.
		texts = loaded;
	}

	/**
	 * The lines of a UTF-8 resource, without empty lines and lines starting with '#'.
	 */
	public static Vector readLines(String name) {
		Vector lines = new Vector();
		// A missing resource reads as no lines.
		InputStream in = Platform.class.getResourceAsStream(name);
		if (in == null) {
			return lines;
		}
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int ch;
			do {
				ch = reader.read();
				// The last line counts even without a final '\n'; dropping '\r' makes CRLF files
				// read like LF ones.
				if (ch == '\n' || ch == -1) {
					String text = line.toString().trim();
					if (text.length() > 0 && text.charAt(0) != '#') {
						lines.addElement(text);
					}
					line.setLength(0);
				} else if (ch != '\r') {
					line.append((char) ch);
				}
			} while (ch != -1);
			reader.close();
		} catch (IOException ex) {
		}
		return lines;
	}

	private static String resourceName(int id, String ending) {
		// Hex is lower case with no leading zeros: 0x70000 with ".bin" gives "/r/70000.bin", and
		// 0x10000E with ".png" gives "/r/10000e.png".
		return "/r/" + Integer.toHexString(id) + ending;
	}

	public static Image loadImage(int id) {
		try {
			return Image.createImage(resourceName(id, ".png"));
		} catch (IOException ex) {
			return null;
		}
	}

	public static DataInputStream openData(int id) {
		InputStream in = Platform.class.getResourceAsStream(resourceName(id, ".bin"));
		return in == null ? null : new DataInputStream(in);
	}

	public static InputStream sound(int id) {
		return Platform.class.getResourceAsStream(resourceName(id, ".wav"));
	}

	/**
	 * Runs after each load or save: lets go of what the load held.
	 */
	public static void releaseMemory(int n) {
		System.gc();
	}

	public static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				// Only the first record is read; writeRecord keeps one record a store. A missing
				// store throws on opening and gives null.
				RecordEnumeration records = store.enumerateRecords(null, null, false);
				return records.hasNextElement() ? records.nextRecord() : null;
			} finally {
				// Closes the store even when the enumeration throws.
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Stores data as the one record of the store name; null deletes the store. Nothing is written
	 * while saving is off.
	 */
	public static void writeRecord(String name, byte[] data) {
		if (!saving) {
			return;
		}
		try {
			// Deleting first leaves the new record the only one; a store that does not exist yet
			// throws, which is ignored.
			RecordStore.deleteRecordStore(name);
		} catch (Exception ex) {
		}
		if (data == null) {
			return;
		}
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public static void setSaving(boolean on) {
		saving = on;
	}

	public static int getVolume() {
		return volume;
	}

	public static void setVolume(int level) {
		volume = level;
	}

	/**
	 * Hands the volume to the music: off stops it.
	 */
	public static void applyVolume(int level) {
		if (level == 0) {
			Music.stop(true);
		}
	}

	/**
	 * The app setting n of /settings.txt, or null when it is not set.
	 */
	public static String setting(int n) {
		if (settings == null) {
			settings = new Hashtable();
			Vector lines = readLines("/settings.txt");
			for (int index = 0; index < lines.size(); index++) {
				String line = (String) lines.elementAt(index);
				int split = line.indexOf('=');
				// Every line needs '='; setting(n) looks up n in decimal, so a line "3=x" answers
				// setting(3).
				settings.put(line.substring(0, split), line.substring(split + 1));
			}
		}
		return (String) settings.get(String.valueOf(n));
	}

	public static Notices createNotices() {
		return new Notices();
	}

	/**
	 * Registers command id with the label textId of the current language. Type 0 goes on the left
	 * soft key, the other types on the right.
	 */
	public static void registerCommand(int id, int textId, Image icon, int type) {
		// The label is taken now, so after a language change it keeps the old text until
		// registered again. The id must be 0 to 255.
		commandLabels[id] = text(textId);
		commandSides[id] = type == 0 ? 0 : 1;
	}

	public static void clearCommands() {
		shown[0] = -1;
		shown[1] = -1;
	}

	public static void showCommand(int id, int x) {
		// A later command on the same side replaces the earlier one; x is not used.
		shown[commandSides[id]] = id;
	}

	public static int shownCommand(int side) {
		return shown[side];
	}

	public static String commandLabel(int id) {
		return id == -1 ? null : commandLabels[id];
	}

	public static void restartClock() {
		LoopCanvas.instance().restartClock();
	}
}
