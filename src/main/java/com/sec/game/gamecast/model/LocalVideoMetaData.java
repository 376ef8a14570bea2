/*
 * Holds the metadata of one locally saved game recording: its file name, path and thumbnail name,
 * record date, running time, size, frame size and orientation, the game's title, package and icon,
 * a hash, a sequence string and upload details. Each private field is read and written only
 * through a plain getter and setter, with no validation and no derived values. A new instance
 * starts marked as new and not uploaded. The class is Serializable and also declares constants for
 * the upload state, the new flag, a quality letter and a key name.
 */
package com.sec.game.gamecast.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LocalVideoMetaData implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 2015020201L;
    /**
     * The upload state values are 0, 1 and 2, and mUploadState starts at 0.
     */
    public static final int UPLOAD_STATE_NOTUPLOAD = 0;
    public static final int UPLOAD_STATE_UPLOADING = 1;
    public static final int UPLOAD_STATE_UPLOADED = 2;

    /**
     * These are the two values setIsNew is meant to receive; the field starts at IS_NEW_TRUE.
     */
    public static final int IS_NEW_TRUE = 1;
    public static final int IS_NEW_FALSE = 0;
    
    /**
     * Single-letter quality codes: H for high and L for low.
     */
    public static final String HIGH_QUALITY = "H";
    public static final String LOW_QUALITY = "L";

    // saved video file name
    private String mFileName;

    // 0:이전에 본적이 있는 데이터, 1:새로들어온 데이터
    private int mIsNew = IS_NEW_TRUE;

    // Absolute path of saved video file name
    private String mAbsolutePath;

    /**
     * Starts at 0, and setOrientation stores any int it is given.
     */
    private int mOrientation   =   0;

    // saved video thumb name
    private String mVideoThumbFileName;

    // 1.saved local video recording date
    private String mRecordDate;

    // 2.saved local video Running Time
    private int mRunningTime;

    // 3.local video size
    private long mFilelength;

    // 7.upload state
    private int mUploadState = UPLOAD_STATE_NOTUPLOAD;

    // 8.upload combineuid
    private String mDevice_id;

    // 9.upload date
    private String mUploadedDate;

    // 10.saved local video frame width
    private int mFrameWidth;

    // 11.saved local video frame height
    private int mFrameHeight;

    // 12.game icon file name
    private String mGameIconFileName;
    
    // 13.game icon url
    private String mGameIconUrl;

    // 14.game title
    private String mGameTitle;

    // 15.game package name
    private String mPkgName;

    // 16.video hash
    private String mVideoHash;

    private String mMetaSeq;

    /**
     * The value names the file name as the key field, so wherever this constant serves as a key,
     * mFileName identifies the record.
     */
    public static final String LOCAL_VIDEO_META_DATA_PK = "FILE_NAME";

    /**
     * Being public, static and taking an Object, this does not match the private
     * writeObject(ObjectOutputStream) hook, so Java serialization of this class never calls it;
     * writing an object graph that holds a non-serializable part throws NotSerializableException,
     * an IOException.
     */
    public static final void writeObject(Object x) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(outputStream);
        out.writeObject(x);
    }

    public static final Object readObject() throws IOException {
        return null;
    }

    public String getUploadedDate() {
        return mUploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.mUploadedDate = uploadedDate;
    }

    public long getFilelength() {
        return mFilelength;
    }

    /**
     * Held as a long because file sizes can pass the int limit of 2147483647 bytes, about 2 GB.
     */
    public void setFilelength(long filelength) {
        this.mFilelength = filelength;
    }

    public String getDeviceId() {
        return mDevice_id;
    }

    public void setDeviceId(String deviceId) {
        this.mDevice_id = deviceId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String videoFileName) {
        this.mFileName = videoFileName;
    }

    public String getGameIconUrl() {
        return mGameIconUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.mGameIconUrl = gameIconUrl;
    }

    public String getVideoThumbFileName() {
        return mVideoThumbFileName;
    }

    public void setVideoThumbFileName(String videoThumbFileName) {
        this.mVideoThumbFileName = videoThumbFileName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String gamePkgName) {
        this.mPkgName = gamePkgName;
    }

    public String getGameTitle() {
        return mGameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.mGameTitle = gameTitle;
    }

    public String getRecordDate() {
        return mRecordDate;
    }

    public void setRecordDate(String recordDate) {
        this.mRecordDate = recordDate;
    }

    public int getRunningTime() {
        return mRunningTime;
    }

    public void setRunningTime(int videoTime) {
        this.mRunningTime = videoTime;
    }

    public int getUploadState() {
        return mUploadState;
    }

    /**
     * Any int is stored as given; the UPLOAD_STATE_ constants 0, 1 and 2 are the defined values.
     */
    public void setUploadState(int uploadState) {
        this.mUploadState = uploadState;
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

    public int getIsNew() {
        return mIsNew;
    }

    /**
     * Any int is stored as given; IS_NEW_TRUE (1) and IS_NEW_FALSE (0) are the defined values.
     */
    public void setIsNew(int isNew) {
        this.mIsNew = isNew;
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    /**
     * The parameter shares the field's name, so the this. prefix is what makes the assignment
     * reach the field.
     */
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

    /**
     * As in setFrameWidth, the parameter shadows the field, so this. is needed for the assignment
     * to take effect.
     */
    public void setGameIconFileName(String mGameIconFileName) {
        this.mGameIconFileName = mGameIconFileName;
    }

    public String getVideoHash() {
        return this.mVideoHash;
    }
    
    public void setVideoHash(String videoHash) {
        this.mVideoHash = videoHash;
    }
    
    public String getMetaSeq() {
        return this.mMetaSeq;
    }
    
    public void setMetaSeq(String metaSeq) {
        this.mMetaSeq = metaSeq;
    }
}
