/*
 * Wraps one private SharedPreferences file holding every flag the app stores, and drives the
 * single status bar notification from those flags. An instance holds only a context and each read
 * or write goes to the shared file, so instances created separately by receivers, the service and
 * the activity see the same values. It also starts speech through TextSpeaker and resolves phone
 * numbers to contact names.
 */
package robj.readit.tome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

public final class Settings 
{
	private Context context; 
	/**
	 * One id shared by notify and cancel, so a new notification replaces the old one and cancel
	 * removes it.
	 */
	private static int NOTIFICATION_ID = 1555;
	/**
	 * Preference key names, read by other classes through an instance; unset keys read as false.
	 */
	public String bluetoothPref = "bluetooth";
	public String headphonesPref = "headphones"; 
	public String smsPref = "sms";
	public String callPref = "call";
	public String alwaysPref = "always";
	public String autoBluetoothPref = "autoBluetooth";
	public String autoHeadphonesPref = "autoHeadphones";
	public String translatePref = "translate"; 
	public String noShowIconPref = "noShowIcon";
	public String lowerVolumePref = "lowerVolume"; 
	public String streamFixPref = "stream_fix"; 
	public String typePref = "type"; 
	public String dictPref = "dict";
	
	public Settings(Context context)
	{
		this.context = context;
	}
	
	@SuppressWarnings("deprecation")
	private void cancelNotification()
	{
		String ns = context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(ns);
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	@SuppressWarnings("deprecation")
	public void updateNotification()
	{
		// The icon shows only when sms or call reading is on, isEnabled is true and the icon is
		// not hidden. Every other case cancels it, so calling this after any flag change brings
		// the icon in line.
		if (getBoolean(smsPref) || getBoolean(callPref)) {
			if (isEnabled())
			{
				if (!getBoolean(noShowIconPref)) {
					String ns = context.NOTIFICATION_SERVICE;
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(ns);
					Notification notification = new Notification(R.drawable.status, "ReadItToMe is running..", System.currentTimeMillis());
					Intent intent = new Intent(context, ReadItToMeActivity.class);
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
					notification.setLatestEventInfo(context, "ReadItToMe", "Running..", contentIntent);
					// Ongoing and no-clear keep the icon from being cleared by the user.
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					notificationManager.notify(NOTIFICATION_ID, notification); 
				} else {
					cancelNotification();
				}
			} else {
				cancelNotification();
			} 
		} else {
			cancelNotification();
		}
	}

	public final void saveInt(String key, int value)
	{
		SharedPreferences.Editor prefEditor = context.getSharedPreferences("ReadItToMe_Prefs", context.MODE_PRIVATE).edit();
		prefEditor.putInt(key, value); 
		// commit writes synchronously, so a read right afterwards sees the new value.
		prefEditor.commit(); 
	}
	
	public final void saveBoolean(String key, boolean value)
	{
		SharedPreferences.Editor prefEditor = context.getSharedPreferences("ReadItToMe_Prefs", context.MODE_PRIVATE).edit();
		prefEditor.putBoolean(key, value); 
		prefEditor.commit(); 
	}
	
	public final boolean getBoolean(String setting)
	{
		SharedPreferences prefs = context.getSharedPreferences("ReadItToMe_Prefs", context.MODE_PRIVATE);
		return prefs.getBoolean(setting, false); 
	}
	
	public final int getInt(String setting)
	{
		SharedPreferences prefs = context.getSharedPreferences("ReadItToMe_Prefs", context.MODE_PRIVATE);
		return prefs.getInt(setting, 0); 
	}
	
	/**
	 * Example: Bluetooth connected with autoBluetooth off, no headphones and Always off gives
	 * false.
	 */
	public final boolean isEnabled()
	{
		return (getBoolean(alwaysPref) || 
				(getBoolean(bluetoothPref) && getBoolean(autoBluetoothPref)) || 
				(getBoolean(headphonesPref) && getBoolean(autoHeadphonesPref))); 
	}
	
	public final void speak(String text)
	{
		new TextSpeaker(context, text); 
	}
	
	final String lookupContactName(String phoneNumber) 
    {
        // When the lookup finds a contact, its display name is returned; otherwise the number
        // passed in comes back unchanged.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, phoneNumber);
        Cursor c = context.getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (c.moveToFirst()) {
            phoneNumber = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }
        c.close();
        return phoneNumber;
    }
}
