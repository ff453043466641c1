// Stand-in for Google Play games' SnapshotMetadataChange (stubs/): v is no change to the metadata.
package n1;

public class f_2 {
    public static final f_2 v = new f_2();

    private f_2() {
    }
}
