/*
 * Runs the settings screen. It starts the background service, copies each stored preference into a
 * checkbox, and writes a preference back whenever its checkbox is clicked, refreshing the status
 * notification for the flags that decide whether reading is active. Checkboxes that depend on
 * another option are greyed out and locked while that option is on. On first launch it seeds the
 * dictionary with abbreviation expansions. Its two text fields let the user speak text, look up a
 * translation and save a new one through DictionaryStore.
 */
package robj.readit.tome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class ReadItToMeActivity extends Activity 
{
	/**
	 * Created in onCreate before any click handler can run; every handler reads and writes
	 * preferences through it.
	 */
	private Settings settings; 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        settings = new Settings(this); 
        
        //Start the service
     	Intent service = new Intent();
     	service.setAction("robj.readit.tome.ReadItToMeService");
     	service.setPackage(getPackageName());
     	this.startService(service);
        
        setContentView(R.layout.main);        

        CheckBox cbSms = (CheckBox) findViewById(R.id.cbSms);
        CheckBox cbCall = (CheckBox) findViewById(R.id.cbCall);
        CheckBox cbAlways = (CheckBox) findViewById(R.id.cbAlways);
        CheckBox cdAutoBluetooth = (CheckBox) findViewById(R.id.cdAutoBluetooth);
        CheckBox cbAutoWired = (CheckBox) findViewById(R.id.cbAutoHeadphones);
        CheckBox cbTranslate = (CheckBox) findViewById(R.id.cbTranslate); 
        CheckBox cbShowIcon = (CheckBox) findViewById(R.id.cbShowIcon);
        CheckBox cbStreamFix = (CheckBox) findViewById(R.id.cbStopSpeaker);
        CheckBox cbVolume = (CheckBox) findViewById(R.id.cbVolume);
        
        // Unset preferences read as false, so a fresh install shows every box unchecked except
        // Show icon, whose preference stores the opposite value under noShowIcon.
        cbSms.setChecked(settings.getBoolean(settings.smsPref));
        cbCall.setChecked(settings.getBoolean(settings.callPref));
        cbAlways.setChecked(settings.getBoolean(settings.alwaysPref));
        cdAutoBluetooth.setChecked(settings.getBoolean(settings.autoBluetoothPref));
        cbAutoWired.setChecked(settings.getBoolean(settings.autoHeadphonesPref));
        cbTranslate.setChecked(settings.getBoolean(settings.translatePref)); 
        cbShowIcon.setChecked(!settings.getBoolean(settings.noShowIconPref));
        cbStreamFix.setChecked(settings.getBoolean(settings.streamFixPref));
        cbVolume.setChecked(settings.getBoolean(settings.lowerVolumePref));
        
        // When Always is on, isEnabled ignores the Bluetooth and headphone triggers, so their
        // boxes are greyed and locked; onAlwaysClicked keeps them in step afterwards.
        if (cbAlways.isChecked()) 
        {
        	cdAutoBluetooth.setTextColor(Color.GRAY);
    		cbAutoWired.setTextColor(Color.GRAY);
    		cdAutoBluetooth.setClickable(false);
    		cbAutoWired.setClickable(false);
        }
        
        // The speaker option locks the volume box in the same way, and onSpeakerClicked toggles
        // this afterwards.
        if (cbStreamFix.isChecked())
        {
        	cbVolume.setClickable(false);
    		cbVolume.setTextColor(Color.GRAY);
        }
        
        // The dict flag makes seeding run once per preference store. It is set only after every
        // entry is saved, so an interrupted seed runs again on the next launch. saveTranslation
        // updates existing rows instead of adding duplicates, which also covers the repeated wen
        // entry.
        boolean dictInstalled = settings.getBoolean(settings.dictPref); 
        if (!dictInstalled)
        {
	        	DictionaryStore.saveTranslation(getContentResolver(), "prob", "probably");
	        	DictionaryStore.saveTranslation(getContentResolver(), "y", "why");
	        	DictionaryStore.saveTranslation(getContentResolver(), "tho", "though");
	        	DictionaryStore.saveTranslation(getContentResolver(), "lol", "laugh out loud");
	        	DictionaryStore.saveTranslation(getContentResolver(), "b", "be");
	        	DictionaryStore.saveTranslation(getContentResolver(), "goin", "going");
	        	DictionaryStore.saveTranslation(getContentResolver(), "em", "them");
	        	DictionaryStore.saveTranslation(getContentResolver(), "coz", "because");
	        	DictionaryStore.saveTranslation(getContentResolver(), "bcoz", "because");
	        	DictionaryStore.saveTranslation(getContentResolver(), "dem", "them");
	        	DictionaryStore.saveTranslation(getContentResolver(), "wassup", "what's up");
	        	DictionaryStore.saveTranslation(getContentResolver(), "r", "are");
	        	DictionaryStore.saveTranslation(getContentResolver(), "u", "you");
	        	DictionaryStore.saveTranslation(getContentResolver(), "init", "isn't it");
	        	DictionaryStore.saveTranslation(getContentResolver(), "ye", "yeah");
	        	DictionaryStore.saveTranslation(getContentResolver(), "na", "no");
	        	DictionaryStore.saveTranslation(getContentResolver(), "kno", "know");
	        	DictionaryStore.saveTranslation(getContentResolver(), "mite", "might");
	        	DictionaryStore.saveTranslation(getContentResolver(), "wanna", "want to");
	        	DictionaryStore.saveTranslation(getContentResolver(), "gonna", "going to");
	        	DictionaryStore.saveTranslation(getContentResolver(), "coulda", "could of");
	        	DictionaryStore.saveTranslation(getContentResolver(), "reli", "really");
	        	DictionaryStore.saveTranslation(getContentResolver(), "wen", "when");
	        	DictionaryStore.saveTranslation(getContentResolver(), "dey", "they");
	        	DictionaryStore.saveTranslation(getContentResolver(), "dere", "there");
	        	DictionaryStore.saveTranslation(getContentResolver(), "tink", "think");
	        	DictionaryStore.saveTranslation(getContentResolver(), "wen", "when");
	        	DictionaryStore.saveTranslation(getContentResolver(), "fink", "think");
	        	DictionaryStore.saveTranslation(getContentResolver(), "mayb", "maybe");
	        	DictionaryStore.saveTranslation(getContentResolver(), "n", "and");
	        	DictionaryStore.saveTranslation(getContentResolver(), "til", "until");
	        	DictionaryStore.saveTranslation(getContentResolver(), "wtf", "what the fuck");
	        	DictionaryStore.saveTranslation(getContentResolver(), "omg", "oh my god");
	        	DictionaryStore.saveTranslation(getContentResolver(), "atm", "at the moment");
	        	DictionaryStore.saveTranslation(getContentResolver(), "lmao", "laughing my arse off,");
	        	settings.saveBoolean(settings.dictPref, true); 
        }
    }
    
    @Override
	public void onDestroy() 
    {
		super.onDestroy();
	}

	/**
	 * Reads the checkbox after it has toggled and stores the new value. It then refreshes the
	 * notification, because the sms and call flags decide whether the icon shows.
	 */
	public void onSmsClicked(View v)
    {
    	CheckBox cbSms = (CheckBox) findViewById(R.id.cbSms);
    	settings.saveBoolean(settings.smsPref, cbSms.isChecked()); 
    	settings.updateNotification();
    }

    public void onCallClicked(View v)
    {
    	CheckBox cbCall = (CheckBox) findViewById(R.id.cbCall);
    	settings.saveBoolean(settings.callPref, cbCall.isChecked()); 
    	settings.updateNotification();
    }
    
    /**
     * Besides storing the flag, it unlocks or locks the two trigger boxes to match, restoring
     * white text for the enabled look. It then refreshes the notification because isEnabled
     * depends on this flag.
     */
    public void onAlwaysClicked(View v)
    {
    	CheckBox cbAlways = (CheckBox) findViewById(R.id.cbAlways);
    	settings.saveBoolean(settings.alwaysPref, cbAlways.isChecked());
    	CheckBox cdAutoBluetooth = (CheckBox) findViewById(R.id.cdAutoBluetooth);
    	CheckBox cbAutoWired = (CheckBox) findViewById(R.id.cbAutoHeadphones);
    	if (cbAlways.isChecked()) 
    	{
    		cdAutoBluetooth.setTextColor(Color.GRAY);
    		cbAutoWired.setTextColor(Color.GRAY);
    		cdAutoBluetooth.setClickable(false);
    		cbAutoWired.setClickable(false);
    	} else {
    		cdAutoBluetooth.setTextColor(Color.WHITE);
    		cbAutoWired.setTextColor(Color.WHITE);
    		cdAutoBluetooth.setClickable(true);
    		cbAutoWired.setClickable(true);
    	}
    	settings.updateNotification();
    }
    
    /**
     * The Bluetooth and headphone trigger options feed isEnabled, so the notification is refreshed
     * after saving.
     */
    public void onAutoBluetoothClicked(View v)
    {
    	CheckBox cdAutoBluetooth = (CheckBox) findViewById(R.id.cdAutoBluetooth);
    	settings.saveBoolean(settings.autoBluetoothPref, cdAutoBluetooth.isChecked());
    	settings.updateNotification();
    }
    
    public void onAutoHeadphonesClicked(View v)
    {
    	CheckBox cbAutoWired = (CheckBox) findViewById(R.id.cbAutoHeadphones);
    	settings.saveBoolean(settings.autoHeadphonesPref, cbAutoWired.isChecked());
    	settings.updateNotification(); 
    }
    
    /**
     * Translate is not read by updateNotification, so this handler only stores the flag.
     */
    public void onTranslateClicked(View v)
    {
    	CheckBox cbTranslate = (CheckBox) findViewById(R.id.cbTranslate);
    	settings.saveBoolean(settings.translatePref, cbTranslate.isChecked());
    }
    
    /**
     * The checkbox means show the icon while the preference means hide it, so the value is negated
     * before saving.
     */
    public void onShowIconClicked(View v)
    {
    	CheckBox cbShowIcon = (CheckBox) findViewById(R.id.cbShowIcon);
    	settings.saveBoolean(settings.noShowIconPref, !cbShowIcon.isChecked());
    	settings.updateNotification(); 
    }
    
    /**
     * Speaks the trimmed field text through Settings.speak; an empty field or the placeholder
     * Enter txt speak gets a toast instead.
     */
    public void speak(View v)
    {
        EditText tbTxt = (EditText) findViewById(R.id.tbTxt); 
        
        String txt = tbTxt.getText().toString().trim();
        if (txt.equals("Enter txt speak") || txt.equals(""))
        {
        	Toast.makeText(getApplicationContext(), "Enter some txt speak", Toast.LENGTH_LONG).show();
        } else {
        	settings.speak(txt); 
        }
    }
    
    /**
     * Looks up the trimmed txt in the dictionary and shows the result in the translation field.
     */
    public void onGetDict(View v)
    {
        EditText tbTxt = (EditText) findViewById(R.id.tbTxt); 
        
        String txt = tbTxt.getText().toString().trim();
        if (txt.equals("Enter txt speak") || txt.equals(""))
        {
        	Toast.makeText(this, "Enter some txt speak", Toast.LENGTH_LONG).show();
        } else {
        	
        	String translation = DictionaryStore.translate(getContentResolver(), txt);
        	// translate returns an empty string on a miss. That case clears the translation field
        	// and shows Translation not found as its hint, so the field stays empty for typing.
        	if (translation.equals("")) { translation = "Translation not found"; } 
            
            EditText tbLang = (EditText) findViewById(R.id.tbLang); 
            if (translation.equals("Translation not found")) 
            { 
	            tbLang.setText(""); 
	            tbLang.setHint(translation); 
            } else {
            	tbLang.setText(translation); 
            }
        }
    }
    
    /**
     * Saves only when both fields are non-empty and differ from their placeholder texts;
     * saveTranslation overwrites any existing entry with the same txt.
     */
    public void onSaveDict(View v)
    {
        EditText tbTxt = (EditText) findViewById(R.id.tbTxt); 
        EditText tbLang = (EditText) findViewById(R.id.tbLang); 
        
        String txt = tbTxt.getText().toString().trim();
        String lang = tbLang.getText().toString().trim();
        
        if (txt.equals("Enter txt speak") || txt.equals(""))
        {
        	Toast.makeText(getApplicationContext(), "Enter some txt speak", Toast.LENGTH_LONG).show();
        } else {
        	if (lang.equals("Enter translation") || lang.equals(""))
        	{
        		Toast.makeText(this, "Enter a translation", Toast.LENGTH_LONG).show();
        	} else {
        		DictionaryStore.saveTranslation(getContentResolver(), txt, lang);
        		Toast.makeText(this, "Added", Toast.LENGTH_LONG).show();
        	}
        }
    }
    
    /**
     * Stores the lower-volume flag; locking this box through the speaker option leaves its stored
     * value unchanged.
     */
    public void onVolumeClicked(View v)
    {
    	CheckBox cbVolume = (CheckBox) findViewById(R.id.cbVolume);
    	settings.saveBoolean(settings.lowerVolumePref, cbVolume.isChecked());
    }
    
    public void onBootClicked(View v)
    {
    }
    
    /**
     * Stores the speaker flag and locks or unlocks the volume box to match, using the same rule
     * onCreate applies.
     */
    public void onSpeakerClicked(View v)
    {
    	CheckBox cbStreamFix = (CheckBox) findViewById(R.id.cbStopSpeaker);
    	settings.saveBoolean(settings.streamFixPref, cbStreamFix.isChecked());
    	CheckBox cbVolume = (CheckBox) findViewById(R.id.cbVolume);

    	if (cbStreamFix.isChecked()) 
    	{
    		cbVolume.setClickable(false);
    		cbVolume.setTextColor(Color.GRAY);
    	} else {
    		cbVolume.setClickable(true);
    		cbVolume.setTextColor(Color.WHITE);
    	}
    }
}
