// Stand-in for the tasks library's task (shrunk name e.e.a.b.l.e0): success listeners (c) and
// failure listeners (b) run on their executors once the task completes.
package e.e.a.b.l;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike the tasks library's Task, this stub has no way to read the result or the completion state
 * directly: only listeners added through c and b ever see them.
 */
public class e0<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public e0<TResult> c(Executor executor, final e_2<? super TResult> listener) {
        add(executor, new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.c(result);
                }
            }
        });
        return this;
    }

    public e0<TResult> b(Executor executor, final d_2 listener) {
        add(executor, new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.d(exception);
                }
            }
        });
        return this;
    }

    synchronized void complete(TResult result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        this.result = result;
        this.exception = exception;
        for (Runnable listener : pending) {
            listener.run();
        }
        pending.clear();
    }

    private synchronized void add(final Executor executor, final Runnable listener) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                executor.execute(listener);
            }
        };
        if (complete) {
            dispatch.run();
        } else {
            pending.add(dispatch);
        }
    }
}
