/*
 * Contract for one native session file: its raw stream, its endpoint filename and its gzipped
 * payload form.
 */
package com.google.firebase.crashlytics.internal.common;

import java.io.InputStream;

import model.Report.Files.PayloadFile;

interface NativeSessionFile {

  InputStream getStream();

  String getReportsEndpointFilename();

  PayloadFile asFilePayload();
}
