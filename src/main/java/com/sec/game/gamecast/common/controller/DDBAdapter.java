/*
 * Asks DDBManager which of the device's user-installed packages are recordable, and fetches the
 * forbidden-game list, handing each result to a single registered listener. initialize must run
 * before loadAllowedGamePackage, because the device scan uses mPackageManager. Listeners should be
 * set before the load calls, since the callbacks read the listener fields only when a result
 * arrives. Setting a listener replaces the previous one, so each result type has at most one
 * receiver.
 */
package com.sec.game.gamecast.common.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.connectivity.DDBManager;
import com.sec.game.gamecast.connectivity.model.DDBAllowedGame;
import com.sec.game.gamecast.connectivity.model.DDBForbiddenGame;

import java.util.ArrayList;
import java.util.List;

public class DDBAdapter {
	private static final String TAG = "RYAN";
	
	private static DDBAdapter mInstance;
	
	private Context mContext;
	private PackageManager mPackageManager;
	private List<DDBAllowedGame> mDDBPackageList;
	private boolean mInitialized = false;

	private IAllowCompleteListener mAllowCompleteListener;
	private IForbiddenCompleteListener mForbiddenCompleteListener;

	public static DDBAdapter getInstance() {
		if (mInstance == null) {
			mInstance = new DDBAdapter();
		}
		return mInstance;
	}

	private DDBAdapter() {
	}
	
	public void initialize(Context context) {
		// Later calls are ignored, so the first context passed in is kept.
		if (!mInitialized) {
			mContext = context;
			mPackageManager = context.getPackageManager();
			mDDBPackageList = new ArrayList<DDBAllowedGame>();
			mInitialized = true;
		}
	}

	public void loadAllowedGamePackage() {
		List<String> gamePackageList = loadGamePackageInfoFromDevice();
		// The DDBManager timeout is set to 5000 before each compare request.
		DDBManager.setTimeout(5000);
		DDBManager.compareRecordablePackages(gamePackageList, new DDBManager.Callback<List<DDBAllowedGame>>() {
			@Override
			public void onSuccess(List<DDBAllowedGame> result) {				
				// Logs the raw result before the per-item loop, which runs only for a non-null
				// list.
				SLog.e(result);
				
				if (result != null) {
					for (DDBAllowedGame ddbPackage : result) {
						SLog.e(ddbPackage.toString());
					}	
				}
				
				// The result is stored even when it is null, replacing the previous list, and the
				// listener receives that same list.
				mDDBPackageList = result;
				if (mAllowCompleteListener != null) {
					mAllowCompleteListener.onComplete(result);
				}
			}
			
			@Override
			public void onFail(Throwable throwable) {
				// On failure the error is only logged and no listener is called, so a caller
				// waiting on onComplete gets no callback.
				SLog.e("onFail");
				SLog.e(throwable.toString());
			}
		});
	}

	private List<String> loadGamePackageInfoFromDevice() {
		ArrayList<String> list = new ArrayList<String>();
		List<android.content.pm.PackageInfo> pkgs = mPackageManager.getInstalledPackages(0);

		for (int i = 0; i < pkgs.size(); i++) {
			android.content.pm.PackageInfo pkgInfo = pkgs.get(i);
			// Tests the FLAG_SYSTEM bit. A package whose flags have that bit set gives a nonzero
			// result and is skipped, so only user-installed packages are sent for comparison.
			if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(pkgInfo.applicationInfo.packageName);
				SLog.e(pkgInfo.applicationInfo.packageName);
			}
		}
		return list;
	}
	
	public void loadForbiddenPackages() {
		DDBManager.getForbiddenGamesList(new DDBManager.Callback<List<DDBForbiddenGame>>() {
			@Override
			public void onSuccess(final List<DDBForbiddenGame> result) {
				SLog.e("loadForbiddenPackages() onSuccess");
				
		        for(DDBForbiddenGame info : result) {
		            SLog.d("forbidden :" + info.getPkgName());
		        }

                // With no forbidden listener registered, the result is only logged.
                if (mForbiddenCompleteListener != null) {
                    mForbiddenCompleteListener.onComplete(result);
                }
			}

			@Override
			public void onFail(Throwable throwable) {
				SLog.e("loadForbiddenPackages() onFail");
				SLog.e(throwable.toString());
			}
		});
	}
	
	/**
	 * Replaces any earlier listener; only one allowed-games receiver exists at a time.
	 */
	public void setCompleteLoadPackage(IAllowCompleteListener listener) {
		this.mAllowCompleteListener = listener;
	}

    public void setCompleteForbiddenPackage(IForbiddenCompleteListener listener) {
        this.mForbiddenCompleteListener = listener;
    }
}
