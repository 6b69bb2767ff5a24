/*
 * Exposes the device calendar to a WebView's JavaScript. Each @JavascriptInterface method either
 * returns a string directly or answers later through SyncListener.callCallback, passing a method
 * name and the caller's callbackId. The hosting Context must also be the SyncListener, which
 * receives results, errors and permission requests. Calendars are found through CalendarProvider
 * by name. Events are read, inserted and deleted through the ContentResolver against the
 * CalendarContract tables, using one shared ContentValues that each writing method clears before
 * filling.
 */
package app.bridge;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import app.sync.SyncListener;
import app.ui.layout.StatusCallback;

import de.mibemex.ninox.utils.calendar_util.providers.Calendar;
import de.mibemex.ninox.utils.calendar_util.providers.CalendarProvider;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CalendarBridge {

    /**
     * Shared scratch row; its contents only matter between a clear and the insert that follows it.
     */
    public ContentValues values;

    public Context context;
    public SyncListener callback;
    public CalendarProvider calendarProvider;
    public ContentResolver resolver;

    public CalendarBridge(Context context) {
        values = new ContentValues();

        this.context = context;
        // Throws ClassCastException here if the Context does not implement SyncListener, so only
        // such a host can build this bridge.
        callback = (SyncListener) context;
        calendarProvider = new CalendarProvider(context);
        resolver = context.getContentResolver();
    }

    /**
     * Returns a JSON array string of one calendar's events whose dtstart lies in [loadFrom,
     * loadTo], both ends inclusive; each element holds id, title, allDay, from and to as strings.
     * Without READ_CALENDAR, or with a null cursor, the result is "[]". After a JSON error, the
     * elements built so far are returned.
     */
    @JavascriptInterface
    public String loadEvents(long calendarId, long loadFrom, long loadTo) {
        JSONArray eventsArray = new JSONArray();

        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return eventsArray.toString();
            }

            // Queries the Events table; for example loadFrom=1000, loadTo=2000, calendarId=3
            // selects rows with dtstart from 1000 to 2000 in calendar 3. The Instances constants
            // in the projection resolve to the same column names as the Events ones used to read
            // the rows.
            Cursor cur = resolver.query(
                    Uri.parse("content://com.android.calendar/events"),
                    new String[]{CalendarContract.Instances._ID, CalendarContract.Instances.DTSTART, CalendarContract.Instances.DTEND, CalendarContract.Events.CALENDAR_ID, CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.TITLE},
                    "dtstart>=? AND dtstart<=? AND calendar_id=?",
                    new String[]{String.valueOf(loadFrom), String.valueOf(loadTo), String.valueOf(calendarId)}, null);

            if (cur == null) {
                return eventsArray.toString();
            }

            cur.moveToFirst();
            // Steps exactly getCount() rows, so an empty result never reads from the cursor even
            // though moveToFirst found no row.
            for (int i = 0, count = cur.getCount(); i < count; i++) {
                JSONObject eventObject = new JSONObject();

                eventObject.put("id", cur.getString(cur.getColumnIndex(CalendarContract.Events._ID)));
                eventObject.put("title", cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE)));
                eventObject.put("allDay", cur.getString(cur.getColumnIndex(CalendarContract.Events.ALL_DAY)));
                eventObject.put("from", cur.getString(cur.getColumnIndex(CalendarContract.Events.DTSTART)));
                eventObject.put("to", cur.getString(cur.getColumnIndex(CalendarContract.Events.DTEND)));

                eventsArray.put(eventObject);
                cur.moveToNext();
            }

            cur.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventsArray.toString();
    }

    /**
     * Finds or creates a local calendar whose NAME is name + ":" + description and reports its id
     * through callCallback with status 0. For example, "acc" and "Tasks" give the key "acc:Tasks"
     * and the display name "Tasks". Any exception goes to reportError and is answered with status
     * 1 and no id.
     */
    @JavascriptInterface
    public void loadCalendar(String name, String description, long callbackId) {

        Calendar calendar = calendarProvider.getCalendarByName(name + ":" + description);
        try {
            if (calendar == null) {
                values.clear();
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, "Local Calendars");
                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
                values.put(CalendarContract.Calendars.NAME, name + ":" + description);

                values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, description);
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.RED);
                values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR);

                values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "");
                values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());

                values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

                // Creating a calendar needs the sync-adapter URI: CALLER_IS_SYNCADAPTER plus an
                // account name and type equal to the ACCOUNT_NAME and ACCOUNT_TYPE put into the
                // values above.
                Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
                builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Local Calendars");
                builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
                builder.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true");

                resolver.insert(builder.build(), values);
                // The id is found again by name rather than read from the insert's returned Uri; a
                // null lookup result throws on the next line and is answered with status 1.
                Calendar newCalendar = calendarProvider.getCalendarByName(name + ":" + description);
                callback.callCallback("loadCalendar", callbackId, 0, newCalendar.id);
            } else {
                callback.callCallback("loadCalendar", callbackId, 0, calendar.id);
            }
        } catch (Exception e) {
            callback.reportError(e);
            callback.callCallback("loadCalendar", callbackId, 1);
        }
    }

    @JavascriptInterface
    public void commit(long callbackId) {
        callback.callCallback("commit", callbackId);
    }

    /**
     * Answers with flag 1 when READ_CALENDAR is already held or the host's permission request
     * succeeds, and with 0 when it is refused; every answer carries status 0.
     */
    @JavascriptInterface
    public void enableCalendarSync(final long callbackId) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            callback.callCallback("enableCalendarSync", callbackId, 0, 1);
            return;
        }

        callback.requestCalendarPermission(callbackId, new StatusCallback() {
            @Override
            public void onStatusChanged(boolean status, long callbackId) {
                if (status) {
                    callback.callCallback("enableCalendarSync", callbackId, 0, 1);
                } else {
                    callback.callCallback("enableCalendarSync", callbackId, 0, 0);
                }
            }
        });
    }

    /**
     * Deletes the event whose id is stringEventId parsed as a long; for example "42" targets
     * Events/42. Returns "true" after the delete call, or "false" after reporting an exception.
     */
    @JavascriptInterface
    public String removeEvent(long eventId, String stringEventId) {
        try {
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(stringEventId));
            resolver.delete(deleteUri, null, null);
            return "true";
        } catch (Exception e) {
            callback.reportError(e);
            return "false";
        }
    }

    /**
     * Deletes every event of the calendar whose dtstart equals loadFrom and whose dtend equals
     * loadTo exactly, one delete per matching row. Returns "false" without READ_CALENDAR or after
     * reporting an exception.
     */
    @JavascriptInterface
    public String removeEvents(long calendarId, long loadFrom, long loadTo) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return "false";
            }

            Cursor cur = resolver.query(
                    Uri.parse("content://com.android.calendar/events"),
                    new String[]{CalendarContract.Instances._ID},
                    "dtstart=? AND dtend=? AND calendar_id=? ",
                    new String[]{String.valueOf(loadFrom), String.valueOf(loadTo), String.valueOf(calendarId)}, null);

            cur.moveToFirst();

            for (int i = 0, count = cur.getCount(); i < count; i++) {
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(cur.getString(cur.getColumnIndex(CalendarContract.Events._ID))));
                context.getContentResolver().delete(deleteUri, null, null);

                cur.moveToNext();
            }
            cur.close();
            return "true";
        } catch (Exception e) {
            callback.reportError(e);
            return "false";
        }
    }

    /**
     * Inserts an event in the device's default time zone, with allDay stored as 1 or 0, and
     * returns its new row id, taken from the last path segment of the inserted Uri. Returns null
     * without WRITE_CALENDAR or after reporting an exception.
     */
    @JavascriptInterface
    public String addEvent(long calendarId, long fromMilis, long toMilis, boolean allDay, String title) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            values.clear();
            values.put(CalendarContract.Events.DTSTART, fromMilis);
            values.put(CalendarContract.Events.DTEND, toMilis);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);

            return uri.getLastPathSegment();
        } catch (Exception e) {
            callback.reportError(e);
            return null;
        }
    }

    /**
     * Like addEvent, but looks the calendar up by its NAME and answers through callCallback: an
     * empty message on success, otherwise the permission text or the exception's message.
     */
    @JavascriptInterface
    public void addEvent2(String name, long fromMilis, long toMilis, boolean allDay, String title, long callbackId) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                callback.callCallback("addEvent2", callbackId, "Access not granted.");
                return;
            }

            values.clear();
            values.put(CalendarContract.Events.DTSTART, fromMilis);
            values.put(CalendarContract.Events.DTEND, toMilis);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.ALL_DAY, allDay);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Calendar calendar = calendarProvider.getCalendarByName(name);
            values.put(CalendarContract.Events.CALENDAR_ID, calendar.id);

            resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            callback.callCallback("addEvent2", callbackId, "");
        } catch (Exception e) {
            callback.reportError(e);
            callback.callCallback("addEvent2", callbackId, e.getMessage());
        }
    }

    /**
     * Inserts a timed event into the calendar named name, then an alert reminder whose EVENT_ID is
     * the last path segment of the event's Uri, so the event insert must come first.
     */
    @JavascriptInterface
    public void addReminder2(String name, long fromMilis, long toMilis, String title, long callbackId) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                callback.callCallback("addReminder2", callbackId, "Access not granted.");
                return;
            }

            values.clear();
            values.put(CalendarContract.Events.DTSTART, fromMilis);
            values.put(CalendarContract.Events.DTEND, toMilis);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.ALL_DAY, false);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Calendar calendar = calendarProvider.getCalendarByName(name);

            values.put(CalendarContract.Events.CALENDAR_ID, calendar.id);

            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);

            // Clearing drops the event columns so the Reminders row gets only EVENT_ID and METHOD.
            values.clear();
            values.put(CalendarContract.Reminders.EVENT_ID, uri.getLastPathSegment());
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);

            callback.callCallback("addReminder2", callbackId, 0, "");
        } catch (Exception e) {
            callback.reportError(e);
            callback.callCallback("addReminder2", callbackId, e.getMessage());
        }
    }

    /**
     * Returns a fixed one-element JSON array for the local calendar store with id "androidlocal",
     * without touching the provider or checking permissions.
     */
    @JavascriptInterface
    public String getSources() throws JSONException {
        JSONArray sources = new JSONArray();
        JSONObject androidLocal = new JSONObject();
        androidLocal.put("id", "androidlocal");
        androidLocal.put("title", "Local Calendar Storage");
        sources.put(androidLocal);

        return sources.toString();
    }

}
