/*
 * Runs a mobile game's menus, scenes, loading and level flow as one state machine on a LoopCanvas.
 * handleInput turns key events into keyBits or forwards them to the active menu. tick applies any
 * pending state change, then any pending screen, then the update for the current state, and render
 * draws that state. States are never switched directly: requestState, showScreen, loadState and
 * queueTransition only set nextState or requestedScreen, and the change takes effect at the start
 * of the next tick. loadState marks the sprite slots a target needs and routes through loading
 * state 1000, which loads one slot per tick before finishLoad switches to the target. Progress
 * lives in static fields and is written to record "g" whenever level select is entered, while
 * volume and language go to record "s".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static and shared by every method. Only repaintNeeded and showLoading belong
 * to the instance. State 1000 loads resources, 1001 hands its frames to RunUp and 1002 to Input,
 * and state 0 shows the menu in screens[activeScreen].
 */
public class DCCrashers extends LoopCanvas {
	public static int screenHeight;
	public static int screenWidth;
	private static Image frameImage;
	private static Image iconImage;
	private static String loadingText;
	private static Image[] images;
	public static boolean cheatsEnabled = false;
	/**
	 * Counts how many entries of cheatCode have matched in a row. It drops back to 0 on any
	 * mismatch and after a full match.
	 */
	private static int cheatIndex;
	/**
	 * Compared against the raw key value passed to handleInput, not the digit code from
	 * Platform.toDigitKey.
	 */
	private static byte[] cheatCode = {
			50, 54, 56, 50, 55, 50, 56, 52, 50
	};
	/**
	 * Target of the pending state change. changeState consumes it at the start of a tick and sets
	 * it to -1, which means nothing is pending.
	 */
	private static int nextState;
	public static int state;
	/**
	 * Set by changeState to the state being left. Action 108 returns to it, and it decides whether
	 * music restarts and whether screen 4 offers a resume item.
	 */
	private static int lastState;
	/**
	 * Play state (1001 or 1002) saved when screen 24 opens from play, so that choosing to stay can
	 * restore lastState.
	 */
	private static int returnState;
	/**
	 * Sprite slot index the loading state is working on. Phase 0 is the setup step, and 1 to 68
	 * are sprite slots.
	 */
	private static int loadPhase;
	/**
	 * loadedResources counts requested slots loaded so far, and totalResources is the number of
	 * slots loadState marked with 1.
	 */
	private static int loadedResources;
	private static int totalResources;
	/**
	 * Set by render in the loading states, so loading starts only after one frame of the loading
	 * screen has been drawn.
	 */
	private static boolean loadReady;
	private static int loadTarget;
	/**
	 * Counts finishLoad calls from 0 up to 12. Single-step targets jump straight to 12, while 1001
	 * and 1002 spread their loading over 12 calls.
	 */
	private static int loadStep;
	/**
	 * When set, the state stored in flowState[6] is entered through loadState after a notice, not
	 * through requestState.
	 */
	private static boolean loadAfterNotice;
	/**
	 * Menus indexed by screen number, 26 in all. screenExit gives the screen that a back action
	 * (command 5) returns to.
	 */
	private static Menu[] screens;
	private static int[] screenExit;
	/**
	 * Screen waiting for activateScreen, or -1 when no screen is pending.
	 */
	private static int requestedScreen;
	private static int activeScreen = -1;
	private static Sprite[] sprites;
	/**
	 * Key bits: digit 4 sets 1, 6 sets 2, 2 sets 4, 8 sets 8, and 5 sets 0x10. Many states only
	 * test whether any bit is set to detect a key press.
	 */
	public static int keyBits;
	private static Notices notices;
	private static int stateTimer;
	/**
	 * [0] music flag (1 asks for music, 2 once it started), [1] staged progress 0 to 100, [2]
	 * language chosen, [3] options changed, [4] and [5] transition state and screen, [6] and [7]
	 * state and screen after a notice, [8] highlighted language.
	 */
	public static int[] flowState = new int[9];
	/**
	 * Set when a notice returns result 4, or at startup when notice 2 opens. While set, saveGame
	 * writes nothing and Platform saving is turned off after saveOptions.
	 */
	private static boolean saveDisabled;
	private boolean repaintNeeded;
	/**
	 * Collects elapsed milliseconds. Frame-based states update only once more than 20 ms have
	 * built up and are then given at most 200 ms.
	 */
	private static int frameTime;
	/**
	 * Rows of Font.getFont arguments (face, style, size). 32 is the proportional face, 0 the plain
	 * style, and sizes 16, 0 and 8 are large, medium and small.
	 */
	private static final int[][] FONT_SPECS = {{32, 0, 16}, {32, 0, 0}, {32, 0, 8}};
	public static Font[] fonts;
	/**
	 * The 69 sprite slots. spriteOffsets holds each slot's data offset, read for slots 1 to 68
	 * during loading, and spriteStatus tracks the load state of each slot.
	 */
	public static short[][] spriteTable;
	public static byte[] spriteStatus;
	public static int[] spriteOffsets;
	/**
	 * Level number from 1 to 16. Index 0 of the level arrays is not used.
	 */
	public static int currentLevel;
	/**
	 * Counts up to 512 ms on entering level select. Until it gets there the level menu is neither
	 * ticked nor given selections.
	 */
	public static int menuIntroTime;
	public static boolean cheatsBlocked;
	public static boolean keepView;
	public static boolean e_4;
	public static boolean f_4;
	/**
	 * 17 entries, one per level, with entry 0 unused. The values are explained in finishLevel.
	 */
	public static byte[] levelStates;
	public static int[] bestScores;
	/**
	 * Sum of the best star counts over all levels. 48, which is 16 levels of 3 stars, picks result
	 * scene 9 in goToResult.
	 */
	public static int totalStars;
	/**
	 * Adds the stars of every finished run, so unlike totalStars it can exceed a level's best.
	 */
	public static int sessionStars;
	/**
	 * Written first to record "g" and set to 1 by resetSave.
	 */
	public static byte a_20;
	private static int sceneTimer;
	public static int itemsTaken;
	public static int itemBits;
	/**
	 * When set, the next entry into state 0 rebuilds the main menus.
	 */
	public static boolean rebuildMenus;
	private boolean showLoading;
	/**
	 * Loading text wrapped once on first draw and reused by every later frame.
	 */
	private static String[] loadingLines;
	private static Font loadingFont;
	/**
	 * Left false, so startup shows splash screen 1 before loading.
	 */
	private static boolean skipSplash = false;
	private static Menu itemMenu;
	/**
	 * Item screen phase: 0 waits 500 ms, 1 shows the list, 2 and 4 are timed views of the info
	 * dialog, 3 shows the info dialog, and 5 waits 500 ms and then leaves for level select.
	 */
	private static byte itemMode;
	private static int itemTimer;
	private static Menu itemInfo;
	/**
	 * -1 means stopped. The level-select tick advances it only while it is positive.
	 */
	public static int levelMenuTimer = -1;
	public static int bannerState;
	public static int bannerHeight = 0;
	public static int bannerTime;
	public static Menu banner;
	/**
	 * 33 flags kept in record "g" and cleared by resetSave.
	 */
	public static boolean[] a_23;
	private static Sprite[] loadingSprites;
	private static Sprite loadingSprite;
	public static String[] levelNames;
	/**
	 * Level-select scroll position, goal and per-ms step, in fixed point with 8 fractional bits.
	 */
	private static int scrollPos;
	private static int scrollStep;
	private static int scrollGoal;
	private static int cardWidth;
	private static Menu levelMenu;
	/**
	 * Animation clock advanced by updateScroll, which wraps it at 8000.
	 */
	private static int animTime;

	/**
	 * finishLevel and main-menu action 102 compare this against totalStars to decide whether to
	 * load the item screen (state 20).
	 */
	public static final int starsForNextItem() {
		// Required stars for the item screen, by items already taken (itemsTaken). For example,
		// itemsTaken = 0 gives 1 * 48 / 6 - 3 = 5, and itemsTaken = 5 gives 6 * 8 - 3 = 45.
		return (itemsTaken + 1) * 48 / 6 - 3;
	}

	public static final boolean hasItemsLeft() {
		// True while at most six items have been taken, so the item screen is offered only while
		// itemsTaken is 0 to 5.
		if (itemsTaken <= 5) {
			return true;
		}
		return false;
	}

	public final Menu newMenu() {
		return new Menu();
	}

	/**
	 * type 0 is a key press and type 1 a release. type 3 carries, in key, a command id registered
	 * in registerCommands. Each case handles the key for the current state.
	 */
	public final void handleInput(int key, int type) {
		// Digit form of the key, used for the KEY_NUM comparisons. The cheat sequence and the
		// command ids use the raw key instead.
		int keyCode = Platform.toDigitKey(key);
		switch (state) {
		case 0:
			// The sequence is checked only for presses while the main menu (screen 2) is showing.
			if (activeScreen == 2 && type == 0) {
				if (key == cheatCode[cheatIndex]) {
					cheatIndex++;
					if (cheatIndex == cheatCode.length) {
						cheatIndex = 0;
						cheatsEnabled = true;
						// The completed sequence sets cheatsEnabled for the rest of the session.
						// While cheatsEnabled is set, saveGame stores nothing.
						showScreen(9);
					}
				} else {
					cheatIndex = 0;
				}
			}
			// Any key in menu state moves the music flag from 0 to 1, so tick starts menu music
			// again after a system event cleared it.
			if (flowState[0] == 0) {
				flowState[0] = 1;
			}
			if (activeScreen != -1) {
				screens[activeScreen].handleKey(key, type);
				return;
			}
			break;
		case 1:
			return;
		case 2:
			// Digit 5 or star sets the fire bit. The splash update in tick treats any set bit as a
			// request to skip ahead.
			if (type == 0 && (keyCode == KEY_NUM5 || keyCode == KEY_STAR)) {
				keyBits |= 0x10;
				return;
			}
			break;
		case 3:
			// Command 14 and digit 5 both set the fire bit here. Only digit 5 returns early.
			if (type == 3 && key == 14) {
				keyBits |= 0x10;
			}
			if (type == 0 && keyCode == KEY_NUM5) {
				keyBits |= 0x10;
				return;
			}
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			// In scenes 6 to 9, command 7 sets bit 1 while commands 1 and 2 set fire. tick then
			// decides: in state 6 fire resets the save before going to the main menu, and in
			// states 7 and 9 fire calls finishLevel(3) while any other bit returns to state 6.
			if (type == 3 && key == 7) {
				keyBits |= 1;
				return;
			}
			if (type == 3 && key == 2) {
				keyBits |= 0x10;
				return;
			}
			if (type == 3 && key == 1) {
				keyBits |= 0x10;
				return;
			}
			// Scene states 6, 7, 8 and 9 use menus 16, 17, 18 and 19.
			if (state == 6) {
				screens[16].handleKey(key, type);
			} else if (state == 7) {
				screens[17].handleKey(key, type);
			} else if (state == 9) {
				screens[19].handleKey(key, type);
			} else {
				screens[18].handleKey(key, type);
			}
			if (type == 0 && keyCode == KEY_NUM5) {
				keyBits |= 0x10;
				return;
			}
			break;
		case 13:
			// The level menu sees every key first. Presses then return early, so only releases and
			// commands reach the end of the switch.
			levelMenu.handleKey(key, type);
			if (type == 0) {
				switch (keyCode) {
				case KEY_STAR:
					// cheat: clear the selected level
					if (cheatsEnabled && levelStates[currentLevel] < 2) {
						levelStates[currentLevel] = 4;
						totalStars += 3;
						sessionStars += 3;
						// 17 is the size of levelStates, so clearing level 16 unlocks nothing.
						if (currentLevel + 1 != 17) {
							levelStates[currentLevel + 1] = 1;
						}
						// Reloading state 13 rebuilds levelMenu, so the newly unlocked level is no
						// longer disabled.
						loadState(13);
					}
					break;
				// 55 is the value of KEY_NUM7.
				case 55:
					if (cheatsEnabled) {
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
			Help.handleKey(key, type);
			return;
		case 17:
			return;
		case 18:
			notices.handleKey(key, type);
			break;
		case 20:
			// Only the current item menu or info dialog gets the key. Modes 0, 2, 4 and 5 ignore
			// it.
			if (itemMode == 1) {
				itemMenu.handleKey(key, type);
			} else if (itemMode == 3) {
				itemInfo.handleKey(key, type);
			}
			if (type == 0 && keyCode == KEY_NUM5) {
				if (itemMode == 3) {
					Platform.clearCommands();
					// Confirming in info mode takes the shown item, queues the banner message and
					// reloads level select, which saves the new item through saveGame.
					takeItem(itemMenu.selected);
					showStartMessage();
					loadState(13);
				} else if (itemMode == 1) {
					// Opens the description of the highlighted item as a dialog with a back
					// command (5) and a take command (201).
					itemInfo = createMenu(null, Platform.text(itemTextId(itemMenu.selected)));
					itemInfo.setOption(5, 1);
					itemInfo.setOption(201, 0);
					setItemMode(3);
				}
			}
			if (type == 3) {
				if (key == 0) {
					if (itemMode == 1) {
						itemInfo = createMenu(null, Platform.text(itemTextId(itemMenu.selected)));
						itemInfo.setOption(5, 1);
						itemInfo.setOption(201, 0);
						setItemMode(3);
					}
				} else if (key == 201) {
					// Command 201 takes the item like digit 5 does, but without calling
					// showStartMessage.
					if (itemMode == 3) {
						Platform.clearCommands();
						takeItem(itemMenu.selected);
						loadState(13);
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
				keyBits |= 0x10;
				return;
			}
			// Command 7 sets a bit other than fire, so tick returns to level select instead of
			// replaying through loadState(1001).
			if (type == 3 && key == 7) {
				keyBits |= 8;
				return;
			}
			if (type == 0 && keyCode == KEY_NUM5) {
				keyBits |= 0x10;
			}
			// The replay scene menu gets every key, after the fire and back bits are set.
			screens[21].handleKey(key, type);
			return;
		case 22:
			if (type == 3 && key == 14) {
				keyBits |= 0x10;
			}
			if (type == 0 && keyCode == KEY_NUM5) {
				keyBits |= 0x10;
			}
			// Command 9 opens screen 4 from this state.
			if (type == 3 && key == 9) {
				showScreen(4);
				return;
			}
			break;
		case 24:
			return;
		case 1001:
			// Keys go to the lost dialog in RunUp state 2, or to GameWorld.menu in RunUp state 5.
			if (RunUp.state == 2) {
				RunUp.lostDialog.handleKey(key, type);
			} else if (GameWorld.menu != null && RunUp.state == 5) {
				GameWorld.menu.handleKey(key, type);
			}
			if (type == 0) {
				switch (keyCode) {
				case KEY_STAR:
					// Sets both run-up power fields to RunUp.maxPower and moves RunUp to state 3,
					// unless cheatsBlocked is set.
					if (cheatsEnabled && !cheatsBlocked) {
						hideBanner();
						Input.runUpPower = GameWorld.runUpPower = RunUp.maxPower;
						RunUp.state = 3;
					}
					break;
				case KEY_NUM2:
					keyBits |= 4;
					break;
				case KEY_NUM4:
					keyBits |= 1;
					break;
				case KEY_NUM5:
					keyBits |= 0x10;
					RunUp.fireHeld = true;
					break;
				case KEY_NUM6:
					keyBits |= 2;
					break;
				case KEY_NUM8:
					keyBits |= 8;
					break;
				default:
					break;
				}
			}
			// Releases clear the bits that presses set, so direction and fire bits stay on while
			// the key is held.
			if (type == 1) {
				switch (keyCode) {
				case KEY_NUM2:
					keyBits &= ~4;
					break;
				case KEY_NUM4:
					keyBits &= ~1;
					break;
				case KEY_NUM5:
					keyBits &= ~0x10;
					RunUp.fireHeld = false;
					break;
				case KEY_NUM6:
					keyBits &= ~2;
					break;
				case KEY_NUM8:
					keyBits &= ~8;
					break;
				default:
					break;
				}
			}
			// With the lost dialog showing, command 202 restarts the run and commands 203 and 13
			// go back to level select. Other keys skip the command 9 check below.
			if (RunUp.state == 2) {
				if (type == 3 && key == 202) {
					Platform.clearCommands();
					Platform.showCommand(9, 0);
					RunUp.start();
					// The fire bit is cleared so the press that chose restart does not count as
					// fire in the new run.
					keyBits &= ~0x10;
					return;
				}
				if (type == 3 && (key == 203 || key == 13)) {
					Platform.clearCommands();
					Platform.showCommand(9, 0);
					loadState(13);
					return;
				}
				break;
			}
			// In RunUp state 5 key 1 sets fire, and key 5 resets the tick counters and refreshes
			// GameWorld.menu. These keys are checked whatever the event type.
			if (RunUp.state == 5) {
				if (key == 1) {
					RunUp.fireHeld = true;
				}
				if (key == 5) {
					GameWorld.totalTicks = 0;
					GameWorld.elapsedTicks = 0;
					GameWorld.menu.update();
					RunUp.state = 5;
					return;
				}
				break;
			}
			if (type == 3 && key == 9) {
				showScreen(4);
				return;
			}
			break;
		case 1002:
			// GameWorld.menu gets keys only while Input is in state 3.
			if (GameWorld.menu != null && Input.state == 3) {
				GameWorld.menu.handleKey(key, type);
			}
			// In Input state 6, command 202 loads state 1001 again and commands 203 and 13 return
			// to level select.
			if (Input.state == 6) {
				if (type == 3 && key == 202) {
					Platform.clearCommands();
					Platform.showCommand(9, 0);
					loadState(1001);
					keyBits &= ~0x10;
				} else if (type == 3 && (key == 203 || key == 13)) {
					Platform.clearCommands();
					Platform.showCommand(9, 0);
					loadState(13);
				}
			} else if (type == 3) {
				if (key == 9) {
					showScreen(4);
				}
				// Command 1 in Input state 3 or 7 sets Input back to state 3 with fire held.
				if ((Input.state == 3 || Input.state == 7) && key == 1) {
					Input.state = 3;
					Input.fireHeld = true;
				}
			}
			if (type == 0) {
				switch (keyCode) {
				case KEY_STAR:
					if (cheatsEnabled && !cheatsBlocked) {
						hideBanner();
						// Counts event 7 once for each event returned by sumEvenEvents, then moves
						// Input to state 2, unless cheatsBlocked is set.
						int count = GameWorld.sumEvenEvents();
						for (int step = 0; step < count; step++) {
							GameWorld.countEvent(7, 1);
						}
						Input.state = 2;
					}
					break;
				case KEY_NUM2:
					keyBits |= 4;
					break;
				case KEY_NUM4:
					keyBits |= 1;
					break;
				case KEY_NUM5:
					keyBits |= 0x10;
					// Digit 5 also moves Input from state 7 to 3, or in state 6 loads state 1001
					// just as command 202 does.
					if (Input.state == 7) {
						Input.state = 3;
					} else if (Input.state == 6) {
						Platform.clearCommands();
						Platform.showCommand(9, 0);
						loadState(1001);
						keyBits &= ~0x10;
					}
					Input.fireHeld = true;
					break;
				case KEY_NUM6:
					keyBits |= 2;
					break;
				case KEY_NUM8:
					keyBits |= 8;
					break;
				default:
					break;
				}
			}
			if (type == 1) {
				switch (keyCode) {
				case KEY_NUM2:
					keyBits &= ~4;
					break;
				case KEY_NUM4:
					keyBits &= ~1;
					break;
				case KEY_NUM5:
					keyBits &= ~0x10;
					Input.fireHeld = false;
					break;
				case KEY_NUM6:
					keyBits &= ~2;
					break;
				case KEY_NUM8:
					keyBits &= ~8;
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

	/**
	 * Example: totalStars 47 loads scene 7, and 48 loads scene 9.
	 */
	private static void goToResult() {
		if (totalStars < 48) {
			loadState(7);
			return;
		}
		loadState(9);
	}

	/**
	 * Event 2 restarts the startup steps (state 24). Event 0 clears the music flag and opens
	 * screen 4 from most states, or the main menu from the splash. Event 1 clears held keys. Event
	 * 5 drops loaded sprites and opens notices that return to screen 2.
	 */
	public final void handleSystemEvent(int event) {
		if (event == 2) {
			requestState(24);
		}
		if (event == 0) {
			flowState[0] = 0;
			Menu.heldKey = 0;
			if (state != 1 && state != 1000 && state != 24) {
				// Loading, help, notices and states 14 and 15 are left as they are. Menu state 0
				// keeps its screen.
				if (state != 0 && state != 16 && state != 14 && state != 15 && state != 1 && state != 24 && state != 18 && state != 2) {
					showScreen(4);
				} else if (state == 2) {
					showScreen(2);
				}
			}
		}
		if (event == 1) {
			showLoading = false;
			// && binds tighter than ||, so the music flag is set in notices state 18, or in menu
			// state 0 unless screen 0, 1, 3, 4 or 5 is showing.
			if (state == 0 && activeScreen != 4 && activeScreen != 5 && activeScreen != 1 && activeScreen != 0 && activeScreen != 3 || state == 18) {
				flowState[0] = 1;
			}
			Menu.heldKey = 0;
			keyBits = 0;
		}
		if (event == 5) {
			releaseResources();
			requestState(18);
			flowState[6] = 0;
			flowState[7] = 2;
		}
	}

	/**
	 * Builds the help pages as four pairs of title and text ids, and stops music so help runs
	 * silent.
	 */
	private static void buildHelpMenu() {
		Music.stop(true);
		Platform.clearCommands();
		final String itemsList[] = {
				Platform.text(25), Platform.text(27), Platform.text(29), Platform.text(31)
		};
		final String infoList[] = {
				Platform.text(26), Platform.text(28), Platform.text(30), Platform.text(51)
		};
		Help.open(itemsList, null, infoList, null);
	}

	public final void readClock() {
		System.currentTimeMillis();
	}

	/**
	 * Held keys are not repeated in the play states and level select, because those states track
	 * presses and releases themselves.
	 */
	public final void tick(int elapsed) {
		if (state != 1002 && state != 13 && state != 1004 && state != 1001) {
			LoopCanvas.repeatHeldKey();
		}
		try {
			// changeState must run before activateScreen. A showScreen call sets nextState to 0,
			// and the screen request applies only once state has become 0.
			changeState();
			activateScreen();
			// Menu music starts once the flag is 1 on any screen except 0, 1, 3, 4, 5, 6, 20 and
			// 24. The flag becomes 2 only when Music.play reports success, so a failed start is
			// tried again on the next tick.
			if (state == 0 && activeScreen != 4 && activeScreen != 5 && activeScreen != 1 && activeScreen != 0 && activeScreen != 20
					&& activeScreen != 6 && activeScreen != 24 && activeScreen != 3
					&& flowState[0] == 1 && Music.play(131072, -1, false)) {
				flowState[0] = 2;
			}
			switch (state) {
			case 0:
				// Menus from screen 2 up are throttled to frames of at least 20 ms. Screens 0 and
				// 1 update on every tick.
				if (activeScreen >= 2) {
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
				// A first key pushes stateTimer to 3000, the switch from the first splash image to
				// the second, and a later key to 6000, which ends the splash. Example: a key at
				// 1200 ms jumps to 3000, and another key jumps to 6000.
				if (keyBits != 0) {
					if (stateTimer < 3000) {
						stateTimer = 3000;
					} else {
						stateTimer = 6000;
					}
					keyBits = 0;
				}
				if (stateTimer >= 6000) {
					images[0] = null;
					images[2] = null;
					if (images != null) {
						images[3] = null;
					}
					showScreen(2);
				}
				return;
			case 3: {
				// Leaves for level select once keyBits is nonzero.
				boolean done = isDone();
				if (keyBits != 0) {
					done = true;
				}
				if (done) {
					loadState(13);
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
					// Each scene ticks its own menu, moves the scroll and advances sceneTimer,
					// which render passes to GameWorld.renderMenu.
					if (state == 6) {
						screens[16].tick(frameTime);
					} else if (state == 9) {
						screens[19].tick(frameTime);
					} else if (state == 8) {
						screens[18].tick(frameTime);
					} else {
						screens[17].tick(frameTime);
					}
					updateScroll(frameTime);
					sceneTimer += frameTime;
					if (keyBits != 0) {
						// Scene 8 goes to the result scene, scene 6 to the main menu, and scenes 7
						// and 9 finish the level or return to scene 6. The switch itself is
						// explained in handleInput.
						if (state == 8) {
							goToResult();
						} else if (state != 7 && state != 9) {
							if (state == 6) {
								if ((keyBits & 0x10) != 0) {
									resetSave();
								}
								showScreen(2);
							}
						} else if ((keyBits & 0x10) != 0) {
							finishLevel(3);
						} else {
							requestState(6);
						}
					}
					repaintNeeded = true;
					frameTime = 0;
				}
				return;
			case 13:
				break;
			case 16:
				if (Help.update(elapsed) != 0) {
					showScreen(2);
				}
				return;
			case 17:
				updateTransition();
				return;
			case 18: {
				int result;
				// Notice result 4 turns saving off, and any other result turns it back on. The
				// state that follows comes from flowState[6]: 13 after result 3 goes to the main
				// menu, 17 runs the loading state through a transition, and 0 shows the screen
				// stored in flowState[7].
				if ((result = notices.update(elapsed)) != 0) {
					saveDisabled = result == 4;
					if (result == 3 && flowState[6] == 13) {
						showScreen(2);
						return;
					}
					if (flowState[6] == 17) {
						queueTransition(1, 0);
						return;
					}
					if (flowState[6] == 0) {
						showScreen(flowState[7]);
						return;
					}
					if (loadAfterNotice) {
						loadState(flowState[6]);
						loadAfterNotice = false;
						return;
					}
					requestState(flowState[6]);
				}
				return;
			}
			case 20:
				updateItemScreen(elapsed);
				return;
			case 21:
				sceneTimer += elapsed;
				screens[21].tick(elapsed);
				if (keyBits != 0) {
					if ((keyBits & 0x10) != 0) {
						loadState(1001);
						return;
					}
					requestState(13);
				}
				return;
			case 22:
				// Entering 22 skips the intro delay and falls through to the shared level-select
				// code after the switch.
				menuIntroTime = 512;
				break;
			case 23:
				// Language reload in stages, one per tick: 0 to 25, then registerCommands and 75,
				// then menus rebuilt and 100, then a transition back to screen 5. render shows
				// flowState[1] as progress.
				if (flowState[1] == 100) {
					queueTransition(0, 5);
					return;
				}
				if (flowState[1] == 75) {
					buildMainMenus(true);
					flowState[1] = 100;
					return;
				}
				if (flowState[1] == 25) {
					registerCommands();
					flowState[1] = 75;
					return;
				}
				flowState[1] = 25;
				return;
			case 24:
				updateStartup();
				return;
			case 1000:
				if (loadReady) {
					// One resource is loaded per tick so the progress bar can repaint in between.
					// spriteStatus holds 0 for not needed, 1 for requested and 2 for loaded.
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
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(spriteOffsets[64]), false);
										break;
									case 1:
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(spriteOffsets[65]), false);
										break;
									case 2:
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(spriteOffsets[66]), false);
										break;
									case 3:
										loadingSprites[pick] = new Sprite(Sprite.loadSpriteData(spriteOffsets[67]), false);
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
						// Phase k loads slot k if it was requested. Data still held in spriteTable
						// is reused rather than read again.
						if (spriteStatus[loadPhase] == 1) {
							if (spriteTable[loadPhase] == null) {
								spriteTable[loadPhase] = Sprite.loadSpriteData(spriteOffsets[loadPhase]);
							}
							loadedResources++;
							spriteStatus[loadPhase] = 2;
						}
						if (loadedResources < totalResources) {
							// Skips to the next requested slot. Once every slot is loaded, the
							// next tick fails the outer check and calls finishLoad instead.
							while (loadPhase < 69 && spriteStatus[loadPhase] != 1) {
								loadPhase++;
							}
						}
						return;
					}
					// Called once per tick until loadStep reaches 12, which switches to
					// loadTarget.
					finishLoad(loadStep);
				}
				return;
			case 1001:
				frameTime += elapsed;
				if (frameTime > 20) {
					if (frameTime > 200) {
						frameTime = 200;
					}
					RunUp.update(frameTime);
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
					Input.update(frameTime);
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
				if (menuIntroTime < 512) {
					menuIntroTime += frameTime;
				} else {
					// The intro scroll ends when it reaches its goal or a key is pressed.
					// scrollPos is then snapped to the goal and level select (13) takes over.
					if (state == 22 && (scrollPos == scrollGoal || keyBits != 0)) {
						requestState(13);
						scrollPos = scrollGoal;
					}
					if (state == 13) {
						updateBanner(frameTime);
						// levelMenuTimer counts up only from a positive value and stops at -1 after
						// 15000 ms.
						if (levelMenuTimer > 0) {
							if (levelMenuTimer > 15000) {
								levelMenuTimer = -1;
							} else {
								levelMenuTimer += elapsed;
							}
						}
					}
					int[] ret;
					// levelMenu.tick returns null while nothing was chosen. ret[0] equal to 0
					// means back, which opens screen 4, and any other value picks
					// levelMenu.selected.
					if ((ret = levelMenu.tick(elapsed)) != null) {
						if (ret[0] == 0) {
							showScreen(4);
						} else {
							currentLevel = levelMenu.selected;
							// A level that was already cleared (levelStates >= 2) shows the scene
							// in screen 21 first. Any other level loads the play state directly.
							if (levelStates[currentLevel] >= 2) {
								requestState(21);
							} else {
								loadState(1001);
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
	 * Targets 13 and 22 build the level menu and fall through into the shared code of 20 and 1001.
	 * At step 0 that code loads level data and, except for 1001, makes the number, score and timer
	 * sprites from slots 68, 56 and 14, which loadState requested for those targets.
	 */
	private static void finishLoad(int step) {
		boolean singleStep = true;
		switch (loadTarget) {
		case 13:
		case 22:
			loadLevelNames();
			levelMenu = new Menu();
			levelMenu.setLayout(0, levelNames.length, 0);
			levelMenu.setTitle(Platform.text(65539), null, 1);
			// Adds levels 1 to 16 and disables those still locked (levelStates 0).
			for (int level = 1; level != 17; level++) {
				levelMenu.addItem(level, 0, levelNames[level], level);
				if (levelStates[level] < 1) {
					levelMenu.setDisabled(level, 1);
				}
			}
			levelMenu.setOption(1, 0);
			levelMenu.setOption(9, 1);
			levelMenu.setSize(screenWidth, screenHeight);
			levelMenu.setBounds(0, 0, screenWidth, screenHeight);
			levelMenu.select(currentLevel);
		case 20:
		case 1001:
			if (step == 0) {
				try {
					GameWorld.loadLevel(Platform.openData(458752), 18, false, 4);
					Platform.releaseMemory(4);
				} catch (Exception ex) {
				}
				if (loadTarget != 1001) {
					GameWorld.numberSprite = new Sprite(spriteTable[68], false);
					if (GameWorld.scoreLabel == null || GameWorld.timerLabel == null) {
						GameWorld.scoreLabel = new Sprite(spriteTable[56], false);
						GameWorld.timerLabel = new Sprite(spriteTable[14], false);
					}
				}
			}
			// State 1001 loads over 12 calls of RunUp.load, steps 0 to 11, and the progress bar
			// advances with each call. Targets 20 and 22 finish in one call.
			if (loadTarget == 1001) {
				singleStep = false;
				if (step == 0) {
					Platform.releaseMemory(4);
				}
				RunUp.load(step);
			} else if (loadTarget == 20) {
				buildItemMenu();
			} else if (loadTarget == 22) {
				currentLevel = 1;
				// Example: cardWidth 120 starts at 4 * 136 = 544, shifted to 139264. With
				// screenWidth 176 the goal is -7168, so over 9000 ms the step is (-7168 - 139264)
				// / 9000 = -16 per ms.
				scrollPos = 4 * (cardWidth + 16) << 8;
				setScrollTarget(9000, 1);
			}
			break;
		case 1002:
			singleStep = false;
			Input.load(step);
			break;
		default:
			break;
		}
		if (singleStep) {
			loadStep = 12;
		} else {
			loadStep++;
		}
		// Reaching 12 queues the target state and drops the loading sprite. Progress in render is
		// (loadedResources + loadStep) / (totalResources + 12).
		if (loadStep >= 12) {
			Platform.restartClock();
			nextState = loadTarget;
			loadingSprite = null;
		}
	}

	/**
	 * Only the last request made before the next tick takes effect, because each call overwrites
	 * nextState.
	 */
	public static final void requestState(int state) {
		nextState = state;
	}

	/**
	 * Screens are shown only in menu state 0, so this also requests state 0. The screen is applied
	 * in the same tick, after changeState.
	 */
	public static final void showScreen(int screen) {
		nextState = 0;
		requestedScreen = screen;
	}

	/**
	 * Activates the pending screen and refreshes it. Screen 0 records its highlight so the
	 * language preview runs only on a change. Screens 3, 4 and 5 stop music and set the music flag
	 * to 1.
	 */
	private static final void activateScreen() {
		if (requestedScreen != -1 && state == 0) {
			activeScreen = requestedScreen;
			screens[activeScreen].update();
			requestedScreen = -1;
			if (activeScreen == 0) {
				flowState[8] = screens[activeScreen].selected;
			}
			if (activeScreen != 1 && activeScreen != 0 && (activeScreen == 4 || activeScreen == 5 || activeScreen == 3)) {
				Music.stop(false);
				flowState[0] = 1;
			}
			keyBits = 0;
			Menu.heldKey = 0;
		}
	}

	/**
	 * Switches to nextState, keeps the previous state in lastState and runs the entry work of the
	 * new state. rebuildPauseMenu runs on every switch so that screen 4's resume item matches the
	 * new lastState.
	 */
	private static final void changeState() {
		if (nextState == -1) {
			return;
		}
		keyBits = 0;
		lastState = state;
		state = nextState;
		nextState = -1;
		rebuildPauseMenu();
		switch (state) {
		case 0:
			stateTimer = 0;
			keyBits = 0;
			if (rebuildMenus) {
				buildMainMenus(true);
				rebuildMenus = false;
			}
			// && binds tighter than ||: music restarts after help or state 14, and after notices
			// unless flowState[7] is 1.
			if (lastState == 16 || lastState == 14 || lastState == 18 && flowState[7] != 1) {
				Music.play(131072, -1, false);
			}
			break;
		// Entering 23 stops music and then runs the reset of state 1. Entering 5 clears the
		// progress stage and then runs the reset of 1000.
		case 23:
			Music.stop(false);
		case 1:
			flowState[1] = 0;
			stateTimer = 0;
			keyBits = 0;
			LoopCanvas.instance().readClock();
			Platform.clearCommands();
			break;
		case 2:
			stateTimer = 0;
			keyBits = 0;
			break;
		case 5:
			flowState[1] = 0;
		case 1000:
			keyBits = 0;
			Platform.clearCommands();
			Music.stop(false);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			stateTimer = 0;
			keyBits = 0;
			sceneTimer = 0;
			if (state == 8) {
				screens[18].update();
			} else if (state == 6) {
				screens[16].update();
			} else if (state == 7) {
				screens[17].update();
			} else if (state == 9) {
				screens[19].update();
			}
			break;
		case 13:
			GameWorld.menu = null;
			// Progress is saved on every entry into level select, which is also where each
			// finished run ends up.
			saveGame();
			// GameWorld.levelWon marks a finished run. The loop starts at 1 because index 0 is unused. The
			// result scene comes from GameWorld.lastLevelWon first and otherwise only when every level holds 4.
			if (GameWorld.levelWon) {
				GameWorld.levelWon = false;
				boolean allCleared = true;
				for (int level = 1; level != levelStates.length; level++) {
					if (levelStates[level] < 4) {
						allCleared = false;
					}
				}
				if (GameWorld.lastLevelWon) {
					GameWorld.lastLevelWon = false;
					goToResult();
				} else if (allCleared) {
					loadState(9);
				}
			}
			// Coming from 22 skips the restart, because entering 22 already started the same
			// track.
			if (lastState != 22) {
				Music.play(196608, -1, false);
			}
			setLevelMenuCommands();
			break;
		case 16:
			buildHelpMenu();
			break;
		case 18:
			Music.stop(true);
			Platform.clearCommands();
			break;
		case 20:
			if (itemMode == 3) {
				itemInfo.update();
			} else if (itemMode == 1) {
				itemMenu.update();
			}
			break;
		case 21:
			sceneTimer = 0;
			keyBits = 0;
			screens[21].update();
			break;
		case 22:
			Platform.clearCommands();
			Platform.showCommand(14, 0);
			stateTimer = 0;
			keyBits = 0;
			sceneTimer = 0;
			Music.play(196608, -1, false);
			break;
		case 24:
			flowState[1] = 0;
			break;
		case 1001:
			// Returning to a lost run shows its dialog again. Otherwise only command 9 is offered.
			if (RunUp.state == 2) {
				RunUp.lostDialog.update();
			} else {
				Platform.clearCommands();
				Platform.showCommand(9, 0);
			}
			Music.play(262144, -1, false);
			break;
		case 1002:
			if (Input.state != 2 && Input.state != 3 && Input.state != 7) {
				Platform.clearCommands();
				Platform.showCommand(9, 0);
			} else {
				GameWorld.menu.update();
			}
			Music.play(327680, -1, false);
			break;
		default:
			break;
		}
		frameTime = 0;
		LoopCanvas.instance().readClock();
	}

	/**
	 * Record "g" holds: byte a_20, byte totalStars, int itemsTaken, int itemBits, 17 level bytes,
	 * 17 score ints, 33 booleans and byte currentLevel, which is 129 bytes. loadGame reads the
	 * same order, so both must change together.
	 */
	private static void saveGame() {
		if (!cheatsEnabled && !saveDisabled) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				dos.writeByte(a_20);
				// writeByte keeps only the low 8 bits, and readByte sign-extends. So totalStars and
				// currentLevel keep their value only within -128..127.
				dos.writeByte(totalStars);
				dos.writeInt(itemsTaken);
				dos.writeInt(itemBits);
				for (int index = 0; index < levelStates.length; index++) {
					dos.writeByte(levelStates[index]);
				}
				for (int index = 0; index < bestScores.length; index++) {
					dos.writeInt(bestScores[index]);
				}
				for (int index = 0; index < a_23.length; index++) {
					dos.writeBoolean(a_23[index]);
				}
				dos.writeByte(currentLevel);
				Platform.writeRecord("g", baos.toByteArray());
			} catch (Exception ex) {
				// If writing fails, the record is overwritten with null.
				Platform.writeRecord("g", (byte[]) null);
			}
		}
		Platform.releaseMemory(4);
	}

	/**
	 * Restores a new game: level 1 open and all other levels locked, scores, stars and items
	 * zeroed, and record "g" emptied. sessionStars is left unchanged.
	 */
	private static void resetSave() {
		levelStates[1] = 1;
		bestScores[1] = 0;
		for (int level = 2; level < levelStates.length; level++) {
			levelStates[level] = 0;
			bestScores[level] = 0;
		}
		for (int index = 0; index < a_23.length; index++) {
			a_23[index] = false;
		}
		a_20 = 1;
		totalStars = 0;
		itemsTaken = 0;
		itemBits = 0;
		currentLevel = 1;
		Platform.writeRecord("g", (byte[]) null);
	}

	/**
	 * The array sizes set here also fix how much of record "g" is read. A short or damaged record
	 * throws, leaves loaded false and resets the whole save.
	 */
	private static void loadGame() {
		levelStates = new byte[17];
		bestScores = new int[17];
		a_23 = new boolean[33];
		boolean loaded = false;
		byte data[];
		if ((data = Platform.readRecord("g")) != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				a_20 = dis.readByte();
				totalStars = dis.readByte();
				itemsTaken = dis.readInt();
				itemBits = dis.readInt();
				for (int index = 0; index < levelStates.length; index++) {
					levelStates[index] = dis.readByte();
				}
				for (int index = 0; index < bestScores.length; index++) {
					bestScores[index] = dis.readInt();
				}
				for (int index = 0; index < a_23.length; index++) {
					a_23[index] = dis.readBoolean();
				}
				currentLevel = dis.readByte();
				loaded = true;
			} catch (Exception ex) {
			}
		}
		if (!loaded) {
			resetSave();
		}
		Platform.releaseMemory(4);
	}

	/**
	 * Ticks the active menu and handles its result. When ret[0] is 1, ret[1] is an item action: 1
	 * to 25 opens that screen, and other values start help, notices, loading, sound, language,
	 * play or resume. When ret[0] is 0, ret[1] is a command id such as back (5).
	 */
	private static final void handleScreenResult() {
		int ret[] = screens[activeScreen].tick(LoopCanvas.instance().elapsedMillis());
		int selected;
		// language list: apply the highlighted language immediately
		if (activeScreen == 0 && (selected = screens[0].selected) != flowState[8]) {
			Platform.previewLanguage(0, Platform.languageList()[selected][1]);
			flowState[8] = selected;
		}
		if (state == 0 && activeScreen != 1 && activeScreen != 0 && activeScreen != 6 && activeScreen != 4 && activeScreen != 5
				&& activeScreen != 20 && activeScreen != 3 && activeScreen != 24 && requestedScreen == -1
				&& flowState[0] == 1) {
			Music.play(131072, -1, false);
		}
		if (ret != null) {
			if (ret[0] == 1) {
				int action = ret[1];
				// The new screen starts on its first item.
				if (action > 0 && action < 26) {
					showScreen(action);
					if (screens[action] != null) {
						screens[action].select(0);
					}
				}
				if (action == 104) {
					requestState(16);
				}
				if (action == 111) {
					flowState[6] = 0;
					flowState[7] = 2;
					notices.openWaiting(4);
					requestState(18);
				}
				if (action == 109) {
					requestState(1);
				}
				if (action == 106) {
					Menu screen = screens[activeScreen];
					// Toggle 3 holds 0 for off and 1 for on, and the same value is used as the
					// volume. Marking flowState[3] makes the next transition call saveOptions.
					Platform.applyVolume(screen.toggleValue(3));
					Platform.setVolume(screen.toggleValue(3));
					flowState[3] = 1;
					updateSoundToggle();
				}
				// Language actions exist only with several languages, and in that case every item
				// action also saves the options.
				if (Platform.languageList().length > 1) {
					// Startup language choice: registers the commands and rebuilds the base menus
					// in the new language, then shows notices or splash screen 1.
					if (action == 100) {
						Platform.selectLanguage(screens[0].selected);
						registerCommands();
						buildBaseMenus();
						if (notices.openWaiting(2)) {
							requestState(18);
							flowState[6] = 0;
							flowState[7] = 1;
						} else {
							requestState(0);
							showScreen(1);
						}
					}
					// Language change from the options: the menus are rebuilt through state 23.
					if (action == 101) {
						Platform.selectLanguage(screens[6].selected);
						flowState[1] = 0;
						requestState(23);
					}
					saveOptions();
				}
				if (action == 102) {
					// When a notice must be shown first, flowState[6] records which state to load
					// after it. It stays 0, back to the main menu, only while level 2 is still
					// locked.
					if (notices.openWaiting(3)) {
						loadAfterNotice = true;
						flowState[6] = 0;
						flowState[7] = 2;
						if (levelStates[2] != 0) {
							if (hasItemsLeft() && starsForNextItem() <= totalStars) {
								flowState[6] = 20;
							} else {
								flowState[6] = 13;
							}
						}
						requestState(18);
					} else if (levelStates[2] == 0) {
						currentLevel = 1;
						loadState(22);
					} else if (hasItemsLeft() && starsForNextItem() <= totalStars) {
						loadState(20);
					} else {
						loadState(13);
					}
				}
				// Resume from screen 4 reloads the play state 1001.
				if (action == 113) {
					if (flowState[3] == 1) {
						flowState[4] = 1001;
						queueTransition(lastState, -1);
					}
					loadState(1001);
				}
				// Return to the state before screen 4, through a transition when an option changed
				// so saveOptions runs.
				if (action == 108) {
					if (flowState[3] == 1) {
						queueTransition(lastState, -1);
					} else {
						requestState(lastState);
					}
				}
			}
			if (ret[0] == 0) {
				int action = ret[1];
				if (action == 5) {
					// Screens 4 and 5 use a transition only after an option changed (flowState[3]
					// is 1), so the options are saved on the way out.
					if (activeScreen != 4 && activeScreen != 5 || flowState[3] != 1) {
						showScreen(screenExit[activeScreen]);
					} else {
						queueTransition(0, screenExit[activeScreen]);
					}
					if (activeScreen == 5) {
						Music.play(131072, -1, false);
						flowState[0] = 2;
					}
				}
				// Command 13 goes to the main menu through a transition, except from play, where
				// screen 24 asks first and returnState remembers the play state.
				if (action == 13) {
					bannerState = 0;
					bannerTime = 0;
					if (lastState != 1001 && lastState != 1002) {
						queueTransition(0, 2);
					} else {
						returnState = lastState;
						showScreen(24);
					}
				}
				switch (activeScreen) {
				case 1:
					// On screen 1, action 2 turns sound on, at volume 3 if it was muted, and any
					// other command mutes it. Either way the game then starts loading (state 1).
					if (action == 2) {
						if (Platform.getVolume() == 0) {
							Platform.setVolume(3);
						}
					} else {
						Platform.setVolume(0);
					}
					queueTransition(1, 0);
					return;
				case 2:
					if (action == 6) {
						showScreen(3);
						return;
					}
					break;
				case 3:
					// Action 2 on screen 3 asks the loop to exit. Anything else returns to the
					// main menu.
					if (action == 2) {
						LoopCanvas.instance().exitRequested = true;
						return;
					}
					showScreen(2);
					return;
				case 7:
					if (action == 1) {
						showScreen(5);
					}
					break;
				case 9:
					if (action == 5) {
						showScreen(screenExit[activeScreen]);
						return;
					}
					break;
				case 20:
					if (action == 7) {
						showScreen(screenExit[activeScreen]);
						return;
					}
					// Action 2 on screen 20 wipes the save and returns to the main menu.
					if (action == 2) {
						resetSave();
						showScreen(2);
						return;
					}
					break;
				case 24:
				case 25:
					// Staying (action 7) returns to screen 24's exit screen, 4, and restores
					// lastState so screen 4 gets its resume item again. Action 2 leaves for the
					// main menu.
					if (action == 7) {
						showScreen(screenExit[activeScreen]);
						lastState = returnState;
						rebuildPauseMenu();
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
	 * flowState[1] moves through 0, 25, 50, 75, 80 and 100, one stage per tick, and drawProgressBar
	 * shows the same value as a percentage.
	 */
	private static final void updateLoading(int elapsed) {
		// Runs one stage per tick, so each drawn progress value stays visible for at least one
		// frame.
		if (elapsed > 0) {
			stateTimer += elapsed;
		}
		if (flowState[1] == 0) {
			flowState[1] = 25;
			return;
		}
		if (flowState[1] == 25) {
			loadingText = Platform.text(4);
			// images is allocated by buildBaseMenus in a startup step, so that step must have run
			// before this stage.
			loadImages();
			flowState[0] = 1;
			if (sprites == null) {
				sprites = new Sprite[20];
			}
			flowState[1] = 50;
			return;
		}
		if (flowState[1] == 50) {
			loadGame();
			buildMainMenus(false);
			keyBits = 0;
			flowState[1] = 75;
			return;
		}
		if (flowState[1] == 75) {
			buildOtherMenus();
			spriteTable = new short[69][];
			spriteStatus = new byte[69];
			spriteOffsets = new int[69];
			// Reads offsets for slots 1 to 68 in order. A short stream leaves the rest at 0.
			DataInputStream dis = Platform.openData(1441802);
			try {
				for (int index = 1; index < 69; index++) {
					spriteOffsets[index] = dis.readInt();
				}
				dis.close();
			} catch (IOException ex) {
			}
			Platform.releaseMemory(4);
			GameWorld.loadLevelAssets();
			flowState[1] = 80;
			return;
		}
		// Loading ends by entering the splash state 2.
		if (flowState[1] == 80) {
			flowState[1] = 100;
			requestState(2);
		}
	}

	/**
	 * A state of 0 means "show screen", and any other value is entered through requestState().
	 */
	private static final void queueTransition(int state, int screen) {
		// Entering state 17 draws nothing. updateTransition waits one tick and then applies the
		// target.
		flowState[4] = state;
		flowState[5] = screen;
		flowState[1] = 0;
		requestState(17);
	}

	/**
	 * The first tick only moves flowState[1] from 0 to 50. The second applies the stored target
	 * and saves the options.
	 */
	private static final void updateTransition() {
		if (flowState[1] == 0) {
			flowState[1] = 50;
			return;
		}
		if (flowState[4] == 0) {
			showScreen(flowState[5]);
		} else {
			requestState(flowState[4]);
		}
		saveOptions();
	}

	/**
	 * The toggle shows 0 for muted and 1 for any nonzero volume. Screens 4 and 5 are kept in step.
	 */
	private static final void updateSoundToggle() {
		if (screens != null && screens[5] != null) {
			int volume = Math.min(Platform.getVolume(), 1);
			screens[5].setToggleValue(3, volume);
			screens[4].setToggleValue(3, volume);
		}
	}

	/**
	 * Record "s" holds an int volume followed, only when several languages exist, by an int
	 * language index. loadOptions reads the same layout. Saving is forced on for this write and
	 * then set back to !saveDisabled.
	 */
	private static final void saveOptions() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(Platform.getVolume());
			if (Platform.languageList().length > 1) {
				dos.writeInt(Platform.selectedLanguage());
			}
		} catch (Exception ex) {
		}
		Platform.setSaving(true);
		Platform.writeRecord("s", baos.toByteArray());
		flowState[3] = 0;
		Platform.setSaving(!saveDisabled);
	}

	/**
	 * Volume defaults to 3 before the record is read, so a missing or short record keeps sound on.
	 */
	private static final void loadOptions() {
		byte data[] = Platform.readRecord("s");
		Platform.setVolume(3);
		if (data != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				int volume = dis.readInt();
				Platform.setVolume(volume);
				Platform.applyVolume(volume);
				if (Platform.languageList().length > 1) {
					Platform.selectLanguage(dis.readInt());
				}
			} catch (Exception ex) {
			}
			// flowState[2] marks that a choice was made already, which skips the language screen at
			// startup.
			flowState[2] = 1;
		}
		// Setting 7 also counts as a language already chosen, so startup skips screen 0.
		if (Platform.setting(7) != null) {
			flowState[2] = 1;
		}
	}

	/**
	 * Clears the screen to white and draws the wrapped loading text centred in both directions.
	 * The wrap width is seven eighths of the screen, for example 176 - 22 = 154 pixels.
	 */
	private static void drawLoading(Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, Platform.screenWidth(), Platform.screenHeight());

		graphics.setColor(0);
		graphics.setFont(loadingFont);
		if (loadingLines == null) {
			loadingLines = wrapText(Platform.format(Platform.text(-2), new String[] {
					Platform.text(4)
			}), Platform.screenWidth() - Platform.screenWidth() / 8, loadingFont);
		}

		int y = Platform.screenHeight() / 2 - loadingLines.length * loadingFont.getHeight() / 2;

		for (int line = 0; line < loadingLines.length; line++) {
			int x = Platform.screenWidth() / 2 - loadingFont.stringWidth(loadingLines[line]) / 2;
			graphics.drawString(loadingLines[line], x, y, Graphics.TOP | Graphics.LEFT);
			y += loadingFont.getHeight();
		}
	}

	/**
	 * Splits text at each two-character backslash-n sequence and wraps each part to width pixels
	 * using the font's character widths. An overflowing line breaks at the last space seen, which
	 * is dropped, or without a space one character before the point where the width was reached.
	 * Empty text gives one empty line.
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
				// After a finished part, pos skips the two characters of the separator.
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

	/**
	 * Play, scene and menu states draw only when their tick set repaintNeeded, so ticks under 20
	 * ms do not cause repainting.
	 */
	public final void render(Graphics graphics) {
		try {
			if (showLoading) {
				drawLoading(graphics);
			}
			switch (state) {
			case 0:
				if (repaintNeeded) {
					screens[activeScreen].paintScreen(graphics, 0, 0);
				}
				break;
			case 1:
				drawProgressBar(graphics);
				break;
			case 2:
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// The first 3000 ms show images[0]. After that images[1] is shown, or the wrapped
				// loading text when that image is missing.
				if (stateTimer > 3000) {
					if (images[1] != null) {
						graphics.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						break;
					}
					graphics.setColor(0);
					Font font = graphics.getFont();
					String[] lines = Menu.wrapText(loadingText, font, screenWidth);
					int y = (screenHeight >> 1) - (lines.length * font.getHeight() >> 1);
					for (int line = 0; line < lines.length; line++) {
						graphics.drawString(lines[line], screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
						y += font.getHeight();
					}
					break;
				}
				if (images != null && images[0] != null) {
					graphics.drawImage(images[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 5:
			case 23:
			case 1000: {
				// Example: 7 of 14 slots loaded at loadStep 0 gives 7 / 26. On a 176-pixel screen
				// that fills 125 * 7 / 26 = 33 pixels.
				int progress = loadedResources + loadStep;
				int total = totalResources + 12;
				if (state == 23) {
					progress = flowState[1];
					total = 100;
				}
				graphics.setColor(0xFFBB56);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				if (loadTarget == 3) {
					graphics.drawImage(images[3], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				} else if (loadingSprite != null) {
					loadingSprite.draw(graphics, screenWidth >> 1, screenHeight >> 1);
				}
				final int boxY = screenHeight - (screenHeight >> 3) - 4;
				graphics.setColor(0xFFFFFF);
				graphics.drawRect(25, boxY, screenWidth - 50, 4);
				graphics.setColor(0xFFEEB7);
				// The inner width is screenWidth - 51 pixels, scaled by progress / total.
				graphics.fillRect(26, boxY + 1, (screenWidth - 50 - 1) * progress / total, 3);
				loadReady = true;
				break;
			}
			case 6:
			case 7:
			case 8:
			case 9:
				if (repaintNeeded) {
					// Scene 8 gets only the background fill. The other three scenes draw their
					// menus through GameWorld.renderMenu.
					graphics.setColor(0xF7F9E1);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					if (state == 7) {
						GameWorld.renderMenu(graphics, screens[17], sceneTimer);
					} else if (state == 6) {
						GameWorld.renderMenu(graphics, screens[16], sceneTimer);
					} else if (state == 9) {
						GameWorld.renderMenu(graphics, screens[19], sceneTimer);
					}
					repaintNeeded = false;
				}
				break;
			case 13:
			case 22:
				graphics.setColor(0xE8E8E8);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				levelMenu.update();
				levelMenu.paint(graphics);
				break;
			case 14:
			case 15:
			case 17:
			case 1004:
				break;
			case 16:
				drawBackground(graphics);
				Help.paint(graphics);
				break;
			case 18:
				drawBackground(graphics);
				notices.paint(graphics);
				break;
			case 20:
				drawItemScreen(graphics);
				break;
			case 21:
				graphics.setColor(0x7DB0C3);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				GameWorld.renderMenu(graphics, screens[21], sceneTimer);
				return;
			case 24:
				drawProgressBar(graphics);
				break;
			case 1001:
				if (repaintNeeded) {
					RunUp.paint(graphics);
					repaintNeeded = false;
				}
				break;
			case 1002:
				if (repaintNeeded) {
					Input.paint(graphics);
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
		Menu.fillGradient(graphics, 0, 0, screenWidth, screenHeight, 16746538, 16774535, 10);
	}

	/**
	 * Draws a 42 by 6 box centred 12 pixels above the bottom and fills 39 * flowState[1] / 100
	 * pixels. Example: 50 gives 19.
	 */
	private static final void drawProgressBar(Graphics graphics) {
		int x = (screenWidth >> 1) - 21;
		int y = screenHeight - 12;
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (flowState[1] <= 100) {
			graphics.setColor(0);
			graphics.drawRect(x, y, 42, 6);
			graphics.fillRect(x + 2, y + 2, 39 * flowState[1] / 100, 3);
		}
	}

	/**
	 * The first argument of each call is the command id that handleInput receives with type 3 and
	 * that showCommand shows. The second is a text id.
	 */
	private static final void registerCommands() {
		Platform.registerCommand(1, 41, null, 0);
		Platform.registerCommand(0, 43, null, 0);
		Platform.registerCommand(2, 44, null, 0);
		Platform.registerCommand(5, 45, null, 2);
		Platform.registerCommand(6, 46, null, 3);
		Platform.registerCommand(14, 17, null, 0);
		Platform.registerCommand(7, 47, null, 2);
		Platform.registerCommand(9, 48, Sprite.loadImage(786451, 0, 1), 2);
		Platform.registerCommand(13, 49, null, 2);
		Platform.registerCommand(200, 19, null, 0);
		Platform.registerCommand(201, 3, null, 0);
		Platform.registerCommand(202, 39, null, 0);
		Platform.registerCommand(203, 96, null, 2);
		Platform.registerCommand(205, 20, null, 0);
	}

	private static final void loadImages() {
		images[0] = Platform.loadImage(0x10000);
		images[1] = Platform.loadImage(-1);
		images[3] = Platform.loadImage(0x10001);
	}

	/**
	 * Builds the main menu (2), the exit question (3), screen 4, the options (5) and the about
	 * screen (22). The last addItem argument is the action id that handleScreenResult handles.
	 */
	private static final void buildMainMenus(boolean rebuildOthers) {
		if (screens == null) {
			screens = new Menu[26];
		}
		images[3] = Platform.loadImage(0x10001);
		screens[2] = new Menu();
		screens[2].setLayout(0, 9, 0);
		screens[2].setTitle(Platform.text(4), images[3], 1);
		screens[2].setOption(0, 0);
		screens[2].setOption(6, 1);
		String noticeTitle;
		// The notice item appears only when notices provide a menu title.
		if ((noticeTitle = notices.menuNoticeTitle()) != null) {
			screens[2].addItem(0, 0, noticeTitle, sprites[2], 111);
		}
		screens[2].addItem(1, 0, Platform.text(5), sprites[10], 102);
		screens[2].addItem(3, 0, Platform.text(7), sprites[3], 11);
		screens[2].addItem(5, 0, Platform.text(8), sprites[13], 5);
		if (Platform.setting(5) != null) {
			screens[2].addItem(6, 0, Platform.text(31), sprites[2], 104);
		}
		screens[2].addItem(8, 0, Platform.text(14), sprites[0], 22);
		screens[2].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[2].select(0);

		screens[3] = new Menu();
		screens[3].setLayout(1, 1, 3);
		screens[3].setOption(2, 0);
		screens[3].setOption(7, 1);
		screens[3].addItem(0, 1, Platform.text(13), -1);
		screens[3].setTitle(Platform.text(46), null, 1);
		screens[3].setSize(Platform.screenWidth(), Platform.screenHeight());

		// screens[4] is created only here. rebuildPauseMenu does nothing until it exists and then
		// replaces it on each state change.
		if (screens[4] == null) {
			screens[4] = new Menu();
		}
		rebuildPauseMenu();

		screens[5] = new Menu();
		screenExit[5] = 2;
		screens[5].setLayout(0, 8, 0);
		screens[5].setOption(0, 0);
		screens[5].setOption(5, 1);
		screens[5].setTitle(Platform.text(8), null, 1);
		addSoundItems(screens[5]);
		if (Platform.languageList().length > 1) {
			screens[5].addItem(7, 0, Platform.text(11), sprites[4], 6);
		}
		screens[5].setSize(Platform.screenWidth(), Platform.screenHeight());

		screens[22] = new Menu();
		screens[22].setLayout(1, 3, 0);
		screens[22].setTitle(Platform.text(14), null, 1);
		if (notices.menuNoticeTitle() == null) {
			screens[22].addItem(0, 1, Platform.text(22), -1);
		} else {
			screens[22].addItem(0, 1, Platform.text(23), -1);
		}
		iconImage = Sprite.loadImage(786433, 0, 1);
		Menu about = screens[22];
		(new Image[1])[0] = iconImage;
		about.addItem(1, 1, null, -1);
		screens[22].addItem(2, 1, Platform.text(24), -1);
		screens[22].setOption(5, 1);
		screenExit[22] = 2;
		screens[22].setSize(Platform.screenWidth(), Platform.screenHeight());
		if (rebuildOthers) {
			buildOtherMenus();
		}
	}

	/**
	 * Builds the language menus (6, 7), the scenes, menu 10 with its sub-screens 11 to 14 that
	 * exit back to 10, reset confirmation 20, replay scene 21, and 9 and 24. It also clears the
	 * command bar.
	 */
	private static final void buildOtherMenus() {
		if (Platform.languageList().length > 1) {
			String[][] languages = Platform.languageList();
			screens[6] = new Menu();
			screenExit[6] = 5;
			screens[6].setLayout(0, languages.length, 0);
			screens[6].setOption(0, 0);
			screens[6].setOption(5, 1);
			screens[6].setTitle(Platform.text(11), null, 1);
			for (int index = 0; index < languages.length; index++) {
				screens[6].addItem(index, 0, languages[index][0], 101);
			}
			screens[6].setSize(Platform.screenWidth(), Platform.screenHeight());
			screens[7] = new Menu();
			screens[7].setLayout(1, languages.length, 0);
			screens[7].setOption(1, 0);
			screens[7].addItem(0, 1, Platform.text(12), -1);
			screens[7].setSize(Platform.screenWidth(), Platform.screenHeight());
		}
		buildResultScreens();
		screens[10] = new Menu();
		screens[10].setLayout(0, 5, 0);
		screens[10].setTitle(Platform.text(7), null, 1);
		screens[10].addItem(0, 0, Platform.text(76), 11);
		screens[10].addItem(1, 0, Platform.text(79), 12);
		screens[10].addItem(2, 0, Platform.text(77), 13);
		screens[10].addItem(3, 0, Platform.text(78), 14);
		screens[10].setOption(0, 0);
		screens[10].setOption(5, 1);
		screenExit[10] = 2;
		screens[10].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[10].select(0);
		screens[11] = new Menu();
		screens[11].setLayout(1, 1, 0);
		String text = Platform.text(72);
		screens[11].addItem(0, 1, text, 0);
		screenExit[11] = 2;
		screens[11].setOption(5, 1);
		screens[11].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[12] = new Menu();
		screens[12].setLayout(1, 1, 0);
		screens[12].setTitle(Platform.text(79), null, 1);
		screens[12].addItem(0, 1, Platform.text(73), 0);
		screenExit[12] = 10;
		screens[12].setOption(5, 1);
		screens[12].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[13] = new Menu();
		screens[13].setLayout(1, 1, 0);
		screens[13].setTitle(Platform.text(77), null, 1);
		screens[13].addItem(0, 1, Platform.text(74), 0);
		screenExit[13] = 10;
		screens[13].setOption(5, 1);
		screens[13].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[14] = new Menu();
		screens[14].setLayout(1, 1, 0);
		screens[14].setTitle(Platform.text(78), null, 1);
		screens[14].addItem(0, 1, Platform.text(75), 0);
		screenExit[14] = 10;
		screens[14].setOption(5, 1);
		screens[14].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[20] = new Menu();
		screens[20].setLayout(1, 1, 3);
		screens[20].setTitle(Platform.text(15), null, 1);
		screens[20].addItem(0, 1, Platform.text(16), 0);
		screenExit[20] = 5;
		screens[20].setOption(2, 0);
		screens[20].setOption(7, 1);
		screens[20].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[21] = createMenu(null, Platform.text(80));
		screens[21].setOption(2, 0);
		screens[21].setOption(7, 1);
		screens[9] = new Menu();
		screens[9].setLayout(1, 3, 3);
		screens[9].addItem(0, 1, Platform.text(65538), -1);
		screens[9].setOption(5, 1);
		screenExit[9] = 2;
		screens[9].setSize(Platform.screenWidth(), Platform.screenHeight());
		screens[24] = new Menu();
		screens[24].setLayout(1, 1, 3);
		screens[24].setTitle(Platform.text(10), null, 1);
		screens[24].addItem(0, 1, Platform.text(103), 0);
		screenExit[24] = 4;
		screens[24].setOption(2, 0);
		screens[24].setOption(7, 1);
		screens[24].setSize(Platform.screenWidth(), Platform.screenHeight());
		updateSoundToggle();
		Platform.clearCommands();
	}

	/**
	 * Scene menus 16 to 19 are text dialogs for scene states 6 to 9.
	 */
	private static void buildResultScreens() {
		screens[18] = createMenu(null, "");
		screens[17] = createMenu(null, Platform.text(65541));
		screens[17].setOption(2, 0);
		screens[17].setOption(7, 1);
		screens[19] = createMenu(null, Platform.text(71));
		screens[16] = createMenu(null, Platform.text(16));
		screens[16].setOption(2, 0);
		screens[16].setOption(7, 1);
	}

	/**
	 * Adds sound toggle 3, set from the current volume. Screen 4 also gets the resume item (113)
	 * when reached from play. Every other menu gets the item that opens reset screen 20.
	 */
	private static final void addSoundItems(Menu menu) {
		if (menu == null) {
			return;
		}
		String soundStates[] = new String[] {Platform.text(35), Platform.text(34)};
		menu.addToggle(3, Platform.text(36), sprites[8], soundStates, null, 106);
		menu.setToggleValue(3, Platform.getVolume() == 0 ? 0 : 1);
		if (screens[4] == menu && (lastState == 1001 || lastState == 1002)) {
			screens[4].addItem(6, 0, Platform.text(9), sprites[12], 113);
		}
		if (screens[4] != menu) {
			menu.addItem(6, 0, Platform.text(15), sprites[11], 20);
		}
	}

	/**
	 * Rebuilds screen 4. A lastState of 0 is first replaced by returnState. The return item (108)
	 * is added only when the resulting lastState is not 0.
	 */
	public static final void rebuildPauseMenu() {
		if (screens != null && screens[4] != null) {
			if (lastState == 0) {
				lastState = returnState;
			}
			screens[4] = new Menu();
			screenExit[4] = 2;
			screens[4].setLayout(0, 8, 0);
			screens[4].setOption(0, 0);
			screens[4].setOption(13, 1);
			screens[4].setTitle(Platform.text(48), null, 1);
			if (lastState != 0) {
				screens[4].addItem(0, 0, Platform.text(6), sprites[1], 108);
			}
			addSoundItems(screens[4]);
			screens[4].setSize(Platform.screenWidth(), Platform.screenHeight());
			updateSoundToggle();
		}
	}

	/**
	 * Allocates images, screens and screenExit again, which drops every menu built before.
	 * buildMainMenus and buildOtherMenus must therefore run after each call, as the language path
	 * does through loading or state 23.
	 */
	private static final void buildBaseMenus() {
		images = new Image[4];
		images[2] = Sprite.loadImage(720920, 0, 1);
		screens = new Menu[26];
		screenExit = new int[26];
		if (Platform.languageList().length > 1) {
			String[][] languages = Platform.languageList();
			screens[0] = new Menu();
			screens[0].setLayout(0, languages.length, 3);
			screens[0].setOption(0, 0);
			for (int index = 0; index < languages.length; index++) {
				screens[0].addItem(index, 0, languages[index][0], 100);
			}
			screens[0].setSpacing(10);
			screens[0].setFonts(fonts[0], fonts[1], fonts[1]);
			screens[0].setSize(Platform.screenWidth(), Platform.screenHeight());
		}

		screens[1] = new Menu();
		screens[1].setLayout(1, 2, 3);
		screens[1].setOption(2, 0);
		screens[1].setOption(7, 1);
		Menu splash = screens[1];
		(new Image[1])[0] = images[2];
		splash.addItem(0, 1, null, -1);
		screens[1].addItem(1, 1, Platform.text(38), -1);
		screens[1].setSpacing(1);
		screens[1].setFonts(fonts[0], fonts[1], fonts[1]);
		screens[1].setSize(Platform.screenWidth(), Platform.screenHeight());
	}

	private static final void releaseResources() {
		for (int index = 0; index < 69; index++) {
			// Loaded slots (status 2) are dropped and set back to 0. Requested slots keep their
			// status.
			if (spriteStatus[index] != 0 && spriteStatus[index] != 1) {
				spriteStatus[index] = 0;
				spriteTable[index] = null;
			}
		}
		GameWorld.numberSprite = null;
	}

	/**
	 * After releaseResources every slot ends at status 0, so each load starts from an empty set.
	 * The target then marks the slots it needs with 1. Setting a slot twice counts it once: target
	 * 20 marks 12 slots.
	 */
	public static void loadState(int target) {
		Music.stop(false);
		releaseResources();
		for (int index = 0; index < 69; index++) {
			if (spriteStatus[index] != 2) {
				spriteStatus[index] = 0;
			}
		}
		switch (target) {
		// 22 loads the resources of 13. Both fall through into the shared level set of 20.
		case 22:
		case 13:
			measureLevelCards();
		case 20:
			menuIntroTime = 0;
			spriteStatus[50] = 1;
			spriteStatus[51] = 1;
			spriteStatus[30] = 1;
			spriteStatus[56] = 1;
			spriteStatus[14] = 1;
			spriteStatus[68] = 1;
			spriteStatus[10] = 1;
			spriteStatus[56] = 1;
			spriteStatus[14] = 1;
			spriteStatus[33] = 1;
			spriteStatus[32] = 1;
			spriteStatus[31] = 1;
			spriteStatus[35] = 1;
			spriteStatus[34] = 1;
			break;
		case 1001:
			spriteStatus[2] = 1;
			spriteStatus[56] = 1;
			spriteStatus[14] = 1;
			spriteStatus[6] = 1;
			spriteStatus[5] = 1;
			spriteStatus[51] = 1;
			spriteStatus[36] = 1;
			spriteStatus[37] = 1;
			spriteStatus[41] = 1;
			spriteStatus[25] = 1;
			spriteStatus[47] = 1;
			spriteStatus[53] = 1;
			spriteStatus[54] = 1;
			spriteStatus[39] = 1;
			spriteStatus[41] = 1;
			spriteStatus[42] = 1;
			spriteStatus[38] = 1;
			spriteStatus[30] = 1;
			spriteStatus[57] = 1;
			spriteStatus[58] = 1;
			spriteStatus[48] = 1;
			spriteStatus[49] = 1;
			spriteStatus[50] = 1;
			spriteStatus[61] = 1;
			spriteStatus[63] = 1;
			spriteStatus[62] = 1;
			spriteStatus[18] = 1;
			spriteStatus[46] = 1;
			spriteStatus[43] = 1;
			spriteStatus[45] = 1;
			spriteStatus[28] = 1;
			spriteStatus[12] = 1;
			spriteStatus[3] = 1;
			spriteStatus[15] = 1;
			spriteStatus[1] = 1;
			spriteStatus[7] = 1;
			spriteStatus[52] = 1;
			spriteStatus[68] = 1;
			spriteStatus[13] = 1;
			spriteStatus[33] = 1;
			spriteStatus[32] = 1;
			spriteStatus[31] = 1;
			spriteStatus[35] = 1;
			spriteStatus[34] = 1;
			break;
		case 1002:
			spriteStatus[19] = 1;
			spriteStatus[20] = 1;
			spriteStatus[21] = 1;
			spriteStatus[22] = 1;
			spriteStatus[23] = 1;
			spriteStatus[24] = 1;
			spriteStatus[25] = 1;
			spriteStatus[55] = 1;
			spriteStatus[26] = 1;
			spriteStatus[27] = 1;
			spriteStatus[16] = 1;
			spriteStatus[17] = 1;
			spriteStatus[29] = 1;
			spriteStatus[45] = 1;
			spriteStatus[40] = 1;
			spriteStatus[56] = 1;
			spriteStatus[68] = 1;
			spriteStatus[9] = 1;
			spriteStatus[2] = 1;
			spriteStatus[13] = 1;
			spriteStatus[57] = 1;
			spriteStatus[58] = 1;
			spriteStatus[44] = 1;
			spriteStatus[15] = 1;
			spriteStatus[28] = 1;
			spriteStatus[43] = 1;
			spriteStatus[5] = 1;
			spriteStatus[46] = 1;
			spriteStatus[8] = 1;
			spriteStatus[4] = 1;
			break;
		default:
			break;
		}
		totalResources = 0;
		for (int index = 0; index < 69; index++) {
			if (spriteStatus[index] == 1) {
				totalResources++;
			}
		}
		loadStep = 0;
		loadedResources = 0;
		loadPhase = 0;
		loadReady = false;
		loadTarget = target;
		// A target that needs no slots is entered directly, without the loading state.
		if (totalResources == 0) {
			requestState(loadTarget);
			return;
		}
		requestState(1000);
	}

	/**
	 * Each level has two maps: column 0 for state 1001 and column 1 for state 1002.
	 */
	public static int levelMapToLoad() {
		switch (loadTarget) {
		case 1001:
			return GameWorld.levelMaps[currentLevel][0];
		case 1002:
			return GameWorld.levelMaps[currentLevel][1];
		default:
			return -1;
		}
	}

	/**
	 * Makes a two-row dialog with an optional title and one text item, laid out through
	 * layoutMenu.
	 */
	public static Menu createMenu(String title, String text) {
		Menu dialog = new Menu();
		dialog.setLayout(1, 2, 0);
		if (title != null) {
			dialog.setTitle(title, null, 1);
		}
		dialog.addItem(1, 1, text, -1);
		dialog.setSpacing(2);
		dialog.setOption(1, 0);
		layoutMenu(dialog, 0, screenHeight >> 2, screenWidth, screenHeight >> 1);
		return dialog;
	}

	/**
	 * The banner height is the font height, plus the spacing of 8, plus 2. Example: a 16-pixel
	 * font gives 26.
	 */
	public static void createBanner() {
		banner = new Menu();
		banner.setLayout(1, 0, 0);
		banner.setTitle("", null, 1);
		banner.setSpacing(8);
		banner.setBounds(0, bannerY(), screenWidth, screenHeight);
		banner.setFonts(fonts[1], null, null);
		bannerHeight = fonts[1].getHeight() + 8 + 2;
		banner.scrollOffset = 0;
		bannerState = 0;
		bannerTime = 0;
	}

	/**
	 * Replaces the text, moves the banner back to bannerY and resets its scroll.
	 */
	public static void setBannerText(String message) {
		banner.setTitle(message, null, 1);
		banner.setBounds(0, bannerY(), screenWidth, screenHeight);
		banner.scrollOffset = 0;
	}

	/**
	 * bannerState drives the message banner: 0 hidden, 1 sliding in, 2 shown, 3 sliding out.
	 */
	public static final void showBanner() {
		bannerTime = 0;
		bannerState = 1;
	}

	public static final void hideBanner() {
		if (bannerState == 1 || bannerState == 2) {
			bannerState = 3;
		}
	}

	public static final void drawBanner(Graphics graphics) {
		// During a slide bannerTime runs from 0 to 1020, so bannerTime >> 2 gives 0..255. A shown
		// banner draws at 255.
		if (bannerState == 0) {
			return;
		}
		// Example: bannerTime 512 during a slide gives 128, half way.
		drawBannerBox(graphics, banner, bannerState != 2 ? bannerTime >> 2 : 255);
	}

	public static final int bannerY() {
		return screenHeight - Platform.softKeyBarHeight() - bannerHeight;
	}

	/**
	 * A slide-in takes 1020 ms before the banner is shown. While shown, bannerTime runs only once
	 * set nonzero and resets after 256 ms. A slide-out counts bannerTime down to 0 and then hides
	 * the banner.
	 */
	public static final void updateBanner(int elapsed) {
		switch (bannerState) {
		case 0:
			return;
		case 1:
			bannerTime += elapsed;
			if (bannerTime > 1020) {
				bannerTime = 0;
				bannerState = 2;
			}
			break;
		case 2:
			if (bannerTime != 0) {
				bannerTime += elapsed;
				if (bannerTime > 256) {
					bannerTime = 0;
				}
			}
			break;
		case 3:
			// The slide-out starts from the current bannerTime and ends when it drops below 0, then
			// hides the banner.
			bannerTime -= elapsed;
			if (bannerTime < 0) {
				bannerTime = 0;
				bannerState = 0;
			}
			break;
		default:
			break;
		}
		banner.tick(elapsed);
	}

	/**
	 * Example: sliding in at alpha 128 on a 176-pixel screen gives offset 176 - 88 = 88. Text is
	 * painted only at alpha 255, and the white box and frame are drawn otherwise.
	 */
	public static final void drawBannerBox(Graphics graphics, Menu box, int alpha) {
		if (alpha == 0) {
			return;
		}
		int width = box.menuWidth;
		int height = bannerHeight;
		int left = box.menuX;
		int top = box.menuY - 4;
		int offset = 0;
		// slide in and out horizontally
		if (alpha != 255) {
			switch (bannerState) {
			case 1:
				offset = screenWidth - (screenWidth * alpha >> 8);
				break;
			case 3:
				offset = -screenWidth + (screenWidth * alpha >> 8);
				break;
			default:
				break;
			}
		}
		// While bannerTime runs from 1 to 256 in the shown state, the height dips to half at
		// bannerTime = 128 and is full again at both ends.
		if (bannerState == 2 && bannerTime != 0) {
			// Example: height 26 and bannerTime 1 give 13 + (127 * 26 >> 8) = 25.
			height = (height >> 1) + (Math.abs(bannerTime - 128) * height >> 8);
			alpha = 254;
		}
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(offset + left, top + 1, width, height - 1);
		if (alpha == 255) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			box.paint(graphics);
		}
		graphics.setColor(0);
		graphics.drawLine(offset + left, top + 1, offset + left + width, top + 1);
		graphics.drawLine(offset + left, top + height - 1, offset + left + width, top + height - 1);
		graphics.drawLine(offset + left, top + 1, offset + left, top + height - 1);
		graphics.drawLine(offset + left + width - 1, top + 1, offset + left + width - 1, top + height - 1);
	}

	/**
	 * Modes 0, 2, 4 and 5 are timed, and modes 1 and 3 wait for input.
	 */
	public static final void updateItemScreen(int elapsed) {
		switch (itemMode) {
		case 0:
			itemTimer += elapsed;
			if (itemTimer > 500) {
				setItemMode(1);
			}
			break;
		case 1:
			itemTimer += elapsed;
			itemMenu.tick(elapsed);
			break;
		case 2:
			itemTimer += elapsed;
			if (itemTimer > 1000) {
				setItemMode(3);
			}
			itemInfo.tick(elapsed);
			break;
		case 3:
			itemTimer += elapsed;
			itemInfo.tick(elapsed);
			break;
		case 4:
			itemTimer += elapsed;
			if (itemTimer > 1000) {
				setItemMode(1);
			}
			itemInfo.tick(elapsed);
			break;
		case 5:
			itemTimer += elapsed;
			if (itemTimer > 500) {
				requestState(13);
			}
			break;
		default:
			itemMenu.tick(elapsed);
			break;
		}
	}

	/**
	 * The third argument of renderMenu is a time: modes 2 and 1 pass a fixed 1001, mode 3 passes
	 * itemTimer, and mode 4 passes 10001 - itemTimer.
	 */
	private static final void drawItemScreen(Graphics graphics) {
		graphics.setColor(0xE8E8E8);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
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

	/**
	 * Refreshes the menu about to be shown and restarts itemTimer for the new mode.
	 */
	private static final void setItemMode(int mode) {
		if (mode == 3) {
			itemInfo.update();
		} else if (mode == 1) {
			itemMenu.update();
		}
		itemTimer = 0;
		itemMode = (byte) mode;
	}

	/**
	 * Sets bit 1 << item in itemBits through Input.setBit and counts one more item taken. The count
	 * rises even for an item number outside 0 to 8.
	 */
	public static final void takeItem(int item) {
		switch (item) {
		case 0:
			itemBits = Input.setBit(itemBits, 1);
			break;
		case 1:
			itemBits = Input.setBit(itemBits, 2);
			break;
		case 2:
			itemBits = Input.setBit(itemBits, 4);
			break;
		case 3:
			itemBits = Input.setBit(itemBits, 8);
			break;
		case 4:
			itemBits = Input.setBit(itemBits, 16);
			break;
		case 5:
			itemBits = Input.setBit(itemBits, 32);
			break;
		case 6:
			itemBits = Input.setBit(itemBits, 64);
			break;
		case 7:
			itemBits = Input.setBit(itemBits, 128);
			break;
		case 8:
			itemBits = Input.setBit(itemBits, 256);
			break;
		default:
			break;
		}
		itemsTaken++;
	}

	/**
	 * Text id of each item's description. Items outside 0 to 8 give 0.
	 */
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

	/**
	 * Offers up to four items. Item 7 appears once item 0 has been taken, and item 2 once item 1
	 * has been taken. Items 3 and 4 stay on the list until taken. Items 5, 6 and 8 are never
	 * offered here.
	 */
	public static final void buildItemMenu() {
		itemMenu = new Menu();
		itemMenu.highlightColor = 16776488;
		itemMenu.setLayout(0, 9, 0);
		itemMenu.setTitle(Platform.text(52), null, 1);
		itemMenu.scrollOffset = 0;
		if (!Input.hasBit(itemBits, 1)) {
			itemMenu.addItem(0, 0, Platform.text(53), null, 0);
		} else if (!Input.hasBit(itemBits, 128)) {
			itemMenu.addItem(7, 0, Platform.text(69), null, 7);
		}
		if (!Input.hasBit(itemBits, 2)) {
			itemMenu.addItem(1, 0, Platform.text(55), null, 1);
		} else if (!Input.hasBit(itemBits, 4)) {
			itemMenu.addItem(2, 0, Platform.text(57), null, 2);
		}
		if (!Input.hasBit(itemBits, 8)) {
			itemMenu.addItem(3, 0, Platform.text(61), null, 3);
		}
		if (!Input.hasBit(itemBits, 16)) {
			itemMenu.addItem(4, 0, Platform.text(59), null, 4);
		}
		itemMenu.setSpacing(2);
		itemMenu.select(0);
		// The banner starts with the description of the first entry.
		setBannerText(Platform.text(itemTextId(itemMenu.selected)));
		int half = screenHeight >> 1;
		// Example: screenHeight = 320 gives half = 160 and top = -80.
		int top = -half >> 1;
		layoutMenu(itemMenu, 0, top, screenWidth, half);
		itemMenu.setOption(0, 0);
		itemMenu.setOption(-1, 1);
		setItemMode(1);
	}

	/**
	 * Mode 1 scores a played run. Any other mode, such as 3 from the scenes, only unlocks the next
	 * level and continues.
	 */
	public static void finishLevel(int mode) {
		int previous;
		// levelStates holds 0 for locked, 1 for unlocked but not cleared, and 1 + stars once
		// cleared. So previous is the best star count so far: levelStates = 3 gives 2, and 0 or 1
		// is clamped to 0.
		if ((previous = levelStates[currentLevel] - 2 + 1) < 0) {
			previous = 0;
		}
		if (mode == 1) {
			byte earned;
			// totalStars takes only the difference between the new and old best, so replaying a
			// level never counts its stars twice.
			if ((earned = GameWorld.scoreTier(GameWorld.sumOddEvents(), GameWorld.oneStarMinimum, GameWorld.sumEvenEvents())) > previous) {
				totalStars -= previous;
				totalStars += earned;
				levelStates[currentLevel] = (byte) (2 + earned - 1);
			}
			// sessionStars adds every run's stars, even when the best did not improve.
			sessionStars += earned;
			// Example: 2 wall hits, 3 odd events, statA 1 and a run-up power of 4 give 2 + 15 + 10
			// + 40 = 67.
			int score = GameWorld.wallHits * 1 + GameWorld.sumOddEvents() * 5 + GameWorld.statA * 10 + GameWorld.statB * 15 + GameWorld.statC * 20 + Input.runUpPower * 10;
			if (score > bestScores[currentLevel]) {
				bestScores[currentLevel] = score;
			}
		}
		// unlock the next level
		if (currentLevel < levelStates.length - 1 && levelStates[currentLevel] >= 2 && levelStates[currentLevel + 1] == 0) {
			levelStates[currentLevel + 1] = 1;
			if (levelStates[currentLevel] >= 4 || levelStates[currentLevel] - 2 + 1 > previous) {
				currentLevel++;
			}
		}
		levelMenuTimer = -1;
		bannerTime = 0;
		bannerState = 0;
		// Leads to the item screen when another item is affordable, and otherwise back to level
		// select with the banner message.
		if (hasItemsLeft() && starsForNextItem() <= totalStars) {
			loadState(20);
			return;
		}
		showStartMessage();
		loadState(13);
	}

	/**
	 * Shows a banner hint only while level 1 is not cleared: one text when level 1 is selected,
	 * another otherwise.
	 */
	private static final void showStartMessage() {
		if (levelStates[1] < 2) {
			if (currentLevel != 1) {
				setBannerText(Platform.text(85));
			} else {
				setBannerText(Platform.text(84));
			}
			showBanner();
		}
	}

	/**
	 * progress runs from 0 to 256. Style 3 fills 4-pixel columns from the bottom up. Every other
	 * style shrinks 5-pixel rows from the right with a wavy edge, the wave being GameWorld.sin
	 * scaled by amplitude and divided by 1024. Example: width 176, progress 128 and zero wave give
	 * rows 88 pixels wide.
	 */
	public static final void drawWipe(Graphics graphics, int progress, int style) {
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
		int width = screenWidth;
		int height = screenHeight;
		graphics.setColor(0xFFBB56);
		switch (shape) {
		case 0:
			for (int row = 0; row < screenHeight; row += 5) {
				phase += step;
				graphics.fillRect(0, row, width - (progress * (width + (GameWorld.sin(phase) * amplitude >> 10)) >> 8), 5);
			}
			break;
		case 1:
			for (int column = 0; column < screenWidth; column += 4) {
				phase++;
				int top = progress * (height + (GameWorld.sin(phase) * 60 >> 10)) >> 8;
				graphics.fillRect(column, top, 4, height - top);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The intro (22) offers only command 14. Level select offers command 9, plus 205 when the
	 * selected level is unlocked.
	 */
	private static final void setLevelMenuCommands() {
		Platform.clearCommands();
		if (state == 22) {
			Platform.showCommand(14, 0);
			return;
		}
		Platform.showCommand(9, 0);
		if (levelStates[currentLevel] >= 1) {
			Platform.showCommand(205, 0);
		}
	}

	/**
	 * Runs one startup step per tick, in ten ticks of 10. The screen size comes first, and fonts
	 * come before buildBaseMenus and createBanner, which read them. After the last step it shows
	 * the language choice, a waiting notice, splash screen 1, or else starts loading.
	 */
	private static final void updateStartup() {
		int step = flowState[1];
		if (step == 0) {
			screenWidth = Platform.screenWidth();
			screenHeight = Platform.screenHeight();
		} else if (step == 10) {
			try {
				Sprite.loadAllSprites();
			} catch (Exception ex) {
			}
		} else if (step == 20) {
			loadOptions();
			registerCommands();
			notices = Platform.createNotices();
		} else if (step == 30) {
			frameImage = Platform.loadImage(65539);
			fonts = new Font[3];
			fonts[0] = Font.getFont(FONT_SPECS[0][0], FONT_SPECS[0][1], FONT_SPECS[0][2]);
			fonts[1] = Font.getFont(FONT_SPECS[1][0], FONT_SPECS[1][1], FONT_SPECS[1][2]);
			fonts[2] = Font.getFont(FONT_SPECS[2][0], FONT_SPECS[2][1], FONT_SPECS[2][2]);
		} else if (step == 40) {
			Menu.setFrame(frameImage);
		} else if (step == 60) {
			Menu.setDefaultFonts(fonts[0], fonts[1], fonts[1]);
		} else if (step == 80) {
			buildBaseMenus();
		} else if (step == 90) {
			createBanner();
		}
		flowState[1] += 10;
		if (flowState[1] >= 100) {
			if (Platform.languageList().length > 1 && flowState[2] == 0) {
				showScreen(0);
				return;
			}
			if (notices.openWaiting(2)) {
				saveDisabled = true;
				requestState(18);
				flowState[6] = 0;
				flowState[7] = 1;
				return;
			}
			if (!skipSplash) {
				showScreen(1);
				return;
			}
			requestState(1);
		}
	}

	public static void layoutMenu(Menu menu, int x, int y, int width, int height) {
		menu.setBounds(x, 0, width, screenHeight);
	}

	/**
	 * Moves scrollPos toward scrollGoal by scrollStep per ms without passing it, and advances the
	 * animation clock at three times the frame time.
	 */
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
		advanceAnimTime(delta * 3);
	}

	/**
	 * Example: cardWidth 120, screenWidth 176 and level 1 give (0 - 28) << 8 = -7168. The step is
	 * the distance divided by the time, in fixed point per ms.
	 */
	private static final void setScrollTarget(int time, int level) {
		// positions are fixed point with 8 fractional bits
		scrollGoal = (level - 1) / 3 * (cardWidth + 16) - (screenWidth - cardWidth) / 2 << 8;
		scrollStep = (scrollGoal - scrollPos) / time;
	}

	/**
	 * Splits the text at each '|' into level names 1 to 16. Example: "A|B" gives names 1 and 2.
	 * Names past 16 are ignored.
	 */
	public static final void loadLevelNames() {
		levelNames = new String[17];
		int last = 0;
		int levelIndex = 1;
		String dataString;
		// level names are separated by '|'
		if ((dataString = Platform.text(65540)) != null) {
			int pos;
			for (pos = 0; pos != dataString.length(); pos++) {
				if (dataString.charAt(pos) == '|') {
					if (levelIndex < levelNames.length) {
						levelNames[levelIndex] = dataString.substring(last, pos);
					}
					levelIndex++;
					last = pos + 1;
				}
			}
			if (levelIndex < levelNames.length) {
				levelNames[levelIndex] = dataString.substring(last, pos);
			}
		}
	}

	public static final void measureLevelCards() {
		// Example: screenWidth = 176 gives 149, clamped to 120. screenWidth = 100 gives 85.
		cardWidth = Math.min(Math.max(screenWidth * 85 / 100, 80), 120);
		Math.min(Math.max(screenHeight * 90 / 100, 100), 120);
	}

	/**
	 * Example: 7990 plus 30 gives 8020, which wraps to 20.
	 */
	public static void advanceAnimTime(int delta) {
		animTime += delta;
		if (animTime > 8000) {
			animTime -= 8000;
		}
	}

	private static boolean isDone() {
		return false;
	}
}
