// Stand-in for Google Play games' SnapshotContents (stubs/): the contents are a working file of
// the app's.
package com.google.android.gms.games.snapshot;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class SnapshotContents {
    public final File file;

    public SnapshotContents(File file) {
        this.file = file;
    }

    public boolean writeBytes(byte[] bytes) {
        try {
            Files.write(file.toPath(), bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * There is no readFully here, unlike the real SnapshotContents, so the bytes can be read only
     * through this descriptor.
     */
    public ParcelFileDescriptor getParcelFileDescriptor() {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
