/*
 * Speaks a given text aloud through TextToSpeech once the engine has started, optionally rewriting
 * whole words from a stored dictionary first. Three settings choose how other audio is handled.
 * Either the class takes transient audio focus on the music stream, or it steps the music volume
 * down to half. When the utterance completes, it undoes whichever of the two it did. The
 * constructor starts the engine, onInit prepares the parameters and calls speak, and
 * onUtteranceCompleted restores audio, clears typePref and shuts the engine down.
 */
package robj.readit.tome;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextSpeaker implements
        AudioManager.OnAudioFocusChangeListener, TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener {

    private TextToSpeech tts;
    private Context context;
    private String text;
    AudioManager audioManager;
    /**
     * Music volume read before ducking, used by onUtteranceCompleted as the level to climb back
     * to.
     */
    int savedVolume;
    /**
     * Filled in onInit with the output stream and an utterance id; the id is what makes the engine
     * report completion to this listener.
     */
    HashMap<String, String> params = new HashMap<String, String>(); 
    Settings prefs;
    
    public TextSpeaker(final Context context, final String text) {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        // Engine startup is asynchronous, so nothing is spoken here; speech starts from onInit.
        this.tts = new TextToSpeech(context, this);
        this.text = text;
        prefs = new Settings(context);
    }

    private void speak(final String text) {
        // Ducking happens only with lowerVolumePref on and both streamFixPref and typePref off,
        // the same test onUtteranceCompleted uses, so each path undoes its own change.
        if (!prefs.getBoolean(prefs.lowerVolumePref) ||
            prefs.getBoolean(prefs.streamFixPref) ||
            prefs.getBoolean(prefs.typePref)) {
            // Request audio focus for playback
            audioManager.requestAudioFocus(
                    this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            try { Thread.sleep(500); }
                  catch (InterruptedException ignore) {}
        } else {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Lower the music volume step by step down to half of its saved level
            int target = savedVolume / 2;
            int i = savedVolume;
            while (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > target) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --i, 0);
                try { Thread.sleep(100); }
                catch (InterruptedException ignore) {
                    Log.e("TTS", "Failed to sleep..");
                }
            }
        }
        // QUEUE_ADD places this text behind any speech already queued.
        tts.speak(text, TextToSpeech.QUEUE_ADD, params);
    }

    @Override
    public final void onInit(final int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Notification stream by default; music only when streamFixPref is set and typePref is
            // not.
            int streamType = AudioManager.STREAM_NOTIFICATION;
            if (prefs.getBoolean(prefs.streamFixPref) && !prefs.getBoolean(prefs.typePref))
                streamType = AudioManager.STREAM_MUSIC;
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM ,String.valueOf(streamType)); 
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "dummy");
            tts.setOnUtteranceCompletedListener(this);
            if (prefs.getBoolean(prefs.translatePref)) {
                String translated = text;
                // Each entry is a String array holding the word at index 0 and its replacement at
                // index 1. Example: entry {"u", "you"} turns "See U soon" into "see you soon" but
                // leaves "umbrella" alone.
                List list = DictionaryStore.getAll(context.getContentResolver());
                String lower = translated.toLowerCase();
                for (int i = 0; i < list.size(); i++) {
                    String[] item = (String[]) list.get(i);
                    // The lookarounds match only whole words. item[0] and item[1] are taken
                    // literally, and replacements build on each other in list order, so the spoken
                    // text ends up lower-case.
                    lower = lower.replaceAll("(?<!\\w)" + Pattern.quote(item[0]) + "(?!\\w)", Matcher.quoteReplacement(item[1]));
                    // With an empty list this never runs, so the original text is spoken with its
                    // case intact.
                    translated = lower;
                }
                speak(translated);
            } else
                speak(text);
        } else
            // Nothing will be spoken, so the engine is released here instead of after an utterance.
            tts.shutdown();
    }

    @Override
    public final void onUtteranceCompleted(final String utteranceId) {
        if (prefs.getBoolean(prefs.lowerVolumePref) &&
            !prefs.getBoolean(prefs.streamFixPref) &&
            !prefs.getBoolean(prefs.typePref)) {
            // Raise the music volume step by step back to its saved level
            int i = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Example: current 3, saved 7 sets 3, 4, 5, 6, 7 and then stops at i = 8.
            while (i < savedVolume + 1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i++, 0);
                try { Thread.sleep(100); }
                   catch (InterruptedException ignore) {
                       Log.e("TTS", "Failed to sleep..");
                   }
            }
        } else {
            try { Thread.sleep(500); }
            catch (InterruptedException ignore) {}
            audioManager.abandonAudioFocus(this);
        }
        // typePref is cleared after every completed utterance, whichever path ran.
        prefs.saveBoolean(prefs.typePref, false);
        tts.shutdown();
    }

    /**
     * Focus changes are ignored, and speech goes on regardless.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
    
}
