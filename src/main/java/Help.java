import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The help pages of state 16: a list of titles, each opening its text. Back (or OK) on a text goes
 * back to the list; Back on the list leaves.
 */
public class Help {
	private static String[] helpTitles;
	private static String[] helpTexts;
	private static Menu list;
	private static Menu page;
	private static boolean left;

	public static void open(String[] titles, Object unused, String[] texts, Image[] unusedImages) {
		helpTitles = titles;
		helpTexts = texts;
		list = new Menu();
		list.setLayout(0, titles.length, 0);
		list.setTitle(Platform.text(31), null, 1);
		for (int index = 0; index < titles.length; index++) {
			list.addItem(index, 0, titles[index], index);
		}
		list.setOption(0, 0);
		list.setOption(5, 1);
		list.setBounds(0, 0, Platform.screenWidth(), Platform.screenHeight());
		list.update();
		page = null;
		left = false;
	}

	private static Menu shown() {
		return page == null ? list : page;
	}

	private static void openPage(int index) {
		page = new Menu();
		page.setLayout(1, 1, 0);
		page.setTitle(helpTitles[index], null, 1);
		page.addItem(0, 1, helpTexts[index], -1);
		page.setOption(1, 0);
		page.setOption(5, 1);
		page.setBounds(0, 0, Platform.screenWidth(), Platform.screenHeight());
		page.update();
	}

	public static void handleKey(int key, int type) {
		shown().handleKey(key, type);
	}

	/**
	 * Non-zero once the reader has left the list.
	 */
	public static int update(int elapsed) {
		int[] chosen = shown().tick(elapsed);
		if (chosen != null) {
			// Any choice on a text page, OK or Back, closes it and puts the list's soft keys up
			// again.
			if (page != null) {
				page = null;
				list.update();
			} else if (chosen[0] == 1) {
				openPage(chosen[1]);
			} else {
				left = true;
			}
		}
		// left stays set, so every later call returns 1 until open runs again.
		return left ? 1 : 0;
	}

	public static void paint(Graphics graphics) {
		shown().paint(graphics);
	}
}
