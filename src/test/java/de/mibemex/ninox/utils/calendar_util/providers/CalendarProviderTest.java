/*
 * Tests CalendarProvider against the calendar content URIs of the Android platform. setUp creates
 * a calendar, two all-day events, one attendee and one reminder through the provider's own
 * resolver. The tests read these back as entity objects, then write changes and read them again.
 * List queries return a ContentTableData, whose cursor rows turns into entities and then closes.
 */
package de.mibemex.ninox.utils.calendar_util.providers;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract.*;

import app.core.shared.util.content.provider.ContentEntity;
import app.core.shared.util.content.provider.ContentTableData;
import de.mibemex.ninox.HostProviders;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarProviderTest {
    CalendarProvider provider = new CalendarProvider(RuntimeEnvironment.getApplication());
    ContentResolver resolver = provider.resolver;
    long cal, event;

    @Before
    public void setUp() {
        // Registering the host providers comes before any insert, because every row below is
        // written through the resolver.
        HostProviders.register();
        ContentValues v = new ContentValues();
        v.put(Calendars.NAME, "N:D");
        v.put(Calendars.CALENDAR_COLOR, 7);
        // The calendar is named "N:D", which lets the tests below show that lookup by name matches
        // the whole name.
        cal = insert(Calendars.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Events.CALENDAR_ID, cal);
        v.put(Events.TITLE, "T");
        // Times are in milliseconds since the epoch: this event runs from day 3 to day 4, that is,
        // 259200000 to 345600000.
        v.put(Events.DTSTART, 86400000L * 3);
        v.put(Events.DTEND, 86400000L * 4);
        v.put(Events.ALL_DAY, 1);
        event = insert(Events.CONTENT_URI, v);
        // The same values are reused, so the second event keeps its calendar, title and all-day
        // flag, and only moves to days 9 to 10.
        v.put(Events.DTSTART, 86400000L * 9);
        v.put(Events.DTEND, 86400000L * 10);
        insert(Events.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Attendees.EVENT_ID, event);
        v.put(Attendees.ATTENDEE_EMAIL, "a@b.c");
        v.put(Attendees.ATTENDEE_STATUS, 1);
        v.put(Attendees.ATTENDEE_TYPE, 2);
        insert(Attendees.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Reminders.EVENT_ID, event);
        v.put(Reminders.MINUTES, 15);
        insert(Reminders.CONTENT_URI, v);
    }

    long insert(Uri uri, ContentValues v) {
        // The resolver returns the new row's URI, and its last path segment is the id used to link
        // the later rows.
        return ContentUris.parseId(resolver.insert(uri, v));
    }

    static <T extends ContentEntity> List<T> rows(ContentTableData<T> data) {
        List<T> list = new ArrayList<>();
        // Each row is mapped with the table's entity class. The cursor is closed afterwards so no
        // query stays open.
        while (data.cursor.moveToNext())
            list.add(ContentEntity.create(data.cursor, data.entityClass));
        data.cursor.close();
        return list;
    }

    @Test
    public void readsMapRows() {
        assertEquals(cal, provider.getCalendarsList().get(0).id);
        assertEquals(7, provider.getCalendar(cal).color);
        assertEquals("N:D", provider.getCalendarByName("N:D").name);
        // "N" is a prefix of the name but does not match it, so the lookup returns null.
        assertNull(provider.getCalendarByName("N"));

        Event e = provider.getEvent(event);
        assertEquals("T", e.title);
        assertEquals(86400000L * 4, e.dtEnd);
        assertEquals(1, e.allDay);
        assertEquals(2, rows(provider.getEvents(cal)).size());

        // The window from 0 to day 5 holds only the first event. The second event starts on day 9.
        List<Instance> all = rows(provider.getInstances(0, 86400000L * 5));
        assertEquals(1, all.size());
        assertEquals(event, all.get(0).eventId);
        // Instance days are Julian day numbers: the epoch day is 2440588, and day 3 after it is
        // 2440591.
        assertEquals(2440591, all.get(0).startDay);
        // An id other than the first event's finds no instance in the window, so the query filters
        // by event id.
        assertEquals(0, rows(provider.getInstances(event + 1, 0, 86400000L * 5)).size());
        assertEquals(1, rows(provider.getInstances(event, 0, 86400000L * 20)).size());

        Attendee a = rows(provider.getAttendees(event)).get(0);
        assertEquals("a@b.c", a.email);
        // The attendee status comes back as the string "1", while the type comes back as an int.
        assertEquals("1", a.status);
        assertEquals(2, a.type);
        assertEquals(15, rows(provider.getReminders(event)).get(0).minutes);
    }

    @Test
    public void updatesWriteBack() {
        Calendar c = provider.getCalendar(cal);
        c.displayName = "Shown";
        // update returns the number of rows changed, and the change is then visible through the
        // name lookup.
        assertEquals(1, provider.update(c));
        assertEquals("Shown", provider.getCalendarByName("N:D").displayName);

        Event e = provider.getEvent(event);
        e.title = "U";
        e.dtStart = 5;
        assertEquals(1, provider.update(e));
        e = provider.getEvent(event);
        assertEquals("U", e.title);
        assertEquals(5, e.dtStart);
        // The end time, which was left untouched, keeps its original value of day 4 after the
        // start is moved to 5 ms.
        assertEquals(86400000L * 4, e.dtEnd);

        Attendee a = rows(provider.getAttendees(event)).get(0);
        a.status = "2";
        provider.update(a);
        a = rows(provider.getAttendees(event)).get(0);
        assertEquals("2", a.status);

        Reminder r = rows(provider.getReminders(event)).get(0);
        r.minutes = 30;
        provider.update(r);
        // Changes to attendees and reminders are also written back and read again from fresh
        // queries.
        assertEquals(30, rows(provider.getReminders(event)).get(0).minutes);
    }
}
