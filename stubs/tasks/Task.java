// Stub standing in for Play services' Task. The stand-ins here finish their work before they hand
// a task out, so every task is already complete and calls each listener at once.
package tasks;

public final class Task {
  private final Object result;
  private final Exception exception;

  private Task(Object result, Exception exception) {
    this.result = result;
    this.exception = exception;
  }

  public static Task forResult(Object result) {
    return new Task(result, null);
  }

  public static Task forException(Exception exception) {
    return new Task(null, exception);
  }

  public Task addSuccessListener(SuccessListener listener) {
    if (exception == null) {
      // Runs at once on the caller's thread, while Play services posts listeners to the main
      // thread.
      listener.onSuccess(result);
    }
    return this;
  }

  public Task addFailureListener(FailureListener listener) {
    if (exception != null) {
      listener.onFailure(exception);
    }
    return this;
  }
}
