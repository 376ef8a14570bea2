/*
 * Serializable description of an installed game (name, package, sequence number, install time and
 * icon) whose natural order is by game name.
 */
package com.sec.game.gamecast.common.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class GamePackageInfo implements Serializable,
		Comparable<GamePackageInfo> {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is left out of serialization and is null after deserialization until
	 * setIcon is called.
	 */
	private transient Drawable icon;
	private String game_name;
	private String package_name;
	private int game_seq;
	private long install_time;

	public GamePackageInfo() {
	}

	public GamePackageInfo(Drawable _icon, long _install_time, int _game_seq,
			String _gamename, String _pkgname) {
		icon = _icon;
		install_time = _install_time;
		game_seq = _game_seq;
		game_name = _gamename;
		package_name = _pkgname;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getGameSeq() {
		return game_seq;
	}

	public String getGameName() {
		return game_name;
	}

	public String getPackageName() {
		return package_name;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setGameSeq(int game_seq) {
		this.game_seq = game_seq;
	}

	public void setGameName(String game_name) {
		this.game_name = game_name;
	}

	public void setPackageName(String pkg_name) {
		this.package_name = pkg_name;
	}
	
	/**
	 * Compares game names with String.compareTo, so the order is case-sensitive by character code
	 * and both names must be non-null.
	 */
	@Override
	public int compareTo(GamePackageInfo another) {
		return game_name.compareTo(another.game_name);
	}

}
