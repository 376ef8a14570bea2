/*
 * Holds the name of this package's custom INVOKE permission as a constant.
 */
package com.sec.game.gamecast.floatingui;

public final class Manifest {
    public static final class permission {
        public static final String INVOKE = "com.sec.game.gamecast.floatingui.permission.INVOKE";
    }
}
