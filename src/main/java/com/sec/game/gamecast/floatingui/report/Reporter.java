/*
 * Declares an empty public class with no fields or methods.
 */
package com.sec.game.gamecast.floatingui.report;

public class Reporter {
}
