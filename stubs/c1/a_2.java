// Stand-in for Google Play games' achievements client (stubs/), under the names this project calls:
// u(id, steps) records the player's progress, t() the achievements screen, whose Intent carries
// that progress ("progress": achievement id -> steps). Kept in the app's SharedPreferences.
package c1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class a_2 {
    private final SharedPreferences store;
    private final String prefix;

    a_2(Context context, String playerId) {
        store = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        prefix = "achievement:" + playerId + ":";
    }

    public void u(String id, int steps) {
        store.edit().putInt(prefix + id, steps).apply();
    }

    public Task<Intent> t() {
        Intent screen = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        return new Task<>(true, screen.putExtra("progress", c_2.entries(store, prefix)));
    }
}
