/*
 * Stores Bluetooth link state in the shared preferences on each broadcast, true only for an
 * ACL_CONNECTED action and false for any other, then refreshes the status notification.
 */
package robj.readit.tome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Settings settings = new Settings(context);
		if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED"))	
			{settings.saveBoolean(settings.bluetoothPref, true); settings.updateNotification();}
		else											
			{settings.saveBoolean(settings.bluetoothPref, false); settings.updateNotification();}
	}
}
