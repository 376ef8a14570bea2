/*
 * Starts the app's two analytics services through one shared instance. connect() first opens the
 * Tapjoy session with the default flags and a listener that only logs the result. It then builds a
 * Google Analytics tracker with automatic activity tracking, advertising-ID collection and
 * exception reporting turned on.
 */
package com.sec.game.gamecast.common.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.logger.SLog;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.util.Hashtable;

public class AnalyticsManager {

    private static AnalyticsManager mInstance;

    private final GoogleAnalyticsManager mGoogleManager;
    private final TapjoyManager mTapjoyManager;
    private Context mContext;

    private static final String TRACK_ID_GOOGLE_ANALYTICS = "UA-00000000-0";

    /**
     * The first caller's context is kept for the life of the instance, and contexts passed on
     * later calls are ignored.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager(context);
        }
        return mInstance;
    }

    private AnalyticsManager(Context context) {
        mContext = context;
        mTapjoyManager = TapjoyManager.getInstance(context);
        mGoogleManager = GoogleAnalyticsManager.getInstance(context);
    }

    public void connect() {
        // tapjoy 연결
        connectTapjoy();
        // google 연결
        connectGoogleAnalytics();
    }

    private void connectGoogleAnalytics() {
        // The tracker is not stored, so each connect() call builds another tracker, and these
        // settings apply only to that tracker.
        Tracker tracker = GoogleAnalytics.getInstance(mContext).newTracker(TRACK_ID_GOOGLE_ANALYTICS);
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);
    }

    private void connectTapjoy() {
        Hashtable <String, Object> connectFlags = TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS;
        TJConnectListener publisherListener = new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                SLog.e("Tapjoy onConnectSuccess()");
            }
            @Override
            public void onConnectFailure() {
                SLog.e("Tapjoy onConnectFailure()");
            }
        };
        // Success or failure is reported only through the listener's log lines. Debug output is
        // switched off only after the connect call has been made.
        Tapjoy.connect(mContext, Define.TAPJOY_KEY, connectFlags, publisherListener);
        Tapjoy.setDebugEnabled(false);
    }
}
