/*
 * Robolectric tests of the calendar bridge that the home activity registers on its WebView as
 * NativeNinoxCalendar. Each test builds a fresh activity with both calendar permissions granted
 * and then calls bridge methods directly. Callback answers are read by idling the main looper and
 * taking the last script the WebView evaluated, which has the form
 * javascript:NativeBridge.callCallback(id,[args]). Methods that return a string are checked
 * directly, and the shadowed providers are queried to count the rows written.
 */
package app.bridge;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.*;

import de.mibemex.ninox.HostProviders;
import de.mibemex.ninox.ui.main.home.ActivityHome;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarBridgeTest {
    static final String[] PERMS = {READ_CALENDAR, WRITE_CALENDAR};
    Application app = RuntimeEnvironment.getApplication();
    ActivityHome home;
    CalendarBridge bridge;

    @Before
    public void setUp() {
        HostProviders.register();
        shadowOf(app).grantPermissions(PERMS);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        bridge = (CalendarBridge) shadowOf(home.webView).getJavascriptInterface("NativeNinoxCalendar");
    }

    String page() {
        // Idling runs anything posted to the main thread, so the last evaluated script reflects
        // the call just made.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home.webView).getLastEvaluatedJavascript();
    }

    static String answer(long id, String args) {
        return "javascript:NativeBridge.callCallback(" + id + ",[" + args + "])";
    }

    long calendar(String description) {
        bridge.loadCalendar("Ninox", description, 1);
        String page = page();
        // The calendar id is the last callback argument: for a page ending in ",12])" the text
        // after the last comma is "12])", and dropping the final two characters leaves 12.
        return Long.parseLong(page.substring(page.lastIndexOf(',') + 1, page.length() - 2));
    }

    int count(android.net.Uri uri, String where, String... args) {
        try (Cursor c = app.getContentResolver().query(uri, null, where, args, null)) {
            // A null selection counts every row; try-with-resources closes the cursor.
            return c.getCount();
        }
    }

    @Test
    public void enableSyncWhenGranted() {
        bridge.enableCalendarSync(5);
        // With both permissions already held, callback 5 is answered at once with 0,1.
        assertEquals(answer(5, "0,1"), page());
    }

    @Test
    public void enableSyncAsksFirst() {
        shadowOf(app).denyPermissions(PERMS);
        bridge.enableCalendarSync(6);
        // With permissions denied the bridge requests them with code 0, and callback 6 is answered
        // only once the result reaches the activity; a refused write permission (-1) gives 0,0 and
        // two grants give 0,1.
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(0, PERMS, new int[]{0, -1});
        assertEquals(answer(6, "0,0"), page());
        bridge.enableCalendarSync(7);
        home.onRequestPermissionsResult(0, PERMS, new int[]{0, 0});
        assertEquals(answer(7, "0,1"), page());
    }

    @Test
    public void loadCalendarCreatesOnce() {
        long id = calendar("Team");
        // A second load with the same texts returns the existing id instead of inserting, so a
        // single calendar row remains.
        assertEquals(id, calendar("Team"));
        assertEquals(1, count(Calendars.CONTENT_URI, null));
    }

    @Test
    public void loadEventsInWindow() throws Exception {
        long cal = calendar("Team");
        String id = bridge.addEvent(cal, 1000, 2000, true, "A");
        bridge.addEvent(cal, 3000, 9000, false, "B");
        bridge.addEvent(cal, 3001, 4000, false, "late");
        bridge.addEvent(calendar("Other"), 2000, 2500, false, "elsewhere");
        // Window 1000 to 3000: A and B are returned, "late" starts at 3001 and "elsewhere" is in
        // another calendar; A comes first, with allDay "1" and every value sent as a string.
        JSONArray events = new JSONArray(bridge.loadEvents(cal, 1000, 3000));
        assertEquals(2, events.length());
        assertEquals("{\"id\":\"" + id + "\",\"title\":\"A\",\"allDay\":\"1\",\"from\":\"1000\",\"to\":\"2000\"}",
                events.getJSONObject(0).toString());
    }

    @Test
    public void addByCalendarName() throws Exception {
        long cal = calendar("Team");
        // "Ninox:Team" joins the two texts passed to loadCalendar. Each addReminder2 call inserts
        // an event plus an alert reminder and answers 0,"", while addEvent2 inserts only an event
        // and answers "", giving three events and two reminders.
        bridge.addReminder2("Ninox:Team", 1000, 2000, "first", 2);
        assertEquals(answer(2, "0,\"\""), page());
        bridge.addReminder2("Ninox:Team", 3000, 4000, "second", 3);
        assertEquals(answer(3, "0,\"\""), page());
        bridge.addEvent2("Ninox:Team", 5000, 6000, true, "third", 4);
        assertEquals(answer(4, "\"\""), page());
        assertEquals(3, count(Events.CONTENT_URI, null));
        assertEquals(2, count(Reminders.CONTENT_URI, "method=?", "" + Reminders.METHOD_ALERT));
    }

    @Test
    public void writesNeedPermission() {
        long cal = calendar("Team");
        shadowOf(app).denyPermissions(WRITE_CALENDAR);
        // Without WRITE_CALENDAR, addEvent returns null, both callback forms answer "Access not
        // granted.", and no event is stored.
        assertNull(bridge.addEvent(cal, 1000, 2000, false, "A"));
        bridge.addEvent2("Ninox:Team", 1000, 2000, false, "A", 8);
        assertEquals(answer(8, "\"Access not granted.\""), page());
        bridge.addReminder2("Ninox:Team", 1000, 2000, "A", 9);
        assertEquals(answer(9, "\"Access not granted.\""), page());
        assertEquals(0, count(Events.CONTENT_URI, null));
    }

    @Test
    public void removeEvents() {
        long cal = calendar("Team");
        bridge.addEvent(cal, 1000, 2000, false, "A");
        bridge.addEvent(cal, 1000, 2000, false, "B");
        bridge.addEvent(cal, 1000, 3000, false, "C");
        // A and B, both spanning 1000 to 2000, are removed, while C, which ends at 3000, remains.
        assertEquals("true", bridge.removeEvents(cal, 1000, 2000));
        assertEquals(1, count(Events.CONTENT_URI, null));
        assertEquals("false", bridge.removeEvent(0, "x"));
        // Once READ_CALENDAR is denied, removeEvents fails and loadEvents gives an empty array,
        // yet adding and then removing D by id still succeeds, leaving C alone.
        shadowOf(app).denyPermissions(READ_CALENDAR);
        assertEquals("false", bridge.removeEvents(cal, 1000, 3000));
        assertEquals("[]", bridge.loadEvents(cal, 0, 9000));
        assertEquals("true", bridge.removeEvent(0, bridge.addEvent(cal, 5, 6, false, "D")));
        assertEquals(1, count(Events.CONTENT_URI, null));
    }

    @Test
    public void sourcesAndCommit() throws Exception {
        // getSources includes a source whose value is "androidlocal", and commit answers its
        // callback with no arguments.
        assertTrue(bridge.getSources().contains(":\"androidlocal\""));
        bridge.commit(3);
        assertEquals(answer(3, ""), page());
    }
}
