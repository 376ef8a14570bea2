/*
 * A frame layout that inflates the check-video guide into itself and gives two of its text views a
 * light Roboto typeface loaded from assets. All three constructors run the same init after super,
 * so the content is present however the view is created. Key events go through normal dispatch
 * first. An optional listener set with setDispatchKeyListener sees only the events that nothing
 * inside consumed.
 */
package com.sec.game.gamecast.floatingui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.game.gamecast.floatingui.R;

public class RecordCheckVideoView extends FrameLayout {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true when super consumed the event, else the listener's result, else false.
        return super.dispatchKeyEvent(event) || (mListener != null && mListener.onDispatchKeyEvent(event));
    }

    public void setDispatchKeyListener(DispatchKeyListener listener) {
        // Replaces any earlier listener rather than adding to it. Null turns off the fallback.
        mListener = listener;
    }
    private DispatchKeyListener mListener;


    public RecordCheckVideoView(Context context) {
        super(context);
        init(context);
    }

    public RecordCheckVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordCheckVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Passing this as root attaches the layout's children to this view and returns this view,
        // so root and this search the same children.
        View root = inflate(context, R.layout.view_rec_check_video, this);

        // RobotoLight
        TextView txtMessage = (TextView)root.findViewById(R.id.recordingSavedGuide_tv);
        txtMessage.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/SECRobotoLight-Regular.ttf"));

        // The second text view sits inside an included LinearLayout and is found through that
        // container. If either id is missing from the layout, the next line throws a
        // NullPointerException.
        LinearLayout ln =(LinearLayout) findViewById(R.id.guide_case2_include);
        TextView txtMessage1 = (TextView) ln.findViewById(R.id.goToGc_tv);
        txtMessage1.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/SECRobotoLight-Regular.ttf"));



    }

    /**
     * Returning true marks the key as handled, and that becomes dispatchKeyEvent's result.
     */
    public interface DispatchKeyListener {
        public boolean onDispatchKeyEvent(KeyEvent event);
    }
}
