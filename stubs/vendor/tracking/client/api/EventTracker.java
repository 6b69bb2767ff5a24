// Stand-in for the event tracking client (also shrunk as e.f.a.a.i): logs each event.
package vendor.tracking.client.api;

import android.util.Log;

import org.json.JSONObject;

public class EventTracker {
    public static final EventTracker instance = new EventTracker();

    public boolean isOptedOut() {
        return false;
    }

    public void track(String event, JSONObject properties, boolean automatic) {
        Log.i("EventTracker", event + " " + properties);
    }
}
