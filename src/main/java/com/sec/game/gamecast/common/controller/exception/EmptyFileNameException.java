package com.sec.game.gamecast.common.controller.exception;

/**
 * Exception when file name is empty.
 *
 */
public class EmptyFileNameException extends Exception {
    /**
     * Checked exception; the detail message is the only state it carries.
     */
    public EmptyFileNameException(String detailMessage) {
        super(detailMessage);
    }
}
