/*
 * Gives sequential, seekable byte access to one asset. The constructor opens a file descriptor,
 * used only for the asset's length, plus a streaming InputStream. Read fills a fresh buffer that
 * GetBytes then exposes, and Seek moves forward by skipping or reopens the stream to go back.
 * _position counts bytes consumed from the current stream and resets on every reopen. Close
 * releases both the stream and the descriptor.
 */
package com.ixnovik.assetlocator;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrapper {
    private final AssetManager _assetManager;
    private final String _assetName;
    private final AssetFileDescriptor _assetFileDescriptor;
    private InputStream _inputStream;
    private long _position;
    /**
     * Null until the first Read, then a new array of exactly count bytes per call, so its tail is
     * unfilled after a short read.
     */
    private byte[] _bytes;

    public InputStreamWrapper(AssetManager assetManager, String assetName) throws IOException {
        _assetManager = assetManager;
        _assetName = assetName;
        _assetFileDescriptor = assetManager.openFd(assetName);
        CreateNewInputStreamSafe();
    }

    private void CloseSafe() {
        try {
            if (_inputStream != null) {
                _inputStream.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void CreateNewInputStreamSafe() throws IOException {
        CloseSafe();

        _inputStream = _assetManager.open(_assetName, AssetManager.ACCESS_STREAMING);
        _position = 0;
    }

    public void Close() {
        CloseSafe();
        try {
            _assetFileDescriptor.close();
        } catch (IOException ignored) {
        }
    }

    public byte[] GetBytes() {
        return _bytes;
    }

    public long GetLength() {
        return _assetFileDescriptor.getLength();
    }

    public long GetPosition() {
        return _position;
    }

    public int Read(int count) throws IOException {
        _bytes = new byte[count];
        int readBytes = _inputStream.read(_bytes, 0, count);
        // -1 at the end of the asset leaves the position where it is.
        _position += Math.max(0, readBytes);
        return readBytes;
    }

    /**
     * Origin 0 is absolute, 1 adds the current position, 2 counts back from the end, and anything
     * else means 0. The target is clamped to [0, length]; for example, length 100, origin 2 and
     * seek 30 give 70.
     */
    public long Seek(long seek, int origin) throws IOException {
        long length = GetLength();
        switch (origin) {
            case 0:
                break;
            case 1:
                seek += GetPosition();
                break;
            case 2:
                seek = GetLength() - seek;
                break;
            default:
                seek = 0;
                break;
        }
        seek = Math.max(0, seek);
        seek = Math.min(seek, length);

        // Streams cannot move backwards, so reopen and skip forward from the start
        if (_position > seek) {
            CreateNewInputStreamSafe();
        }

        // Returns the position actually reached, which can fall short of the target because skip
        // may skip fewer bytes.
        _position += _inputStream.skip(seek - _position);
        return _position;
    }

}
