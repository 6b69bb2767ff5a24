/*
 * Maps one CalendarContract calendars row onto fields: the ContentUri field names the table's
 * content URI, and each ContentColumn pairs a field with its column name and the physical type
 * used to read and write it.
 */
package de.mibemex.ninox.utils.calendar_util.providers;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;

import app.core.shared.util.content.provider.ContentColumn;
import app.core.shared.util.content.provider.ContentEntity;
import app.core.shared.util.content.provider.ContentUri;

/**
 * One row of the calendars table. Only columns that an app may write back are mapped, since
 * update(Calendar) writes every one of them.
 */
@TargetApi(14)
public class Calendar extends ContentEntity {

    @ContentUri
    public static Uri uri = Calendars.CONTENT_URI;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Calendars._ID)
    public long id;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Calendars.NAME)
    public String name;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Calendars.CALENDAR_DISPLAY_NAME)
    public String displayName;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Calendars.CALENDAR_COLOR)
    public int color;

    /**
     * VISIBLE and SYNC_EVENTS are 0/1 flags in the contract, held here as ints rather than
     * booleans.
     */
    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Calendars.VISIBLE)
    public int visible;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Calendars.SYNC_EVENTS)
    public int syncEvents;
}
