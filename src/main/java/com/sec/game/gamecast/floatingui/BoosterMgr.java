/*
 * A process-wide singleton that decides, when a game starts, whether to free memory by killing
 * background processes through TaskKiller. The constructor stores the 350 MiB threshold in a
 * shared preference. startBoosting reads it back and compares it with the available RAM that
 * TaskKiller reports. It then either reports a skip to analytics, or sets the booster animation
 * flag, starts a background thread that kills processes, and reports boosting. The context from
 * the first getInstance call is kept for the life of the process.
 */
package com.sec.game.gamecast.floatingui;

import android.content.Context;
import android.util.Log;

import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;

public class BoosterMgr {
    private static final String TAG = "BoosterLibrary";
    /**
     * Created by the first getInstance call and never replaced.
     */
    private static BoosterMgr mInstance;
    /**
     * Computed in int arithmetic, which still fits: 367001600 is below 2147483647.
     */
    private static long TARGET_MEM = 350*1024*1024;//367001600
    private TaskKiller mTaskKiller;// 백그라운드 프로세스 킬러 목적
    /**
     * A boxed Long that is unboxed when compared with the threshold in startBoosting.
     */
    private Long mAvailableRamSize;//현재의 체크되어야할 가용메모리량
    private final Context mContext;
    private boolean doBoosting;

    public static BoosterMgr getInstance(Context base) {
        if (mInstance == null) {
            // Only the first call's context is kept; the contexts passed on later calls are
            // ignored.
            mInstance = new BoosterMgr(base);
        }
        return mInstance;
    }

    private BoosterMgr(Context base) {
        mContext = base;
        // Each time the singleton is built, the preference is overwritten with TARGET_MEM, so a
        // value stored earlier does not survive a new process.
        CommonUtil.putSharedPreferenceLong(mContext, "pref_min-available_memory", TARGET_MEM);
    }

/*
현재 가용메모리 >= 최소 가용메모리(설정값, 0이 아님)  => booster OFF( Just PASS )
그 외                                                  => booster ON
*/
    public boolean startBoosting(final String gameNameEN) {


        // Falls back to TARGET_MEM if the preference is absent.
        long target = CommonUtil.getSharedPreferenceLong(mContext, "pref_min-available_memory", TARGET_MEM);
        Log.d(TAG, "BoosterLibrary::startBoosting() : "+ CommonUtil.getSharedPreferenceLong(mContext, "pref_min-available_memory", 0L) + " doBoosting = " + doBoosting);
        boolean bresult = false;
        Log.d(TAG, "BoosterLibrary::targetMem1() : " + (CommonUtil.getSharedPreferenceLong(mContext, "pref_min-available_memory", 0L) - 0x0c800000));
        Log.d(TAG, "BoosterLibrary::targetMem2() : " + (CommonUtil.getSharedPreferenceLong(mContext, "pref_min-available_memory", 0L)));          

        //get now available ram size   
        mTaskKiller = new TaskKiller(mContext);
        mAvailableRamSize = mTaskKiller.getRamInfo();
        Log.d(TAG, "BoosterLibrary now avaiable memory = " + mAvailableRamSize);        
        // Reset on every call, so it reflects only the latest decision.
        doBoosting = false;

        // Cleared first, so the skip branch leaves the animation off.
        SettingData.setGameBoosterAnimationOn(mContext, false);
        // With 400 MiB (419430400) available and the stored 367001600, the skip branch runs. With
        // 300 MiB available, boosting runs. A stored 0 also forces boosting, because the second
        // test fails.
        if ((mAvailableRamSize >= target) && (CommonUtil.getSharedPreferenceLong(mContext, "pref_min-available_memory", 0L) != 0)) {// 가용 메모리 충분 ==> PASS!
            TapjoyManager.getInstance(mContext).sendBoostingOn(false, gameNameEN);
            //google analytics 로 booster 실행 여부 로깅 :0
            GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_MEMORY, Analytics.VALUE_ANALY_EVENT_DONE, gameNameEN, 0L);
        } else {//Booster 실행===>자동
            doBoosting = true;
            SettingData.setGameBoosterAnimationOn(mContext, true);
            // Killing runs off the calling thread, so the analytics calls and the return value of
            // true happen before the kill finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long t = System.currentTimeMillis();
                    mTaskKiller.killProcess();
                    long t2 = System.currentTimeMillis();

                    Log.i(TAG, "BoosterLibrary:killProcess time=" + (t2 - t));
                    updateAvailableRamSize();
                }
            }).start();

            TapjoyManager.getInstance(mContext).sendBoostingOn(true, gameNameEN);
            //google analytics 로 booster 실행 여부 로깅 :1
            GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_MEMORY, Analytics.VALUE_ANALY_EVENT_DONE, gameNameEN, 1L);
            bresult = true;
        }
        return bresult;
    }

    public void updateAvailableRamSize() {
        Log.d(TAG, "BoosterLibrary::updateAvailableRamSize");
    }
}
