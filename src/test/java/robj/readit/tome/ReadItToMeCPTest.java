/*
 * Works the dictionary content provider through the application's resolver with no activity
 * opened, so the table starts empty. One test runs a single row through insert, query, update,
 * DictionaryStore.translate, getType and delete. The other checks that a path under the same
 * authority but outside the dictionary is refused.
 */
package robj.readit.tome;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ReadItToMeCPTest
{
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private ContentValues entry(String txt, String lang)
	{
		ContentValues values = new ContentValues();
		values.put("txt", txt);
		values.put("lang", lang);
		return values;
	}

	@Test
	public void dictionaryRowsAreInsertedQueriedUpdatedAndDeleted()
	{
		Uri row = resolver.insert(DictContract.CONTENT_URI, entry("gr8", "great"));
		assertTrue(row.toString().startsWith(DictContract.CONTENT_URI + "/"));
		// The id is the last path segment of the returned URI and must equal the row's _ID column.
		long id = ContentUris.parseId(row);

		Cursor c = resolver.query(DictContract.CONTENT_URI, new String[] {DictContract._ID, "lang"}, "txt=?", new String[] {"gr8"}, null);
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getLong(0));
		assertEquals("great", c.getString(1));
		c.close();

		assertEquals(1, resolver.update(DictContract.CONTENT_URI, entry("gr8", "grate"), "txt=?", new String[] {"gr8"}));
		assertEquals("grate", DictionaryStore.translate(resolver, "gr8"));
		assertEquals("vnd.android.cursor.dir/robj.readit.tome", resolver.getType(DictContract.CONTENT_URI));

		assertEquals(1, resolver.delete(DictContract.CONTENT_URI, "txt=?", new String[] {"gr8"}));
		// The table held only this row, so after the delete a full query finds nothing.
		c = resolver.query(DictContract.CONTENT_URI, null, null, null, null);
		assertFalse(c.moveToFirst());
		c.close();
	}

	@Test
	public void unknownUriIsRefusedExceptByUpdate()
	{
		final Uri other = Uri.parse("content://" + DictContract.AUTHORITY + "/other");
		Runnable[] calls = {
			() -> resolver.query(other, null, null, null, null),
			() -> resolver.insert(other, entry("a", "b")),
			() -> resolver.delete(other, null, null),
			() -> resolver.getType(other),
		};
		for (Runnable call : calls)
		{
			try
			{
				call.run();
				// fail throws an AssertionError, which the catch below does not take, so a call
				// that is accepted fails the test.
				fail("accepted " + other);
			} catch (IllegalArgumentException expected) {}
		}
		// Update is the one call that answers an unknown URI with zero rows instead of throwing.
		assertEquals(0, resolver.update(other, entry("a", "b"), null, null));
	}
}
