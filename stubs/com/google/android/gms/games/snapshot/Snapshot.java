// Stand-in for Google Play games' Snapshot (stubs/): its contents and its metadata.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotContents contents;
    private final SnapshotMetadata metadata;

    /**
     * A public class with a constructor in this stub, unlike the real Snapshot, an interface whose
     * objects come only from the client.
     */
    public Snapshot(SnapshotContents contents, SnapshotMetadata metadata) {
        this.contents = contents;
        this.metadata = metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
