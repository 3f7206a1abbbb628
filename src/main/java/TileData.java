/**
 * The tiles of the maps: their values, which ones the ball passes through, what each breakable
 * tile turns into when hit, the points of each entity kind, and the zone, probe and ramp anchor
 * that GameWorld.loadLevel sets from a map's records. The tile sheet 0x10000E draws tile n in
 * cell n, 12 x 10 pixels a cell.
 */
public class TileData {
	public static final byte CLEARED = 0;
	public static final byte SOLID = 1;
	public static final byte GRASS = 2;
	public static final byte WOOD = 3;
	public static final byte BRICK = 4;
	public static final byte CRACKED = 5;
	public static final byte STEEL = 6;
	public static final byte STAMP = 7;
	public static final byte INTERIOR = 8;
	public static final byte RAMP = 9;
	/** Only used in the slope mode (usesEdges), which this game does not use. */
	public static byte edgeTile = SOLID;
	/**
	 * {from, to, blocking}: what a hit turns a tile into, and whether the ball still stops there
	 * (1) or goes on through (0).
	 */
	public static byte[][] transitions = {
			{WOOD, CLEARED, 0},
			{BRICK, CRACKED, 1},
			{CRACKED, CLEARED, 0},
			{STAMP, CLEARED, 0}
	};
	/** Points by entity kind: 10 for each target kind (4 to 13). */
	public static int[] scoreValues = {0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 0, 0};
	public static int zoneX;
	public static int zoneY;
	public static int zoneW;
	public static int zoneH;
	public static int zoneFlags;
	public static int probeSpeed;
	public static int probeDir;
	public static int probeRange;
	public static int probeLimit;
	public static int probeX;
	public static int probeY;
	public static int probeFlags;
	/**
	 * RunUp compares this with the ball's x in pixels; reaching it wins the run-up.
	 */
	public static int anchorX;
	public static int anchorY;

	/**
	 * True for the tiles the ball passes through (the callers' name).
	 */
	public static boolean isSolid(int tile) {
		// STAMP and the breakable tiles block until a hit turns them into CLEARED.
		return tile == CLEARED || tile == INTERIOR || tile == RAMP;
	}

	/**
	 * Tiles are whole squares: a tile blocks or it does not, so the slope mode is off.
	 */
	public static boolean usesEdges() {
		return false;
	}

	/**
	 * 0 for a tile the ball passes through, 1 for one that blocks; there are no slopes (2 to 5).
	 */
	public static int tileKind(int tile) {
		return isSolid(tile) ? 0 : 1;
	}
}
