/*
 * Holds the fixed text values for analytics reporting, grouped by name prefix into categories,
 * event actions, labels and label parameters. The class has no methods, so callers read these
 * static fields directly. Changing a value changes the text that any caller sends. Most values are
 * Korean; a few MORE-menu choices are English.
 */
package com.sec.game.gamecast.common.analytics;

public class Analytics {
    /**************************************************************
     * 구글 Analytics 데이터 변수
     **************************************************************/

    // 녹화
    public static String VALUE_ANALY_CATEGORY_RECORD = "녹화";
    /**
     * Each CATEGORY value names the app area an event belongs to, such as memory optimisation,
     * trimming, sharing, saving to the gallery, first app entry, playback or the home-screen menu.
     */
    public static String VALUE_ANALY_CATEGORY_MEMORY = "메모리 최적화";
    public static String VALUE_ANALY_CATEGORY_TRIM = "편집";
    public static String VALUE_ANALY_CATEGORY_SHARE = "공유";
    public static String VALUE_ANALY_CATEGORY_GALLERY = "갤러리 저장";
    public static String VALUE_ANALY_CATEGORY_INITIAL = "앱 최초 진입";
    public static String VALUE_ANALY_CATEGORY_PLAY = "시청";
    public static String VALUE_ANALY_CATEGORY_HOME_MENU = "홈 화면 메뉴";


    /**
     * EVENT values name the action taken within a category: click, save, cancel, done, enter or
     * ready.
     */
    public static String VALUE_ANALY_EVENT_CLICK = "클릭";
    public static String VALUE_ANALY_EVENT_SAVE = "저장";
    public static String VALUE_ANALY_EVENT_CANCEL = "취소";
    public static String VALUE_ANALY_EVENT_DONE = "완료";
    public static String VALUE_ANALY_EVENT_ENTER = "진입";
    public static String VALUE_ANALY_EVENT_READY = "준비";

    public static String VALUE_ANALY_EVENT_FLOATINGMENU = "플로팅메뉴";

    /**
     * These four name the settings screens: audio, notification bar, camera and recording.
     */
    public static String VALUE_ANALY_EVENT_AUDIOSET = "오디오세팅";
    public static String VALUE_ANALY_EVENT_NOTIBARSET = "노티바세팅";
    public static String VALUE_ANALY_EVENT_CAMERASET = "카메라세팅";
    public static String VALUE_ANALY_EVENT_RECSET = "녹화세팅";

    /**
     * LABEL values name the check or screen an event refers to, such as the Samsung device check,
     * the recording-capability check, the intro, the terms agreement and the home screen.
     */
    public static String VALUE_ANALY_LABEL_VENDORCHECK = "삼성단말체크";
    public static String VALUE_ANALY_LABEL_REC_AVAILABLE_CHECK = "녹화단말체크";
    public static String VALUE_ANALY_LABEL_INTRO = "인트로화면";
    public static String VALUE_ANALY_LABEL_AGREEMENT = "약관동의화면";
    public static String VALUE_ANALY_LABEL_HOME = "홈화면";
    public static String VALUE_ANALY_LABEL_CHANNEL_YN = "채널생성여부";

    // 게임레코더 선택
    public static final String VALUE_ANALY_LABEL_PARAM_MAIN = "게임레코더 선택";

    // 앱내게임시작
    public static final String VALUE_ANALY_LABEL_PARAM_IN_APP_START = "앱내게임실행";

    // 앱외게임시작
    public static final String VALUE_ANALY_LABEL_PARAM_OUT_APP_START = "앱외게임실행";

    // 녹화버튼잠금 선택
    public static final String VALUE_ANALY_LABEL_PARAM_LOCK = "녹화버튼잠금 선택";

    // 녹화설정 선택
    public static final String VALUE_ANALY_LABEL_PARAM_SETTING = "녹화설정 선택";

    // 자동활성화
    public static final String VALUE_ANALY_LABEL_PARAM_AUTO_ENABLE = "자동활성화";

    // 터치표시
    public static final String VALUE_ANALY_LABEL_PARAM_TOUCH_ENABLE = "터치표시";

    // 카메라크기
    public static final String VALUE_ANALY_LABEL_PARAM_CAMERA_SIZE = "카메라크기";

    // MORE버튼
    public static final String VALUE_ANALY_LABEL_PARAM_MORE = "MORE 버튼";
    /**
     * These three are English and upper-case, unlike the Korean values, and name the options under
     * the MORE button.
     */
    public static final String VALUE_ANALY_LABEL_PARAM_VIEW_BY_DATE = "VIEW BY DATE";
    public static final String VALUE_ANALY_LABEL_PARAM_VIEW_BY_GAME = "VIEW BY GAME";
    public static final String VALUE_ANALY_LABEL_PARAM_MORE_SETTING = "SETTING";

    // 아무런 액션없음
    public static final String VALUE_ANALY_LABEL_PARAM_NOACTION = "아무런 액션 안함";
}
