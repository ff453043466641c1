// Stand-in for Google Play games' SnapshotMetadata (stubs/), under the names this project calls:
// y() the snapshot's id, X() its last change time in seconds since 1970.
package n1;

public class d_2 {
    private final String id;
    private final long changeTime;
    /** How many commits the snapshot had when this copy was opened. */
    public final int version;

    public d_2(String id, long changeTime, int version) {
        this.id = id;
        this.changeTime = changeTime;
        this.version = version;
    }

    public String y() {
        return id;
    }

    public long X() {
        return changeTime;
    }
}
