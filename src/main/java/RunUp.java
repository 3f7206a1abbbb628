import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Play phase 1001, the run-up: the ball rolls right along the level's first map, pushed on while
 * fire is held and slowed by friction, and every wall tile it breaks costs speed. Its speed at
 * the ramp, on the scale 0 to maxPower, is the power it takes into the crash (phase 1002).
 */
public class RunUp {
	/** 0 rolling, 2 lost (lostDialog shown), 3 won (the ramp or the cheat), 5 the result dialog. */
	public static int state;
	public static Menu lostDialog;
	public static int maxPower = 50;
	public static boolean fireHeld;
	private static final int RADIUS = 3;
	private static final int ROLL_MS = 2500;
	private static int speed;
	private static int fallSpeed;
	private static int dialogTime;

	/**
	 * Starts the run-up: the level's first map, the counters reset, the ball at the spawn point
	 * rolling just fast enough for friction to stop it in ROLL_MS unless fire pushes it, and the
	 * banner with the run-up's hint.
	 */
	public static void start() {
		// The event counts are kept when they already exist.
		if (GameWorld.eventCounts == null) {
			GameWorld.eventCounts = new short[34];
		}
		try {
			GameWorld.loadLevel(Platform.openData(0x70000), DCCrashers.levelMapToLoad(), false, 1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		GameWorld.resetCounters();
		GameWorld.loadStrings();
		GameWorld.clearEffects();
		GameWorld.resetCamera();
		GameWorld.menu = null;
		GameWorld.runUpPower = 0;
		Sprite ball = new Sprite(DCCrashers.spriteTable[2], true);
		// tileW << 15 is half a tile in 16.16 fixed point, so the ball starts at the centre of the
		// spawn tile.
		ball.x = GameWorld.spawnX + (GameWorld.tileW << 15);
		ball.y = GameWorld.spawnY + (GameWorld.tileH << 15);
		GameWorld.playerSprite = ball;
		// Friction takes params[1] * dt a step, so this speed lasts ROLL_MS in all. For example,
		// params[1] of 4 gives 10000.
		speed = GameWorld.physicsParams[1] * ROLL_MS;
		fallSpeed = 0;
		lostDialog = null;
		fireHeld = false;
		state = 0;
		DCCrashers.setBannerText(Platform.text(73));
		DCCrashers.showBanner();
	}

	/**
	 * Loading step 0 starts the run-up; the other steps have nothing left to do.
	 */
	public static void load(int step) {
		if (step == 0) {
			start();
		}
	}

	public static void update(int dt) {
		GameWorld.updateEffects(dt);
		DCCrashers.updateBanner(dt);
		if (state == 0) {
			roll(dt);
		} else if (state == 2) {
			dialogTime += dt;
			// fire takes the left option (again), as that soft key does
			int[] chosen = lostDialog.tick(dt);
			if (chosen != null) {
				LoopCanvas.instance().handleInput(chosen[1], 3);
			}
		} else if (state == 3) {
			DCCrashers.hideBanner();
			GameWorld.showResultScreen(GameWorld.runUpPower, maxPower / 3, maxPower);
			fireHeld = false;
			state = 5;
		} else if (state == 5) {
			// OK or fire: the dialog hands its option over (a tap may come and go within a tick)
			boolean chosen = GameWorld.menu.tick(dt) != null;
			GameWorld.addTime(dt);
			if (chosen || fireHeld) {
				fireHeld = false;
				// The crash reads the power from Input, so it is set before phase 1002 loads.
				Input.runUpPower = GameWorld.runUpPower;
				DCCrashers.loadState(1002);
			}
		}
	}

	/**
	 * One step of the run: push and friction, the move right breaking what it may, the fall
	 * under gravity; then the ramp wins, leaving the map or stopping unpushed loses.
	 */
	private static void roll(int dt) {
		Sprite ball = GameWorld.playerSprite;
		short[] params = GameWorld.physicsParams;
		if (fireHeld) {
			// item 2, turbo: fire pushes twice as hard
			speed += (Input.hasBit(DCCrashers.itemBits, 4) ? params[0] << 1 : params[0]) * dt;
		}
		// Friction comes after the push, and the clamp keeps speed within 0 to params[3], so
		// power() stays within 0 to maxPower.
		speed = Math.max(0, Math.min(speed - params[1] * dt, params[3]));
		// The difference of wallHits around the move is the tiles broken in this step.
		int breaks = GameWorld.wallHits;
		// The probe sits RADIUS pixels right of the centre, at the ball's front edge.
		int ahead = GameWorld.moveWithCollision(ball.x + (RADIUS << 16), ball.y, 1, 1, speed * dt, 0, 1);
		ball.x += GameWorld.sweepDX;
		breaks = GameWorld.wallHits - breaks;
		if (ahead == 1 && GameWorld.getTileType(GameWorld.hitTileX / GameWorld.tileW, GameWorld.hitTileY / GameWorld.tileH) != GameWorld.lastTileType) {
			// a brick cracked: it stopped the ball for this step and takes a second hit
			breaks++;
		} else if (ahead != 0) {
			speed = 0;
		}
		if (breaks > 0) {
			// a break costs 100 - params[2] percent of the speed; item 1, heavy ball: half that
			int scale = Input.hasBit(DCCrashers.itemBits, 2) ? 200 : 100;
			for (; breaks > 0; breaks--) {
				// Each break takes its share of what is left. With params[2] of 80 and speed 1000,
				// one break leaves 800, and two leave 640, not 600; the heavy ball leaves 900
				// after one.
				speed -= speed * (100 - params[2]) / scale;
			}
			GameWorld.spawnEffect(GameWorld.hitTileX, GameWorld.hitTileY, 5);
			GameWorld.spawnEffect(GameWorld.hitTileX, GameWorld.hitTileY, 1);
		}
		fallSpeed += GameWorld.gravity * dt;
		int below = GameWorld.moveWithCollision(ball.x, ball.y + (RADIUS << 16), 1, 1, 0, fallSpeed * dt, 0);
		ball.y += GameWorld.sweepDY;
		if (below != 0) {
			fallSpeed = 0;
		}
		// the ball's highlight turns a frame (80 ms of its animation) each 5 pixels rolled
		ball.animate(speed * dt >> 12);
		// A result of 3 from either move loses before the ramp is checked.
		if (ahead == 3 || below == 3) {
			lose();
		} else if ((ball.x >> 16) >= TileData.anchorX) {
			GameWorld.runUpPower = power();
			state = 3;
		} else if (speed == 0 && !fireHeld) {
			lose();
		}
	}

	/**
	 * The speed on the scale 0 to maxPower, rounded up: any speed at all is worth 1.
	 */
	private static int power() {
		int top = GameWorld.physicsParams[3];
		// Rounded up. With top 10000 and maxPower 50, speed 1 gives (50 + 9999) / 10000 = 1, and
		// 10000 gives 50. speed * maxPower must fit an int.
		return (speed * maxPower + top - 1) / top;
	}

	private static void lose() {
		DCCrashers.hideBanner();
		lostDialog = DCCrashers.createMenu(null, Platform.text(98));
		lostDialog.setOption(202, 0);
		lostDialog.setOption(203, 1);
		lostDialog.update();
		dialogTime = 0;
		state = 2;
	}

	public static void paint(Graphics graphics) {
		Sprite ball = GameWorld.playerSprite;
		int x = ball.x >> 16;
		int y = ball.y >> 16;
		// The camera keeps the ball a third in from the left and at mid-height.
		GameWorld.updateCamera(0, x - DCCrashers.screenWidth / 3, y - (DCCrashers.screenHeight >> 1));
		GameWorld.drawMap(graphics);
		GameWorld.drawEffects(graphics);
		ball.draw(graphics, x - GameWorld.cameraX, y - GameWorld.cameraY);
		if (state == 5) {
			GameWorld.drawHudScreen(graphics, GameWorld.elapsedTicks);
		}
		if (state == 2) {
			GameWorld.renderMenu(graphics, lostDialog, dialogTime);
		} else {
			// the power so far; on the result dialog, the power won
			GameWorld.drawHud(graphics, state == 0 ? power() : GameWorld.runUpPower, maxPower, false, null);
		}
		DCCrashers.drawBanner(graphics);
	}
}
