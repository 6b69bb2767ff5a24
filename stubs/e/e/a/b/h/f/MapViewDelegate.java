// Stand-in for the maps library's map view delegate: creates the in-memory map and hands it to
// each ready callback once created.
package e.e.a.b.h.f;

import android.os.RemoteException;

import e.e.a.b.h.b_2;
import e.e.a.b.h.i_2;

import java.util.ArrayList;
import java.util.List;

public class MapViewDelegate {
    public GoogleMapDelegate map;
    public boolean started;
    public final List<i_2> callbacks = new ArrayList<>();

    /** getMapAsync: the callback runs once the map has been created. */
    public void L(i_2 callback) throws RemoteException {
        callbacks.add(callback);
        if (map != null) {
            deliver();
        }
    }

    public void create() {
        // as the maps initializer does, makes camera updates available
        if (e.e.a.b.c.q.d_2.f == null) {
            e.e.a.b.c.q.d_2.f = new a_2();
        }
        if (map == null) {
            map = new GoogleMapDelegate();
        }
        deliver();
    }

    private void deliver() {
        List<i_2> ready = new ArrayList<>(callbacks);
        callbacks.clear();
        for (i_2 callback : ready) {
            callback.a.a(new b_2(map));
        }
    }
}
