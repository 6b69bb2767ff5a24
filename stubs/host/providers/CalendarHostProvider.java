// Stand-in for the host's calendar provider (content://com.android.calendar): calendars, events, reminders, attendees and event instances over an in-memory SQLite database.
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

import java.util.TimeZone;

/**
 * Register with Robolectric.buildContentProvider(CalendarHostProvider.class).create(info) where
 * info.authority is CalendarContract.AUTHORITY. Events are single (no recurrence): each event is
 * one instance, with the event's id.
 */
public class CalendarHostProvider extends ContentProvider {
    private static final int CALENDARS = 0, EVENTS = 2, REMINDERS = 4, ATTENDEES = 6, INSTANCES = 8;
    private static final String[] TABLES = {"calendars", "calendars", "events", "events", "reminders", "reminders", "attendees", "attendees"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        String authority = CalendarContract.AUTHORITY;
        for (int i = 0; i < TABLES.length; i += 2) {
            matcher.addURI(authority, TABLES[i], i);
            matcher.addURI(authority, TABLES[i] + "/#", i + 1);
        }
        // Only the plain time-window form of instances URIs is matched. The platform provider's
        // by-day and search instance URIs reach match here and throw IllegalArgumentException.
        matcher.addURI(authority, "instances/when/#/#", INSTANCES);

        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, "
                        + Calendars.NAME + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                        + Calendars.CALENDAR_COLOR + " INTEGER, " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
                        + Calendars.OWNER_ACCOUNT + " TEXT, " + Calendars.CALENDAR_TIME_ZONE + " TEXT, "
                        + Calendars.VISIBLE + " INTEGER NOT NULL DEFAULT 1, " + Calendars.SYNC_EVENTS + " INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Events.CALENDAR_ID + " INTEGER NOT NULL, " + Events.TITLE + " TEXT, "
                        + Events.DESCRIPTION + " TEXT, " + Events.EVENT_LOCATION + " TEXT, "
                        + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
                        + Events.ALL_DAY + " INTEGER NOT NULL DEFAULT 0, " + Events.EVENT_TIMEZONE + " TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Reminders.EVENT_ID + " INTEGER NOT NULL, " + Reminders.MINUTES + " INTEGER NOT NULL DEFAULT -1, "
                        + Reminders.METHOD + " INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Attendees.EVENT_ID + " INTEGER NOT NULL, " + Attendees.ATTENDEE_NAME + " TEXT, "
                        + Attendees.ATTENDEE_EMAIL + " TEXT, " + Attendees.ATTENDEE_STATUS + " INTEGER NOT NULL DEFAULT 0, "
                        + Attendees.ATTENDEE_RELATIONSHIP + " INTEGER NOT NULL DEFAULT 0, "
                        + Attendees.ATTENDEE_TYPE + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0)
            throw new IllegalArgumentException("Unknown URL " + uri);
        return code;
    }

    /** Narrows the selection to the row id of a ".../#" URI; idArgs gives its arguments. */
    private static String idSelection(int code, String selection) {
        if (code % 2 == 0)
            return selection;
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] idArgs(Uri uri, int code, String[] selectionArgs) {
        if (code % 2 == 0)
            return selectionArgs;
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0)
            System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        if (code == INSTANCES)
            return queryInstances(uri, projection, selection, selectionArgs, sortOrder);
        return helper.getReadableDatabase().query(TABLES[code], projection, idSelection(code, selection), idArgs(uri, code, selectionArgs), null, null, sortOrder);
    }

    /**
     * The events that overlap the window in the URI, with the day and minute columns computed in
     * the default time zone (UTC for all-day events).
     */
    private Cursor queryInstances(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String windowBegin = uri.getPathSegments().get(2);
        String windowEnd = uri.getPathSegments().get(3);
        String sql = "SELECT * FROM (SELECT _id, _id AS " + Instances.EVENT_ID + ", " + Events.CALENDAR_ID + ", "
                + Events.TITLE + ", " + Events.ALL_DAY + ", " + Events.DTSTART + " AS " + Instances.BEGIN + ", "
                + Events.DTEND + " AS " + Instances.END + " FROM events) WHERE " + Instances.BEGIN + " <= ? AND "
                + Instances.END + " >= ?" + (selection == null ? "" : " AND (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = windowEnd;
        args[1] = windowBegin;
        if (selectionArgs != null)
            System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);

        // Instance rows carry only these eleven columns. The platform provider also joins event
        // columns such as description or location into its instances, but asking for one of those
        // here makes getColumnIndexOrThrow throw.
        String[] all = {Instances._ID, Instances.EVENT_ID, Instances.CALENDAR_ID, Instances.TITLE, Instances.ALL_DAY,
                Instances.BEGIN, Instances.END, Instances.START_DAY, Instances.START_MINUTE, Instances.END_DAY, Instances.END_MINUTE};
        String[] columns = projection == null ? all : projection;
        MatrixCursor result = new MatrixCursor(columns);
        try (Cursor rows = helper.getReadableDatabase().rawQuery(sql, args)) {
            while (rows.moveToNext()) {
                boolean allDay = rows.getInt(rows.getColumnIndexOrThrow(Instances.ALL_DAY)) != 0;
                long begin = rows.getLong(rows.getColumnIndexOrThrow(Instances.BEGIN));
                long end = rows.getLong(rows.getColumnIndexOrThrow(Instances.END));
                MatrixCursor.RowBuilder row = result.newRow();
                for (String column : columns) {
                    if (Instances.START_DAY.equals(column))
                        row.add(julianDay(begin, allDay));
                    else if (Instances.START_MINUTE.equals(column))
                        row.add(minuteOfDay(begin, allDay));
                    else if (Instances.END_DAY.equals(column))
                        row.add(julianDay(end, allDay));
                    else if (Instances.END_MINUTE.equals(column))
                        row.add(minuteOfDay(end, allDay));
                    else
                        row.add(rows.getString(rows.getColumnIndexOrThrow(column)));
                }
            }
        }
        return result;
    }

    private static long localMillis(long millis, boolean allDay) {
        return allDay ? millis : millis + TimeZone.getDefault().getOffset(millis);
    }

    private static long julianDay(long millis, boolean allDay) {
        return Math.floorDiv(localMillis(millis, allDay), 86400000L) + 2440588;
    }

    private static long minuteOfDay(long millis, boolean allDay) {
        return Math.floorMod(localMillis(millis, allDay), 86400000L) / 60000;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 2 != 0 || code == INSTANCES)
            throw new UnsupportedOperationException("Cannot insert into that URL: " + uri);
        // Values go in as given; only the NOT NULL columns are checked. The platform provider
        // refuses an event without a start time and time zone, but this stub stores it.
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[code], null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code == INSTANCES)
            throw new UnsupportedOperationException("Cannot update that URL: " + uri);
        return helper.getWritableDatabase().update(TABLES[code], values, idSelection(code, selection), idArgs(uri, code, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code == INSTANCES)
            throw new UnsupportedOperationException("Cannot delete that URL: " + uri);
        // Rows are removed outright and nothing cascades. Deleting an event here leaves its
        // reminders and attendees behind, while the platform provider removes them with the event.
        return helper.getWritableDatabase().delete(TABLES[code], idSelection(code, selection), idArgs(uri, code, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform provider reports MIME types for URIs such
        // as events.
        return null;
    }
}
