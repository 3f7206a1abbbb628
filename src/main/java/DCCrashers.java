import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCCrashers extends LoopCanvas {
	public static int a_8;
	public static int b_4;
	private static Image frameImage;
	private static Image iconImage;
	private static String loadingText;
	private static Image[] images;
	public static boolean b_6 = false;
	private static int cheatIndex;
	private static byte[] cheatCode = {
			50, 54, 56, 50, 55, 50, 56, 52, 50
	};
	private static int nextState;
	public static int c_4;
	private static int lastState;
	private static int returnState;
	private static int loadPhase;
	private static int loadedResources;
	private static int totalResources;
	private static boolean loadReady;
	private static int loadTarget;
	private static int loadStep;
	private static boolean loadAfterNotice;
	private static Menu[] screens;
	private static int[] screenExit;
	private static int requestedScreen;
	private static int activeScreen = -1;
	private static Sprite[] sprites;
	public static int d_4;
	private static Notices notices;
	private static int stateTimer;
	public static int[] a_15 = new int[9];
	private static boolean saveDisabled;
	private boolean repaintNeeded;
	private static int frameTime;
	private static final int[][] FONT_SPECS = {{32, 0, 16}, {32, 0, 0}, {32, 0, 8}};
	public static Font[] a_17;
	public static short[][] a_18;
	public static byte[] a_19;
	public static int[] b_7;
	public static int e_3;
	public static int f_3;
	public static boolean c_5;
	public static boolean d_5;
	public static boolean e_4;
	public static boolean f_4;
	public static byte[] b_8;
	public static int[] c_6;
	public static int g_3;
	public static int h_4;
	public static byte a_20;
	private static int sceneTimer;
	public static int i_3;
	public static int j_2;
	public static boolean g_4;
	private boolean showLoading;
	private static String[] loadingLines;
	private static Font loadingFont;
	private static boolean skipSplash = false;
	private static Menu itemMenu;
	private static byte itemMode;
	private static int itemTimer;
	private static Menu itemInfo;
	public static int k_2 = -1;
	public static int l_2;
	public static int m_2 = 0;
	public static int n;
	public static Menu a_22;
	public static boolean[] a_23;
	private static Sprite[] loadingSprites;
	private static Sprite loadingSprite;
	public static String[] a_25;
	private static int scrollPos;
	private static int scrollStep;
	private static int scrollGoal;
	private static int cardWidth;
	private static Menu levelMenu;
	private static int animTime;

	public static final int c() {
		// Required stars for the item screen, by items already taken (i_3). For example, i_3 = 0
		// gives 1 * 48 / 6 - 3 = 5, and i_3 = 5 gives 6 * 8 - 3 = 45.
		return (i_3 + 1) * 48 / 6 - 3;
	}

	public static final boolean a_6() {
		// True while at most six items have been taken, so the item screen is offered only while
		// i_3 is 0 to 5.
		if (i_3 <= 5) {
			return true;
		}
		return false;
	}

	public final Menu a_3() {
		return new Menu();
	}

	public final void a(int key, int type) {
		int keyCode = Platform.a_8(key);
		switch (c_4) {
		case 0:
			if (activeScreen == 2 && type == 0) {
				// Each matching key advances one step, and any other key restarts the sequence. A
				// wrong key is not retried as the first key of the sequence. Keys are matched only
				// while screen 2 is shown and only on type 0 events.
				if (key == cheatCode[cheatIndex]) {
					cheatIndex++;
					if (cheatIndex == cheatCode.length) {
						cheatIndex = 0;
						b_6 = true;
						// The completed sequence sets b_6 for the rest of the session. While b_6
						// is set, saveGame stores nothing.
						d(9);
					}
				} else {
					cheatIndex = 0;
				}
			}
			if (a_15[0] == 0) {
				a_15[0] = 1;
			}
			if (activeScreen != -1) {
				screens[activeScreen].c(key, type);
				return;
			}
			break;
		case 1:
			return;
		case 2:
			if (type == 0 && (keyCode == 53 || keyCode == 42)) {
				d_4 |= 0x10;
				return;
			}
			break;
		case 3:
			if (type == 3 && key == 14) {
				d_4 |= 0x10;
			}
			if (type == 0 && keyCode == 53) {
				d_4 |= 0x10;
				return;
			}
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			if (type == 3 && key == 7) {
				d_4 |= 1;
				return;
			}
			if (type == 3 && key == 2) {
				d_4 |= 0x10;
				return;
			}
			if (type == 3 && key == 1) {
				d_4 |= 0x10;
				return;
			}
			if (c_4 == 6) {
				screens[16].c(key, type);
			} else if (c_4 == 7) {
				screens[17].c(key, type);
			} else if (c_4 == 9) {
				screens[19].c(key, type);
			} else {
				screens[18].c(key, type);
			}
			if (type == 0 && keyCode == 53) {
				d_4 |= 0x10;
				return;
			}
			break;
		case 13:
			levelMenu.c(key, type);
			if (type == 0) {
				switch (keyCode) {
				case 42:
					// cheat: clear the selected level
					if (b_6 && b_8[e_3] < 2) {
						b_8[e_3] = 4;
						g_3 += 3;
						h_4 += 3;
						if (e_3 + 1 != 17) {
							b_8[e_3 + 1] = 1;
						}
						e(13);
					}
					break;
				case 55:
					if (b_6) {
						// goToResult may reach the result scene before any level has been played,
						// so GameWorld.eventCounts is created on demand first.
						if (GameWorld.eventCounts == null) {
							GameWorld.eventCounts = new short[34];
							GameWorld.resetCounters();
						}
						goToResult();
					}
					break;
				default:
					break;
				}
				return;
			}
			break;
		case 14:
			return;
		case 15:
			return;
		case 16:
			Help.a(key, type);
			return;
		case 17:
			return;
		case 18:
			notices.a(key, type);
			break;
		case 20:
			if (itemMode == 1) {
				itemMenu.c(key, type);
			} else if (itemMode == 3) {
				itemInfo.c(key, type);
			}
			if (type == 0 && keyCode == 53) {
				if (itemMode == 3) {
					Platform.b_4();
					h(itemMenu.h);
					showStartMessage();
					e(13);
				} else if (itemMode == 1) {
					itemInfo = a(null, Platform.a_9(itemTextId(itemMenu.h)));
					itemInfo.a(5, 1);
					itemInfo.a(201, 0);
					setItemMode(3);
				}
			}
			if (type == 3) {
				if (key == 0) {
					if (itemMode == 1) {
						itemInfo = a(null, Platform.a_9(itemTextId(itemMenu.h)));
						itemInfo.a(5, 1);
						itemInfo.a(201, 0);
						setItemMode(3);
					}
				} else if (key == 201) {
					if (itemMode == 3) {
						Platform.b_4();
						h(itemMenu.h);
						e(13);
					}
				} else if (key == 5) {
					if (itemMode == 3) {
						setItemMode(1);
					} else if (itemMode == 1) {
						setItemMode(5);
					}
				}
			}
			break;
		case 21:
			if (type == 3 && key == 2) {
				d_4 |= 0x10;
				return;
			}
			if (type == 3 && key == 7) {
				d_4 |= 8;
				return;
			}
			if (type == 0 && keyCode == 53) {
				d_4 |= 0x10;
			}
			screens[21].c(key, type);
			return;
		case 22:
			if (type == 3 && key == 14) {
				d_4 |= 0x10;
			}
			if (type == 0 && keyCode == 53) {
				d_4 |= 0x10;
			}
			if (type == 3 && key == 9) {
				d(4);
				return;
			}
			break;
		case 24:
			return;
		case 1001:
			if (RunUp.b_2 == 2) {
				RunUp.a_6.c(key, type);
			} else if (GameWorld.menu != null && RunUp.b_2 == 5) {
				GameWorld.menu.c(key, type);
			}
			if (type == 0) {
				switch (keyCode) {
				case 42:
					if (b_6 && !c_5) {
						f();
						Input.e = GameWorld.runUpPower = RunUp.p;
						RunUp.b_2 = 3;
					}
					break;
				case 50:
					d_4 |= 4;
					break;
				case 52:
					d_4 |= 1;
					break;
				case 53:
					d_4 |= 0x10;
					RunUp.b_4 = true;
					break;
				case 54:
					d_4 |= 2;
					break;
				case 56:
					d_4 |= 8;
					break;
				default:
					break;
				}
			}
			if (type == 1) {
				switch (keyCode) {
				case 50:
					d_4 &= ~4;
					break;
				case 52:
					d_4 &= ~1;
					break;
				case 53:
					d_4 &= ~0x10;
					RunUp.b_4 = false;
					break;
				case 54:
					d_4 &= ~2;
					break;
				case 56:
					d_4 &= ~8;
					break;
				default:
					break;
				}
			}
			if (RunUp.b_2 == 2) {
				if (type == 3 && key == 202) {
					Platform.b_4();
					Platform.b(9, 0);
					RunUp.a();
					d_4 &= ~0x10;
					return;
				}
				if (type == 3 && (key == 203 || key == 13)) {
					Platform.b_4();
					Platform.b(9, 0);
					e(13);
					return;
				}
				break;
			}
			if (RunUp.b_2 == 5) {
				if (key == 1) {
					RunUp.b_4 = true;
				}
				if (key == 5) {
					GameWorld.totalTicks = 0;
					GameWorld.elapsedTicks = 0;
					GameWorld.menu.a_3();
					RunUp.b_2 = 5;
					return;
				}
				break;
			}
			if (type == 3 && key == 9) {
				d(4);
				return;
			}
			break;
		case 1002:
			if (GameWorld.menu != null && Input.a_3 == 3) {
				GameWorld.menu.c(key, type);
			}
			if (Input.a_3 == 6) {
				if (type == 3 && key == 202) {
					Platform.b_4();
					Platform.b(9, 0);
					e(1001);
					d_4 &= ~0x10;
				} else if (type == 3 && (key == 203 || key == 13)) {
					Platform.b_4();
					Platform.b(9, 0);
					e(13);
				}
			} else if (type == 3) {
				if (key == 9) {
					d(4);
				}
				if ((Input.a_3 == 3 || Input.a_3 == 7) && key == 1) {
					Input.a_3 = 3;
					Input.a_4 = true;
				}
			}
			if (type == 0) {
				switch (keyCode) {
				case 42:
					if (b_6 && !c_5) {
						f();
						int count = GameWorld.sumEvenEvents();
						for (int step = 0; step < count; step++) {
							GameWorld.countEvent(7, 1);
						}
						Input.a_3 = 2;
					}
					break;
				case 50:
					d_4 |= 4;
					break;
				case 52:
					d_4 |= 1;
					break;
				case 53:
					d_4 |= 0x10;
					if (Input.a_3 == 7) {
						Input.a_3 = 3;
					} else if (Input.a_3 == 6) {
						Platform.b_4();
						Platform.b(9, 0);
						e(1001);
						d_4 &= ~0x10;
					}
					Input.a_4 = true;
					break;
				case 54:
					d_4 |= 2;
					break;
				case 56:
					d_4 |= 8;
					break;
				default:
					break;
				}
			}
			if (type == 1) {
				switch (keyCode) {
				case 50:
					d_4 &= ~4;
					break;
				case 52:
					d_4 &= ~1;
					break;
				case 53:
					d_4 &= ~0x10;
					Input.a_4 = false;
					break;
				case 54:
					d_4 &= ~2;
					break;
				case 56:
					d_4 &= ~8;
					break;
				default:
					break;
				}
				return;
			}
			break;
		case 1004:
			return;
		default:
			break;
		}
	}

	private static void goToResult() {
		if (g_3 < 48) {
			e(7);
			return;
		}
		e(9);
	}

	public final void b(int event) {
		if (event == 2) {
			c(24);
		}
		if (event == 0) {
			a_15[0] = 0;
			Menu.a_3 = 0;
			if (c_4 != 1 && c_4 != 1000 && c_4 != 24) {
				if (c_4 != 0 && c_4 != 16 && c_4 != 14 && c_4 != 15 && c_4 != 1 && c_4 != 24 && c_4 != 18 && c_4 != 2) {
					d(4);
				} else if (c_4 == 2) {
					d(2);
				}
			}
		}
		if (event == 1) {
			showLoading = false;
			if (c_4 == 0 && activeScreen != 4 && activeScreen != 5 && activeScreen != 1 && activeScreen != 0 && activeScreen != 3 || c_4 == 18) {
				a_15[0] = 1;
			}
			Menu.a_3 = 0;
			d_4 = 0;
		}
		if (event == 5) {
			releaseResources();
			c(18);
			a_15[6] = 0;
			a_15[7] = 2;
		}
	}

	private static void buildHelpMenu() {
		Music.a(true);
		Platform.b_4();
		final String itemsList[] = {
				Platform.a_9(25), Platform.a_9(27), Platform.a_9(29), Platform.a_9(31)
		};
		final String infoList[] = {
				Platform.a_9(26), Platform.a_9(28), Platform.a_9(30), Platform.a_9(51)
		};
		Help.a(itemsList, null, infoList, (Image[]) null);
	}

	public final void a_4() {
		System.currentTimeMillis();
	}

	public final void a(int elapsed) {
		if (c_4 != 1002 && c_4 != 13 && c_4 != 1004 && c_4 != 1001) {
			LoopCanvas.b_3();
		}
		try {
			// changeState must run before activateScreen. A d() call sets nextState to 0, and the
			// screen request applies only once c_4 has become 0.
			changeState();
			activateScreen();
			if (c_4 == 0 && activeScreen != 4 && activeScreen != 5 && activeScreen != 1 && activeScreen != 0 && activeScreen != 20
					&& activeScreen != 6 && activeScreen != 24 && activeScreen != 3
					&& a_15[0] == 1 && Music.a(131072, -1, false)) {
				a_15[0] = 2;
			}
			switch (c_4) {
			case 0:
				if (activeScreen >= 2) {
					// Logic runs only after more than 20 ms have built up. The step is capped at
					// 200 ms so that a long stall advances the scene at most 200 ms at once.
					frameTime += elapsed;
					if (frameTime > 20) {
						if (frameTime > 200) {
							frameTime = 200;
						}
						handleScreenResult();
						repaintNeeded = true;
						frameTime = 0;
					}
					return;
				}
				handleScreenResult();
				repaintNeeded = true;
				return;
			case 1:
				updateLoading(elapsed);
				return;
			case 2:
				stateTimer += elapsed;
				// A first key during the splash skips to the 3000 ms mark, and a second key ends
				// it at 6000.
				if (d_4 != 0) {
					if (stateTimer < 3000) {
						stateTimer = 3000;
					} else {
						stateTimer = 6000;
					}
					d_4 = 0;
				}
				if (stateTimer >= 6000) {
					images[0] = null;
					images[2] = null;
					if (images != null) {
						images[3] = null;
					}
					d(2);
				}
				return;
			case 3: {
				boolean done = isDone();
				if (d_4 != 0) {
					done = true;
				}
				if (done) {
					e(13);
				}
				return;
			}
			case 5:
			case 14:
			case 15:
			case 1004:
				return;
			case 6:
			case 7:
			case 8:
			case 9:
				frameTime += elapsed;
				if (frameTime > 20) {
					if (frameTime > 200) {
						frameTime = 200;
					}
					if (c_4 == 6) {
						screens[16].a_4(frameTime);
					} else if (c_4 == 9) {
						screens[19].a_4(frameTime);
					} else if (c_4 == 8) {
						screens[18].a_4(frameTime);
					} else {
						screens[17].a_4(frameTime);
					}
					updateScroll(frameTime);
					sceneTimer += frameTime;
					if (d_4 != 0) {
						if (c_4 == 8) {
							goToResult();
						} else if (c_4 != 7 && c_4 != 9) {
							if (c_4 == 6) {
								if ((d_4 & 0x10) != 0) {
									resetSave();
								}
								d(2);
							}
						} else if ((d_4 & 0x10) != 0) {
							i(3);
						} else {
							c(6);
						}
					}
					repaintNeeded = true;
					frameTime = 0;
				}
				return;
			case 13:
				break;
			case 16:
				if (Help.a(elapsed) != 0) {
					d(2);
				}
				return;
			case 17:
				updateTransition();
				return;
			case 18: {
				int result;
				if ((result = notices.a_3(elapsed)) != 0) {
					saveDisabled = result == 4;
					if (result == 3 && a_15[6] == 13) {
						d(2);
						return;
					}
					if (a_15[6] == 17) {
						queueTransition(1, 0);
						return;
					}
					if (a_15[6] == 0) {
						d(a_15[7]);
						return;
					}
					if (loadAfterNotice) {
						e(a_15[6]);
						loadAfterNotice = false;
						return;
					}
					c(a_15[6]);
				}
				return;
			}
			case 20:
				g(elapsed);
				return;
			case 21:
				sceneTimer += elapsed;
				screens[21].a_4(elapsed);
				if (d_4 != 0) {
					if ((d_4 & 0x10) != 0) {
						e(1001);
						return;
					}
					c(13);
				}
				return;
			case 22:
				f_3 = 512;
				break;
			case 23:
				if (a_15[1] == 100) {
					queueTransition(0, 5);
					return;
				}
				if (a_15[1] == 75) {
					buildMainMenus(true);
					a_15[1] = 100;
					return;
				}
				if (a_15[1] == 25) {
					registerCommands();
					a_15[1] = 75;
					return;
				}
				a_15[1] = 25;
				return;
			case 24:
				updateStartup();
				return;
			case 1000:
				// loadReady is set only by the paint routine, so loading starts after the progress
				// screen has been drawn at least once.
				if (loadReady) {
					// One resource is loaded per tick so the progress bar can repaint in between.
					// a_19 holds 0 for not needed, 1 for requested and 2 for loaded.
					if (loadedResources < totalResources && loadPhase < 69) {
						if (loadPhase == 0) {
							// first step: pick a random loading sprite
							if (loadingSprites == null) {
								loadingSprites = new Sprite[4];
							}
							// On the first tick a random loading sprite is made and the tick ends
							// there. The next tick finds loadingSprite set and goes on to GameWorld.releaseBuffers().
							// Target 3 draws images[3] instead.
							if (loadTarget != 3) {
								if (loadingSprite == null) {
									int pick;
									switch (pick = GameWorld.nextRandom(4)) {
									case 0:
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(b_7[64]), false);
										break;
									case 1:
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(b_7[65]), false);
										break;
									case 2:
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(b_7[66]), false);
										break;
									case 3:
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(b_7[67]), false);
										break;
									default:
										break;
									}
									loadingSprite = loadingSprites[pick];
									return;
								}
							} else {
								loadingSprite = null;
							}
							GameWorld.releaseBuffers();
							loadPhase++;
							return;
						}
						if (a_19[loadPhase] == 1) {
							if (a_18[loadPhase] == null) {
								a_18[loadPhase] = Sprite.loadSpriteData(b_7[loadPhase]);
							}
							loadedResources++;
							a_19[loadPhase] = 2;
						}
						if (loadedResources < totalResources) {
							// Requested entries after the current phase are looked up at once, so
							// the next tick loads one of them directly.
							while (loadPhase < 69 && a_19[loadPhase] != 1) {
								loadPhase++;
							}
						}
						return;
					}
					// finishLoad is reached only once every requested entry has loaded or the
					// phase index has run past the table.
					finishLoad(loadStep);
				}
				return;
			case 1001:
				frameTime += elapsed;
				if (frameTime > 20) {
					if (frameTime > 200) {
						frameTime = 200;
					}
					RunUp.a_3(frameTime);
					repaintNeeded = true;
					frameTime = 0;
				}
				return;
			case 1002:
				frameTime += elapsed;
				if (frameTime > 20) {
					if (frameTime > 200) {
						frameTime = 200;
					}
					Input.a_4(frameTime);
					repaintNeeded = true;
					frameTime = 0;
				}
				return;
			default:
				return;
			}
			// level select (states 13 and 22)
			frameTime += elapsed;
			if (frameTime > 20) {
				if (frameTime > 200) {
					frameTime = 200;
				}
				if (f_3 < 512) {
					f_3 += frameTime;
				} else {
					// State 22 hands over to the level menu once the scroll reaches its goal or a
					// key is pressed, and snaps the scroll to the goal.
					if (c_4 == 22 && (scrollPos == scrollGoal || d_4 != 0)) {
						c(13);
						scrollPos = scrollGoal;
					}
					if (c_4 == 13) {
						f(frameTime);
						// k_2 counts up only from a positive value and stops at -1 after 15000 ms.
						if (k_2 > 0) {
							if (k_2 > 15000) {
								k_2 = -1;
							} else {
								k_2 += elapsed;
							}
						}
					}
					int[] ret;
					if ((ret = levelMenu.a_4(elapsed)) != null) {
						if (ret[0] == 0) {
							d(4);
						} else {
							e_3 = levelMenu.h;
							// A level that was already cleared (b_8 >= 2) shows the scene in
							// screen 21 first. Any other level loads the play state directly.
							if (b_8[e_3] >= 2) {
								c(21);
							} else {
								e(1001);
							}
						}
					}
				}
				repaintNeeded = true;
				frameTime = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Targets 13 and 22 build the level menu and then fall through to the shared resource setup of
	 * 20 and 1001.
	 */
	private static void finishLoad(int step) {
		boolean singleStep = true;
		switch (loadTarget) {
		case 13:
		case 22:
			h();
			levelMenu = new Menu();
			levelMenu.a(0, a_25.length, 0);
			levelMenu.a(Platform.a_9(65539), (Image) null, 1);
			for (int level = 1; level != 17; level++) {
				levelMenu.a(level, 0, a_25[level], level);
				if (b_8[level] < 1) {
					levelMenu.d(level, 1);
				}
			}
			levelMenu.a(1, 0);
			levelMenu.a(9, 1);
			levelMenu.b(b_4, a_8);
			levelMenu.a(0, 0, b_4, a_8);
			levelMenu.b(e_3);
		case 20:
		case 1001:
			if (step == 0) {
				try {
					// A failure here is ignored, so the load still finishes.
					GameWorld.loadLevel(Platform.a_3(458752), 18, false, 4);
					Platform.a(4);
				} catch (Exception ex) {
				}
				if (loadTarget != 1001) {
					GameWorld.numberSprite = new Sprite(a_18[68], false);
					if (GameWorld.scoreLabel == null || GameWorld.timerLabel == null) {
						GameWorld.scoreLabel = new Sprite(a_18[56], false);
						GameWorld.timerLabel = new Sprite(a_18[14], false);
					}
				}
			}
			// States 1001 and 1002 load in steps over several ticks, with a, i and loadStep
			// counting toward 12. The other targets set loadStep to 12 at once.
			if (loadTarget == 1001) {
				singleStep = false;
				if (step == 0) {
					Platform.a(4);
				}
				RunUp.a(step);
			} else if (loadTarget == 20) {
				g();
			} else if (loadTarget == 22) {
				e_3 = 1;
				// The scroll starts four cards to the right, in fixed point with 8 fractional
				// bits, and then moves toward level 1 over 9000 ms.
				scrollPos = 4 * (cardWidth + 16) << 8;
				setScrollTarget(9000, 1);
			}
			break;
		case 1002:
			singleStep = false;
			Input.a(step);
			break;
		default:
			break;
		}
		if (singleStep) {
			loadStep = 12;
		} else {
			loadStep++;
		}
		// The progress bar counts totalResources + 12, so reaching 12 steps means the bar is full
		// and the target state is entered on the next tick.
		if (loadStep >= 12) {
			Platform.c_3();
			nextState = loadTarget;
			loadingSprite = null;
		}
	}

	/**
	 * Only queues the state change. It is applied at the start of the next update.
	 */
	public static final void c(int state) {
		nextState = state;
	}

	/**
	 * Queues state 0 with the given screen. activateScreen applies the screen once that state is
	 * active.
	 */
	public static final void d(int screen) {
		nextState = 0;
		requestedScreen = screen;
	}

	private static final void activateScreen() {
		if (requestedScreen != -1 && c_4 == 0) {
			activeScreen = requestedScreen;
			screens[activeScreen].a_3();
			requestedScreen = -1;
			if (activeScreen == 0) {
				a_15[8] = screens[activeScreen].h;
			}
			if (activeScreen != 1 && activeScreen != 0 && (activeScreen == 4 || activeScreen == 5 || activeScreen == 3)) {
				Music.a(false);
				a_15[0] = 1;
			}
			d_4 = 0;
			Menu.a_3 = 0;
		}
	}

	/**
	 * Runs at most once per tick, and lastState keeps the state just left for menus that offer a
	 * way back.
	 */
	private static final void changeState() {
		if (nextState == -1) {
			return;
		}
		d_4 = 0;
		lastState = c_4;
		c_4 = nextState;
		nextState = -1;
		c_3();
		switch (c_4) {
		case 0:
			stateTimer = 0;
			d_4 = 0;
			if (g_4) {
				buildMainMenus(true);
				g_4 = false;
			}
			if (lastState == 16 || lastState == 14 || lastState == 18 && a_15[7] != 1) {
				Music.a(131072, -1, false);
			}
			break;
		// State 23 falls through into the state 1 setup.
		case 23:
			Music.a(false);
		case 1:
			a_15[1] = 0;
			stateTimer = 0;
			d_4 = 0;
			LoopCanvas.a().a_4();
			Platform.b_4();
			break;
		case 2:
			stateTimer = 0;
			d_4 = 0;
			break;
		// State 5 falls through into the state 1000 setup.
		case 5:
			a_15[1] = 0;
		case 1000:
			d_4 = 0;
			Platform.b_4();
			Music.a(false);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			stateTimer = 0;
			d_4 = 0;
			sceneTimer = 0;
			if (c_4 == 8) {
				screens[18].a_3();
			} else if (c_4 == 6) {
				screens[16].a_3();
			} else if (c_4 == 7) {
				screens[17].a_3();
			} else if (c_4 == 9) {
				screens[19].a_3();
			}
			break;
		case 13:
			GameWorld.menu = null;
			saveGame();
			// GameWorld.levelWon marks a finished run. The loop starts at 1 because index 0 is unused. The
			// result scene comes from GameWorld.lastLevelWon first and otherwise only when every level holds 4.
			if (GameWorld.levelWon) {
				GameWorld.levelWon = false;
				boolean allCleared = true;
				for (int level = 1; level != b_8.length; level++) {
					if (b_8[level] < 4) {
						allCleared = false;
					}
				}
				if (GameWorld.lastLevelWon) {
					GameWorld.lastLevelWon = false;
					goToResult();
				} else if (allCleared) {
					e(9);
				}
			}
			if (lastState != 22) {
				Music.a(196608, -1, false);
			}
			setLevelMenuCommands();
			break;
		case 16:
			buildHelpMenu();
			break;
		case 18:
			Music.a(true);
			Platform.b_4();
			break;
		case 20:
			if (itemMode == 3) {
				itemInfo.a_3();
			} else if (itemMode == 1) {
				itemMenu.a_3();
			}
			break;
		case 21:
			sceneTimer = 0;
			d_4 = 0;
			screens[21].a_3();
			break;
		case 22:
			Platform.b_4();
			Platform.b(14, 0);
			stateTimer = 0;
			d_4 = 0;
			sceneTimer = 0;
			Music.a(196608, -1, false);
			break;
		case 24:
			a_15[1] = 0;
			break;
		case 1001:
			if (RunUp.b_2 == 2) {
				RunUp.a_6.a_3();
			} else {
				Platform.b_4();
				Platform.b(9, 0);
			}
			Music.a(262144, -1, false);
			break;
		case 1002:
			if (Input.a_3 != 2 && Input.a_3 != 3 && Input.a_3 != 7) {
				Platform.b_4();
				Platform.b(9, 0);
			} else {
				GameWorld.menu.a_3();
			}
			Music.a(327680, -1, false);
			break;
		default:
			break;
		}
		frameTime = 0;
		LoopCanvas.a().a_4();
	}

	/**
	 * The write order must match loadGame field by field: byte, byte, int, int, 17 bytes, 17 ints,
	 * 33 booleans, then a byte.
	 */
	private static void saveGame() {
		if (!b_6 && !saveDisabled) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				dos.writeByte(a_20);
				// writeByte keeps only the low 8 bits, and readByte sign-extends. So g_3 and e_3
				// keep their value only within -128..127.
				dos.writeByte(g_3);
				dos.writeInt(i_3);
				dos.writeInt(j_2);
				for (int index = 0; index < b_8.length; index++) {
					dos.writeByte(b_8[index]);
				}
				for (int index = 0; index < c_6.length; index++) {
					dos.writeInt(c_6[index]);
				}
				for (int index = 0; index < a_23.length; index++) {
					dos.writeBoolean(a_23[index]);
				}
				dos.writeByte(e_3);
				// On a write error the "g" record is stored as null rather than partly written.
				Platform.a("g", baos.toByteArray());
			} catch (Exception ex) {
				Platform.a("g", (byte[]) null);
			}
		}
		// This runs even when saving is skipped under the cheat flag or saveDisabled.
		Platform.a(4);
	}

	/**
	 * Level 1 is always left unlocked. The loop starts at 2 so index 0 and level 1 keep their
	 * settings.
	 */
	private static void resetSave() {
		b_8[1] = 1;
		c_6[1] = 0;
		for (int level = 2; level < b_8.length; level++) {
			b_8[level] = 0;
			c_6[level] = 0;
		}
		for (int index = 0; index < a_23.length; index++) {
			a_23[index] = false;
		}
		a_20 = 1;
		g_3 = 0;
		i_3 = 0;
		j_2 = 0;
		e_3 = 1;
		Platform.a("g", (byte[]) null);
	}

	/**
	 * The arrays are reallocated at fixed sizes: 17 levels (index 0 unused) and 33 flags.
	 */
	private static void loadGame() {
		b_8 = new byte[17];
		c_6 = new int[17];
		a_23 = new boolean[33];
		boolean loaded = false;
		byte data[];
		if ((data = Platform.a("g")) != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				a_20 = dis.readByte();
				g_3 = dis.readByte();
				i_3 = dis.readInt();
				j_2 = dis.readInt();
				for (int index = 0; index < b_8.length; index++) {
					b_8[index] = dis.readByte();
				}
				for (int index = 0; index < c_6.length; index++) {
					c_6[index] = dis.readInt();
				}
				for (int index = 0; index < a_23.length; index++) {
					a_23[index] = dis.readBoolean();
				}
				e_3 = dis.readByte();
				loaded = true;
			} catch (Exception ex) {
			}
		}
		// A missing record or a short or corrupt one falls back to resetSave. Fields read before
		// the failure are all overwritten there.
		if (!loaded) {
			resetSave();
		}
		Platform.a(4);
	}

	private static final void handleScreenResult() {
		// The screen's update result, when not null, is a pair: ret[0] 1 means an item was
		// selected with ret[1] as its action, and 0 means a command with ret[1] as its id.
		int ret[] = screens[activeScreen].a_4(LoopCanvas.a().b());
		int selected;
		// language list: apply the highlighted language immediately
		if (activeScreen == 0 && (selected = screens[0].h) != a_15[8]) {
			Platform.a(0, Platform.a_5()[selected][1]);
			a_15[8] = selected;
		}
		if (c_4 == 0 && activeScreen != 1 && activeScreen != 0 && activeScreen != 6 && activeScreen != 4 && activeScreen != 5
				&& activeScreen != 20 && activeScreen != 3 && activeScreen != 24 && requestedScreen == -1
				&& a_15[0] == 1) {
			Music.a(131072, -1, false);
		}
		if (ret != null) {
			if (ret[0] == 1) {
				int action = ret[1];
				// Actions 1 to 25 are screen indices within the 26-entry screens array. Larger
				// values are the named actions below.
				if (action > 0 && action < 26) {
					d(action);
					if (screens[action] != null) {
						screens[action].b(0);
					}
				}
				if (action == 104) {
					c(16);
				}
				if (action == 111) {
					a_15[6] = 0;
					a_15[7] = 2;
					notices.a(4);
					c(18);
				}
				if (action == 109) {
					c(1);
				}
				if (action == 106) {
					Menu screen = screens[activeScreen];
					Platform.b(screen.a_5(3));
					Platform.d(screen.a_5(3));
					a_15[3] = 1;
					updateSoundToggle();
				}
				if (Platform.a_5().length > 1) {
					if (action == 100) {
						Platform.c(screens[0].h);
						registerCommands();
						buildBaseMenus();
						if (notices.a(2)) {
							c(18);
							a_15[6] = 0;
							a_15[7] = 1;
						} else {
							c(0);
							d(1);
						}
					}
					if (action == 101) {
						Platform.c(screens[6].h);
						a_15[1] = 0;
						c(23);
					}
					saveOptions();
				}
				if (action == 102) {
					// When a notice must be shown first, a_15[6] records which state to load after
					// it. It stays 0, back to the main menu, only while level 2 is still locked.
					if (notices.a(3)) {
						loadAfterNotice = true;
						a_15[6] = 0;
						a_15[7] = 2;
						if (b_8[2] != 0) {
							if (a_6() && c() <= g_3) {
								a_15[6] = 20;
							} else {
								a_15[6] = 13;
							}
						}
						c(18);
					} else if (b_8[2] == 0) {
						e_3 = 1;
						e(22);
					} else if (a_6() && c() <= g_3) {
						e(20);
					} else {
						e(13);
					}
				}
				if (action == 113) {
					if (a_15[3] == 1) {
						a_15[4] = 1001;
						queueTransition(lastState, -1);
					}
					e(1001);
				}
				if (action == 108) {
					if (a_15[3] == 1) {
						queueTransition(lastState, -1);
					} else {
						c(lastState);
					}
				}
			}
			if (ret[0] == 0) {
				int action = ret[1];
				if (action == 5) {
					// Screens 4 and 5 use a transition only after an option changed (a_15[3] is
					// 1), so the options are saved on the way out.
					if (activeScreen != 4 && activeScreen != 5 || a_15[3] != 1) {
						d(screenExit[activeScreen]);
					} else {
						queueTransition(0, screenExit[activeScreen]);
					}
					if (activeScreen == 5) {
						Music.a(131072, -1, false);
						a_15[0] = 2;
					}
				}
				if (action == 13) {
					l_2 = 0;
					n = 0;
					if (lastState != 1001 && lastState != 1002) {
						queueTransition(0, 2);
					} else {
						returnState = lastState;
						d(24);
					}
				}
				switch (activeScreen) {
				case 1:
					if (action == 2) {
						if (Platform.d() == 0) {
							Platform.d(3);
						}
					} else {
						Platform.d(0);
					}
					queueTransition(1, 0);
					return;
				case 2:
					if (action == 6) {
						d(3);
						return;
					}
					break;
				case 3:
					if (action == 2) {
						LoopCanvas.a().a_5 = true;
						return;
					}
					d(2);
					return;
				case 7:
					if (action == 1) {
						d(5);
					}
					break;
				case 9:
					if (action == 5) {
						d(screenExit[activeScreen]);
						return;
					}
					break;
				case 20:
					if (action == 7) {
						d(screenExit[activeScreen]);
						return;
					}
					if (action == 2) {
						resetSave();
						d(2);
						return;
					}
					break;
				case 24:
				case 25:
					if (action == 7) {
						d(screenExit[activeScreen]);
						lastState = returnState;
						c_3();
						return;
					}
					if (action == 2) {
						queueTransition(0, 2);
						return;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * a_15[1] moves through 0, 25, 50, 75, 80 and 100, one stage per tick, and drawProgressBar
	 * shows the same value as a percentage.
	 */
	private static final void updateLoading(int elapsed) {
		if (elapsed > 0) {
			stateTimer += elapsed;
		}
		if (a_15[1] == 0) {
			a_15[1] = 25;
			return;
		}
		if (a_15[1] == 25) {
			loadingText = Platform.a_9(4);
			loadImages();
			a_15[0] = 1;
			if (sprites == null) {
				sprites = new Sprite[20];
			}
			a_15[1] = 50;
			return;
		}
		if (a_15[1] == 50) {
			loadGame();
			buildMainMenus(false);
			d_4 = 0;
			a_15[1] = 75;
			return;
		}
		if (a_15[1] == 75) {
			buildOtherMenus();
			// Index 0 of the 69-entry tables is never read from the data stream. Load phase 0 is
			// used for the sprite pick instead.
			a_18 = new short[69][];
			a_19 = new byte[69];
			b_7 = new int[69];
			DataInputStream dis = Platform.a_3(1441802);
			try {
				for (int index = 1; index < 69; index++) {
					b_7[index] = dis.readInt();
				}
				dis.close();
			} catch (IOException ex) {
			}
			Platform.a(4);
			GameWorld.loadLevelAssets();
			a_15[1] = 80;
			return;
		}
		if (a_15[1] == 80) {
			a_15[1] = 100;
			c(2);
		}
	}

	/**
	 * A state of 0 means "show screen", and any other value is entered through c().
	 */
	private static final void queueTransition(int state, int screen) {
		a_15[4] = state;
		a_15[5] = screen;
		a_15[1] = 0;
		c(17);
	}

	/**
	 * The first tick only marks the transition as started. The switch and the option save happen
	 * on the next tick.
	 */
	private static final void updateTransition() {
		if (a_15[1] == 0) {
			a_15[1] = 50;
			return;
		}
		if (a_15[4] == 0) {
			d(a_15[5]);
		} else {
			c(a_15[4]);
		}
		saveOptions();
	}

	private static final void updateSoundToggle() {
		if (screens != null && screens[5] != null) {
			// The sound toggle has two positions, so any nonzero volume shows as on.
			int volume = Math.min(Platform.d(), 1);
			screens[5].e(3, volume);
			screens[4].e(3, volume);
		}
	}

	private static final void saveOptions() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(Platform.d());
			// The language is stored only when there is more than one, and loadOptions reads it
			// under the same check.
			if (Platform.a_5().length > 1) {
				dos.writeInt(Platform.b());
			}
		} catch (Exception ex) {
		}
		Platform.a(true);
		Platform.a("s", baos.toByteArray());
		a_15[3] = 0;
		// Saving is switched on just for the write above and then follows saveDisabled.
		Platform.a(!saveDisabled);
	}

	private static final void loadOptions() {
		byte data[] = Platform.a("s");
		// The volume defaults to 3 before the record is read, so a missing or broken record leaves
		// sound on.
		Platform.d(3);
		if (data != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				int volume = dis.readInt();
				Platform.d(volume);
				Platform.b(volume);
				if (Platform.a_5().length > 1) {
					Platform.c(dis.readInt());
				}
			} catch (Exception ex) {
			}
			// a_15[2] marks that a choice was made already, which skips the language screen at
			// startup.
			a_15[2] = 1;
		}
		if (Platform.c_4(7) != null) {
			a_15[2] = 1;
		}
	}

	private static void drawLoading(Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, Platform.e(), Platform.a());

		graphics.setColor(0);
		graphics.setFont(loadingFont);
		if (loadingLines == null) {
			loadingLines = wrapText(Platform.a(Platform.a_9(-2), new String[] {
					Platform.a_9(4)
			}), Platform.e() - Platform.e() / 8, loadingFont);
		}

		int y = Platform.a() / 2 - loadingLines.length * loadingFont.getHeight() / 2;

		for (int line = 0; line < loadingLines.length; line++) {
			int x = Platform.e() / 2 - loadingFont.stringWidth(loadingLines[line]) / 2;
			graphics.drawString(loadingLines[line], x, y, Graphics.TOP | Graphics.LEFT);
			y += loadingFont.getHeight();
		}
	}

	/**
	 * Splits text at literal two-character backslash-n sequences, then wraps each part to width
	 * pixels. It breaks at the last space when there is one, and mid-word otherwise. Empty text
	 * gives one empty line.
	 */
	static String[] wrapText(String text, int width, Font font) {
		int lineStart = 0;
		int lineStop = 0;
		int length = text.length();
		Vector lines = new Vector();

		if (text.length() == 0) {
			lines.addElement(text);
		}

		while (lineStop < length) {
			// lines are separated by a literal "\n" sequence
			lineStop = text.indexOf("\\n", lineStart);

			if (lineStop == -1) {
				lineStop = length;
			}

			boolean wrapped = false;
			while (!wrapped) {
				int pos = lineStart;
				int pixelWidth = 0;
				int wsp = -1;
				while (pixelWidth < width && pos < lineStop) {
					char ch = text.charAt(pos);
					pixelWidth += font.charWidth(ch);
					pos++;
					if (ch == ' ') wsp = pos;
				}
				if (pos == lineStop && pixelWidth <= width) wrapped = true;
				else if (wsp != -1) pos = wsp - 1;
				else pos--;

				lines.addElement(text.substring(lineStart, pos));
				// Skips the two separator characters after a finished segment, or the space after
				// a wrapped one.
				if (wrapped && pos < length) pos += 2;
				else if (wsp != -1) pos++;
				lineStart = pos;
			}
		}

		String linesArray[] = new String[lines.size()];

		for (int index = 0; index < linesArray.length; index++) {
			linesArray[index] = (String) lines.elementAt(index);
		}

		return linesArray;
	}

	public final void a(Graphics graphics) {
		try {
			if (showLoading) {
				drawLoading(graphics);
			}
			switch (c_4) {
			case 0:
				if (repaintNeeded) {
					screens[activeScreen].a(graphics, 0, 0);
				}
				break;
			case 1:
				drawProgressBar(graphics);
				break;
			case 2:
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, b_4, a_8);
				// After 3000 ms the second splash image replaces the first. Without it, the
				// loading text is drawn centered.
				if (stateTimer > 3000) {
					if (images[1] != null) {
						graphics.drawImage(images[1], b_4 >> 1, a_8 >> 1, 3);
						break;
					}
					graphics.setColor(0);
					Font font = graphics.getFont();
					String[] lines = Menu.a(loadingText, font, b_4);
					int y = (a_8 >> 1) - (lines.length * font.getHeight() >> 1);
					for (int line = 0; line < lines.length; line++) {
						graphics.drawString(lines[line], b_4 >> 1, y, 17);
						y += font.getHeight();
					}
					break;
				}
				if (images != null && images[0] != null) {
					graphics.drawImage(images[0], b_4 >> 1, a_8 >> 1, 3);
				}
				break;
			case 5:
			case 23:
			case 1000: {
				// The bar counts each loaded resource and each finishing step, so it fills only
				// when both are done. Example: 10 resources out of 20 and 0 steps gives 10 / 32.
				int progress = loadedResources + loadStep;
				int total = totalResources + 12;
				if (c_4 == 23) {
					progress = a_15[1];
					total = 100;
				}
				graphics.setColor(0xFFBB56);
				graphics.fillRect(0, 0, b_4, a_8);
				if (loadTarget == 3) {
					graphics.drawImage(images[3], b_4 >> 1, a_8 >> 1, 3);
				} else if (loadingSprite != null) {
					loadingSprite.draw(graphics, b_4 >> 1, a_8 >> 1);
				}
				final int boxY = a_8 - (a_8 >> 3) - 4;
				graphics.setColor(0xFFFFFF);
				graphics.drawRect(25, boxY, b_4 - 50, 4);
				graphics.setColor(0xFFEEB7);
				// The inner width is b_4 - 51 pixels, scaled by progress / total.
				graphics.fillRect(26, boxY + 1, (b_4 - 50 - 1) * progress / total, 3);
				// Signals the update loop that a frame has been drawn and loading may proceed.
				loadReady = true;
				break;
			}
			case 6:
			case 7:
			case 8:
			case 9:
				if (repaintNeeded) {
					graphics.setColor(0xF7F9E1);
					graphics.fillRect(0, 0, b_4, a_8);
					if (c_4 == 7) {
						GameWorld.renderMenu(graphics, screens[17], sceneTimer);
					} else if (c_4 == 6) {
						GameWorld.renderMenu(graphics, screens[16], sceneTimer);
					} else if (c_4 == 9) {
						GameWorld.renderMenu(graphics, screens[19], sceneTimer);
					}
					repaintNeeded = false;
				}
				break;
			case 13:
			case 22:
				graphics.setColor(0xE8E8E8);
				graphics.fillRect(0, 0, b_4, a_8);
				levelMenu.a_3();
				levelMenu.a(graphics);
				break;
			case 14:
			case 15:
			case 17:
			case 1004:
				break;
			case 16:
				drawBackground(graphics);
				Help.a(graphics);
				break;
			case 18:
				drawBackground(graphics);
				notices.a(graphics);
				break;
			case 20:
				drawItemScreen(graphics);
				break;
			case 21:
				graphics.setColor(0x7DB0C3);
				graphics.fillRect(0, 0, b_4, a_8);
				GameWorld.renderMenu(graphics, screens[21], sceneTimer);
				// This state draws nothing after the scene, so it returns here.
				return;
			case 24:
				drawProgressBar(graphics);
				break;
			case 1001:
				if (repaintNeeded) {
					RunUp.a(graphics);
					repaintNeeded = false;
				}
				break;
			case 1002:
				if (repaintNeeded) {
					Input.a(graphics);
					repaintNeeded = false;
				}
				break;
			default:
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void drawBackground(Graphics graphics) {
		Menu.a(graphics, 0, 0, b_4, a_8, 16746538, 16774535, 10);
	}

	private static final void drawProgressBar(Graphics graphics) {
		int x = (b_4 >> 1) - 21;
		int y = a_8 - 12;
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, b_4, a_8);
		if (a_15[1] <= 100) {
			graphics.setColor(0);
			graphics.drawRect(x, y, 42, 6);
			// At 100 percent the fill is 39 pixels wide inside the 42-pixel frame.
			graphics.fillRect(x + 2, y + 2, 39 * a_15[1] / 100, 3);
		}
	}

	private static final void registerCommands() {
		Platform.a(1, 41, null, 0);
		Platform.a(0, 43, null, 0);
		Platform.a(2, 44, null, 0);
		Platform.a(5, 45, null, 2);
		Platform.a(6, 46, null, 3);
		Platform.a(14, 17, null, 0);
		Platform.a(7, 47, null, 2);
		Platform.a(9, 48, Sprite.loadImage(786451, 0, 1), 2);
		Platform.a(13, 49, null, 2);
		Platform.a(200, 19, null, 0);
		Platform.a(201, 3, null, 0);
		Platform.a(202, 39, null, 0);
		Platform.a(203, 96, null, 2);
		Platform.a(205, 20, null, 0);
	}

	private static final void loadImages() {
		images[0] = Platform.a_7(0x10000);
		images[1] = Platform.a_7(-1);
		images[3] = Platform.a_7(0x10001);
	}

	private static final void buildMainMenus(boolean rebuildOthers) {
		// Screens from 0 to 25 are indexed by the action numbers that menus return.
		if (screens == null) {
			screens = new Menu[26];
		}
		images[3] = Platform.a_7(0x10001);
		screens[2] = new Menu();
		screens[2].a(0, 9, 0);
		screens[2].a(Platform.a_9(4), images[3], 1);
		screens[2].a(0, 0);
		screens[2].a(6, 1);
		String noticeTitle;
		if ((noticeTitle = notices.a_5()) != null) {
			screens[2].a(0, 0, noticeTitle, sprites[2], 111);
		}
		screens[2].a(1, 0, Platform.a_9(5), sprites[10], 102);
		screens[2].a(3, 0, Platform.a_9(7), sprites[3], 11);
		screens[2].a(5, 0, Platform.a_9(8), sprites[13], 5);
		if (Platform.c_4(5) != null) {
			screens[2].a(6, 0, Platform.a_9(31), sprites[2], 104);
		}
		screens[2].a(8, 0, Platform.a_9(14), sprites[0], 22);
		screens[2].b(Platform.e(), Platform.a());
		screens[2].b(0);

		screens[3] = new Menu();
		screens[3].a(1, 1, 3);
		screens[3].a(2, 0);
		screens[3].a(7, 1);
		screens[3].a(0, 1, Platform.a_9(13), -1);
		screens[3].a(Platform.a_9(46), (Image) null, 1);
		screens[3].b(Platform.e(), Platform.a());

		if (screens[4] == null) {
			screens[4] = new Menu();
		}
		c_3();

		screens[5] = new Menu();
		screenExit[5] = 2;
		screens[5].a(0, 8, 0);
		screens[5].a(0, 0);
		screens[5].a(5, 1);
		screens[5].a(Platform.a_9(8), (Image) null, 1);
		addSoundItems(screens[5]);
		if (Platform.a_5().length > 1) {
			screens[5].a(7, 0, Platform.a_9(11), sprites[4], 6);
		}
		screens[5].b(Platform.e(), Platform.a());

		screens[22] = new Menu();
		screens[22].a(1, 3, 0);
		screens[22].a(Platform.a_9(14), (Image) null, 1);
		if (notices.a_5() == null) {
			screens[22].a(0, 1, Platform.a_9(22), -1);
		} else {
			screens[22].a(0, 1, Platform.a_9(23), -1);
		}
		iconImage = Sprite.loadImage(786433, 0, 1);
		Menu about = screens[22];
		(new Image[1])[0] = iconImage;
		about.a(1, 1, null, -1);
		screens[22].a(2, 1, Platform.a_9(24), -1);
		screens[22].a(5, 1);
		screenExit[22] = 2;
		screens[22].b(Platform.e(), Platform.a());
		if (rebuildOthers) {
			buildOtherMenus();
		}
	}

	private static final void buildOtherMenus() {
		if (Platform.a_5().length > 1) {
			String[][] languages = Platform.a_5();
			screens[6] = new Menu();
			screenExit[6] = 5;
			screens[6].a(0, languages.length, 0);
			screens[6].a(0, 0);
			screens[6].a(5, 1);
			screens[6].a(Platform.a_9(11), (Image) null, 1);
			for (int index = 0; index < languages.length; index++) {
				screens[6].a(index, 0, languages[index][0], 101);
			}
			screens[6].b(Platform.e(), Platform.a());
			screens[7] = new Menu();
			screens[7].a(1, languages.length, 0);
			screens[7].a(1, 0);
			screens[7].a(0, 1, Platform.a_9(12), -1);
			screens[7].b(Platform.e(), Platform.a());
		}
		buildResultScreens();
		screens[10] = new Menu();
		screens[10].a(0, 5, 0);
		screens[10].a(Platform.a_9(7), (Image) null, 1);
		screens[10].a(0, 0, Platform.a_9(76), 11);
		screens[10].a(1, 0, Platform.a_9(79), 12);
		screens[10].a(2, 0, Platform.a_9(77), 13);
		screens[10].a(3, 0, Platform.a_9(78), 14);
		screens[10].a(0, 0);
		screens[10].a(5, 1);
		screenExit[10] = 2;
		screens[10].b(Platform.e(), Platform.a());
		screens[10].b(0);
		screens[11] = new Menu();
		screens[11].a(1, 1, 0);
		String text = Platform.a_9(72);
		screens[11].a(0, 1, text, 0);
		screenExit[11] = 2;
		screens[11].a(5, 1);
		screens[11].b(Platform.e(), Platform.a());
		screens[12] = new Menu();
		screens[12].a(1, 1, 0);
		screens[12].a(Platform.a_9(79), (Image) null, 1);
		screens[12].a(0, 1, Platform.a_9(73), 0);
		screenExit[12] = 10;
		screens[12].a(5, 1);
		screens[12].b(Platform.e(), Platform.a());
		screens[13] = new Menu();
		screens[13].a(1, 1, 0);
		screens[13].a(Platform.a_9(77), (Image) null, 1);
		screens[13].a(0, 1, Platform.a_9(74), 0);
		screenExit[13] = 10;
		screens[13].a(5, 1);
		screens[13].b(Platform.e(), Platform.a());
		screens[14] = new Menu();
		screens[14].a(1, 1, 0);
		screens[14].a(Platform.a_9(78), (Image) null, 1);
		screens[14].a(0, 1, Platform.a_9(75), 0);
		screenExit[14] = 10;
		screens[14].a(5, 1);
		screens[14].b(Platform.e(), Platform.a());
		screens[20] = new Menu();
		screens[20].a(1, 1, 3);
		screens[20].a(Platform.a_9(15), (Image) null, 1);
		screens[20].a(0, 1, Platform.a_9(16), 0);
		screenExit[20] = 5;
		screens[20].a(2, 0);
		screens[20].a(7, 1);
		screens[20].b(Platform.e(), Platform.a());
		screens[21] = a(null, Platform.a_9(80));
		screens[21].a(2, 0);
		screens[21].a(7, 1);
		screens[9] = new Menu();
		screens[9].a(1, 3, 3);
		screens[9].a(0, 1, Platform.a_9(65538), -1);
		screens[9].a(5, 1);
		screenExit[9] = 2;
		screens[9].b(Platform.e(), Platform.a());
		screens[24] = new Menu();
		screens[24].a(1, 1, 3);
		screens[24].a(Platform.a_9(10), (Image) null, 1);
		screens[24].a(0, 1, Platform.a_9(103), 0);
		screenExit[24] = 4;
		screens[24].a(2, 0);
		screens[24].a(7, 1);
		screens[24].b(Platform.e(), Platform.a());
		updateSoundToggle();
		Platform.b_4();
	}

	private static void buildResultScreens() {
		screens[18] = a(null, "");
		screens[17] = a(null, Platform.a_9(65541));
		screens[17].a(2, 0);
		screens[17].a(7, 1);
		screens[19] = a(null, Platform.a_9(71));
		screens[16] = a(null, Platform.a_9(16));
		screens[16].a(2, 0);
		screens[16].a(7, 1);
	}

	private static final void addSoundItems(Menu menu) {
		if (menu == null) {
			return;
		}
		String soundStates[] = new String[] {Platform.a_9(35), Platform.a_9(34)};
		menu.a(3, Platform.a_9(36), sprites[8], soundStates, null, 106);
		menu.e(3, Platform.d() == 0 ? 0 : 1);
		// The return-to-play item appears only in the in-play menu, when it was opened from state
		// 1001 or 1002.
		if (screens[4] == menu && (lastState == 1001 || lastState == 1002)) {
			screens[4].a(6, 0, Platform.a_9(9), sprites[12], 113);
		}
		if (screens[4] != menu) {
			menu.a(6, 0, Platform.a_9(15), sprites[11], 20);
		}
	}

	/**
	 * Screen 4 is rebuilt on every state change so that its back item and sound state follow
	 * lastState.
	 */
	public static final void c_3() {
		if (screens != null && screens[4] != null) {
			if (lastState == 0) {
				lastState = returnState;
			}
			screens[4] = new Menu();
			screenExit[4] = 2;
			screens[4].a(0, 8, 0);
			screens[4].a(0, 0);
			screens[4].a(13, 1);
			screens[4].a(Platform.a_9(48), (Image) null, 1);
			if (lastState != 0) {
				screens[4].a(0, 0, Platform.a_9(6), sprites[1], 108);
			}
			addSoundItems(screens[4]);
			screens[4].b(Platform.e(), Platform.a());
			updateSoundToggle();
		}
	}

	private static final void buildBaseMenus() {
		images = new Image[4];
		images[2] = Sprite.loadImage(720920, 0, 1);
		screens = new Menu[26];
		screenExit = new int[26];
		if (Platform.a_5().length > 1) {
			String[][] languages = Platform.a_5();
			screens[0] = new Menu();
			screens[0].a(0, languages.length, 3);
			screens[0].a(0, 0);
			for (int index = 0; index < languages.length; index++) {
				screens[0].a(index, 0, languages[index][0], 100);
			}
			screens[0].a(10);
			screens[0].b(a_17[0], a_17[1], a_17[1]);
			screens[0].b(Platform.e(), Platform.a());
		}

		screens[1] = new Menu();
		screens[1].a(1, 2, 3);
		screens[1].a(2, 0);
		screens[1].a(7, 1);
		Menu splash = screens[1];
		(new Image[1])[0] = images[2];
		splash.a(0, 1, null, -1);
		screens[1].a(1, 1, Platform.a_9(38), -1);
		screens[1].a(1);
		screens[1].b(a_17[0], a_17[1], a_17[1]);
		screens[1].b(Platform.e(), Platform.a());
	}

	private static final void releaseResources() {
		for (int index = 0; index < 69; index++) {
			if (a_19[index] != 0 && a_19[index] != 1) {
				a_19[index] = 0;
				a_18[index] = null;
			}
		}
		GameWorld.numberSprite = null;
	}

	/**
	 * Frees loaded resources, marks the target's set as requested, and switches to loading state
	 * 1000. If nothing is needed, it goes straight to the target.
	 */
	public static void e(int target) {
		Music.a(false);
		releaseResources();
		for (int index = 0; index < 69; index++) {
			// Entries still marked loaded (2) keep their state and are not requested again.
			if (a_19[index] != 2) {
				a_19[index] = 0;
			}
		}
		switch (target) {
		// 22 loads the resources of 13. Both fall through into the shared level set of 20.
		case 22:
		case 13:
			i();
		case 20:
			f_3 = 0;
			a_19[50] = 1;
			a_19[51] = 1;
			a_19[30] = 1;
			a_19[56] = 1;
			a_19[14] = 1;
			a_19[68] = 1;
			a_19[10] = 1;
			a_19[56] = 1;
			a_19[14] = 1;
			a_19[33] = 1;
			a_19[32] = 1;
			a_19[31] = 1;
			a_19[35] = 1;
			a_19[34] = 1;
			break;
		case 1001:
			a_19[2] = 1;
			a_19[56] = 1;
			a_19[14] = 1;
			a_19[6] = 1;
			a_19[5] = 1;
			a_19[51] = 1;
			a_19[36] = 1;
			a_19[37] = 1;
			a_19[41] = 1;
			a_19[25] = 1;
			a_19[47] = 1;
			a_19[53] = 1;
			a_19[54] = 1;
			a_19[39] = 1;
			a_19[41] = 1;
			a_19[42] = 1;
			a_19[38] = 1;
			a_19[30] = 1;
			a_19[57] = 1;
			a_19[58] = 1;
			a_19[48] = 1;
			a_19[49] = 1;
			a_19[50] = 1;
			a_19[61] = 1;
			a_19[63] = 1;
			a_19[62] = 1;
			a_19[18] = 1;
			a_19[46] = 1;
			a_19[43] = 1;
			a_19[45] = 1;
			a_19[28] = 1;
			a_19[12] = 1;
			a_19[3] = 1;
			a_19[15] = 1;
			a_19[1] = 1;
			a_19[7] = 1;
			a_19[52] = 1;
			a_19[68] = 1;
			a_19[13] = 1;
			a_19[33] = 1;
			a_19[32] = 1;
			a_19[31] = 1;
			a_19[35] = 1;
			a_19[34] = 1;
			break;
		case 1002:
			a_19[19] = 1;
			a_19[20] = 1;
			a_19[21] = 1;
			a_19[22] = 1;
			a_19[23] = 1;
			a_19[24] = 1;
			a_19[25] = 1;
			a_19[55] = 1;
			a_19[26] = 1;
			a_19[27] = 1;
			a_19[16] = 1;
			a_19[17] = 1;
			a_19[29] = 1;
			a_19[45] = 1;
			a_19[40] = 1;
			a_19[56] = 1;
			a_19[68] = 1;
			a_19[9] = 1;
			a_19[2] = 1;
			a_19[13] = 1;
			a_19[57] = 1;
			a_19[58] = 1;
			a_19[44] = 1;
			a_19[15] = 1;
			a_19[28] = 1;
			a_19[43] = 1;
			a_19[5] = 1;
			a_19[46] = 1;
			a_19[8] = 1;
			a_19[4] = 1;
			break;
		default:
			break;
		}
		// Each index counts once even when it is marked twice above.
		totalResources = 0;
		for (int index = 0; index < 69; index++) {
			if (a_19[index] == 1) {
				totalResources++;
			}
		}
		loadStep = 0;
		loadedResources = 0;
		loadPhase = 0;
		loadReady = false;
		loadTarget = target;
		if (totalResources == 0) {
			c(loadTarget);
			return;
		}
		c(1000);
	}

	public static int d() {
		switch (loadTarget) {
		case 1001:
			return GameWorld.levelMaps[e_3][0];
		case 1002:
			return GameWorld.levelMaps[e_3][1];
		default:
			return -1;
		}
	}

	/**
	 * Builds a two-line text dialog and fits it across the full screen width.
	 */
	public static Menu a(String title, String text) {
		Menu dialog = new Menu();
		dialog.a(1, 2, 0);
		if (title != null) {
			dialog.a(title, (Image) null, 1);
		}
		dialog.a(1, 1, text, -1);
		dialog.a(2);
		dialog.a(1, 0);
		a(dialog, 0, a_8 >> 2, b_4, a_8 >> 1);
		return dialog;
	}

	public static void d_3() {
		a_22 = new Menu();
		a_22.a(1, 0, 0);
		a_22.a("", (Image) null, 1);
		a_22.a(8);
		a_22.a(0, e_3(), b_4, a_8);
		a_22.b(a_17[1], null, null);
		m_2 = a_17[1].getHeight() + 8 + 2;
		a_22.c_4 = 0;
		l_2 = 0;
		n = 0;
	}

	public static void a_7(String message) {
		a_22.a(message, (Image) null, 1);
		a_22.a(0, e_3(), b_4, a_8);
		a_22.c_4 = 0;
	}

	/**
	 * l_2 drives the message banner: 0 hidden, 1 sliding in, 2 shown, 3 sliding out.
	 */
	public static final void e() {
		n = 0;
		l_2 = 1;
	}

	public static final void f() {
		if (l_2 == 1 || l_2 == 2) {
			l_2 = 3;
		}
	}

	public static final void b(Graphics graphics) {
		// During a slide n runs from 0 to 1020, so n >> 2 gives 0..255. A shown banner draws at
		// 255.
		if (l_2 == 0) {
			return;
		}
		a(graphics, a_22, l_2 != 2 ? n >> 2 : 255);
	}

	public static final int e_3() {
		return a_8 - Platform.c() - m_2;
	}

	public static final void f(int elapsed) {
		switch (l_2) {
		case 0:
			return;
		case 1:
			n += elapsed;
			// The slide-in takes about 1020 ms and then holds the banner shown.
			if (n > 1020) {
				n = 0;
				l_2 = 2;
			}
			break;
		case 2:
			if (n != 0) {
				n += elapsed;
				if (n > 256) {
					n = 0;
				}
			}
			break;
		case 3:
			// The slide-out starts from the current n and ends when it drops below 0, then hides
			// the banner.
			n -= elapsed;
			if (n < 0) {
				n = 0;
				l_2 = 0;
			}
			break;
		default:
			break;
		}
		a_22.a_4(elapsed);
	}

	public static final void a(Graphics graphics, Menu box, int alpha) {
		if (alpha == 0) {
			return;
		}
		int width = box.f_3;
		int height = m_2;
		int left = box.d_4;
		int top = box.e_4 - 4;
		int offset = 0;
		// slide in and out horizontally
		if (alpha != 255) {
			switch (l_2) {
			case 1:
				offset = b_4 - (b_4 * alpha >> 8);
				break;
			case 3:
				offset = -b_4 + (b_4 * alpha >> 8);
				break;
			default:
				break;
			}
		}
		// While n runs from 1 to 256 in the shown state, the height dips to half at n = 128 and is
		// full again at both ends.
		if (l_2 == 2 && n != 0) {
			height = (height >> 1) + (Math.abs(n - 128) * height >> 8);
			alpha = 254;
		}
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(offset + left, top + 1, width, height - 1);
		// The contents are drawn only when fully shown. During a slide, only the frame and the
		// white box are drawn.
		if (alpha == 255) {
			graphics.setClip(0, 0, b_4, a_8);
			box.a(graphics);
		}
		graphics.setColor(0);
		graphics.drawLine(offset + left, top + 1, offset + left + width, top + 1);
		graphics.drawLine(offset + left, top + height - 1, offset + left + width, top + height - 1);
		graphics.drawLine(offset + left, top + 1, offset + left, top + height - 1);
		graphics.drawLine(offset + left + width - 1, top + 1, offset + left + width - 1, top + height - 1);
	}

	public static final void g(int elapsed) {
		// itemMode values: 0 waits 500 ms, 1 is the item list, 2 and 4 are 1000 ms transitions, 3
		// shows item details, and 5 returns to the level menu after 500 ms.
		switch (itemMode) {
		case 0:
			itemTimer += elapsed;
			if (itemTimer > 500) {
				setItemMode(1);
			}
			break;
		case 1:
			itemTimer += elapsed;
			itemMenu.a_4(elapsed);
			break;
		case 2:
			itemTimer += elapsed;
			if (itemTimer > 1000) {
				setItemMode(3);
			}
			itemInfo.a_4(elapsed);
			break;
		case 3:
			itemTimer += elapsed;
			itemInfo.a_4(elapsed);
			break;
		case 4:
			itemTimer += elapsed;
			if (itemTimer > 1000) {
				setItemMode(1);
			}
			itemInfo.a_4(elapsed);
			break;
		case 5:
			itemTimer += elapsed;
			if (itemTimer > 500) {
				c(13);
			}
			break;
		default:
			itemMenu.a_4(elapsed);
			break;
		}
	}

	private static final void drawItemScreen(Graphics graphics) {
		graphics.setColor(0xE8E8E8);
		graphics.fillRect(0, 0, b_4, a_8);
		switch (itemMode) {
		case 2:
			GameWorld.renderMenu(graphics, itemInfo, 1001);
			return;
		case 3:
			GameWorld.renderMenu(graphics, itemInfo, itemTimer);
			return;
		case 4:
			GameWorld.renderMenu(graphics, itemInfo, 10001 - itemTimer);
			return;
		default:
			GameWorld.renderMenu(graphics, itemMenu, 1001);
			return;
		}
	}

	private static final void setItemMode(int mode) {
		if (mode == 3) {
			itemInfo.a_3();
		} else if (mode == 1) {
			itemMenu.a_3();
		}
		itemTimer = 0;
		itemMode = (byte) mode;
	}

	/**
	 * Sets bit 1 << item in j_2 through Input.a and counts one more item taken. The count rises even
	 * for an item number outside 0 to 8.
	 */
	public static final void h(int item) {
		switch (item) {
		case 0:
			j_2 = Input.a(j_2, 1);
			break;
		case 1:
			j_2 = Input.a(j_2, 2);
			break;
		case 2:
			j_2 = Input.a(j_2, 4);
			break;
		case 3:
			j_2 = Input.a(j_2, 8);
			break;
		case 4:
			j_2 = Input.a(j_2, 16);
			break;
		case 5:
			j_2 = Input.a(j_2, 32);
			break;
		case 6:
			j_2 = Input.a(j_2, 64);
			break;
		case 7:
			j_2 = Input.a(j_2, 128);
			break;
		case 8:
			j_2 = Input.a(j_2, 256);
			break;
		default:
			break;
		}
		i_3++;
	}

	private static final int itemTextId(int item) {
		switch (item) {
		case 0:
			return 54;
		case 1:
			return 56;
		case 2:
			return 58;
		case 3:
			return 62;
		case 4:
			return 60;
		case 5:
			return 64;
		case 6:
			return 66;
		case 7:
			return 70;
		case 8:
			return 68;
		default:
			return 0;
		}
	}

	public static final void g() {
		itemMenu = new Menu();
		itemMenu.b = 16776488;
		itemMenu.a(0, 9, 0);
		itemMenu.a(Platform.a_9(52), (Image) null, 1);
		itemMenu.c_4 = 0;
		// Each pair offers its second item only after the first has been taken.
		if (!Input.isPressed(j_2, 1)) {
			itemMenu.a(0, 0, Platform.a_9(53), (Sprite) null, 0);
		} else if (!Input.isPressed(j_2, 128)) {
			itemMenu.a(7, 0, Platform.a_9(69), (Sprite) null, 7);
		}
		if (!Input.isPressed(j_2, 2)) {
			itemMenu.a(1, 0, Platform.a_9(55), (Sprite) null, 1);
		} else if (!Input.isPressed(j_2, 4)) {
			itemMenu.a(2, 0, Platform.a_9(57), (Sprite) null, 2);
		}
		if (!Input.isPressed(j_2, 8)) {
			itemMenu.a(3, 0, Platform.a_9(61), (Sprite) null, 3);
		}
		if (!Input.isPressed(j_2, 16)) {
			itemMenu.a(4, 0, Platform.a_9(59), (Sprite) null, 4);
		}
		itemMenu.a(2);
		itemMenu.b(0);
		a_7(Platform.a_9(itemTextId(itemMenu.h)));
		int half = a_8 >> 1;
		// Example: a_8 = 320 gives half = 160 and top = -80.
		int top = 0 == half ? 0 : 0 - half >> 1;
		a(itemMenu, 0, top, b_4, half);
		itemMenu.a(0, 0);
		itemMenu.a(-1, 1);
		setItemMode(1);
	}

	public static void i(int mode) {
		int previous;
		// b_8 holds 0 for locked, 1 for unlocked but not cleared, and 1 + stars once cleared. So
		// previous is the best star count so far: b_8 = 3 gives 2, and 0 or 1 is clamped to 0.
		if ((previous = b_8[e_3] - 2 + 1) < 0) {
			previous = 0;
		}
		if (mode == 1) {
			byte earned;
			// g_3 takes only the difference between the new and old best, so replaying a level
			// never counts its stars twice.
			if ((earned = GameWorld.scoreTier(GameWorld.sumOddEvents(), GameWorld.oneStarMinimum, GameWorld.sumEvenEvents())) > previous) {
				g_3 -= previous;
				g_3 += earned;
				b_8[e_3] = (byte) (2 + earned - 1);
			}
			// h_4 adds every run's stars, even when the best did not improve.
			h_4 += earned;
			int score = GameWorld.wallHits * 1 + GameWorld.sumOddEvents() * 5 + GameWorld.statA * 10 + GameWorld.statB * 15 + GameWorld.statC * 20 + Input.e * 10;
			if (score > c_6[e_3]) {
				c_6[e_3] = score;
			}
		}
		// unlock the next level
		if (e_3 < b_8.length - 1 && b_8[e_3] >= 2 && b_8[e_3 + 1] == 0) {
			b_8[e_3 + 1] = 1;
			// The selection moves to the next level only when this level has the full value 4 or
			// the star count just improved.
			if (b_8[e_3] >= 4 || b_8[e_3] - 2 + 1 > previous) {
				e_3++;
			}
		}
		k_2 = -1;
		n = 0;
		l_2 = 0;
		// The item screen comes before the level menu whenever enough stars have been collected
		// and items remain.
		if (a_6() && c() <= g_3) {
			e(20);
			return;
		}
		showStartMessage();
		e(13);
	}

	private static final void showStartMessage() {
		if (b_8[1] < 2) {
			if (e_3 != 1) {
				a_7(Platform.a_9(85));
			} else {
				a_7(Platform.a_9(84));
			}
			e();
		}
	}

	/**
	 * Draws a wipe of horizontal bands 5 pixels high (or vertical columns 4 pixels wide for style
	 * 3). progress 0..256 sets how far the wipe has covered the screen.
	 */
	public static final void a(Graphics graphics, int progress, int style) {
		int shape = 0;
		int phase = 0;
		int amplitude = 20;
		int step = 3;
		if (style == 1) {
			step = 2;
			amplitude = 40;
			phase = 256;
		} else if (style == 2) {
			step = 10;
			amplitude = 10;
			phase = 24;
		} else if (style == 3) {
			phase = 43;
			shape = 1;
		} else if (style == 4) {
			step = 2;
			amplitude = 14;
			phase = 18;
		}
		int width = b_4;
		int height = a_8;
		graphics.setColor(0xFFBB56);
		switch (shape) {
		case 0:
			for (int row = 0; row < a_8; row += 5) {
				phase += step;
				graphics.fillRect(0, row, width - (progress * (width + (GameWorld.sin(phase) * amplitude >> 10)) >> 8), 5);
			}
			break;
		case 1:
			for (int column = 0; column < b_4; column += 4) {
				phase++;
				int top = progress * (height + (GameWorld.sin(phase) * 60 >> 10)) >> 8;
				graphics.fillRect(column, top, 4, height - top);
			}
			break;
		default:
			break;
		}
	}

	private static final void setLevelMenuCommands() {
		Platform.b_4();
		if (c_4 == 22) {
			Platform.b(14, 0);
			return;
		}
		Platform.b(9, 0);
		if (b_8[e_3] >= 1) {
			Platform.b(205, 0);
		}
	}

	private static final void updateStartup() {
		int step = a_15[1];
		// Each tick runs one startup step and adds 10, so the steps at 0, 10, ... 90 run in order
		// and 100 ends startup.
		if (step == 0) {
			b_4 = Platform.e();
			a_8 = Platform.a();
		} else if (step == 10) {
			try {
				Sprite.a_6();
			} catch (Exception ex) {
			}
		} else if (step == 20) {
			loadOptions();
			registerCommands();
			notices = Platform.a_14();
		} else if (step == 30) {
			frameImage = Platform.a_7(65539);
			a_17 = new Font[3];
			a_17[0] = Font.getFont(FONT_SPECS[0][0], FONT_SPECS[0][1], FONT_SPECS[0][2]);
			a_17[1] = Font.getFont(FONT_SPECS[1][0], FONT_SPECS[1][1], FONT_SPECS[1][2]);
			a_17[2] = Font.getFont(FONT_SPECS[2][0], FONT_SPECS[2][1], FONT_SPECS[2][2]);
		} else if (step == 40) {
			Menu.a(frameImage);
		} else if (step == 60) {
			Menu.a(a_17[0], a_17[1], a_17[1]);
		} else if (step == 80) {
			buildBaseMenus();
		} else if (step == 90) {
			d_3();
		}
		a_15[1] += 10;
		if (a_15[1] >= 100) {
			// With several languages and no saved choice, the language list comes first.
			if (Platform.a_5().length > 1 && a_15[2] == 0) {
				d(0);
				return;
			}
			if (notices.a(2)) {
				saveDisabled = true;
				c(18);
				a_15[6] = 0;
				a_15[7] = 1;
				return;
			}
			if (!skipSplash) {
				d(1);
				return;
			}
			c(1);
		}
	}

	/**
	 * Only x and width are used. The menu always spans the full height.
	 */
	public static void a(Menu menu, int x, int y, int width, int height) {
		menu.a(x, 0, width, a_8);
	}

	private static void updateScroll(int delta) {
		if (scrollStep > 0 && scrollPos < scrollGoal) {
			scrollPos += scrollStep * delta;
			if (scrollPos > scrollGoal)
				scrollPos = scrollGoal;
		} else if (scrollStep < 0 && scrollPos > scrollGoal) {
			scrollPos += scrollStep * delta;
			if (scrollPos < scrollGoal)
				scrollPos = scrollGoal;
		}
		j(delta * 3);
	}

	/**
	 * Example: cardWidth 120, b_4 176 and level 1 give (0 - 28) << 8 = -7168. The step is the
	 * distance divided by the time, in fixed point per ms.
	 */
	private static final void setScrollTarget(int time, int level) {
		// positions are fixed point with 8 fractional bits
		scrollGoal = (level - 1) / 3 * (cardWidth + 16) - (b_4 - cardWidth) / 2 << 8;
		scrollStep = (scrollGoal - scrollPos) / time;
	}

	public static final void h() {
		a_25 = new String[17];
		int last = 0;
		int levelIndex = 1;
		String dataString;
		// level names are separated by '|'
		if ((dataString = Platform.a_9(65540)) != null) {
			int pos;
			for (pos = 0; pos != dataString.length(); pos++) {
				if (dataString.charAt(pos) == '|') {
					if (levelIndex < a_25.length) {
						a_25[levelIndex] = dataString.substring(last, pos);
					}
					levelIndex++;
					last = pos + 1;
				}
			}
			if (levelIndex < a_25.length) {
				a_25[levelIndex] = dataString.substring(last, pos);
			}
		}
	}

	public static final void i() {
		// Example: b_4 = 176 gives 149, clamped to 120. b_4 = 100 gives 85.
		cardWidth = Math.min(Math.max(b_4 * 85 / 100, 80), 120);
		Math.min(Math.max(a_8 * 90 / 100, 100), 120);
	}

	public static void j(int delta) {
		// animTime stays within 0..8000 by wrapping.
		animTime += delta;
		if (animTime > 8000) {
			animTime -= 8000;
		}
	}

	private static boolean isDone() {
		return false;
	}
}
