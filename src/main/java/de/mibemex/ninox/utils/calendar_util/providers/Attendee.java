/*
 * Maps one row of the Calendar provider's attendees table to public fields. Each ContentColumn
 * annotation gives the column name and the type used to read it, and the ContentUri field names
 * the table that CalendarProvider queries and updates.
 */
package de.mibemex.ninox.utils.calendar_util.providers;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;

import app.core.shared.util.content.provider.ContentColumn;
import app.core.shared.util.content.provider.ContentEntity;
import app.core.shared.util.content.provider.ContentUri;

@TargetApi(14)
public class Attendee extends ContentEntity {

    /**
     * CalendarProvider uses this URI both to query the attendees of one event and to update an
     * attendee row.
     */
    @ContentUri
    public static Uri uri = Attendees.CONTENT_URI;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Attendees._ID)
    public long id;

    /**
     * The event this attendee belongs to; getAttendees filters on this column.
     */
    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Attendees.EVENT_ID)
    public long eventId;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Attendees.ATTENDEE_EMAIL)
    public String email;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Attendees.ATTENDEE_NAME)
    public String name;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.String, columnName = Attendees.ATTENDEE_STATUS)
    public String status;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Attendees.ATTENDEE_TYPE)
    public int type;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Attendees.ATTENDEE_RELATIONSHIP)
    public int relationship;
}
