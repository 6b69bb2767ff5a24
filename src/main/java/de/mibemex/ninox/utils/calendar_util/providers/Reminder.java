/*
 * Maps one CalendarContract reminders row onto annotated fields, in the same way as Event and
 * Calendar.
 */
package de.mibemex.ninox.utils.calendar_util.providers;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract.Reminders;

import app.core.shared.util.content.provider.ContentColumn;
import app.core.shared.util.content.provider.ContentEntity;
import app.core.shared.util.content.provider.ContentUri;

/**
 * One reminder of an event: minutes before the start, and the method (alert, email, ...).
 */
@TargetApi(14)
public class Reminder extends ContentEntity {

    @ContentUri
    public static Uri uri = Reminders.CONTENT_URI;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Reminders._ID)
    public long id;

    /**
     * Holds the id of the Event row this reminder belongs to.
     */
    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Reminders.EVENT_ID)
    public long eventId;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Reminders.MINUTES)
    public int minutes;

    /**
     * A contract constant such as METHOD_ALERT, which CalendarBridgeTest counts after the bridge
     * adds reminders.
     */
    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Reminders.METHOD)
    public int method;
}
