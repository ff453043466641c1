package com.google.firebase.crashlytics.internal.common;

public interface w_2 {

  abstract class a_2 {
    public abstract String c();

    public abstract String d();

    static a_2 a(String name, String value) {
      return new c_2(name, value);
    }

    public static a_2 b(String name) {
      return a(name, null);
    }
  }

  a_2 a();
}
