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

	public static void a(String[] titles, Object unused, String[] texts, Image[] unusedImages) {
		helpTitles = titles;
		helpTexts = texts;
		list = new Menu();
		list.a(0, titles.length, 0);
		list.a(Platform.a_9(31), (Image) null, 1);
		for (int index = 0; index < titles.length; index++) {
			list.a(index, 0, titles[index], index);
		}
		list.a(0, 0);
		list.a(5, 1);
		list.a(0, 0, Platform.e(), Platform.a());
		list.a_3();
		page = null;
		left = false;
	}

	private static Menu shown() {
		return page == null ? list : page;
	}

	private static void openPage(int index) {
		page = new Menu();
		page.a(1, 1, 0);
		page.a(helpTitles[index], (Image) null, 1);
		page.a(0, 1, helpTexts[index], -1);
		page.a(1, 0);
		page.a(5, 1);
		page.a(0, 0, Platform.e(), Platform.a());
		page.a_3();
	}

	public static void a(int key, int type) {
		shown().c(key, type);
	}

	/**
	 * Non-zero once the reader has left the list.
	 */
	public static int a(int elapsed) {
		int[] chosen = shown().a_4(elapsed);
		if (chosen != null) {
			if (page != null) {
				page = null;
				list.a_3();
			} else if (chosen[0] == 1) {
				openPage(chosen[1]);
			} else {
				left = true;
			}
		}
		return left ? 1 : 0;
	}

	public static void a(Graphics graphics) {
		shown().a(graphics);
	}
}
