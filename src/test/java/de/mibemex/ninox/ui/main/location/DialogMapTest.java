/*
 * Tests the map dialog, which the page opens through the bridge to pick a location. The test
 * checks the dialog's marker, camera, map type and tabs, then its answer to the page. Geocoder
 * results come from GeocoderNameShadow, whose static address list and error are reset before each
 * test and filled by geocodes. The map's state is read from a GoogleMapDelegate reached through
 * the MapView, not from pixels. Location permission is granted through the shadow application, or
 * refused by answering the dialog's request.
 */
package de.mibemex.ninox.ui.main.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.bridge.DeviceBridge;
import de.mibemex.ninox.GeocoderNameShadow;
import de.mibemex.ninox.R;
import de.mibemex.ninox.customview.AppTextView;
import de.mibemex.ninox.ui.main.home.ActivityHome;
import e.e.a.b.f.f.g_2;
import e.e.a.b.h.f.GoogleMapDelegate;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderNameShadow.class)
public class DialogMapTest {
    /**
     * A saved location as the page sends it: JSON with a title, latitude and longitude.
     */
    static final String SAVED = "{\"title\":\"t\",\"latitude\":48.5,\"longitude\":11.25}";
    /**
     * JUnit makes a new instance per test, so each test gets a fresh, fully set-up home screen.
     */
    ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();

    @Before
    public void geocoderAnswersNothing() {
        // The shadow's list and error are static, so they are cleared here or one test's addresses
        // would leak into the next.
        GeocoderNameShadow.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void grant() {
        shadowOf(home.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    static void geocodes(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // The address is inserted at index 0, so the address added last is the first one the
        // shadow returns.
        GeocoderNameShadow.addresses.add(0, address);
    }

    /** The page calls openMap on the bridge. */
    Dialog openMap(String location) {
        ((DeviceBridge) shadowOf(home.webView).getJavascriptInterface("NativeDocumentInteraction")).openMap(location, 9);
        // The bridge posts the dialog's showing to the main looper, so the looper is drained
        // before the latest dialog is taken.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Shows the dialog as ActivityHome.openMap does. */
    DialogMap show(String location) {
        DialogMap dialog = new DialogMap();
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        dialog.setArguments(bundle);
        // Showing through the fragment manager, then idling, runs the dialog's view creation and
        // map setup before the test looks at it.
        dialog.show(home.getSupportFragmentManager(), null);
        idle();
        return dialog;
    }

    static GoogleMapDelegate map(Dialog dialog) {
        // These fields lead from the dialog's MapView to the delegate that records markers, camera
        // target, zoom, map type and my-location state.
        return ((com.google.android.gms.maps.MapView.a_2) ((com.google.android.gms.maps.MapView)
                dialog.findViewById(R.id.mapView)).b.a).b.map;
    }

    static void assertMarker(List<g_2> markers, String title, double latitude, double longitude) {
        assertEquals(1, markers.size());
        assertEquals(title, markers.get(0).title);
        // A tolerance of 1e-9 degrees allows for floating-point rounding in the map's own
        // projection.
        assertEquals(latitude, markers.get(0).position.latitude, 1e-9);
        assertEquals(longitude, markers.get(0).position.longitude, 1e-9);
    }

    /** The selected tab is black on white, the others white on black. */
    static void assertTab(View root, int selected) {
        for (int id : new int[]{R.id.tvMap, R.id.tvSatellite, R.id.tvHybrid}) {
            AppTextView tab = root.findViewById(id);
            int colour = id == selected ? Color.BLACK : Color.WHITE;
            assertEquals(colour, tab.getCurrentTextColor());
            // The background is the inverse of the text colour with full alpha. For BLACK
            // 0xff000000, ~colour is 0x00ffffff, and OR-ing alpha gives 0xffffffff, white. For
            // WHITE, ~colour is 0, giving 0xff000000, black.
            assertEquals(~colour | 0xff000000, ((GradientDrawable) tab.getBackground()).getColor().getDefaultColor());
        }
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The click handlers may post work, so the looper is drained before the tab state is
        // checked.
        idle();
    }

    @Test
    public void openMapMarksTheSavedLocationAtZoom15OnTheMapTab() {
        grant();
        // The geocoder's own coordinates are zero. The marker is expected at the saved point, so
        // only the address line is used as its title.
        geocodes("Main St 1", 0, 0);
        Dialog dialog = openMap(SAVED);
        GoogleMapDelegate map = map(dialog);
        assertTrue(dialog.isShowing());
        assertMarker(map.markers, "Main St 1", 48.5, 11.25);
        assertEquals(48.5, map.target.latitude, 0);
        assertEquals(11.25, map.target.longitude, 0);
        assertEquals(15, map.zoom, 0);
        // Type 1 is GoogleMap's normal map type, and the Map tab is shown as selected to match.
        assertEquals(1, map.mapType);
        assertTrue(map.myLocationEnabled);
        assertTab(dialog.findViewById(R.id.rlBottom), R.id.tvMap);

        GeocoderNameShadow.addresses.clear();
        // With no address found, the marker keeps the saved position but has an empty title. A
        // null list from the geocoder gives the same result.
        assertMarker(map(openMap(SAVED)).markers, "", 48.5, 11.25);
        GeocoderNameShadow.addresses = null;
        assertMarker(map(openMap(SAVED)).markers, "", 48.5, 11.25);
        for (String none : new String[]{null, " ", "null", "{oops"}) {
            // A null, blank or unparseable location, or the text "null", opens the map with no
            // marker.
            assertTrue(none, map(openMap(none)).markers.isEmpty());
        }
    }

    @Test
    public void withoutSavedLocationTheLastKnownOneIsMarkedOrAskedFor() {
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(1.5);
        known.setLongitude(2.5);
        known.setTime(1000);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        geocodes("Here", 0, 0);

        Dialog refused = openMap(null);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Masking keeps the lower 16 bits, where the dialog's code 7 sits whatever the fragment
        // host adds above them.
        assertEquals(7, request.requestCode & 0xffff);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        idle();
        // When both location permissions are refused, the last known position is not used, and the
        // map stays without a marker.
        assertTrue(map(refused).markers.isEmpty());

        // a second request waits for no answer to the first, as on a device: a new screen asks
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Dialog granted = openMap(null);
        request = shadowOf(home).getLastRequestedPermission();
        assertEquals(7, request.requestCode & 0xffff);
        grant();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        idle();
        // After the grant, the last known GPS fix of 1.5 and 2.5 is marked and titled from the
        // geocoder, with the camera at zoom 15.
        assertMarker(map(granted).markers, "Here", 1.5, 2.5);
        assertEquals(15, map(granted).zoom, 0);

        // With permission already held, a third opening marks the last known location at once,
        // without a request.
        assertMarker(map(openMap(null)).markers, "Here", 1.5, 2.5);
    }

    @Test
    public void searchAndMapClickMoveTheMarker() {
        grant();
        DialogMap dialog = show(null);
        assertNull(dialog.marker);
        geocodes("Berlin", 52.5, 13.4);
        // Submitting the query geocodes it, and the first address moves both the marker and the
        // camera there.
        dialog.searchView.setQuery("Berlin", true);
        GoogleMapDelegate map = dialog.googleMap.a;
        assertMarker(map.markers, "Berlin", 52.5, 13.4);
        assertEquals(13.4, map.target.longitude, 0);

        GeocoderNameShadow.addresses.clear();
        // A query that finds nothing leaves the marker where it was.
        dialog.searchView.setQuery("Nowhere", true);
        GeocoderNameShadow.error = new IOException("offline");
        dialog.searchView.setQuery("Berlin", true);
        // A geocoder IOException is absorbed in the same way, and the marker stays on Berlin.
        assertMarker(map.markers, "Berlin", 52.5, 13.4);

        // a tap 100 dp right of the centre, at zoom 15: 256 * 2^15 dp span 360 degrees
        View view = dialog.mapView;
        // The tap is on the centre row, so the latitude is expected to stay at 52.5.
        float x = view.getWidth() / 2f + 100, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // 256 × 2^15 = 8388608 dp, so 100 dp is 100 / 8388608 × 360 ≈ 0.00429 degrees east. The
        // tapped marker has no title.
        assertMarker(map.markers, "", 52.5, 13.4 + 100 / 8388608.0 * 360);
        // The dialog keeps the tapped point as its chosen position, which is later sent by Save.
        assertEquals(map.markers.get(0).position, dialog.latLng);
    }

    @Test
    public void mapTypeTabsSwitchTypeAndStyle() {
        DialogMap dialog = show(null);
        View root = dialog.x();
        click(root, R.id.tvSatellite);
        // The tabs set GoogleMap's map types 2 for satellite, 4 for hybrid and 1 for the normal
        // map, and restyle themselves after each click.
        assertEquals(2, dialog.googleMap.a.mapType);
        assertTab(root, R.id.tvSatellite);
        click(root, R.id.tvHybrid);
        assertEquals(4, dialog.googleMap.a.mapType);
        assertTab(root, R.id.tvHybrid);
        click(root, R.id.tvMap);
        assertEquals(1, dialog.googleMap.a.mapType);
        assertTab(root, R.id.tvMap);
    }

    @Test
    public void saveAnswersThePageAndBackClosesWithoutAnswer() {
        grant();
        geocodes("Main St 1", 0, 0);
        Dialog dialog = openMap(SAVED);
        click(dialog.findViewById(R.id.rlTop), R.id.tvSave);
        assertFalse(dialog.isShowing());
        // Save closes the dialog and answers callback 9 with status 0 and the marked title and
        // coordinates as JSON.
        assertEquals("javascript:NativeBridge.callCallback(9,[0,{\"title\":\"Main St 1\",\"longitude\":11.25,\"latitude\":48.5}])",
                shadowOf(home.webView).getLastEvaluatedJavascript());

        dialog = openMap(null);
        click(dialog.findViewById(R.id.rlTop), R.id.tvSave);
        assertFalse(dialog.isShowing());
        // With nothing marked, Save still answers the page, but with status 0 alone.
        assertEquals("javascript:NativeBridge.callCallback(9,[0])", shadowOf(home.webView).getLastEvaluatedJavascript());

        dialog = openMap(SAVED);
        // A marker script is evaluated first, so a later script from Back would replace it. Its
        // survival shows that Back sends no answer.
        home.webView.evaluateJavascript("before Back", null);
        click(dialog.findViewById(R.id.rlTop), R.id.ivBackArrow);
        assertFalse(dialog.isShowing());
        assertEquals("before Back", shadowOf(home.webView).getLastEvaluatedJavascript());
    }
}
