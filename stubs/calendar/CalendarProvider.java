// Stand-in for Android's calendar provider (see README): the Calendars and Events tables that
// RotaCalPlugin writes and reads, in an in-memory SQLite database. Register it for
// CalendarContract.AUTHORITY, e.g. with Robolectric's setupContentProvider.
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Unlike Android's calendar provider, this one checks no calendar permission and ignores the
 * caller-is-sync-adapter query parameter. Any caller can insert calendars, and deleted rows are
 * removed outright instead of being marked deleted.
 */
public class CalendarProvider extends ContentProvider {
    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase d) { d.setForeignKeyConstraintsEnabled(true); }

            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                    + " name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                    + " ownerAccount TEXT, visible INTEGER, sync_events INTEGER, calendar_timezone TEXT)");
                d.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY,"
                    + " calendar_id INTEGER REFERENCES Calendars(_id) ON DELETE CASCADE, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventTimezone TEXT, eventColor INTEGER,"
                    + " availability INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {}
        };
        return true;
    }

    /** The table is the URI's first path segment, "calendars" or "events". */
    private static String table(Uri uri) {
        String t = uri.getPathSegments().get(0);
        if (t.equals("calendars")) return "Calendars";
        if (t.equals("events")) return "Events";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.getReadableDatabase().query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.getWritableDatabase().update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.getWritableDatabase().delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) { return null; }
}
