// Stand-in for Google Play services' GoogleSignInApi (stubs/): it reads the result that the sign-in
// screen gave back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(GoogleSignInAccount.fromResult(data));
    }
}
