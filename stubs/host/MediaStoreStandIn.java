package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's media store, the host's provider of the "media" authority, as the
 * media store of Android 9 and before behaved for the rows that the tabs' setTone writes. It is
 * the host's part, compiled with the tests and registered by them and the launcher in place of
 * Robolectric's own media provider, which refuses such rows. It keeps the inserted rows in memory,
 * deletes the rows of a table whose column equals the value of a "column=?" selection, and answers
 * each insert with the new row's URI. Queries, updates and types do no work.
 */
public class MediaStoreStandIn extends ContentProvider {

    /** The rows inserted and not deleted, by their URIs, in the order they were inserted. */
    public final Map<Uri, ContentValues> rows = new LinkedHashMap<>();

    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, ++lastId);
        rows.put(row, new ContentValues(values));
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String column = selection.substring(0, selection.indexOf('=')).trim();
        int deleted = 0;
        for (Iterator<Map.Entry<Uri, ContentValues>> it = rows.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Uri, ContentValues> row = it.next();
            String table = row.getKey().toString();
            if (table.substring(0, table.lastIndexOf('/')).equals(uri.toString())
                    && selectionArgs[0].equals(row.getValue().getAsString(column))) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries answer null here, unlike the device's media store, which returns a cursor of the
        // matching rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
