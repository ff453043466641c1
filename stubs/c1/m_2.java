// Stand-in for Google Play games' snapshots client (stubs/), under the names this project calls:
// u() opens a snapshot, t() commits it, v() resolves a conflict. A player's snapshots are files in
// the app's storage, one per name, with a version and a change time in SharedPreferences. Opening
// gives a working copy; a commit from a copy older than the stored snapshot (another device of the
// same player) is kept as conflicting, and the next open reports that conflict.
package c1;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class m_2 {
    private static final String CONFLICT = ".conflict";

    private final File cache;
    private final File folder;
    private final SharedPreferences store;
    private final String prefix;

    m_2(Context context, String playerId) {
        cache = context.getCacheDir();
        folder = new File(context.getFilesDir(), "snapshots/" + playerId);
        folder.mkdirs();
        store = context.getSharedPreferences("play_games_stand_in", Context.MODE_PRIVATE);
        prefix = "snapshot:" + playerId + ":";
    }

    /** An open result: the snapshot, or a conflict to resolve. */
    public static class a_2<T> {
        private final T data;
        private final b_2 conflict;

        a_2(T data, b_2 conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean c() {
            return conflict != null;
        }

        public b_2 a() {
            return conflict;
        }

        public T b() {
            return data;
        }
    }

    /** A conflict: its id, the contents to write the resolution into, the stored snapshot. */
    public static class b_2 {
        private final String conflictId;
        private final n1.b_2 resolution;
        private final n1.a_2 snapshot;

        b_2(String conflictId, n1.b_2 resolution, n1.a_2 snapshot) {
            this.conflictId = conflictId;
            this.resolution = resolution;
            this.snapshot = snapshot;
        }

        public String a() {
            return conflictId;
        }

        public n1.b_2 b() {
            return resolution;
        }

        public n1.a_2 c() {
            return snapshot;
        }
    }

    /** Only manual conflict resolution is served, whatever the policy. */
    public Task<a_2<n1.a_2>> u(String name, boolean createIfMissing, int conflictPolicy) {
        try {
            File stored = new File(folder, name);
            if (!stored.exists()) {
                if (!createIfMissing) {
                    return new Task<>(false, null);
                }
                stored.createNewFile();
            }
            n1.a_2 snapshot = workingCopy(name);
            if (new File(folder, name + CONFLICT).exists()) {
                n1.b_2 resolution = new n1.b_2(File.createTempFile("snapshot", null, cache));
                return new Task<>(true, new a_2<n1.a_2>(null, new b_2(name + CONFLICT, resolution, snapshot)));
            }
            return new Task<>(true, new a_2<>(snapshot, null));
        } catch (IOException e) {
            return new Task<>(false, null);
        }
    }

    public Task<n1.d_2> t(n1.a_2 snapshot, n1.f_2 change) {
        String name = snapshot.k0().y();
        try {
            if (snapshot.k0().version == store.getInt(prefix + name, 0)) {
                storeContents(name, snapshot.L0());
            } else {
                Files.copy(snapshot.L0().file.toPath(), new File(folder, name + CONFLICT).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            return new Task<>(true, workingCopy(name).k0());
        } catch (IOException e) {
            return new Task<>(false, null);
        }
    }

    public Task<a_2<n1.a_2>> v(String conflictId, String snapshotId, n1.f_2 change, n1.b_2 contents) {
        File conflict = new File(folder, snapshotId + CONFLICT);
        try {
            if (!conflictId.equals(snapshotId + CONFLICT) || !conflict.delete()) {
                return new Task<>(false, null);
            }
            storeContents(snapshotId, contents);
            return new Task<>(true, new a_2<>(workingCopy(snapshotId), null));
        } catch (IOException e) {
            return new Task<>(false, null);
        }
    }

    private void storeContents(String name, n1.b_2 contents) throws IOException {
        Files.copy(contents.file.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        store.edit().putInt(prefix + name, store.getInt(prefix + name, 0) + 1)
                .putLong(prefix + name + ":time", System.currentTimeMillis() / 1000).apply();
    }

    private n1.a_2 workingCopy(String name) throws IOException {
        File copy = File.createTempFile("snapshot", null, cache);
        Files.copy(new File(folder, name).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        n1.d_2 metadata = new n1.d_2(name, store.getLong(prefix + name + ":time", 0), store.getInt(prefix + name, 0));
        return new n1.a_2(new n1.b_2(copy), metadata);
    }
}
