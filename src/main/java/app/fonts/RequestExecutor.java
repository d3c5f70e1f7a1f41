package app.fonts;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * The threads that font loads run on.
 */
final class RequestExecutor {
  private RequestExecutor() {
  }

  /**
   * One worker thread at the given process priority; it ends after keepAliveMs without work.
   */
  static ExecutorService createDefaultExecutor(String threadName, int priority, int keepAliveMs) {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
        1, 1, keepAliveMs, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
        runnable -> new Thread(() -> {
          Process.setThreadPriority(priority);
          runnable.run();
        }, threadName));
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  /**
   * Runs callable on executor and hands its result, or null when it throws, to consumer on the
   * caller's looper (the main looper when the caller has none).
   */
  static <T> void execute(Executor executor, Callable<T> callable, Consumer<T> consumer) {
    Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
    Handler handler = new Handler(looper);
    executor.execute(() -> {
      T result;
      try {
        result = callable.call();
      } catch (Exception e) {
        result = null;
      }
      T delivered = result;
      handler.post(() -> consumer.accept(delivered));
    });
  }

  /**
   * Runs callable on executor and waits up to timeoutMs for its result.
   */
  static <T> T submit(ExecutorService executor, Callable<T> callable, int timeoutMs)
      throws InterruptedException {
    Future<T> future = executor.submit(callable);
    try {
      return future.get(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (ExecutionException e) {
      throw new RuntimeException(e.getCause());
    } catch (TimeoutException e) {
      future.cancel(true);
      throw new InterruptedException("timeout");
    }
  }
}
