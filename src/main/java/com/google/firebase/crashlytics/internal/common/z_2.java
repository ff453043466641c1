package com.google.firebase.crashlytics.internal.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

class z_2 {

  private static void a(InputStream input, File outputFile) throws IOException {
    if (input == null) {
      return;
    }

    byte[] buffer = new byte[8192];
    GZIPOutputStream out = null;
    try {
      out = new GZIPOutputStream(new FileOutputStream(outputFile));
      int count;
      while ((count = input.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }
      out.finish();
    } finally {
      i_2.g(out);
    }
  }

  static void b(File dest, List<y_2> files) {
    for (final y_2 file : files) {
      InputStream input = null;
      try {
        input = file.a();

        if (input != null) {
          a(input, new File(dest, file.b()));
        }
      } catch (IOException ignored) {
        // Do nothing, let it continue processing
      } finally {
        i_2.g(input);
      }
    }
  }
}
