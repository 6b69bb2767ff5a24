/*
 * Maps one occurrence of a calendar event, as the Calendar provider's instances table reports it,
 * to public fields. begin and end hold milliseconds, and the day and minute fields give the same
 * start and end as a Julian day and minutes past midnight. CalendarProvider appends a time range
 * to this base URI before querying.
 */
package de.mibemex.ninox.utils.calendar_util.providers;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import app.core.shared.util.content.provider.ContentColumn;
import app.core.shared.util.content.provider.ContentEntity;
import app.core.shared.util.content.provider.ContentUri;

@TargetApi(14)
public class Instance extends ContentEntity {

    /**
     * The base instances URI; queries fail without the start and end segments that getInstances
     * appends.
     */
    @ContentUri
    public static Uri uri = Instances.CONTENT_URI;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Instances._ID)
    public long id;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Instances.EVENT_ID)
    public long eventId;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Instances.BEGIN)
    public long begin;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Long, columnName = Instances.END)
    public long end;

    /**
     * The four day and minute columns are mapped with the Int physical type but stored in long
     * fields.
     */
    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Instances.START_DAY)
    public long startDay;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Instances.START_MINUTE)
    public long startMinute;

    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Instances.END_DAY)
    public long endDay;


    @ContentColumn(physicalType = ContentColumn.PhysicalType.Int, columnName = Instances.END_MINUTE)
    public long endMinute;
}
