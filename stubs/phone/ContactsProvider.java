package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's Contacts provider, which Robolectric does not have. Contacts are added
 * by insert (PhoneLookup.DISPLAY_NAME and PhoneLookup.NUMBER); a PhoneLookup filter query answers
 * the asked columns of each contact whose number matches the last path segment, none otherwise.
 * Tests register it under ContactsContract.AUTHORITY.
 */
public class ContactsProvider extends ContentProvider
{
	private final List<ContentValues> contacts = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		contacts.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, contacts.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// A null projection throws here, whereas the Contacts provider returns its default
		// columns; callers must name columns.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues contact : contacts)
		{
			if (PhoneNumberUtils.compare(uri.getLastPathSegment(), contact.getAsString(PhoneLookup.NUMBER)))
			{
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = contact.get(projection[i]);
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
