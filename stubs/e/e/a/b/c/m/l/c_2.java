// Stand-in for the services library's GoogleApiManager (shrunk name e.e.a.b.c.m.l.c): its handler
// o runs a call sent as message 4; j counts sign-outs.
package e.e.a.b.c.m.l;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

public class c_2 {
    private static c_2 instance;

    public final AtomicInteger j = new AtomicInteger();
    public final Handler o = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what != 4) {
                return false;
            }
            u holder = (u) message.obj;
            holder.call.run(holder.client);
            return true;
        }
    });

    public static synchronized c_2 getInstance() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }
}
