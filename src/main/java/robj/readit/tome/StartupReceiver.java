/*
 * Clears the stored headphone and Bluetooth connection flags so stale values cannot make isEnabled
 * true, then starts the service the same way the activity does.
 */
package robj.readit.tome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Settings settings = new Settings(context);
		settings.saveBoolean(settings.headphonesPref, false);
		settings.saveBoolean(settings.bluetoothPref, false);
        Intent service = new Intent();
        service.setAction("robj.readit.tome.ReadItToMeService");
        service.setPackage(context.getPackageName());
        context.startService(service);
	}
}
