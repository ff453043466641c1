// Stand-in for Google Play games' SnapshotMetadata (stubs/): the snapshot's id, and its last change
// time in seconds since 1970.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String id;
    private final long changeTime;
    /** How many commits the snapshot had when this copy was opened. */
    public final int version;

    public SnapshotMetadata(String id, long changeTime, int version) {
        this.id = id;
        this.changeTime = changeTime;
        this.version = version;
    }

    public String getSnapshotId() {
        return id;
    }

    /**
     * Seconds in this stub, unlike the real SnapshotMetadata, whose timestamp is in milliseconds
     * since 1970.
     */
    public long getLastModifiedTimestamp() {
        return changeTime;
    }
}
