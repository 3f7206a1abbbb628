import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Play phase 1002, the crash: the ball is launched from the spawn point with the power of the
 * run-up (runUpPower), falls under gravity, is steered left and right, breaks the tiles it hits,
 * bounces off walls, bumpers and targets, and knocks the targets down. It ends when the ball rests
 * or leaves the map; the targets removed give the stars. The states: 0 flying, 2 won by the
 * cheat, 7 won (the result dialog opening), 3 the result dialog, 6 lost (the retry dialog).
 */
public class Input {
	private static final int FLYING = 0;
	private static final int CHEAT_WON = 2;
	private static final int RESULT = 3;
	private static final int LOST = 6;
	private static final int WON = 7;
	/** Below this speed (16.16 pixels a ms) for REST_TIME ms the ball is at rest. */
	private static final int REST_SPEED = 4000;
	private static final int REST_TIME = 1200;
	/** The longest crash, in ms. */
	private static final int CRASH_TIME = 20000;
	/** The banner shows the crash's hint (text 74) for this long, in ms. */
	private static final int HINT_TIME = 2500;
	/** The result dialogs grow for this long (GameWorld.drawMenuPanel). */
	private static final int OPENING = 512;
	public static int state;
	public static boolean fireHeld;
	public static int runUpPower;
	public static int viewX;
	public static int viewY;
	public static int holdTime;
	private static int restTime;
	private static int crashTime;

	/**
	 * Loading step 0 loads the level's crash map, 1 makes the sprites, 2 launches the ball.
	 */
	public static void load(int step) {
		switch (step) {
		case 0:
			// loadLevel counts the targets it places, so the counters exist and are reset first
			if (GameWorld.eventCounts == null) {
				GameWorld.eventCounts = new short[34];
			}
			GameWorld.resetCounters();
			GameWorld.clearEffects();
			try {
				GameWorld.loadLevel(Platform.openData(0x70000), DCCrashers.levelMapToLoad(), false, 2);
			} catch (IOException ex) {
				throw new RuntimeException(ex.toString());
			}
			GameWorld.oneStarMinimum = GameWorld.physicsParams[7];
			break;
		case 1:
			GameWorld.numberSprite = new Sprite(DCCrashers.spriteTable[68], false);
			GameWorld.progressBar = new Sprite(DCCrashers.spriteTable[13], false);
			GameWorld.playerSprite = new Sprite(DCCrashers.spriteTable[2], true);
			GameWorld.loadStrings();
			break;
		case 2:
			launch();
			break;
		default:
			break;
		}
	}

	private static void launch() {
		Sprite ball = GameWorld.playerSprite;
		// Positions are 16.16 fixed point: tileW << 15 is half a tile, so the ball starts at the
		// centre of the spawn tile.
		ball.x = GameWorld.spawnX + (GameWorld.tileW << 15);
		ball.y = GameWorld.spawnY + (GameWorld.tileH << 15);
		// off the ramp to the right and a little up; full power gives physicsParams[5]
		int speed = RunUp.maxPower > 0 ? GameWorld.physicsParams[5] * runUpPower / RunUp.maxPower : 0;
		GameWorld.velocityX = speed;
		// The upward speed is an eighth of the forward one: speed 800 gives -100. The shift rounds
		// towards minus infinity.
		GameWorld.velocityY = -speed >> 3;
		GameWorld.cameraMode = 3;
		GameWorld.cameraX = viewX;
		GameWorld.cameraY = viewY;
		GameWorld.killStreak = 0;
		GameWorld.pendingHit = 1;
		GameWorld.clearMode = 0;
		holdTime = 0;
		restTime = 0;
		crashTime = 0;
		state = FLYING;
		fireHeld = false;
		DCCrashers.setBannerText(Platform.text(74));
		DCCrashers.showBanner();
	}

	public static void update(int dt) {
		switch (state) {
		case FLYING:
			fly(dt);
			break;
		case CHEAT_WON:
			end();
			break;
		case WON:
			GameWorld.addTime(dt);
			// end() zeroed totalTicks, so the dialog grows for OPENING ms before fire is read in
			// RESULT.
			if (GameWorld.totalTicks > OPENING) {
				state = RESULT;
			}
			break;
		case RESULT:
			GameWorld.addTime(dt);
			if (fireHeld) {
				// Cleared first so one press finishes the level once.
				fireHeld = false;
				GameWorld.levelWon = true;
				if (DCCrashers.currentLevel == 16) {
					GameWorld.lastLevelWon = true;
				}
				DCCrashers.finishLevel(1);
			}
			break;
		case LOST:
			GameWorld.addTime(dt);
			break;
		default:
			break;
		}
		GameWorld.playerSprite.animate(dt);
		GameWorld.updateEffects(dt);
		DCCrashers.updateBanner(dt);
	}

	private static void fly(int dt) {
		Sprite ball = GameWorld.playerSprite;
		short[] params = GameWorld.physicsParams;
		// Item bit 128 doubles the steering acceleration.
		int steer = hasBit(DCCrashers.itemBits, 128) ? params[4] << 1 : params[4];
		if (hasBit(DCCrashers.keyBits, 1)) {
			GameWorld.velocityX -= steer * dt;
		}
		if (hasBit(DCCrashers.keyBits, 2)) {
			GameWorld.velocityX += steer * dt;
		}
		// Gravity is off while holdTime runs down. Item bit 16 halves it, but only while falling
		// (velocityY > 0).
		if (holdTime > 0) {
			holdTime -= dt;
		} else if (hasBit(DCCrashers.itemBits, 16) && GameWorld.velocityY > 0) {
			GameWorld.velocityY += GameWorld.gravity * dt >> 1;
		} else {
			GameWorld.velocityY += GameWorld.gravity * dt;
		}
		int halfW = GameWorld.playerWidth >> 1;
		int halfH = GameWorld.playerHeight >> 1;
		// where the ball was, as updateEntities reads it: the top left of the ball
		GameWorld.playerX = ball.x - (halfW << 16);
		GameWorld.playerY = ball.y - (halfH << 16);
		// the sweep starts from the ball's edge in the direction it moves
		int edgeX = sign(GameWorld.velocityX) * halfW << 16;
		int edgeY = sign(GameWorld.velocityY) * halfH << 16;
		int fromX = ball.x + edgeX >> 16;
		int fromY = ball.y + edgeY >> 16;
		// A change in wallHits across the sweep means this step broke a tile.
		int broken = GameWorld.wallHits;
		// Zeroed first so that only this sweep's wall contact shows in them afterwards.
		GameWorld.wallNudgeX = 0;
		GameWorld.wallNudgeY = 0;
		// Only a 1x1 point at the leading edge is swept. The distance actually moved comes back in
		// sweepDX and sweepDY.
		int contact = GameWorld.moveWithCollision(ball.x + edgeX, ball.y + edgeY, 1, 1, GameWorld.velocityX * dt, GameWorld.velocityY * dt, 1);
		ball.x += GameWorld.sweepDX;
		ball.y += GameWorld.sweepDY;
		boolean broke = GameWorld.wallHits != broken;
		if (broke) {
			GameWorld.spawnEffect(GameWorld.hitTileX, GameWorld.hitTileY, 2);
		}
		// Contact 3 ends the crash at once, before damping or entity hits.
		if (contact == 3) {
			end();
			return;
		}
		// each hit keeps physicsParams[6] percent of the speed: a bounce reverses the speed across the
		// wall; a wall broken through slows the ball across it
		int damping = params[6];
		if (contact != 0) {
			if (GameWorld.wallNudgeX != 0) {
				GameWorld.velocityX = -GameWorld.velocityX;
			}
			if (GameWorld.wallNudgeY != 0) {
				GameWorld.velocityY = -GameWorld.velocityY;
			}
			// Integer maths truncates towards zero: with damping 60, a speed of 1000 bounced on
			// that axis becomes -600.
			GameWorld.velocityX = GameWorld.velocityX * damping / 100;
			GameWorld.velocityY = GameWorld.velocityY * damping / 100;
		} else if (broke) {
			// Tile indices of the broken tile and of the start edge are compared. Only an axis on
			// which the ball crossed into another tile is slowed.
			if (GameWorld.hitTileX / GameWorld.tileW != fromX / GameWorld.tileW) {
				GameWorld.velocityX = GameWorld.velocityX * damping / 100;
			}
			if (GameWorld.hitTileY / GameWorld.tileH != fromY / GameWorld.tileH) {
				GameWorld.velocityY = GameWorld.velocityY * damping / 100;
			}
		}
		hitEntities(dt);
		GameWorld.progressBar.animate(dt);
		if (GameWorld.progressBar.isVisible()) {
			GameWorld.killStreak = 0;
		}
		int toX = (ball.x >> 16) - (DCCrashers.screenWidth >> 1);
		int toY = (ball.y >> 16) - (DCCrashers.screenHeight >> 1);
		// The camera closes dt percent of the gap each tick, the whole gap from 100 ms on. At 40
		// ms a 100-pixel gap shrinks by 40.
		int ease = Math.min(dt, 100);
		GameWorld.updateCamera(dt, GameWorld.cameraX + (toX - GameWorld.cameraX) * ease / 100, GameWorld.cameraY + (toY - GameWorld.cameraY) * ease / 100);
		// Speed is taken as |vx| + |vy|. Time while holdTime runs never counts as rest.
		if (Math.abs(GameWorld.velocityX) + Math.abs(GameWorld.velocityY) < REST_SPEED && holdTime <= 0) {
			restTime += dt;
		} else {
			restTime = 0;
		}
		crashTime += dt;
		if (crashTime > HINT_TIME) {
			DCCrashers.hideBanner();
		}
		// Ends after more than REST_TIME ms in a row below REST_SPEED, or more than CRASH_TIME ms
		// in all.
		if (restTime > REST_TIME || crashTime > CRASH_TIME) {
			end();
		}
	}

	/**
	 * Bumpers and targets: GameWorld.updateEntities bounces the ball and removes the targets hit or
	 * left without a floor. Counts the feats: statA bumper hits, statB targets hit, statC targets
	 * brought down by breaking their floor.
	 */
	private static void hitEntities(int dt) {
		Sprite ball = GameWorld.playerSprite;
		int floorless = 0;
		for (int i = 0; i < GameWorld.entities.length; i++) {
			Sprite entity = GameWorld.entities[i];
			if (entity != null && entity.kind != 3 && TileData.isSolid(GameWorld.getTileType(entity.paramX, entity.paramY))) {
				floorless++;
			}
		}
		// Both counters are read before and after updateEntities; the differences are this tick's
		// hits and removals.
		int hits = GameWorld.hitCount;
		int removed = GameWorld.sumOddEvents();
		GameWorld.updateEntities(dt);
		hits = GameWorld.hitCount - hits;
		int targetsHit = GameWorld.sumOddEvents() - removed - floorless;
		GameWorld.statA += hits - targetsHit;
		GameWorld.statB += targetsHit;
		GameWorld.statC += floorless;
		if (hits > 0) {
			// updateEntities put the sprite back at playerX, playerY: the ball goes back to where it was
			ball.x = GameWorld.playerX + (GameWorld.playerWidth >> 1 << 16);
			ball.y = GameWorld.playerY + (GameWorld.playerHeight >> 1 << 16);
		}
	}

	private static int sign(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	/**
	 * The crash is over: won (one star or more, or the cheat) opens the result dialog, else the
	 * retry dialog.
	 */
	private static void end() {
		GameWorld.velocityX = 0;
		GameWorld.velocityY = 0;
		// The stars come from the targets removed against oneStarMinimum and the targets placed.
		int removed = GameWorld.sumOddEvents();
		int placed = GameWorld.sumEvenEvents();
		int stars = GameWorld.scoreTier(removed, GameWorld.oneStarMinimum, placed);
		// When called from the CHEAT_WON state, state still holds it here, so the cheat wins even
		// with no stars.
		if (stars > 0 || state == CHEAT_WON) {
			GameWorld.showResultScreen(removed, GameWorld.oneStarMinimum, placed);
			// the score DCCrashers.finishLevel(1) keeps
			int score = GameWorld.wallHits + removed * 5 + GameWorld.statA * 10 + GameWorld.statB * 15 + GameWorld.statC * 20 + runUpPower * 10;
			String text = stars == 3 ? GameWorld.badResultText : GameWorld.goodResultText;
			// "\\n" is a literal backslash-n, which wrapText breaks lines at.
			GameWorld.menu.addItem(0, 1, text + "\\n" + Platform.text(78) + ": " + stars + "/3\\n" + score, -1);
			state = WON;
		} else {
			GameWorld.openMainMenu();
			state = LOST;
		}
		// Restarts the clock that grows the dialog (OPENING).
		GameWorld.totalTicks = 0;
		GameWorld.menu.update();
		// A fire press made during flight is dropped, so it cannot close the dialog.
		fireHeld = false;
	}

	public static void paint(Graphics graphics) {
		Sprite ball = GameWorld.playerSprite;
		GameWorld.drawMap(graphics);
		GameWorld.drawEntities(graphics);
		ball.draw(graphics, (ball.x >> 16) - GameWorld.cameraX, (ball.y >> 16) - GameWorld.cameraY);
		GameWorld.drawEffects(graphics);
		GameWorld.drawHud(graphics, GameWorld.sumOddEvents(), GameWorld.sumEvenEvents(), GameWorld.killStreak > 0, null);
		if (state == WON || state == RESULT || state == LOST) {
			GameWorld.drawHudScreen(graphics, GameWorld.totalTicks);
		}
		DCCrashers.drawBanner(graphics);
	}

	public static int setBit(int value, int bit) {
		return value | bit;
	}

	public static boolean hasBit(int value, int bit) {
		return (value & bit) != 0;
	}
}
