import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu screen: a list of selectable items (kind 0) or a text page (kind 1), with a title,
 * toggles, paragraphs and the soft-key options. Items sit in numbered slots; empty slots are
 * skipped, and h is the selected slot.
 */
public class Menu {
	private static final int ITEM = 0;
	private static final int PARAGRAPH = 1;
	private static final int TOGGLE = 2;
	private static final int MARGIN = 4;
	public static int a_3;
	private static Image frame;
	private static Font defaultTitleFont;
	private static Font defaultItemFont;
	private static Font defaultTextFont;
	public int h;
	public int b = 0xFFFFFF;
	public int c_4;
	public int d_4;
	public int e_4;
	public int f_3;
	public int height;
	public boolean wrapAround;
	private int kind;
	private int flags;
	private int gap;
	private String title;
	private Image titleIcon;
	private int titleAlign;
	private int[] itemKinds = new int[0];
	private String[] texts;
	private Sprite[] icons;
	private int[] actions;
	private String[][] states;
	private int[] values;
	private boolean[] disabled;
	private String[][] lines;
	private int[] rowTops;
	private int[] rowHeights;
	private int bodyHeight;
	private int leftOption = -1;
	private int rightOption = -1;
	private int[] result;
	private Font titleFont = orDefault(defaultTitleFont);
	private Font itemFont = orDefault(defaultItemFont);
	private Font textFont = orDefault(defaultTextFont);

	private static Font orDefault(Font font) {
		return font == null ? Font.getDefaultFont() : font;
	}

	public static void a(Image frameImage) {
		frame = frameImage;
	}

	public static void a(Font title, Font item, Font text) {
		defaultTitleFont = title;
		defaultItemFont = item;
		defaultTextFont = text;
	}

	/**
	 * Starts the menu over with slots empty slots: kind 0 a list, 1 a text page. Flag 1 centres the
	 * lines, flag 2 centres the body in the height.
	 */
	public void a(int menuKind, int slots, int layoutFlags) {
		kind = menuKind;
		flags = layoutFlags;
		itemKinds = new int[slots];
		for (int slot = 0; slot < slots; slot++) {
			itemKinds[slot] = -1;
		}
		texts = new String[slots];
		icons = new Sprite[slots];
		actions = new int[slots];
		states = new String[slots][];
		values = new int[slots];
		disabled = new boolean[slots];
		lines = null;
		h = 0;
		c_4 = 0;
	}

	public void a(String text, Image icon, int align) {
		title = text;
		titleIcon = icon;
		titleAlign = align;
		lines = null;
	}

	public void a(int slot, int itemKind, String text, int action) {
		a(slot, itemKind, text, (Sprite) null, action);
	}

	public void a(int slot, int itemKind, String text, Sprite icon, int action) {
		itemKinds[slot] = itemKind;
		texts[slot] = text;
		icons[slot] = icon;
		actions[slot] = action;
		lines = null;
	}

	public void a(int slot, String label, Sprite icon, String[] toggleStates, Object unused, int action) {
		a(slot, TOGGLE, label, icon, action);
		states[slot] = toggleStates;
	}

	public void e(int slot, int value) {
		values[slot] = value;
	}

	public int a_5(int slot) {
		return values[slot];
	}

	public void d(int slot, int value) {
		disabled[slot] = value == 1;
	}

	/**
	 * The soft-key option of a side: 0 left, 1 right; -1 none.
	 */
	public void a(int command, int side) {
		if (side == 0) {
			leftOption = command;
		} else {
			rightOption = command;
		}
	}

	public void a(int style) {
		gap = style;
		lines = null;
	}

	public void b(Font title, Font item, Font text) {
		if (title != null) {
			titleFont = title;
		}
		if (item != null) {
			itemFont = item;
		}
		if (text != null) {
			textFont = text;
		}
		lines = null;
	}

	public void b(int width, int menuHeight) {
		f_3 = width;
		height = menuHeight;
		lines = null;
	}

	public void a(int x, int y, int width, int menuHeight) {
		d_4 = x;
		e_4 = y;
		b(width, menuHeight);
	}

	public void b(int slot) {
		h = slot;
		showSelected();
	}

	/**
	 * Lays the menu out and puts its options up as the shown commands. It keeps the selection and
	 * the scroll, so it may run before every paint.
	 */
	public void a_3() {
		if (lines == null) {
			layout();
		}
		if (!selectable(h)) {
			h = step(h, 1, true);
		}
		if (leftOption != -1 || rightOption != -1) {
			Platform.b_4();
			if (leftOption != -1) {
				Platform.b(leftOption, 0);
			}
			if (rightOption != -1) {
				Platform.b(rightOption, 1);
			}
		}
	}

	/**
	 * Hands over what the last keys chose: null, {1, action} for an item, {0, command} for a soft
	 * key.
	 */
	public int[] a_4(int elapsed) {
		int[] chosen = result;
		result = null;
		return chosen;
	}

	public void c(int key, int type) {
		if (type == 3) {
			if (key == leftOption && kind == 0) {
				pick();
			} else if (key == leftOption || key == rightOption) {
				result = new int[] {0, key};
			}
			return;
		}
		if (type == 1) {
			a_3 = 0;
			return;
		}
		if (type != 0) {
			return;
		}
		int code = Platform.a_8(key);
		switch (code) {
		case 50:
		case 56:
			a_3 = key;
			move(code == 50 ? -1 : 1);
			break;
		case 52:
		case 54:
			if (kind == 0 && selectable(h) && itemKinds[h] == TOGGLE) {
				turn(code == 52 ? -1 : 1);
			}
			break;
		case 53:
			if (kind == 0) {
				pick();
			} else if (leftOption != -1) {
				result = new int[] {0, leftOption};
			}
			break;
		default:
			break;
		}
	}

	private void pick() {
		if (!selectable(h)) {
			return;
		}
		if (itemKinds[h] == TOGGLE) {
			turn(1);
			return;
		}
		result = new int[] {1, actions[h]};
	}

	private void turn(int by) {
		int count = states[h].length;
		values[h] = (values[h] + by + count) % count;
		result = new int[] {1, actions[h]};
	}

	private void move(int by) {
		if (lines == null) {
			layout();
		}
		if (kind == 1) {
			scrollBy(by * textFont.getHeight());
			return;
		}
		h = step(h, by, wrapAround);
		showSelected();
	}

	/**
	 * The next selectable slot from slot in direction by, or slot itself when there is none.
	 */
	private int step(int slot, int by, boolean wrap) {
		int count = itemKinds.length;
		int next = slot;
		for (int tries = 0; tries < count; tries++) {
			next += by;
			if (next < 0 || next >= count) {
				if (!wrap) {
					return slot;
				}
				next = (next + count) % count;
			}
			if (selectable(next)) {
				return next;
			}
		}
		return slot;
	}

	private boolean selectable(int slot) {
		return kind == 0 && slot >= 0 && slot < itemKinds.length && (itemKinds[slot] == ITEM || itemKinds[slot] == TOGGLE)
				&& !disabled[slot];
	}

	private int headerHeight() {
		int header = title == null ? 0 : titleFont.getHeight() + gap + MARGIN;
		if (titleIcon != null) {
			header += titleIcon.getHeight() + MARGIN;
		}
		return header;
	}

	/**
	 * The height the body may fill: the menu's height, less the header and the soft-key bar where the
	 * menu reaches down to it.
	 */
	private int bodyRoom() {
		int bottom = Math.min(e_4 + height, DCCrashers.screenHeight - Platform.c());
		return bottom - e_4 - headerHeight();
	}

	private void layout() {
		int count = itemKinds.length;
		lines = new String[count][];
		rowTops = new int[count];
		rowHeights = new int[count];
		int y = 0;
		for (int slot = 0; slot < count; slot++) {
			rowTops[slot] = y;
			if (itemKinds[slot] == -1) {
				continue;
			}
			int iconWidth = icons[slot] == null ? 0 : icons[slot].width() + MARGIN;
			if (itemKinds[slot] == PARAGRAPH) {
				lines[slot] = texts[slot] == null ? new String[0] : a(texts[slot], textFont, f_3 - 2 * MARGIN - iconWidth);
				rowHeights[slot] = lines[slot].length * textFont.getHeight() + gap;
			} else {
				int iconHeight = icons[slot] == null ? 0 : icons[slot].height();
				rowHeights[slot] = Math.max(itemFont.getHeight(), iconHeight) + gap + 2;
			}
			y += rowHeights[slot];
		}
		bodyHeight = y;
	}

	private String label(int slot) {
		String text = texts[slot] == null ? "" : texts[slot];
		if (itemKinds[slot] == TOGGLE) {
			return text + ": < " + states[slot][values[slot]] + " >";
		}
		return text;
	}

	private void showSelected() {
		if (lines == null || kind != 0 || h < 0 || h >= itemKinds.length) {
			return;
		}
		int room = bodyRoom();
		if (rowTops[h] < c_4) {
			c_4 = rowTops[h];
		} else if (rowTops[h] + rowHeights[h] > c_4 + room) {
			c_4 = rowTops[h] + rowHeights[h] - room;
		}
	}

	private void scrollBy(int by) {
		int most = Math.max(0, bodyHeight - bodyRoom());
		c_4 = Math.max(0, Math.min(most, c_4 + by));
	}

	/**
	 * Paints the menu's contents inside its bounds.
	 */
	public void a(Graphics graphics) {
		paint(graphics, 0, 0);
	}

	/**
	 * Paints the menu as a whole screen moved by x, y: background, frame and contents.
	 */
	public void a(Graphics graphics, int x, int y) {
		graphics.setClip(0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight);
		a(graphics, 0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight, 0xFFBB56, 0xFFF487, 10);
		if (frame != null) {
			graphics.drawImage(frame, d_4 + x, e_4 + y, Graphics.TOP | Graphics.LEFT);
		}
		paint(graphics, x, y);
	}

	private void paint(Graphics graphics, int offsetX, int offsetY) {
		if (lines == null) {
			layout();
		}
		int left = d_4 + offsetX;
		int top = e_4 + offsetY + MARGIN;
		graphics.setColor(0);
		if (titleIcon != null) {
			graphics.drawImage(titleIcon, left + (f_3 >> 1), top, Graphics.TOP | Graphics.HCENTER);
			top += titleIcon.getHeight() + MARGIN;
		}
		if (title != null) {
			graphics.setFont(titleFont);
			if (titleAlign == 1) {
				graphics.drawString(title, left + (f_3 >> 1), top, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString(title, left + MARGIN, top, Graphics.TOP | Graphics.LEFT);
			}
			top += titleFont.getHeight() + gap;
		}
		int room = bodyRoom();
		int bodyTop = top - c_4;
		if ((flags & 2) != 0 && bodyHeight < room) {
			bodyTop += room - bodyHeight >> 1;
		}
		graphics.setClip(left, top, f_3, room);
		for (int slot = 0; slot < itemKinds.length; slot++) {
			if (itemKinds[slot] != -1) {
				paintRow(graphics, slot, left, bodyTop + rowTops[slot]);
			}
		}
		graphics.setClip(0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight);
	}

	private void paintRow(Graphics graphics, int slot, int left, int top) {
		int x = left + MARGIN;
		if (kind == 0 && slot == h && selectable(slot)) {
			graphics.setColor(b);
			graphics.fillRect(left + 2, top, f_3 - 4, rowHeights[slot] - gap);
		}
		if (icons[slot] != null) {
			icons[slot].draw(graphics, x, top);
			x += icons[slot].width() + MARGIN;
		}
		Font font = itemKinds[slot] == PARAGRAPH ? textFont : itemFont;
		graphics.setFont(font);
		graphics.setColor(disabled[slot] ? 0x909090 : 0);
		String[] rowLines = itemKinds[slot] == PARAGRAPH ? lines[slot] : new String[] {label(slot)};
		int y = top + (itemKinds[slot] == PARAGRAPH ? 0 : 1);
		for (int line = 0; line < rowLines.length; line++) {
			if ((flags & 1) != 0) {
				graphics.drawString(rowLines[line], left + (f_3 >> 1), y, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString(rowLines[line], x, y, Graphics.TOP | Graphics.LEFT);
			}
			y += font.getHeight();
		}
	}

	/**
	 * Wraps text to lines no wider than width, as the loading screen does: at spaces where it can,
	 * mid-word where a word is wider than a line, and at each literal backslash-n.
	 */
	public static String[] a(String text, Font font, int width) {
		return DCCrashers.wrapText(text, width, font);
	}

	/**
	 * Fills x, y, width, height with bands horizontal bands going from colour top to colour bottom.
	 */
	public static void a(Graphics graphics, int x, int y, int width, int bandsHeight, int top, int bottom, int bands) {
		for (int band = 0; band < bands; band++) {
			int from = bandsHeight * band / bands;
			int to = bandsHeight * (band + 1) / bands;
			graphics.setColor(blend(top >> 16 & 255, bottom >> 16 & 255, band, bands) << 16
					| blend(top >> 8 & 255, bottom >> 8 & 255, band, bands) << 8 | blend(top & 255, bottom & 255, band, bands));
			graphics.fillRect(x, y + from, width, to - from);
		}
	}

	private static int blend(int from, int to, int band, int bands) {
		return bands < 2 ? from : from + (to - from) * band / (bands - 1);
	}
}
