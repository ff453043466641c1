/*
 * Decides whether a Status counts as success, so callers can replace the plain isSuccess check.
 */
package games.internal;

import com.google.android.gms.common.api.Status;

public interface StatusPredicate {
  boolean isSuccess(Status status);
}
