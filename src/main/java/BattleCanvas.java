/*
 * Runs a turn-based fight against one monster on a full-screen canvas. enterBattle copies the
 * chosen monster template and the hero's stats, then loadImages fetches the sprite sheets. paint
 * and key handling stay idle until that load succeeds. Pressing FIRE on the attack option applies
 * the hero's hit, repaints, and schedules a BattleTimerTask. Its resolveTurn either ends the fight
 * or, after a delay, applies the monster's hit. Hero HP, exp, money and items live on the shared
 * map canvas, so changes made here persist after the fight. Every exit path calls releaseImages
 * before leaving this canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 战斗场景画布
public class BattleCanvas extends FullCanvas {
    // 线性同余随机数，返回0到99之间的值
    public static int nextRandom() {
        // The seed stays in 0..139967, so the long product with 3877 cannot overflow. From the
        // starting seed 42, the first call gives (42*3877+29573) % 139968 = 52439.
        randSeed = (randSeed * randMultiplier + randIncrement) % randModulus;
        // Scales the seed to 0..99: for that first call, 100*52439/139968 = 37.
        return (int) (100L * randSeed / randModulus);
    }

    /**
     * Fixed starting seed, so unless it is reassigned, each launch repeats the same roll sequence.
     */
    public static long randSeed = 42L;

    public static int randModulus = 139968;
    public static int randMultiplier = 3877;
    public static int randIncrement = 29573;

    public int screenWidth;
    public int screenHeight;
    public Font font;//字体
    public int monsterCount;//怪物种类数
    public Monster monsters[];//怪物
    public int monsterType;//遇到怪物的种类
    public int encounterType;//遇敌类型
    public int encounterRow;//遇敌的行号
    public int encounterCol;//遇敌的列号, 返回地图场景时删除该位置的怪物
    public Monster currentMonster;//遇到怪物
    public int monsterHp;//怪物当前生命
    public Image commandImage;//命令栏图片
    public Image background;//全屏背景图片

    /**
     * Indexed by selectedOption, so selectedOption must stay within 0..optionX.length-1; the length
     * also sets where LEFT and RIGHT wrap.
     */
    public int optionX[] = { 10, 49, 89 };//选项框的x坐标
    /**
     * Index into optionX: 0 is attack, 1 is use item and 2 is flee, matching the FIRE switch in
     * handleKey.
     */
    public int selectedOption = 0;//当前选择攻击、使用物品、逃跑之一
    /**
     * Size of the highlight rectangle drawn around the selected command.
     */
    public int boxSizeX = 29;
    public int boxSizeY = 10;
    /**
     * Damage dealt to the hero, drawn right-aligned above the hero sprite on the next paint and
     * then cleared.
     */
    public String damageInfo2;
    /**
     * Damage dealt to the monster, drawn once near the monster on the next paint and then cleared.
     */
    public String damageInfo1;
    /**
     * Drawn centered and then set to null, so each message appears for a single paint.
     */
    public String noticeInfo;//攻击信息
    /**
     * Milliseconds waited before resolveTurn runs, and again between the monster's hit and the
     * hero-death check.
     */
    public int waitTime = 1000;
    public Timer turnTimer = new Timer();//回合计时器
    /**
     * Selects the monster's attack frame in drawMonster; set by monsterAttack and cleared when the
     * turn ends.
     */
    public boolean monsterAttack;
    /**
     * Selects the hero's attack frame in drawHero; set by playerAttack.
     */
    public boolean heroAttack;
    public int heroFullHp;
    public int attackHero;
    public int defenseHero;
    public Image monsterImages[];
    public Image monster;
    public Image hero;
    /**
     * Gate for paint and keyPressed; set only after loadImages succeeds and cleared by
     * releaseImages.
     */
    public boolean imageLoaded;

    /**
     * Builds the six monster templates once. enterBattle picks one by index, and resolveTurn may
     * raise the stats of the first two.
     */
    public BattleCanvas() {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        monsterCount = 6;
        monsters = new Monster[monsterCount];
        monsters[0] = new Monster("怪蛇", 22, 8, 2, 1, 21, 19, 1);
        monsters[1] = new Monster("毒蝎", 32, 12, 6, 2, 27, 22, 2);
        monsters[2] = new Monster("大师兄", 130, 50, 0, 0, 72, 55, 4);
        monsters[3] = new Monster("野狼怪", 180, 80, 32, 3, 80, 60, 5);
        monsters[4] = new Monster("家丁", 350, 300, 45, 0, 107, 80, 7);
        monsters[5] = new Monster("家丁头", 800, 500, 100, 0, 155, 115, 9);
        monsterImages = new Image[monsters.length];
        noticeInfo = "";

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        imageLoaded = false;
    }

    /**
     * Does nothing while imageLoaded is set. Any load failure is swallowed and leaves imageLoaded
     * false, which keeps paint and key handling idle. monsterType must be set first because it
     * selects the monster sheet; types 4 and 5 share one sheet and are told apart by offsets in
     * drawMonster.
     */
    public void loadImages() {
        if (this.imageLoaded) {
            return;
        }
        try {
            hero = Image.createImage("/a");
            commandImage = Image.createImage("/d");
            background = Image.createImage("/e");

            switch (monsterType) {
            case 0:
                monster = Image.createImage("/m");
                break;
            case 1:
                monster = Image.createImage("/k");
                break;
            case 2:
                monster = Image.createImage("/c");
                break;
            case 3:
                monster = Image.createImage("/o");
                break;
            case 4:
                monster = Image.createImage("/l");
                break;
            case 5:
                monster = Image.createImage("/l");
                break;
            }
            // Each fresh load starts with the attack option highlighted.
            selectedOption = 0;
            imageLoaded = true;
        } catch (Exception e) {
        }
    }

    /**
     * 安排回合
     */
    public void scheduleTurn() {
        // Every turn goes on the one turnTimer, whose thread calls resolveTurn after waitTime ms.
        turnTimer.schedule(new BattleTimerTask(), waitTime);
    }

    /**
     * 主角攻击
     */
    public void playerAttack() {
        // Reread on every hit rather than reusing the value captured in enterBattle.
        attackHero = Hero.mapCanvas.getAttack();
        int attack = attackHero - currentMonster.defense;
        // A monster defense at or above the hero's attack still leaves a base of 1.
        if (attack <= 0) {
            attack = 1;
        }
        // Adds 0..attack extra from the roll; for example, base 22 and roll 50 give 22*50/99 = 11.
        int random = attack * nextRandom() / 99;
        // Forces at least 1 extra, so total damage is never below 2.
        if (random <= 0) {
            random = 1;
        }
        int d = attack + random;
        // Rounds odd totals up, so 22+11 = 33 becomes 34. Damage is always even and falls between
        // attack+1 and 2*attack, rounded up.
        if (d % 2 > 0) {
            d++;
        }
        // HP is clamped at 0 so the health bar never gets a negative width; the kill message uses
        // the template's name.
        monsterHp -= d;
        if (monsterHp <= 0) {
            monsterHp = 0;
            noticeInfo = "击败" + monsters[monsterType].name;
        }
        this.damageInfo1 = Integer.toString(d);
        // Switches paint to the hero's attack frame and the monster's idle frame.
        heroAttack = true;
        monsterAttack = false;
    }

    /**
     * 怪物攻击主角
     */
    public void monsterAttack() {
        // Same formula as playerAttack with the sides reversed. The damage comes off the map
        // canvas HP, so it persists after the battle.
        defenseHero = Hero.mapCanvas.getDefense();
        int attack = currentMonster.attack - defenseHero;
        if (attack <= 0) {
            attack = 1;
        }
        int random = attack * nextRandom() / 99;
        if (random <= 0) {
            random = 1;
        }
        int d = attack + random;
        if (d % 2 > 0) {
            d++;
        }
        Hero.mapCanvas.hp -= d;
        if (Hero.mapCanvas.hp <= 0) {
            Hero.mapCanvas.hp = 0;
            noticeInfo = Hero.mapCanvas.heroName + " 被击败了";
        }
        this.damageInfo2 = Integer.toString(d);
        monsterAttack = true;
        heroAttack = false;
    }

    public boolean isHeroDead() {
        return Hero.mapCanvas.hp <= 0;
    }

    public boolean isMonsterDead() {
        return monsterHp <= 0;
    }

    public void paint(Graphics g) {
        try {
            if (!this.imageLoaded) {
                return;
            }
            //绘制背景
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            //画生命值
            int sx = 4;
            int sy = 2;
            g.setFont(font);
            g.drawString(currentMonster.name, sx, sy, Graphics.TOP | Graphics.LEFT);
            g.drawString(Hero.mapCanvas.heroName, sx, sy + font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
            int width = font.stringWidth(currentMonster.name);
            int width2 = font.stringWidth(Hero.mapCanvas.heroName);
            if (width < width2) {
                width = width2;
            }
            // The name column is as wide as the longer of the two names. Both bars start 2 px to
            // its right and end 10 px before the right edge.
            int barWidth = screenWidth - width - sx - 2 - 10;
            int barHeight = font.getHeight() - 6;
            int barX = sx + (2 + width);
            int barY = sy + 2;
            g.setColor(255, 0, 0);
            // Fill is proportional to remaining HP: a 100 px bar with 11 of 22 HP fills 50 px.
            int monsterBarWidth = barWidth * this.monsterHp / currentMonster.hp;
            g.fillRect(barX, barY, monsterBarWidth, barHeight);
            g.setColor(0, 255, 0);
            g.drawRect(barX, barY, barWidth, barHeight);
            barY += font.getHeight() + 2;
            g.setColor(255, 0, 0);
            // The hero bar is scaled against the live maximum HP from the map canvas.
            g.fillRect(barX, barY, barWidth * Hero.mapCanvas.hp / Hero.mapCanvas.getMaxHp(), barHeight);
            g.setColor(0, 255, 0);
            g.drawRect(barX, barY, barWidth, barHeight);

            //绘制怪物
            drawMonster(monsterType, monsterAttack, g, 15, 36);

            //绘制主角角色
            drawHero(heroAttack, g, 117, 103);

            // The texts below are drawn once and nulled, so the repaint after a turn removes them.
            g.setColor(255, 0, 0);
            if (noticeInfo != null) {
                int msgX = (screenWidth - font.stringWidth(noticeInfo)) / 2;
                g.drawString(noticeInfo, msgX, 90, Graphics.TOP | Graphics.LEFT);
                noticeInfo = null;
            }

            if (damageInfo1 != null) {
                int damageX = 18;
                g.drawString(damageInfo1, damageX, 36, Graphics.TOP | Graphics.LEFT);
                damageInfo1 = null;
            }

            if (damageInfo2 != null) {
                int damageX = 112;
                // Places the hero's damage just above the sprite, whose bottom edge is at y = 103.
                int damageY = 103 - hero.getHeight();
                g.drawString(damageInfo2, damageX, damageY, Graphics.TOP | Graphics.RIGHT);
                damageInfo2 = null;
            }

            //绘制命令栏
            g.drawImage(commandImage, 0, 116, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 0, 0);//设置颜色
            // The highlight box follows selectedOption over the command bar drawn at y = 116.
            g.drawRect(optionX[selectedOption], 117, boxSizeX, boxSizeY);//画矩形框
        } catch (RuntimeException e) {
        }
    }

    /**
     * 进入战斗
     * 
     * @param monsterType 怪物种类
     * @param encounterType 遇敌类型
     * @param encounterRow 遇敌的行号
     * @param encounterCol 遇敌的列号
     */
    public void enterBattle(int monsterType, int encounterType, int encounterRow, int encounterCol) {
        // monsterType must be 0..5. It is stored before loadImages because that picks the sheet
        // from it. Monster HP restarts from the shared template each battle, so template changes
        // made on level-up carry into later fights.
        this.currentMonster = monsters[monsterType];
        this.monsterType = monsterType;
        this.encounterType = encounterType;
        this.encounterRow = encounterRow;
        this.encounterCol = encounterCol;
        //主角生命、和怪物生命
        monsterHp = currentMonster.hp;
        heroFullHp = Hero.mapCanvas.getMaxHp();
        //主角攻、守
        attackHero = Hero.mapCanvas.getAttack();
        defenseHero = Hero.mapCanvas.getDefense();
        // Reset so a new fight starts on the attack option with both sprites idle.
        selectedOption = 0;
        monsterAttack = false;
        heroAttack = false;
        loadImages();
    }

    /**
     * Runs on the timer thread after the hero's hit. If the monster is dead, it finishes a won
     * battle. Otherwise the monster hits back and the result stays on screen for waitTime ms. Then
     * the battle ends if the hero died, or both sprites return to idle.
     */
    public void resolveTurn() {
        // 怪物是否被击败
        if (isMonsterDead()) {
            if (monsterType < 4) {
                // Keeps only the low four digits of the map tile, which drops the monster from
                // that cell: 1234567 becomes 4567. Types 4 and 5 leave the cell unchanged.
                MapParser.tiles[encounterRow][encounterCol] = MapParser.tiles[encounterRow][encounterCol] % 10000;
            }
            StringBuffer buffer = new StringBuffer();
            // Captured before exp is added, so the level-up check below compares against the
            // amount still needed.
            int lev = Hero.mapCanvas.getExpToNextLevel();
            Hero.mapCanvas.exp += currentMonster.exp;// 增加经验
            Hero.mapCanvas.money += currentMonster.money;// 角色增加银子
            buffer.append("获得" + currentMonster.exp + "点经验值，" + currentMonster.money + "两银子");
            if (currentMonster.dropItem != 0) {
                Hero.mapCanvas.items.addElement(new Integer(currentMonster.dropItem));		// 获得物品
                buffer.append("，得到" + MenuScreen.itemNames[currentMonster.dropItem]);
            }
            // A level-up is reported when this monster's exp alone covers what was still needed.
            if (currentMonster.exp >= lev) {
                buffer.append("，升级成功！");
                // On reaching level 2, rewrites two tiles of map 3 and strengthens the first two
                // monster templates for all later fights.
                if (Hero.mapCanvas.getLevel() == 2) {
                    Hero.mapCanvas.setTile(3, 17, 3, 653901);
                    Hero.mapCanvas.setTile(3, 17, 4, 655301);
                    monsters[0].hp = 35;
                    monsters[0].attack = 33;
                    monsters[0].defense = 27;
                    monsters[1].hp = 42;
                    monsters[1].attack = 35;
                    monsters[1].defense = 29;
                }
            }
            // The reward summary is posted only for monster types 0, 1 and 3.
            if (monsterType < 4 && monsterType != 2) {
                Hero.mapCanvas.message = buffer.toString();
            }
            // Runs one queued script event, if any, before the map resumes.
            if (Hero.eventRunner.hasPendingEvent()) {
                Hero.eventRunner.executeCurrent();
            }
            // releaseImages leaves imageLoaded false, so the next enterBattle reloads the sheets.
            releaseImages();
            Hero.mapCanvas.resume();
            Hero.display.setCurrent(Hero.mapCanvas);
            return;
        }
        // 怪物击中主角
        monsterAttack();
        // Forces the monster's attack frame and damage number to draw now, then holds them on
        // screen for waitTime ms.
        repaint();
        serviceRepaints();
        pause(waitTime);
        // 主角是否被击败
        if (isHeroDead()) {
            //主角死回场景图中
            Hero.mapCanvas.message = "看来还需要多多练功！";
            // A lost battle discards any queued script events.
            Hero.eventRunner.clearQueue();
            releaseImages();
            Hero.mapCanvas.resume();
            Hero.display.setCurrent(Hero.mapCanvas);
        } else {
            // The hero survived, so both sprites go back to idle and the one-shot texts, already
            // consumed, disappear.
            monsterAttack = false;
            heroAttack = false;
            repaint();
            serviceRepaints();
        }
    }

    public void pause(int millis) {
        try {
            // Blocks the calling thread, which is the timer thread when called from resolveTurn;
            // an interruption just ends the wait early.
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public void keyPressed(int keyCode) {
        if (!this.imageLoaded) {
            return;
        }
        handleKey(keyCode);
    }

    public void handleKey(int keyCode) {
        // Ignores every key from the moment an attack is chosen until BattleTimerTask finishes
        // resolveTurn.
        if (BattleTimerTask.busy) {
            return;
        }
        // The two soft-key codes do nothing during battle.
        if (keyCode == -7 || keyCode == -6) {
            return;
        }
        int gameAction = getGameAction(keyCode);
        if (gameAction == Canvas.RIGHT) {
            selectedOption++;//往右挪动
            // Wraps right past the last option: 2 + 1 = 3 becomes 0.
            if (selectedOption >= optionX.length) {
                selectedOption %= optionX.length;
            }
            repaint();
            serviceRepaints();
        } else if (gameAction == Canvas.LEFT) {
            selectedOption--;
            // Wraps left from 0 to -1 + 3 = 2.
            if (selectedOption < 0) {
                selectedOption += optionX.length;
            }
            repaint();
            serviceRepaints();
        } else if (gameAction == FIRE) {
            switch (selectedOption) {
            case 0:
                // 攻击
                BattleTimerTask.busy = true;
                playerAttack();
                repaint();
                serviceRepaints();
                // resolveTurn on the timer thread performs the monster's reply and the
                // end-of-battle checks.
                scheduleTurn();
                break;
            case 1:
                // 使用物品
                releaseImages();
                Hero.menuScreen = new MenuScreen(this);
                Hero.menuScreen.init(false);
                Hero.menuScreen.fromBattle = true;
                Hero.display.setCurrent(Hero.menuScreen);
                repaint();
                serviceRepaints();
                break;
            case 2:
                // 逃跑
                Hero.eventRunner.clearQueue();
                Hero.mapCanvas.message = "师父教诲：三十六计走为上！";
                releaseImages();
                Hero.mapCanvas.resume();
                Hero.display.setCurrent(Hero.mapCanvas);
                break;
            }
        }
    }

    /**
     * Drops the menu and reloads the images released when it opened; loadImages also resets the
     * highlight to attack.
     */
    public void exitBattle() {
        Hero.menuScreen = null;
        System.gc();
        loadImages();
        Hero.display.setCurrent(this);
    }

    /**
     * Draws one frame of the monster sheet by clipping a window at (x, y) and shifting the sheet
     * left. The idle frame starts at column 0 and the attack frame follows it. For type 0, columns
     * 0..35 show when idle and 36..109 when attacking.
     */
    private void drawMonster(int type, boolean attack, Graphics g, int x, int y) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        switch (type) {
        case 0:
            if (!attack) {
                g.setClip(x, y, 36, 32);
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(x, y, 74, 32);
                x -= 36;
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 1:
            if (!attack) {
                g.setClip(x, y, 39, 42);
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(x, y, 41, 42);
                x -= 39;
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 2:
            if (!attack) {
                g.setClip(x, y, 28, 51);
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(x, y, 52, 51);
                x -= 30;
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 3:
            if (!attack) {
                g.setClip(x, y, 48, 51);
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(x, y, 70, 51);
                x -= 48;
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 4:
            if (!attack) {
                g.setClip(x, y, 45, 51);
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(x, y, 51, 51);
                x -= 46;
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 5:
            if (!attack) {
                // Types 4 and 5 share one sheet; type 5's frames start at column 98 when idle and
                // 141 when attacking.
                g.setClip(x, y, 42, 51);
                x -= 98;
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setClip(x, y, 49, 51);
                x -= 141;
                g.drawImage(monster, x, y, Graphics.LEFT | Graphics.TOP);
            }
            break;
        }
        // Restores the caller's clip so later drawing is not confined to the sprite window.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * (x, y) is the sprite's bottom-right corner. The idle frame is sheet columns 0..47 and the
     * attack frame is columns 48..122, so with x = 117 the idle frame starts at 69.
     */
    private void drawHero(boolean attack, Graphics g, int x, int y) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        if (!attack) {
            g.setClip(x - 48, y - 52, 48, 52);
            g.drawImage(hero, x - 48, y - 52, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setClip(x - 75, y - 52, 75, 52);
            g.drawImage(hero, x - 75 - 48, y - 52, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Also clears imageLoaded, so paint and keys go idle and the next loadImages reloads
     * everything; the gc call asks for the images' memory back.
     */
    private void releaseImages() {
        this.imageLoaded = false;
        hero = null;
        commandImage = null;
        background = null;
        monster = null;
        System.gc();
    }
}
