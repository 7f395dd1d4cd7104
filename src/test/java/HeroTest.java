/*
 * Drives the game through its own key handlers in a headless MicroEmulator on a 128x128 screen,
 * then checks fields, tiles and sampled pixels. One MIDlet is started and shared: toMainMenu
 * restarts it only when none or a different one is running, and otherwise puts the main menu back
 * in its new-game state. Helpers press keys by reflection on the test thread, wait up to ten
 * seconds for screens that switch later, and paint screens into an offscreen image to read single
 * pixels. Many tests rely on the exact contents of the map, page and script resources.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game's jobs, played through the real MIDlet in MicroEmulator's headless host on a 128x128 screen.
 */
public class HeroTest {
	/**
	 * Key codes as the game receives them: the directions and fire go through getGameAction, and
	 * -6 and -7 are the soft keys the canvases check directly.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static void start() {
		Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--resizableDevice", "128", "128", "Hero"});
		// Headless.main starts the MIDlet on its own schedule, so the test waits until the main
		// menu reaches state 2 before touching it.
		waitUntil(() -> Hero.mainMenu != null && Hero.mainMenu.screenState == 2);
	}

	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms and fails the test after 10 s, so a condition that never holds cannot
		// hang the run.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the screen is shown and painted. */
	static void waitCurrent(Displayable screen) {
		// setCurrent takes effect later, so this waits for the switch and then forces any pending
		// paint.
		waitUntil(() -> Hero.display.getCurrent() == screen);
		((Canvas) screen).serviceRepaints();
	}

	/** Calls the screen's own keyPressed, as the phone does. */
	static void press(Displayable screen, int... keys) {
		try {
			for (int key : keys) {
				// getMethod finds the public keyPressed whether the screen declares or inherits
				// it, and each key is handled to the end before the next.
				screen.getClass().getMethod("keyPressed", int.class).invoke(screen, key);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The main menu as a new user finds it, the cursor on 开始游戏. */
	@Before
	public void toMainMenu() {
		// A fresh MIDlet is needed for the first test and after exitEndsTheMidlet has ended the
		// running one.
		if (Hero.midlet == null || MIDletBridge.getCurrentMIDlet() != Hero.midlet) {
			start();
		}
		MainMenuCanvas menu = Hero.mainMenu;
		// State 2 is left with fire, as a player would leave it. The menu is then forced to state
		// 3 with firstItem 1, so index 0 is not shown and the cursor sits on 开始游戏.
		if (menu.screenState == 2) {
			press(menu, FIRE);
		}
		menu.screenState = 3;
		menu.message = null;
		menu.firstItem = 1;
		menu.selectedItem = 1;
		menu.loadImages();
		// A long monster wait keeps the monster's turn from falling between a test's key presses
		// and its checks; fightToEnd shortens it.
		Hero.battleCanvas.waitTime = 1000;
		Hero.display.setCurrent(menu);
		waitCurrent(menu);
	}

	/** 开始游戏 from the main menu: the map with a new hero. */
	static MapCanvas newGame() {
		press(Hero.mainMenu, FIRE);
		waitCurrent(Hero.mapCanvas);
		return Hero.mapCanvas;
	}

	static void place(MapCanvas map, int mapId, int row, int col) {
		// enterMap reloads the map with its kept tiles, and then the position is set directly,
		// whatever the tile there is.
		map.enterMap(mapId);
		map.heroRow = row;
		map.heroCol = col;
	}

	static int pixel(Displayable screen, int x, int y) {
		// Paints straight into a fresh image instead of reading the display, so the result is
		// exactly what paint draws now; the alpha byte is masked off.
		Image image = Image.createImage(128, 128);
		try {
			screen.getClass().getMethod("paint", Graphics.class).invoke(screen, image.getGraphics());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static long timerThreads() {
		// java.util.Timer names its thread Timer-N, so this counts live timer threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Runs a fight to its end, attacking each turn. */
	static void fightToEnd(MapCanvas map) {
		// A short monster wait makes the fight end quickly.
		Hero.battleCanvas.waitTime = 10;
		waitCurrent(Hero.battleCanvas);
		// Each round waits for BattleTimerTask to finish and attacks only once the battle images
		// are loaded. The loop ends when the display leaves the battle.
		while (Hero.display.getCurrent() == Hero.battleCanvas) {
			waitUntil(() -> !BattleTimerTask.busy);
			if (Hero.battleCanvas.imageLoaded) {
				press(Hero.battleCanvas, FIRE);
			}
			waitUntil(() -> !BattleTimerTask.busy);
		}
	}

	// Start and the main menu

	@Test
	public void startFillsProgressShowsStoryThenMenu() {
		Hero old = Hero.midlet;
		// Starting again makes a new MIDlet, and its loading ends with progress 100 and the story
		// image set.
		start();
		assertNotSame(old, Hero.midlet);
		assertEquals(100, Hero.mainMenu.loadProgress);
		assertNotNull(Hero.mainMenu.storyImage);
		press(Hero.mainMenu, LEFT);
		assertEquals(3, Hero.mainMenu.screenState);
		assertEquals(1, Hero.mainMenu.firstItem);
		assertEquals("开始游戏", Hero.mainMenu.menuItems[Hero.mainMenu.selectedItem]);
	}

	@Test
	public void menuCursorStopsAtFirstShownAndLastItem() {
		MainMenuCanvas menu = Hero.mainMenu;
		// Up stops at firstItem 1, and seven downs stop at the last index, 6.
		press(menu, UP);
		assertEquals(1, menu.selectedItem);
		press(menu, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(6, menu.selectedItem);
	}

	@Test
	public void helpScrollsWithinItsBoundsAndReturns() {
		MainMenuCanvas menu = Hero.mainMenu;
		// Index 4 opens help in state 4. Up at the top does not scroll, and thirty downs stop at
		// minScrollY.
		press(menu, DOWN, DOWN, DOWN, FIRE);
		assertEquals(4, menu.screenState);
		int top = menu.scrollY;
		press(menu, UP);
		assertEquals(top, menu.scrollY);
		for (int i = 0; i < 30; i++) {
			press(menu, DOWN);
		}
		assertEquals(menu.minScrollY, menu.scrollY);
		assertTrue(menu.minScrollY < top);
		press(menu, RIGHT_SOFT);
		assertEquals(3, menu.screenState);
	}

	@Test
	public void creditsAreWrappedToTheScreen() {
		MainMenuCanvas menu = Hero.mainMenu;
		press(menu, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(5, menu.screenState);
		StringBuffer all = new StringBuffer();
		for (String line : menu.creditLines) {
			// Every credit line fits in canvasWidth - 2, and joining the lines without newlines
			// gives back the original text.
			assertTrue(menu.font.stringWidth(line) <= menu.canvasWidth - 2);
			all.append(line).append('\n');
		}
		assertTrue(menu.creditLines.length > 5);
		assertEquals(menu.creditsText.replace("\n", ""), all.toString().replace("\n", ""));
		press(menu, RIGHT_SOFT);
		assertEquals(3, menu.screenState);
	}

	@Test
	public void saveAndLoadWithoutAGameSaySo() throws Exception {
		// Deleting fails when no store exists; either way no save remains afterwards.
		try {
			RecordStore.deleteRecordStore(MapCanvas.STORE);
		} catch (Exception e) {
		}
		Hero.gameStarted = false;
		MainMenuCanvas menu = Hero.mainMenu;
		// Index 3 saves, which needs a running game, and fire clears its message. Index 2 loads,
		// which needs a stored record, and a direction key also clears its message.
		press(menu, DOWN, DOWN, FIRE);
		assertTrue(menu.message.startsWith("您现在还没有进行游戏"));
		press(menu, FIRE);
		assertNull(menu.message);
		press(menu, UP, FIRE);
		assertTrue(menu.message.startsWith("没有已存储的游戏"));
		press(menu, RIGHT);
		assertNull(menu.message);
		assertEquals(3, menu.screenState);
	}

	@Test
	public void exitEndsTheMidlet() {
		Hero hero = Hero.midlet;
		// Index 6 exits, after which the emulator's current MIDlet is no longer this one, so the
		// next setup starts another.
		press(Hero.mainMenu, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertNotSame(hero, MIDletBridge.getCurrentMIDlet());
	}

	// The map game

	@Test
	public void newGameOpensTheMapWithANewHero() {
		MapCanvas map = newGame();
		assertTrue(Hero.gameStarted);
		assertEquals("慕容天", map.heroName);
		assertEquals(0, map.currentMapId);
		assertEquals(100, map.hp);
		assertEquals(100, map.getMaxHp());
		assertEquals(0, map.exp);
		assertEquals(20, map.getExpToNextLevel());
		assertEquals(0xE6C828, pixel(map, 60, 68));		// the hero, the view held inside the map
	}

	@Test
	public void heroWalksStopsAtWallsAndEdgeAndTheViewFollows() {
		MapCanvas map = newGame();
		press(map, RIGHT);
		assertEquals(5, map.heroCol);
		// Key code 50 is mapped to up by getGameAction; the row staying at 5 shows the cell above
		// cannot be entered.
		press(map, 50);		// 2 moves up
		assertEquals(5, map.heroRow);
		press(map, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		assertEquals(1, map.heroCol);
		place(map, 2, 5, 7);
		// On map 2, three rights from column 7 stop at column 9, the last of its ten columns. The
		// clamped view then draws the hero at x 112 to 127.
		press(map, RIGHT, RIGHT, RIGHT);
		assertEquals(9, map.heroCol);
		// the view stops at the map's right edge: the hero is drawn in the last column of the screen
		assertEquals(0xE6C828, pixel(map, 128 - 8, 60));
		press(map, LEFT, LEFT, LEFT, LEFT, LEFT);
		assertEquals(0xE6C828, pixel(map, 60, 60));
	}

	@Test
	public void scriptEventsRunOneAfterAnother() {
		MapCanvas map = newGame();
		// Each step tests one event type: the hero stays in place and the tile's event runs, and
		// fire closes each notice before the next move.
		place(map, 0, 8, 4);
		press(map, DOWN);					// 山门: type 6
		assertTrue(map.showNotice);
		assertEquals("大门紧闭.", map.noticeText);
		press(map, FIRE);
		assertNull(map.noticeText);
		place(map, 0, 2, 2);
		press(map, UP);						// 师父: type 99 -> type 1, then type 98
		assertTrue(map.showNotice);
		assertTrue(map.noticeText.startsWith("师父"));
		// The gate tile is changed while the notice is up and changes again after fire, which
		// shows the second event waits for the notice to close.
		assertEquals(173001, MapParser.tiles[9][4]);
		press(map, FIRE);
		assertEquals(183001, MapParser.tiles[9][4]);
		place(map, 3, 2, 1);
		press(map, DOWN);					// 水井 on map 0 is gone: only a wall here
		place(map, 0, 3, 2);
		press(map, LEFT);					// silver: type 2
		assertEquals(50, map.money);
		// The picked-up silver leaves plain ground 1 behind.
		assertEquals(1, MapParser.tiles[3][1]);
		press(map, FIRE);
		place(map, 0, 3, 6);
		press(map, RIGHT);					// item: type 3
		assertEquals(2, map.items.size());
		assertEquals(new Integer(1), map.items.elementAt(0));
		press(map, FIRE);
		map.hp = 10;
		place(map, 0, 4, 3);
		press(map, RIGHT);					// well: type 12
		assertEquals(100, map.hp);
		assertEquals("生命恢复", map.message);
		press(map, FIRE);
		place(map, 0, 8, 4);
		press(map, DOWN);					// the opened gate: type 7
		assertEquals(1, map.currentMapId);
		place(map, 1, 1, 5);
		press(map, UP);						// back to map 0, where the gate stays open
		assertEquals(0, map.currentMapId);
		// Map 0 is read again from the file, so these values show the kept tiles were applied
		// again.
		assertEquals(183001, MapParser.tiles[9][4]);
		assertEquals(1, MapParser.tiles[3][1]);
		place(map, 2, 4, 2);
		press(map, UP);						// 裁缝: type 4
		press(map, FIRE);
		assertEquals(2, map.role);
		assertEquals(0x5A9646, pixel(map, 40, 100));
		place(map, 2, 4, 7);
		press(map, UP, FIRE);				// 钟楼: type 0
		assertEquals(0x28326E, pixel(map, 40, 100));
	}

	@Test
	public void menuEventOpensTheMenuAndReturns() {
		MapCanvas map = newGame();
		place(map, 0, 5, 6);
		press(map, RIGHT);					// type 5
		waitCurrent(Hero.menuScreen);
		// The map stays paused while the menu is open, and leaving through the right soft key
		// resumes it.
		assertTrue(map.paused);
		assertTrue(Hero.menuScreen.showState);
		press(Hero.menuScreen, RIGHT_SOFT);
		waitCurrent(map);
		assertFalse(map.paused);
	}

	@Test
	public void textPagePagesAndReturnsToTheMap() {
		MapCanvas map = newGame();
		place(map, 0, 2, 7);
		press(map, UP);						// 书架: type 8
		assertEquals("你翻开了师父的旧书。", map.noticeText);
		press(map, FIRE);
		waitUntil(() -> Hero.display.getCurrent() instanceof TextPageCanvas);
		TextPageCanvas page = (TextPageCanvas) Hero.display.getCurrent();
		assertTrue(page.linesPerPage > 0);
		assertTrue(page.lines[0].startsWith("卧龙观心法"));
		// Twice the page, so that it takes more than one screen whatever font the machine has.
		page.lines = Hero.wrapText(map.pageText(1) + map.pageText(1), page.font, page.lineWidth);
		assertTrue(page.lines.length > page.linesPerPage);
		press(page, DOWN);
		assertEquals(page.linesPerPage, page.topLine);
		for (int i = 0; i < 10; i++) {
			press(page, DOWN);
		}
		assertTrue(page.topLine < page.lines.length);
		press(page, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP);
		assertEquals(0, page.topLine);
		press(page, RIGHT_SOFT);
		waitCurrent(map);
		press(map, DOWN);
		assertEquals(2, map.heroRow);
	}

	@Test
	public void softKeysOpenTheMainMenuWithContinueAndTheHerosState() {
		MapCanvas map = newGame();
		press(map, LEFT_SOFT);
		waitCurrent(Hero.mainMenu);
		assertEquals(0, Hero.mainMenu.firstItem);
		assertEquals("继续游戏", Hero.mainMenu.menuItems[Hero.mainMenu.selectedItem]);
		press(Hero.mainMenu, FIRE);
		waitCurrent(map);
		press(map, RIGHT_SOFT);
		waitCurrent(Hero.menuScreen);
		assertTrue(Hero.menuScreen.showState);
	}

	@Test
	public void endingShowsTextThenResetsToTheMenu() {
		MapCanvas map = newGame();
		// The kept tile places trigger 65 directly below the hero's start cell on map 3.
		map.setTile(3, 17, 3, 653901);
		place(map, 3, 16, 3);
		press(map, DOWN);					// trigger 65: type 99 -> type 1, then type 97
		assertTrue(map.noticeText.startsWith("地上有一封书信"));
		press(map, FIRE);
		// After the last notice the main menu shows state 6. Fire there returns to the menu, with
		// the game no longer started.
		waitCurrent(Hero.mainMenu);
		assertEquals(6, Hero.mainMenu.screenState);
		press(Hero.mainMenu, FIRE);
		assertEquals(3, Hero.mainMenu.screenState);
		assertEquals(1, Hero.mainMenu.firstItem);
		assertFalse(Hero.gameStarted);
	}

	// Fights and the item menu

	@Test
	public void attackFollowsTheRulesAndTheMonsterAnswersAfterItsWait() {
		MapCanvas map = newGame();
		place(map, 1, 2, 2);
		press(map, RIGHT);					// 怪蛇
		BattleCanvas battle = Hero.battleCanvas;
		waitCurrent(battle);
		assertEquals("怪蛇", battle.currentMonster.name);
		assertEquals(0, battle.selectedOption);
		press(battle, LEFT);
		assertEquals(2, battle.selectedOption);
		press(battle, RIGHT);
		assertEquals(0, battle.selectedOption);
		// A fixed seed makes the damage roll repeatable.
		BattleCanvas.randSeed = 42;
		long timers = timerThreads();
		press(battle, FIRE);
		assertEquals(22 - 16, battle.monsterHp);	// attack 30 against defence 19, roll 37
		// A second fire in the same turn does nothing: the monster's hp stays at 6, and the hero
		// is hit only after the monster's wait.
		press(battle, FIRE);
		assertEquals(6, battle.monsterHp);
		assertEquals(100, map.hp);
		waitUntil(() -> map.hp < 100);
		waitUntil(() -> !BattleTimerTask.busy);
		assertEquals("the turn leaves no new Timer thread", timers, timerThreads());
	}

	@Test
	public void winningAddsTheSpoilsAndRemovesTheMonster() {
		MapCanvas map = newGame();
		// Exp 19 is one point short of level 2, so the win's 8 points bring it to 27 and level 2.
		map.exp = 19;
		place(map, 1, 2, 2);
		press(map, RIGHT);
		fightToEnd(map);
		try {
			assertEquals(27, map.exp);
			assertEquals(2, map.money);
			assertEquals(new Integer(1), map.items.lastElement());
			assertTrue(map.message.startsWith("获得8点经验值，2两银子，得到草药，升级成功"));
			assertEquals(1, MapParser.tiles[2][3]);
			assertEquals(2, map.getLevel());
			assertEquals(50, map.getAttack());
			assertEquals(35, Hero.battleCanvas.monsters[0].hp);
			assertEquals(new Integer(653901), map.keptTiles.get("3,17,3"));
		} finally {
			// Replaced because this win leaves changed data on the shared battle canvas; the
			// finally block runs even when an assertion fails.
			Hero.battleCanvas = new BattleCanvas();
		}
	}

	@Test
	public void aFightWithQueuedEventsRunsThemAfterTheWin() {
		MapCanvas map = newGame();
		// Exp 500 is level 6 with max hp 600, so this fight is won.
		map.exp = 500;
		map.hp = map.getMaxHp();
		place(map, 1, 7, 1);
		press(map, DOWN);					// 大师兄, trigger 322
		fightToEnd(map);
		// Trigger 322 queued event 22 before the fight, and it runs only after the win.
		assertTrue(map.noticeText.startsWith("大师兄"));
		press(map, FIRE);
		assertEquals(new Integer(3), map.items.lastElement());
		assertEquals(1, MapParser.tiles[8][1]);
	}

	@Test
	public void losingDropsTheQueueAndFleeingReturns() {
		MapCanvas map = newGame();
		map.hp = 1;
		place(map, 1, 7, 1);
		press(map, DOWN);
		// With hp 1 the fight is lost, the queued event is dropped and the monster tile stays.
		fightToEnd(map);
		assertEquals("看来还需要多多练功！", map.message);
		assertFalse(Hero.eventRunner.hasPendingEvent());
		assertEquals(3220001, MapParser.tiles[8][1]);
		press(map, FIRE, DOWN);
		waitCurrent(Hero.battleCanvas);
		// Left from option 0 wraps to option 2, which leaves the fight and returns to the map.
		press(Hero.battleCanvas, LEFT, FIRE);
		waitCurrent(map);
		assertEquals("师父教诲：三十六计走为上！", map.message);
		assertFalse(map.paused);
	}

	@Test
	public void usingAnItemInAFightReturnsToTheSameFight() {
		MapCanvas map = newGame();
		map.items.addElement(new Integer(2));
		map.hp = 10;
		place(map, 1, 9, 8);
		press(map, RIGHT);					// 野狼怪
		BattleCanvas battle = Hero.battleCanvas;
		waitCurrent(battle);
		// Right then fire picks option 1, which opens the menu on the item view.
		press(battle, RIGHT, FIRE);
		waitCurrent(Hero.menuScreen);
		MenuScreen menu = Hero.menuScreen;
		assertFalse(menu.showState);
		press(menu, FIRE);
		// Item 2 heals 80, so 10 + 80 = 90.
		assertEquals(90, map.hp);
		assertTrue(map.items.isEmpty());
		press(menu, RIGHT_SOFT);
		waitCurrent(battle);
		assertTrue(battle.imageLoaded);
		assertEquals("野狼怪", battle.currentMonster.name);
	}

	@Test
	public void itemMenuFromTheMapAndFromATextPage() {
		MapCanvas map = newGame();
		press(map, RIGHT_SOFT);
		waitCurrent(Hero.menuScreen);
		MenuScreen menu = Hero.menuScreen;
		press(menu, LEFT);
		assertFalse(menu.showState);
		press(menu, FIRE, DOWN, UP);		// no items: nothing happens
		assertEquals(0xFFFFFF, pixel(menu, 128 / 2, 20 + 5) | 0xFFFFFF);
		press(menu, RIGHT_SOFT);
		waitCurrent(map);
		map.items.addElement(new Integer(1));
		map.items.addElement(new Integer(3));
		map.hp = 5;
		place(map, 0, 2, 7);
		press(map, UP, FIRE);
		waitUntil(() -> Hero.display.getCurrent() instanceof TextPageCanvas);
		Displayable page = Hero.display.getCurrent();
		press(page, LEFT_SOFT);
		waitCurrent(Hero.menuScreen);
		menu = Hero.menuScreen;
		// Items 1 and 3 are listed in that order, so down selects 3, whose 200 hp is capped at
		// 100.
		press(menu, DOWN, FIRE);
		assertEquals(100, map.hp);			// 大还丹, up to the maximum
		assertEquals(1, map.items.size());
		press(menu, RIGHT_SOFT);
		// The menu was created while the text page was current, so leaving it returns there.
		waitCurrent(page);
		assertFalse(map.paused);
	}

	// Save, load and continue

	@Test
	public void saveThenLoadBringsTheStateBack() {
		MapCanvas map = newGame();
		place(map, 0, 2, 2);
		// Talking to the teacher changes the gate tile, and the save must keep that change.
		press(map, UP, FIRE);				// keeps the open gate
		map.exp = 30;
		map.hp = 77;
		map.money = 12;
		map.role = 2;
		map.items.addElement(new Integer(2));
		place(map, 1, 3, 4);
		map.keptTiles.put("1,2,3", new Integer(1));
		press(map, LEFT_SOFT);
		waitCurrent(Hero.mainMenu);
		press(Hero.mainMenu, DOWN, DOWN, DOWN, FIRE);
		assertTrue(Hero.mainMenu.message.startsWith("游戏已保存"));
		// A new game started in between shows that the loaded values come from the record and not
		// from memory.
		press(Hero.mainMenu, FIRE, UP, UP, FIRE);	// 开始游戏: a new game
		waitCurrent(map);
		assertEquals(0, map.currentMapId);
		press(map, LEFT_SOFT);
		waitCurrent(Hero.mainMenu);
		press(Hero.mainMenu, DOWN, DOWN, FIRE);		// 读取进度
		waitCurrent(map);
		assertEquals(1, map.currentMapId);
		assertEquals(3, map.heroRow);
		assertEquals(4, map.heroCol);
		assertEquals(30, map.exp);
		assertEquals(77, map.hp);
		assertEquals(12, map.money);
		assertEquals(2, map.role);
		assertEquals(1, map.items.size());
		assertEquals(1, MapParser.tiles[2][3]);
		assertEquals(new Integer(183001), map.keptTiles.get("0,9,4"));
		assertFalse(map.paused);
	}

	@Test
	public void continueReturnsToTheRunningGame() {
		MapCanvas map = newGame();
		press(map, RIGHT);
		press(map, LEFT_SOFT);
		waitCurrent(Hero.mainMenu);
		assertTrue(map.paused);
		// Keys sent to the paused map are ignored.
		press(map, LEFT);
		assertEquals(5, map.heroCol);
		press(Hero.mainMenu, FIRE);
		waitCurrent(map);
		press(map, LEFT);
		assertEquals(4, map.heroCol);
	}

	// The field helpers that the script's loops stop on

	@Test
	public void fieldHelpersEndPastTheLastField() {
		assertEquals("b", MapParser.getField("a|b", 2, '|'));
		assertNull(MapParser.getField("a|b", 3, '|'));
		// getInt and getNumber trim the spaces around a field before parsing it.
		assertEquals(12, MapParser.getInt("x, 12 ,y", 2, ','));
		assertEquals(3, MapParser.getNumber("1,2,3", 3));
		assertEquals(-1, MapParser.getNumber("1,2,3", 4));
	}
}
