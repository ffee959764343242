/*
 * Gets the outcome of a Play services Task for a caller passing e. A task that is already complete
 * returns its result at once, or throws its exception, or throws a CancellationException if it was
 * cancelled. Otherwise a listener forwards the later outcome to a continuation built from e, and
 * whatever continuation.y() gives is returned.
 */
package app.tasks;

import L3.l_2;
import L3.m_2;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import p3.k_2;
import p3.p_2;

import s3.e_2;

import u3.h_2;

public abstract class TaskAwait {

  public static final Object await(final Task task, e_2 e) {
    // Passes no token source, so no cancellation callback is registered.
    return awaitInternal(task, (CancellationTokenSource)null, e);
  }

  private static final Object awaitInternal(final Task task, final CancellationTokenSource cancellationTokenSource, e_2 e) {
    try {
      if (task.isComplete()) {
        Exception exception = task.getException();
        // The exception is checked before isCanceled, so a task that both failed and reports
        // cancellation throws its own exception; the listener below keeps the same order.
        if (exception != null) {
          throw exception;
        }

        if (task.isCanceled()) {
          throw new CancellationException("Task " + task + " was cancelled normally.");
        }

        return task.getResult();
      }

      m_2 continuation = new m_2(t3.b_2.b(e), 1);
      final l_2 cancellable = continuation;
      continuation.B();
      // DirectExecutor runs the listener on whichever thread completes the task, with no extra
      // hop.
      task.addOnCompleteListener(DirectExecutor.INSTANCE, (OnCompleteListener)(new OnCompleteListener() {
        @Override
        public final void onComplete(Task completedTask) {
          Exception exception = completedTask.getException();
          if (exception == null) {
            if (completedTask.isCanceled()) {
              l_2.a_2.a(cancellable, (Throwable)null, 1, (Object)null);
            } else {
              cancellable.e(k_2.a(completedTask.getResult()));
            }
          } else {
            cancellable.e(k_2.a(p3.l_2.a(exception)));
          }
        }
      }));
      // Cancels the token source when the coroutine is cancelled
      if (cancellationTokenSource != null) {
        final class CancelSourceOnCancellation extends C3.m_2 implements B3.l_2 {

          CancelSourceOnCancellation() {
            super(1);
          }

          public final void onCancellation(Throwable t) {
            cancellationTokenSource.cancel();
          }

          @Override
          public Object i(Object argument) {
            this.onCancellation((Throwable)argument);
            return p_2.a;
          }
        }

        continuation.k(new CancelSourceOnCancellation());
      }

      Object result = continuation.y();
      if (result == t3.b_2.c()) {
        h_2.c(e);
      }

      return result;
    } catch (Throwable thrown) {
      // Rethrows whatever was caught, checked exceptions included, without wrapping.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
