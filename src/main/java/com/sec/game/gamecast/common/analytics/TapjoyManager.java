/*
 * Turns recording, upload, editing, sharing and home-menu actions into Tapjoy analytics events,
 * each with a category, an event name and up to two labels, some also with a numeric value.
 * Callers get the single instance from getInstance and call one send method per action. Methods
 * that report settings read them from SettingData through the stored Context; the others use only
 * their arguments or the category and event strings from the Analytics class. Numbers such as
 * recording length and profile size become fixed range labels before sending. Each Tapjoy call
 * sits in a try block that prints and swallows any exception, so tracking never interrupts the
 * caller.
 */
package com.sec.game.gamecast.common.analytics;

import android.content.Context;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.tapjoy.Tapjoy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The constants below are the exact text sent as categories, event names and labels. Editing one
 * changes what every event using it reports.
 */
public class TapjoyManager {

    // 카테고리
    public static final String CATEGORY_RECORD = "녹화";
    public static final String CATEGORY_UPLOAD = "Youtube업로드";
    public static final String CATEGORY_CLICK = "클릭";
    public static final String CATEGORY_MEMORY = "메모리최적화";
    public static final String CATEGORY_TRIM = "편집";
    public static final String CATEGORY_FIRST = "퍼널_앱 최초 진입";


    // 녹화
    public static final String EVENT_MEMORY_BOOSTING = "메모리 최적화 활성";
    public static final String EVENT_RECORD_START_METHOD = "녹화 시작 방법";
    public static final String EVENT_RECORD_1 = "녹화_길이&게임명";
    public static final String EVENT_RECORD_2 = "녹화_자동활성화&터치표시";
    public static final String EVENT_RECORD_3 = "녹화_카메라크기&방법";
    public static final String EVENT_RECORD_4 = "녹화 버튼 터치 & 홀드";
    public static final String EVENT_RECORD_6 = "녹화_시간";
    public static final String EVENT_RECORD_READY= "녹화 준비";
    public static final String EVENT_RECORDING_AUDIO_SOURCE = "녹화_오디오소스";
    public static final String EVENT_RECORD_RECORDING_OPTION = "녹화_화질&용량";

    // Youtube 업로드
    public static final String EVENT_UPLOAD_START = "업로드 시작";
    public static final String EVENT_UPLOAD_COMPLETED = "업로드 완료";
    public static final String VALUE_UPLOAD_RUNNINGTIME = "업로드 영상 시간 길이";
    public static final String EVENT_CHANNEL_YN = "채널생성여부";

    // 공동
    public static final String VALUE_RUNNINGTIME = "녹화 길이";
    public static final String PARAM_ON = "On";
    public static final String PARAM_OFF = "Off";

    // 자동활성
    public static final String PARAM_BUTTON_ON = "자동활성화 On";
    public static final String PARAM_BUTTON_OFF = "자동활성화 Off";
    public static final String PARAM_TOUCH_ON = "터치 표시 On";
    public static final String PARAM_TOUCH_OFF = "터치 표시 Off";


    // 카메라
    public static final String PARAM_PROFILE = "프로필 사진";
    public static final String PARAM_CAMERA= "전면 카메라";
    public static final String PARAM_85 = "85%";
    public static final String PARAM_100 = "100%";
    public static final String PARAM_99 = "86~99%";
    public static final String PARAM_174 = "101~174%";
    public static final String PARAM_175 = "175%";
    public static final String PARAM_NORMAL = "일반";
    public static final String PARAM_ADVANCED = "고급";

    // 버튼
    public static final String PARAM_LOCK = "녹화버튼잠금 선택";
    public static final String PARAM_MAIN = "게임레코더 선택";
    public static final String PARAM_SETTING = "녹화설정 선택";

    // 녹화 활성 시
    public static final String PARAM_BOOSTER_AUTO_ON = "자동설정On";
    public static final String PARAM_BOOSTER_ACTION_ON = "부스트 구동";
    public static final String PARAM_BOOSTER_AUTO_OFF = "자동설정Off";
    public static final String PARAM_BOOSTER_ACTION_OFF = "부스트 미구동";

    // 녹화 준비 시
    public static final String PARAM_IN_APP_START = "앱내게임실행";
    public static final String PARAM_OUT_APP_START = "앱외게임실행";

    // 녹홤버튼 터치&홀드
    public static final String PARAM_NOACTION = "아무런 액션 안함";


    /**
     * Created lazily on the first getInstance call and then shared by every caller for the life of
     * the process.
     */
    private static TapjoyManager mInstance;

    /**
     * Only the Context from the first call is stored. Later calls return the existing instance and
     * ignore their argument, so every settings read uses that first Context.
     */
    public static TapjoyManager getInstance(Context context){

        if(mInstance == null){
            mInstance = new TapjoyManager(context);
        }

        return mInstance;
    }

    private Context mContext;

    private TapjoyManager(Context context){
        mContext = context;
    }

    /**
     * Sends two record events for one recording, both labelled with gamename. EVENT_RECORD_1
     * carries the length range and the raw seconds as the VALUE_RUNNINGTIME value. EVENT_RECORD_6
     * carries the range that getRangeByStringLocal derives from starttime. The SLog lines run
     * after the try, so they are written even when tracking throws.
     */
    public void sendRecord1(int runningtime, String gamename, String starttime) {
        String range = TapjoyManagerUtil.getRangeByStringLocal(mContext, starttime); // 녹화 시간
        // Example: a runningtime of 150 gives "2분~3분", which is sent next to the raw value 150.
        String range_sec =  getRangeTimeBySec(runningtime); // 녹화 길이


        try {
            Tapjoy.trackEvent(CATEGORY_RECORD, EVENT_RECORD_1, gamename, range_sec, VALUE_RUNNINGTIME, runningtime);
            Tapjoy.trackEvent(CATEGORY_RECORD, EVENT_RECORD_6, gamename, range);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLog.d("Tapjoy category:" + CATEGORY_RECORD + " event:" + EVENT_RECORD_1 + " param1:" + gamename + " param2:" + range_sec +
                " value1:" + runningtime);
        SLog.d("Tapjoy category:" + CATEGORY_RECORD + " event:" + EVENT_RECORD_6 + " param1:" + gamename + " param2:" + range);
    }

    public void sendRecAutoAndTouch() {
        // Both flags are read from SettingData when this method runs, so the event shows the
        // settings at call time.
        boolean isTouch = SettingData.isShowTouchesOn(mContext);
        boolean isRecord = SettingData.isQuickRecorderOn(mContext);

        String param1;

        if (isRecord) {
            param1 = PARAM_BUTTON_ON;
        } else {
            param1 = PARAM_BUTTON_OFF;
        }

        String param2;

        if (isTouch) {
            param2 = PARAM_TOUCH_ON;
        } else {
            param2 = PARAM_TOUCH_OFF;
        }

        try {
            // These literals have the same text as CATEGORY_RECORD and EVENT_RECORD_2, but editing
            // those constants does not change this call.
            Tapjoy.trackEvent("녹화", "녹화_자동활성화&터치표시", param1, param2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLog.d("Tapjoy category:" + CATEGORY_RECORD + " event:" + "녹화_자동활성화&터치표시" + " param1:" + param1 + " param2:" + param2);
    }

    public void sendRecordCameraInfo() {
        int type = SettingData.getProfileSource(mContext);
        int size = SettingData.getUserProfileSize(mContext);

        int audioType = SettingData.getAudioSource(mContext);

        // Buckets are 85 or less, 86–99, exactly 100, 101–174, and 175 or more. Example: a size of
        // 120 fails the first three tests, passes size < 175 and gets PARAM_174.
        String s_size;
        if (size <= 85) {
            s_size = PARAM_85;
        } else if (size < 100) {
            s_size = PARAM_99;
        } else if (size == 100) {
            s_size = PARAM_100;
        } else if (size < 175) {
            s_size = PARAM_174;
        } else {
            s_size =  PARAM_175;
        }

        // The label is PARAM_ADVANCED only when SettingData reports in-app sound as available.
        // Otherwise it stays PARAM_NORMAL.
        String modelString = PARAM_NORMAL;
        if (SettingData.getIsInAppSoundAvailable()) {
            modelString = PARAM_ADVANCED;
        }

        // The variable stays null when the profile source is neither PROFILE_CAMERA nor
        // PROFILE_IMAGE. String concatenation then inserts the text "null" into the combined
        // label.
        String recordingTypeString = null;

        if(type == SettingData.PROFILE_CAMERA){
            recordingTypeString = PARAM_CAMERA;
        }else if(type == SettingData.PROFILE_IMAGE){
            recordingTypeString = PARAM_PROFILE;
        }
        String audioTypeString = TapjoyManagerUtil.getAudioSourceParam(audioType);
        // Builds "model-profile-audio", for example "고급-전면 카메라-" followed by the text that
        // getAudioSourceParam returns for the audio source.
        String recordingTypeMethod = modelString + "-" +  recordingTypeString + "-" + audioTypeString;


        try {
            // The combined method string is the first label and the size bucket is the second.
            Tapjoy.trackEvent("녹화", "녹화_카메라크기&방법", recordingTypeMethod, s_size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLog.d("Tapjoy category:" + CATEGORY_RECORD + " event:" + "녹화_카메라크기&방법" + " param1:" + recordingTypeString + " param2:" + s_size);
    }

    public void sendRecTopMenu(String action) {

        try {
            // action is passed through unchanged as the only label. The second label is null.
            Tapjoy.trackEvent(CATEGORY_RECORD, EVENT_RECORD_4, action, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLog.d("Tapjoy category:" + CATEGORY_RECORD + " event:" + EVENT_RECORD_4 + " param1:" + action);
    }

    /**
     * 녹화 -> 녹화_오디오소스
     */
    public void sendRecordingAudioSource() {
        int audioType = SettingData.getAudioSource(mContext);

        // getAudioSourceParam is the same mapping that sendRecordCameraInfo uses, so both events
        // describe the audio source with the same text.
        String audioTypeString = TapjoyManagerUtil.getAudioSourceParam(audioType);

        try {
            Tapjoy.trackEvent(CATEGORY_RECORD, EVENT_RECORDING_AUDIO_SOURCE, audioTypeString, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLog.d("Tapjoy category:" + CATEGORY_RECORD + " event:" + EVENT_RECORDING_AUDIO_SOURCE + " param1:" + audioTypeString);
    }

    /**
     * 녹화_화질&용량
     */

    public void sendRecordingOptionWithDeviceModel(long fileLength) {
        String resolution = SettingData.getResolution(mContext);
        String bitrate = SettingData.getBitrateString(mContext);
        String recordingOption;


        // With automatic bitrate the label gets an "(Auto)" suffix, giving
        // resolution-bitrate(Auto). Otherwise it is resolution-bitrate.
        if(SettingData.isBitrateAuto(mContext)){
            recordingOption = resolution + "-" + bitrate + "(Auto)";
        }else{
            recordingOption = resolution + "-" + bitrate;
        }

        String fileLengthString = TapjoyManagerUtil.getFileLengthString(fileLength);
        // The device model is added after a slash, so the first label is
        // "<resolution>-<bitrate>[(Auto)]/<model>". The formatted file length is the second label.
        // Unlike most methods here, this one writes no SLog line.
        recordingOption += "/" + DeviceUtil.getDeviceModel();

        try {
            Tapjoy.trackEvent(CATEGORY_RECORD, EVENT_RECORD_RECORDING_OPTION, recordingOption, fileLengthString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Buckets a length in seconds into a label: 0–30, 31–60, then whole-minute steps, and 600 or
     * more as a single top bucket. Zero and negative values fall into the first bucket.
     */
    private String getRangeTimeBySec(int sec) {
        String s;

        if (sec <= 30) {
            s = "0초~30초";
        } else if (sec <= 60) {
            s = "31초~1분";
        } else if (sec >= 600) {
            s = "10분 이상";
        } else {
            // Integer division rounds down to whole minutes. For example, 61 s gives "1분~2분", 150
            // s gives "2분~3분" and 599 s gives "9분~10분".
            int value = sec / 60;
            s = String.format("%d분~%d분", value, value + 1);
        }

        return s;
    }

    /**
     * Sends the upload-start event with the package name, a range built from the current time, and
     * the running time as the VALUE_UPLOAD_RUNNINGTIME value.
     */
    public void sendYoutubeUploadStart(String packageName, String runningtime) {
        Date newDate = new Date();
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        // The current time is formatted as yyyyMMddHHmmss, using the device locale. It then goes
        // to getRangeByStringLocal, the same helper sendRecord1 applies to its starttime.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);
        String currentTime = format.format(newDate);

        // If runningtime is null or not a whole number, parseInt throws and the value sent stays
        // 0. The upload event is still sent.
        long parsedRunningTime = 0;
        try {
            parsedRunningTime = Integer.parseInt(runningtime);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            Tapjoy.trackEvent(CATEGORY_UPLOAD, EVENT_UPLOAD_START,
                    packageName,
                    TapjoyManagerUtil.getRangeByStringLocal(mContext, currentTime),
                    VALUE_UPLOAD_RUNNINGTIME,
                    parsedRunningTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the upload-completed event with the game name, the time range of the current moment,
     * and the device locale's country code as the value name, with a fixed value of 1.
     */
    public void sendYoutubeUploadCompleted(String gameName) {
        Date newDate = new Date();
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", systemLocale);
        String currentTime = format.format(newDate);

        // getCountry returns the region part of the locale, which can be empty when the locale has
        // no country.
        String countryCode = mContext.getResources().getConfiguration().locale.getCountry();

        try {
            Tapjoy.trackEvent(CATEGORY_UPLOAD, EVENT_UPLOAD_COMPLETED, gameName,
                    TapjoyManagerUtil.getRangeByStringLocal(mContext, currentTime),
                    countryCode,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * 퍼널_앱 최초 진입: 홈 진입
     */
    public void sendEnterFirstHome(){
        // The funnel methods below all share VALUE_ANALY_CATEGORY_INITIAL. They differ only in the
        // event (enter or done) and the label naming the step. The second label is null.
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_INITIAL,
                    Analytics.VALUE_ANALY_EVENT_ENTER,
                    Analytics.VALUE_ANALY_LABEL_HOME,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 퍼널_앱 최초 진입: 동의 및 약관 화면 진입
     */
    public void sendTermsAndCondition(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_INITIAL,
                    Analytics.VALUE_ANALY_EVENT_ENTER,
                    Analytics.VALUE_ANALY_LABEL_AGREEMENT,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 퍼널_앱 최초 진입: Intro 화면 진입
     */
    public void sendEnterFirstIntro(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_INITIAL,
                    Analytics.VALUE_ANALY_EVENT_ENTER,
                    Analytics.VALUE_ANALY_LABEL_INTRO,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 퍼널_앱 최초 진입: Vendor check 완료
     */
    public void sendCheckVendor(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_INITIAL,
                    Analytics.VALUE_ANALY_EVENT_DONE,
                    Analytics.VALUE_ANALY_LABEL_VENDORCHECK,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 퍼널_앱 최초 진입: 녹화 권한 체크 완료
     */
    public void sendRecAvailableCheck(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_INITIAL,
                    Analytics.VALUE_ANALY_EVENT_DONE,
                    Analytics.VALUE_ANALY_LABEL_REC_AVAILABLE_CHECK,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 편집 - 편집 취소 (횟수 1)
     */
    public void sendTrimCancel(){
        try {
            // This three-argument form sends no labels, only the category, the event and a value
            // of 1.
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_TRIM,
                    Analytics.VALUE_ANALY_EVENT_CANCEL,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 편집 - 편집 저장 (횟수 1)
     */
    public void sendTrimSave(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_TRIM,
                    Analytics.VALUE_ANALY_EVENT_SAVE,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 편집 - 클릭 (횟수 1)
     */
    public void sendTrimClick(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_TRIM,
                    Analytics.VALUE_ANALY_EVENT_CLICK,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 공유 - 클릭 (횟수 1)
     */
    public void sendShareClick(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_SHARE,
                    Analytics.VALUE_ANALY_EVENT_CLICK,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 녹화 - 녹화 준비
     *  label: 게임명(영문), 부스터 On/Off
     */
    public void sendRecordReady(String gameNameEN, boolean isBoosterOn){
        // The booster flag is passed in by the caller rather than read from SettingData. It
        // becomes the second label as PARAM_ON or PARAM_OFF.
        String onParam = PARAM_ON;

        if(!isBoosterOn){
            onParam = PARAM_OFF;
        }
        try {
            Tapjoy.trackEvent(CATEGORY_RECORD, EVENT_RECORD_READY, gameNameEN, onParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 메모리최적화 - 메모리 최적화 활성
     *  label: 부스트 구동여부(자동설정_게임실행위치), 부스트 구동 시 게임명(영문)
     */
    public void sendBoostingOn(boolean isBoosterWorking, String gameNameEN){

        // Two settings are read here to describe the configuration. isBoosterWorking comes from
        // the caller and says whether boosting actually ran.
        boolean isBoosterOn = SettingData.isGameBoosterOn(mContext);
        boolean isInAppStart = SettingData.isInAppStartGame(mContext);

        String param1;
        if(isBoosterWorking){
            param1 = PARAM_BOOSTER_ACTION_ON;
        }else{
            param1 = PARAM_BOOSTER_ACTION_OFF;
        }

        String param2;
        if(isBoosterOn){
            param2 = PARAM_BOOSTER_AUTO_ON;
        }else{
            param2 = PARAM_BOOSTER_AUTO_OFF;
        }

        String param3;
        if(isInAppStart){
            param3 = PARAM_IN_APP_START;
        }else{
            param3 = PARAM_OUT_APP_START;
        }

        // Example: boosting ran, auto setting on, game started in the app gives "부스트
        // 구동(자동설정On_앱내게임실행)".
        String paramResult = param1 + "("+ param2 +"_"+ param3 +")";
        try {
            // The game name is attached only when boosting ran. Otherwise the second label is
            // null.
            if(isBoosterWorking){
                Tapjoy.trackEvent(CATEGORY_MEMORY, EVENT_MEMORY_BOOSTING, paramResult, gameNameEN);
            }else{
                Tapjoy.trackEvent(CATEGORY_MEMORY, EVENT_MEMORY_BOOSTING, paramResult, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 녹화 - 녹화 시작 방법 (앱내/앱외 게임실행)
     */
    public void sendRecordStart(boolean isInAppStart){
        // The start location is the only label. The default is PARAM_IN_APP_START, replaced by
        // PARAM_OUT_APP_START when isInAppStart is false.
        String inAppStart = PARAM_IN_APP_START;
        if(!isInAppStart){
            inAppStart = PARAM_OUT_APP_START;
        }
        try {
            Tapjoy.trackEvent(CATEGORY_RECORD, EVENT_RECORD_START_METHOD, inAppStart, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 갤러리로 저장
     *  label: 게임명(영문)
     */
    public void sendSaveToGallery(String gameNameEN){
        try {
            // The gallery category and save event come from Analytics. The English game name is
            // the only label.
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_GALLERY,
                                Analytics.VALUE_ANALY_EVENT_SAVE,
                                gameNameEN,
                                null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 공유 - 채널생성여부
     *  label: On, Off
     */
    public void sendYoutubeConnection(boolean connectOn){
        String flagString = PARAM_ON;
        if(!connectOn){
            flagString = PARAM_OFF;
        }
        try {
            // The event name literal has the same text as EVENT_CHANNEL_YN, but the category comes
            // from Analytics rather than CATEGORY_UPLOAD.
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_SHARE,
                    "채널생성여부", flagString,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MORE 버튼
     */
    public void sendClickMore(){
        try {
            // The home-menu methods send only a category and a literal event name, with both
            // labels null. Renaming an event means editing the literal in that method.
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_HOME_MENU,
                    "MORE 버튼", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VIEW BY GAME
     */
    public void sendClickViewByGame(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_HOME_MENU,
                    "VIEW BY GAME", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VIEW BY DATE
     */
    public void sendClickViewByDate(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_HOME_MENU,
                    "VIEW BY DATE", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SETTING
     */
    public void sendClickMoreSetting(){
        try {
            Tapjoy.trackEvent(Analytics.VALUE_ANALY_CATEGORY_HOME_MENU,
                    "SETTING", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
