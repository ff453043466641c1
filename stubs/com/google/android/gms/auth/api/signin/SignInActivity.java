// Stand-in for Google Play services' sign-in screen (stubs/): it signs in the device's first Google
// account, keeps it as signed in and returns it; with no such account it returns RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleSignInAccount.ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            // A one-time code for the game's server, only when the options asked for one.
            String authCode = getIntent().getStringExtra("serverClientId") == null ? null : UUID.randomUUID().toString();
            GoogleSignInAccount.store(this).edit().putString("account", accounts[0].name)
                    .putString("authCode", authCode).apply();
            setResult(RESULT_OK, new Intent().putExtra("account", accounts[0].name).putExtra("authCode", authCode));
        }
        finish();
    }
}
