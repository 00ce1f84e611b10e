/*
 * Tests Settings.speak and the audio handling around one utterance. With lower volume alone, the
 * music stream is halved while speaking and restored after. With the speaker fix, the volume is
 * left alone and transient audio focus is taken and then abandoned. With the call flag, speech
 * goes to the notification stream and the flag is cleared afterwards. Each test speaks, readies
 * the engine through ReadItToMeActivityTest.spoken(), checks the state during speech, then idles
 * the main looper so the utterance finishes.
 */
package robj.readit.tome;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextSpeakerTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final ShadowAudioManager shadowAudio = shadowOf(audio);
	private final Settings settings = new Settings(app);

	private TextToSpeech speakAndReady(String text)
	{
		settings.speak(text);
		assertEquals(text, ReadItToMeActivityTest.spoken());
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	private void utteranceDone(TextToSpeech tts)
	{
		// Idling runs whatever the app does once the utterance ends; the engine must be shut down
		// by then.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void lowerVolumeStepsMusicDownToHalfWhileSpeakingAndBackAfter()
	{
		settings.saveBoolean(settings.lowerVolumePref, true);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		TextToSpeech tts = speakAndReady("hello");
		// 9 halved with integer division gives 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertNull(shadowAudio.getLastAudioFocusRequest());
		// Without the speaker fix, speech goes to stream 5, AudioManager.STREAM_NOTIFICATION.
		assertEquals(5, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));

		utteranceDone(tts);
		// The earlier volume is put back once the utterance is done.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void speakerFixTakesAudioFocusOnTheMusicStreamAndGivesItBack()
	{
		settings.saveBoolean(settings.lowerVolumePref, true);
		settings.saveBoolean(settings.streamFixPref, true);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		TextToSpeech tts = speakAndReady("hello");
		// With the speaker fix on, the music volume stays at 9 even though lower volume is set,
		// and speech goes to stream 3, AudioManager.STREAM_MUSIC.
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowAudio.getLastAudioFocusRequest().durationHint);
		assertEquals(3, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));

		utteranceDone(tts);
		// Focus is given back through the same listener that asked for it.
		assertSame(shadowAudio.getLastAudioFocusRequest().listener, shadowAudio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void aCallTakesFocusOnTheNotificationStreamForOneUtteranceOnly()
	{
		settings.saveBoolean(settings.lowerVolumePref, true);
		settings.saveBoolean(settings.streamFixPref, true);
		settings.saveBoolean(settings.typePref, true);
		TextToSpeech tts = speakAndReady("Bob is calling");
		// The call flag sends speech to the notification stream even though the speaker fix takes
		// focus.
		assertEquals(5, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowAudio.getLastAudioFocusRequest().durationHint);

		utteranceDone(tts);
		// The flag is cleared after this one utterance.
		assertFalse(settings.getBoolean(settings.typePref));
		assertSame(shadowAudio.getLastAudioFocusRequest().listener, shadowAudio.getLastAbandonedAudioFocusListener());
	}
}
