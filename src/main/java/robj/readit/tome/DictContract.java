/*
 * Holds the authority and content URI that DictionaryStore queries and ReadItToMeCP matches for
 * the dictionary table.
 */
package robj.readit.tome;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DictContract implements BaseColumns 
{
	public final static String AUTHORITY = "robj.readit.tome";
    public final static String PATH_SINGLE = "dict";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_SINGLE);
}
