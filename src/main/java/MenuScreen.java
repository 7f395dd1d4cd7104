/*
 * Shows either the hero's stats or the items held, both read from Hero.mapCanvas, and lets an item
 * be used to restore hp. listItems rebuilds the item kinds and counts after every use. exitMenu
 * goes back to the battle, or to the screen that was current when the menu was constructed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏中的菜单：主角状态和物品，物品可以使用
 */
public class MenuScreen extends FullCanvas {
	// 物品名称，下标为物品编号，0表示没有物品
	public static String[] itemNames = {"无", "草药", "金创药", "大还丹"};
	// 各物品使用后恢复的生命
	public static int[] itemHp = {0, 30, 80, 200};

	public boolean fromBattle;				// 是否从战斗中打开，返回时回到战斗
	public FullCanvas owner;				// 打开菜单的场景
	public Displayable returnScreen;		// 返回时显示的画面
	public boolean showState;				// true 显示主角状态，false 显示物品
	public Vector itemIds;					// 拥有的物品种类
	public int[] itemCounts;				// 各物品的数量
	public int selectedItem;
	public String info;						// 使用物品后的提示
	public Font font;

	public MenuScreen(FullCanvas owner) {
		this.owner = owner;
		// Captured at construction, so the menu must be created while the screen to return to is
		// still current.
		returnScreen = Hero.display.getCurrent();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * @param showState true 先显示主角状态（打开菜单），false 先显示物品（使用物品）
	 */
	public void init(boolean showState) {
		this.showState = showState;
		selectedItem = 0;
		info = null;
		listItems();
	}

	/**
	 * 统计主角拥有的物品种类和数量
	 */
	private void listItems() {
		itemIds = new Vector(5, 5);
		// Counts are indexed by item id, so every id among the hero's items must be below
		// itemNames.length.
		itemCounts = new int[itemNames.length];
		Vector items = Hero.mapCanvas.items;
		for (int i = 0; i < items.size(); i++) {
			int id = ((Integer) items.elementAt(i)).intValue();
			// Each kind is kept once, in order of first appearance; for example, items 1, 3, 1
			// give kinds 1 and 3 with counts 2 and 1.
			if (itemCounts[id]++ == 0) {
				itemIds.addElement(items.elementAt(i));
			}
		}
		// Keeps the cursor on a row that still exists after a kind runs out; with no items it
		// becomes 0.
		if (selectedItem >= itemIds.size()) {
			selectedItem = itemIds.size() - 1;
		}
		if (selectedItem < 0) {
			selectedItem = 0;
		}
	}

	/**
	 * 使用选中的物品：恢复生命，并从物品中去掉一个
	 */
	public void useItem() {
		if (itemIds.size() == 0) {
			return;
		}
		Integer id = (Integer) itemIds.elementAt(selectedItem);
		MapCanvas hero = Hero.mapCanvas;
		// Healing is capped at max hp: hp 5 plus item 3's 200 gives 205, which is cut to 100 at
		// level 1.
		hero.hp += itemHp[id.intValue()];
		if (hero.hp > hero.getMaxHp()) {
			hero.hp = hero.getMaxHp();
		}
		// removeElement drops only the first equal Integer, so exactly one item of that kind is
		// used.
		hero.items.removeElement(id);
		info = "使用了" + itemNames[id.intValue()];
		listItems();
	}

	/**
	 * 返回打开菜单的地方
	 */
	public void exitMenu() {
		// After a battle the battle canvas handles the return. Otherwise the map resumes its
		// events and the saved screen, the map or a text page, is shown again.
		if (fromBattle) {
			((BattleCanvas) owner).exitBattle();
		} else {
			Hero.menuScreen = null;
			Hero.mapCanvas.resume();
			Hero.display.setCurrent(returnScreen);
		}
	}

	public void keyPressed(int keyCode) {
		if (keyCode == -7) {
			exitMenu();
			return;
		}
		int action = getGameAction(keyCode);
		if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			showState = !showState;
		} else if (action == Canvas.UP) {
			if (selectedItem > 0) {
				selectedItem--;
			}
		} else if (action == Canvas.DOWN) {
			if (selectedItem < itemIds.size() - 1) {
				selectedItem++;
			}
		} else if ((action == Canvas.FIRE || keyCode == -6) && !showState) {
			useItem();
		}
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		int lineHeight = font.getHeight() + 2;
		g.setColor(0x856E61);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawString(showState ? "主角状态" : "物品", width / 2, 2, Graphics.TOP | Graphics.HCENTER);
		g.drawLine(0, lineHeight + 1, width, lineHeight + 1);
		int y = lineHeight + 4;
		MapCanvas hero = Hero.mapCanvas;
		if (showState) {
			g.drawString(hero.heroName + "  等级" + hero.getLevel(), 4, y, Graphics.TOP | Graphics.LEFT);
			g.drawString("生命 " + hero.hp + "/" + hero.getMaxHp(), 4, y + lineHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString("攻击 " + hero.getAttack() + "  防御 " + hero.getDefense(), 4, y + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("经验 " + hero.exp + "  升级还需 " + hero.getExpToNextLevel(), 4, y + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
			g.drawString("银子 " + hero.money + "两", 4, y + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
		} else if (itemIds.size() == 0) {
			g.drawString("没有物品", width / 2, y, Graphics.TOP | Graphics.HCENTER);
		} else {
			// 只显示选中项所在的一屏
			int rows = (height - y - lineHeight * 2) / lineHeight;
			// The list scrolls so the selected item sits on the last visible row; with 5 rows and
			// item 7 selected, rows 3 to 7 are shown.
			int first = selectedItem < rows ? 0 : selectedItem - rows + 1;
			for (int i = first; i < itemIds.size() && i < first + rows; i++) {
				int id = ((Integer) itemIds.elementAt(i)).intValue();
				if (i == selectedItem) {
					g.drawRect(2, y - 1, width - 5, lineHeight);
				}
				g.drawString(itemNames[id] + " x" + itemCounts[id], 6, y, Graphics.TOP | Graphics.LEFT);
				y += lineHeight;
			}
			g.drawString("使用", 2, height - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (info != null) {
			g.drawString(info, width / 2, height - 1 - lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.drawString("返回", width - 2, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
