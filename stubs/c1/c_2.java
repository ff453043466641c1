// Stand-in for Google Play games' client factory (stubs/), under the names this project calls:
// a() achievements, b() leaderboards, c() snapshots, each for the signed-in player.
package c1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;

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

    /** What a games screen shows: the stored values whose keys start with the prefix, by the rest of the key. */
    static Bundle entries(SharedPreferences store, String prefix) {
        Bundle entries = new Bundle();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && entry.getValue() instanceof Integer) {
                entries.putInt(key.substring(prefix.length()), (Integer) entry.getValue());
            } else if (key.startsWith(prefix)) {
                entries.putLong(key.substring(prefix.length()), (Long) entry.getValue());
            }
        }
        return entries;
    }
}
