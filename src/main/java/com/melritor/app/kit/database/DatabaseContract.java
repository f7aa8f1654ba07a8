package com.melritor.app.kit.database;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;

/**
 * Table of the push messages kept by the app (columns in the order the message list reads them).
 */
public class DatabaseContract {
    public static class MessageColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AddressProvider.CONTENT_URI, AddressProvider.MESSAGE_TABLE);
        public static final String[] PROJECTION = {
                "_id", "msg_id", "title", "text", "activity", "url", "custom", "raw_json", "date", "category", "service_time"
        };
    }

    public static class MessageTable {
        public static final Uri CONTENT_URI = MessageColumns.CONTENT_URI;
        public static final String[] PROJECTION = MessageColumns.PROJECTION;
        public static final String SELECTION = null;
    }

    public static class Initializer {
        /** Opens the store once through the resolver so its tables exist before the first query. */
        public static void init(ContentResolver resolver) {
            ContentProviderClient client = resolver.acquireContentProviderClient(AddressProvider.AUTHORITY);
            if (client != null) {
                client.close();
            }
        }
    }

    static String createMessageTable() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + AddressProvider.MESSAGE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < MessageColumns.PROJECTION.length; i++) {
            sql.append(", ").append(MessageColumns.PROJECTION[i]);
        }
        return sql.append(")").toString();
    }
}
