/*
 * Adapts outcome callbacks to a completion callback: success and failure both just call
 * onComplete, and the result and the status are discarded.
 */
package games.internal;

import com.google.android.gms.common.api.Status;

final class ResultCompleter implements callbacks.OutcomeCallbacks {
  private final common.ServiceClient.CompletionCallback resultHolder;

  ResultCompleter(GamesClient owner, common.ServiceClient.CompletionCallback resultHolder) {
    this.resultHolder = resultHolder;
  }

  @Override
  public final void onSuccess(Object result) {
    resultHolder.onComplete();
  }

  @Override
  public final void onFailure(Status status) {
    resultHolder.onComplete();
  }
}
