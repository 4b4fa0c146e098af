/*
 * Shows a stored fraction between 0 and 1 as a seek bar running 0 to 100, with an optional
 * checkbox that turns the bar on and off. The fraction is kept under the preference's own key, and
 * the checkbox state under a second key taken from XML. init reads the XML attributes when the
 * object is built, and onGetDefaultValue and onSetInitialValue set mProgress. onBindViewHolder
 * then reloads the checkbox state, wires up the row, checkbox and seek bar, and saves the fraction
 * when the user releases the thumb.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.MathUtils;

public class SeekBarPreference extends Preference
{
    Context context;
    /**
     * Current checkbox state, which also decides whether the seek bar accepts input. It is written
     * back under mEnabledKey when a key exists.
     */
    private boolean mEnabled;
    private boolean mEnabledDefault;
    private boolean mShowCheckbox;
    private String mEnabledKey;
    /**
     * A fraction in [0, 1]. Every assignment clamps it.
     */
    private float mProgress;

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        // Reloaded on every bind so a value changed elsewhere shows up. With no key, each bind
        // resets it to mEnabledDefault, so a toggle lasts only until the next bind.
        if (mEnabledKey != null)
            persistEnabled(getSharedPreferences().getBoolean(mEnabledKey, mEnabledDefault));
        else
            persistEnabled(mEnabledDefault);


        ((TextView) holder.findViewById(R.id.title)).setText(getTitle());
        ((TextView) holder.findViewById(R.id.summary)).setText(getSummary());

        final CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
        final SeekBar seekBar = holder.itemView.findViewById(R.id.seekbar);

        // Only the row takes clicks. The checkbox is not clickable, so a tap on it reaches the row
        // listener below.
        holder.itemView.setClickable(mShowCheckbox);
        checkBox.setClickable(false);

        checkBox.setVisibility(mShowCheckbox ? View.VISIBLE : View.GONE);
        checkBox.setChecked(mEnabled);

        seekBar.setEnabled(mEnabled);
        seekBar.setMax(100);
        // Example: mProgress 0.35 becomes progress 35 of 100.
        seekBar.setProgress((int) (mProgress * seekBar.getMax()));

        if (mShowCheckbox)
        {
            checkBox.setChecked(mEnabled);

            // Flips and saves the flag first, then brings the checkbox and seek bar in line with
            // it.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    persistEnabled(!mEnabled);
                    checkBox.setChecked(mEnabled);
                    seekBar.setEnabled(mEnabled);
                }
            });
        }

        // Progress is saved only when the thumb is released. Dragging alone writes nothing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar slider, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar slider)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar slider)
            {
                // Example: progress 70 of max 100 gives 0.7.
                persistFloat(MathUtils.clamp((float) slider.getProgress() / slider.getMax(), 0, 1));
                // Reads the saved value back so mProgress matches storage. It falls back to 0.5 if
                // nothing was saved.
                mProgress = MathUtils.clamp(getPersistedFloat(0.5f), 0, 1);
            }
        });
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // Uses 0.5 when the attribute is missing and clamps out-of-range values, so 1.4 becomes 1.
        return MathUtils.clamp(a.getFloat(index, 0.5f), 0, 1);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        // On restore the saved float is used, with 0.5 if none exists. Otherwise the clamped
        // default is both kept in mProgress and saved.
        if (restorePersistedValue)
            mProgress = MathUtils.clamp(getPersistedFloat(0.5f), 0, 1);
        else
            persistFloat(mProgress = MathUtils.clamp((float) defaultValue, 0, 1));
    }

    private void persistEnabled(boolean enabled)
    {
        mEnabled = enabled;

        // Without a key the state lives only in mEnabled.
        if (mEnabledKey != null)
            getSharedPreferences().edit().putBoolean(mEnabledKey, mEnabled).apply();
    }

    private void init(Context context, AttributeSet attrs)
    {
        // The layout must contain the title, summary, checkbox and seekbar ids looked up in
        // onBindViewHolder.
        setLayoutResource(R.layout.preference_seekbar);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);

        // Styleable indices: 7 = show checkbox, 3 = default checked state, 4 = checked state preference key
        mShowCheckbox = a.getBoolean(7, true);

        // With the checkbox hidden, the bar is always enabled and no key is read.
        if (mShowCheckbox)
        {
            mEnabledDefault = a.getBoolean(3, true);
            mEnabledKey = a.getString(4);
        }
        else
        {
            mEnabledDefault = true;
            mEnabledKey = null;
        }

        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();
    }
}
