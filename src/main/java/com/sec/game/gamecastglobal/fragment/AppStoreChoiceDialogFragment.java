/*
 * A dialog fragment with two image buttons, each showing the icon of a fixed app package and
 * reporting a tap to the listener as index 0 or 1. The caller gets an instance from newInstance
 * and supplies the receiver through setListener. The instance is retained across activity
 * recreation, so the listener it holds survives configuration changes. The window has a
 * transparent background and dims whatever lies behind it.
 */
package com.sec.game.gamecastglobal.fragment;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.sec.game.gamecastglobal.R;

public class AppStoreChoiceDialogFragment extends DialogFragment {
    public interface AppStoreChoiceListener {
        void onClick(int appStoreIndex);
    }

    /**
     * The indices the buttons pass to the listener.
     */
    static final int STORE_ONE = 0;
    static final int STORE_TWO = 1;

    AppStoreChoiceListener mListener;

    static AppStoreChoiceDialogFragment newInstance() {
        AppStoreChoiceDialogFragment f = new AppStoreChoiceDialogFragment();
        return f;
    }

    public void setListener(AppStoreChoiceListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the dialog title and uses the platform's base Theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);

        // The fragment object, and with it mListener, is kept when the activity is recreated
        // instead of being rebuilt from a Bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        // Content behind the dialog is dimmed to half strength.
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.5f;
        layout.windowAnimations = android.R.anim.accelerate_interpolator;
        // ColorDrawable(0) is a fully transparent color, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setAttributes(layout);

        View v = inflater.inflate(R.layout.app_store_choice_fragment_layout, container, false);

        ImageButton one = (ImageButton) v.findViewById(R.id.store1_btn);
        Drawable icon1 = null;

        // If the package is not installed, the exception is caught and icon1 stays null. The
        // button then shows no image but still reports clicks.
        try {
            icon1 = getActivity().getPackageManager().getApplicationIcon("com.android.vending");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        one.setImageDrawable(icon1);

        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button always reports STORE_ONE (0).
                mListener.onClick(STORE_ONE);
            }
        });

        ImageButton two = (ImageButton) v.findViewById(R.id.store2_btn);
        Drawable icon2 = null;

        // As with the first button, a missing package leaves icon2 null and an empty button.
        try {
            icon2 = getActivity().getPackageManager().getApplicationIcon(
                    "com.sec.android.app.samsungapps");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        two.setImageDrawable(icon2);

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button always reports STORE_TWO (1).
                mListener.onClick(STORE_TWO);
            }
        });

        return v;
    }
}
