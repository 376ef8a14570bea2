/*
 * Applies one of three asset typefaces to every TextView under a view, recursing through nested
 * ViewGroups. The public setCustomFont loads the fonts into static fields on first use and must be
 * the entry point, because the private overloads read those fields. processViewGroup and the
 * ViewGroup overload call each other to walk down the tree.
 */
package com.sec.game.gamecast.common.utility;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtil {
    public enum FONTTYPE {
        SECRobotoLight_Bold,
        SECRobotoLight_Regular,
        FONT_DEFAULT
    }
    private static Typeface SECRobotoLight_Bold;
    private static Typeface SECRobotoLight_Regular;
    private static Typeface defaultFont;

    // entrance of this class
    public static void setCustomFont(View topView, AssetManager assetsManager, FONTTYPE _type) {
        // If any one face is still null, all three are reloaded from the given AssetManager.
        if(SECRobotoLight_Bold == null
                || SECRobotoLight_Regular == null
                || defaultFont == null
                ) {
            SECRobotoLight_Bold = Typeface.createFromAsset(assetsManager, "fonts/SECRobotoLight-Bold.ttf");
            SECRobotoLight_Regular = Typeface.createFromAsset(assetsManager, "fonts/SECRobotoLight-Regular.ttf");
            defaultFont = Typeface.createFromAsset(assetsManager, "fonts/Roboto-Regular.ttf");
        }
        // A view that is neither a ViewGroup nor a TextView is left unchanged, though the fonts
        // are still loaded.
        if(topView instanceof ViewGroup) {
            setCustomFont((ViewGroup) topView, _type);

        } else if (topView instanceof TextView) {
            setCustomFont((TextView) topView, _type);
        }
    }

    private static void processViewGroup(ViewGroup v, int len, FONTTYPE _type) {
        for(int i=0;i<len;i++) {
            View c = v.getChildAt(i);
            if (c instanceof TextView) {
                setCustomFont((TextView)c, _type);
                continue;
            } else if(c instanceof ViewGroup) {
                setCustomFont((ViewGroup)c, _type);
            }
        }
    }

    private static void setCustomFont(ViewGroup v, FONTTYPE _type) {
        int len = v.getChildCount();
        processViewGroup(v, len, _type);
    }

    private static void setCustomFont(TextView c, FONTTYPE _type) {
        // FONT_DEFAULT and any unlisted value get defaultFont; a null type throws
        // NullPointerException at the switch.
        switch (_type) {
            case SECRobotoLight_Bold:
                c.setTypeface(SECRobotoLight_Bold);
                break;
            case SECRobotoLight_Regular:
                c.setTypeface(SECRobotoLight_Regular);
                break;
            case FONT_DEFAULT:
            default:
                c.setTypeface(defaultFont);
                break;
        }
    }
}
