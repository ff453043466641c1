// Stand-in for Google Play games' SnapshotMetadataChange (stubs/): EMPTY_CHANGE changes nothing in
// the metadata.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    /**
     * No Builder here, unlike the real class, so only EMPTY_CHANGE exists.
     */
    private SnapshotMetadataChange() {
    }
}
