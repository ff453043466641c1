/*
 * Supplies the install identifiers as one InstallIds value: a Crashlytics install id, plus a
 * Firebase installation id that createWithoutFid leaves null.
 */
package com.google.firebase.crashlytics.internal.common;

public interface InstallIdProvider {

  abstract class InstallIds {
    public abstract String getCrashlyticsInstallId();

    public abstract String getFirebaseInstallationId();

    static InstallIds create(String crashlyticsInstallId, String firebaseInstallationId) {
      return new AutoValue_InstallIdProvider_InstallIds(crashlyticsInstallId, firebaseInstallationId);
    }

    public static InstallIds createWithoutFid(String crashlyticsInstallId) {
      return create(crashlyticsInstallId, null);
    }
  }

  InstallIds getInstallIds();
}
