/*
 * Serves the dictionary table through a content provider. Each call checks that the URI is the
 * single dict path, runs the matching SQLite operation through DictDatabaseHelper, and notifies
 * observers after writes. A query returns a cursor registered for change notification, and an
 * insert returns the new row's URI. Code 1 covers the whole table; no per-row URI is matched.
 */
package robj.readit.tome;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class ReadItToMeCP extends ContentProvider 
{
    private static final UriMatcher uriMatcher;
    /**
     * Maps each allowed column name to itself, so the query builder resolves requested columns
     * only against _id, txt and lang.
     */
    private static HashMap projectionMap;
    private DictDatabaseHelper dbHelper;

    static {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(DictContract.AUTHORITY, "dict", 1);
        
        projectionMap = new HashMap();
        projectionMap.put(DictContract._ID, DictContract._ID);
        projectionMap.put("txt", "txt");
        projectionMap.put("lang", "lang");
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DictDatabaseHelper(getContext());
        // dbHelper cannot be null after construction, so this reports success; the database is
        // opened only on the first getReadableDatabase or getWritableDatabase call.
        return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
        case 1:
            qb.setTables("dict");
            qb.setProjectionMap(projectionMap);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                            sortOrder);

        // Registering the URI lets the cursor's observers hear the notifyChange calls made by the
        // write methods.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Builds a separate ContentValues from the caller's values; a null argument becomes an
            // empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Naming lang as the null column hack lets an empty value set still insert a row, with a
        // null lang.
        long rowId = db.insert("dict", "lang", values);
        // SQLite insert returns -1 on failure and row ids start at 1, so any positive id means
        // success.
        if (rowId > 0) {
            Uri columnUri = ContentUris.withAppendedId(
                    DictContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(columnUri, null);
            return columnUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {
        case 1:
            return "vnd.android.cursor.dir/robj.readit.tome";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {
        int count = 0;

        // Any failure, including an unknown URI, is logged and reported as zero rows updated
        // instead of being thrown.
        try 
        {
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        switch (uriMatcher.match(uri)) {
	        case 1:
	            count = db.update("dict", values, selection, selectionArgs);
	            getContext().getContentResolver().notifyChange(uri, null);
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	        }
        } catch (Exception e)
        {
        	Log.e("Error On Update", e.toString()); 
        	count = 0;
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        // Unlike update, delete lets the unknown-URI exception reach the caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
        case 1:
            count = db.delete("dict", where, whereArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

}
