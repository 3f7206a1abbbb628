/**
 * Placeholder until issue 3: only the members the callers need to compile.
 */
public class TileData {
	public static byte CLEARED;
	public static byte SOLID;
	public static byte STAMP;
	public static byte edgeTile;
	public static byte[][] transitions = new byte[0][];
	public static int[] scoreValues = new int[17];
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
	public static int anchorX;
	public static int anchorY;

	public static boolean isSolid(int tile) {
		return true;
	}

	public static boolean usesEdges() {
		return false;
	}

	public static int tileKind(int tile) {
		return 0;
	}
}
