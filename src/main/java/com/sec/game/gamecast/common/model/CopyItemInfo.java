/*
 * Mutable record for one file to copy: its source path, destination path, origin path and size,
 * plus the name and title of the package it belongs to. It is filled through setters or through
 * the four-argument constructor.
 */
package com.sec.game.gamecast.common.model;

public class CopyItemInfo {	
	String oldFile;
	String newFile;
	String originFile;
	long fileSize; 
	String pkgName;
	String pkgTitle;

	public String getOldFile() {
		return oldFile;
	}

	public void setOldFile(String oldFile) {
		this.oldFile = oldFile;
	}

	public String getNewFile() {
		return newFile;
	}

	public void setNewFile(String newFile) {
		this.newFile = newFile;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public String getOriginFile() {
		return originFile;
	}
	
	public void setOriginFile(String originFile) {
		this.originFile = originFile;
	}
	

	public String getPkgName() {
		return pkgName;
	}

	public String getPkgTitle() {
		return pkgTitle;
	}

	public void setPkgTitle(String pkgTitle) {
		this.pkgTitle = pkgTitle;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public CopyItemInfo() {}
	
	/**
	 * Sets newFile to null and leaves originFile unset, so both stay null until their setters are
	 * called.
	 */
	public CopyItemInfo(String _oldFile,long _fileSize, String _pkgName, String _pkgTitle) {
		oldFile = _oldFile;
		newFile = null;
		fileSize = _fileSize;
		pkgName = _pkgName;
		pkgTitle = _pkgTitle;
	}

}
