/*
 * Shows a map in a full-width transparent window, places one marker at a chosen position and
 * reports that position through LocationCallback. Once fine or coarse location permission is
 * granted, fetchLocation takes the position from savedLocation or from an asynchronous
 * last-location request, stores it in latLng and calls showMarker. showMarker creates or moves the
 * marker and titles it with the geocoded text from getAddress. The three map-type tabs switch
 * googleMap's type and restyle the tabs so one stands out. Save reads the marker back, sends it as
 * JSON and then calls f0(false), as the back arrow does.
 */
package de.mibemex.ninox.ui.main.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import de.mibemex.ninox.R;
import de.mibemex.ninox.customview.AppTextView;
import de.mibemex.ninox.models.NXLocation;

import e.e.a.b.c.m.l.d0;
import e.e.a.b.c.m.l.u;
import e.e.a.b.d.i_2;
import e.e.a.b.f.e.j_2;
import e.e.a.b.f.f.g_2;
import e.e.a.b.g.k_2;
import e.e.a.b.h.g.d_2;
import e.e.a.b.l.e0;

import app.ui.base.BaseMapFragment;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import permission.check.PermissionCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogMap extends BaseMapFragment  {

    @BindView(R.id.ivBackArrow)
    public ImageView ivBackArrow;
    @BindView(R.id.tvSave)
    public AppTextView tvSave;
    @BindView(R.id.rlTop)
    public RelativeLayout rlTop;
    @BindView(R.id.mapView)
    public MapView mapView;
    @BindView(R.id.tvMap)
    public AppTextView tvMap;
    @BindView(R.id.tvSatellite)
    public AppTextView tvSatellite;
    @BindView(R.id.tvHybrid)
    public AppTextView tvHybrid;
    @BindView(R.id.rlBottom)
    public RelativeLayout rlBottom;
    @BindView(R.id.searchView)
    public SearchView searchView;

    /**
     * Only the three map-type handlers check this for null; fetchLocation, showMarker and save use
     * it directly, so it must be set before they run.
     */
    public e.e.a.b.h.b_2 googleMap;
    /**
     * Null until showMarker first gets a marker back. showMarker uses it to choose between
     * creating and updating, and save sends no coordinates while it is null.
     */
    public e.e.a.b.h.g.b_2 marker;
    /**
     * Written by fetchLocation and read by showMarker and getAddress; both of those throw if it is
     * null.
     */
    public LatLng latLng;
    /**
     * Must be assigned before save is clicked, because onTvSaveClicked calls it on every path.
     */
    public LocationCallback callback;
    /**
     * When non-null, fetchLocation uses these coordinates and skips the asynchronous request.
     */
    public NXLocation savedLocation;
    public Geocoder geocoder;
    public String address;

    /**
     * Only request code 7 is handled. When PermissionCheck.allGranted accepts grantResults,
     * fetchLocation runs again. A denial or any other code does nothing.
     */
    @Override
    public void O(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 7) {
            if (PermissionCheck.allGranted(grantResults))
                fetchLocation();
        }
    }

    @Override
    public void P() {
        // Stretches the window to full width and makes its background transparent. mapView must
        // already be bound, because mapView.b is read next.
        WindowManager.LayoutParams params = b0.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        b0.getWindow().setAttributes(params);
        b0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        G = true;
        // starts the map view's lifecycle
        e.e.a.b.d.a_2 lifecycleHelper = mapView.b;
        lifecycleHelper.b(null, new i_2(lifecycleHelper));
    }

    public void fetchLocation() {

        // Proceeds only once a location permission has been granted
        if (ContextCompat.checkSelfPermission(j(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(j(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            try {
                // A RemoteException is rethrown as d_2, which must be unchecked because
                // fetchLocation declares no throws. showMarker and save wrap the same way.
                googleMap.a.S(true);
            } catch (RemoteException e) {
                throw new d_2(e);
            }
            // On this path the result arrives later through task, so latLng can still hold its old
            // value when fetchLocation returns.
            if (savedLocation == null) {

                // asks the fused location provider for the last known location
                b.l.a.e_2 activity = g();
                e.e.a.b.c.m.a_2.g_2<j_2> locationApi = e.e.a.b.g.b_2.a;
                e.e.a.b.c.m.c_2 client = new e.e.a.b.g.a_2(activity);
                k_2 lastLocationCall = new k_2();
                e.e.a.b.l.i_2 taskSource = new e.e.a.b.l.i_2<>();
                e.e.a.b.c.m.l.c_2 apiManager = client.g;
                e.e.a.b.c.m.l.a_2 apiKey = client.f;
                d0 call = new d0<>(0, lastLocationCall, taskSource, apiKey);
                Handler handler = apiManager.o;
                handler.sendMessage(handler.obtainMessage(4, new u(call, apiManager.j.get(), client)));
                e0 task = taskSource.a;
                e.e.a.b.l.e_2 successListener = new e.e.a.b.l.e_2() {
                    @Override
                    public void c(Object result) {
                        Location location = (Location) result;
                        // A null result leaves latLng and the map unchanged, so no marker appears
                        // until another position arrives.
                        if (location != null) {
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            showMarker();
                        }
                    }
                };
                Executor executor = e.e.a.b.l.j_2.a;
                task.c(executor, successListener);
                task.b(executor, new e.e.a.b.l.d_2() {
                    @Override
                    public void d(Exception e) {
                        // A failure is only logged, so the user gets neither a marker nor a
                        // message.
                        e.printStackTrace();
                    }
                });
            } else {
                latLng = new LatLng(savedLocation.getLatitude(), savedLocation.getLongitude());
                showMarker();
            }
        }
    }

    /**
     * The first call builds markerOptions, clears googleMap.a, moves the camera to latLng and adds
     * the marker. Later calls move the existing marker and retitle it. If b0 returns no delegate,
     * marker stays null and the next call takes the creation branch again. Both branches end with
     * the same googleMap.a call on a copy of latLng and 15.0f.
     */
    public final void showMarker() {
        LatLng target;
        if (marker == null) {
            e.e.a.b.h.g.c_2 markerOptions = new e.e.a.b.h.g.c_2();
            if (latLng == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            }
            markerOptions.b = latLng;
            // The geocoder lookup runs before the map is touched. If it finds nothing, the title
            // is the empty string.
            markerOptions.c = getAddress();

            try {
                googleMap.a.clear();
            } catch (RemoteException e) {
                throw new d_2(e);
            }
            e.e.a.b.d.b_2 cameraUpdate;
            try {
                e.e.a.b.h.f.a_2 cameraFactory = e.e.a.b.c.q.d_2.f;
                e.c.g0.a_2.j(cameraFactory, "CameraUpdateFactory is not initialized");
                cameraUpdate = cameraFactory.D(latLng);
                // A null result from D fails here as a NullPointerException and never reaches I.
                Objects.requireNonNull(cameraUpdate, "null reference");
            } catch (RemoteException e) {
                throw new d_2(e);
            }
            try {
                googleMap.a.I(cameraUpdate);
            } catch (RemoteException e) {
                throw new d_2(e);
            }
            e.e.a.b.h.g.b_2 newMarker;
            try {
                g_2 markerDelegate = googleMap.a.b0(markerOptions);
                newMarker = markerDelegate != null ? new e.e.a.b.h.g.b_2(markerDelegate) : null;
            } catch (RemoteException e) {
                throw new d_2(e);
            }
            marker = newMarker;
            target = new LatLng(latLng.latitude, latLng.longitude);

        } else {
            if (latLng == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            }
            try {
                // Position is set first, then the title from a fresh lookup at the new latLng.
                marker.a.v(latLng);
            } catch (RemoteException e) {
                throw new d_2(e);
            }
            String title = getAddress();
            try {
                marker.a.J(title);
            } catch (RemoteException e) {
                throw new d_2(e);
            }
            target = new LatLng(latLng.latitude, latLng.longitude);
        }
        googleMap.a(e.e.a.b.c.q.d_2.h(target, 15.0f));
    }

    @OnClick
    public void onIvBackArrowClicked() {
        // Closes the same way save does, but sends nothing to callback.
        f0(false);
    }

    @OnClick
    public void onTvSaveClicked() {
        // reports the marker's title and position as JSON
        Integer status = 0;
        if (marker != null) {
            JSONObject object = new JSONObject();
            try {
                String title;
                try {
                    title = marker.a.getTitle();
                } catch (RemoteException e) {
                    throw new d_2(e);
                }
                object.put("title", title);
                object.put("longitude", marker.a().longitude);
                object.put("latitude", marker.a().latitude);
                callback.onLocationSelected("openMap", status, object.toString());
            } catch (JSONException e) {
                // On a JSON failure the callback still fires without arguments, which looks the
                // same as having no marker.
                e.printStackTrace();
                callback.onLocationSelected("openMap", status);
            }
        } else {
            callback.onLocationSelected("openMap", status);
        }
        f0(false);
    }

    /**
     * Asks geocoder for at most one result at latLng and returns its first address line. An empty
     * or null list, or an IOException, yields "". geocoder and latLng must both be set.
     */
    public final String getAddress() {
        String addressStr = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                addressStr = address.getAddressLine(0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return addressStr;
    }

    /**
     * Marks tvMap as selected: it gets Color.WHITE as its first colour and black text, while the
     * other two tabs get black with white text. The numeric arguments for each view are the same
     * in all three handlers; only the colours follow the selection.
     */
    public final void updateMapTypeTabs() {
        tvMap.setRoundedStrokeBackground(5, 0, 0, 5, Color.WHITE, Color.WHITE);
        tvSatellite.setRoundedStrokeBackground(0, 0, 0, 0, Color.BLACK, Color.WHITE);
        tvHybrid.setRoundedStrokeBackground(0, 5, 5, 0, Color.BLACK, Color.WHITE);

        tvMap.setTextColor(Color.BLACK);
        tvSatellite.setTextColor(Color.WHITE);
        tvHybrid.setTextColor(Color.WHITE);
    }

    @OnClick
    public void onTvHybridClicked() {
        // If googleMap is not set yet, a tab click does nothing, including the restyling.
        if (googleMap != null) {
            // hybrid map type
            googleMap.b(4);
            // Same pattern as updateMapTypeTabs with tvHybrid selected. The onTvSatelliteClicked
            // block repeats it, so a change to the tab look must be made in all three places.
            tvMap.setRoundedStrokeBackground(5, 0, 0, 5, Color.BLACK, Color.WHITE);
            tvSatellite.setRoundedStrokeBackground(0, 0, 0, 0, Color.BLACK, Color.WHITE);
            tvHybrid.setRoundedStrokeBackground(0, 5, 5, 0, Color.WHITE, Color.WHITE);
            tvMap.setTextColor(Color.WHITE);
            tvSatellite.setTextColor(Color.WHITE);
            tvHybrid.setTextColor(Color.BLACK);
        }
    }

    @OnClick
    public void onTvMapClicked() {
        if (googleMap != null) {
            // normal map type
            googleMap.b(1);
            updateMapTypeTabs();
        }
    }

    @OnClick
    public void onTvSatelliteClicked() {
        if (googleMap != null) {
            // satellite map type
            googleMap.b(2);
            tvMap.setRoundedStrokeBackground(5, 0, 0, 5, Color.BLACK, Color.WHITE);
            tvSatellite.setRoundedStrokeBackground(0, 0, 0, 0, Color.WHITE, Color.WHITE);
            tvHybrid.setRoundedStrokeBackground(0, 5, 5, 0, Color.BLACK, Color.WHITE);
            tvMap.setTextColor(Color.WHITE);
            tvSatellite.setTextColor(Color.BLACK);
            tvHybrid.setTextColor(Color.WHITE);
        }
    }

    /**
     * Receives the save outcome. From this class, action is always "openMap" and status 0; args is
     * either empty or holds one JSON string.
     */
    public interface LocationCallback {
        void onLocationSelected(String action, Integer status, Object... args);
    }
}
