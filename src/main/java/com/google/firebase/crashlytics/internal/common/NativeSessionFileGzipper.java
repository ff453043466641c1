/*
 * Writes each native session file, gzipped, into dest under its reports-endpoint filename. A file
 * with no stream is skipped. An IOException on one file drops that file without stopping the rest,
 * and both streams are always closed.
 */
package com.google.firebase.crashlytics.internal.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

class NativeSessionFileGzipper {

  private static void gzipInputStream(InputStream input, File outputFile) throws IOException {
    // A null stream writes nothing and creates no output file.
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
      // finish adds the gzip trailer; the finally block then closes the stream quietly, on failure
      // too.
      out.finish();
    } finally {
      CommonUtils.closeQuietly(out);
    }
  }

  static void processNativeSessions(File dest, List<NativeSessionFile> files) {
    for (final NativeSessionFile file : files) {
      InputStream input = null;
      try {
        input = file.getStream();

        if (input != null) {
          gzipInputStream(input, new File(dest, file.getReportsEndpointFilename()));
        }
      } catch (IOException ignored) {
        // Do nothing, let it continue processing
      } finally {
        CommonUtils.closeQuietly(input);
      }
    }
  }
}
