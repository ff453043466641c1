/*
 * Exposes one file on disk as a native session file. getStream opens the file, or gives null when
 * it is absent or not a regular file. asFilePayload gzips that whole stream in memory into a
 * payload named payloadName. getReportsEndpointFilename gives the separate fileName.
 */
package com.google.firebase.crashlytics.internal.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import model.Report.Files.PayloadFile;

class FileBackedNativeSessionFile implements NativeSessionFile {

  private final String payloadName;
  private final String fileName;
  private final File file;

  FileBackedNativeSessionFile(String payloadName, String fileName, File file) {
    this.payloadName = payloadName;
    this.fileName = fileName;
    this.file = file;
  }

  /**
   * Copies the stream in 8 KiB chunks through gzip into a byte buffer. It gives null both when
   * there is no file and when reading fails.
   */
  private byte[] asGzippedBytes() {
    try {
      byte[] bytes = null;
      try (InputStream inputStream = this.getStream();
          ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
        byte[] buffer = new byte[8192];
        // A null resource is allowed in try-with-resources, so a missing file returns null here
        // before any bytes are compressed.
        if (inputStream == null) {
          return bytes;
        }
        int count;
        while ((count = inputStream.read(buffer)) > 0) {
          gzipOutputStream.write(buffer, 0, count);
        }
        // finish writes the gzip trailer before the buffer is copied; without it the bytes would
        // not be a complete gzip stream.
        gzipOutputStream.finish();

        bytes = outputStream.toByteArray();
        return bytes;
      }
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public InputStream getStream() {
    if (!this.file.exists() || !this.file.isFile()) {
      return null;
    }
    try {
      return new FileInputStream(file);
    } catch (FileNotFoundException e) {
      return null;
    }
  }

  @Override
  public String getReportsEndpointFilename() {
    return fileName;
  }

  @Override
  public PayloadFile asFilePayload() {
    // When compression gives null, no payload is built and null is returned, never an empty
    // payload.
    byte[] compressedBytes = this.asGzippedBytes();
    return compressedBytes != null
        ? PayloadFile.builder().setContents(compressedBytes).setName(this.payloadName).build()
        : null;
  }
}
