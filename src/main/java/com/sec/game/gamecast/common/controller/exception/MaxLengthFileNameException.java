package com.sec.game.gamecast.common.controller.exception;

/**
 * Exception when file name is too long.
 *
 */
public class MaxLengthFileNameException extends Exception {

    /**
     * Checked exception; the detail message is the only state it carries.
     */
    public MaxLengthFileNameException(String detailMessage) {
        super(detailMessage);
    }

}
