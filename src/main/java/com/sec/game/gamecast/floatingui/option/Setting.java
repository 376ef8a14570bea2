package com.sec.game.gamecast.floatingui.option;

/**
 * Fixed option values shared across the floating UI.
 */
public class Setting {
    /** Duration of the boosting animation. */
    public static final int BOOSTING_ANIMATION_TIME = 2000;

}
