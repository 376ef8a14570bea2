/*
 * Starts UpdatePopupActivity from the given activity with a plain explicit intent that carries no
 * extras.
 */
package com.sec.game.gamecastglobal.activity.util;

import android.app.Activity;
import android.content.Intent;

import com.sec.game.gamecastglobal.activity.UpdatePopupActivity;

public class UpdatePopup {
	
	public static void show( Activity activity ){
		Intent intent = new Intent(activity, UpdatePopupActivity.class);
		activity.startActivity(intent);
	}
	
}
