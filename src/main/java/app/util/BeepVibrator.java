/*
 * Process-wide singleton that plays a beep sound and drives the device vibrator, gated by a user
 * preference for vibration. init must run first: it stores the context, reads default shared
 * preferences, gets the vibrator service and loads the beep sound, and canVibrate reads fields
 * only set there. Before init, beeps are silently skipped and vibrate does nothing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

@SuppressLint("MissingPermission")
public class BeepVibrator {
    private static BeepVibrator instance = new BeepVibrator();
    private Context context;
    protected SharedPreferences preferences;
    private boolean playBeep;
    private Vibrator vibrator;
    private SoundPlayer soundPlayer;
    private int soundId = 0;

    private BeepVibrator() {}

    public static BeepVibrator getInstance() {
        return instance;
    }

    public boolean canVibrate() {
        return (vibrator.hasVibrator() && preferences.getBoolean("key_vibrate_enable", true));
    }

    public void playDefaultBeep() {
        this.playBeepAtVolume(0.5f);
    }

    public void playBeepAtVolume(float volume) {
        this.playSound(this.soundId, volume);
    }

    public void playSound(int typeId, float volumeValue) {
        DebugLog.debugPrint("BeepAndVibrate", "playBeepSound playBeep=" + this.playBeep + ", volumeValue=" + volumeValue);
        // Skips playback when no sound was loaded, since soundId stays 0 until init loads one.
        if (playBeep && this.soundPlayer != null && typeId > 0) {
            soundPlayer.play(typeId, volumeValue);
        }
    }

    /**
     * Only the first call takes effect; later calls with a different context or rawID are ignored.
     */
    public void init(final Context context, int rawID) {
        // assume only one instance required, so don't init again.
        if (this.context == null) {
            soundPlayer = SoundPlayer.getInstance();
            this.context = context;
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Default is ON
            playBeep = true;
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

            soundId = soundPlayer.loadSound(rawID, 1);
        }
    }

    public void vibrate(long duration) {
        this.vibrateOrForce(duration, false);
    }

    public void vibrateOrForce(long duration, boolean force) {
        if (this.vibrator != null) {
            // -1 selects the default of 200 milliseconds.
            if (duration == -1L) {
                duration = 200L;
            }

            // force overrides the result of both the hardware check and the key_vibrate_enable
            // preference, which counts as true when unset.
            if (this.canVibrate() || force) {
                this.vibrator.vibrate(duration);
            }

        }
    }
}
