/*
 * Stand-in for the device's media store (the "media" content provider), which Robolectric, the
 * app's host here, doesn't have. The host registers it (Robolectric.setupContentProvider with the
 * authority "media"); the app's code never names it. It keeps the external video and audio
 * tables in SQLite, with the columns that the app reads, and serves
 * content://media/external/{video,audio}/media[/id]. A row inserted with _data gets _display_name
 * and _size from the file, as the device's media scanner would fill them.
 */
package device.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
            + "title TEXT, _size INTEGER, duration INTEGER, mime_type TEXT, date_added INTEGER, datetaken INTEGER)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The tables live in memory and are lost with this provider, unlike the device's media
        // store, which keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        db.execSQL("CREATE TABLE audio " + COLUMNS);
        return true;
    }

    /**
     * The table of external/video/media or external/audio/media, with or without a row id.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || path.size() > 4 || !"external".equals(path.get(0)) || !"media".equals(path.get(2))
                || !("video".equals(path.get(1)) || "audio".equals(path.get(1)))) {
            throw new IllegalArgumentException("Unknown media Uri: " + uri);
        }
        return path.get(1);
    }

    private static boolean byId(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    /**
     * The selection, narrowed to the row of an id Uri.
     */
    private static String selection(Uri uri, String selection) {
        if (!byId(uri)) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] arguments(Uri uri, String[] selectionArgs) {
        if (!byId(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] arguments = new String[count + 1];
        arguments[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, arguments, 1, count);
        }
        return arguments;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection(uri, selection), arguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", file.getName());
            }
            if (!row.containsKey("_size")) {
                row.put("_size", file.length());
            }
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets null here, unlike the device's media store, which returns a MIME type for
        // its media Uris.
        return null;
    }
}
