/*
 * Serves the app's store as a content provider: each call maps its URI through mUriMatcher to a
 * table name (tableOf), limits row URIs to one _id (withRowId), and runs the SQL on the database
 * Helper opens. Writes to any table other than the object and message tables first create that
 * table and add the columns their keys name (ensureColumns). A read of a table nothing was written
 * to yet gets an empty cursor. Each successful change notifies observers of
 * AddressProvider.CONTENT_URI.
 */
package com.melritor.app.kit.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The local store: one SQLite database behind AddressProvider.AUTHORITY. The object table
 * (every record kind) and the message table have fixed columns; the other tables (user info, regions,
 * the device library tables a subclass names in TABLE_NAMES) take their columns from what is written
 * into them. A URI's first path segment names its table; "table/#" addresses one row by _id.
 */
public class ByteUtil extends ContentProvider {
    public static final String DATABASE_NAME = "smartlink.db";
    /**
     * Codes mUriMatcher returns: odd codes name a whole table, even ones a single row of it;
     * REGIONS has no single-row form.
     */
    public static final int OBJECTS = 1;
    public static final int OBJECT_ID = 2;
    public static final int USER_INFO = 3;
    public static final int USER_INFO_ID = 4;
    public static final int MESSAGES = 5;
    public static final int MESSAGE_ID = 6;
    public static final int REGIONS = 7;

    /** Device library tables a subclass serves besides the fixed ones. */
    protected static String[] TABLE_NAMES = new String[0];
    /**
     * Shared by all instances; being protected, a subclass can register more URIs on it, and any
     * URI left unmatched fails in tableOf.
     */
    protected static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mUriMatcher.addURI(AddressProvider.AUTHORITY, AddressProvider.OBJECT_TABLE, OBJECTS);
        // The "#" pattern matches only a numeric segment, so "table/12" gets the row code while
        // "table/abc" gets no match.
        mUriMatcher.addURI(AddressProvider.AUTHORITY, AddressProvider.OBJECT_TABLE + "/#", OBJECT_ID);
        mUriMatcher.addURI(AddressProvider.AUTHORITY, AddressProvider.USER_INFO_TABLE, USER_INFO);
        mUriMatcher.addURI(AddressProvider.AUTHORITY, AddressProvider.USER_INFO_TABLE + "/#", USER_INFO_ID);
        mUriMatcher.addURI(AddressProvider.AUTHORITY, AddressProvider.MESSAGE_TABLE, MESSAGES);
        mUriMatcher.addURI(AddressProvider.AUTHORITY, AddressProvider.MESSAGE_TABLE + "/#", MESSAGE_ID);
        mUriMatcher.addURI(AddressProvider.AUTHORITY, AddressProvider.ADDRESS_TABLE, REGIONS);
    }

    /**
     * Set in onCreate, which the platform runs before any query or write; the database itself
     * opens on first use.
     */
    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only the fixed-column tables are made here; the others appear on their first write
            // through ensureColumns.
            db.execSQL(AddressProvider.createObjectTable());
            db.execSQL(DatabaseContract.createMessageTable());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    /** The table a URI names, or an exception for a URI this provider does not serve. */
    private String tableOf(Uri uri) {
        // The matcher check rejects foreign authorities and unregistered paths; the first path
        // segment is then the table name, so "table/7" yields "table".
        if (mUriMatcher.match(uri) == UriMatcher.NO_MATCH || uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri.getPathSegments().get(0);
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        // The table name is bound as an argument; any row found means the table exists.
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static boolean isRowUri(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String withRowId(Uri uri, String selection) {
        if (!isRowUri(uri)) {
            return selection;
        }
        // Example: ".../table/5" with selection "state=?" gives "_id=5 and (state=?)"; the
        // parentheses keep an OR in the caller's selection from escaping the _id limit.
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " and (" + selection + ")";
    }

    /** Makes a table that takes its columns from what is written, and adds the ones it lacks. */
    private void ensureColumns(SQLiteDatabase db, String table, Set<String> keys) {
        // The table starts with only _id; the columns added below have no declared type, so SQLite
        // keeps each value in the type it arrives in.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<String>();
        Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (info.moveToNext()) {
            // Column 1 of each table_info row is the column name.
            have.add(info.getString(1));
        }
        info.close();
        for (String key : keys) {
            if (!have.contains(key)) {
                // Embedded double quotes are doubled, so key a"b is written as "a""b" and becomes
                // column a"b.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key.replace("\"", "\"\"") + "\"");
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        try {
            Cursor cursor = helper.getReadableDatabase().query(table, projection, withRowId(uri, selection), selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (SQLiteException e) {
            // A failed query is rethrown when the table exists, so only a missing table becomes an
            // empty result.
            if (hasTable(helper.getReadableDatabase(), table)) {
                throw e;
            }
            // a table that nothing was written to yet has no rows
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (values != null && !AddressProvider.OBJECT_TABLE.equals(table) && !AddressProvider.MESSAGE_TABLE.equals(table)) {
            ensureColumns(db, table, values.keySet());
        }
        // SQLiteDatabase.insert returns -1 on failure, which this method reports as null.
        long rowId = db.insert(table, null, values);
        if (rowId < 0) {
            return null;
        }
        notifyChange(mUriMatcher.match(uri));
        // The returned URI comes from the table name: row 12 of table gives CONTENT_URI/table/12,
        // whatever form the caller's URI had.
        return ContentUris.withAppendedId(Uri.withAppendedPath(AddressProvider.CONTENT_URI, table), rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        int count;
        try {
            // A SQLiteException, such as deleting from a table never written to, counts as nothing
            // deleted.
            count = helper.getWritableDatabase().delete(table, withRowId(uri, selection), selectionArgs);
        } catch (SQLiteException e) {
            return 0;
        }
        if (count > 0) {
            notifyChange(mUriMatcher.match(uri));
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!AddressProvider.OBJECT_TABLE.equals(table) && !AddressProvider.MESSAGE_TABLE.equals(table)) {
            // A key never written before becomes a new column, NULL in every existing row.
            ensureColumns(db, table, values.keySet());
        }
        int count = db.update(table, values, withRowId(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(mUriMatcher.match(uri));
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String table = tableOf(uri);
        // Row URIs get the item type and table URIs the dir type, each followed by the table name.
        return (isRowUri(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table;
    }

    /** Tells the observers of the store that the table of the given URI code changed. */
    protected void notifyChange(int what) {
        // The code is not used here: every change is announced on the store's root URI.
        getContext().getContentResolver().notifyChange(AddressProvider.CONTENT_URI, null);
    }
}
