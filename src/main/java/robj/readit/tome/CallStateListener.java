package robj.readit.tome;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Speaks the caller's name when the phone rings, if call reading is on and the app is enabled.
 */
public final class CallStateListener extends PhoneStateListener
{
	Context context;
	
	public CallStateListener(Context context)
	{
		this.context = context; 
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber)  
	{
		Settings settings = new Settings(context.getApplicationContext());
		int lastCallTime = settings.getInt("lastIncomingtime"); 
		// Milliseconds cut to int wrap around; the stored value is cut the same way, so
		// differences stay right over short gaps.
		int nowTime = (int) new Date().getTime();
		int timeDifference = nowTime - lastCallTime; 
		
		// A negative difference (a stored time ahead of the truncated clock, as after install or a
		// long gap) is not a recent change, so it passes too.
		if (timeDifference > 500 || timeDifference < 0) //Skip if the last state change was handled within 500 ms
		{
			// The time is saved before the settings check, so events while disabled also reset the
			// window.
			settings.saveInt("lastIncomingtime", (int) new Date().getTime());
			
			if (settings.getBoolean(settings.callPref) && settings.isEnabled()) 
			{
				super.onCallStateChanged(state, incomingNumber);
				switch (state)
				{
	            	case TelephonyManager.CALL_STATE_RINGING:
		           		String callerName = settings.lookupContactName(incomingNumber);
		           		String text = callerName + " is calling";
		           		settings.saveBoolean(settings.typePref, true); 
		           		settings.speak(text); 
		       		break;
				}
			} 
		}
	}
 }
