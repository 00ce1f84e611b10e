/*
 * Keeps a headset-plug receiver registered for as long as the service lives. On creation it shows
 * the status notification when reading is both switched on and currently triggered.
 */
package robj.readit.tome;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class ReadItToMeService extends Service
{
    BroadcastReceiver headphoneReceiver;
    
    @Override
    public void onCreate() 
    {
    	super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.setPriority(999);
        headphoneReceiver = new HeadphoneReceiver();
		registerReceiver(headphoneReceiver, filter);
		Settings settings = new Settings(this); 
		
		//Show the status bar icon only if the app is actually enabled
		if (settings.getBoolean(settings.smsPref) || settings.getBoolean(settings.callPref))
		{
			
	        // Repeats the isEnabled condition, so updateNotification runs only when it would show
	        // the icon; otherwise any existing icon is left as it is.
	        if (settings.getBoolean(settings.alwaysPref) 
	        		|| (settings.getBoolean(settings.bluetoothPref) && settings.getBoolean(settings.autoBluetoothPref))
	        		|| (settings.getBoolean(settings.headphonesPref) && settings.getBoolean(settings.autoHeadphonesPref)))
	        { 
	        	settings.updateNotification(); 
	        }
		}

	}
	
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public void onStart(Intent intent, int startId)  { }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try 
		{
			// Exceptions from unregistering are ignored, so a failed unregister does not stop
			// teardown.
			unregisterReceiver(headphoneReceiver);
		} catch (Exception e) {}
	}
	
}
