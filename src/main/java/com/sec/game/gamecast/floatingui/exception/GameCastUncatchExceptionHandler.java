/*
 * Handles uncaught exceptions only by logging the throwable through SLog. It neither rethrows it
 * nor stops the thread or process.
 */
package com.sec.game.gamecast.floatingui.exception;

import com.sec.game.gamecast.common.logger.SLog;

class GameCastUncatchExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        SLog.e("UncaughtExceptionHandler >> crashed! Throwable:" + ex);
    }
}
