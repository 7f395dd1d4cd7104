/*
 * Holds the running game: the hero's stats, items and position, the tile grid filled by MapParser,
 * and tile changes that must outlast leaving a map. Key presses call moveHero, which checks the
 * target tile and either starts a fight on BattleCanvas, queues a script event on EventRunner and
 * drains it through runEvents, or steps onto the tile. runEvents stops on a notice, a pause or an
 * empty queue, and a key press that closes the notice calls it again. saveGame and loadGame write
 * and read one RMS record in the same field order.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 地图场景：显示地图和主角，主角行走时触发怪物和事件，并负责存储和读取进度
 */
public class MapCanvas extends FullCanvas {
	public static final int TILE = 16;						// 格子的像素大小
	public static final String STORE = "hero";			// 存储进度的记录库名称

	public int startMode;					// 0 开始新游戏，1 读取进度
	public String noticeText;				// 等待按键的提示信息
	public boolean showNotice;				// 是否显示提示信息，显示时事件暂停执行
	public String message;					// 地图上的消息，按任意键消失
	public int textPage;					// 要展示的文本页编号
	public boolean showTextPage;			// 提示信息消失后展示文本页
	public int nextMap;						// 要调转的地图编号
	public boolean changeMap;				// 是否调转地图
	public int currentMapId;				// 当前地图编号
	public int heroRow;						// 主角所在的行
	public int heroCol;						// 主角所在的列
	public boolean paused = true;			// 暂停时不处理按键和事件

	// 主角的属性
	public String heroName = "慕容天";
	public int role;						// 角色，1或2
	public int hp;
	public int exp;
	public int money;
	/**
	 * Duplicates are allowed: each Integer is one item, so two herbs are two entries.
	 */
	public Vector items = new Vector(5, 5);	// 拥有的物品编号(Integer)
	// setTile记录的格子，键为"地图,行,列"，值为格子(Integer)，离开地图后仍然保留
	public Hashtable keptTiles = new Hashtable();

	public Image groundImage;				// 地面图块，每行10个
	public Image objectImage;				// 物件图块，每行10个
	public Image heroImage;					// 主角，每个角色一帧
	public Font font;

	public MapCanvas() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * 开始游戏前的初始化：加载图片，清除上一局的提示和事件；startMode为1时读取进度
	 */
	public void initGame() {
		// A resource that fails to load leaves the old image in the field, because the exception
		// is swallowed. paint draws only black while groundImage is null.
		changeImage("/b");
		try {
			objectImage = Image.createImage("/p");
			heroImage = Image.createImage("/h");
		} catch (Exception e) {
		}
		// The queue is cleared before loadGame, so no event from an earlier game runs in this one.
		// paused turns false only after every field is set.
		Hero.eventRunner.clearQueue();
		noticeText = null;
		showNotice = false;
		message = null;
		showTextPage = false;
		changeMap = false;
		if (startMode == 1) {
			startMode = 0;
			loadGame();
		}
		paused = false;
	}

	/**
	 * 新的主角，从第一张地图开始
	 */
	public void newGame() {
		role = 1;
		exp = 0;
		money = 0;
		hp = getMaxHp();
		items = new Vector(5, 5);
		keptTiles = new Hashtable();
		enterMap(0);
	}

	/**
	 * 游戏结束后复位：停止游戏，清除待执行的事件
	 */
	public void resetGame() {
		paused = true;
		Hero.gameStarted = false;
		Hero.eventRunner.clearQueue();
	}

	public void pause() {
		paused = true;
	}

	/**
	 * 回到地图，继续执行待执行的事件
	 */
	public void resume() {
		paused = false;
		runEvents();
	}

	/**
	 * 进入地图：读取地图，放回记录的格子，主角站在起始位置
	 */
	public void enterMap(int id) {
		String header = MapParser.loadMap(id);
		currentMapId = id;
		// Kept tiles for this map are written over the freshly read grid, so setTile changes
		// survive leaving and re-entering. For example, the key "0,9,4" puts its value at
		// tiles[9][4] when map 0 is entered.
		for (Enumeration e = keptTiles.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (MapParser.getInt(key, 1, ',') == id) {
				MapParser.tiles[MapParser.getInt(key, 2, ',')][MapParser.getInt(key, 3, ',')] =
					((Integer) keptTiles.get(key)).intValue();
			}
		}
		heroRow = MapParser.getInt(header, 4, ',');
		heroCol = MapParser.getInt(header, 5, ',');
	}

	public int findMapId(String name) {
		return MapParser.mapNames.indexOf(name);
	}

	/**
	 * 记录一个格子的改变，再进入该地图时仍然有效
	 */
	public void setTile(int map, int row, int col, int tile) {
		// This only records the change and leaves the current tiles grid alone, so the change
		// shows up the next time enterMap reads that map. A later call for the same cell replaces
		// the earlier value.
		keptTiles.put(map + "," + row + "," + col, new Integer(tile));
	}

	/**
	 * 更换地面图块
	 */
	public void changeImage(String name) {
		try {
			groundImage = Image.createImage(name);
		} catch (Exception e) {
		}
	}

	// 主角的等级和属性都由经验决定：升到下一级需要 20×等级×等级 点经验
	public int getLevel() {
		// Counts up while exp reaches 20×level×level. The thresholds are 20, 80, 180, 320, 500 and
		// 720, so exp 19 is level 1, exp 27 is level 2 and exp 500 is level 6.
		int level = 1;
		while (exp >= 20 * level * level) {
			level++;
		}
		return level;
	}

	public int getExpToNextLevel() {
		int level = getLevel();
		// At exp 27 (level 2), this gives 80 − 27 = 53.
		return 20 * level * level - exp;
	}

	public int getMaxHp() {
		return 100 * getLevel();
	}

	public int getAttack() {
		return 10 + 20 * getLevel();
	}

	public int getDefense() {
		return 10 * getLevel();
	}

	/**
	 * 依次执行待执行的事件，遇到提示信息、暂停时停下
	 */
	public void runEvents() {
		while (true) {
			// A map change is applied before the stop checks, so an event that both moves the hero
			// and stops the run still changes the map.
			if (changeMap) {
				changeMap = false;
				enterMap(nextMap);
			}
			if (paused || showNotice || !Hero.eventRunner.hasPendingEvent()) {
				break;
			}
			Hero.eventRunner.executeCurrent();
		}
		repaint();
	}

	/**
	 * 主角向(dRow, dCol)方向走一格；碰到怪物进入战斗，碰到事件执行事件，碰到物件停下。
	 * 格子的规则写在"/maps"的开头。
	 */
	public void moveHero(int dRow, int dCol) {
		int r = heroRow + dRow;
		int c = heroCol + dCol;
		if (r < 0 || c < 0 || r >= MapParser.tiles.length || c >= MapParser.tiles[r].length) {
			return;
		}
		// A tile packs three decimal parts: tile / 10000 is the trigger, tile % 10000 / 100 the
		// object cell and tile % 100 the ground cell. For example, 183001 is trigger 18, object
		// 30, ground 1, and 3220001 is trigger 322, no object, ground 1.
		int tile = MapParser.tiles[r][c];
		int trigger = tile / 10000;
		int type = monsterType(trigger);
		if (type >= 0) {
			// A trigger of 100 or more is a monster whose last two digits name a follow-up event.
			// Trigger 322 fights type 2 and queues event 22 before the fight starts.
			if (trigger >= 100) {
				// 战斗胜利后执行的事件
				Hero.eventRunner.trigger(trigger % 100, r, c);
			}
			pause();
			Hero.battleCanvas.enterBattle(type, trigger, r, c);
			Hero.display.setCurrent(Hero.battleCanvas);
		} else if (trigger > 0) {
			Hero.eventRunner.trigger(trigger, r, c);
			// The hero does not move onto an event tile; the queued event runs at once.
			runEvents();
		} else if (tile % 10000 / 100 == 0) {
			heroRow = r;
			heroCol = c;
		}
	}

	/**
	 * 触发值对应的怪物种类，不是怪物时返回-1
	 */
	private int monsterType(int trigger) {
		if (trigger >= 100) {
			// For example, 322 gives 2 and 100 gives 0. Triggers 1 to 9 give types 0 to 8, and
			// triggers 10 to 99 are plain events, which give -1.
			return trigger / 100 - 1;
		}
		return trigger > 0 && trigger < 10 ? trigger - 1 : -1;
	}

	/**
	 * 文本页的内容："/pages"中的第page行
	 */
	public String pageText(int page) {
		LineReader reader = new LineReader("/pages");
		String line;
		int n = 0;
		while ((line = reader.readLine()) != null) {
			// Only non-empty lines that do not start with # are counted, from 1. A page past the
			// last one ends the loop with line null, and null is returned.
			if (line.length() > 0 && !line.startsWith("#") && ++n == page) {
				break;
			}
		}
		reader.close();
		return line;
	}

	public void keyPressed(int keyCode) {
		if (paused) {
			return;
		}
		// While a notice or message is shown, any key only closes it; movement and soft keys are
		// not acted on.
		if (showNotice || message != null) {
			// 任意键关闭提示信息，然后展示文本页或继续执行事件
			showNotice = false;
			noticeText = null;
			message = null;
			if (showTextPage) {
				showTextPage = false;
				// The page is laid out before it is shown. runEvents still runs afterwards,
				// because the map is not paused.
				TextPageCanvas page = new TextPageCanvas(pageText(textPage), this);
				page.layoutPage();
				Hero.display.setCurrent(page);
			}
			runEvents();
			return;
		}
		if (keyCode == -6) {
			// 左软键返回主菜单，可以继续游戏
			pause();
			// Setting previousScreen and firstItem 0 makes the main menu show its first item, so
			// this game can be continued.
			Hero.mainMenu.previousScreen = this;
			Hero.mainMenu.firstItem = 0;
			Hero.mainMenu.selectedItem = 0;
			Hero.mainMenu.loadImages();
			Hero.display.setCurrent(Hero.mainMenu);
			return;
		}
		if (keyCode == -7) {
			// 右软键显示主角状态
			pause();
			Hero.menuScreen = new MenuScreen(this);
			Hero.menuScreen.init(true);
			Hero.display.setCurrent(Hero.menuScreen);
			return;
		}
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			moveHero(-1, 0);
			break;
		case Canvas.DOWN:
			moveHero(1, 0);
			break;
		case Canvas.LEFT:
			moveHero(0, -1);
			break;
		case Canvas.RIGHT:
			moveHero(0, 1);
			break;
		}
		repaint();
	}

	public void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * 视野的起点：主角居中，不超出地图；地图比屏幕小时居中显示
	 */
	private int viewStart(int heroPos, int mapSize, int screenSize) {
		// Centres the hero's cell, then clamps. On a 128-pixel screen and a 160-pixel map, column
		// 9 gives 9×16+8−64 = 88, clamped to 160−128 = 32, so the hero is drawn at x 112. A
		// 96-pixel map gives (96−128)/2 = −16 for any hero position, which centres it.
		int v = heroPos * TILE + TILE / 2 - screenSize / 2;
		if (v > mapSize - screenSize) {
			v = mapSize - screenSize;
		}
		if (v < 0) {
			v = mapSize < screenSize ? (mapSize - screenSize) / 2 : 0;
		}
		return v;
	}

	/**
	 * 绘制图块中的第index格
	 */
	private void drawCell(Graphics g, Image image, int index, int x, int y) {
		g.setClip(x, y, TILE, TILE);
		// Sheets are 10 cells wide. Index 23 shifts the image 3 cells left and 2 cells up, so that
		// cell lands inside the clip.
		g.drawImage(image, x - index % 10 * TILE, y - index / 10 * TILE, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 在y处绘制带边框的文字框
	 */
	private void drawTextBox(Graphics g, String text, int y, int anchor) {
		int width = getWidth() - 4;
		String[] lines = Hero.wrapText(text, font, width - 4);
		// Each line takes the font height plus one pixel, and 3 more pixels go to the border. The
		// box goes above y for BOTTOM and is centred on y for VCENTER.
		int height = (font.getHeight() + 1) * lines.length + 3;
		if (anchor == Graphics.BOTTOM) {
			y -= height;
		} else if (anchor == Graphics.VCENTER) {
			y -= height / 2;
		}
		g.setColor(0x856E61);
		g.fillRect(2, y, width, height);
		g.setColor(0xFFFFFF);
		g.drawRect(2, y, width, height);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 4, y + 2 + (font.getHeight() + 1) * i, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (MapParser.tiles == null || groundImage == null) {
			return;
		}
		int rows = MapParser.tiles.length;
		int cols = MapParser.tiles[0].length;
		int viewX = viewStart(heroCol, cols * TILE, width);
		int viewY = viewStart(heroRow, rows * TILE, height);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int x = c * TILE - viewX;
				int y = r * TILE - viewY;
				if (x <= -TILE || y <= -TILE || x >= width || y >= height) {
					continue;
				}
				int tile = MapParser.tiles[r][c];
				int type = monsterType(tile / 10000);
				drawCell(g, groundImage, tile % 100, x, y);
				if (tile % 10000 / 100 > 0) {
					drawCell(g, objectImage, tile % 10000 / 100, x, y);
				}
				if (type >= 0) {
					// 怪物画在物件图块的第90格以后
					drawCell(g, objectImage, 90 + type, x, y);
				}
			}
		}
		g.setClip(heroCol * TILE - viewX, heroRow * TILE - viewY, TILE, TILE);
		// The hero sheet holds one frame per role side by side; role 2 shifts the image one cell
		// left.
		g.drawImage(heroImage, heroCol * TILE - viewX - (role - 1) * TILE, heroRow * TILE - viewY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height);

		// 主角状态
		g.setFont(font);
		g.setColor(0x856E61);
		g.fillRect(0, 0, width, font.getHeight() + 2);
		g.setColor(0xFFFFFF);
		g.drawString(heroName + " 生命" + hp + "/" + getMaxHp(), 2, 1, Graphics.TOP | Graphics.LEFT);

		if (showNotice && noticeText != null) {
			drawTextBox(g, noticeText, height / 2, Graphics.VCENTER);
		}
		if (message != null) {
			drawTextBox(g, message, height - 2, Graphics.BOTTOM);
		}
	}

	/**
	 * 是否有已存储的进度
	 */
	public boolean hasSavedGame() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			boolean saved = store.getNumRecords() > 0;
			store.closeRecordStore();
			return saved;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 存储进度：地图、位置、主角属性、物品、角色和记录的格子
	 */
	public void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(currentMapId);
			out.writeInt(heroRow);
			out.writeInt(heroCol);
			out.writeInt(hp);
			out.writeInt(exp);
			out.writeInt(money);
			out.writeInt(role);
			out.writeInt(items.size());
			for (int i = 0; i < items.size(); i++) {
				out.writeInt(((Integer) items.elementAt(i)).intValue());
			}
			out.writeInt(keptTiles.size());
			for (Enumeration e = keptTiles.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeInt(((Integer) keptTiles.get(key)).intValue());
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The first save adds the record and later saves overwrite record 1, which is the
			// record loadGame reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * 读取进度，与saveGame的顺序相同
	 */
	public void loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			// The store is closed as soon as the bytes are in memory. The fields are then read in
			// saveGame's order, so a change to either method must be made to both.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			int mapId = in.readInt();
			int row = in.readInt();
			int col = in.readInt();
			hp = in.readInt();
			exp = in.readInt();
			money = in.readInt();
			role = in.readInt();
			items = new Vector(5, 5);
			for (int i = in.readInt(); i > 0; i--) {
				items.addElement(new Integer(in.readInt()));
			}
			keptTiles = new Hashtable();
			for (int i = in.readInt(); i > 0; i--) {
				keptTiles.put(in.readUTF(), new Integer(in.readInt()));
			}
			// enterMap sets the start position from the map header, so the saved position must be
			// set after it. Kept tiles are read before the call so enterMap can apply them.
			enterMap(mapId);
			heroRow = row;
			heroCol = col;
		} catch (Exception e) {
		}
	}
}
