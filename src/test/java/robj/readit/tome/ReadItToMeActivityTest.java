/*
 * Opens ReadItToMeActivity under Robolectric and works it through its views. It checks that boxes
 * mirror and save preferences in the ReadItToMe_Prefs file, and that some boxes grey out and lock
 * others. It also covers the ongoing status notification and the Speak, Look up and Save buttons,
 * which are backed by the dictionary content provider. Helpers find views by id or, for the
 * buttons, by their text, and they count dictionary rows through the resolver. The static spoken()
 * helper is shared with the other test classes to read back what the app last asked the speech
 * engine to say.
 */
package robj.readit.tome;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadItToMeActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs()
	{
		// Must be the file the app uses; mode 0 is private. Values written here are read by any
		// activity opened afterwards.
		return app.getSharedPreferences("ReadItToMe_Prefs", 0);
	}

	private ReadItToMeActivity open()
	{
		// setup() takes the activity through create, start and resume, so the boxes are filled
		// from preferences before the test looks.
		return Robolectric.buildActivity(ReadItToMeActivity.class).setup().get();
	}

	private CheckBox box(ReadItToMeActivity activity, int id)
	{
		return (CheckBox) activity.findViewById(id);
	}

	private void click(ReadItToMeActivity activity, int id)
	{
		activity.findViewById(id).performClick();
	}

	/** Clicks the button that shows this word; the buttons have no ids. */
	private void press(ReadItToMeActivity activity, String word)
	{
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches contained text without regard to case, so the loop below
		// clicks only a view whose text equals the word exactly.
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (((TextView) view).getText().toString().equals(word))
				view.performClick();
	}

	private EditText field(ReadItToMeActivity activity, int id)
	{
		return (EditText) activity.findViewById(id);
	}

	/** Plays the speech engine's part: reports it ready, then returns what it was asked to say. */
	static String spoken()
	{
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// No engine built means nothing was spoken; tests assert null for that.
		if (tts == null)
			return null;
		// The app's init listener is called with SUCCESS before the shadow's last spoken text is
		// read; each call to spoken() fires it again on the same engine.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getLastSpokenText();
	}

	private int dictRows(String selection, String... args)
	{
		// Passing no args gives null selection arguments, for selections with no placeholders.
		Cursor c = app.getContentResolver().query(DictContract.CONTENT_URI, null, selection, args.length == 0 ? null : args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void openingMirrorsPreferencesStartsServiceAndSeedsDictionaryOnce()
	{
		// noShowIcon is stored inverted to its box, and stream_fix backs the stop-speaker box.
		prefs().edit().putBoolean("sms", true).putBoolean("always", true).putBoolean("noShowIcon", true)
				.putBoolean("stream_fix", true).commit();
		ReadItToMeActivity activity = open();

		assertTrue(box(activity, R.id.cbSms).isChecked());
		assertFalse(box(activity, R.id.cbCall).isChecked());
		assertTrue(box(activity, R.id.cbAlways).isChecked());
		assertFalse(box(activity, R.id.cbShowIcon).isChecked());
		assertTrue(box(activity, R.id.cbStopSpeaker).isChecked());
		// always locks both auto boxes and stream_fix locks the volume box, so all three open
		// greyed and unclickable.
		for (int id : new int[] {R.id.cdAutoBluetooth, R.id.cbAutoHeadphones, R.id.cbVolume})
		{
			assertFalse(box(activity, id).isClickable());
			assertEquals(Color.GRAY, box(activity, id).getCurrentTextColor());
		}

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReadItToMeService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);

		// The first opening seeds the dictionary with 34 rows and sets the dict flag; the second
		// opening sees the flag and adds no rows.
		assertEquals(34, dictRows(null));
		assertTrue(prefs().getBoolean("dict", false));
		open();
		assertEquals(34, dictRows(null));
	}

	@Test
	public void freshInstallLeavesAutoAndVolumeBoxesFree()
	{
		ReadItToMeActivity activity = open();
		// With no saved preferences the icon box starts checked and nothing is locked.
		assertTrue(box(activity, R.id.cbShowIcon).isChecked());
		for (int id : new int[] {R.id.cdAutoBluetooth, R.id.cbAutoHeadphones, R.id.cbVolume})
			assertTrue(box(activity, id).isClickable());
	}

	@Test
	public void optionBoxesSaveTheirPreferencesAndShowThemAgain()
	{
		ReadItToMeActivity activity = open();
		int[] ids = {R.id.cbSms, R.id.cbCall, R.id.cdAutoBluetooth, R.id.cbAutoHeadphones, R.id.cbTranslate,
				R.id.cbShowIcon, R.id.cbVolume, R.id.cbAlways, R.id.cbStopSpeaker};
		// Clicking every box once checks each one; the keys below follow the same order as the
		// ids.
		for (int id : ids)
			click(activity, id);
		for (String key : new String[] {"sms", "call", "autoBluetooth", "autoHeadphones", "translate", "noShowIcon",
				"lowerVolume", "always", "stream_fix"})
			assertTrue(key, prefs().getBoolean(key, false));

		ReadItToMeActivity again = open();
		// On reopening, each box shows its saved value. The icon box is the exception: it reads
		// unchecked because noShowIcon is now true.
		for (int id : ids)
			assertEquals(id != R.id.cbShowIcon, box(again, id).isChecked());
	}

	@Test
	public void alwaysAndSpeakerFixLockTheBoxesTheyOverrideUntilCleared()
	{
		ReadItToMeActivity activity = open();
		// Each row holds a locking box first and the boxes it locks after it.
		int[][] lockers = {{R.id.cbAlways, R.id.cdAutoBluetooth, R.id.cbAutoHeadphones}, {R.id.cbStopSpeaker, R.id.cbVolume}};
		for (int[] ids : lockers)
		{
			click(activity, ids[0]);
			for (int i = 1; i < ids.length; i++)
			{
				assertFalse(box(activity, ids[i]).isClickable());
				assertEquals(Color.GRAY, box(activity, ids[i]).getCurrentTextColor());
			}
			// A second click clears the locking box, making the others clickable and white again.
			click(activity, ids[0]);
			for (int i = 1; i < ids.length; i++)
			{
				assertTrue(box(activity, ids[i]).isClickable());
				assertEquals(Color.WHITE, box(activity, ids[i]).getCurrentTextColor());
			}
		}
	}

	@Test
	public void statusIconShowsOnlyWhileReadingIsChosenEnabledAndWanted()
	{
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ReadItToMeActivity activity = open();
		// SMS reading is chosen but nothing enables the app, so notification 1555 is absent.
		click(activity, R.id.cbSms);
		assertNull(notifications.getNotification(1555));

		// always enables the app, so the icon appears as an ongoing notification that cannot be
		// cleared and that opens this activity.
		click(activity, R.id.cbAlways);
		Notification shown = notifications.getNotification(1555);
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
				shown.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
		assertEquals(ReadItToMeActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Unchecking the icon box hides it. Rechecking it and then clearing always leaves the app
		// disabled, so the icon stays hidden.
		click(activity, R.id.cbShowIcon);
		assertNull(notifications.getNotification(1555));
		click(activity, R.id.cbShowIcon);
		click(activity, R.id.cbAlways);
		assertNull(notifications.getNotification(1555));

		// A saved headphones flag plus auto-headphones enables the app again; from here the icon
		// follows whether SMS or call reading is chosen.
		prefs().edit().putBoolean("headphones", true).commit();
		click(activity, R.id.cbAutoHeadphones);
		assertEquals(1, notifications.size());
		click(activity, R.id.cbSms);
		assertNull(notifications.getNotification(1555));
		click(activity, R.id.cbCall);
		assertEquals(1, notifications.size());
	}

	@Test
	public void speakButtonSpeaksTheTypedTextTranslatedWhenAsked()
	{
		ReadItToMeActivity activity = open();
		// Leading and trailing spaces are trimmed before speaking.
		field(activity, R.id.tbTxt).setText(" wen r u goin ");
		press(activity, "Speak");
		assertEquals("wen r u goin", spoken());

		// With translate on, each word is replaced from the seeded dictionary: wen, r, u and goin
		// become when, are, you and going.
		click(activity, R.id.cbTranslate);
		press(activity, "Speak");
		assertEquals("when are you going", spoken());
	}

	@Test
	public void buttonsAskForTextWhenTheBoxIsEmptyOrHoldsTheHint()
	{
		ReadItToMeActivity activity = open();
		for (String word : new String[] {"Speak", "Look up", "Save"})
		{
			for (String typed : new String[] {"", "Enter txt speak"})
			{
				// The reset ensures the toast asserted is the one this press produced.
				ShadowToast.reset();
				field(activity, R.id.tbTxt).setText(typed);
				// A translation is present, so Save can be refused only for the empty text.
				field(activity, R.id.tbLang).setText("x");
				press(activity, word);
				assertEquals("Enter some txt speak", ShadowToast.getTextOfLatestToast());
			}
		}
		assertNull(spoken());
		// Look up left the translation box untouched, and Save stored no row with it.
		assertEquals("x", field(activity, R.id.tbLang).getText().toString());
		assertEquals(0, dictRows("lang=?", "x"));
	}

	@Test
	public void lookUpFillsTheTranslationOrSaysNoneWasFound()
	{
		ReadItToMeActivity activity = open();
		field(activity, R.id.tbTxt).setText("coz");
		press(activity, "Look up");
		assertEquals("because", field(activity, R.id.tbLang).getText().toString());

		field(activity, R.id.tbTxt).setText("zzz");
		press(activity, "Look up");
		// An unknown word clears the box and puts the message in its hint.
		assertEquals("", field(activity, R.id.tbLang).getText().toString());
		assertEquals("Translation not found", field(activity, R.id.tbLang).getHint().toString());
	}

	@Test
	public void saveAddsOrReplacesATranslationUsedByLookUpAndSpeech()
	{
		ReadItToMeActivity activity = open();
		field(activity, R.id.tbTxt).setText("gr8");
		field(activity, R.id.tbLang).setText("great");
		press(activity, "Save");
		assertEquals("Added", ShadowToast.getTextOfLatestToast());
		// Cleared, so the look-up result can only come from the saved row.
		field(activity, R.id.tbLang).setText("");
		press(activity, "Look up");
		assertEquals("great", field(activity, R.id.tbLang).getText().toString());
		click(activity, R.id.cbTranslate);
		press(activity, "Speak");
		assertEquals("great", spoken());

		field(activity, R.id.tbTxt).setText("coz");
		field(activity, R.id.tbLang).setText("cause");
		press(activity, "Save");
		// Saving a word that already exists replaces its translation rather than adding a row: 34
		// seeded rows plus gr8 make 35.
		assertEquals(1, dictRows("txt=?", "coz"));
		assertEquals(1, dictRows("txt=? AND lang=?", "coz", "cause"));
		assertEquals(35, dictRows(null));

		for (String[] entry : new String[][] {{":)", "smile"}, {"usd", "$"}})
		{
			field(activity, R.id.tbTxt).setText(entry[0]);
			field(activity, R.id.tbLang).setText(entry[1]);
			press(activity, "Save");
		}
		// Entries made of symbols are swapped as whole words too; 5 has no entry and is spoken as
		// is.
		field(activity, R.id.tbTxt).setText("gr8 :) 5 usd");
		press(activity, "Speak");
		assertEquals("great smile 5 $", spoken());
	}

	@Test
	public void saveRefusesAnEmptyTranslation()
	{
		ReadItToMeActivity activity = open();
		// An empty box and one holding its hint text are both refused, so nothing is stored for
		// gr8.
		for (String typed : new String[] {"", "Enter translation"})
		{
			field(activity, R.id.tbTxt).setText("gr8");
			field(activity, R.id.tbLang).setText(typed);
			press(activity, "Save");
			assertEquals("Enter a translation", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, dictRows("txt=?", "gr8"));
	}
}
