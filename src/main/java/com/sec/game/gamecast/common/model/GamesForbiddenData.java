/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.sec.game.gamecast.common.model;

public class GamesForbiddenData {

}
