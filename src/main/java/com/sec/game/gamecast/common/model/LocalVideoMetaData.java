/*
 * Serializable metadata for one locally recorded game video. It holds device and file identifiers,
 * game package and title, recording date, paths, running time, frame size, orientation, icon and
 * thumbnail names, a hash and several int flags. Fields go through plain accessors. Two helpers
 * derive values: the file length from the absolute path, and the thumbnail's full path under the
 * app's files directory.
 */
package com.sec.game.gamecast.common.model;

import android.content.Context;

import com.sec.game.gamecast.common.utility.CommonUtil;

import java.io.Serializable;

public class LocalVideoMetaData implements Serializable{

	/**
	 * Deserialization checks this fixed value, so changing it makes previously serialized
	 * instances unreadable by this class.
	 */
	private static final long serialVersionUID = 2015040301L;
	private String mDevice_id;
	private String mFileName;
	private String mPkgName;
	private String mGameTitle;
	private String mRecordDate;
	private String mAbsolutePath;
	private int 	mRunningTime;
	/**
	 * Orientation starts at 0 while the favorite, share and new flags start at 1, so a fresh
	 * instance counts as favorite, shared and new.
	 */
	private int 	mOrientation = 0;
	private int mIsFavorite = 1;
	private int mIsShare = 1;
	/**
	 * Quality markers "H" and "L"; being static, they are not part of the serialized state.
	 */
	public static final transient String HIGH_QUALITY = "H";
	public static final transient String LOW_QUALITY = "L";
	private String mGameIconUrl;
	private String mGameIconFileName;
	private String mVideoThumbFileName;
	private String mVideoHash;
	private int mFrameWidth;
	private int mFrameHeight;
    private int isChecked;
	private int mIsNew = 1;   
	/**
	 * Values for mIsNew, though setIsNew stores any int without checking it against them.
	 */
	public static final transient int IS_NEW_TRUE = 1;  
	public static final transient int IS_NEW_FALSE = 0;       
    // === getter, setter === //    

	public long getFilelength(){
		// The length is looked up from mAbsolutePath on each call rather than stored in this
		// object.
		return CommonUtil.getFilelength(mAbsolutePath);
	}

	public String getDeviceId() {
		return mDevice_id;
	}

	public void setDeviceId(String deviceId) {
		mDevice_id = deviceId;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String videoFileName) {
		mFileName = videoFileName;
	}

	public String getGameIconUrl() {
		return mGameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.mGameIconUrl = gameIconUrl;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public void setPkgName(String gamePkgName) {
		mPkgName = gamePkgName;
	}

	public String getGameTitle() {
		return mGameTitle;
	}

	public void setGameTitle(String gameTitle) {
		mGameTitle = gameTitle;
	}

	public String getRecordDate() {
		return mRecordDate;
	}

	public void setRecordDate(String recordDate) {
		mRecordDate = recordDate;
	}

	public int getRunningTime() {
		return mRunningTime;
	}

	public void setRunningTime(int videoTime) {
		mRunningTime = videoTime;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setOrientation(int rotate) {
		this.mOrientation = rotate;
	}

	public String getAbsolutePath() {
		return mAbsolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.mAbsolutePath = absolutePath;
	}

	public int getFrameWidth() {
		return mFrameWidth;
	}

	public void setFrameWidth(int mFrameWidth) {
		this.mFrameWidth = mFrameWidth;
	}

	public int getFrameHeight() {
		return mFrameHeight;
	}

	public void setFrameHeight(int mFrameHeight) {
		this.mFrameHeight = mFrameHeight;
	}
	
	public String getGameIconFileName() {
		return mGameIconFileName;
	}

	public void setGameIconFileName(String mGameIconFileName) {
		this.mGameIconFileName = mGameIconFileName;
	}

	public String getVideoHash() {
		return mVideoHash;
	}

	public void setVideoHash(String videoHash) {
		this.mVideoHash = videoHash;
	}

	public String getVideoThumbFileName() {
		return mVideoThumbFileName;
	}
	
	public String getAbsoluteThumbFileName(Context context){
		// Joins the files directory, "/chche/" and the thumbnail name, so filesDir /data/files and
		// thumbnail a.jpg give /data/files/chche/a.jpg; a null thumbnail name yields a path ending
		// in "null".
		return context.getFilesDir() + "/chche/" + getVideoThumbFileName();
	}

	public void setVideoThumbFileName(String videoThumbFileName) {
		this.mVideoThumbFileName = videoThumbFileName;
	}
	public int getIsFavorite() {
		return mIsFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.mIsFavorite = isFavorite;
	}

	public int getIsShare() {
		return mIsShare;
	}

	public void setIsShare(int share) {
		this.mIsShare = share;
	}
	
	public int getIsNew() {
		return mIsNew;
	}


	public void setIsNew(int isNew) {
		this.mIsNew = isNew;
	}


    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

	
}
