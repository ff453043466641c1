// Stand-in for Google Play games' Snapshot (stubs/), under the names this project calls:
// L0() its contents, k0() its metadata.
package n1;

public class a_2 {
    private final b_2 contents;
    private final d_2 metadata;

    public a_2(b_2 contents, d_2 metadata) {
        this.contents = contents;
        this.metadata = metadata;
    }

    public b_2 L0() {
        return contents;
    }

    public d_2 k0() {
        return metadata;
    }
}
