/*
 * Lays out and paints either a list of slots or a text page, and turns key events into a pending
 * choice for its owner. The setters build the slots and null lines to mark the layout as stale.
 * update, move and paint then recompute it lazily before they use it. handleKey moves the
 * highlight, turns toggles, scrolls the page or records a result, and tick hands that result over
 * once. setLayout must run before addItem, since it sizes the slot arrays, and the static default
 * fonts are read when each Menu is constructed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu screen: a list of selectable items (kind 0) or a text page (kind 1), with a title,
 * toggles, paragraphs and the soft-key options. Items sit in numbered slots; empty slots are
 * skipped, and selected holds the highlighted slot.
 */
public class Menu {
	private static final int ITEM = 0;
	private static final int PARAGRAPH = 1;
	private static final int TOGGLE = 2;
	private static final int MARGIN = 4;
	/**
	 * Holds the raw key while 2 or 8 is down and is cleared by any key release;
	 * LoopCanvas.repeatHeldKey feeds it back through handleInput while it is non-zero.
	 */
	public static int heldKey;
	private static Image frame;
	private static Font defaultTitleFont;
	private static Font defaultItemFont;
	private static Font defaultTextFont;
	public int selected;
	public int highlightColor = 0xFFFFFF;
	public int scrollOffset;
	public int menuX;
	public int menuY;
	public int menuWidth;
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
	/**
	 * Null means the layout is stale; every setter that changes text, fonts, size or spacing nulls
	 * it, so the next update, move or paint lays the menu out again.
	 */
	private String[][] lines;
	/**
	 * Row tops are relative to the top of the body, before scrolling; an empty slot gets the same
	 * top as the row after it and no height.
	 */
	private int[] rowTops;
	private int[] rowHeights;
	private int bodyHeight;
	private int leftOption = -1;
	private int rightOption = -1;
	/**
	 * The pending choice; tick clears it, so each choice is delivered exactly once.
	 */
	private int[] result;
	/**
	 * These initialisers run at construction, so setDefaultFonts only affects menus created after
	 * it is called.
	 */
	private Font titleFont = orDefault(defaultTitleFont);
	private Font itemFont = orDefault(defaultItemFont);
	private Font textFont = orDefault(defaultTextFont);

	private static Font orDefault(Font font) {
		return font == null ? Font.getDefaultFont() : font;
	}

	public static void setFrame(Image frameImage) {
		frame = frameImage;
	}

	public static void setDefaultFonts(Font title, Font item, Font text) {
		defaultTitleFont = title;
		defaultItemFont = item;
		defaultTextFont = text;
	}

	/**
	 * Starts the menu over with slots empty slots: kind 0 a list, 1 a text page. Flag 1 centres the
	 * lines, flag 2 centres the body in the height.
	 */
	public void setLayout(int menuKind, int slots, int layoutFlags) {
		kind = menuKind;
		flags = layoutFlags;
		itemKinds = new int[slots];
		for (int slot = 0; slot < slots; slot++) {
			// A kind of -1 marks an empty slot, which layout skips, paint skips and selectable
			// rejects.
			itemKinds[slot] = -1;
		}
		texts = new String[slots];
		icons = new Sprite[slots];
		actions = new int[slots];
		states = new String[slots][];
		values = new int[slots];
		disabled = new boolean[slots];
		lines = null;
		selected = 0;
		scrollOffset = 0;
	}

	public void setTitle(String text, Image icon, int align) {
		title = text;
		titleIcon = icon;
		titleAlign = align;
		lines = null;
	}

	public void addItem(int slot, int itemKind, String text, int action) {
		addItem(slot, itemKind, text, null, action);
	}

	public void addItem(int slot, int itemKind, String text, Sprite icon, int action) {
		itemKinds[slot] = itemKind;
		texts[slot] = text;
		icons[slot] = icon;
		actions[slot] = action;
		lines = null;
	}

	public void addToggle(int slot, String label, Sprite icon, String[] toggleStates, Object unused, int action) {
		addItem(slot, TOGGLE, label, icon, action);
		states[slot] = toggleStates;
	}

	public void setToggleValue(int slot, int value) {
		values[slot] = value;
	}

	public int toggleValue(int slot) {
		return values[slot];
	}

	public void setDisabled(int slot, int value) {
		disabled[slot] = value == 1;
	}

	/**
	 * The soft-key option of a side: 0 left, 1 right; -1 none.
	 */
	public void setOption(int command, int side) {
		if (side == 0) {
			leftOption = command;
		} else {
			rightOption = command;
		}
	}

	public void setSpacing(int style) {
		gap = style;
		lines = null;
	}

	public void setFonts(Font title, Font item, Font text) {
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

	public void setSize(int width, int menuHeight) {
		menuWidth = width;
		height = menuHeight;
		lines = null;
	}

	public void setBounds(int x, int y, int width, int menuHeight) {
		menuX = x;
		menuY = y;
		setSize(width, menuHeight);
	}

	public void select(int slot) {
		selected = slot;
		showSelected();
	}

	/**
	 * Lays the menu out and puts its options up as the shown commands. It keeps the selection and
	 * the scroll, so it may run before every paint.
	 */
	public void update() {
		if (lines == null) {
			layout();
		}
		// When the highlighted slot is empty or disabled, the highlight moves to the next
		// selectable slot, wrapping round; with none, step leaves it where it is.
		if (!selectable(selected)) {
			selected = step(selected, 1, true);
		}
		// A menu without options leaves the shown commands as they were.
		if (leftOption != -1 || rightOption != -1) {
			Platform.clearCommands();
			if (leftOption != -1) {
				Platform.showCommand(leftOption, 0);
			}
			if (rightOption != -1) {
				Platform.showCommand(rightOption, 1);
			}
		}
	}

	/**
	 * Hands over what the last keys chose: null, {1, action} for an item, {0, command} for a soft
	 * key.
	 */
	public int[] tick(int elapsed) {
		int[] chosen = result;
		result = null;
		return chosen;
	}

	public void handleKey(int key, int type) {
		// Type 3 is a soft-key command. On a list, the left option picks the highlighted item
		// instead, so Help's list answers {1, title index} rather than {0, 0}.
		if (type == 3) {
			if (key == leftOption && kind == 0) {
				pick();
			} else if (key == leftOption || key == rightOption) {
				result = new int[] {0, key};
			}
			return;
		}
		// Any release stops the repeat, whichever key was released.
		if (type == 1) {
			heldKey = 0;
			return;
		}
		if (type != 0) {
			return;
		}
		// Keys are compared as digit codes: 2 and 8 move, 4 and 6 turn a toggle, and 5 selects.
		int code = Platform.toDigitKey(key);
		switch (code) {
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM8:
			// The raw key is kept rather than the digit code, because the repeat passes it through
			// handleInput and toDigitKey again.
			heldKey = key;
			move(code == Canvas.KEY_NUM2 ? -1 : 1);
			break;
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM6:
			if (kind == 0 && selectable(selected) && itemKinds[selected] == TOGGLE) {
				turn(code == Canvas.KEY_NUM4 ? -1 : 1);
			}
			break;
		case Canvas.KEY_NUM5:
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
		if (!selectable(selected)) {
			return;
		}
		if (itemKinds[selected] == TOGGLE) {
			turn(1);
			return;
		}
		result = new int[] {1, actions[selected]};
	}

	private void turn(int by) {
		int count = states[selected].length;
		// Wraps both ways: with three states, value 0 turned by -1 gives (0 - 1 + 3) % 3 = 2.
		values[selected] = (values[selected] + by + count) % count;
		// Turning reports the action at once, so the owner sees each change of value.
		result = new int[] {1, actions[selected]};
	}

	private void move(int by) {
		if (lines == null) {
			layout();
		}
		if (kind == 1) {
			// A text page scrolls one line of the text font per key, and scrollBy keeps it within
			// the body.
			scrollBy(by * textFont.getHeight());
			return;
		}
		selected = step(selected, by, wrapAround);
		showSelected();
	}

	/**
	 * The next selectable slot from slot in direction by, or slot itself when there is none.
	 */
	private int step(int slot, int by, boolean wrap) {
		int count = itemKinds.length;
		int next = slot;
		// At most count tries, so a menu with nothing selectable still ends. With 4 slots, slot 3
		// and by 1, it returns 3 without wrap, or 0 with wrap if slot 0 is selectable.
		for (int tries = 0; tries < count; tries++) {
			next += by;
			if (next < 0 || next >= count) {
				if (!wrap) {
					return slot;
				}
				// Adding count first brings -1 round to count - 1.
				next = (next + count) % count;
			}
			if (selectable(next)) {
				return next;
			}
		}
		return slot;
	}

	private boolean selectable(int slot) {
		// Only a list has selectable slots, and only items and toggles that are not disabled.
		return kind == 0 && slot >= 0 && slot < itemKinds.length && (itemKinds[slot] == ITEM || itemKinds[slot] == TOGGLE)
				&& !disabled[slot];
	}

	private int headerHeight() {
		// This matches paint: the title takes its font height plus gap, the icon its height plus
		// MARGIN, and the top margin is added once.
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
		// For example, a menu at y 0 with height 320 on a 320-pixel screen with a 20-pixel bar
		// ends at 300; with a 30-pixel header, the room is 270.
		int bottom = Math.min(menuY + height, DCCrashers.screenHeight - Platform.softKeyBarHeight());
		return bottom - menuY - headerHeight();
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
				// Paragraphs wrap to the menu width less MARGIN on each side and less the icon's
				// width.
				lines[slot] = texts[slot] == null ? new String[0] : wrapText(texts[slot], textFont, menuWidth - 2 * MARGIN - iconWidth);
				rowHeights[slot] = lines[slot].length * textFont.getHeight() + gap;
			} else {
				int iconHeight = icons[slot] == null ? 0 : icons[slot].height();
				// An item is one row as tall as its font or icon, whichever is taller, plus gap
				// and 2 pixels; paintRow draws its text 1 pixel down.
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
		// Before the first layout, rowTops does not exist yet, so there is nothing to scroll to.
		if (lines == null || kind != 0 || selected < 0 || selected >= itemKinds.length) {
			return;
		}
		int room = bodyRoom();
		// Scrolls only as far as needed. With room 100, offset 0 and a row at 120 that is 20 high,
		// the offset becomes 120 + 20 - 100 = 40.
		if (rowTops[selected] < scrollOffset) {
			scrollOffset = rowTops[selected];
		} else if (rowTops[selected] + rowHeights[selected] > scrollOffset + room) {
			scrollOffset = rowTops[selected] + rowHeights[selected] - room;
		}
	}

	private void scrollBy(int by) {
		// A body that fits its room gives a limit of 0, so it never scrolls.
		int most = Math.max(0, bodyHeight - bodyRoom());
		scrollOffset = Math.max(0, Math.min(most, scrollOffset + by));
	}

	/**
	 * Paints the menu's contents inside its bounds.
	 */
	public void paint(Graphics graphics) {
		paint(graphics, 0, 0);
	}

	/**
	 * Paints the menu as a whole screen moved by x, y: background, frame and contents.
	 */
	public void paintScreen(Graphics graphics, int x, int y) {
		graphics.setClip(0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight);
		fillGradient(graphics, 0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight, 0xFFBB56, 0xFFF487, 10);
		if (frame != null) {
			graphics.drawImage(frame, menuX + x, menuY + y, Graphics.TOP | Graphics.LEFT);
		}
		paint(graphics, x, y);
	}

	private void paint(Graphics graphics, int offsetX, int offsetY) {
		if (lines == null) {
			layout();
		}
		int left = menuX + offsetX;
		int top = menuY + offsetY + MARGIN;
		graphics.setColor(0);
		if (titleIcon != null) {
			graphics.drawImage(titleIcon, left + (menuWidth >> 1), top, Graphics.TOP | Graphics.HCENTER);
			top += titleIcon.getHeight() + MARGIN;
		}
		if (title != null) {
			graphics.setFont(titleFont);
			if (titleAlign == 1) {
				graphics.drawString(title, left + (menuWidth >> 1), top, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString(title, left + MARGIN, top, Graphics.TOP | Graphics.LEFT);
			}
			top += titleFont.getHeight() + gap;
		}
		int room = bodyRoom();
		int bodyTop = top - scrollOffset;
		// Flag 2 centres only a body shorter than its room: with room 200 and body 120, the body
		// moves 40 pixels down.
		if ((flags & 2) != 0 && bodyHeight < room) {
			bodyTop += room - bodyHeight >> 1;
		}
		// The clip keeps scrolled rows out of the title and the soft-key bar; it is widened to the
		// screen again afterwards.
		graphics.setClip(left, top, menuWidth, room);
		for (int slot = 0; slot < itemKinds.length; slot++) {
			if (itemKinds[slot] != -1) {
				paintRow(graphics, slot, left, bodyTop + rowTops[slot]);
			}
		}
		graphics.setClip(0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight);
	}

	private void paintRow(Graphics graphics, int slot, int left, int top) {
		int x = left + MARGIN;
		if (kind == 0 && slot == selected && selectable(slot)) {
			graphics.setColor(highlightColor);
			// The highlight leaves out the row's gap, so neighbouring highlights never touch.
			graphics.fillRect(left + 2, top, menuWidth - 4, rowHeights[slot] - gap);
		}
		if (icons[slot] != null) {
			icons[slot].draw(graphics, x, top);
			x += icons[slot].width() + MARGIN;
		}
		Font font = itemKinds[slot] == PARAGRAPH ? textFont : itemFont;
		graphics.setFont(font);
		graphics.setColor(disabled[slot] ? 0x909090 : 0);
		// Items and toggles draw one line built by label, a toggle as "text: < state >";
		// paragraphs draw their wrapped lines.
		String[] rowLines = itemKinds[slot] == PARAGRAPH ? lines[slot] : new String[] {label(slot)};
		int y = top + (itemKinds[slot] == PARAGRAPH ? 0 : 1);
		for (int line = 0; line < rowLines.length; line++) {
			if ((flags & 1) != 0) {
				graphics.drawString(rowLines[line], left + (menuWidth >> 1), y, Graphics.TOP | Graphics.HCENTER);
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
	public static String[] wrapText(String text, Font font, int width) {
		return DCCrashers.wrapText(text, width, font);
	}

	/**
	 * Fills x, y, width, height with bands horizontal bands going from colour top to colour bottom.
	 */
	public static void fillGradient(Graphics graphics, int x, int y, int width, int bandsHeight, int top, int bottom, int bands) {
		for (int band = 0; band < bands; band++) {
			// Band edges come from height * band / bands, so the bands cover the height exactly;
			// 320 pixels in 10 bands are 32 each.
			int from = bandsHeight * band / bands;
			int to = bandsHeight * (band + 1) / bands;
			graphics.setColor(blend(top >> 16 & 255, bottom >> 16 & 255, band, bands) << 16
					| blend(top >> 8 & 255, bottom >> 8 & 255, band, bands) << 8 | blend(top & 255, bottom & 255, band, bands));
			graphics.fillRect(x, y + from, width, to - from);
		}
	}

	private static int blend(int from, int to, int band, int bands) {
		// The last band gets exactly the bottom colour; a single band gets the top colour.
		return bands < 2 ? from : from + (to - from) * band / (bands - 1);
	}
}
