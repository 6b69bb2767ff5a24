// Stand-in for the services library's task API call runner (shrunk name e.e.a.b.c.m.l.d0): runs
// the call against the client's location service and completes the task with its result, or
// fails it with what the call threw.
package e.e.a.b.c.m.l;

import e.e.a.b.c.m.c_2;
import e.e.a.b.f.e.j_2;
import e.e.a.b.g.k_2;
import e.e.a.b.l.i_2;

public class d0<ResultT> {
    public final int type;
    public final k_2 call;
    public final i_2<ResultT> taskSource;
    public final a_2 apiKey;

    public d0(int type, k_2 call, i_2<ResultT> taskSource, a_2 apiKey) {
        this.type = type;
        this.call = call;
        this.taskSource = taskSource;
        this.apiKey = apiKey;
    }

    @SuppressWarnings("unchecked")
    public void run(c_2 client) {
        ResultT result;
        try {
            result = (ResultT) call.a(new j_2(client.context));
        } catch (RuntimeException e) {
            taskSource.setException(e);
            return;
        }
        taskSource.setResult(result);
    }
}
