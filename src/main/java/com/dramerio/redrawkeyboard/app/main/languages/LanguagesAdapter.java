/*
 * Shows the sorted language list as one RecyclerView with up to two section headers: an active
 * header at position 0 when the first sorted language is selected, and an available header either
 * at position 0 or right after the last selected language. The position math in getItemViewType,
 * getItemCount and getLanguagePositionFromRecyclerPosition assumes the sort order puts selected
 * languages before unselected ones. Tapping a row or its checkbox toggles selection through
 * LanguageManager, re-sorts the list in place and reports a remove plus an insert so the row moves
 * to its new section.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages {@link Language} list (recycler view).
 */
public class LanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor sorts the caller's list itself, and the click handlers sort it again in
     * place; update instead replaces it with a sorted copy.
     */
    private List<Language> mLanguages;

    private Activity mActivity;
    /**
     * Last error toast, kept so a new one appears only when the previous one is no longer on
     * screen.
     */
    private Toast mToast;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ELEMENT = 1;

    public LanguagesAdapter(Activity activity, List<Language> languages) {
        mActivity = activity;
        mLanguages = languages;
        Collections.sort(mLanguages);
    }

    private void showLangSelectedErrorToast(final Context context, int msgCode) {
        // While the previous toast's view is still shown, nothing happens, so repeated taps don't
        // stack messages.
        if (mToast == null || mToast.getView() == null || !mToast.getView().isShown()) {
            mToast = Toast.makeText(context, context.getString(msgCode), Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: two selected and three unselected languages give headers at 0 and 3, and rows
        // at 1, 2 and 4 to 6.
        boolean isSectionHeader = position == 0 || position == getSecondHeaderPosition();
        return isSectionHeader ? TYPE_HEADER : TYPE_ELEMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new LanguageViewHolderHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_header, parent, false));
        } else {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int itemPosition) {
        if (viewHolder instanceof LanguageViewHolderHeader) {
            LanguageViewHolderHeader holder = (LanguageViewHolderHeader) viewHolder;

            String activeTab = getInstalledHeader();
            String availableTab = getAvailableHeader();

            // When no language is selected only the available header exists, so position 0 gets
            // that title; the second header position is -1 unless both headers exist.
            if ((itemPosition == 0 && activeTab == null) || itemPosition == getSecondHeaderPosition()) {
                holder.title.setText(availableTab);
            } else {
                holder.title.setText(activeTab);
            }

            return;
        }

        if (!(viewHolder instanceof LanguageViewHolder)) {
            return;
        }

        final LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
        final int languagePositionFromRecyclerPosition = getLanguagePositionFromRecyclerPosition(itemPosition);
        final Language language = mLanguages.get(languagePositionFromRecyclerPosition);
        holder.textName.setText(language.getName());

        if (language.isSelected()) {
            holder.textName.setTypeface(null, Typeface.BOLD);
        } else {
            holder.textName.setTypeface(null, Typeface.NORMAL);
        }

        if (language.isDicAvailable()) {
            holder.dicAvailable.setText(mActivity.getResources().getString(R.string.language_dictionary_available));
        } else {
            holder.dicAvailable.setText(mActivity.getResources().getString(R.string.language_dictionary_unavailable));
        }

        holder.checked.setChecked(language.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick needs API 15, so on older devices tapping the row does nothing; the
                // box is flipped first so its listener sees the new state as if the box itself had
                // been tapped.
                if (Build.VERSION.SDK_INT >= 15) {
                    holder.checked.setChecked(!holder.checked.isChecked());
                    holder.checked.callOnClick();
                }
            }
        });

        holder.checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.checked.isChecked()) {
                    // Unchecking the only selected language is refused: the box is checked again
                    // and a toast is shown.
                    if (LanguageManager.getInstance().getSelectedLanguages().size() == 1) {

                        holder.checked.setChecked(true);
                        showLangSelectedErrorToast(mActivity, R.string.toast_language_selected_none);
                    } else {
                        language.toggleSelected();
                        LanguageManager.getInstance().setLanguageSelected(language,
                                language.isSelected());
                        // After re-sorting, the now unselected language sits below both headers,
                        // which must both exist here since one selected language remains, hence
                        // its list index plus 2.
                        Collections.sort(getLanguages());
                        int position = getLanguages().indexOf(language)+2;
                        // getAdapterPosition is read at click time because earlier moves may have
                        // shifted this row since it was bound.
                        notifyItemRemoved(viewHolder.getAdapterPosition());
                        notifyItemInserted(position);
                    }
                } else if (LanguageManager.getInstance().getSelectedLanguages().size() == 3) {

                    // don't allow selecting more than three languages
                    showLangSelectedErrorToast(mActivity, R.string.toast_language_selected_too_many);
                    holder.checked.setChecked(false);
                } else {
                    language.toggleSelected();
                    LanguageManager.getInstance().setLanguageSelected(language,
                            language.isSelected());
                    Collections.sort(getLanguages());
                    // A newly selected language sorts into the active section, which has only the
                    // header at position 0 above it, hence the offset of 1.
                    int newPosition = getLanguages().indexOf(language)+1;
                    notifyItemRemoved(viewHolder.getAdapterPosition());
                    notifyItemInserted(newPosition);
                }
            }
        });
    }

    public List<Language> getLanguages() {
        return mLanguages;
    }

    @Override
    public int getItemCount() {
        // Example: five languages with both headers give 7 items; a null list gives 0, and an
        // empty list gives 0 since both headers are then null.
        return mLanguages == null ? 0 : mLanguages.size() + (getInstalledHeader() == null ? 0 : 1) + (getAvailableHeader() == null ? 0 : 1);
    }

    private String getInstalledHeader() {
        // The first sorted language stands for the whole active section: if it isn't selected,
        // there is no active header.
        if (mLanguages == null || mLanguages.size() == 0 || !mLanguages.get(0).isSelected()) {
            return null;
        }
        return mActivity.getResources().getString(R.string.language_active);
    }

    private String getAvailableHeader() {
        if (mLanguages == null || mLanguages.size() == 0 || mLanguages.get(mLanguages.size() - 1).isSelected()) {
            return null;
        }
        return mActivity.getResources().getString(R.string.language_available);
    }

    private int getSecondHeaderPosition() {
        if (getInstalledHeader() == null || getAvailableHeader() == null) {
            return -1;
        }
        // Finds the boundary where a selected language is followed by an unselected one; -1
        // results when both headers exist but no such boundary is found.
        for (int i = 0; i < mLanguages.size() - 1; i++) {
            if (mLanguages.get(i).isSelected() && !mLanguages.get(i + 1).isSelected()) {
                return i + 1 + 1; // i + 1 = recycler position of the last active item (after the first header); the second header follows it
            }
        }
        return -1;
    }

    /**
     * @return real language position which exists in given data set
     */
    private int getLanguagePositionFromRecyclerPosition(int recyclerPosition) {
        // Example with two selected and three unselected: position 4 loses 1 for the available
        // header and 1 more for being at or past the second header at 3, giving index 2, the first
        // unselected language. With one header the second header position is -1, so exactly one is
        // subtracted either way. Results below 0 clamp to 0.
        int languagePosiiton = recyclerPosition;
        languagePosiiton -= getAvailableHeader() == null ? 0 : 1;
        languagePosiiton -= getInstalledHeader() != null && recyclerPosition >= getSecondHeaderPosition() ? 1 : 0;
        return languagePosiiton < 0 ? 0 : languagePosiiton;
    }

    public void update(List<Language> data) {
        // A null list becomes empty so nothing is shown; otherwise a sorted copy replaces the
        // list, leaving the caller's list in its own order.
        if (data == null) {
            mLanguages = new ArrayList<>();
        } else {
            mLanguages = new ArrayList<>(data);
            Collections.sort(mLanguages);
        }
        notifyDataSetChanged();
    }
}
