/*
 * Binds a list of Drive files to a grid of cards, followed by one footer row with sign-out and
 * account-switch buttons. setFiles swaps the list and clears the selection. getItemCount and
 * getItemViewType place the footer at the index equal to the file count, and onBindViewHolder
 * casts the holder according to that type. Tapping a card moves a highlight overlay through two
 * position fields, the open button starts a view intent, and the send button hands the file's web
 * content link to the AppendLinkListener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.model.File;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

import java.util.List;

public class GoogleFilesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; the footer type marks the single trailing row, and layout managers can
     * query it through getItemViewType.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    /**
     * Position whose overlay is shown, or -1 for none; mLastSelectedPostion holds the previously
     * selected position, which forces that row's overlay off.
     */
    private int mCurrentSelectedPosition;
    private int mLastSelectedPostion;

    private List<File> mFiles;
    private AppendLinkListener mAppendLinkListener;

    public void setAppendLinkListener(AppendLinkListener listener) {
        mAppendLinkListener = listener;
    }

    /**
     * Keeps the list by reference and resets both selection positions to -1, since old positions
     * may not match the new list; notifyDataSetChanged rebinds every row.
     */
    public void setFiles(List<File> files) {
        mFiles = files;
        mCurrentSelectedPosition = -1;
        mLastSelectedPostion = -1;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The footer gets its own layout and holder; every other view type gets a file card.
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kbd_google_signout_layout, parent, false);
            return new FooterViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_item_layout, parent, false);

        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            final File fileItem = mFiles.get(position);

            String thumbnailUrl = fileItem.getThumbnailLink();

            // Only links ending in "s220" are rewritten: the last three characters are cut, "820"
            // is appended, and then the stored access token is added as a query parameter, so
            // "...=s220" becomes "...=s820&access_token=<token>". Other or null links load
            // nothing.
            if (thumbnailUrl != null && thumbnailUrl.endsWith("s220")) {
                thumbnailUrl = thumbnailUrl.substring(0, thumbnailUrl.length() - 3);
                thumbnailUrl = thumbnailUrl + "820";
                thumbnailUrl = thumbnailUrl + "&access_token=" + RedrawPreferences.getInstance().getAccessToken();
                Picasso.get().load(Uri.parse(thumbnailUrl)).into(fileHolder.filePreview);
            } else {
                // Holders are recycled, so cancelling and clearing keep an earlier load for
                // another file from landing on or staying on this card.
                Picasso.get().cancelRequest(fileHolder.filePreview);
                fileHolder.filePreview.setImageDrawable(null);
            }

            // The overlay is shown for the current selection and then turned off again if this
            // position is also the last selection, so tapping a selected card a second time hides
            // its overlay, because both fields then hold that position.
            if (mCurrentSelectedPosition == position)
                fileHolder.viewOverlay.setVisibility(View.VISIBLE);
            else
                fileHolder.viewOverlay.setVisibility(View.GONE);

            if (mLastSelectedPostion == position)
                fileHolder.viewOverlay.setVisibility(View.GONE);

            fileHolder.fileName.setText(fileItem.getName());

            // Example: with card 2 selected, tapping card 5 sets last=2 and current=5, and the two
            // notifyItemChanged calls rebind just those rows, so card 2 loses the overlay and card
            // 5 gains it. The position used is the one captured at this bind.
            fileHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastSelectedPostion = mCurrentSelectedPosition;
                    mCurrentSelectedPosition = position;

                    notifyItemChanged(mLastSelectedPostion);
                    notifyItemChanged(mCurrentSelectedPosition);
                }
            });

            fileHolder.itemOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileExternally(holder.itemView.getContext(), fileItem);
                }
            });

            fileHolder.itemSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent when no listener has been set.
                    if (mAppendLinkListener != null) mAppendLinkListener.appendText(fileItem.getWebContentLink());
                }
            });

        } else {
            // Footer buttons call the GoogleApiHelper singleton directly, with no callback into
            // this adapter.
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;

            footerHolder.switchAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleApiHelper.getInstance().switchGoogleAccount();
                }
            });

            footerHolder.signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleApiHelper.getInstance().signOutGoogleApi();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so the footer appears only alongside at least one
        // file; otherwise there is one extra row, e.g. 4 files give 5 rows with the footer at
        // index 4.
        if (mFiles == null)
            return 0;

        if (mFiles.size() == 0)
            return 0;

        return mFiles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Expects mFiles to be set; the index equal to its size is the footer.
        if (position == mFiles.size())
            return VIEW_TYPE_FOOTER;

        return VIEW_TYPE_NORMAL;
    }


    /**
     * Uses the file's web view link when present, and otherwise builds a Docs URL from the file
     * id. FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
     * Any exception from startActivity, such as no app handling the URI, is printed and swallowed.
     */
    void openFileExternally(Context context, File fileItem) {
        String url = "https://docs.google.com/file/d/" + fileItem.getId();

        Uri uri = Uri.parse(fileItem.getWebViewLink() != null ? fileItem.getWebViewLink() : url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the card's child views once per holder, so binding does no lookups.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView filePreview;
        public LinearLayout viewOverlay;
        public ImageButton itemOpenButton;
        public ImageButton itemSendButton;
        public View layoutDetail;
        public CardView card;
        public TextView fileName;

        public FileViewHolder(View itemView) {
            super(itemView);

            filePreview = itemView.findViewById(R.id.file_preview);
            viewOverlay = itemView.findViewById(R.id.item_overlay);
            itemOpenButton = itemView.findViewById(R.id.open_item_button);
            itemSendButton = itemView.findViewById(R.id.send_item_button);
            layoutDetail = itemView.findViewById(R.id.layout_detail);

            fileName = itemView.findViewById(R.id.file_name);

            card = itemView.findViewById(R.id.card);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public Button signOutButton;
        public Button switchAccountButton;

        public FooterViewHolder(View itemView) {
            super(itemView);

            signOutButton = itemView.findViewById(R.id.sign_out_google);
            switchAccountButton = itemView.findViewById(R.id.switch_account_google);
        }
    }

}
