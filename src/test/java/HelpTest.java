/*
 * Opens Help from the main menu and checks that its list holds four titles, and that each title,
 * chosen with fire, opens a page whose title and first text match the paired text ids; command 5
 * closes a page, then Help itself.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class HelpTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void helpListsFourTitlesEachOpeningItsText() throws Exception {
		phone.toMainMenu();
		phone.choose(phone.text(31));
		phone.waitForState(16);
		// Each pair is {title text id, body text id}; DOWN after closing a page moves to the next
		// title.
		int[][] pages = {{25, 26}, {27, 28}, {29, 30}, {31, 51}};
		String[] titles = new String[4];
		for (int index = 0; index < 4; index++) {
			titles[index] = phone.text(pages[index][0]);
		}
		assertArrayEquals(titles, (Object[]) Phone.member(phone.get("Help", "list"), "texts"));
		for (int[] page : pages) {
			phone.key(Phone.FIRE);
			phone.waitFor("a help page", () -> phone.get("Help", "page") != null);
			assertEquals(phone.text(page[0]), Phone.member(phone.get("Help", "page"), "title"));
			assertEquals(phone.text(page[1]), ((Object[]) Phone.member(phone.get("Help", "page"), "texts"))[0]);
			phone.command(5);
			phone.waitFor("the list", () -> phone.get("Help", "page") == null);
			phone.key(Phone.DOWN);
		}
		phone.command(5);
		phone.waitForScreen(2);
	}
}
