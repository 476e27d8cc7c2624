/*
 * A ContentProvider over downloads.db, which holds a downloads table and a request_headers table
 * keyed by download_id. The UriMatcher built in onCreate maps downloads, downloads/# and
 * downloads/#/headers to query, insert and update; any other URI throws IllegalArgumentException.
 * Query cursors are registered for change notification, and insert and update call notifyChange,
 * so observers of the content URI, such as DownloadService, reload. A new downloads row also sends
 * a start event and starts DownloadService.
 */
package app.download2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The downloads table (one row per download, the columns DownloadInfo reads and writes) and each
 * download's request headers under downloads/#/headers. Inserting a download starts DownloadService.
 */
public class DownloadProvider extends ContentProvider {

    /**
     * The codes the matcher returns for the three URI shapes; match gives UriMatcher.NO_MATCH for
     * anything else.
     */
    public static final int DOWNLOADS = 1;
    public static final int DOWNLOAD_ID = 2;
    public static final int HEADERS = 3;

    public UriMatcher matcher;
    public SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The authority comes from DownloadUtils.getContentUri, so the provider answers the same
        // URIs that clients build.
        String authority = DownloadUtils.getContentUri(getContext()).getAuthority();
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "downloads", DOWNLOADS);
        matcher.addURI(authority, "downloads/#", DOWNLOAD_ID);
        matcher.addURI(authority, "downloads/#/headers", HEADERS);
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                cursor = db.query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DOWNLOAD_ID:
                // The id from the path replaces any selection the caller passed; selection and
                // selectionArgs are ignored for a single row.
                cursor = db.query("downloads", projection, "_id=?", idArgs(uri), null, null, sortOrder);
                break;
            case HEADERS:
                // Header queries ignore the caller's projection and sort order and always return
                // header and value for the download named in the path.
                cursor = db.query("request_headers", new String[]{"header", "value"}, "download_id=?", idArgs(uri),
                        null, null, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Lets the cursor's owner hear about later notifyChange calls on this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Works on a copy, so the caller's ContentValues do not gain the added lastmod or
        // download_id.
        ContentValues row = new ContentValues(values);
        switch (matcher.match(uri)) {
            case DOWNLOADS: {
                // A lastmod the caller supplies is kept; otherwise the insert time in milliseconds
                // is stamped.
                if (!row.containsKey("lastmod")) {
                    row.put("lastmod", System.currentTimeMillis());
                }
                long id = db.insert("downloads", null, row);
                // SQLiteDatabase.insert returns -1 on failure; null then tells the caller that no
                // row was made, and no event or service start follows.
                if (id == -1) {
                    return null;
                }
                Uri downloadUri = ContentUris.withAppendedId(uri, id);
                // Notifies the new row's URI, for example downloads/7 for id 7; observers
                // registered for descendants of downloads see it.
                getContext().getContentResolver().notifyChange(downloadUri, null);
                DownloadEvents.sendStart(getContext(), id, row.getAsString("uri"), row.getAsString("mimetype"));
                // The service starts after the row exists, so its first query already finds the
                // new download.
                getContext().startService(new Intent(getContext(), DownloadService.class));
                return downloadUri;
            }
            case HEADERS: {
                // The download id comes from the path, so downloads/7/headers gives download_id 7
                // whatever the values held.
                row.put("download_id", Long.parseLong(idArgs(uri)[0]));
                long id = db.insert("request_headers", null, row);
                return id == -1 ? null : ContentUris.withAppendedId(uri, id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                count = db.update("downloads", values, selection, selectionArgs);
                break;
            case DOWNLOAD_ID:
                count = db.update("downloads", values, "_id=?", idArgs(uri));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Nothing is notified when no row changed, so observers do not reload after an update that
        // matched no rows.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Rows are not deleted: a download is stopped by setting its "deleted" column (DownloadInfo.deleted). */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                return "vnd.android.cursor.dir/download";
            case DOWNLOAD_ID:
                return "vnd.android.cursor.item/download";
            // downloads/#/headers and unknown URIs both get null.
            default:
                return null;
        }
    }

    /** Opens a download's file for reading, so that its content URI can be handed to a viewer. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        // Goes through query, so a downloads/# URI selects that one row, and the first row's _data
        // gives the path.
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // Reached both when no row matched and when _data is null.
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        // Opened read-only whatever mode the caller asked for.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The download id of downloads/# and downloads/#/headers, as a query argument. */
    public static String[] idArgs(Uri uri) {
        // Takes path segment 1: for downloads/7/headers the segments are downloads, 7 and headers,
        // so this yields 7.
        return new String[]{uri.getPathSegments().get(1)};
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // The database file is downloads.db at schema version 1.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns left out of an insert take these defaults, for example status 190,
            // total_bytes -1, current_bytes 0 and deleted 0.
            db.execSQL("CREATE TABLE downloads ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, no_integrity INTEGER NOT NULL DEFAULT 0, "
                    + "hint TEXT, _data TEXT, mimetype TEXT, destination INTEGER NOT NULL DEFAULT 4, "
                    + "visibility INTEGER NOT NULL DEFAULT 0, control INTEGER NOT NULL DEFAULT 0, "
                    + "status INTEGER NOT NULL DEFAULT 190, numfailed INTEGER NOT NULL DEFAULT 0, "
                    + "method INTEGER NOT NULL DEFAULT 0, lastmod INTEGER NOT NULL DEFAULT 0, "
                    + "notificationextras TEXT, cookiedata TEXT, useragent TEXT, referer TEXT, "
                    + "total_bytes INTEGER NOT NULL DEFAULT -1, current_bytes INTEGER NOT NULL DEFAULT 0, etag TEXT, "
                    + "uid INTEGER NOT NULL DEFAULT 0, scanned INTEGER NOT NULL DEFAULT 0, "
                    + "deleted INTEGER NOT NULL DEFAULT 0, mediaprovider_uri TEXT, "
                    + "is_public_api INTEGER NOT NULL DEFAULT 0, allowed_network_types INTEGER NOT NULL DEFAULT -1, "
                    + "allow_roaming INTEGER NOT NULL DEFAULT 1, title TEXT, description TEXT, "
                    + "bypass_recommended_size_limit INTEGER NOT NULL DEFAULT 0, threads_msg TEXT, "
                    + "is_support_range INTEGER NOT NULL DEFAULT 0, uri_location TEXT, errorMsg TEXT)");
            // One row per request header; download_id links it to a downloads _id, and neither
            // header nor value may be null.
            db.execSQL("CREATE TABLE request_headers (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "download_id INTEGER NOT NULL, header TEXT NOT NULL, value TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
