/*
 * Lists the device's accounts of type "com.google" through Android's AccountManager and detects an
 * account newly added through the system add-account screen. Both start methods first take a
 * snapshot of the current accounts, then register the update listener once, then open the settings
 * screen. When accounts change, the listener compares the current accounts with that snapshot,
 * stores the first new one and unregisters itself. getNewAccount hands that name out once. The
 * Handler built in the constructor delivers the listener callbacks, so the object must be created
 * on a thread with a Looper.
 */
package com.sec.game.gamecast.common.controller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleAccountManager {

    private final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /**
     * Snapshot compared against in findAddedAccount; while it is still empty, every existing
     * account would count as new.
     */
    private Account[] mAccountArray = new Account[0];
    /**
     * Set by the listener and cleared when getNewAccount reads it.
     */
    private Account mNewAccount = null;
    private OnAccountsUpdateListener mOnAccountsUpdateListener;
    /**
     * Prevents registering or removing the listener twice.
     */
    private boolean isAddAccountListener;

    private Handler mHandler;

    private Context mContext;

    public GoogleAccountManager(Context _context) {
        mOnAccountsUpdateListener = new OnAccountsUpdateListener() {

            @Override
            public void onAccountsUpdated(Account[] account) {
                // Ignores the array passed in and queries again; if nothing new is found, as after
                // a removal, the listener stays registered.
                mNewAccount = findAddedAccount();
                if (mNewAccount != null)
                    unregAccountListener();
            }

        };
        isAddAccountListener = false;
        mHandler = new Handler();
        mContext = _context;
    }

    /**
     * Exact, case-sensitive match; false for a null name or when the device has no Google
     * accounts.
     */
    public boolean isAccountNameInList(String name) {
        if (name == null)
            return false;

        String[] list = getCurrentGoogleAccountEmails();

        if (list == null)
            return false;


        for (String tmp : list) {
            if (tmp.equals(name))
                return true;
        }

        return false;
    }

    /**
     * One-shot: a second call returns null until the listener finds another account.
     */
    public String getNewAccount() {
        String retval = null;

        if (mNewAccount != null) {
            retval = mNewAccount.name;
            mNewAccount = null;
        }

        return retval;
    }

    public Account[] getCurrentGoogleAccount() {
        AccountManager am = AccountManager.get(mContext);

        Account[] googleAccountArray = am.getAccountsByType(GOOGLE_ACCOUNT_TYPE);

        return googleAccountArray;
    }

    public String[] getCurrentGoogleAccountEmails() {
        AccountManager am = AccountManager.get(mContext);

        Account[] googleAccountArray = am.getAccountsByType(GOOGLE_ACCOUNT_TYPE);

        String[] emailArray;

        // Returns null, not an empty array, when there are no accounts, so callers must check for
        // null.
        if (googleAccountArray.length == 0) {
            emailArray = null;
        } else {
            emailArray = new String[googleAccountArray.length];

            for (int i = 0; i < googleAccountArray.length; i++) {
                emailArray[i] = googleAccountArray[i].name;
            }
        }

        return emailArray;
    }

    /**
     * Uses request code 7 for onActivityResult. If mContext is not an Activity, the cast fails
     * inside the try block, yet the listener is already registered by then.
     */
    public void startAddGoogleAccountForResult() {

        try {
            mAccountArray = getCurrentGoogleAccount();

            regAccountListener();

            Intent addAccountIntent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
            addAccountIntent.putExtra("account_types", new String[]
                    {GOOGLE_ACCOUNT_TYPE
                    });

            ((Activity) mContext).startActivityForResult(addAccountIntent, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the result variant, but no result is returned to the caller.
     */
    public void startAddGoogleAccount() {

        try {
            mAccountArray = getCurrentGoogleAccount();

            regAccountListener();

            Intent addAccountIntent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
            addAccountIntent.putExtra("account_types", new String[]
                    {GOOGLE_ACCOUNT_TYPE
                    });

            mContext.startActivity(addAccountIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: snapshot [a, b] and current [a, b, c] give c. Removal relies on Account.equals,
     * which compares name and type. If several accounts were added, the first in the order
     * AccountManager returns them wins.
     */
    private Account findAddedAccount() {
        if (mAccountArray == null)
            throw new AssertionError("parameter is null.");

        Account[] accounts = getCurrentGoogleAccount();
        ArrayList<Account> newAddedAccount = new ArrayList<Account>(Arrays.asList(accounts));

        // drop accounts that existed before the add-account screen was opened
        for (Account acc : mAccountArray) {
            if (newAddedAccount.contains(acc)) {
                newAddedAccount.remove(acc);
            }
        }

        return (newAddedAccount != null && newAddedAccount.size() > 0) ? newAddedAccount.get(0) : null;
    }

    private void regAccountListener() {
        try {
            if (isAddAccountListener == false) {
                isAddAccountListener = true;
                AccountManager am = AccountManager.get(mContext);

                // The false argument stops AccountManager from calling the listener right away
                // with the current accounts.
                am.addOnAccountsUpdatedListener(mOnAccountsUpdateListener, mHandler, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregAccountListener() {
        try {
            if (isAddAccountListener) {
                isAddAccountListener = false;
                AccountManager am = AccountManager.get(mContext);
                am.removeOnAccountsUpdatedListener(mOnAccountsUpdateListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
