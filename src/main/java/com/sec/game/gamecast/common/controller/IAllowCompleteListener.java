/*
 * Callback through which a list of DDBAllowedGame items is delivered in onComplete.
 */
package com.sec.game.gamecast.common.controller;

import com.sec.game.gamecast.connectivity.model.DDBAllowedGame;

import java.util.List;

public interface IAllowCompleteListener {

    public void onComplete(List<DDBAllowedGame> item);

}
