/*
 * Shows a block of text wrapped to the screen width, one page of lines at a time, then returns to
 * a given screen. layoutPage must run before the first paint: it sets linesPerPage and textY, and
 * while linesPerPage is still 0 no lines are drawn. UP and DOWN move a whole page. The right soft
 * key returns, and the left one opens the item menu.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本对话的时候，弹出的文本框类
 */
public class TextPageCanvas extends FullCanvas
{
	private int screenWidth;
	private int screenHeight;
	
	public String[] lines;
	public Font font;
	public int lineWidth;
	public int textX;
	public int textY;
	public int linesPerPage;
	public int topLine;
	
	public Displayable returnScreen;
	
	/**
	 * 构造函数
	 * @param info 显示的文本
	 * @param returnScreen 返回时显示的界面
	 */
	public TextPageCanvas(String info, Displayable returnScreen)
	{
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		textX = 4;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineWidth = screenWidth - 8;
		lines = Hero.wrapText(info, font, lineWidth);
		this.returnScreen = returnScreen;
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0x856E61);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0xFFFFFF);
		g.setFont(font);
		int y;
		y = textY;
		int currIndex = topLine;
		for(int i = 0; i < linesPerPage && 
			currIndex < lines.length; ++i, ++currIndex)
		{
			g.drawString(lines[currIndex], textX, y, 
				Graphics.TOP | Graphics.LEFT);
			y += font.getHeight() + 2;
		}
		g.drawString("返回", screenWidth - 2, screenHeight - 1, 
			Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("使用物品", 2, screenHeight - 1, 
				Graphics.BOTTOM | Graphics.LEFT);
	}
	
	public void keyPressed(int keyCode)
	{
		handleKey(keyCode);
	}
	
	public void keyRepeated(int keyCode)
	{
		handleKey(keyCode);
	}
	
	private void handleKey(int keyCode)
	{
		// Code -6 opens the menu over the map without returning, so the page is still repainted
		// afterward.
		if(keyCode == -6)
		{
			Hero.mapCanvas.pause();
			Hero.menuScreen = new MenuScreen(Hero.mapCanvas);
			Hero.menuScreen.init(false);
			Hero.display.setCurrent(Hero.menuScreen);
		}
		if(keyCode == -7)
		{
			Hero.display.setCurrent(returnScreen);
			return;
		}
		int action = getGameAction(keyCode);
		switch(action)
		{
		case Canvas.UP:
			topLine -= linesPerPage;
			if(topLine < 0)
				topLine = 0;
			break;
		case Canvas.DOWN:
			int lastTopLine = topLine;
			topLine += linesPerPage;
			// A step that would start past the last line is undone, so the final page stays in
			// view.
			if(topLine >= lines.length)
				topLine = lastTopLine;
			break;
		}
		repaint();
		serviceRepaints();
	}
	
	public void layoutPage()
	{
		int lineHeight = font.getHeight();
		// For example, height 128 and line height 14 give 126/16 = 7 rows, minus 2 leaves 5 lines,
		// and textY = (128-80+2)/2 - 10 = 15.
		linesPerPage = (screenHeight - 2) / (lineHeight + 2);
		linesPerPage -= 2;
		textY = (screenHeight - linesPerPage * (lineHeight + 2) + 2) / 2;
		textY -= (lineHeight - 4);
		topLine = 0;
	}
}
