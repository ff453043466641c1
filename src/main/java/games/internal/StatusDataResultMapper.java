/*
 * Builds a ServiceException from a failed Status plus extra data taken from the result.
 */
package games.internal;

import com.google.android.gms.common.api.Status;

public interface StatusDataResultMapper<Data> {
  api.ServiceException mapToResult(Status status, Data data);
}
