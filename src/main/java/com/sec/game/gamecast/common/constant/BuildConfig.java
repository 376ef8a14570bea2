package com.sec.game.gamecast.common.constant;

public class BuildConfig {
    public static final boolean DEBUG = true;
}
