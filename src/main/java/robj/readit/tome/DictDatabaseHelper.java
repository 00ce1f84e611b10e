/*
 * Creates and versions the SQLite file behind the dictionary provider, with one table that maps a
 * txt entry to its lang translation.
 */
package robj.readit.tome;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DictDatabaseHelper extends SQLiteOpenHelper 
{
	DictDatabaseHelper(Context context) 
	{
        super(context, "dict.db", null, 1);
    }

	@Override
	public final void onCreate(SQLiteDatabase db) 
	{
        db.execSQL("CREATE TABLE dict (_id INTEGER PRIMARY KEY AUTOINCREMENT,txt VARCHAR(255),lang VARCHAR(255));");
	}

	@Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) 
    {
        Log.w("ReadItToMeContentProvider", "Upgrading database from version " + oldVersion
                + " to " + currentVersion + ", which will destroy all old data");
        // Any version change drops the table before recreating it, so all stored translations are
        // lost.
        db.execSQL("DROP TABLE IF EXISTS dict");
        onCreate(db);
    }
}
