// Stand-in for Google Play services' sign-in API entry (stubs/), under the name this project calls:
// d.a(Intent) reads the result that the sign-in screen gave back.
package j0;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class a_2 {
    public static final a_2 d = new a_2();

    public l0.b_2 a(Intent data) {
        return new l0.b_2(GoogleSignInAccount.fromResult(data));
    }
}
