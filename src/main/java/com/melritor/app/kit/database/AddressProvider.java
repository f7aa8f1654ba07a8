package com.melritor.app.kit.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import app.address.ColumnNames;

/**
 * Addresses of the local store. One provider (ByteUtil, registered as the app's MyDeviceProvider)
 * answers for AUTHORITY; each table is the first path segment of its URI.
 */
public class AddressProvider {
    public static final String AUTHORITY = "com.jalrolor.app.smartlink.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** Table of every stored record kind, told apart by ColumnNames.TYPE. */
    public static final String OBJECT_TABLE = "objects";
    public static final String USER_INFO_TABLE = "user_info";
    public static final String MESSAGE_TABLE = "messages";
    public static final String ADDRESS_TABLE = "region";

    public static class ProviderUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AddressProvider.CONTENT_URI, OBJECT_TABLE);
        public static final Uri contentUri = CONTENT_URI;
    }

    public static class Tables {
        public static final Uri USER_INFO_URI = Uri.withAppendedPath(AddressProvider.CONTENT_URI, USER_INFO_TABLE);
    }

    public static class Addresses {
        public static final Uri CONTENT_URI = Tables.USER_INFO_URI;
    }

    public static class AddressTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AddressProvider.CONTENT_URI, ADDRESS_TABLE);
    }

    public static int update(ContentResolver cr, Uri uri, ContentValues values, String where, String[] args) {
        return cr.update(uri, values, where, args);
    }

    /** SQL that makes the object table. */
    static String createObjectTable() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + OBJECT_TABLE + " (" + ColumnNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < ColumnNames.COLUMNS.length; i++) {
            sql.append(", ").append(ColumnNames.COLUMNS[i]).append(i == 11 ? " INTEGER" : " TEXT");
        }
        return sql.append(")").toString();
    }
}
