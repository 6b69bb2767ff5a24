// Stand-in for the maps library's marker delegate (shrunk name e.e.a.b.f.f.g): the marker's
// position and title in memory.
package e.e.a.b.f.f;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public class g_2 {
    public LatLng position;
    public String title;

    public g_2(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public void v(LatLng position) throws RemoteException {
        this.position = position;
    }

    public void J(String title) throws RemoteException {
        this.title = title;
    }

    public String getTitle() throws RemoteException {
        return title;
    }

    public LatLng getPosition() throws RemoteException {
        return position;
    }
}
