// Stand-in for Google Play services' sign-in result (stubs/), under the names this project calls:
// b() success, a() the account, d0() the status.
package l0;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class b_2 {
    private final GoogleSignInAccount account;

    public b_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean b() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }

    public String d0() {
        return account != null ? "Status{SUCCESS}" : "Status{SIGN_IN_CANCELLED}";
    }
}
