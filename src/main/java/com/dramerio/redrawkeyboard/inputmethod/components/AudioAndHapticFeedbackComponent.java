/*
 * Gives key-press sound and vibration feedback, driven by user preferences, the ringer mode and an
 * optional custom sound. onCreate registers a ringer-mode receiver, fetches the audio and vibrator
 * services, builds a SoundPool and subscribes to preference and sound changes; onDestroy undoes
 * these, so the two must pair. Cached settings are refreshed at each input start and on the
 * relevant preference changes. The custom sound loads on the first input start and reloads
 * whenever the sound changes. onPressKey filters repeats, vibrates only on the first press, and
 * plays either a system effect or the loaded custom sound.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.sounds.SoundDescription;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

public class AudioAndHapticFeedbackComponent extends RedrawKeyboardComponent
        implements RedrawPreferences.Listener, SoundManager.Listener {
    /**
     * During key repeat, odd repeat counts give feedback and even counts are skipped.
     */
    private static final int PERIOD_FOR_AUDIO_AND_HAPTIC_FEEDBACK_IN_KEY_REPEAT = 2;

    /**
     * True until the current sound has been looked up once, which makes the first
     * refreshCustomSound load it.
     */
    private boolean mCustomSoundDirty = true;
    /**
     * Null means the default sound, played through AudioManager effects; otherwise it holds the id
     * of the sample loaded into the pool.
     */
    private Integer mCustomSoundId = null;

    private Vibrator mVibrator;
    private RingerModeChangeReceiver mRingerModeChangeReceiver;
    private AudioManager mAudioManager;

    private SoundPool mSoundPool;

    private boolean mVibrationEnabled;
    /**
     * A negative value means the view's built-in haptic feedback is used instead of a timed
     * vibration.
     */
    private long mVibrationDuration;

    private boolean mSoundEnabled;
    private float mSoundVolume;

    public AudioAndHapticFeedbackComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        mRingerModeChangeReceiver = new RingerModeChangeReceiver();
        getContext().registerReceiver(mRingerModeChangeReceiver,
                new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mSoundPool = makeSoundPool();
        RedrawPreferences.getInstance().addListener(this);
        SoundManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate took, the preference and sound listeners included.
        RedrawPreferences.getInstance().removeListener(this);
        SoundManager.getInstance().removeListener(this);
        mSoundPool.release();
        getContext().unregisterReceiver(mRingerModeChangeReceiver);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        // Settings are re-read on every input start, while the custom sound loads here only the
        // first time.
        super.onStartInputView(editorInfo, restarting);
        refreshPrefrences();
        refreshCustomSound(false);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPressKey(final int primaryCode, final int repeatCount, final boolean possibleSideEffect) {

        final RedrawKeyboardView keyboardView =
                getService().getKeyboardSwitcher().getMainKeyboardView();
        // No feedback at all while the keyboard view reports a dragging finger.
        if (keyboardView != null && keyboardView.isInDraggingFinger()) {
            return;
        }
        if (repeatCount > 0) {
            // -5 is the delete key code
            if (primaryCode == -5 && !getService().getInputLogic().mConnection.canDeleteCharacters()) {
                // No need to feedback while repeatedly deleting non-existent characters.
                return;
            }
            // Example: repeat counts 1, 3 and 5 give feedback, while 2, 4 and 6 return here,
            // halving feedback while a key is held.
            if (repeatCount % PERIOD_FOR_AUDIO_AND_HAPTIC_FEEDBACK_IN_KEY_REPEAT == 0) {
                return;
            }
        }

        // Vibration comes only on the initial press; repeats get sound only.
        if (repeatCount == 0) {
            performHapticFeedback(keyboardView);
        }

        performAudioFeedback(primaryCode);
    }

    @Override
    public void onPreferenceChanged(final int key) {
        // Only the four vibration and sound keys trigger a refresh; other preference changes are
        // ignored.
        switch (key) {
            case R.string.pref_key_vibration_enabled:
            case R.string.pref_key_vibration:
            case R.string.pref_key_sound_enabled:
            case R.string.pref_key_sound:
                refreshPrefrences();
                break;
        }
    }

    /**
     * Caches these values so onPressKey needs no preference lookups; the sound flag also depends
     * on the ringer mode.
     */
    private void refreshPrefrences() {
        final RedrawPreferences prefs = RedrawPreferences.getInstance();
        mVibrationEnabled = prefs.isVibrationEnabled();
        mVibrationDuration = prefs.getVibrationDuration();

        mSoundEnabled = reevaluateIfSoundIsOn();
        mSoundVolume = prefs.getSoundPercent();
    }

    private void performAudioFeedback(final int code) {
        if (mAudioManager == null) return;
        if (!mSoundEnabled) return;

        if (mCustomSoundId == null) {
            // Delete, return and space each get their own system effect; every other code uses the
            // standard click.
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            switch (code) {
                case -5: // delete key
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case '\n':
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case ' ':
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
            }

            mAudioManager.playSoundEffect(sound, mSoundVolume);
        } else {
            // Same volume for the left and right channels, priority 0, no loop and normal playback
            // rate 1.0.
            mSoundPool.play(mCustomSoundId, mSoundVolume, mSoundVolume, 0, 0, 1.0f);
        }
    }

    private void performHapticFeedback(final View viewToPerformHapticFeedbackOn) {
        if (!mVibrationEnabled) return;

        // Example: a duration of 30 vibrates for 30 ms, while -1 falls through to the view's
        // KEYBOARD_PRESS feedback, which ignores the system haptic setting.
        if (mVibrationDuration >= 0) {
            vibrate(mVibrationDuration);
            return;
        }

        if (viewToPerformHapticFeedbackOn != null) {
            viewToPerformHapticFeedbackOn.performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void refreshCustomSound(final boolean force) {
        // Without force, only the first call after creation loads a sound, because the dirty flag
        // is then cleared.
        if (mCustomSoundDirty || force) {
            // A default sound leaves the id null so the system effects are used. Otherwise the
            // file path is loaded into the pool with priority 1 and the returned id is stored.
            final SoundDescription soundDescription =
                    SoundManager.getInstance().getCurrentSound();

            // Loading happens again each time this is forced, such as when the sound changes.
            mCustomSoundId = soundDescription.isDefault() ? null :
                    mSoundPool.load(soundDescription.getPath(), 1);
            mCustomSoundDirty = false;
        }
    }

    private void vibrate(final long milliseconds) {
        if (mVibrator == null) {
            return;
        }
        mVibrator.vibrate(milliseconds);
    }

    private boolean reevaluateIfSoundIsOn() {
        // Sound plays only when the audio service exists, the preference is on and the ringer is
        // in normal mode, so silent and vibrate modes mute it.
        return mAudioManager != null &&
                RedrawPreferences.getInstance().isSoundEnabled() &&
                mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Re-checks only the sound flag; vibration settings do not change with the ringer mode here.
     */
    public void onRingerModeChanged() {
        mSoundEnabled = reevaluateIfSoundIsOn();
    }

    private SoundPool makeSoundPool() {
        // Before Lollipop, the older constructor is used: one stream at a time, the music stream
        // type and a sample-rate converter quality of 100.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            return new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        }

        // Limited to one stream at a time and tagged as sonification, so key sounds use the
        // assistance-sonification audio path.
        return new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .setMaxStreams(1)
                .build();
    }

    @Override
    public void onSoundChanged(final SoundDescription sound, final int prevSoundId) {
        // Any sound change forces a reload, even while no input view is showing.
        refreshCustomSound(true);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; each ringer-mode broadcast recomputes
     * whether sound is on.
     */
    private class RingerModeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                onRingerModeChanged();
            }
        }
    }
}
