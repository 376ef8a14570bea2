/*
 * Declares a checked exception that carries only a detail message.
 */
package com.sec.game.gamecast.common.exception;

public class RotateImageFailException extends Exception {
    public RotateImageFailException(String detailMessage) {
        super(detailMessage);
    }
}
