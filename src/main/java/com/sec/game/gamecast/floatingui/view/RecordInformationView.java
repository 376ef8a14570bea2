/*
 * A frame layout that inflates the record-information guide into itself and sets a light Roboto
 * typeface from assets on two of its text views. It also prefixes the localized protection message
 * with a reference mark and a tab. Each constructor calls init after super. Key events reach an
 * optional DispatchKeyListener only when normal dispatch did not consume them, and the listener's
 * answer becomes the result.
 */
package com.sec.game.gamecast.floatingui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.game.gamecast.floatingui.R;

public class RecordInformationView extends FrameLayout {

    public void setDispatchKeyListener(DispatchKeyListener mDispatchKeyListener) {
        // Replaces any earlier listener rather than chaining to it. Null removes the fallback.
        this.mListener = mDispatchKeyListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener only sees keys that super did not consume. A consumed key returns true.
        return super.dispatchKeyEvent(event) || (mListener != null && mListener.onDispatchKeyEvent(event));
    }

    public interface DispatchKeyListener {
        boolean onDispatchKeyEvent(KeyEvent event);
    }

    private DispatchKeyListener mListener;


    public RecordInformationView(Context context) {
        super(context);
        init(context);
    }

    public RecordInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // The returned view is this layout, so the lookups below search the inflated children.
        View view = inflate(context, R.layout.view_rec_information, this);

        // content
        TextView txtMessage = (TextView)view.findViewById(R.id.guide_protect_msg);
        // Read from string resources, so the text follows the device locale.
        String rawMessage = context.getString(R.string.MIDS_GC_BODY_PROTECT_YOUR_PERSONAL_INFO_AND_PASSWORD_WHEN_YOU_ARE_RECORDING_A_VIDEO);
        txtMessage.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/SECRobotoLight-Regular.ttf"));
        // The reference mark and tab are added in code, so the resource string holds only the
        // message body.
        txtMessage.setText("\u203B\t" + rawMessage);

        TextView txtMessage1 = (TextView) view.findViewById(R.id.tapTheRecord_tv);
        txtMessage1.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/SECRobotoLight-Regular.ttf"));
    }
}
