/*
 * Wraps ContentResolver calls on the dictionary URI to look up one translation, list every pair,
 * and insert or update a pair keyed by its txt text. Every method is static and takes the resolver
 * from the caller, so the singleton instance holds no state.
 */
package robj.readit.tome;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class DictionaryStore {
	private final static DictionaryStore instance = new DictionaryStore();
	
	private DictionaryStore () {
		
	}
	
	public static String translate(ContentResolver content, String txt)
	{
		Cursor info = null;
		String translation = ""; 
		
		try {
			String[] FROM = {"lang"};
			// The txt value is passed as a bound argument, so quotes in it need no escaping; only
			// the first matching row's lang is read.
			info = content.query(DictContract.CONTENT_URI, FROM, "txt=?", new String[] {txt}, null);

			if (info != null && info.moveToNext()) {
				translation=info.getString(info.getColumnIndex("lang"));
			} 
			info.close();
		} catch (Exception e) {
			Log.e("ErrorOnGetInfoFromType", e.toString()); 
			// On any exception the caller gets the literal error, which differs from the empty
			// string returned when no row matches.
			translation = "error"; 
		}
		
		return translation; 
	}
	
	public static List getAll(ContentResolver content)
	{
		Cursor info = null;
		List items = new ArrayList();
		
		try {
			String[] FROM = { "txt", "lang" };
			info = content.query(DictContract.CONTENT_URI, FROM, null, null, null);

			if (info != null && info.moveToFirst()) {
				do {
					// Each row becomes a two-element array, with the txt at index 0 and the lang
					// at index 1.
					String[] item = new String[] {"", ""};
					item[0] = info.getString(info.getColumnIndex("txt"));
					item[1] = info.getString(info.getColumnIndex("lang"));
					items.add(item);
				} while (info.moveToNext());
			} 
			info.close();
		} catch (Exception e) {
			// On failure the list still holds one pair of empty strings.
			String[] item = new String[] {"", ""};
			Log.e("ErrorOnGetAll", e.toString());
			items.add(item);
		}
		
		return items;
	}
	
	
	public static DictionaryStore getInstance() {
		return instance;
	}
	
	public static void saveTranslation(ContentResolver content, String txt, String translation)
	{
		boolean entryExists = false; 
		Cursor info = content.query(DictContract.CONTENT_URI, null, "txt=?", new String[] {txt}, null);
		if (info != null && info.moveToNext()) { entryExists = true; }
		info.close(); 
		
		// Updating when a row with this txt already exists keeps a single row per txt for anything
		// saved through this method.
		if (entryExists)
		{
			ContentValues values = new ContentValues();
			values.put("txt", txt);
			values.put("lang", translation);
			content.update(DictContract.CONTENT_URI, values, "txt=?", new String[] {txt});
		} else {
			ContentValues values = new ContentValues();
			values.put("txt", txt);
			values.put("lang", translation);
			content.insert(DictContract.CONTENT_URI, values); 
		}
	}
}
