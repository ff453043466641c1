// Stand-in for Google Play games' client factory (stubs/), under the names this project calls:
// a() achievements, b() leaderboards, c() snapshots, each for the signed-in player.
package c1;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class c_2 {
    private c_2() {
    }

    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2(activity, account.X0());
    }

    public static g_2 b(Activity activity, GoogleSignInAccount account) {
        return new g_2(activity, account.X0());
    }

    public static m_2 c(Context context, GoogleSignInAccount account) {
        return new m_2(context, account.X0());
    }
}
