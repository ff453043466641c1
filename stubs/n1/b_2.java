// Stand-in for Google Play games' SnapshotContents (stubs/), under the names this project calls:
// u0(bytes) writes them, C() opens them for reading. The contents are a working file of the app's.
package n1;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class b_2 {
    public final File file;

    public b_2(File file) {
        this.file = file;
    }

    public boolean u0(byte[] bytes) {
        try {
            Files.write(file.toPath(), bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public ParcelFileDescriptor C() {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
