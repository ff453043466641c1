// Stand-in for Google Play services' GoogleSignInClient (stubs/): silent sign-in finds the account
// that SignInActivity signed in; the sign-in screen is SignInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final String serverClientId;

    GoogleSignInClient(Context context, String serverClientId) {
        this.context = context;
        this.serverClientId = serverClientId;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignInAccount.load(context);
        return new Task<>(account != null, account);
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class).putExtra("serverClientId", serverClientId);
    }
}
