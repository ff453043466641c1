/*
 * Bridges pending outcomes to Tasks. Each method registers a status listener on the pending
 * result, then returns the Task of a fresh TaskCompletionSource straight away; the listener
 * completes that Task later. On success the result goes through a caller-supplied converter. On
 * failure the status is first normalized through the code mapper and then turned into an
 * exception. The second method lets callers define what counts as success and build a richer
 * exception from result data.
 */
package games.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

import common.PendingOutcomes;

public final class PendingResultTasks {
  private static final StatusPredicate successChecker = Status::isSuccess;

  public static <R, PendingR extends api.ApiOutcome> Task<R> toTask(api.PendingOutcome<PendingR> pendingResult, PendingOutcomes.Converter<PendingR, R> extractor) {
    TaskCompletionSource<R> taskSource = new TaskCompletionSource<>();

    pendingResult.addStatusListener(status -> {
      // The zero timeout means fetching the result never blocks inside the listener.
      PendingR result = pendingResult.await(0, TimeUnit.MILLISECONDS);
      if (status.isSuccess()) {
        taskSource.setResult(extractor.convert(result));
      } else {
        taskSource.setException(common.ExceptionFactory.fromStatus(normalizeStatus(status)));
      }
    });

    return taskSource.getTask();
  }

  public static <R, PendingR extends api.ApiOutcome, ExceptionData> Task<R> toTaskWithExceptionMapping(api.PendingOutcome<PendingR> pendingResult, StatusPredicate successPredicate, PendingOutcomes.Converter<PendingR, R> resultMapper, PendingOutcomes.Converter<PendingR, ExceptionData> exceptionDataMapper, StatusDataResultMapper<ExceptionData> exceptionFactory) {
    TaskCompletionSource<R> taskSource = new TaskCompletionSource<>();

    pendingResult.addStatusListener(status -> {
      PendingR result = pendingResult.await(0, TimeUnit.MILLISECONDS);
      if (successPredicate.isSuccess(status)) {
        taskSource.setResult(resultMapper.convert(result));
      } else {
        ExceptionData data = exceptionDataMapper.convert(result);
        // When the mapper yields no data, this falls back to the generic exception built from the
        // status alone.
        if (data != null) {
          taskSource.setException(exceptionFactory.mapToResult(normalizeStatus(status), data));
        } else {
          taskSource.setException(common.ExceptionFactory.fromStatus(normalizeStatus(status)));
        }
      }
    });

    return taskSource.getTask();
  }

  private static Status normalizeStatus(Status status) {
    // Remap the code; the message is replaced only when it is the default text of the original code.
    int statusCode = codes.CodeMapper.mapCode(status.getStatusCode());
    // Example: if code A maps to B and the message is A's default text, the mapper's Status for B
    // is returned, so the text matches B. A custom message is kept with code B instead. An
    // unchanged code returns the same instance.
    if (statusCode != status.getStatusCode()) {
      if (codes.CodeMessages.messageFor(status.getStatusCode()).equals(status.getStatusMessage())) {
        return codes.CodeMapper.statusFor(statusCode);
      }
      return new Status(statusCode, status.getStatusMessage());
    }
    return status;
  }
}
