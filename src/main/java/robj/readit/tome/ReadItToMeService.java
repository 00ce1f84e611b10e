package robj.readit.tome;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Long running service that holds the headset plug receiver, registered at runtime from onCreate.
 */
public class ReadItToMeService extends Service
{
    BroadcastReceiver headphoneReceiver;
    
    @Override
    public void onCreate() 
    {
    	super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // High priority so this receiver gets the plug broadcast early.
        filter.setPriority(999);
        headphoneReceiver = new HeadphoneReceiver();
		registerReceiver(headphoneReceiver, filter);
		Settings settings = new Settings(this); 
		
		//Show the status bar icon only if the app is actually enabled
		if (settings.getBoolean2(settings.smsPref) || settings.getBoolean2(settings.callPref))
		{
			
	        // Same condition as Settings.isEnabled, so the icon shows only when reading is both
	        // chosen and active.
	        if (settings.getBoolean2(settings.alwaysPref) 
	        		|| (settings.getBoolean2(settings.bluetoothPref) && settings.getBoolean2(settings.autoBluetoothPref))
	        		|| (settings.getBoolean2(settings.headphonesPref) && settings.getBoolean2(settings.autoHeadphonesPref)))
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
		// unregisterReceiver throws if the receiver is not registered; that is ignored here.
		try 
		{
			unregisterReceiver(headphoneReceiver);
		} catch (Exception e) {}
	}
	
}
