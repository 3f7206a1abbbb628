import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The notices of state 18, read from /notices.txt: one a line, "id|kind|title|text" (a literal \n
 * breaks the text). Kind 2 is asked at start and kind 3 before play, with Yes and No; kind 4 is
 * the one the main menu offers, with OK. A notice of kind 2 or 3 waits until it is accepted: the
 * acceptance is kept in the record "n" + id (and for the session when saving is off). Kind 4
 * always waits.
 */
public class Notices {
	private int[] ids;
	private int[] kinds;
	private String[] titles;
	private String[] texts;
	private boolean[] accepted;
	private int open = -1;
	private Menu page;

	public Notices() {
		Vector lines = Platform.readLines("/notices.txt");
		int count = lines.size();
		ids = new int[count];
		kinds = new int[count];
		titles = new String[count];
		texts = new String[count];
		accepted = new boolean[count];
		for (int index = 0; index < count; index++) {
			String line = (String) lines.elementAt(index);
			// Each +1 steps past a '|'. "7|2|Hi|Text" gives kindAt 2, titleAt 4, textAt 7. A line
			// with fewer than three '|' throws in substring.
			int kindAt = line.indexOf('|') + 1;
			int titleAt = line.indexOf('|', kindAt) + 1;
			int textAt = line.indexOf('|', titleAt) + 1;
			ids[index] = Integer.parseInt(line.substring(0, kindAt - 1));
			kinds[index] = Integer.parseInt(line.substring(kindAt, titleAt - 1));
			titles[index] = line.substring(titleAt, textAt - 1);
			texts[index] = line.substring(textAt);
			// Only the record's existence marks acceptance, not its contents.
			accepted[index] = Platform.readRecord("n" + ids[index]) != null;
		}
	}

	private int find(int kind) {
		for (int index = 0; index < kinds.length; index++) {
			// Kind 4 matches even when accepted, since it is never marked and stays on offer.
			if (kinds[index] == kind && (kind == 4 || !accepted[index])) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * True when a notice of kind is waiting; it is then open.
	 */
	public boolean openWaiting(int kind) {
		int index = find(kind);
		if (index == -1) {
			return false;
		}
		open = index;
		page = new Menu();
		page.setLayout(1, 1, 0);
		page.setTitle(titles[index], null, 1);
		page.addItem(0, 1, texts[index], -1);
		if (kind == 4) {
			page.setOption(1, 0);
		} else {
			page.setOption(2, 0);
			page.setOption(7, 1);
		}
		page.setBounds(0, 0, Platform.screenWidth(), Platform.screenHeight());
		return true;
	}

	public String menuNoticeTitle() {
		int index = find(4);
		return index == -1 ? null : titles[index];
	}

	/**
	 * 0 while a notice is open, else its answer: 1 accepted (or read), 3 declined, 4 declined at
	 * start.
	 */
	public int update(int elapsed) {
		// With nothing open the answer is 1, as if accepted.
		if (open == -1) {
			return 1;
		}
		// The state's start clears the soft keys after the notice opened: they go up again here.
		page.update();
		int[] chosen = page.tick(elapsed);
		if (chosen == null) {
			return 0;
		}
		int index = open;
		open = -1;
		// Command 7 is the No option. Declining records nothing, so the notice is asked again next
		// time.
		if (chosen[1] == 7) {
			return kinds[index] == 2 ? 4 : 3;
		}
		// Kind 4 is never recorded.
		if (kinds[index] != 4) {
			accepted[index] = true;
			Platform.writeRecord("n" + ids[index], new byte[] {1});
		}
		return 1;
	}

	public void paint(Graphics graphics) {
		if (open != -1) {
			page.paint(graphics);
		}
	}

	public void handleKey(int key, int type) {
		if (open != -1) {
			page.handleKey(key, type);
		}
	}
}
