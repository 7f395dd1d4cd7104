/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves:
 * a Canvas that puts itself in full-screen mode, so that the soft keys reach keyPressed
 * as -6 (left) and -7 (right). As on the phones it stands for, the keys 2, 4, 6, 8 and 5
 * also give the game actions UP, LEFT, RIGHT, DOWN and FIRE.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2:
			return UP;
		case KEY_NUM4:
			return LEFT;
		case KEY_NUM6:
			return RIGHT;
		case KEY_NUM8:
			return DOWN;
		case KEY_NUM5:
			return FIRE;
		}
		return super.getGameAction(keyCode);
	}
}
