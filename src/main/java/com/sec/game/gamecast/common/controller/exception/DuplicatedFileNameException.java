package com.sec.game.gamecast.common.controller.exception;

/**
 * Exception when file name is duplicated in directory.
 *
 */
public class DuplicatedFileNameException extends Exception {

    /**
     * Checked exception; the detail message is the only state it carries.
     */
    public DuplicatedFileNameException(String detailMessage) {
        super(detailMessage);
    }

}
