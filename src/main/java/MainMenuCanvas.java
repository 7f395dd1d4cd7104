/*
 * Runs the game's startup and main menu on one full-screen canvas as a small state machine kept in
 * screenState: a logo with a progress bar while loadResources runs, then a story picture, then the
 * menu, plus help, credits and an ending screen. keyPressed changes the state and the shared
 * fields (selection, scroll offset, message), and paint draws whichever state is current from
 * those same fields. setProgress moves from loading to the story screen through a Timer. Images
 * are loaded and dropped per state to save memory. Menu choices hand control to Hero.mapCanvas and
 * Hero.display.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends FullCanvas {
	/**
	 * Set only by loadImages once the cursor and tile images are read, and cleared by
	 * unloadImages; while it is false, keys on the menu are ignored.
	 */
	public boolean resourcesLoaded; 					// 标识资源是否已加载
	// 主菜单文本内容
	public String menuItems[] = {"继续游戏", "开始游戏", "读取进度", "存储进度", "帮助信息", 
		"公司信息", "退出游戏"};
	/**
	 * With 1, index 0 ("继续游戏") is not drawn and the cursor cannot move above index 1; paint also
	 * lays out a list starting at 0, with a smaller top margin.
	 */
	public int firstItem = 1;						// 主菜单显示的第一项
	public int selectedItem = 1;					// 当前选中的菜单项
	// 各界面需要使用的资源，
	public Image cursorImage;						// 用来绘制游标的图片
	public Image logoImage;							// 显示的logo图片
	public Image introImage;						// 加载到一半时替换logo显示的图片
	public Image storyImage;						// 剧情介绍界面绘制的图片
	public Image tileImage;							// 主菜单背景绘制的图片
	public String helpText = "在卧龙观习武18年的慕容天为了解开自己的身世之谜，下山到京城闯荡，从此引出一串串爱恨缠绵、荡气回肠的英雄故事。\n在游戏中，使用方向键或2，4，6，8键控制主角移动，按通话键或5键确定，左软键返回主选单，右软键显示主角状态。\n \n 按右软键返回主选单\n";		//帮助界面文字
	public String[] creditLines;
	public String creditsText = "Sample Games荣誉出品。示例发行公司中国区代理发行。客服电话和E-mail：\n000-00000000，\nsupport@publisher.example\n网址：\nwww.publisher.example/gb";
	public String endingText = "慕容天能否顺利的救出宰相的女儿？那个“仙女姐姐”到底是谁？他的父亲又是被谁所害？\n... ... ...\n《傲世奇侠传第二部》将为您揭开谜底，敬请期待！";

	public String message;											// 提示信息内容
	
	public Font font; 												// 文字显示使用字体
	
	public Vector wrappedLines; 									// 界面文字显示行信息
	/**
	 * Y of the first help line; it moves between minScrollY and maxScrollY as the player scrolls.
	 */
	public int scrollY = 0; 										// 相对于(0，0)的纵向偏移
	public int lineSpacing = 3;										// 文字间的纵向间距
	/**
	 * Set in loadResources to canvasHeight - (lines + 1) * (fontHeight + lineSpacing), e.g. 208 -
	 * 21 * 17 = -149 for 20 lines of a 14-pixel font, so the last help line can be scrolled onto
	 * the screen.
	 */
	public int minScrollY = 0;										 // 相对于(0，0)的纵向最小偏移
	public int maxScrollY = 0; 									// 相对于(0，0)的纵向最大偏移
	public int canvasWidth; 										// 游戏画面宽度
	public int canvasHeight;										//  游戏画面高度
	public int loadProgress; 										// 当前加载进度, 0~100
	// 主程序画面状态
	// 1  初始化阶段，显示游戏公司的Logo画面，并加载所有的资源
	// 2  加载完成后显示本游戏的Story内容, Story信息为一张图片，按任意键进入主菜单
	// 3  主菜单阶段，选中主菜单各项时执行不同的动作
	// 4  显示帮助信息
	// 5  显示公司信息
	// 6  游戏结束画面，显示给玩家提示信息。
	public int screenState = 1;
	public Displayable previousScreen; 		// 选择“继续游戏”时返回的画面

	/**
	 * The logo and intro images are read first so the loading screen has something to draw; if
	 * either read fails, both are null.
	 */
	public MainMenuCanvas() {	
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();
		try {
			logoImage = Image.createImage("/i");
			introImage = Image.createImage("/g");
		} catch (Exception e) {
			logoImage = null;
			introImage = null;
		}
		// 使用系统小号普通字体
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		message = null;
	}
	
	public void keyPressed(int key) {
		if (screenState == 2) {
			screenState = 3;
			// The menu's cursor and tile images must be loaded before the repaint below draws
			// state 3; the story and logo images are dropped only after that repaint.
			loadImages();
			repaint();
			serviceRepaints();
			//为了节省内存，把该部分使用的资源删除掉
			storyImage = null;
			logoImage = null;
			introImage = null;
			System.gc();
		} else if (screenState == 3) {
			// Also covers a failed loadImages, which leaves the menu without its images.
			if (!resourcesLoaded) {
				return;
			}
			
			if (message != null) {
				// 用户按任意键，返回主菜单
				message = null;
				repaint();
				serviceRepaints();
				return;
			}
			
			int action = getGameAction(key);
			if (action == UP) {
				// 游标向上移动
				if (selectedItem > firstItem) {
					// The cursor stops at firstItem going up and at the last entry going down; no
					// wrap-around.
					selectedItem--;
				}
				repaint();
				serviceRepaints();
			} else if (action == DOWN) {
				// 游标向下移动
				if (selectedItem < menuItems.length-1 ) {
					selectedItem++;
				}
				repaint();
				serviceRepaints();
			} else if (action == FIRE || key == -6) {
				// 确定键或左软键确定了某一项菜单，处理相应的信息;
				if (selectedItem == menuItems.length-1) {
					// 退出游戏
					Hero.exitGame(true);
				} else if (selectedItem == 4) {
					// 帮助信息
					screenState = 4;
					// Key -6 is taken as a confirm, like FIRE. The last entry always exits, and
					// entries 4 and 5 open help and credits. Entering help puts the text back at
					// the top: scrollY and maxScrollY both become half a font height, e.g. 7 for a
					// 14-pixel font.
					scrollY = font.getHeight() / 2;
					maxScrollY = scrollY;
					repaint();
					serviceRepaints();
				} else if (selectedItem == 5) {
					screenState = 5; 			//公司相关信息
					if (creditLines == null) {
						// Credits are wrapped once on first entry and reused afterwards.
						creditLines = Hero.wrapText(creditsText, font, canvasWidth - 2);
					}
					repaint();
					serviceRepaints();
				} else if (selectedItem == 0) {
					// 继续游戏
					unloadImages();
					// Menu images are freed before control goes back to the game screen.
					Hero.mapCanvas.resume();
					Hero.display.setCurrent(previousScreen);
				} else if (selectedItem == 1) {
					// 开始游戏
					unloadImages();
					// initGame runs before newGame. gameStarted is what later lets entry 3 save.
					Hero.mapCanvas.initGame();
					Hero.mapCanvas.newGame();
					Hero.display.setCurrent(Hero.mapCanvas);
					Hero.gameStarted = true;
				} else if (selectedItem == 2) {
					// 载入游戏，若没有存储过游戏，给出提示信息
					if (!Hero.mapCanvas.hasSavedGame()) {
						// The message is drawn as a box over the menu; the next key of any kind
						// only clears it.
						message = "没有已存储的游戏\n    按任意键返回";
						repaint();
						serviceRepaints();
					} else {
						// startMode 1 is set before initGame, and newGame is not called, unlike
						// the start-game path.
						Hero.mapCanvas.startMode = 1;
						unloadImages();
						Hero.mapCanvas.initGame();
						Hero.display.setCurrent(Hero.mapCanvas);
						Hero.gameStarted = true;
					}
				} else if (selectedItem == 3) {
					// 存储游戏，若没有进行游戏，给出提示信息
					if (!Hero.gameStarted) {
						// Saving is refused until a game has been started or loaded from this
						// menu.
						message = "您现在还没有进行游戏\n    按任意键返回";
					} else {
						Hero.mapCanvas.saveGame();
						message = "游戏已保存\n    按任意键返回";
					}
					repaint();
					serviceRepaints();
				}
			}
			return;
		} else if(screenState == 4){
			int action = getGameAction(key);
			// Key -7 (right soft key) leaves help; any other key that is not UP or DOWN does
			// nothing.
			if (key == -7) {
				// 右软键返回主菜单
				screenState = 3;
				repaint();
				serviceRepaints();
			} else if (action == DOWN) {
				// 向上滚动
				scrollY -= (font.getHeight() + lineSpacing);
				// DOWN subtracts one line step (font height plus lineSpacing), which moves the
				// text up, no further than minScrollY.
				if (scrollY < minScrollY) {
					scrollY = minScrollY;
				}
				repaint();
				serviceRepaints();
				return;
			} else if (action == UP) {
				// 向下滚屏
					
				scrollY += (font.getHeight() + lineSpacing);
				// UP moves the text down, no further than maxScrollY, the offset it started at.
				if (scrollY > maxScrollY) {
					scrollY = maxScrollY;
				}
				repaint();
				serviceRepaints();
				return;
			}
		} else if (screenState == 5) {
			if (key == -7) {
				// 按右软键从信息界面返回
				screenState = 3;
				repaint();
				serviceRepaints();
			}
			return;
		}else if(screenState == 6){
			// 显示完成后，重置游戏
			Hero.mapCanvas.resetGame();
			//为主菜单再次加载图片
			loadImages();
			//重置菜单选项
			firstItem = 1; 
			// Any key on the ending screen resets the game and returns to the menu, with the
			// hidden first entry and the cursor both back at index 1.
			selectedItem = 1;			
			screenState = 3;
			repaint();
			serviceRepaints();
		}
	}
	
	public void paint(Graphics g) {
		if (screenState == 1) {
			// 显示游戏制作公司的Logo
			// 重新填充背景：为白色	
			int origColor = g.getColor();
			// Loading screen: a white background, the logo, and a bar filled in proportion to
			// loadProgress.
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setColor(origColor);

			// 在屏幕中上部居中绘制logo图片
			int logoX = canvasWidth / 2;
			int logoY = (canvasHeight / 3) + 20;
			g.drawImage(logoImage, logoX, logoY, Graphics.HCENTER | Graphics.VCENTER);
			
			// 绘制进度条
			int imgWidth = canvasWidth - 30;
			int imgHeight =  10;
			
			int rectX = 15;
			// The bar sits a quarter of the screen up from the bottom, shifted 15 pixels down,
			// e.g. 208 - 52 + 15 = 171.
			int rectY = canvasHeight -  canvasHeight / 4 + 15;
			
			// 绘制进度条的空心矩形框
			g.drawRect(rectX, rectY, imgWidth, imgHeight);
			
			// 在已读取到的进度范围内，给出颜色填充
			g.setColor(0, 0, 0);
			// For a 176-pixel-wide screen the bar is 146 wide; at loadProgress 50 the filled part
			// is 146 * 50 / 100 = 73 pixels.
			g.fillRect(rectX, rectY, imgWidth * loadProgress / 100, imgHeight);
			g.setColor(origColor);
		} else if (screenState == 2) {
			// 显示故事剧情阶段
			int origColor = g.getColor();
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setColor(origColor);
			
			// Story screen: the picture is drawn at the top-left over a white background.
			g.drawImage(storyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (screenState == 3) {
			// 显示游戏主菜单
			
			// 在重新绘制主菜单界面之前，进行垃圾收集，以便释放内存
			System.gc();

			g.setFont(font);

			// 绘制主菜单的背景图像
			drawTiledBackground(g);
			
			// 从屏幕上方居中向下绘制菜单
			int x = canvasWidth / 2;
			int startY, y;
			int charHeight;
			// The top margin depends on where the list starts: 17 when the first entry is hidden,
			// 10 when it is shown.
			if (firstItem == 1) {
				startY = 17;
			} else if (firstItem == 0) {
				startY = 10;
			} else {
				startY = 0;
			}
			y = startY;
			
			charHeight = font.getHeight();
			
			// 绘制文字时使用白色
			g.setColor(255, 255, 255);
			
			for (int i = firstItem; i < menuItems.length; i++) {
				g.drawString(menuItems[i], x, y, Graphics.TOP | Graphics.HCENTER);
				y += (charHeight + 4);
			}

			// 绘制游标于当前选中的项目前	
			int cursorY = startY + (selectedItem - firstItem) * (charHeight + 4) + charHeight / 2;
			// The cursor is centred on the selected row: with firstItem 1, selectedItem 3 and a
			// 12-pixel font, cursorY = 17 + 2 * 16 + 6 = 55. Its right edge sits 3 pixels left of
			// where the centred item text begins.
			int cursorX = (canvasWidth - font.stringWidth(menuItems[selectedItem])) / 2 - 3;
			g.drawImage(cursorImage, cursorX, cursorY, Graphics.RIGHT | Graphics.VCENTER);

			//游戏过程中提示信息
			if (message != null) {
				Font messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

				int ox = 2; 		// 屏幕左上角坐标(2, 2), 相对于屏幕左上角的横和纵向坐标
				int oy = 2;
				int width = canvasWidth - 2 * oy; 		// 宽度为画面的尺寸减去两个边距

				String[] ms = Hero.wrapText(message, messageFont, width - 4); 		// 内部边距为2像素
				// The box height fits the wrapped lines plus padding, e.g. 2 lines of a 12-pixel
				// font give 13 * 2 + 3 = 29.
				int height = (messageFont.getHeight() + 1) * ms.length + 3; 		// 高度为总行数乘以每行占用的空间 

				// 填充背景
				g.setColor(0x856e61);
				g.fillRect(ox, oy, width, height);

				// 白色画笔绘制边框
				g.setColor(255, 255, 255);
				g.drawRect(ox, oy, width, height);
					
				// 显示文字
				g.setFont(messageFont);
				int textX = ox + 2;
				int textY = oy + 2;
				for (int i = 0; i < ms.length; i++) {
					g.drawString(ms[i], textX, textY, Graphics.TOP | Graphics.LEFT);
					textY += messageFont.getHeight() + 1;
				}
				return;
			}
		} else if(screenState == 4){
			// 显示帮助信息，背景直接使用颜色
			g.setColor(0x856e61);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			
			// 行的颜色设置为白色
			g.setColor(255, 255, 255);
			g.setFont(font);
			
			// 显示内容的行数
			int rows = wrappedLines.size();
			
			// 行高为字符高度加上文字间间距
			int charHeight = font.getHeight();
			// Each help line is placed one step of font height plus lineSpacing below the last,
			// starting at scrollY, so changing scrollY scrolls the whole text.
			for (int i = 0; i < rows; i++) {	
				g.drawString(
						(String) wrappedLines.elementAt(i),					// 绘制第n行
						4,								        				// 文字左侧预留4像素空间
						scrollY + (charHeight + lineSpacing) * i,	// y坐标	
						Graphics.LEFT | Graphics.TOP);
			}
		} else if (screenState == 5) {
			// 绘制背景
			g.setColor(0x856e61);
			g.fillRect(0, 0, canvasWidth, canvasHeight);

			g.setColor(255, 255, 255);

			g.setFont(font);

			// 统计显示行数
			int rows = creditLines.length;
			int charHeight;
			int y, x;
			int startY;
			
			// 行高为字符高度加上文字间间距
			charHeight = font.getHeight();
			
			x = 1;
			startY = 5;
			// Credits are not scrollable; lines start at y 5 and overflow past the bottom if there
			// are many.
			for (int i = 0; i < rows; i++) {
				// 设置显示的字符串
				String line;
				// 设置y坐标值
				y = startY+ (charHeight + lineSpacing) * i;
				// 绘制第n行
				line = creditLines[i];
				
				g.drawString(
						line,					// 绘制第n行
						x, 								        	// 文字左侧预留1像素空间
						y,						// y坐标	
						Graphics.LEFT | Graphics.TOP);
			}

			// 绘制提示字符
			g.setColor(0xffffff);
			// The label marks the right soft key, the only key that leaves this screen.
			g.drawString("返回", canvasWidth - 2, canvasHeight - 2,  Graphics.RIGHT | Graphics.BOTTOM);
		} if(screenState == 6){
			// The ending text is wrapped again on every repaint rather than cached.
			String[] texts = Hero.wrapText(endingText, font, canvasWidth - 4);
			int charHeight = font.getHeight();
			int y;
			int startY = 5;
			
			g.setColor(0x856e61);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
		
			g.setColor(0x0);
			g.setFont(font);
	
			for (int i = 0; i < texts.length; i++) {
				// 设置显示的字符串
				y = startY+ (charHeight + lineSpacing) * i;// 设置y坐标值
				// 绘制第n行
				g.drawString(texts[i], 4, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	// 本函数调用外部资源，进行对应的初始化工作。
	public void loadResources() {
		// The steps run in order, each reported through setProgress so the loading screen
		// repaints: story image at 25, a pause, 50 (which swaps in the intro image), help text
		// wrapping in small steps, then 100, which schedules the story screen.
		try {
			storyImage = Image.createImage("/n");
			setProgress(25);
			Thread.sleep(1000);//稍微停顿片刻
			setProgress(50);
			// 创建用来显示文字内容的Vector对象。
			// 计算文字一行所占宽度。
			int width = canvasWidth - 8;
			int initialSize = 10;
			int incrSize = 5;
			wrappedLines = new Vector(initialSize, incrSize);

			// 逐个字符分行处理，第一行的y坐标
			int y = 10;
			
			// 行为空
			StringBuffer line = new StringBuffer();
			
			char c;
			
			// 逐个字符分行处理，以回车为单位。
			for (int i = 0; i < helpText.length(); i++) {
				// 获取该字符
				c = helpText.charAt(i);
				
				// 该字符为回车符，则直接设置当前信息为一个行，并清空当前行
				if ('\n' == c) {
					// Only a newline or an overflow stores a line, so characters after the last
					// newline would not be kept; helpText ends with one.
					wrappedLines.addElement(line.toString());
					line.delete(0, line.length());
					continue;
				}
					
				// 如果当前行加上该字符宽度大于可用宽度，需要将此行保存并分行。
				if ((font.stringWidth(line.toString()) + 
						font.charWidth(c)) > width) {
					// Example: with a width of 168, a line measuring 160 plus a 12-pixel character
					// gives 172 > 168, so the line is stored and the character starts the next
					// one.
					wrappedLines.addElement(line.toString());
					line.delete(0, line.length());
					// Each wrapped line adds 2 from 50 upward, stopping at 80, so the bar keeps
					// moving during a long wrap without reaching 100.
					if (loadProgress < 80) {
						// 以字符为单位分行，当满一行时，表示进度有所前进，可以适当刷新状态。
						setProgress(loadProgress + 2);
					}
				}
				
				// 字符在目前行宽范围内，直接添加在行末.
				line.append(c);
			}

			//释放内存
			System.gc();
			// 帮助文字滚动时的最小纵向偏移
			minScrollY = canvasHeight - ((wrappedLines.size() + 1) * (font.getHeight() + lineSpacing));
		
			// 资源加载完毕
			setProgress(100);
		} catch (Exception e) {
			// On any failure these are cleared and setProgress(100) is never reached, so the story
			// screen is not scheduled.
			storyImage = null;
			cursorImage = null;
			wrappedLines = null;
			font = null;
		}
	}
	
	public void setProgress(int progress) {
		// At 100 the story screen appears 500 ms later on a Timer thread, not on this call; the task
		// then cancels the Timer, so its thread ends.
		if (progress >= 100) {
			loadProgress = 100;
			// 稍后切换到剧情画面
			final Timer timer = new Timer();
			TimerTask tt = new TimerTask() {
				public void run() {
					Hero.mainMenu.screenState = 2;
					Hero.mainMenu.repaint();
					Hero.mainMenu.serviceRepaints();
					//设置完毕后，因为不再使用，
					//放弃引用，以使垃圾回收器能够回收此部分资源
					logoImage = null;
					introImage = null;
					timer.cancel();
				}
			};
			// The TimerTask cancels its own Timer after switching screens.
			timer.schedule(tt, 500);
		} else {
			loadProgress = progress;
			// Only exactly 50 swaps the logo for the intro image; later steps of 2 from 50 never
			// hit it again.
			if (progress == 50) {
				logoImage = introImage;
			}
		}
		// Every call repaints at once so the new progress shows while loading continues on the
		// caller's thread.
		repaint();
		serviceRepaints();
	}
	
	public void loadImages() {
		// Returns early when already loaded, so the several callers can invoke it freely.
		if (resourcesLoaded) {
			return;
		}
		
		try {
			cursorImage = Image.createImage("/f");
			tileImage = Image.createImage("/j");
			// The flag is set only after both images load; an IOException leaves it false.
			resourcesLoaded = true;
		} catch (IOException e) {
		}
	}
	
	public void unloadImages() {
		// Clearing the flag makes the next loadImages read the images again.
		resourcesLoaded = false;
		cursorImage = null;
		tileImage = null;
		System.gc();
	}
	/**
	 * 绘制主菜单的背景：纯色填充，
	 * 并用图片拼出屏幕四周的边框。
	 */
	private void drawTiledBackground(Graphics g) {
		// 绘制背景，直接使用颜色背景进行填充
		g.setColor(0x856e61);
		// The fill colour shows through everywhere the border tiles do not cover.
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		// The clip is saved because every tile below replaces it with its own 16 by 16 cell.
		int preX = g.getClipX();
		int preY = g.getClipY();
		int preWidth = g.getClipWidth();
		int preHeight = g.getClipHeight();
		
		//反复填充，无法直接使用pattern，实现背景效果。
		
		int tmpX, tmpY;
		// 绘制上边框
		tmpX = 0;
		tmpY = 0;
		for (int i = 0; i < canvasWidth; i += 16) {
			// Each top cell is clipped to 16 by 16 and the image is drawn 16 pixels to the left,
			// so the cell shows the image's slice from x 16 to 32 of its top 16 rows.
			g.setClip(tmpX, tmpY, 16, 16);
			g.drawImage(tileImage, tmpX - 16, tmpY, Graphics.LEFT | Graphics.TOP);
			tmpX += 16;
		}
		// 绘制下边框
		tmpX = 0;
		tmpY = canvasHeight;
		for (int i = 0; i < canvasWidth; i += 16) {
			// Same column slice as the top edge, but bottom-anchored at the screen edge, so the
			// cell shows the image's bottom 16 rows.
			g.setClip(tmpX, tmpY - 16, 16, 16);
			g.drawImage(tileImage, tmpX - 16, tmpY, Graphics.BOTTOM | 
					Graphics.LEFT);
			tmpX += 16;
		}
		// 绘制左边框
		tmpX = 0;
		tmpY = 0;
		for (int i = 0; i < canvasHeight; i += 16) {
			g.setClip(tmpX, tmpY, 16, 16);
			// Shifted 16 pixels up instead, so each left cell shows the image's x 0 to 16 at y 16
			// to 32.
			g.drawImage(tileImage, tmpX, tmpY - 16, Graphics.LEFT | 
					Graphics.TOP);
			tmpY += 16;
		}
		// 绘制右边框
		tmpX = canvasWidth;
		tmpY = 0;
		for (int i = 0; i < canvasHeight; i += 16) {
			g.setClip(tmpX - 16, tmpY, 16, 16);
			// Right-anchored at the screen edge, so each right cell shows the image's rightmost 16
			// columns at y 16 to 32.
			g.drawImage(tileImage, tmpX, tmpY - 16, 
					Graphics.RIGHT | Graphics.TOP);
			tmpY += 16;
		}

		// 绘制页角，只有屏幕的四个角
		// 上边左
		g.setClip(0, 0, 16, 16);
		// The corners are drawn unshifted and last, so each shows the matching corner of the image
		// over the edge tiles.
		g.drawImage(tileImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		// 上边右
		g.setClip(canvasWidth - 16, 0, 16, 16);
		g.drawImage(tileImage, canvasWidth, 0, Graphics.RIGHT | 
				Graphics.TOP);
		// 下边左
		g.setClip(0, canvasHeight - 16, 16, 16);
		g.drawImage(tileImage, 0, canvasHeight, Graphics.LEFT | 
				Graphics.BOTTOM);
		// 下边右
		g.setClip(canvasWidth - 16, canvasHeight - 16, 16, 16);
		g.drawImage(tileImage, canvasWidth, canvasHeight, 
				Graphics.RIGHT | Graphics.BOTTOM);

		// Restoring the saved clip keeps the menu text drawn after this method from being clipped
		// to the last corner cell.
		g.setClip(preX, preY, preWidth, preHeight);
	}
	// 结束MainMenuCanvas类
}
