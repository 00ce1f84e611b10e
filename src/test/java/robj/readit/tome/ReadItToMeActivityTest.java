package robj.readit.tome;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadItToMeActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs()
	{
		return app.getSharedPreferences("ReadItToMe_Prefs", 0);
	}

	private ReadItToMeActivity open()
	{
		return Robolectric.buildActivity(ReadItToMeActivity.class).setup().get();
	}

	private CheckBox box(ReadItToMeActivity activity, int id)
	{
		return (CheckBox) activity.findViewById(id);
	}

	private int dictRows()
	{
		Cursor c = app.getContentResolver().query(DictContract.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void openingMirrorsPreferencesStartsServiceAndSeedsDictionaryOnce()
	{
		prefs().edit().putBoolean("sms", true).putBoolean("always", true).putBoolean("noShowIcon", true)
				.putBoolean("stream_fix", true).commit();
		ReadItToMeActivity activity = open();

		assertTrue(box(activity, R.id.cbSms).isChecked());
		assertFalse(box(activity, R.id.cbCall).isChecked());
		assertTrue(box(activity, R.id.cbAlways).isChecked());
		assertFalse(box(activity, R.id.cbShowIcon).isChecked());
		assertTrue(box(activity, R.id.cbStopSpeaker).isChecked());
		for (int id : new int[] {R.id.cdAutoBluetooth, R.id.cbAutoHeadphones, R.id.cbVolume})
		{
			assertFalse(box(activity, id).isClickable());
			assertEquals(Color.GRAY, box(activity, id).getCurrentTextColor());
		}

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReadItToMeService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);

		assertEquals(34, dictRows());
		assertTrue(prefs().getBoolean("dict", false));
		open();
		assertEquals(34, dictRows());
	}

	@Test
	public void freshInstallLeavesAutoAndVolumeBoxesFree()
	{
		ReadItToMeActivity activity = open();
		assertTrue(box(activity, R.id.cbShowIcon).isChecked());
		for (int id : new int[] {R.id.cdAutoBluetooth, R.id.cbAutoHeadphones, R.id.cbVolume})
			assertTrue(box(activity, id).isClickable());
	}
}
