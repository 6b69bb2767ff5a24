/*
 * Wraps queries and updates against the Android Calendar provider for the calendar, event,
 * instance, attendee and reminder entities. Each lookup builds a parenthesised selection with a ?
 * placeholder plus a matching argument array, then passes it with the entity's URI and class to
 * the inherited getContentTableData or getContentRowData. getCalendarsList is the only method here
 * that reads a cursor itself: it turns every row into a Calendar and closes the cursor. The other
 * table methods return ContentTableData and leave its cursor to the caller. Updates pass each
 * entity to updateTableRow against its own URI.
 */
package de.mibemex.ninox.utils.calendar_util.providers;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

import app.core.shared.util.content.provider.BaseContentProvider;
import app.core.shared.util.content.provider.ContentEntity;
import app.core.shared.util.content.provider.ContentTableData;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class CalendarProvider extends BaseContentProvider {
    /**
     * The finally block closes the cursor even if building an entity throws; a null cursor gives
     * an empty list.
     */
    public List<Calendar> getCalendarsList(){
        ContentTableData<Calendar> tableData = getCalendars();

        List<Calendar> list = new ArrayList<>();

        if (tableData.cursor != null) {
            try {
                while (tableData.cursor.moveToNext())
                    list.add(ContentEntity.create(tableData.cursor, tableData.entityClass));
            } finally {
                tableData.cursor.close();
            }
        }

        return list;
    }

    public CalendarProvider(Context context) {
        super(context);
    }

    public ContentTableData<Attendee> getAttendees(long eventId) {
        // Builds "(event_id=?)"; the id goes in as a selection argument rather than into the SQL
        // text.
        String where = "(".concat(Attendees.EVENT_ID).concat("=?)");
        String[] selectionArgs = new String[]{Long.toString(eventId)};
        return getContentTableData(Attendee.uri, where, selectionArgs, null, Attendee.class);
    }

    public Calendar getCalendar(long id) {

        String where = "(".concat(Calendars._ID).concat(" = ?)");
        String[] selections = new String[]{String.valueOf(id)};

        return getContentRowData(Calendar.uri, where, selections, null, Calendar.class);
    }

    public Calendar getCalendarByName(String name) {

        String where = "(".concat(Calendars.NAME).concat(" = ?)");
        // A null name becomes the text "null" here, so the query compares against that string
        // rather than matching rows whose name is SQL NULL.
        String[] selections = new String[]{String.valueOf(name)};

        return getContentRowData(Calendar.uri, where, selections, null, Calendar.class);
    }

    public ContentTableData<Calendar> getCalendars() {
        return getContentTableData( Calendar.uri, Calendar.class);
    }


    public Event getEvent(long id) {

        String where = "(".concat(Instances._ID).concat(" = ?)");
        String[] selections = new String[]{String.valueOf(id)};

        return getContentRowData(Event.uri, where, selections, null, Event.class);
    }

    public ContentTableData<Event> getEvents(long calendarId) {

        String where = "(".concat(Instances.CALENDAR_ID).concat(" = ?)");
        String[] selections = new String[]{String.valueOf(calendarId)};

        return getContentTableData( Event.uri, where, selections, null, Event.class);
    }

    /**
     * The instances URI needs a time range as two trailing path segments; for example, start 1000
     * and end 5000 give .../instances/when/1000/5000.
     */
    public ContentTableData<Instance> getInstances(long startMillis, long endMillis) {

        Uri.Builder builder = Instance.uri.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        final Uri instanceUri = builder.build();

        return getContentTableData(instanceUri, Instance.class);
    }

    /**
     * Same range URI as above, narrowed further by the selection to the occurrences of one event.
     */
    public ContentTableData<Instance> getInstances(long eventId, long startMillis, long endMillis) {

        String where = "(".concat(Instances.EVENT_ID).concat(" = ?)");
        String[] selections = new String[]{String.valueOf(eventId)};

        Uri.Builder builder = Instance.uri.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        final Uri instanceUri = builder.build();

        return getContentTableData(instanceUri, where, selections, null, Instance.class);
    }

    public ContentTableData<Reminder> getReminders(long eventId) {
        String where = "(".concat(Reminders.EVENT_ID).concat("=?)");
        String[] selectionArgs = new String[]{Long.toString(eventId)};
        return getContentTableData(Reminder.uri, where, selectionArgs, null, Reminder.class);
    }

    /**
     * Each update overload returns the row count from updateTableRow, written against that
     * entity's own table URI.
     */
    public int update(Attendee instance) {
        return updateTableRow(Attendee.uri, instance);
    }

    public int update(Calendar instance) {
        return updateTableRow(Calendar.uri, instance);
    }

    public int update(Event instance) {
        return updateTableRow(Event.uri, instance);
    }

    public int update(Instance instance) {
        return updateTableRow(Instance.uri, instance);
    }

    public int update(Reminder instance) {
        return updateTableRow(Reminder.uri, instance);
    }
}
