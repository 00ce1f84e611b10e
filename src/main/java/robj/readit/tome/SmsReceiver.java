package robj.readit.tome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Reads incoming SMS aloud when SMS reading is on and the app is enabled.
 */
public class SmsReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Retrieve the SMS message received.
		Settings settings = new Settings(context.getApplicationContext()); 
		if (settings.getBoolean(settings.smsPref) && settings.isEnabled()) 
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// Retrieve the PDUs (protocol description units)
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				// A long SMS arrives as several PDUs; their bodies are joined in order into one
				// text.
				SmsMessage[] messages = new SmsMessage[pdusObj.length];
	    		
				// Build a message object from each PDU
				for (int i = 0; i<pdusObj.length; i++)
	        		messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
	
				// Get sender contact name, falling back to the phone number
				String from = settings.lookupContactName(messages[0].getOriginatingAddress()); 
				// Falls back to the raw number if the lookup returns null.
				if (from == null) { from = messages[0].getOriginatingAddress(); } 
	        
				// Create message text by iterating over the available PDUs
				String txt = "";
				for (int i=0; i<pdusObj.length; i++)
				{
					txt += messages[i].getMessageBody().toString();
				}

				txt = "New message received from " + from + ", " + txt; 
				settings.speak(txt); 
			}
		}
	}
}
