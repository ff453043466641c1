/*
 * Names a media source by path, with an optional byte range inside a file. A negative offset means
 * no range: the path is tried first as an app asset and then as a plain file. A non-negative
 * offset opens the file directly with that range. getAssetFileDescriptor and openStream resolve
 * the source in the same order and return null when nothing can be opened.
 */
package com.ixnovik.unityvideoplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AssetDescriptor {
    public String path;
    public long offset;
    public long length;

    /**
     * Offset and length of -1 mark the source as having no byte range.
     */
    public AssetDescriptor(String path)
    {
        this(path, -1, -1);
    }

    /**
     * The int arguments widen to long, so ranges passed here are limited to int values.
     */
    public AssetDescriptor(String path, int offset, int length) {
        this.path = path;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Opens the file read-only and wraps it with the given range; a length of -1 is passed through
     * unchanged, as the whole-file fallback does.
     */
    protected static AssetFileDescriptor openFileDescriptor(String filename, long offset, long length) throws FileNotFoundException {
        File file = new File(filename);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                offset, length);
    }

    public boolean exists()
    {
        // Only checks that a path is set; the file or asset is not looked up.
        return path != null && path.length() > 0;
    }

    public AssetFileDescriptor getAssetFileDescriptor(Context context)
    {
        // Without a range the asset is tried first, and any failure falls through to open the path
        // as a whole file from offset 0.
        if(offset < 0) {
            AssetFileDescriptor descriptor = null;
            try {
                descriptor = context.getAssets().openFd(path);
            } catch (IOException e) {
            }
            if(descriptor != null)
            {
                return descriptor;
            }
        } else {
            try {
                // With a range there is no asset fallback: a missing file gives null.
                return openFileDescriptor(path, offset, length);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        try {
            return openFileDescriptor(path, 0, -1);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    /**
     * The caller owns the returned stream and must close it; null means no source could be opened.
     */
    public InputStream openStream(Context context) {
        InputStream inputStream = null;
        if (offset >= 0) {
            try {
                AssetFileDescriptor assetFileDescriptor = openFileDescriptor(path, offset, length);
                inputStream = assetFileDescriptor.createInputStream();
            } catch (IOException e) {
            }
        } else {
            try {
                // Without a range an asset is tried first, and on failure the path is opened as a
                // plain file.
                inputStream = context.getAssets().open(path);
            } catch (IOException e) {
                try {
                    inputStream = new FileInputStream(path);
                } catch (FileNotFoundException e1) {
                }
            }
        }
        return inputStream;
    }
}
