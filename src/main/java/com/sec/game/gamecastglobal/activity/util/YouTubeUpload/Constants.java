package com.sec.game.gamecastglobal.activity.util.YouTubeUpload;

public class Constants {

    /**
     * This is the only tag set on videos uploaded by ResumableUpload.upload.
     */
    public static final String DEFAULT_KEYWORD = "Game Recorder+";

    /** Maximum characters length of a video's metadata keywords */
    public static final int MAX_KEYWORD_LENGTH = 30;
}
