package app.bridge;

import android.content.Context;

import vendor.tracking.client.api.EventTracker;

/**
 * The page's tracking interface (NinoxTracking), and the tracker the screens record their events with.
 */
public class AnalyticsBridge {
    public Context context;

    public AnalyticsBridge(Context context) {
        this.context = context;
    }

    public static EventTracker getMixpanelInstance(Context context) {
        return EventTracker.instance;
    }
}
