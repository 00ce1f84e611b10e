/*
 * Drives the app's broadcast receivers and ReadItToMeService the way the phone would, and checks
 * what was spoken, which preferences changed and how many notifications show. Before each test a
 * contacts provider holding one contact, Bob, is registered. Small helpers then build SMS,
 * ringing, Bluetooth, headset and boot broadcasts. Each broadcast idles the main looper so
 * receivers finish before the asserts. Preferences are switched on through the same Settings
 * object the app reads, and speech is read back through ReadItToMeActivityTest.spoken().
 */
package robj.readit.tome;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import phone.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final Settings settings = new Settings(app);
	/**
	 * Counts the notifications the app posts; the Bluetooth and headset tests read its size as
	 * whether the status icon is showing.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void addContact()
	{
		// Registering the provider under the real contacts authority lets the app's caller and
		// sender lookups reach it; with only Bob added, +447700900123 resolves to his name and any
		// other number finds no row.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentValues bob = new ContentValues();
		bob.put(PhoneLookup.DISPLAY_NAME, "Bob");
		bob.put(PhoneLookup.NUMBER, "+447700900123");
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, bob);
	}

	private void broadcast(Intent intent)
	{
		app.sendBroadcast(intent);
		// Robolectric queues the broadcast on the main looper; idling runs the receivers before
		// the caller asserts on their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void on(String... prefs)
	{
		for (String pref : prefs)
			settings.saveBoolean(pref, true);
	}

	/** An SMS-DELIVER PDU with no SMSC, a 7-bit body and a fixed time stamp. */
	private static byte[] pdu(String from, String body) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		// The address length counts digits only, so the plus sign is dropped: +447700900123 gives
		// 12.
		out.write(from.replace("+", "").length());
		// Packs the number as a type-of-address byte followed by BCD digits, the form the PDU's
		// originating address field takes.
		byte[] address = PhoneNumberUtils.numberToCalledPartyBCD(from, PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN);
		out.write(address, 0, address.length);
		out.write(new byte[] {0x00, 0x00, 0x62, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00}, 0, 9);
		// The packed body begins with its septet count, so it supplies the user-data length and
		// the data together and ends the PDU.
		byte[] packed = GsmAlphabet.stringToGsm7BitPacked(body);
		out.write(packed, 0, packed.length);
		return out.toByteArray();
	}

	private void sms(String from, String... parts) throws Exception
	{
		// One PDU per part, all from the same sender and in the order given.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i]);
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
	}

	private void ring(String number)
	{
		// The shadow's call state is set as well as the broadcast extras, so the app sees the
		// ringing number whichever of the two it reads.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	@Test
	public void smsIsReadAloudWithTheSendersNameAndItsPartsJoined() throws Exception
	{
		// The parts are joined with no added space: "See you " plus "at eight" gives the sentence
		// in the assert.
		on(settings.smsPref, settings.alwaysPref);
		sms("+447700900123", "See you ", "at eight");
		assertEquals("New message received from Bob, See you at eight", ReadItToMeActivityTest.spoken());

		// A number with no matching contact is read out as written.
		sms("+447700900999", "Hi");
		assertEquals("New message received from +447700900999, Hi", ReadItToMeActivityTest.spoken());
	}

	@Test
	public void smsIsNotReadWhenReadingIsOffOrTheAppIsNotEnabled() throws Exception
	{
		// First case: SMS reading is on, but the app is enabled only by headphones, and none are
		// plugged in.
		on(settings.smsPref, settings.autoHeadphonesPref);
		sms("+447700900123", "Hi");
		// Second case: the app is always enabled but SMS reading is off; in neither case may a
		// speech engine be built.
		settings.saveBoolean(settings.smsPref, false);
		on(settings.alwaysPref);
		sms("+447700900123", "Hi");
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void ringingAnnouncesTheCallerOnceWithTheCallFlagSet()
	{
		on(settings.callPref, settings.alwaysPref);
		ring("+447700900123");
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The call flag is set once the caller is announced.
		assertTrue(settings.getBoolean(settings.typePref));
		// A second ring from the same number right after builds no new engine, so the caller is
		// announced only once.
		ring("+447700900123");
		assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("Bob is calling", ReadItToMeActivityTest.spoken());

		// Zeroing the stored time of the last ring comes before the next ring, from an unknown
		// number, which the test expects to be announced.
		settings.saveInt("lastIncomingtime", 0);
		ring("+447700900999");
		assertEquals("+447700900999 is calling", ReadItToMeActivityTest.spoken());
	}

	@Test
	public void aCallIsAnnouncedWhateverTheSignOfTheTimeSinceTheLastOne()
	{
		on(settings.callPref, settings.alwaysPref);
		// A stored time ahead of the clock: what a fresh install sees while the truncated clock is
		// negative, and what a gap of more than about 25 days gives.
		settings.saveInt("lastIncomingtime", (int) new Date().getTime() + 100000);
		ring("+447700900123");
		assertEquals("Bob is calling", ReadItToMeActivityTest.spoken());
	}

	@Test
	public void callersAreNotAnnouncedWhenCallReadingIsOffOrTheAppIsNotEnabled()
	{
		// Call reading is chosen but the app is not enabled, and then the app is enabled but call
		// reading is off; no engine may be built in either case.
		on(settings.callPref);
		ring("+447700900123");
		settings.saveInt("lastIncomingtime", 0);
		settings.saveBoolean(settings.callPref, false);
		on(settings.alwaysPref);
		ring("+447700900123");
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void bluetoothLinkEnablesTheAppWithAutoBluetooth()
	{
		// Auto-Bluetooth enables the app when a link comes up. SMS reading is on, so the status
		// icon has a reason to show.
		on(settings.smsPref, settings.autoBluetoothPref);
		broadcast(new Intent("android.bluetooth.device.action.ACL_CONNECTED"));
		assertTrue(settings.isEnabled());
		assertEquals(1, notifications.size());

		// Dropping the link clears the Bluetooth flag and removes the icon.
		broadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
		assertFalse(settings.getBoolean(settings.bluetoothPref));
		assertEquals(0, notifications.size());
	}

	@Test
	public void runningServiceTracksTheHeadsetUntilDestroyed()
	{
		on(settings.smsPref, settings.autoHeadphonesPref);
		// Creating the service registers its headset receiver; nothing is plugged in yet, so no
		// icon shows.
		ServiceController<ReadItToMeService> service = Robolectric.buildService(ReadItToMeService.class).create();
		assertEquals(0, notifications.size());

		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertTrue(settings.isEnabled());
		assertEquals(1, notifications.size());
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertFalse(settings.getBoolean(settings.headphonesPref));
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// A headset intent with no state extra counts as unplugged.
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		assertFalse(settings.getBoolean(settings.headphonesPref));

		// After destroy, plug broadcasts no longer reach the service, so the headphones flag stays
		// clear.
		service.destroy();
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertFalse(settings.getBoolean(settings.headphonesPref));
	}

	@Test
	public void serviceShowsTheIconAtCreationWhenReadingIsChosenAndEnabled()
	{
		// The headphones flag is saved before creation, so the service finds the app enabled with
		// call reading chosen and posts the icon at once.
		on(settings.callPref, settings.headphonesPref, settings.autoHeadphonesPref);
		Robolectric.buildService(ReadItToMeService.class).create();
		assertEquals(1, notifications.size());
	}

	@Test
	public void bootClearsTheLinkFlagsAndStartsTheService()
	{
		on(settings.bluetoothPref, settings.headphonesPref);
		// Both link flags were saved on; boot must clear them as well as start the service.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(settings.getBoolean(settings.bluetoothPref));
		assertFalse(settings.getBoolean(settings.headphonesPref));
		// The started intent is resolved through the package manager, so the check holds whether
		// it names the class or uses an action.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReadItToMeService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}
}
