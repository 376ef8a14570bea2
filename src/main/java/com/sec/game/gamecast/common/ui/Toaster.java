/*
 * Builds Android toasts whose default view is replaced by an inflated layout with a custom
 * typeface. Each public factory creates a plain Toast from the application context. It then hands
 * the toast to the decorate overload that matches its text type, either a resource id or a
 * CharSequence. That overload inflates toast_case2 when an icon is requested and toast_case1
 * otherwise, sets the font from assets and the text, and installs the view. Callers get the toast
 * back unshown and must call show() themselves.
 */
package com.sec.game.gamecast.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.game.gamecast.common.R;

/**
 * The factories return toasts instead of showing them, which is what this lint suppression covers.
 */
@SuppressLint("ShowToast")
public class Toaster
{
    public static Toast makeText(Context context, int resId, int duration)
    {
        // The Toast is tied to the application context, while decorate inflates and reads assets
        // through the context passed in, so that context's theme styles the layout.
        Toast toast = Toast.makeText(context.getApplicationContext(), resId, duration);
        decorate(context, toast, false, resId);
        return toast;
    }

    public static Toast makeTextWithIcon(Context context, int resId, int duration)
    {
        Toast toast = Toast.makeText(context.getApplicationContext(), resId, duration);
        decorate(context, toast, true, resId);
        return toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration)
    {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        decorate(context, toast, false, text);
        return toast;
    }

    public static Toast makeTextWithIcon(Context context, CharSequence text, int duration)
    {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        decorate(context, toast, true, text);
        return toast;
    }

    /**
     * Both branches differ only in layout and text view id. The font is read from the assets on
     * every call, so each toast loads its own Typeface.
     */
    private static void decorate(Context context, Toast toast, boolean isIcon, int resId)
    {
        View v;
        TextView tv;

        if(isIcon)
        {
            v = LayoutInflater.from(context).inflate(R.layout.toast_case2, null);
            tv = (TextView)v.findViewById(R.id.toast_case2_text);
            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SECRobotoLight-Regular.ttf"));
            tv.setText(resId);
            toast.setView(v);
        }
        else
        {
            v = LayoutInflater.from(context).inflate(R.layout.toast_case1, null);
            tv = (TextView)v.findViewById(R.id.toast_case1_text);
            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SECRobotoLight-Regular.ttf"));
            tv.setText(resId);
            toast.setView(v);
        }
    }

    private static void decorate(Context context, Toast toast, boolean isIcon, CharSequence text)
    {
        View v;
        TextView tv;

        if(isIcon)
        {
            v = LayoutInflater.from(context).inflate(R.layout.toast_case2, null);
            tv = (TextView)v.findViewById(R.id.toast_case2_text);
            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SECRobotoLight-Regular.ttf"));
            tv.setText(text);
            toast.setView(v);
        }
        else
        {
            v = LayoutInflater.from(context).inflate(R.layout.toast_case1, null);
            tv = (TextView)v.findViewById(R.id.toast_case1_text);
            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SECRobotoLight-Regular.ttf"));
            tv.setText(text);
            toast.setView(v);
        }
    }

}
