// Stand-in for the tasks library's TaskExecutors (shrunk name e.e.a.b.l.j): a runs on the main thread.
package e.e.a.b.l;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class j_2 {
    public static final Executor a = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
}
