// Stand-in for Google Play services' GoogleSignIn (stubs/).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // Keeps only the options' server client ID, whereas Play services keeps all the options.
        return new GoogleSignInClient(context, options.serverClientId);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.load(context);
    }
}
