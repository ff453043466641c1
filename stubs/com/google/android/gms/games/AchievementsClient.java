// Stand-in for Google Play games' achievements client (stubs/): setSteps records the player's
// progress, and the achievements screen's Intent carries that progress ("progress": achievement
// id -> steps). Kept in the app's SharedPreferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    private final SharedPreferences store;
    private final String prefix;

    AchievementsClient(Context context, String playerId) {
        store = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        prefix = "achievement:" + playerId + ":";
    }

    public void setSteps(String id, int steps) {
        // This overwrites the stored value, so a lower count lowers the progress. The library
        // never lowers an achievement's steps.
        store.edit().putInt(prefix + id, steps).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        Intent screen = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        return new Task<>(true, screen.putExtra("progress", Games.entries(store, prefix)));
    }
}
