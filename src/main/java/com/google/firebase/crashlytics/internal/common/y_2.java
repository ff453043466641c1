package com.google.firebase.crashlytics.internal.common;

import java.io.InputStream;

import model.Report.Files.PayloadFile;

interface y_2 {

  InputStream a();

  String b();

  PayloadFile c();
}
