/*
 * Stores whether wired headphones are plugged in, read from the state extra of headset-plug
 * broadcasts, and refreshes the status notification.
 */
package robj.readit.tome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadphoneReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{				
		Settings settings = new Settings(context);
		// 1 means plugged in; 0, a missing extra (default -1) and any other value all count as
		// unplugged.
		int state = intent.getIntExtra("state", -1);
		switch (state) 
		{
			case 0:
				settings.saveBoolean(settings.headphonesPref, false); settings.updateNotification();
			break;
			case 1:
				settings.saveBoolean(settings.headphonesPref, true); settings.updateNotification();
			break;
			default:
				settings.saveBoolean(settings.headphonesPref, false); settings.updateNotification();
			break;
		}
	}
}
