/*
 * Maps one CalendarContract events row onto annotated fields in the same way as Calendar and
 * Reminder; calendarId holds the id of the owning Calendar row, and a Reminder's eventId holds
 * this row's id.
 */
package de.mibemex.ninox.utils.calendar_util.providers;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import app.core.shared.util.content.provider.ContentColumn;
import app.core.shared.util.content.provider.ContentEntity;
import app.core.shared.util.content.provider.ContentUri;

/**
 * One row of the events table. dtStart and dtEnd are UTC milliseconds.
 */
@TargetApi(14)
public class Event extends ContentEntity {

    @ContentUri
    public static Uri uri = Events.CONTENT_URI;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Events._ID)
    public long id;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Events.CALENDAR_ID)
    public long calendarId;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Events.TITLE)
    public String title;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Events.DESCRIPTION)
    public String description;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Events.EVENT_LOCATION)
    public String location;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Events.DTSTART)
    public long dtStart;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Events.DTEND)
    public long dtEnd;

    /**
     * ALL_DAY is 0 or 1 in the contract; for all-day events the provider expects dtStart and dtEnd
     * on UTC midnights and the time zone set to UTC.
     */
    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Events.ALL_DAY)
    public int allDay;

    /**
     * The contract requires a time zone ID when an event is inserted.
     */
    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Events.EVENT_TIMEZONE)
    public String timeZone;
}
