package com.sec.game.gamecast.common.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sec.game.gamecast.common.R;

import java.util.HashMap;

/**
 * Process-wide holder of Google Analytics trackers, one per TrackerName.
 */
public class GoogleAnalyticsManager {

    private static GoogleAnalyticsManager mInstance = null;
    private Context mContext;

    /**
     * Synchronized so concurrent first calls create only one instance. The context from the first
     * call is kept.
     */
    public static synchronized GoogleAnalyticsManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new GoogleAnalyticsManager(context);
        }
        return mInstance;
    }

    private GoogleAnalyticsManager(Context ctx) {
        mContext = ctx;
    }

    /** Enum used to identify the tracker that needs to be used for tracking. */
    public enum TrackerName {
        APP_TRACKER, // 어플리케이션 트래커
        GLOBAL_TRACKER, // 글로벌 트래커
        ECOMMERCE_TRACKER, // 전자상거래 트래커
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    private Tracker googleTracker;

    /**
     * Creates each tracker once and caches it, so later calls with the same name return the same
     * tracker. APP_TRACKER is built from a property ID string, and the others from XML tracker
     * configurations.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if(!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker("UA-00000000-0");
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.enableAutoActivityTracking(true);
            t.enableAdvertisingIdCollection(true);
            t.enableExceptionReporting(true);
            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }

    /**
     * Pair this with stopGoogleTracking for the same activity so the start and stop reports stay
     * balanced.
     */
    public void startGoogleTracking(Activity activity) {
        if(googleTracker == null)
            googleTracker = getTracker(TrackerName.APP_TRACKER);

        GoogleAnalytics.getInstance(mContext).reportActivityStart(activity);
    }

    public void stopGoogleTracking(Activity activity) {
        GoogleAnalytics.getInstance(mContext).reportActivityStop(activity);
    }

    /**
     * 이벤트 발생하는 함수
     */

    public void sendEventGoogleTracking(String _screenName, String _category, String _event) {
        if(googleTracker == null)
            googleTracker = getTracker(TrackerName.APP_TRACKER);

        // The screen name stays set on the shared tracker, so passing null sends these hits under
        // whichever screen was set last.
        if(_screenName != null) {
            //Screen name 설정해주게 되면 'Screen views' 항목에 데이터가 올라오게되며 EVENT 데이터 또는 Screen name 과 맵핑되어 데이터를 쌓을 수 있습니다.
            googleTracker.setScreenName(_screenName);
        }
        // A screen-view hit is sent before every event, so each call sends two hits and adds one
        // screen view.
        googleTracker.send(new HitBuilders.AppViewBuilder().build());

        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(_category)
                .setAction(_event)
                .build()
        );
    }

    public void sendEventGoogleTracking(String _screenName, String _category, String _event, String _label) {
        if(googleTracker == null)
            googleTracker = getTracker(TrackerName.APP_TRACKER);

        if(_screenName != null) {
            //Screen name 설정해주게 되면 'Screen views' 항목에 데이터가 올라오게되며 EVENT 데이터 또는 Screen name 과 맵핑되어 데이터를 쌓을 수 있습니다.
            googleTracker.setScreenName(_screenName);
        }
        googleTracker.send(new HitBuilders.AppViewBuilder().build());

        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(_category)
                .setAction(_event)
                .setLabel(_label)
                .build()
        );
    }

    /**
     * Same as the label overload, with a numeric value attached to the event hit.
     */
    public void sendEventGoogleTracking(String _screenName, String _category, String _event, String _label, long _value) {
        if(googleTracker == null)
            googleTracker = getTracker(TrackerName.APP_TRACKER);

        if(_screenName != null) {
            //Screen name 설정해주게 되면 'Screen views' 항목에 데이터가 올라오게되며 EVENT 데이터 또는 Screen name 과 맵핑되어 데이터를 쌓을 수 있습니다.
            googleTracker.setScreenName(_screenName);
        }
        googleTracker.send(new HitBuilders.AppViewBuilder().build());

        googleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(_category)
                .setAction(_event)
                .setLabel(_label)
                .setValue(_value)
                .build()
        );
    }


}
