// Stand-in for Google Play games' snapshots client (stubs/): it opens and commits snapshots and
// resolves a conflict. A player's snapshots are files in the app's storage, one per name, with a
// version and a change time in SharedPreferences. Opening gives a working copy; a commit from a
// copy older than the stored snapshot (another device of the same player) is kept as conflicting,
// and the next open reports that conflict.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SnapshotsClient {
    private static final String CONFLICT = ".conflict";

    private final File cache;
    private final File folder;
    private final SharedPreferences store;
    private final String prefix;

    SnapshotsClient(Context context, String playerId) {
        cache = context.getCacheDir();
        folder = new File(context.getFilesDir(), "snapshots/" + playerId);
        folder.mkdirs();
        store = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        prefix = "snapshot:" + playerId + ":";
    }

    /** An open result: the snapshot, or a conflict to resolve. */
    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }

        public T getData() {
            return data;
        }
    }

    /** A conflict: its id, the contents to write the resolution into, the stored snapshot. */
    public static class SnapshotConflict {
        /**
         * This conflict has no getConflictingSnapshot, unlike the real SnapshotConflict, so the
         * commit kept as conflicting can't be read through it, only replaced by the resolution.
         */
        private final String conflictId;
        private final SnapshotContents resolution;
        private final Snapshot snapshot;

        SnapshotConflict(String conflictId, SnapshotContents resolution, Snapshot snapshot) {
            this.conflictId = conflictId;
            this.resolution = resolution;
            this.snapshot = snapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public SnapshotContents getResolutionSnapshotContents() {
            return resolution;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }

    /** Only manual conflict resolution is served, whatever the policy. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfMissing, int conflictPolicy) {
        try {
            File stored = new File(folder, name);
            if (!stored.exists()) {
                if (!createIfMissing) {
                    return new Task<>(false, null);
                }
                stored.createNewFile();
            }
            Snapshot snapshot = workingCopy(name);
            if (new File(folder, name + CONFLICT).exists()) {
                SnapshotContents resolution = new SnapshotContents(File.createTempFile("snapshot", null, cache));
                SnapshotConflict conflict = new SnapshotConflict(name + CONFLICT, resolution, snapshot);
                return new Task<>(true, new DataOrConflict<Snapshot>(null, conflict));
            }
            return new Task<>(true, new DataOrConflict<>(snapshot, null));
        } catch (IOException e) {
            return new Task<>(false, null);
        }
    }

    /**
     * The metadata change is ignored here and in resolveConflict, unlike the real client, which
     * applies its description, played time and cover image to the committed snapshot.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getSnapshotId();
        try {
            if (snapshot.getMetadata().version == store.getInt(prefix + name, 0)) {
                storeContents(name, snapshot.getSnapshotContents());
            } else {
                Files.copy(snapshot.getSnapshotContents().file.toPath(), new File(folder, name + CONFLICT).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            return new Task<>(true, workingCopy(name).getMetadata());
        } catch (IOException e) {
            return new Task<>(false, null);
        }
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId,
            SnapshotMetadataChange change, SnapshotContents contents) {
        File conflict = new File(folder, snapshotId + CONFLICT);
        try {
            if (!conflictId.equals(snapshotId + CONFLICT) || !conflict.delete()) {
                return new Task<>(false, null);
            }
            storeContents(snapshotId, contents);
            return new Task<>(true, new DataOrConflict<>(workingCopy(snapshotId), null));
        } catch (IOException e) {
            return new Task<>(false, null);
        }
    }

    private void storeContents(String name, SnapshotContents contents) throws IOException {
        Files.copy(contents.file.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        store.edit().putInt(prefix + name, store.getInt(prefix + name, 0) + 1)
                .putLong(prefix + name + ":time", System.currentTimeMillis() / 1000).apply();
    }

    private Snapshot workingCopy(String name) throws IOException {
        File copy = File.createTempFile("snapshot", null, cache);
        Files.copy(new File(folder, name).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SnapshotMetadata metadata = new SnapshotMetadata(name, store.getLong(prefix + name + ":time", 0),
                store.getInt(prefix + name, 0));
        return new Snapshot(new SnapshotContents(copy), metadata);
    }
}
