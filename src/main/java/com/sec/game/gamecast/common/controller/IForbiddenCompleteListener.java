/*
 * Callback through which a list of DDBForbiddenGame items is delivered in onComplete.
 */
package com.sec.game.gamecast.common.controller;

import com.sec.game.gamecast.connectivity.model.DDBForbiddenGame;

import java.util.List;

public interface IForbiddenCompleteListener {

    public void onComplete(List<DDBForbiddenGame> item);
}
