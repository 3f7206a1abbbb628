/*
 * Runs the tile world of a level from shared static state. loadLevel reads a packed map stream
 * into a byte grid, pads small maps out to screen size, and places entities and level settings;
 * initView then prepares a wrap-around back buffer of tiles. Movement goes through
 * moveWithCollision, which samples tiles pixel by pixel and applies tile transitions;
 * updateEntities, updateEffects and updateCamera advance the rest, and drawMap, drawEntities,
 * drawEffects and drawHud paint it. loadLevelAssets must run before sin, cos or isqrt, since it
 * builds their lookup tables, and loadLevel must run before any tile, entity or map drawing call.
 * World positions are mostly 16.16 fixed point and are shifted right by 16 to get pixels.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static members, so every field is one shared copy for the whole game.
 */
public final class GameWorld {
    public static Image tileSheet;
    private static Sprite hudSprite;
    public static Sprite playerSprite;
    /**
     * Player position in 16.16 fixed point; updateEntities shifts it right by 16 to get pixels and
     * copies it back into playerSprite after a bounce.
     */
    public static int playerX;
    public static int playerY;
    public static int playerWidth = 6;
    public static int playerHeight = 6;
    /**
     * Player velocity; updateEntities reflects it about the contact normal and scales it by
     * physicsParams[6] percent when the player touches an entity's hit circle.
     */
    public static int velocityX;
    public static int velocityY;
    public static int killStreak;
    /**
     * updateEntities changes this from 1 to 2 on an entity contact and spawns a type 2 effect; it
     * leaves other values alone.
     */
    public static int pendingHit;
    public static int trapX;
    public static boolean paused;
    public static int hitCount;
    /**
     * Nonzero makes applyTile turn any transition tile into TileData.CLEARED with no contact;
     * updateEntities resets the value 1 to 0 on entity contact.
     */
    public static int clearMode;
    public static int tileFixedW;
    public static int tileFixedH;
    /**
     * Spawn point from the level's type 0 record, as a 16.16 pixel position that already includes
     * the left or top padding.
     */
    public static int spawnX;
    public static int spawnY;
    /**
     * Top-left of the visible map in pixels, set by updateCamera; the draw methods subtract it
     * from world positions.
     */
    public static int cameraX;
    public static int cameraY;
    public static int score;
    public static int lives;
    public static short[][] spriteData;
    public static boolean soundOn;
    public static boolean musicOn;
    private static int rngSeed = (int)System.currentTimeMillis();
    private static short[] sinTable;     // sine lookup, 256 steps per full turn
    private static short[] sqrtTable;    // integer sqrt lookup indexed by high bits
    private static boolean tablesReady = false;
    public static int tileW;
    public static int tileH;
    public static int mapCols;
    public static int mapRows;
    public static int mapPixelW;
    public static int mapPixelH;
    private static byte[] tileMap;       // runtime tile grid
    /**
     * Allocated once with 17 slots and kept across levels; each type 20 record fills one slot.
     * ensureTileSheet treats a non-null array as proof that a level was set up.
     */
    public static int[][] triggers;
    /**
     * updateEntities reads element 6 as the bounce damping percentage.
     */
    public static short[] physicsParams;  // per-level physics parameters
    /**
     * Forty entity slots, rebuilt on every full load; a null slot is free, and spawnEntity fills
     * the first free one.
     */
    public static Sprite[] entities;
    private static final int[] spriteIdByType;
    public static int frameCounter;
    public static boolean[] tileFlags;
    public static int statA;
    public static int statB;
    public static int statC;
    public static int wallHits;
    public static int scoreEarned;
    public static int gravity;
    public static int bonusScore;
    /**
     * Two counters per entity kind: index kind*2 counts spawns and kind*2+1 counts releases.
     * resetCounters clears 34 entries, which covers kinds 0 to 16.
     */
    public static short[] eventCounts;
    public static int hitTileX;
    public static int hitTileY;
    /**
     * Tile type (0..255) of the last contact found by applyTile; hitTileX and hitTileY hold that
     * contact point in pixels.
     */
    public static int lastTileType;
    public static int mode;
    /**
     * Push of plus or minus 256, set after a tile contact in moveWithCollision and pointing
     * opposite to the movement. That method never clears these values.
     */
    public static int wallNudgeX;
    public static int wallNudgeY;
    /**
     * Movement that the last moveWithCollision call allowed, in 16.16. It is the full request when
     * there is no contact, otherwise the offset of the last free sample.
     */
    public static int sweepDX;
    public static int sweepDY;
    public static int cameraMode;  // 0=follow, 1=pan, 2/3=bounded
    private static int cameraStartX;
    private static int cameraStartY;
    private static int cameraTargetX;
    private static int cameraTargetY;
    private static int cameraDuration;
    private static int cameraElapsed;
    /**
     * Camera limits in pixels, taken from a type 18 record and used by camera modes 2 and 3.
     */
    private static int boundsX;
    private static int boundsY;
    private static int boundsW;
    private static int boundsH;
    /**
     * Ten effect slots; nextEffectSlot holds the most recently freed index, which spawnEffect uses
     * as a hint.
     */
    private static Sprite[] effects;
    private static final int[][] effectTable;
    private static int nextEffectSlot;
    public static Sprite numberSprite;
    /**
     * When true, the next scrollView repaints the whole back buffer instead of scrolling it;
     * initView sets it.
     */
    private static boolean viewDirty;
    private static Image backBuffer;
    private static Graphics backBufferGraphics;
    /**
     * Back buffer size in tiles. It is one more than needed to cover the screen in each direction,
     * so a view offset by part of a tile still fits.
     */
    private static int bufCols;
    private static int bufRows;
    private static int viewW;
    private static int viewH;
    private static int mapTilesW;
    private static int mapTilesH;
    /**
     * Map tile shown at the buffer's top-left corner; a buffered tile (tx, ty) lives in buffer
     * cell (tx % bufCols, ty % bufRows).
     */
    private static int bufOriginX;
    private static int bufOriginY;
    private static int tileSizeW;
    private static int tileSizeH;
    public static Menu menu;
    public static int elapsedTicks;
    public static int totalTicks;
    public static String goodResultText;
    public static String badResultText;
    public static Sprite rangeSprite;
    public static Sprite timerLabel;
    public static Sprite scoreLabel;
    public static Sprite progressBar;
    public static int[][] levelMaps = {{0, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}, {0, 5}, {1, 6}, {2, 7}, {3, 4}, {0, 6}, {1, 7}, {2, 4}, {3, 5}, {0, 7}, {1, 4}, {2, 5}, {3, 6}};
    public static int oneStarMinimum;
    public static int runUpPower;
    public static boolean levelWon;
    public static boolean lastLevelWon;

    /**
     * Prepares what every level needs: fixed tile sizes from the current tileW and tileH, the
     * shared sprite table, the tile sheet, the lookup tables and the HUD sprite. Each resource is
     * created only when missing, so repeat calls only recompute the sizes. With tileW 12,
     * tileFixedW is 12 * 12 << 9 = 73728.
     */
    public static final void loadLevelAssets() {
        tileFixedW = tileW * 12 << 9;
        tileFixedH = tileH * 12 << 9;
        spriteData = DCCrashers.spriteTable;
        if (tileSheet == null) {
            tileSheet = Sprite.loadImage(1048590, 0, 1);
        }
        if (!tablesReady) {
            initTables();
        }
        if (hudSprite == null) {
            hudSprite = new Sprite(Sprite.loadSpriteData(-1), false);
        }
    }

    /**
     * Keeps the low 16 bits of the new seed as a fraction of 65536 and scales it by limit, so
     * limit must be positive. For example, low bits of 32768 with a limit of 2500 give 32768 *
     * 2500 >>> 16 = 1250. The unsigned shift keeps the product correct for any limit up to 65536.
     */
    public static final int nextRandom(int limit) {
        // linear congruential step; returns a value in [0, limit)
        rngSeed = -1644122275 * rngSeed - 1644122275;
        return (rngSeed & 0xFFFF) * limit >>> 16;
    }

    /**
     * Estimates the Euclidean length without a square root: the larger component plus 53/128 of
     * the smaller. For (3, 4) it gives 4 + (159 >> 7) = 5.
     */
    public static int approxDistance(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return Math.max(dx, dy) + (53 * Math.min(dx, dy) >> 7);
    }

    /**
     * Builds both lookup tables once, guarded by tablesReady. The sine loop rotates the vector (a,
     * b) by about 25/1024 radian per step, so 64 steps cover close to a quarter turn. Entries
     * 64..127 mirror the first quarter, and entries 128..255 are the negatives of the first half.
     */
    private static final void initTables() {
        if (tablesReady) {
            return;
        }
        tablesReady = true;
        // first quarter wave by incremental rotation (amplitude 1024), rest mirrored
        sinTable = new short[256];
        int a = 0;
        int b = 1024;
        int i;
        for (i = 0; i < 64; i++) {
            sinTable[i] = (short)a;
            // b is updated first, and the new b feeds the update of a; this ordering keeps the
            // rotated vector from growing step after step.
            b -= 25 * a >> 10;
            a += 25 * b >> 10;
        }
        for (; i < 256; i++) {
            if (i < 128) {
                // i = 64 reads entry 63 and i = 127 reads entry 0, so entry 64 repeats entry 63
                // instead of holding a separate peak value.
                sinTable[i] = sinTable[63 - (i - 64)];
            } else {
                sinTable[i] = (short)-sinTable[i - 128];
            }
        }

        // bitwise integer sqrt of (n << 8), i.e. sqrt(n) * 16
        sqrtTable = new short[256];
        // For example, n = 4 gives p = 1024 and r = 32, because 32 * 32 is not above 1024.
        for (int n = 0; n < 256; n++) {
            int p = n << 8;
            int r = 0;
            for (int bit = 256; bit != 0; bit >>= 1) {
                // Tries each bit from 256 downward and keeps it only if the square stays within p;
                // the assignment inside the test sets the bit before squaring.
                if ((r ^= bit) * r > p) {
                    r ^= bit;
                }
            }
            sqrtTable[n] = (short)r;
        }
    }

    /**
     * The angle is in 256ths of a turn and wraps through the mask, so negative and large angles
     * work; results span about -1024 to 1024.
     */
    public static final int sin(int angle) {
        return sinTable[angle & 255];
    }

    /**
     * Reads a quarter turn (64 steps) ahead in the sine table; the expression groups as (angle +
     * 64) & 255.
     */
    public static final int cos(int angle) {
        return sinTable[angle + 64 & 255];
    }

    /**
     * Returns floor(sqrt(n)) for n >= 0 and 0 for negative n, and needs initTables to have run.
     * The top bits of n index sqrtTable for a first guess, which is shifted back to scale. Larger
     * ranges refine the guess with one or two Newton steps, then step down by one if the square
     * overshoots.
     */
    public static int isqrt(int n) {
        if (n < 0) {
            return 0;
        }
        short[] sqrtTable = GameWorld.sqrtTable;
        if (n >= 65536) {
            // At 2^24 and above the coarse guess gets two Newton steps; below that, one step is
            // used.
            if (n >= 16777216) {
                int r0;
                if (n >= 268435456) {
                    if (n >= 1073741824) {
                        r0 = sqrtTable[n >> 24] << 8;
                    } else {
                        r0 = sqrtTable[n >> 22] << 7;
                    }
                } else if (n >= 67108864) {
                    r0 = sqrtTable[n >> 20] << 6;
                } else {
                    r0 = sqrtTable[n >> 18] << 5;
                }
                int r1 = r0 + 1 + n / r0 >> 1;
                int r2 = r1 + 1 + n / r1 >> 1;
                if (r2 * r2 > n) {
                    r2--;
                }
                return r2;
            }
            int r0;
            if (n >= 1048576) {
                if (n >= 4194304) {
                    r0 = sqrtTable[n >> 16] << 4;
                } else {
                    r0 = sqrtTable[n >> 14] << 3;
                }
            } else if (n >= 262144) {
                r0 = sqrtTable[n >> 12] << 2;
            } else {
                r0 = sqrtTable[n >> 10] << 1;
            }
            // For n = 100000, sqrtTable[97] = 157, which shifts to 314. The Newton step gives (314
            // + 1 + 318) >> 1 = 316, and 316 * 316 = 99856 fits, so the result is 316.
            int r1 = r0 + 1 + n / r0 >> 1;
            if (r1 * r1 > n) {
                r1--;
            }
            return r1;
        }
        // For n = 1000, sqrtTable[250] = 252, 252 >> 3 = 31, and adding one gives 32; since 32 *
        // 32 > 1000, the result drops to 31.
        if (n >= 256) {
            int r0;
            if (n >= 4096) {
                if (n >= 16384) {
                    r0 = sqrtTable[n >> 8] + 1;
                } else {
                    r0 = (sqrtTable[n >> 6] >> 1) + 1;
                }
            } else if (n >= 1024) {
                r0 = (sqrtTable[n >> 4] >> 2) + 1;
            } else {
                r0 = (sqrtTable[n >> 2] >> 3) + 1;
            }
            if (r0 * r0 > n) {
                r0--;
            }
            return r0;
        }
        // Below 256 the table holds 16 * sqrt(n) directly, so shifting right by 4 gives
        // floor(sqrt(n)); n = 200 gives 226 >> 4 = 14.
        return sqrtTable[n] >> 4;
    }

    // Fills a run of placeholder tiles (127) with the first real tile found in direction step.
    private static final void fillEdge(int idx, int step) {
        final int start = idx;
        while (tileMap[idx] == 127) {
            idx += step;
        }
        byte fill = tileMap[idx];
        if (step == -1 || step == 1) {
            if (TileData.usesEdges()) {
                fill = TileData.edgeTile;
            }
        }
        do {
            idx -= step;
            tileMap[idx] = fill;
        } while (idx != start);
    }

    // Replaces the placeholder tiles of the padding added around a small map.
    private static final void fillPadding(int left, int right, int top, int bottom, boolean overturning) {
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            return;
        }
        int x = 0;
        int y = 0;
        int bottomEdge = mapRows - bottom;
        int rightEdge = mapCols - right;
        for (int i = 0, n = mapCols * mapRows; i < n; i++) {
            if (tileMap[i] == 127) {
                if (x < left && y < top || x < left && y >= bottomEdge
                        || x >= rightEdge && y < top || x >= rightEdge && y >= bottomEdge) {
                    if (overturning) {
                        if (y < top) {
                            tileMap[i] = TileData.CLEARED;
                        } else {
                            tileMap[i] = TileData.SOLID;
                        }
                    } else {
                        tileMap[i] = TileData.SOLID;
                    }
                } else if (y < top) {
                    // Top padding searches downward (+mapCols) for the first map row, bottom
                    // padding searches upward, and side padding searches along the row.
                    fillEdge(i, mapCols);
                } else if (y >= bottomEdge) {
                    fillEdge(i, -mapCols);
                } else if (x < left) {
                    fillEdge(i, 1);
                } else if (x >= rightEdge) {
                    fillEdge(i, -1);
                }
            }
            x++;
            if (x >= mapCols) {
                x = 0;
                y++;
            }
        }
    }

    /**
     * Reads the given level from the packed map stream. The stream holds a leading byte, then a
     * table of 4-byte entries; the entry for this level says how many bytes to skip past it. Then
     * come the column and row counts, the tile bytes and the entity records. For game types 1 and
     * 2 the grid is enlarged to at least fill the screen, and fillPadding fills the new cells.
     * Every record position is shifted by padLeft and padTop so it still points at the same map
     * tile.
     */
    public static void loadLevel(DataInputStream map, int level, boolean nextLevel, int gameType) throws IOException {
        map.read();
        map.skip(level * 4);
        map.skip(map.readInt());
        mapCols = map.read();
        mapRows = map.read();

        // maps smaller than the screen are padded to fill it
        int padLeft = 0;
        int padTop = 0;
        int padBottom = 0;
        if (gameType == 1 || gameType == 2) {
            // Screen size in 12x10 tiles plus one, the same tile size the type 0 record sets. A
            // 176x208 screen gives 15 by 21 tiles, so a 10-column map gets padLeft 5.
            int wTile = DCCrashers.screenWidth / 12 + 1;
            int hTile = DCCrashers.screenHeight / 10 + 1;
            if (wTile > mapCols) {
                if (gameType == 1) {
                    padLeft = wTile - mapCols;
                } else if (gameType == 2) {
                    padLeft = wTile - mapCols;
                }
                mapCols = wTile;
            }
            // Type 1 adds rows below the map and type 2 adds them above. Only padTop moves map
            // coordinates, because bottom rows come after every stored row.
            if (hTile > mapRows) {
                if (gameType == 1) {
                    padBottom = hTile - mapRows;
                } else if (gameType == 2) {
                    padTop = hTile - mapRows;
                }
                mapRows = hTile;
            }
        }

        int total = mapCols * mapRows;
        tileMap = new byte[total];
        int x = 0;
        int y = 0;
        // Cells are stored row by row; only cells inside the original map area take a byte from
        // the stream.
        for (int i = 0; i < total; i++) {
            if (x >= padLeft && x < mapCols && y >= padTop && y < mapRows - padBottom) {
                tileMap[i] = map.readByte();
            } else {
                tileMap[i] = 127;    // placeholder, replaced by fillPadding
            }
            x++;
            if (x >= mapCols) {
                x = 0;
                y++;
            }
        }

        // Right padding is always zero here; game type 2 selects the overturning corner rule.
        fillPadding(padLeft, 0, padTop, padBottom, gameType == 2);

        // Each record starts with a type byte followed by a type-specific payload; types not
        // handled below read no payload.
        int entityCount = map.readShort();
        entities = new Sprite[40];
        if (triggers == null) {
            triggers = new int[17][];
        }
        for (int i = 0; i < entityCount; i++) {
            int type = map.read();
            switch (type) {
                case 0: {   // player placement and level settings
                    // Bit 1 of the settings byte sets DCCrashers.cheatsBlocked. A view mode byte
                    // of 2 keeps the current view, and 3 sets DCCrashers.e_4.
                    int ux = map.read();
                    int uy = map.read();
                    int settings = map.read();
                    int flagBit = settings >> 1 & 1;
                    int wm = map.read();
                    short gravityValue = map.readShort();
                    DCCrashers.cheatsBlocked = flagBit == 1;
                    DCCrashers.keepView = wm == 2;
                    DCCrashers.e_4 = wm == 3;
                    gravity = gravityValue;
                    // A positive size replaces physicsParams with a new array of that many shorts;
                    // with size 0 the array from the previous level stays.
                    int size = map.readShort();
                    map.read();
                    if (size > 0) {
                        physicsParams = null;
                        physicsParams = new short[size];
                    }
                    for (int s = 0; s < size; s++) {
                        physicsParams[s] = map.readShort();
                    }
                    // With nextLevel set, loading stops after the settings. The remaining records,
                    // map.close, Platform.releaseMemory(4) and initView are all skipped.
                    if (nextLevel) {
                        return;
                    } else {
                        // Unless the view is kept, tile size is fixed at 12x10 pixels and the map
                        // pixel size is reset. Type 11 records clamp against mapPixelW, so this
                        // record must come before them.
                        if (!DCCrashers.keepView) {
                            tileW = 12;
                            tileH = 10;
                            tileFixedW = tileW * 12 << 9;
                            tileFixedH = tileH * 12 << 9;
                            mapPixelW = tileW * mapCols;
                            mapPixelH = tileH * mapRows;
                            backBuffer = null;
                        }
                        // Converts tile coordinates to pixels, then to 16.16. For example, tile x
                        // 3 with padLeft 5 gives 8 * 12 = 96 pixels, stored as 96 << 16.
                        spawnX = (ux + padLeft) * tileW << 16;
                        spawnY = (uy + padTop) * tileH << 16;
                        break;
                    }
                }
                // Places an entity of kind 3 on the tile, then moves it by a pixel offset
                // converted to 16.16; nothing moves when all 40 slots are full.
                case 7: {
                    int ux = map.read() + padLeft;
                    int uy = map.read() + padTop;
                    int offX = map.read();
                    int offY = map.read();
                    int e;
                    if ((e = spawnEntity(ux, uy, 3)) != -1) {
                        entities[e].x += offX << 16;
                        entities[e].y += offY << 16;
                    }
                    break;
                }
                // Skips one byte, then places an entity of kind 5 on the given tile.
                case 8: {
                    map.read();
                    spawnEntity(map.read() + padLeft, map.read() + padTop, 5);
                    break;
                }
                // Types 17, 9 and 19 carry fixed payloads of four, two and one bytes, read only to
                // stay aligned with the next record.
                case 17: {
                    map.read();
                    map.read();
                    map.read();
                    map.read();
                    break;
                }
                // Camera bounds for modes 2 and 3, converted from tiles to pixels; a width of 20
                // tiles of 12 pixels gives boundsW 240.
                case 18: {
                    int ox = map.read() + padLeft;
                    int oy = map.read() + padTop;
                    int width = map.read();
                    int height = map.read();
                    boundsX = ox * tileW;
                    boundsY = oy * tileH;
                    boundsW = width * tileW;
                    boundsH = height * tileH;
                    break;
                }
                // Stores a four-byte trigger in slot idx with the two byte pairs swapped, so
                // payload b0 b1 b2 b3 becomes {b2, b3, b0, b1}. idx must be below 17.
                case 20: {
                    int idx = map.read();
                    int b0 = map.read();
                    int b1 = map.read();
                    int b2 = map.read();
                    int b3 = map.read();
                    int[] trigger = new int[4];
                    trigger[0] = b2;
                    trigger[1] = b3;
                    trigger[2] = b0;
                    trigger[3] = b1;
                    triggers[idx] = trigger;
                    break;
                }
                // Centres the starting view on the given tile, then clamps it so the screen stays
                // inside the map.
                case 11: {
                    Input.viewX = (map.read() + padLeft) * tileW - (DCCrashers.screenWidth >> 1);
                    Input.viewY = (map.read() + padTop) * tileH - (DCCrashers.screenHeight >> 1);
                    if (Input.viewX < 0) {
                        Input.viewX = 0;
                    }
                    if (Input.viewY < 0) {
                        Input.viewY = 0;
                    }
                    if (Input.viewX > mapPixelW - DCCrashers.screenWidth) {
                        Input.viewX = mapPixelW - DCCrashers.screenWidth;
                    }
                    if (Input.viewY > mapPixelH - DCCrashers.screenHeight) {
                        Input.viewY = mapPixelH - DCCrashers.screenHeight;
                    }
                    break;
                }
                case 9: {
                    map.read();
                    map.read();
                    break;
                }
                // The zone starts at the tile's left edge and at the bottom edge of its row, (uy +
                // 1) * tileH; the three shorts are stored unchanged.
                case 15: {
                    int ux = map.read() + padLeft;
                    int uy = map.read() + padTop;
                    short b0 = map.readShort();
                    short b1 = map.readShort();
                    short b2 = map.readShort();
                    TileData.zoneX = ux * tileW;
                    TileData.zoneY = (uy + 1) * tileH;
                    TileData.zoneW = b0;
                    TileData.zoneH = b1;
                    TileData.zoneFlags = b2;
                    break;
                }
                // The probe origin is the tile's pixel position plus a byte offset, stored in
                // 16.16. The other probe values are read in stream order: speed, direction, range,
                // limit, then flags after the offset.
                case 14: {
                    int px = (map.read() + padLeft) * tileW;
                    int py = (map.read() + padTop) * tileH;
                    TileData.probeSpeed = map.readShort();
                    TileData.probeDir = map.read();
                    TileData.probeRange = map.readShort();
                    TileData.probeLimit = map.readShort();
                    int probeX = px + map.read();
                    int probeY = py + map.read();
                    TileData.probeX = probeX << 16;
                    TileData.probeY = probeY << 16;
                    TileData.probeFlags = map.readShort();
                    break;
                }
                case 19: {
                    map.read();
                    break;
                }
                // Anchor x is the tile's left edge plus range pixels, and y is the vertical middle
                // of the tile row; the fourth byte is skipped.
                case 16: {
                    int ux = map.read() + padLeft;
                    int uy = map.read() + padTop;
                    int range = map.read();
                    map.read();
                    TileData.anchorX = ux * tileW + range;
                    TileData.anchorY = uy * tileH + (tileH >> 1);
                    break;
                }
                default:
                    break;
            }
        }
        map.close();

        Platform.releaseMemory(4);
        // A new view is built only when the view is not kept. The old buffer is dropped first so
        // initView allocates one that fits the new map and screen.
        if (!DCCrashers.keepView) {
            backBuffer = null;
            backBufferGraphics = null;
            initView(tileW, tileH, mapCols, mapRows, DCCrashers.screenWidth, DCCrashers.screenHeight);
        }
    }

    /**
     * Draws the map across the whole screen at the camera position; scrollView first brings the
     * back buffer up to date.
     */
    public static void drawMap(Graphics g) {
        scrollView(g, 0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight, cameraX, cameraY);
    }

    /**
     * Puts a new entity of the given kind on tile (tx, ty) in the first free slot and returns that
     * slot, or -1 when all 40 are in use. The position is the tile's top-left corner in 16.16
     * pixels. paramX and paramY name the tile directly below it, which updateEntities checks.
     * Kinds 4 to 9 get a random param in [0, 2500), and countEvent counts each spawn as phase 0.
     */
    private static int spawnEntity(int tx, int ty, int type) {
        for (int i = 0; i < 40; i++) {
            if (entities[i] == null) {
                entities[i] = new Sprite(spriteData[spriteIdByType[type]], true);
                entities[i].kind = type;
                entities[i].x = (tx << 16) * tileW;
                entities[i].y = (ty << 16) * tileH;
                entities[i].paramX = tx;
                entities[i].paramY = ty + 1;
                if (type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9) {
                    entities[i].param = nextRandom(2500);
                }
                countEvent(type, 0);
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the entity in slot idx. The kinds listed below also spawn burst effects at the
     * entity's centre, reset the progress bar and extend the kill streak. countEvent counts every
     * release as phase 1 before the slot is freed.
     */
    private static void releaseEntity(int idx) {
        final int type = entities[idx].kind;
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13: {
                // The entity centre in pixels is its top-left corner plus half a tile.
                int x = (entities[idx].x >> 16) + (tileW >> 1);
                int y = (entities[idx].y >> 16) + (tileH >> 1);
                // Kinds 8 and 6 get their own burst effect types and the others share type 5;
                // every kind also gets type 1.
                if (type == 8) {
                    spawnEffect(x, y, 0x0011);
                } else if (type == 6) {
                    spawnEffect(x, y, 0x0012);
                } else {
                    spawnEffect(x, y, 0x0005);
                }
                spawnEffect(x, y, 0x0001);
                resetProgress();
                killStreak++;
                // killStreak is only ever incremented here. From the second release onward a score
                // popup shows it; a streak of 3 packs as 8 | 3 << 8 = 0x308.
                if (killStreak > 1) {
                    // the streak count travels in the high bits of the effect type
                    spawnEffect(x, y, 8 | killStreak << 8);
                }
                break;
            }
            default:
                break;
        }
        countEvent(type, 1);
        entities[idx] = null;
    }

    /**
     * Draws each entity except kinds 0 and 2, converting its 16.16 position to screen pixels by
     * subtracting the camera. The cull box is twice the sprite size and centred on the draw point,
     * so a sprite reaching a full width or height to either side still counts as visible.
     */
    public static final void drawEntities(Graphics g) {
        for (int i = 0; i < 40; i++) {
            if (entities[i] != null) {
                final int type = entities[i].kind;
                final int dx = (entities[i].x >> 16) - cameraX;
                final int dy = (entities[i].y >> 16) - cameraY;
                switch (type) {
                    case 0:
                    case 2:
                        break;
                    default:
                        if (rectsOverlap(dx - entities[i].width(), dy - entities[i].height(), entities[i].width() << 1, entities[i].height() << 1, 0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight)) {
                            entities[i].draw(g, dx, dy);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Tests each entity against the player once per call, passing dt to the entity animation; kind
     * 0 is skipped. Kinds other than 2, 3 and 15 are removed when the tile below them (paramX,
     * paramY) is reported solid. For the animated kinds, the player is treated as a disk and the
     * entity as the circle stored in its current frame. On contact the velocity is reflected and
     * damped, the sprite is put back at playerX/playerY, and collectible kinds are released.
     */
    public static final void updateEntities(int dt) {
        final int halfW = playerWidth >> 1;
        final int halfH = playerHeight >> 1;
        final int playerLeft = (playerSprite.x >> 16) - halfW;
        final int playerTop = (playerSprite.y >> 16) - halfH;
        for (int i = 0; i < 40; i++) {
            if (entities[i] != null) {
                final int type = entities[i].kind;
                final int eX = entities[i].x >> 16;
                final int eY = entities[i].y >> 16;
                if (type != 0) {
                    if (type != 2 && type != 3 && type != 15 && TileData.isSolid(getTileType(entities[i].paramX, entities[i].paramY))) {
                        releaseEntity(i);
                    } else {
                        switch (type) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                            case 12:
                            case 13: {
                                entities[i].animate(dt);
                                final short[] bx = entities[i].data();
                                // After two leading shorts, the frame data holds the hit circle's
                                // x offset, y offset and radius.
                                int ptr = entities[i].frameOffset();
                                ptr += 2;
                                // the entity's hit circle: centre and radius
                                final int hx = eX + bx[ptr++];
                                final int hy = eY + bx[ptr++];
                                final short hr = bx[ptr];
                                final int circDiam = hr << 1;
                                // The player disk takes the smaller half-size as its radius; with
                                // the default 6x6 size that is 3 pixels.
                                final int tDisk = halfW < halfH ? halfW : halfH;
                                final int tCenX = playerLeft + halfW;
                                final int tCenY = playerTop + halfH;
                                final int tRadius = tDisk + hr;
                                final int cx = tCenX - hx;
                                final int cy = tCenY - hy;
                                final int origX = playerX;
                                final int origY = playerY;
                                // A cheap bounding-box test runs first. The exact test then
                                // compares the squared centre distance with the squared sum of
                                // radii, so no square root is needed.
                                if (rectsOverlap(tCenX - tDisk, tCenY - tDisk, tDisk << 1, tDisk << 1, hx - hr, hy - hr, circDiam, circDiam)
                                        && cx * cx + cy * cy < tRadius * tRadius) {
                                    // The normal runs from the entity's circle centre to the
                                    // centre computed from playerX/playerY. These are separate
                                    // fields from the playerSprite position used in the contact
                                    // test.
                                    final int dx = (playerX >> 16) + halfW - hx;
                                    final int dy = (playerY >> 16) + halfH - hy;
                                    // OR-ing with 1 keeps the divisor at least 1 when the centres
                                    // coincide. nx and ny form the unit normal scaled by 256.
                                    final int distance = isqrt(dx * dx + dy * dy) | 1;
                                    final int nx = (dx << 8) / distance;
                                    final int ny = (dy << 8) / distance;
                                    final int oldVX = velocityX;
                                    final int oldVY = velocityY;
                                    // reflect the velocity about the contact normal, then damp it
                                    final int dot = (velocityX * nx >> 8) + (velocityY * ny >> 8);
                                    final short damp = physicsParams[6];
                                    // Reflection computes v - 2(v.n)n. Dividing by 100 before
                                    // multiplying by damp treats physicsParams[6] as a percentage
                                    // but drops the remainder first: a reflected vx of 150 with
                                    // damp 80 becomes 1 * 80 = 80.
                                    velocityX = (-2 * (dot * nx >> 8) + oldVX) / 100 * damp;
                                    velocityY = (-2 * (dot * ny >> 8) + oldVY) / 100 * damp;
                                    playerSprite.x = origX;
                                    playerSprite.y = origY;
                                    // Only collectible kinds are removed on contact; kind 3 stays
                                    // in its slot.
                                    if (type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9 || type == 11 || type == 12 || type == 13) {
                                        releaseEntity(i);
                                    }
                                    if (pendingHit == 1) {
                                        pendingHit = 2;
                                        spawnEffect(playerSprite.x >> 16, playerSprite.y >> 16, 0x0002);
                                    }
                                    if (clearMode == 1) {
                                        clearMode = 0;
                                    }
                                    hitCount++;
                                    if (type == 3) {
                                        spawnEffect(playerSprite.x >> 16, playerSprite.y >> 16, 0x0001);
                                    }
                                    // Item bit 1 sets Input.holdTime to 900 on every contact.
                                    if (Input.hasBit(DCCrashers.itemBits, 1)) {
                                        Input.holdTime = 900;
                                    }
                                    // The launch speed is 3, 4 or 5.
                                    final int disSpd = 3 + nextRandom(3);
                                    playerSprite.launch(disSpd, -1, false);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts a spawn (phase 0) or a release (phase 1) of an entity kind at eventCounts[kind * 2 +
     * phase]. It adds that kind's TileData.scoreValues entry to bonusScore on spawn or to
     * scoreEarned on release. eventCounts must already exist, and the index must be in range.
     */
    public static final void countEvent(int type, int phase) {
        eventCounts[type * 2 + phase]++;
        if (phase == 0) {
            bonusScore += TileData.scoreValues[type];
        } else if (phase == 1) {
            scoreEarned += TileData.scoreValues[type];
        }
    }

    /**
     * Zeroes the level statistics; the event counters are skipped while their array has not been
     * created.
     */
    public static final void resetCounters() {
        statA = statB = statC = 0;
        wallHits = 0;
        scoreEarned = bonusScore = 0;
        if (eventCounts != null) {
            for (int i = 0; i < 34; i++) {
                eventCounts[i] = 0;
            }
        }
    }

    /**
     * Sums the spawn counts (even indices 8 to 26) of kinds 4 to 13.
     */
    public static final int sumEvenEvents() {
        return eventCounts[8] + eventCounts[10] + eventCounts[12] + eventCounts[14] + eventCounts[16] + eventCounts[18] + eventCounts[20] + eventCounts[22] + eventCounts[24] + eventCounts[26];
    }

    /**
     * Sums the release counts (odd indices 9 to 27) of kinds 4 to 13.
     */
    public static final int sumOddEvents() {
        return eventCounts[9] + eventCounts[11] + eventCounts[13] + eventCounts[15] + eventCounts[17] + eventCounts[19] + eventCounts[21] + eventCounts[23] + eventCounts[25] + eventCounts[27];
    }

    /**
     * Release count of kind 14, at index 14 * 2 + 1.
     */
    public static final int getSpecialCount() {
        return eventCounts[29];
    }

    /**
     * Returns true for any point outside the map and for any point whose tile TileData.isSolid
     * rejects. It returns false only for an in-map point on a tile that isSolid accepts.
     * Coordinates are pixels, divided by the tile size to find the tile.
     */
    private static boolean isBlocked(int x, int y) {
        if (x >= 0 && x <= mapCols * tileW - 1 && y >= 0 && y <= mapRows * tileH - 1) {
            return !TileData.isSolid(getTileType(x / tileW, y / tileH));
        }
        return true;
    }

    /**
     * Moves a point from (x, y) by (dx, dy), all in 16.16, sampling whole pixels along the line.
     * It stops at the first sample where checkTile reports contact and returns that result: 0
     * none, 1 tile, 2 slope edge, 3 outside the map. The allowed movement is left in
     * sweepDX/sweepDY. With flags 1, a contact also runs tile transitions through applyTile.
     */
    public static int moveWithCollision(int x, int y, int eWidth, int eHeight, int dx, int dy, int flags) {
        final int sourceX = x >> 16;
        final int sourceY = y >> 16;
        final int distX = ((x + dx) >> 16) - sourceX;
        final int distY = ((y + dy) >> 16) - sourceY;
        sweepDX = dx;
        sweepDY = dy;
        int collResult = 0;
        int numSteps = 0;
        // The step count is the larger pixel distance, at least 1, so a move under one pixel still
        // tests one point. Moving from x 0 by 5.5 pixels gives distX 5 and five samples, and a
        // contact at step 3 leaves sweepDX = 2 << 16.
        if ((numSteps = Math.max(Math.abs(distX), Math.abs(distY))) == 0) {
            numSteps = 1;
        }
        // step pixel by pixel until the first tile contact
        for (int step = 1; step <= numSteps; step++) {
            final int addX = distX * step / numSteps;
            final int addY = distY * step / numSteps;
            if ((collResult = checkTile(sourceX + addX, sourceY + addY, flags)) != 0) {
                sweepDX = distX * (step - 1) / numSteps << 16;
                sweepDY = distY * (step - 1) / numSteps << 16;
                // Slope-edge contacts (2) skip the directional wall checks. Other contacts set a
                // nudge opposite to the movement when the sampled column or row is blocked.
                if (collResult != 2) {
                    if (dx > 0) {
                        if (isBlocked(sourceX + 0 + addX, sourceY) || isBlocked(sourceX + 0 + addX, sourceY + 0)) {
                            wallNudgeX = -256;
                        }
                    } else if (dx < 0) {
                        if (isBlocked(sourceX + addX, sourceY) || isBlocked(sourceX + addX, sourceY + 0)) {
                            wallNudgeX = 256;
                        }
                    }
                    if (dy > 0) {
                        if (isBlocked(sourceX, sourceY + 0 + addY) || isBlocked(sourceX + 0, sourceY + 0 + addY)) {
                            wallNudgeY = -256;
                        }
                    } else if (dy < 0) {
                        if (isBlocked(sourceX, sourceY + addY) || isBlocked(sourceX + 0, sourceY + addY)) {
                            wallNudgeY = 256;
                        }
                    }
                }
                // When no nudge is set, one is chosen from the movement direction, with vertical
                // taking priority. Values left from an earlier call count as set.
                if (wallNudgeX == 0 && wallNudgeY == 0) {
                    if (dy > 0) {
                        wallNudgeY = -(256);
                    } else if (dy < 0) {
                        wallNudgeY = 256;
                    } else if (dx > 0) {
                        wallNudgeX = -(256);
                    } else {
                        wallNudgeX = 256;
                    }
                }
                // With flags 1 and item bit 8, any in-map contact also applies tile transitions to
                // a plus shape around the last applyTile hit.
                if (flags == 1) {
                    if (collResult != 3 && Input.hasBit(DCCrashers.itemBits, 8)) {
                        stampCross(hitTileX / tileW, hitTileY / tileH);
                    }
                }
                break;
            }
        }
        return collResult;
    }

    /**
     * Classifies one pixel: 3 when it is outside the map, otherwise whatever applyTile returns. In
     * state 1002, points above the map count as empty (0) rather than outside, while the sides and
     * bottom still count as outside.
     */
    private static int checkTile(int x, int y, int flags) {
        if (DCCrashers.state == 1002) {
            if (x < 0 || x > mapCols * tileW - 1 || y > mapRows * tileH - 1) {
                return 3;    // outside the map
            }
            if (y < 0) {
                return 0;
            }
        } else {
            if (x < 0 || x > mapCols * tileW - 1 || y < 0 || y > mapRows * tileH - 1) {
                return 3;    // outside the map
            }
        }
        int result = 0;
        if ((result = applyTile(x, y, flags)) != 0) {
            return result;
        }
        return 0;
    }

    /**
     * Returns 1 for a tile that TileData.isSolid rejects and 0 otherwise. When the tile data uses
     * edges, the result instead depends only on whether the tile-local point lies inside the
     * tile's slope triangle (2) or not (0). On a contact with flags 1, the first
     * TileData.transitions row whose first value matches the tile rewrites it to the second value.
     * A row whose third value is 0 turns the contact into none, letting the movement pass. The
     * tile type and pixel of every contact are recorded.
     */
    private static int applyTile(int x, int y, int flags) {
        final int tileX = x / tileW;
        final int tileY = y / tileH;
        int result = 1;
        final int tile = getTileType(tileX, tileY);
        if (TileData.isSolid(tile)) {
            result = 0;
        }
        if (TileData.usesEdges()) {
            result = hasEdgeAt(x - tileX * tileW, y - tileY * tileH, tile) ? 2 : 0;
        }
        if (result != 0) {
            switch (flags) {
                case 1: {
                    for (int i = 0; i < TileData.transitions.length; i++) {
                        if (tile == TileData.transitions[i][0]) {
                            // clearMode overrides the table: the tile becomes TileData.CLEARED and
                            // the movement passes through.
                            if (clearMode != 0) {
                                wallHits++;
                                setTile(tileX, tileY, TileData.CLEARED);
                                result = 0;
                            } else {
                                setTile(tileX, tileY, TileData.transitions[i][1]);
                                if (TileData.transitions[i][1] == TileData.CLEARED) {
                                    wallHits++;
                                }
                                if (TileData.transitions[i][2] == 0) {
                                    result = 0;
                                }
                            }
                            // A STAMP tile also stamps the pattern around it, after the tile
                            // itself has been rewritten.
                            if (tile == TileData.STAMP) {
                                stampDecoration(tileX, tileY);
                            }
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            lastTileType = tile;
            hitTileX = x;
            hitTileY = y;
        }
        return result;
    }

    /**
     * Applies tile transitions over a rounded pattern around the origin tile. Rows plus and minus
     * 4 are three tiles wide, rows plus and minus 3 are five wide, and rows -2 to 2 are seven
     * wide. Five type 3 effects appear at the origin's top-left pixel and 12 pixels diagonally
     * from it. Some tiles are stamped twice, which moves them two transition steps when the table
     * chains. Any STAMP tile reached starts a pattern of its own.
     */
    private static void stampDecoration(int originTileX, int originTileY) {
        int x = originTileX * tileW;
        int y = originTileY * tileH;

        spawnEffect(x, y, 3);
        spawnEffect(x - 12, y + 12, 3);
        spawnEffect(x - 12, y - 12, 3);
        spawnEffect(x + 12, y - 12, 3);
        spawnEffect(x + 12, y + 12, 3);
        for (int tileX = 0; tileX < 3; tileX++) {
            stampTile(originTileX - 1 + tileX, originTileY - 4);
            stampTile(originTileX - 1 + tileX, originTileY + 4);
        }
        int j = 0;
        for (int tileX = 0; tileX < 5; tileX++) {
            stampTile(originTileX - 2 + tileX, originTileY - 3);
            stampTile(originTileX - 2 + tileX, originTileY + 3);
            // The middle column of rows plus and minus 3 is stamped a second time.
            if (j == 2) {
                stampTile(originTileX - 2 + tileX, originTileY - 3);
                stampTile(originTileX - 2 + tileX, originTileY + 3);
            }
            j++;
        }
        int row = 0;
        for (int tileX = 0; tileX < 7; tileX++) {
            stampTile(originTileX - 3 + tileX, originTileY - 2);
            stampTile(originTileX - 3 + tileX, originTileY - 1);
            stampTile(originTileX - 3 + tileX, originTileY);
            stampTile(originTileX - 3 + tileX, originTileY + 1);
            stampTile(originTileX - 3 + tileX, originTileY + 2);
            // Rows plus and minus 2 get a second stamp in columns 2 to 4 of the seven, and rows -1
            // to 1 get one in columns 1 to 5.
            if (row > 1 && row < 5) {
                stampTile(originTileX - 3 + tileX, originTileY - 2);
                stampTile(originTileX - 3 + tileX, originTileY + 2);
            }
            if (row > 0 && row < 6) {
                stampTile(originTileX - 3 + tileX, originTileY - 1);
                stampTile(originTileX - 3 + tileX, originTileY);
                stampTile(originTileX - 3 + tileX, originTileY + 1);
            }
            row++;
        }
    }

    /**
     * Applies stampTile to the tile and its four direct neighbours.
     */
    private static void stampCross(int tileX, int tileY) {
        stampTile(tileX, tileY);
        stampTile(tileX, tileY - 1);
        stampTile(tileX, tileY + 1);
        stampTile(tileX - 1, tileY);
        stampTile(tileX + 1, tileY);
    }

    /**
     * Ignores tiles outside the map, then rewrites the tile with the first matching
     * TileData.transitions row and counts wallHits when the result is TileData.CLEARED. Unlike
     * applyTile, it ignores clearMode and the row's third value.
     */
    private static void stampTile(int tileX, int tileY) {
        if (tileX < 0) {
            return;
        }
        if (tileY < 0) {
            return;
        }
        if (tileX > mapCols - 1) {
            return;
        }
        if (tileY > mapRows - 1) {
            return;
        }
        int tile = getTileType(tileX, tileY);
        for (int i = 0, length = TileData.transitions.length; i < length; i++) {
            if (tile == TileData.transitions[i][0]) {
                byte clearedTile = TileData.transitions[i][1];
                setTile(tileX, tileY, clearedTile);
                if (clearedTile == TileData.CLEARED) {
                    wallHits++;
                }
                if (tile == TileData.STAMP) {
                    stampDecoration(tileX, tileY);
                }
                break;
            }
        }
    }

    /**
     * Tests a tile-local pixel against the triangle for slope kinds 2 to 5 and returns false for
     * any other kind. Vertices sit one or two pixels beyond the tile edges, so points on the tile
     * border fall strictly inside. Kind 2 covers the upper-right half, 3 the lower-right, 4 the
     * lower-left and 5 the upper-left.
     */
    private static boolean hasEdgeAt(int x, int y, int type) {
        final int w = tileW;
        final int h = tileH;
        // sloped tiles: test the point against the tile's triangle
        if (TileData.tileKind(type) == 2) {
            return segmentsCross(x, y, -(2), -(1), w, -(1), w, h);
        } else if (TileData.tileKind(type) == 3) {
            return segmentsCross(x, y, w, -(1), w, h, -(2), h);
        } else if (TileData.tileKind(type) == 4) {
            return segmentsCross(x, y, -(1), -(1), w + 1, h, -(1), h);
        } else if (TileData.tileKind(type) == 5) {
            return segmentsCross(x, y, -(1), -(1), w + 1, -(1), -(1), h);
        }
        return false;
    }

    /**
     * Tests the rectangle against each box in the sprite's data at dataOffset. The data holds a
     * count, then for each box one skipped short followed by x, y, width and height, with the
     * offsets added to (boxX, boxY). Returns true at the first overlap and false when the count is
     * 0.
     */
    public static boolean overlapsHitbox(int x, int y, int w, int h, int boxX, int boxY, Sprite e) {
        final int frameOffset = e.dataOffset();
        final short[] temp = e.data();
        int ptr = frameOffset;
        for (int count = temp[ptr++], i = 0; i < count; i++) {
            ptr++;
            if (rectsOverlap(x, y, w, h, boxX + temp[ptr++], boxY + temp[ptr++], temp[ptr++], temp[ptr++])) {
                return true;
            }
        }
        return false;
    }

    // True if point (ax, ay) lies inside the triangle (bx, by), (cx, cy), (dx, dy).
    private static final boolean segmentsCross(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
        int side1 = (ay - by) * (cx - bx) - (ax - bx) * (cy - by);
        int side2 = (ay - cy) * (dx - cx) - (ax - cx) * (dy - cy);
        return (side1 * side2 > 0) & (side2 * ((ay - dy) * (bx - dx) - (ax - dx) * (by - dy)) > 0);
    }

    /**
     * Uses strict comparisons, so rectangles that only touch do not overlap: a at x 0 with width
     * 10 and b at x 10 fail the test 0 + 10 > 10.
     */
    public static final boolean rectsOverlap(int atX, int atY, int atW, int atH, int btX, int btY, int btW, int btH) {
        if (atY + atH > btY && atY < btY + btH && atX + atW > btX && atX < btX + btW) {
            return true;
        }
        return false;
    }

    /**
     * Returns the camera to follow mode and clears the pan timing.
     */
    public static final void resetCamera() {
        cameraMode = 0;
        cameraElapsed = 0;
        cameraDuration = 0;
    }

    /**
     * Starts a linear pan from the current camera position to the target over duration time units;
     * a duration of 0 jumps to the target on the next update.
     */
    public static final void startCameraPan(int targetX, int targetY, int duration) {
        cameraMode = 1;
        cameraStartX = cameraX;
        cameraStartY = cameraY;
        cameraTargetX = targetX;
        cameraTargetY = targetY;
        cameraDuration = duration;
        cameraElapsed = 0;
    }

    /**
     * Sets cameraX/cameraY by mode. Mode 0 copies the given position. Mode 1 interpolates a pan
     * and returns to mode 0 at its end. Modes 2 and 3 keep the view within the bounds rectangle.
     * The result is then clamped to the map, except that mode 2 may go above the top. The
     * upper-limit clamp runs last, so on a map smaller than the screen it wins and the value
     * becomes negative.
     */
    public static final void updateCamera(int dt, int playerX, int playerY) {
        switch (cameraMode) {
            case 0: {
                cameraX = playerX;
                cameraY = playerY;
                break;
            }
            case 1: {
                cameraElapsed = Math.min(cameraElapsed + dt, cameraDuration);
                if (cameraElapsed == cameraDuration) {
                    cameraX = cameraTargetX;
                    cameraY = cameraTargetY;
                    cameraMode = 0;
                } else {
                    // For example, start 0, target 100, duration 1000 and elapsed 250 give 0 + 100
                    // * 250 / 1000 = 25.
                    cameraX = cameraStartX + (cameraTargetX - cameraStartX) * cameraElapsed / cameraDuration;
                    cameraY = cameraStartY + (cameraTargetY - cameraStartY) * cameraElapsed / cameraDuration;
                }
                break;
            }
            case 2:
            case 3: {
                // keep the view inside the bounds rectangle, centred if it is smaller than the screen
                if (boundsW < DCCrashers.screenWidth) {
                    cameraX = boundsX + (boundsW >> 1) - (DCCrashers.screenWidth >> 1);
                } else {
                    cameraX = playerX;
                    if (cameraX < boundsX) {
                        cameraX = boundsX;
                    }
                    if (cameraX > boundsX + boundsW - DCCrashers.screenWidth) {
                        cameraX = boundsX + boundsW - DCCrashers.screenWidth;
                    }
                }
                if (boundsH < DCCrashers.screenHeight) {
                    cameraY = boundsY + (boundsH >> 1) - (DCCrashers.screenHeight >> 1);
                } else {
                    cameraY = playerY;
                    if (cameraY < boundsY) {
                        cameraY = boundsY;
                    }
                    if (cameraY > boundsY + boundsH - DCCrashers.screenHeight) {
                        cameraY = boundsY + boundsH - DCCrashers.screenHeight;
                    }
                }
                break;
            }
            default:
                break;
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraMode != 2) {
            if (cameraY < 0) {
                cameraY = 0;
            }
        }
        if (cameraX > mapPixelW - DCCrashers.screenWidth) {
            cameraX = mapPixelW - DCCrashers.screenWidth;
        }
        if (cameraY > mapPixelH - DCCrashers.screenHeight) {
            cameraY = mapPixelH - DCCrashers.screenHeight;
        }
    }

    /**
     * Empties all ten slots and points the free-slot hint at slot 0.
     */
    public static final void clearEffects() {
        for (int i = 0; i < 10; i++) {
            effects[i] = null;
        }
        nextEffectSlot = 0;
    }

    /**
     * Moves, animates and ages each effect by dt. paramX and paramY are 16.16 velocities per time
     * unit, and each falling kind adds its own gravity on every update. An effect whose life
     * reaches 0 is freed, and its slot becomes the hint for the next spawnEffect.
     */
    public static final void updateEffects(int dt) {
        for (int i = 0; i < 10; i++) {
            if (effects[i] != null) {
                switch (effects[i].kind) {
                    case 2:
                    case 5:
                    case 6:
                        // Gravity here is 25 per unit; spawnEffect gives kinds 2, 5 and 6 a
                        // starting upward speed of -7250.
                        effects[i].x += effects[i].paramX * dt;
                        effects[i].y += effects[i].paramY * dt;
                        effects[i].paramY += 25 * dt;
                        break;
                    case 8:    // rises and stops at the top
                        // Starting from -10000 and adding 20 per unit, the rise ends after 500
                        // units, well before the 1500-unit life.
                        effects[i].y += effects[i].paramY * dt;
                        effects[i].paramY += 20 * dt;
                        if (effects[i].paramY > 0) {
                            effects[i].paramY = 0;
                        }
                        break;
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 22:
                        effects[i].x += effects[i].paramX * dt;
                        effects[i].y += effects[i].paramY * dt;
                        effects[i].paramY += 15 * dt;
                        break;
                    default:
                        break;
                }
                effects[i].animate(dt);
                effects[i].life -= dt;
                if (effects[i].life <= 0) {
                    effects[i] = null;
                    nextEffectSlot = i;
                }
            }
        }
    }

    /**
     * Draws each effect at its 16.16 position minus the camera. Kind 8 is drawn as a score popup
     * from its life and stored number, and kinds 11 and 19 are not drawn.
     */
    public static final void drawEffects(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (effects[i] != null) {
                int type = effects[i].kind;
                final int x = (effects[i].x >> 16) - cameraX;
                final int y = (effects[i].y >> 16) - cameraY;
                switch (type) {
                    case 6:
                        effects[i].draw(g, x, y);
                        break;
                    case 8:
                        drawScoreText(g, x, y, effects[i].life, effects[i].paramX);
                        break;
                    case 11:
                    case 19:
                        break;
                    default:
                        effects[i].draw(g, x, y);
                        break;
                }
            }
        }
    }

    /**
     * Creates an effect from effectTable[type] at pixel (x, y); type must be 0 to 22. The search
     * starts at the hinted slot when that slot is below 9 and free, otherwise at slot 0, and takes
     * the first free slot. The listed kinds may also replace an effect of kind 11. When no slot
     * qualifies, the effect is dropped.
     */
    public static final void spawnEffect(int x, int y, int type) {
        int i = 0;
        final int number = type >> 8;      // number shown by the score effect
        type &= 255;
        if (nextEffectSlot < 9) {
            if (effects[nextEffectSlot] == null) {
                i = nextEffectSlot;
            }
        }
        // these effects may take over a slot held by an effect of kind 11
        boolean nonoptional = false;
        if (type == 20 || type == 21 || type == 22 || type == 5 || type == 17 || type == 18 || type == 6 || type == 8) {
            nonoptional = true;
        }
        for (; i < 10; i++) {
            if (effects[i] != null) {
                if (!nonoptional || effects[i].kind != 11) {
                    continue;
                }
            }
            if (effects[i] != null) {
                effects[i] = null;
            }
            // Column 2 of the table sets the second Sprite argument, and column 1 sets the
            // lifetime that updateEffects counts down.
            effects[i] = new Sprite(spriteData[effectTable[type][0]], effectTable[type][2] == 1);
            effects[i].x = x << 16;
            effects[i].y = y << 16;
            effects[i].paramX = 0;
            effects[i].paramY = 0;
            effects[i].kind = type;
            effects[i].life = effectTable[type][1];
            switch (type) {
                case 2:
                case 5:
                case 6:
                    // Random horizontal speed in [-2500, 2500) plus a fixed upward start.
                    effects[i].paramX = nextRandom(5000) - 2500;
                    effects[i].paramY = -7250;
                    break;
                case 8:
                    effects[i].paramX = number;
                    effects[i].paramY = -10000;
                    break;
                case 11:
                case 19:
                    break;
                case 17:
                case 18:
                    effects[i].paramX = nextRandom(5000) - 2500;
                    effects[i].paramY = -1250;
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Returns the tile at (tx, ty) as 0..255. Nothing checks the range, so callers must keep the
     * coordinates inside the map.
     */
    public static int getTileType(int tx, int ty) {
        return readTile(tx, ty) & 255;
    }

    private static void setTile(int tx, int ty, byte type) {
        writeTileWithRedraw(tx, ty, type);
    }

    /**
     * Draws the menu panel with its content; animProgress drives the opening animation in
     * drawMenuPanel.
     */
    public static void renderMenu(Graphics g, Menu menu, int animProgress) {
        renderMenuInner(g, menu, animProgress, true, true);
    }

    private static void renderMenuInner(Graphics g, Menu menu, int animProgress, boolean ignored, boolean paintContent) {
        drawMenuPanel(g, menu, animProgress, paintContent);
    }

    /**
     * An animProgress up to 512 scales the panel from nothing to full size around the screen
     * centre, without content. Above 512 the panel sits at the menu's own position with its
     * content painted; 256 draws it at half width and half height. A black outline is drawn over a
     * light grey fill.
     */
    public static void drawMenuPanel(Graphics g, Menu menu, int animProgress, boolean paintContent) {
        g.setClip(0, 0, DCCrashers.screenWidth, DCCrashers.screenHeight);
        int x = menu.menuX;
        int y = menu.menuY;
        int w1;
        int h1;
        if (animProgress > 512) {
            w1 = menu.menuWidth;
            h1 = menu.height;
        } else {
            // growing panel, centred on the screen
            w1 = menu.menuWidth * animProgress / 512;
            h1 = menu.height * animProgress / 512;
            x = (DCCrashers.screenWidth >> 1) - (w1 >> 1);
            y = (DCCrashers.screenHeight >> 1) - (h1 >> 1);
        }
        g.setColor(0xE8E8E8);
        // The fill is one pixel short in width and height, leaving the last column and row to the
        // outline.
        g.fillRect(x, y, w1 - 1, h1 - 1);
        if (paintContent && animProgress > 512) {
            menu.paint(g);
        }
        g.setColor(0x000000);
        g.drawLine(x, y, x + w1, y);
        g.drawLine(x, y + h1 - 1, x + w1, y + h1 - 1);
        g.drawLine(x, y, x, y + h1);
        g.drawLine(x + w1 - 1, y, x + w1 - 1, y + h1);
    }

    // Draws the scaled, fading score popup; with a null Graphics only measures its width.
    private static final int drawScoreText(Graphics g, int x, int y, int life, int number) {
        int totalWidth = 0;
        Sprite digitSprite = numberSprite;
        int digitPos = 10;
        int age = 1500 - life;
        int sizePct;
        if (age > 375) {
            if (age > 1125) {
                sizePct = 255 - (age - 1125 << 8) / 375;
            } else {
                sizePct = 255;
            }
        } else {
            sizePct = (age << 8) / 375;
        }
        // At age 187, sizePct is (187 << 8) / 375 = 127 and extent is 160 + (127 * 320 >> 8) =
        // 318, about 1.24 times the sprite size.
        int extent = 160 + (sizePct * 320 >> 8);
        if (g != null) {
            int r = (255 * age + 95 * life) / 1500;
            int gr = (252 * age + 32 * life) / 1500;
            int b = (126 * age + 0 * life) / 1500;
            g.setColor(r << 16 | gr << 8 | b);
            x -= drawScoreText(null, 0, 0, life, number) >> 1;
            y -= digitSprite.height() * extent >> 8 >> 1;
        }
        boolean first = true;
        // digitPos starts at 10 and reaches 0 at the second division, so the loop runs exactly
        // twice: the first pass uses frame 10 and the second uses frame number.
        do {
            int digitWidth = 0;
            int frame = number;
            if (first) {
                frame = 10;
            }
            digitSprite.setFrame(frame);
            short[] data = digitSprite.data();
            int top = y - digitSprite.offsetY();
            // Rectangle records follow the frame table. The code skips data[frameStart] entries of
            // five shorts, then steps over one short to reach the count. Each record is seven
            // shorts whose last four are x, y, width and height, scaled by extent / 256.
            int pos = digitSprite.frameStart + data[digitSprite.frameStart] * 5;
            pos++;
            int remainingSubs = data[pos];
            while (--remainingSubs >= 0) {
                pos += 3;
                pos++;
                short sx = data[pos];
                pos++;
                short sy = data[pos];
                pos++;
                int right = (sx + data[pos]) * extent >> 8;
                pos++;
                int bottom = (sy + data[pos]) * extent >> 8;
                int left = sx * extent >> 8;
                digitWidth = Math.max(digitWidth, right);
                if (g != null) {
                    int h = sy * extent >> 8;
                    g.fillRect(x + left, top + h, right - left, bottom - h);
                }
            }
            if (first) {
                first = false;
                // The first glyph is followed by a gap of extent >> 8 pixels, which is 0 or 1 in
                // this range.
                digitWidth += extent >> 8;
            }
            x += digitWidth;
            totalWidth += digitWidth;
        } while ((digitPos /= 10) > 0);
        return totalWidth;
    }

    /**
     * Records the map and screen sizes used by the scrolling code, marks the view for a full
     * repaint and allocates a matching back buffer.
     */
    private static void initView(int tileW, int tileH, int mapCols, int mapRows, int screenW, int screenH) {
        mapTilesW = mapCols;
        mapTilesH = mapRows;
        viewDirty = true;
        tileSizeW = tileW;
        tileSizeH = tileH;
        viewW = screenW;
        viewH = screenH;
        allocateBuffer(screenW, screenH);
    }

    /**
     * Rounds the screen up to whole tiles and adds one each way. A 176x208 screen with 12x10 tiles
     * gives 16 by 22 tiles, a 192x220 image.
     */
    private static void allocateBuffer(int screenW, int screenH) {
        int bufCols = screenW / tileSizeW;
        int bufRows = screenH / tileSizeH;
        if (screenW % tileSizeW != 0) {
            bufCols++;
        }
        if (screenH % tileSizeH != 0) {
            bufRows++;
        }
        GameWorld.bufCols = bufCols + 1;
        GameWorld.bufRows = bufRows + 1;
        backBuffer = Image.createImage(GameWorld.bufCols * tileSizeW, GameWorld.bufRows * tileSizeH);
        backBufferGraphics = backBuffer.getGraphics();
    }

    /**
     * Drops the tile grid and the back buffer; loadLevel must run again before any tile or map
     * drawing call.
     */
    public static void releaseBuffers() {
        tileMap = null;
        backBuffer = null;
        backBufferGraphics = null;
    }

    /**
     * Stores a tile and, when it lies inside the buffered area, redraws that cell of the
     * wrap-around buffer from the tile sheet. The change then shows without a full repaint. Writes
     * outside the map and writes of an unchanged value are ignored.
     */
    private static void writeTileWithRedraw(int tx, int ty, byte type) {
        if (getTileType(tx, ty) == type) {
            return;
        }
        if (tx < 0 || tx >= mapTilesW || ty < 0 || ty >= mapTilesH) {
            return;
        }
        tileMap[ty * mapTilesW + tx] = type;
        // redraw the tile if it is inside the buffered view
        if (tx >= bufOriginX && tx < bufOriginX + bufCols) {
            if (ty >= bufOriginY && ty < bufOriginY + bufRows) {
                int tileType = 255 & type;
                int screenTx = tx % bufCols * tileSizeW;
                int screenTy = ty % bufRows * tileSizeH;
                backBufferGraphics.setClip(screenTx, screenTy, tileW, tileSizeH);
                // Tile type t sits in the sheet at column t % tilesPerRow and row t / tilesPerRow.
                // The sheet is drawn shifted so that tile lands in the clipped cell.
                int tilesPerRow = tileSheet.getWidth() / tileW;
                int sx = screenTx - tileType % tilesPerRow * tileSizeW;
                int sy = screenTy - tileType / tilesPerRow * tileSizeH;
                backBufferGraphics.drawImage(tileSheet, sx, sy, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static int readTile(int tx, int ty) {
        return 255 & tileMap[ty * mapTilesW + tx];
    }

    /**
     * Brings the wrap-around back buffer up to the view at pixel (xo, yo), then copies it to g.
     * The offset is first clamped to the map. When the buffer is valid, the origin moves one tile
     * at a time and only newly exposed tiles are drawn; otherwise the whole buffer is repainted.
     */
    private static void scrollView(Graphics g, int x, int y, int width, int height, int xo, int yo) {
        if (xo < 0) {
            xo = 0;
        }
        if (yo < 0) {
            yo = 0;
        }
        if (xo + viewW >= mapTilesW * tileSizeW) {
            xo = mapTilesW * tileSizeW - viewW;
        }
        if (yo + viewH >= mapTilesH * tileSizeH) {
            yo = mapTilesH * tileSizeH - viewH;
        }
        int tileX = xo / tileSizeW;
        int tileY = yo / tileSizeH;
        int diffOriginX = tileX - bufOriginX;
        int diffOriginY = tileY - bufOriginY;
        int tempTileX;
        int tempTileY;
        if (!viewDirty) {
            // scroll one tile at a time, drawing only the newly exposed row and column
            while (diffOriginX != 0 || diffOriginY != 0) {
                tempTileX = bufOriginX;
                tempTileY = bufOriginY;
                if (diffOriginX > 0) {
                    tempTileX++;
                } else if (diffOriginX < 0) {
                    tempTileX--;
                }
                if (diffOriginY > 0) {
                    tempTileY++;
                } else if (diffOriginY < 0) {
                    tempTileY--;
                }
                // Moving right exposes the column just past the old right edge, drawn into the
                // buffer column the old leftmost column used. Moving left exposes the new left
                // column.
                if (diffOriginX > 0) {
                    diffOriginX--;
                    int sx = bufOriginX + bufCols;
                    int sy = tempTileY;
                    int partWidth = tempTileX - bufOriginX;
                    int partHeight = bufOriginY + bufRows - tempTileY;
                    int px = ((tempTileX - 1) % bufCols) * tileSizeW;
                    int py = (tempTileY % bufRows) * tileSizeH;
                    drawViewTiles(px, py, sx, sy, partWidth, partHeight);
                } else if (diffOriginX < 0) {
                    diffOriginX++;
                    int sx = tempTileX;
                    int sy = tempTileY;
                    int partWidth = bufOriginX - tempTileX;
                    int partHeight = bufOriginY + bufRows - tempTileY;
                    int px = (tempTileX % bufCols) * tileSizeW;
                    int py = (tempTileY % bufRows) * tileSizeH;
                    drawViewTiles(px, py, sx, sy, partWidth, partHeight);
                }
                // Rows work the same way: moving down draws the row below the old bottom into the
                // old top row's buffer row, and moving up draws the new top row.
                if (diffOriginY > 0) {
                    diffOriginY--;
                    int sx = tempTileX;
                    int sy = bufOriginY + bufRows;
                    int partWidth = bufCols;
                    int partHeight = tempTileY - bufOriginY;
                    int px = (tempTileX % bufCols) * tileSizeW;
                    int py = ((tempTileY - 1) % bufRows) * tileSizeH;
                    drawViewTiles(px, py, sx, sy, partWidth, partHeight);
                } else if (diffOriginY < 0) {
                    diffOriginY++;
                    int sx = tempTileX;
                    int sy = tempTileY;
                    int partWidth = bufCols;
                    int partHeight = bufOriginY - tempTileY;
                    int px = (tempTileX % bufCols) * tileSizeW;
                    int py = (tempTileY % bufRows) * tileSizeH;
                    drawViewTiles(px, py, sx, sy, partWidth, partHeight);
                }
                bufOriginX = tempTileX;
                bufOriginY = tempTileY;
            }
        } else {
            // The full repaint draws the map into the buffer in four calls split around the tile
            // origin.
            viewDirty = false;
            tempTileX = bufCols - tileX;
            tempTileY = bufRows - tileY;
            int px = tileX * tileSizeW;
            int py = tileY * tileSizeH;
            drawViewTiles(px, py, tileX, tileY, tempTileX, tempTileY);
            drawViewTiles(px, py - tileY * tileSizeH, tileX, tileY + tempTileY, tempTileX, tileY);
            drawViewTiles(px - tileX * tileSizeW, py, tileX + tempTileX, tileY, tileX, tempTileY);
            drawViewTiles(px - tileX * tileSizeW, py - tileY * tileSizeH, tileX + tempTileX, tileY + tempTileY, tileX, tileY);
        }
        bufOriginX = tileX;
        bufOriginY = tileY;

        // the buffer wraps around, so it is drawn four times
        int bufW = bufCols * tileSizeW;
        int bufH = bufRows * tileSizeH;
        // A 192-pixel-wide buffer at xo = 200 gives startTlX 8, so the copies sit at -8 and 184
        // and together cover 376 pixels.
        int startTlX = xo % bufW;
        int startTlY = yo % bufH;
        int topLeftX = -startTlX;
        int topLeftY = -startTlY;
        int topRightX = bufW - startTlX;
        int topRightY = bufH - startTlY;
        g.setClip(x, y, width, height);
        g.drawImage(backBuffer, x + topLeftX, y + topLeftY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backBuffer, x + topRightX, y + topLeftY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backBuffer, x + topLeftX, y + topRightY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backBuffer, x + topRightX, y + topRightY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a width-by-height block of map tiles, starting at map tile (tileX, tileY), into the
     * buffer from the cell containing pixel (x, y), wrapping both axes by the buffer size. The
     * block is clipped at the map's right and bottom edges, and negative starting tiles are moved
     * to 0. An empty block draws nothing.
     */
    private static void drawViewTiles(int x, int y, int tileX, int tileY, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        int tileStartX = x / tileSizeW;
        int tileStartY = y / tileSizeH;
        if (tileX < 0) {
            tileX = 0;
        }
        if (tileY < 0) {
            tileY = 0;
        }
        if (tileX + width > mapTilesW) {
            width = mapTilesW - tileX;
        }
        if (tileY + height > mapTilesH) {
            height = mapTilesH - tileY;
        }
        int readI = tileY * mapTilesW + tileX;
        int tilesPerRow = tileSheet.getWidth() / tileSizeW;
        int ty = tileStartY;
        for (int shortY = 0; shortY < height; shortY++) {
            int tx = tileStartX;
            int i = readI;
            for (int shortX = 0; shortX < width; shortX++) {
                int px = tx % bufCols * tileSizeW;
                int py = ty % bufRows * tileSizeH;
                int tileNum = 255 & tileMap[i];
                int ix = tileNum % tilesPerRow * tileSizeW;
                int iy = tileNum / tilesPerRow * tileSizeH;
                backBufferGraphics.setClip(px, py, tileSizeW, tileSizeH);
                backBufferGraphics.drawImage(tileSheet, px - ix, py - iy, Graphics.TOP | Graphics.LEFT);
                i++;
                tx++;
            }
            ty++;
            readI += mapTilesW;
        }
    }

    /**
     * Reloads the tile sheet when a level has been set up (triggers exists) but the sheet is null.
     */
    public static final void ensureTileSheet() {
        if (triggers != null && tileSheet == null) {
            tileSheet = Sprite.loadImage(1048590, 0, 1);
        }
    }

    /**
     * Fetches the two result texts that showResultScreen chooses between.
     */
    public static final void loadStrings() {
        goodResultText = Platform.text(97);
        badResultText = Platform.text(99);
        Platform.text(98);
    }

    // Draws a two-digit number (capped at 99) and returns the sprite height.
    private static int drawNumber(Graphics g, Sprite s, int num, int x, int y) {
        if (num > 99) {
            num = 99;
        }
        if (num > 99) {
            num = 99;
        }
        final int spriteWidth = s.width() - 1;
        final int spriteHeight = s.height();
        if (num > 9) {
            final int tens = num / 10;
            num %= 10;
            s.setFrame(tens);
            s.draw(g, x, y);
        } else {
            s.setFrame(0);
            s.draw(g, x, y);
        }
        s.setFrame(num);
        s.draw(g, x + spriteWidth, y);
        return spriteHeight;
    }

    /**
     * Resets elapsedTicks and builds a one-item menu. A value equal to hardThreshold (tier 3)
     * shows badResultText; any other value shows goodResultText.
     */
    public static final void showResultScreen(int value, int easyThreshold, int hardThreshold) {
        elapsedTicks = 0;
        byte tier = scoreTier(value, easyThreshold, hardThreshold);

        menu = new Menu();
        menu.setLayout(1, 1, 1);
        menu.wrapAround = true;
        menu.setSpacing(2);
        if (tier == 3) {
            menu.addItem(0, 1, badResultText, -1);
        } else {
            menu.addItem(0, 1, goodResultText, -1);
        }
        menu.setOption(1, 0);
        menu.setOption(-1, 1);
        menu.selected = 0;

        DCCrashers.layoutMenu(menu, 0, DCCrashers.screenHeight >> 2, DCCrashers.screenWidth - 0, DCCrashers.screenHeight >> 1);
    }

    private static void resetProgress() {
        progressBar.setFrame(0);
    }

    /**
     * Creates the two label sprites on first use, then lays the HUD out right to left on one line.
     * The order is lives in two digits with timerLabel, scoreLabel frame 11, the score in two
     * digits with scoreLabel, then the optional status sprite. drawNumber caps both numbers at 99.
     * The progress bar is drawn at hudPosition when showCombo is set and progressBar.isVisible()
     * returns false.
     */
    public static final void drawHud(Graphics g, int score, int lives, boolean showCombo, Sprite statusSlot) {
        if (scoreLabel == null || timerLabel == null) {
            scoreLabel = new Sprite(spriteData[56], false);
            timerLabel = new Sprite(spriteData[14], false);
        }

        // laid out from the right edge of the screen leftwards
        int hudY = (scoreLabel.height() << 1) / 3 + 7;
        int scoreX = DCCrashers.screenWidth - 5;
        int timerY = hudY;
        int timerX = scoreX - (timerLabel.width() - 1 << 1);
        drawNumber(g, timerLabel, lives, timerX, timerY);
        scoreLabel.setFrame(11);
        int livesX = timerX - (scoreLabel.width() - 1);
        scoreLabel.draw(g, livesX, timerY);
        int rangeX = livesX - (scoreLabel.width() - 1 << 1);
        drawNumber(g, scoreLabel, score, rangeX, timerY);
        int statusX = rangeX - (scoreLabel.width() - 1);
        if (statusSlot != null) {
            statusSlot.draw(g, statusX, timerY);
        }

        if (showCombo && !progressBar.isVisible()) {
            int packed = hudPosition();
            int x = packed >> 16;
            int y = packed & 255;
            progressBar.draw(g, x, y);
        }
    }

    // x in the high 16 bits, y in the low bits
    private static int hudPosition() {
        return ((DCCrashers.screenWidth - 5 - (scoreLabel.width() - 1 << 2)) << 16) | ((scoreLabel.height() << 1) / 3 + 7);
    }

    /**
     * mid lies halfway between the thresholds. With easy 10 and hard 20, mid is 15: value 20 gives
     * tier 3, 15 to 19 gives 2, 10 to 14 gives 1, and below 10 gives 0. A value above 20 also
     * gives 2, since it passes the mid test.
     */
    public static final byte scoreTier(int value, int easyThreshold, int hardThreshold) {
        int tier = 0;
        int mid = easyThreshold + (hardThreshold - easyThreshold) / 2;
        if (value == hardThreshold) {
            tier = 3;
        } else if (value >= mid) {
            tier = 2;
        } else if (value >= easyThreshold && value < mid) {
            tier = 1;
        }
        return (byte) tier;
    }

    /**
     * Always reports not paused.
     */
    public static boolean isPaused() {
        return false;
    }

    /**
     * Builds the main menu from text 98 and sets its two options.
     */
    public static final void openMainMenu() {
        menu = DCCrashers.createMenu(null, Platform.text(98));

        menu.setOption(202, 0);
        menu.setOption(13, 1);
    }

    /**
     * Updates the current menu, then draws it with the opening animation; menu must not be null.
     */
    public static final void drawHudScreen(Graphics g, int animProgress) {
        menu.update();
        renderMenu(g, menu, animProgress);
    }

    /**
     * Adds dt to both tick counters and advances the current menu, which must not be null.
     */
    public static void addTime(int dt) {
        totalTicks += dt;
        elapsedTicks += dt;
        menu.tick(dt);
    }

    static {
        // Indexed by entity kind; spawnEntity uses the entry to pick the kind's sprite data, and
        // loadLevel spawns kinds 3 (entry 40) and 5 (entry 44).
        spriteIdByType = new int[]{0, 0, 0, 40, -1, 44, -1, -1, -1, -1, 0, 0, 0, 0, 0, -1};
        effects = new Sprite[10];
        // per effect type: {sprite index, lifetime, looping flag}
        effectTable = new int[][]{
            {0, 0, 0},
            {46, 750, 0},
            {29, 2000, 1},
            {43, 900, 0},
            {0, 1500, 1},
            {45, 1500, 1},
            {28, 1500, 0},
            {0, 900, 0},
            {15, 1500, 0},
            {12, 600, 0},
            {-1, 600, 0},
            {-1, 800, 0},
            {11, 800, 0},
            {8, 500, 0},
            {4, 800, 0},
            {5, 700, 0},
            {7, 1400, 0},
            {-1, 1500, 0},
            {-1, 1500, 0},
            {46, 750, 0},
            {-1, 1500, 0},
            {-1, 1500, 0},
            {-1, 1500, 0}
        };
    }
}
