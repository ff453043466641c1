package com.google.firebase.crashlytics.internal.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import model.Report.Files.PayloadFile;

class v_2 implements y_2 {

  private final String b;
  private final String c;
  private final File a;

  v_2(String payloadName, String fileName, File file) {
    this.b = payloadName;
    this.c = fileName;
    this.a = file;
  }

  private byte[] d() {
    try {
      byte[] bytes = null;
      try (InputStream inputStream = this.a();
          ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
        byte[] buffer = new byte[8192];
        if (inputStream == null) {
          return bytes;
        }
        int count;
        while ((count = inputStream.read(buffer)) > 0) {
          gzipOutputStream.write(buffer, 0, count);
        }
        gzipOutputStream.finish();

        bytes = outputStream.toByteArray();
        return bytes;
      }
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public InputStream a() {
    if (!this.a.exists() || !this.a.isFile()) {
      return null;
    }
    try {
      return new FileInputStream(a);
    } catch (FileNotFoundException e) {
      return null;
    }
  }

  @Override
  public String b() {
    return c;
  }

  @Override
  public PayloadFile c() {
    byte[] compressedBytes = this.d();
    return compressedBytes != null
        ? PayloadFile.builder().setContents(compressedBytes).setName(this.b).build()
        : null;
  }
}
