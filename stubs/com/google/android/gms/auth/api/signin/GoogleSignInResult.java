// Stand-in for Google Play services' GoogleSignInResult (stubs/): success, the account and the
// status.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public String getStatus() {
        // A string here, where the library returns a Status object.
        return account != null ? "Status{SUCCESS}" : "Status{SIGN_IN_CANCELLED}";
    }
}
