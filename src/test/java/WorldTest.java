/*
 * Checks the game's world code by calling GameWorld's static methods directly: level loading, map
 * padding, drawing, collision sweeps, tile breaking, score tiers and the HUD digits. All tests
 * share one Phone, started once. The class setup takes Play from the main menu, renders one frame
 * of the loading screen, records whether the menu map loaded, then waits at the intro. Tiles are
 * 12 by 10 pixels, as the /12 and /10 in the tile lookups show. Positions are 16.16 fixed point.
 * Since the world is static and shared, every test that depends on tiles loads its own map first.
 */
import static org.junit.Assert.*;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorldTest {
	static Phone phone;
	static Image loadingScreen;
	static boolean menuMapLoaded;

	@BeforeClass
	public static void toLevelList() throws Exception {
		phone = Phone.start();
		phone.toMainMenu();
		phone.choose(phone.text(5));
		// Waits for both state 1000 and the loading sprite, so the captured frame includes the
		// sprite.
		phone.waitFor("the loading sprite", () -> phone.state() == 1000 && phone.get("DCCrashers", "loadingSprite") != null);
		loadingScreen = Image.createImage(phone.getInt("DCCrashers", "screenWidth"), phone.getInt("DCCrashers", "screenHeight"));
		// The canvas renders into an off-screen image the size of the game's screen, so this one
		// frame is kept for the loading-screen test.
		phone.call(phone.call("LoopCanvas", "instance"), "render", loadingScreen.getGraphics());
		phone.waitForState(22);
		// Captured at the intro (state 22), which comes after the level list's map has loaded.
		menuMapLoaded = phone.get("GameWorld", "backBuffer") != null;
		// the play phases make the counters before their first load
		phone.set("GameWorld", "eventCounts", new short[34]);
	}

	static void load(int map, int type) throws Exception {
		// Reads maps from the data stream 0x70000; in these tests type 1 is used with a level's
		// first map and type 2 with its second.
		phone.call("GameWorld", "loadLevel", phone.call("Platform", "openData", 0x70000), map, false, type);
	}

	static int tile(int x, int y) throws Exception {
		return (Integer) phone.call("GameWorld", "getTileType", x, y);
	}

	static void setTile(int x, int y, int tile) throws Exception {
		phone.call("GameWorld", "setTile", x, y, (byte) tile);
	}

	static int sweep(int fromX, int toX, int y, int flags) throws Exception {
		// Moves a 1 by 1 pixel body horizontally, with every coordinate shifted into 16.16 fixed
		// point; for example, from 24 to 170 is a move of 146 << 16.
		return (Integer) phone.call("GameWorld", "moveWithCollision", fromX << 16, y << 16, 1, 1, toX - fromX << 16, 0, flags);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	static boolean passable(int tile) throws Exception {
		return (Boolean) phone.call("TileData", "isSolid", tile);
	}

	static int[] levelMaps(int level) throws Exception {
		return ((int[][]) phone.get("GameWorld", "levelMaps"))[level];
	}

	static int world(String name) throws Exception {
		return phone.getInt("GameWorld", name);
	}

	@Test
	public void loadingScreenShowsItsBarAndALoadingSprite() {
		int h = loadingScreen.getHeight();
		// A point 25 pixels in and 4 pixels above h - h/8 must be white; for h 320 that is row
		// 276.
		assertEquals(0xFFFFFF, pixel(loadingScreen, 25, h - (h >> 3) - 4));
		assertNotEquals(0xFFBB56, pixel(loadingScreen, loadingScreen.getWidth() / 2 + 10, h / 2 - 15));
	}

	@Test
	public void levelListLoadsTheMenuMap() throws Exception {
		assertTrue(menuMapLoaded);
		assertNotNull(phone.call(phone.get("GameWorld", "numberSprite"), "data"));
	}

	@Test
	public void everyLevelsMapsLoad() throws Exception {
		for (int level = 1; level <= 16; level++) {
			for (int phase = 0; phase < 2; phase++) {
				load(levelMaps(level)[phase], phase + 1);
				// The spawn goes from fixed point to pixels (>> 16) and then to a tile (/12, /10);
				// for example, spawnX 30 << 16 is column 2.
				assertTrue("level " + level, passable(tile((world("spawnX") >> 16) / 12, (world("spawnY") >> 16) / 10)));
			}
		}
	}

	@Test
	public void narrowMapIsPaddedOnTheLeftAndThePlayerStartsOnItsOwnTile() throws Exception {
		// a level file of one map, 5 x 3 tiles of 1 but the player's tile (1, 1), and record 0
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(0);
		out.writeInt(0);
		// 5 columns and 3 rows, then the 15 tiles row by row; the 2 at the seventh tile byte is
		// column 1 of row 1.
		out.write(new byte[] {5, 3, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1});
		out.writeShort(1);
		out.write(new byte[] {0, 1, 1, 0, 0, 0, 1, 0, 0, 0});
		phone.call("GameWorld", "loadLevel", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0, false, 1);
		// The map is padded wider than its 5 columns, yet the spawn still lands on the tile 2, so
		// the padding moved the spawn with the tiles.
		assertTrue(world("mapCols") > 5);
		assertEquals(2, tile((world("spawnX") >> 16) / 12, (world("spawnY") >> 16) / 10));
	}

	@Test
	public void runUpPadsBelowWithGroundAndSetsTheAnchor() throws Exception {
		load(levelMaps(1)[0], 1);
		int rows = world("mapRows"), cols = world("mapCols");
		// For a screen 320 pixels high, that is 33 rows; the last row must be tile 1 across the
		// whole map.
		assertEquals(phone.getInt("DCCrashers", "screenHeight") / 10 + 1, rows);
		for (int x = 0; x < cols; x++) {
			assertEquals(1, tile(x, rows - 1));
		}
		int anchorX = phone.getInt("TileData", "anchorX"), anchorY = phone.getInt("TileData", "anchorY");
		// The anchor is in pixels and must lie in the right half of the map.
		assertTrue(anchorX > cols * 12 / 2 && anchorX < cols * 12);
		// The anchor's tile passes the check while the tile below it fails it.
		assertTrue(passable(tile(anchorX / 12, anchorY / 10)) && !passable(tile(anchorX / 12, anchorY / 10 + 1)));
	}

	@Test
	public void crashPadsAboveWithSkyAndSpawnsBumpersAndTargets() throws Exception {
		load(levelMaps(1)[1], 2);
		// boundsY / 10 is the first row of the loaded map; each padded row above it must repeat
		// row 0.
		int rows = world("mapRows"), cols = world("mapCols"), top = world("boundsY") / 10;
		assertTrue(top > 0);
		for (int x = 0; x < cols; x++) {
			assertEquals(tile(x, top), tile(x, 0));
		}
		// The bounds' height covers only the rows from that first row down, at 10 pixels each.
		assertEquals((rows - top) * 10, world("boundsH"));
		int bumpers = 0, targets = 0;
		for (Object e : (Object[]) phone.get("GameWorld", "entities")) {
			if (e != null) {
				Class<?> sprite = e.getClass();
				int kind = sprite.getField("kind").getInt(e);
				bumpers += kind == 3 ? 1 : 0;
				targets += kind == 5 ? 1 : 0;
				// Each target (kind 5) is tied to the tile at paramX, paramY, and that tile must
				// fail the passable check.
				assertTrue(kind != 5 || !passable(tile(sprite.getField("paramX").getInt(e), sprite.getField("paramY").getInt(e))));
			}
		}
		assertTrue(bumpers > 0 && targets > 0);
	}

	@Test
	public void mapDrawsItsTiles() throws Exception {
		load(levelMaps(2)[0], 1);
		Image screen = Image.createImage(phone.getInt("DCCrashers", "screenWidth"), phone.getInt("DCCrashers", "screenHeight"));
		phone.call("GameWorld", "drawMap", screen.getGraphics());
		Image sheet = (Image) phone.get("GameWorld", "tileSheet");
		for (int y = 0; y < 18; y++) {
			// Sheet pixel (tile * 12 + 5, 5) must match screen pixel (41, y * 10 + 5); this holds
			// when the map is drawn from its origin.
			assertEquals(pixel(sheet, tile(3, y) * 12 + 5, 5), pixel(screen, 3 * 12 + 5, y * 10 + 5));
		}
	}

	@Test
	public void sweepStopsAtBlockingTilesAndBreaksWhatItMay() throws Exception {
		load(levelMaps(1)[0], 1);
		for (int x = 1; x < 15; x++) {
			// Row 1 is cleared from column 1 to 14 except for tile 3 at column 5, tile 4 at column
			// 8 and tile 6 at column 11.
			setTile(x, 1, x == 5 ? 3 : x == 8 ? 4 : x == 11 ? 6 : 0);
		}
		phone.set("GameWorld", "wallHits", 0);
		// With flags 0 the sweep is stopped by tile 3, and the tile is left as it is.
		assertEquals(1, sweep(24, 170, 15, 0));
		assertEquals(3, tile(5, 1));
		assertEquals(1, sweep(24, 170, 15, 1));
		// With flags 1 tile 3 breaks to 0, and the body stops just before column 8 (pixel 96): 96
		// - 24 - 1 = 71 pixels.
		assertEquals(96 - 24 - 1 << 16, world("sweepDX"));
		assertEquals(0, tile(5, 1));
		// The hit on column 8 turned tile 4 into 5.
		assertEquals(5, tile(8, 1));
		assertEquals(1, sweep(24, 170, 15, 1));
		assertEquals(0, tile(8, 1));
		assertEquals(6, tile(11, 1));
		// The next sweep breaks that 5 and stops before column 11: 132 - 24 - 1 = 107 pixels, with
		// tile 6 unchanged.
		assertEquals(132 - 24 - 1 << 16, world("sweepDX"));
		// Two wall hits are counted over the three sweeps.
		assertEquals(2, world("wallHits"));
	}

	@Test
	public void stampSetsOffItsDiamondAndTheStampsInIt() throws Exception {
		load(levelMaps(1)[0], 1);
		for (int x = 2; x < 30; x++) {
			for (int y = 2; y < 16; y++) {
				setTile(x, y, 3);
			}
		}
		setTile(10, 8, 7);
		setTile(13, 8, 7);
		setTile(9, 8, 0);
		// The area is filled with tile 3 and two 7 tiles are placed at (10, 8) and (13, 8); (9, 8)
		// is cleared so the sweep from column 9's centre reaches the stamp at column 10.
		assertEquals(0, sweep(9 * 12 + 6, 10 * 12 + 6, 85, 1));
		// the diamond of (10, 8) and, from the stamp in it, that of (13, 8)
		for (int[] c : new int[][] {{9, 4, 0}, {11, 12, 0}, {7, 6, 0}, {16, 8, 0}, {14, 4, 0}, {10, 3, 3}, {8, 4, 3}, {6, 8, 3}, {7, 5, 3}, {17, 8, 3}}) {
			// The message names the tile, as column then row.
			assertEquals(c[0] + "," + c[1], c[2], tile(c[0], c[1]));
		}
	}

	@Test
	public void starTiers() throws Exception {
		for (int[] c : new int[][] {{20, 3}, {25, 2}, {15, 2}, {14, 1}, {10, 1}, {9, 0}}) {
			// Each pair is a value and its expected tier for the bounds 10 and 20; for example, 9
			// gives 0, 14 gives 1 and 20 gives 3.
			assertEquals(c[1], ((Number) phone.call("GameWorld", "scoreTier", c[0], 10, 20)).intValue());
		}
	}

	@Test
	public void hudDigitsReadAsNumbers() throws Exception {
		// a point in each of the 7 segments a to g; the segments of 0 to 9
		int[][] points = {{2, 0}, {4, 2}, {4, 6}, {2, 8}, {0, 6}, {0, 2}, {2, 4}};
		// Seven-segment masks with bit 0 for a through bit 6 for g; for example, 1 is 0x06, which
		// is segments b and c.
		int[] patterns = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		for (String name : new String[] {"scoreLabel", "timerLabel"}) {
			Object digits = phone.get("GameWorld", name);
			for (int n = 0; n < 10; n++) {
				// A new mutable MIDP image is white, so any other colour at a sample point counts
				// as lit.
				Image image = Image.createImage(10, 12);
				phone.call(digits, "setFrame", n);
				phone.call(digits, "draw", image.getGraphics(), 0, 0);
				int lit = 0;
				for (int s = 0; s < 7; s++) {
					// Bit s is set when segment s's sample point is not white.
					lit |= pixel(image, points[s][0], points[s][1]) != 0xFFFFFF ? 1 << s : 0;
				}
				assertEquals(name + " " + n, patterns[n], lit);
			}
		}
	}
}
