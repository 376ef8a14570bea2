/*
 * Holds the data for one game row: name, icon, package name, thumbnail file path, a count and a
 * new flag. The adapters in this package read the package-private fields directly and do not go
 * through getters.
 */
package com.sec.game.gamecastglobal.data;

import android.graphics.drawable.Drawable;

public class GameItem {
	String gameName;
	Drawable gameIcon;
	String packageName;
	String mainThumbSrc;
	int count;
	boolean newItemYn;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isNewItemYn() {
		return newItemYn;
	}

	public void setNewItemYn(boolean newItemYn) {
		this.newItemYn = newItemYn;
	}

	public void setMainThumbSrc(String mainThumbSrc){
		this.mainThumbSrc = mainThumbSrc;
	}

	/**
	 * The constructor never sets mainThumbSrc, so it stays null until setMainThumbSrc is called.
	 */
	public GameItem(Drawable _gameIcon, String _title, int _cnt, boolean _newYn, String _packageName) {
		super();
		this.gameName = _title;	
		this.count = _cnt;
		this.newItemYn = _newYn;
		this.gameIcon = _gameIcon;
		this.packageName = _packageName;
	}
}
