// Stand-in for Google Play games' leaderboards client (stubs/): of the scores submitted the best
// one stays; the screen of all leaderboards has "scores" (id -> best score) in its Intent, one
// leaderboard's screen "leaderboardId", "timeSpan" and the player's best "score". Kept in the
// app's SharedPreferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private final SharedPreferences store;
    private final String prefix;

    LeaderboardsClient(Context context, String playerId) {
        store = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        prefix = "score:" + playerId + ":";
    }

    public void submitScore(String id, long score) {
        // Only a higher score replaces the kept one in this stub, and there is one best for all
        // time spans; the real client can have leaderboards where lower scores rank better, and it
        // keeps a best per daily, weekly and all-time span.
        if (!store.contains(prefix + id) || store.getLong(prefix + id, 0) < score) {
            store.edit().putLong(prefix + id, score).apply();
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent screen = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        return new Task<>(true, screen.putExtra("scores", Games.entries(store, prefix)));
    }

    public Task<Intent> getLeaderboardIntent(String id, int timeSpan) {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("leaderboardId", id).putExtra("timeSpan", timeSpan);
        if (store.contains(prefix + id)) {
            intent.putExtra("score", store.getLong(prefix + id, 0));
        }
        return new Task<>(true, intent);
    }
}
