// Stand-in for Google Play services' GoogleSignInAccount (stubs/): the player's id, the server auth
// code, and whether it has expired. The signed-in account is kept in the app's SharedPreferences;
// it has expired once the device no longer has it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class GoogleSignInAccount {
    static final String ACCOUNT_TYPE = "com.google";

    private final String name;
    private final String serverAuthCode;
    private final boolean expired;

    private GoogleSignInAccount(String name, String serverAuthCode, boolean expired) {
        this.name = name;
        this.serverAuthCode = serverAuthCode;
        this.expired = expired;
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("play_services_stand_in", Context.MODE_PRIVATE);
    }

    static GoogleSignInAccount load(Context context) {
        SharedPreferences store = store(context);
        String name = store.getString("account", null);
        if (name == null) {
            return null;
        }
        boolean onDevice = false;
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            onDevice |= account.name.equals(name);
        }
        return new GoogleSignInAccount(name, store.getString("authCode", null), !onDevice);
    }

    /** The account that the sign-in screen put in its result, or null when it signed nobody in. */
    public static GoogleSignInAccount fromResult(Intent data) {
        String name = data == null ? null : data.getStringExtra("account");
        return name == null ? null : new GoogleSignInAccount(name, data.getStringExtra("authCode"), false);
    }

    public String getId() {
        // A hash of the account name stands in for the id, so two names with equal hash codes
        // share one id and the games data kept under it. The library gives the account's own
        // Google id.
        return Integer.toHexString(name.hashCode());
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public boolean isExpired() {
        return expired;
    }
}
