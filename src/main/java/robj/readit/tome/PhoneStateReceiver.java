package robj.readit.tome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Each broadcast registers a new CallStateListener in place of the last one; the phone then
 * reports call state changes to that listener.
 */
public class PhoneStateReceiver extends BroadcastReceiver 
{
	private static CallStateListener phoneListener;
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		if (phoneListener != null)
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		phoneListener = new CallStateListener(context);
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
