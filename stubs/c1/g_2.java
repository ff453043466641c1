// Stand-in for Google Play games' leaderboards client (stubs/), under the names this project calls:
// v(id, score) submits a score and the best one stays; t() the screen of all leaderboards (its
// Intent's "scores": id -> best score); u(id, timeSpan) one leaderboard's screen, carrying
// "leaderboardId", "timeSpan" and the player's best "score". Kept in the app's SharedPreferences.
package c1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class g_2 {
    private final SharedPreferences store;
    private final String prefix;

    g_2(Context context, String playerId) {
        store = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        prefix = "score:" + playerId + ":";
    }

    public void v(String id, long score) {
        if (!store.contains(prefix + id) || store.getLong(prefix + id, 0) < score) {
            store.edit().putLong(prefix + id, score).apply();
        }
    }

    public Task<Intent> t() {
        Intent screen = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        return new Task<>(true, screen.putExtra("scores", c_2.entries(store, prefix)));
    }

    public Task<Intent> u(String id, int timeSpan) {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("leaderboardId", id).putExtra("timeSpan", timeSpan);
        if (store.contains(prefix + id)) {
            intent.putExtra("score", store.getLong(prefix + id, 0));
        }
        return new Task<>(true, intent);
    }
}
