import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Play phase 1001, the run-up: the ball rolls right along the level's first map, pushed on while
 * fire is held and slowed by friction, and every wall tile it breaks costs speed. Its speed at
 * the ramp, on the scale 0 to p, is the power it takes into the crash (phase 1002).
 */
public class RunUp {
	/** 0 rolling, 2 lost (a_6 shown), 3 won (the ramp or the cheat), 5 the result dialog. */
	public static int b_2;
	public static Menu a_6;
	public static int p = 50;
	public static boolean b_4;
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
	public static void a() {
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
		ball.x = GameWorld.spawnX + (GameWorld.tileW << 15);
		ball.y = GameWorld.spawnY + (GameWorld.tileH << 15);
		GameWorld.playerSprite = ball;
		speed = GameWorld.physicsParams[1] * ROLL_MS;
		fallSpeed = 0;
		a_6 = null;
		b_4 = false;
		b_2 = 0;
		DCCrashers.setBannerText(Platform.text(73));
		DCCrashers.showBanner();
	}

	/**
	 * Loading step 0 starts the run-up; the other steps have nothing left to do.
	 */
	public static void a(int step) {
		if (step == 0) {
			a();
		}
	}

	public static void a_3(int dt) {
		GameWorld.updateEffects(dt);
		DCCrashers.updateBanner(dt);
		if (b_2 == 0) {
			roll(dt);
		} else if (b_2 == 2) {
			dialogTime += dt;
			// fire takes the left option (again), as that soft key does
			int[] chosen = a_6.tick(dt);
			if (chosen != null) {
				LoopCanvas.instance().handleInput(chosen[1], 3);
			}
		} else if (b_2 == 3) {
			DCCrashers.hideBanner();
			GameWorld.showResultScreen(GameWorld.runUpPower, p / 3, p);
			b_4 = false;
			b_2 = 5;
		} else if (b_2 == 5) {
			// OK or fire: the dialog hands its option over (a tap may come and go within a tick)
			boolean chosen = GameWorld.menu.tick(dt) != null;
			GameWorld.addTime(dt);
			if (chosen || b_4) {
				b_4 = false;
				Input.e = GameWorld.runUpPower;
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
		if (b_4) {
			// item 2, turbo: fire pushes twice as hard
			speed += (Input.isPressed(DCCrashers.itemBits, 4) ? params[0] << 1 : params[0]) * dt;
		}
		speed = Math.max(0, Math.min(speed - params[1] * dt, params[3]));
		int breaks = GameWorld.wallHits;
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
			int scale = Input.isPressed(DCCrashers.itemBits, 2) ? 200 : 100;
			for (; breaks > 0; breaks--) {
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
		if (ahead == 3 || below == 3) {
			lose();
		} else if ((ball.x >> 16) >= TileData.anchorX) {
			GameWorld.runUpPower = power();
			b_2 = 3;
		} else if (speed == 0 && !b_4) {
			lose();
		}
	}

	/**
	 * The speed on the scale 0 to p, rounded up: any speed at all is worth 1.
	 */
	private static int power() {
		int top = GameWorld.physicsParams[3];
		return (speed * p + top - 1) / top;
	}

	private static void lose() {
		DCCrashers.hideBanner();
		a_6 = DCCrashers.createMenu(null, Platform.text(98));
		a_6.setOption(202, 0);
		a_6.setOption(203, 1);
		a_6.update();
		dialogTime = 0;
		b_2 = 2;
	}

	public static void a(Graphics graphics) {
		Sprite ball = GameWorld.playerSprite;
		int x = ball.x >> 16;
		int y = ball.y >> 16;
		GameWorld.updateCamera(0, x - DCCrashers.screenWidth / 3, y - (DCCrashers.screenHeight >> 1));
		GameWorld.drawMap(graphics);
		GameWorld.drawEffects(graphics);
		ball.draw(graphics, x - GameWorld.cameraX, y - GameWorld.cameraY);
		if (b_2 == 5) {
			GameWorld.drawHudScreen(graphics, GameWorld.elapsedTicks);
		}
		if (b_2 == 2) {
			GameWorld.renderMenu(graphics, a_6, dialogTime);
		} else {
			// the power so far; on the result dialog, the power won
			GameWorld.drawHud(graphics, b_2 == 0 ? power() : GameWorld.runUpPower, p, false, null);
		}
		DCCrashers.drawBanner(graphics);
	}
}
