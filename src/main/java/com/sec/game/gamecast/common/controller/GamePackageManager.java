/*
 * Splits the device's user-installed apps into allowed games and other apps, and filters the games
 * against a forbidden list. The constructor builds the lists from allowed-game data already stored
 * through GameCastDBManager. loadAllowGames and preload fetch the allowed list remotely through
 * DDBAdapter, store it, read it back, rebuild the lists, and then call checkPreload, which
 * notifies the listener and observers. loadForbiddenGames replaces and stores the forbidden list.
 * The filtered list is built lazily and cached until isFilteredBlockedList is cleared, which
 * happens whenever either source list changes.
 */
package com.sec.game.gamecast.common.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.sec.game.gamecast.common.controller.network.data.GamesAllowData;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.connectivity.model.DDBAllowedGame;
import com.sec.game.gamecast.connectivity.model.DDBForbiddenGame;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

public final class GamePackageManager extends Observable{
	private Context context;
	private PackageManager packageManager;
	/**
	 * Holds non-system apps that match no allowed-game entry, excluding this app's own package.
	 */
	private List<GamePackageInfo> _notAllowAppList; 
	private List<GamesAllowData> _filter;
	private List<GamePackageInfo> _installedGameList;
	private List<DDBForbiddenGame> _forbiddenGameList;
	/**
	 * A copy of _installedGameList with the forbidden packages removed; it is rebuilt on demand
	 * while isFilteredBlockedList is false.
	 */
	private List<GamePackageInfo> _filteredGameList;
	private GameCastDBManager DBManager;
    private static GamePackageManager _instance = null;
	private OnLoadingCompleteListener mCompletePreloadListener = null;
	private boolean isPreloaded = false;
	/**
	 * Marks the cached filtered list as current; clearing it forces applyBlockedList to rebuild
	 * the list on the next read.
	 */
	private boolean isFilteredBlockedList = false;

	public interface OnLoadingCompleteListener {
	    public void onLoadingComplete(int duration);
	}

	//To get the list of allowed installed games, excluding forbidden ones
	public List<GamePackageInfo> getInstalledGameList() {
		return _getFilteredGameList();
	}
	
	private List<GamePackageInfo> _getFilteredGameList() {
		SLog.e("installedGameList size"+_installedGameList.size());
		applyBlockedList();
		return _filteredGameList;
	}

	@SuppressWarnings("unchecked")
	private void applyBlockedList() {
		if (!isFilteredBlockedList) {
			
			_filteredGameList = (List<GamePackageInfo>) ((Vector<GamePackageInfo>)_installedGameList ).clone(); 			
			
			if (_forbiddenGameList != null) {  
				Iterator<GamePackageInfo> itr;			
				for (DDBForbiddenGame forbiddenGame : _forbiddenGameList) { 
					itr = _installedGameList.iterator();
					
					while (itr.hasNext()) {
						GamePackageInfo gamePackageInfo = itr.next();
						
						// Package names must match exactly; remove drops the first element equal
						// to the matched entry.
						if (forbiddenGame.getPkgName().equals(gamePackageInfo.getPackageName())) {
							SLog.e("forbidden game package name:"+gamePackageInfo.getPackageName());
							_filteredGameList.remove(gamePackageInfo);							
						}
					}
				}
			}
			
			isFilteredBlockedList = true;
		}
	}

	//To get the list of installed apps which are not in the allowed game list
	public List<GamePackageInfo> getNotAllowAppList() {
		return _notAllowAppList;
	}

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static synchronized GamePackageManager getInstance(Context _context) {
        if (_instance == null) {
        	_instance = new GamePackageManager(_context);
        }
        return _instance;
    }

    private GamePackageManager(Context _context) {
		_initialize(_context);
        // Builds the lists synchronously from stored data, so they are usable before any remote
        // load finishes.
        refreshGameLists(); 
    }
    
    private void _initialize(Context _context) {
    	this.context = _context;
    	packageManager = context.getPackageManager();
    	DBManager = GameCastDBManager.getInstance();    	
    	_filter = new Vector<GamesAllowData>();
    	_installedGameList = new Vector<GamePackageInfo>();
    	_notAllowAppList = new Vector<GamePackageInfo>();    	
    	_forbiddenGameList = new Vector<DDBForbiddenGame>();
    }

    //To check whether a package name is recordable.
    public boolean isRecordableGame(String appPkgName) {
    	boolean isRecordable = false;

    	SLog.d("isRecordableGame? " + appPkgName);

    	// Reading the filtered list rebuilds it first if it is stale.
    	List<GamePackageInfo> filteredGameList = _getFilteredGameList();
    	for (GamePackageInfo game : filteredGameList) {
			if (game.getPackageName().equals(appPkgName)) {
				isRecordable = true;
				break;
			}
    	}

		return isRecordable;
    }    

    //Loads package name and installed time, game server's sequence.
    private synchronized void _loadGamePackageInfo(List<GamesAllowData> filter) {  
        Vector<GamePackageInfo> installedGameList = new Vector<GamePackageInfo>();
        Vector<GamePackageInfo> notAllowAppList = new Vector<GamePackageInfo>();
		installedGameList.clear();
		notAllowAppList.clear();

		// Works on a copy so that matched entries can be removed without changing the caller's
		// list. Each allowed entry therefore matches at most one package, and later searches get
		// shorter.
		List<GamesAllowData> temp_filter = new Vector<GamesAllowData>();
		temp_filter.addAll(filter);

		List<PackageInfo> pkgs = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pkgs.size(); i++) {
			PackageInfo pkgInfo = pkgs.get(i);
			if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				boolean isAllow = false;
				GamesAllowData data;
				for (int j=0; j<temp_filter.size(); j++) {
					data = temp_filter.get(j);
					if (pkgInfo.packageName.equals(data.getPkg_name())) {
						Drawable icon = pkgInfo.applicationInfo.loadIcon(packageManager);
						long install_time = pkgInfo.firstInstallTime;
						// Allowed games keep their stored sequence number; other apps get 0.
						int game_seq = data.getGame_seq();
						String game_name = pkgInfo.applicationInfo.loadLabel(packageManager).toString();
						String package_name = data.getPkg_name();
						GamePackageInfo pkg = new GamePackageInfo(icon,install_time,game_seq,game_name,package_name);
						installedGameList.add(pkg);
						// Breaking right after remove(j) keeps the index shift from skipping any
						// entry.
						temp_filter.remove(j);
						isAllow = true;
						break;
					}
				}
				// This app's own package is left out of the not-allowed list.
				if (!isAllow && !pkgInfo.packageName.equals(this.context.getPackageName()) ) {
					Drawable icon = pkgInfo.applicationInfo.loadIcon(packageManager);
					long install_time = pkgInfo.firstInstallTime;
					int game_seq = 0;
					String game_name = pkgInfo.applicationInfo.loadLabel(packageManager).toString();
					String package_name = pkgInfo.packageName;
					GamePackageInfo pkg = new GamePackageInfo(icon,install_time,game_seq,game_name,package_name);
					notAllowAppList.add(pkg);
				}
			}
		}  

		// Clearing the old Vectors also empties any list a caller got earlier from
		// getNotAllowAppList or getInstalledGameList. The cached filtered clone is not affected.
		if (_installedGameList != null){
			_installedGameList.clear();
		}
		
		if (_notAllowAppList != null) {
			_notAllowAppList.clear();
		}
		
		_installedGameList = installedGameList;
		_notAllowAppList = notAllowAppList;

        // Sorts using GamePackageInfo's natural ordering, which Collections.sort requires.
        _sortItems();
        isFilteredBlockedList = false;
    }   
    
    public void loadAllowGames() { 
    	// Cleared so that checkPreload stays silent until the new load completes.
    	isPreloaded = false;
        isFilteredBlockedList = false;
    	this.performGamesAllow();
    }

	public boolean isPreloaded() {
		return isPreloaded;
	}
    
    public void preload(OnLoadingCompleteListener listener) {
    	// A null listener keeps the previously set listener.
    	if (listener != null) {
        	setCompletePreloadListener(listener);
		}
		loadAllowGames();		
	}

	public void loadForbiddenGames() {
		isFilteredBlockedList = false;		
		performGamesForbidden();
	}	
    
    public void setCompletePreloadListener(OnLoadingCompleteListener listener) {
		mCompletePreloadListener = listener;
	}
    
    private synchronized void _sortItems() {
        Collections.sort(this._installedGameList);  
        Collections.sort(this._notAllowAppList); 
    }

	private void checkPreload() {
		// Fires only after a completed allowed-games load with a listener set. setChanged is
		// required, because without it Observable.notifyObservers does nothing. Observers receive
		// Integer 5001.
		if (isPreloaded && mCompletePreloadListener != null) {
			mCompletePreloadListener.onLoadingComplete(2000);
			setChanged();
			notifyObservers(Integer.valueOf(5001));
		}
	}

    /**
     * Forbidden Game Methods
     * */
	private void performGamesForbidden() {
		// initialize is idempotent, so calling it on every load is harmless.
		DDBAdapter.getInstance().initialize(this.context);
		
		DDBAdapter.getInstance().setCompleteForbiddenPackage(new IForbiddenCompleteListener() {
	        public void onComplete(List<DDBForbiddenGame> listPackage) {  
	            // Replaces the forbidden list and marks the filter stale. If the list is null,
	            // applyBlockedList simply skips the forbidden removal step.
	            GamePackageManager.this._forbiddenGameList = listPackage;
	            isFilteredBlockedList = false;
	            GameCastDBManager.insertForbiddenGameBulk(GamePackageManager.this.context, listPackage);
	        }
	    });
		
		DDBAdapter.getInstance().loadForbiddenPackages();
	}	
    
	/**
     * Allowed Game Methods
     * */
    private void performGamesAllow() {     
    	// The stored allowed-games version defaults to 1 and is passed to the bulk insert.
    	final int current_version = CommonUtil.getSharedPreferenceInt(this.context, "allow_games_version", 1);
		DDBAdapter.getInstance().initialize(this.context);
		
		DDBAdapter.getInstance().setCompleteLoadPackage(new IAllowCompleteListener() {
	        public void onComplete(List<DDBAllowedGame> DDBAllowGameList) {  
	        	List<GamesAllowData> gamesAllowsList = new Vector<GamesAllowData>();
				// Sequence numbers start at 1 and follow the order of the result; three entries
				// get 1, 2 and 3.
				int seq_count = 1;
				if (DDBAllowGameList != null) {
					for (DDBAllowedGame ddbPackage : DDBAllowGameList) {
						GamesAllowData data = new GamesAllowData();
						
						/***
						 * game_name uses the locale label of the installed app when available
						 */
						data.setGame_name(getLocalGameName(ddbPackage.getPkgName(), ddbPackage.getGameName()));
						data.setPkg_name(ddbPackage.getPkgName());
						data.setGame_seq(seq_count);
						data.setStatus("I");
						gamesAllowsList.add(data);
						
						seq_count ++;
					}
				}
				
				// The lists are rebuilt from what is read back from storage, not directly from the
				// callback list.
				GameCastDBManager.insertAllowGameBulk(GamePackageManager.this.context, gamesAllowsList, current_version);
				_filter = DBManager.getAllowGameDataList(GamePackageManager.this.context);
				_loadGamePackageInfo(_filter);
				CommonUtil.putSharedPreferenceBoolean(GamePackageManager.this.context, "loaded_allow_games", true);
				// isPreloaded must be set before checkPreload, or the listener will not fire.
				isPreloaded = true;				
				checkPreload();				
	        } 
	    });
		
		DDBAdapter.getInstance().loadAllowedGamePackage();
	}   

	/**
	 * Returns the installed app's label, or falls back to gameTitle when the lookup throws, for
	 * example when the package is not installed.
	 */
	private String getLocalGameName(String pkgName, String gameTitle) {
		String localGameTitle = gameTitle;
		
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
			localGameTitle = info.loadLabel(packageManager).toString();
		} catch (Exception e) {
		}
		
		return localGameTitle;
	}
    
    /**
     * Rebuilds the lists synchronously from stored data without changing isPreloaded or notifying
     * anyone.
     */
    public void refreshGameLists() {
    	this._filter = this.DBManager.getAllowGameDataList(this.context);
        this._loadGamePackageInfo(this._filter); 
    }
}
