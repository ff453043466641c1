// Stand-in for Google Play games' client factory (stubs/): the achievements, leaderboards and
// snapshots clients, each for the signed-in player.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;

public final class Games {
    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity, account.getId());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity, account.getId());
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        return new SnapshotsClient(context, account.getId());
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
