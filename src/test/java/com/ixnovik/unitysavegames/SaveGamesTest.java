/*
 * Robolectric tests of SaveGames, run against the player that GameDevice signs in on the test
 * Activity. Every asynchronous call reports a boolean through an ActionListener, and record
 * appends it to outcomes. settle() then lets GameDevice.idle() finish the pending work and hands
 * back only the results gathered since the previous settle. Several SaveGames built on the same
 * SocialImpl play separate devices that share one player's stored tree, so a commit on one can be
 * downloaded by another. The last test also signs the player out and back in, and checks that
 * SaveGames follows the state of social.
 */
package com.ixnovik.unitysavegames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;

import com.ixnovik.unitygameintegration.ActionListener;
import com.ixnovik.unitygameintegration.GameDevice;
import com.ixnovik.unitygameintegration.SocialImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveGamesTest {
    private Activity game;
    private SocialImpl social;
    private final List<Boolean> outcomes = new ArrayList<>();
    /**
     * A method reference to outcomes.add, so results are collected in the order the callbacks run;
     * a nested call's result lands after the result of the call that made it.
     */
    private final ActionListener record = outcomes::add;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Built without a UI listener. The sign-in on the next line gives social the player id
        // that names the storage directory used in the retry test.
        social = new SocialImpl(game, null, new String[0], null);
        GameDevice.signIn(game, social, "player@example.com");
    }

    /**
     * Must be called before each assertion on outcomes; otherwise results still pending from
     * earlier calls would mix into the next comparison.
     */
    private List<Boolean> settle() {
        GameDevice.idle();
        // The copy is taken before clear(), because clearing the shared list would also empty a
        // list that was returned directly.
        List<Boolean> settled = new ArrayList<>(outcomes);
        outcomes.clear();
        return settled;
    }

    private static String names(SaveGames saves, String group) {
        List<String> names = new ArrayList<>();
        for (SaveGames.FileInfo info : saves.getAllObjects(group)) {
            names.add(info.name);
        }
        // Sorted so the comparison does not depend on the order in which getAllObjects returns the
        // entries.
        java.util.Collections.sort(names);
        return names.toString();
    }

    @Test
    public void commitsTheTreeAndAnotherDeviceDownloadsIt() {
        SaveGames saves = new SaveGames(social);
        saves.downloadAllEntries(record);
        assertEquals("[true]", settle().toString());
        // The time is passed as a double; the other device later reads 1700000000 back, so the .9
        // fraction is dropped rather than rounded up.
        saves.saveObject("slot1", "hero", new byte[] {1, 2, 3}, 1700000000.9, record);
        saves.saveObject("slot1", "map", new byte[] {4}, 1700000001L, record);
        saves.saveObject("slot2", "options", new byte[] {5}, 5L, record);
        // Deleting map before the commit means the committed slot1 holds hero alone.
        saves.deleteObject("slot1", "map", record);
        saves.commitChanges(record);
        // Five results: three saves, the delete and the commit, all succeeding.
        assertEquals("[true, true, true, true, true]", settle().toString());
        // A commit with nothing pending reports false.
        saves.commitChanges(record);
        assertEquals("[false]", settle().toString());

        SaveGames otherDevice = new SaveGames(social);
        otherDevice.downloadAllEntries(record);
        // Two downloads queued back to back both succeed, each with its own result.
        otherDevice.downloadAllEntries(record);
        assertEquals("[true, true]", settle().toString());
        SaveGames.FileInfo[] slot1 = otherDevice.getAllObjects("slot1");
        assertEquals(1, slot1.length);
        assertEquals("hero", slot1[0].name);
        assertArrayEquals(new byte[] {1, 2, 3}, slot1[0].bytes);
        assertEquals(1700000000L, slot1[0].dateTime);
        assertEquals("[options]", names(otherDevice, "slot2"));
        // A group that was never saved gives an empty array, not null, so callers can loop without
        // a check.
        assertEquals(0, otherDevice.getAllObjects("slot3").length);
    }

    @Test
    public void aConflictBetweenTwoDevicesIsResolvedWithTheLocalTree() {
        SaveGames first = new SaveGames(social);
        SaveGames second = new SaveGames(social);
        first.downloadAllEntries(record);
        second.downloadAllEntries(record);
        assertEquals("[true, true]", settle().toString());
        // A null listener is allowed; no result is recorded for these saves, so only the commits
        // appear in outcomes.
        first.saveObject("slot", "x", new byte[] {1}, 1L, null);
        first.commitChanges(record);
        second.saveObject("slot", "y", new byte[] {2}, 2L, null);
        second.commitChanges(record);
        // Both commits report success, even though second committed over a tree it downloaded
        // before first's commit.
        assertEquals("[true, true]", settle().toString());
        second.requestLastChangeTime("slot", record);
        assertEquals("[true]", settle().toString());
        assertTrue(second.getLastKnownChangeTime_SecondsSince1970("slot") > 0);

        // After a fresh download second holds only x, so y from its own commit is not in the
        // stored tree. New saves build on that tree, which is why a third instance sees x and z.
        second.downloadAllEntries(record);
        assertEquals("[true]", settle().toString());
        assertEquals("[x]", names(second, "slot"));
        second.saveObject("slot", "z", new byte[] {3}, 3L, null);
        second.commitChanges(record);
        assertEquals("[true]", settle().toString());

        SaveGames third = new SaveGames(social);
        third.downloadAllEntries(record);
        assertEquals("[true]", settle().toString());
        assertEquals("[x, z]", names(third, "slot"));
    }

    @Test
    public void aListenerThatRetriesAFailedDownloadHearsTheRetry() {
        SaveGames saves = new SaveGames(social);
        // The player's snapshot storage is gone, so the fetch fails until it is back.
        File storage = new File(game.getFilesDir(), "snapshots/" + social.getId());
        // File.delete removes a directory only when it is empty, so this also checks that nothing
        // has been stored yet.
        assertTrue(storage.delete());
        // The listener makes the directory again and starts a second download from inside its own
        // callback. The expected [false, true] shows that the nested call runs and reports within
        // the same settle.
        saves.downloadAllEntries(success -> {
            outcomes.add(success);
            storage.mkdirs();
            saves.downloadAllEntries(record);
        });
        assertEquals("[false, true]", settle().toString());
    }

    @Test
    public void reportsTheLastChangeTimeAndFollowsSignInAndOut() {
        SaveGames saves = new SaveGames(social);
        assertTrue(saves.isConnected());
        assertEquals(social.getId(), saves.getCurrentUserId());
        // Before any requestLastChangeTime, the known change time is 0.
        assertEquals(0, saves.getLastKnownChangeTime_SecondsSince1970("slot"));
        saves.downloadAllEntries(record);
        settle();
        saves.saveObject("slot", "x", new byte[] {1}, 1L, null);
        saves.commitChanges(record);
        assertEquals("[true]", settle().toString());
        // Taken after the commit settles, in whole seconds; the delta of 1 below covers a tick
        // between the commit and this line.
        long committedAt = System.currentTimeMillis() / 1000;
        saves.requestLastChangeTime("slot", record);
        assertEquals("[true]", settle().toString());
        assertEquals(committedAt, saves.getLastKnownChangeTime_SecondsSince1970("slot"), 1);

        // With every account removed, authenticate reports false. SaveGames then reads as
        // disconnected with no user id, and both of its requests fail.
        shadowOf(AccountManager.get(game)).removeAllAccounts();
        social.authenticate(record);
        assertEquals("[false]", settle().toString());
        assertFalse(saves.isConnected());
        assertNull(saves.getCurrentUserId());
        saves.downloadAllEntries(record);
        saves.requestLastChangeTime("slot", record);
        assertEquals("[false, false]", settle().toString());

        // Adding the account back and authenticating again restores the connection and the same
        // id, with no new SaveGames needed.
        GameDevice.addGoogleAccount(game, "player@example.com");
        social.authenticate(record);
        assertEquals("[true]", settle().toString());
        assertTrue(saves.isConnected());
        assertEquals(social.getId(), saves.getCurrentUserId());
    }
}
