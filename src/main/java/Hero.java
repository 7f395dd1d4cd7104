/*
 * Creates the single MIDlet and every shared screen object, and keeps them in static fields so
 * each canvas reaches the others through Hero. Start-up shows the main menu at once and loads its
 * resources on a second thread. wrapText is the shared line breaker for text boxes and pages.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏的MIDlet：创建各个画面和脚本系统，显示主菜单
 */
public class Hero extends MIDlet implements Runnable {
	/**
	 * Set in the constructor. exitGame and every other static access need the constructor to have
	 * run first.
	 */
	public static Hero midlet;
	public static Display display;
	public static MainMenuCanvas mainMenu;				// 主菜单
	public static MapCanvas mapCanvas;					// 地图场景
	public static BattleCanvas battleCanvas;			// 战斗场景
	public static EventRunner eventRunner;				// 脚本系统
	public static MenuScreen menuScreen;				// 游戏中的菜单
	public static boolean gameStarted;					// 是否正在进行游戏

	public Hero() {
		midlet = this;
		display = Display.getDisplay(this);
		gameStarted = false;
		mainMenu = new MainMenuCanvas();
		mapCanvas = new MapCanvas();
		battleCanvas = new BattleCanvas();
		eventRunner = new EventRunner();
	}

	protected void startApp() {
		// 第一次启动时显示主菜单，并在另一个线程中加载资源；从暂停恢复时不再重复
		if (display.getCurrent() == null) {
			display.setCurrent(mainMenu);
			// run() loads the resources off the UI thread, so the menu can be painted while
			// loading goes on.
			new Thread(this).start();
		}
	}

	public void run() {
		mainMenu.loadResources();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * 退出游戏
	 */
	public static void exitGame(boolean unconditional) {
		midlet.destroyApp(unconditional);
		midlet.notifyDestroyed();
	}

	/**
	 * 将文字分行：遇到回车换行，超过宽度时也换行
	 * @return 各行文字
	 */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector(10, 5);
		StringBuffer line = new StringBuffer();
		char c;
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			// A newline closes the current line even when it is empty, so "a\n\nb" gives "a", ""
			// and "b". A trailing newline adds no empty last line.
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// A break happens only when the line already has text, so a character wider than width
			// still gets a line of its own. With width 20 and 8-pixel characters, "abc" becomes
			// "ab" and "c".
			if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
