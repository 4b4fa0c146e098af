/*
 * Shows a share dialog for one sticker and sends it to the app the user picks. onCreate reads the
 * PNG and GIF file extras and opens the dialog, whose adapter lists each exported activity that
 * accepts ACTION_SEND with an image type. The adapter keeps the labels and icons in one list and
 * the matching ResolveInfo in a second list at the same index. A tap builds a send intent limited
 * to that app's package, hands it to ImageSender with either the GIF or the PNG file, and finishes
 * the activity; cancelling the dialog finishes it too.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.ImageSender;

import java.util.ArrayList;
import java.util.List;

public class ShareStickerActivity extends AppCompatActivity {

    /**
     * Intent extras with the sticker file strings; a missing extra leaves the matching field null.
     */
    public static final String EXTRA_PNG = "extra_png";
    public static final String EXTRA_GIF = "extra_gif";

    private String pngFile;
    private String gifFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        pngFile = getIntent().getStringExtra(EXTRA_PNG);
        gifFile = getIntent().getStringExtra(EXTRA_GIF) ;

        startCustomShareDialog();
    }

    private void startCustomShareDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.generic_share_title))
                .adapter(new MyAdapter(this), null)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Without this, cancelling the dialog would leave this activity open with
                        // only its bare layout.
                        finish();
                    }
                })
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .build().show();
    }

    private class MyAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Filled only in the constructor, so the rows reflect the apps installed when the dialog
         * opened.
         */
        private List<Item> apps = new ArrayList<>();
        public Context context;
        private List<ResolveInfo> activities;

        public MyAdapter(Context context) {
            this.context = context;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");

            // Asks the package manager for every activity that can take an image ACTION_SEND, with
            // flags 0.
            List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, 0);
            // keep activities aligned with apps so positions match
            activities = new ArrayList<>();
            for (ResolveInfo app : resolved) {
                // Only exported activities can be started from another app, so others are left out
                // of both lists.
                if (app.activityInfo.exported) {
                    activities.add(app);
                    apps.add(new Item(app.loadLabel(context.getPackageManager()), app.loadIcon(context.getPackageManager())));
                }
            }

        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_chooser, parent, false);
            // The holder gets the adapter's context, which is this activity, for ImageSender to
            // use.
            return new ItemViewHolder(view, context);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Same index in both lists gives the row's label and icon and the activity it shares
            // to.
            holder.bind(apps.get(position), activities.get(position));
        }

        @Override
        public int getItemCount() {
            return apps != null ? apps.size() : 0;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private Context context;
        private ResolveInfo info;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            title = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);

            // The click listener is set once per holder; it reads info at click time, so after
            // rebinding it shares to the newly bound app.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        public void bind(Item item, ResolveInfo info) {
            this.info = info;
            title.setText(item.text);
            icon.setImageDrawable(item.image);
        }

        private void share() {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            // Limiting the intent to the chosen package sends it straight to that app instead of
            // opening the system chooser again.
            sendIntent.setPackage(info.activityInfo.packageName);

            // Only that one package gets the GIF file; every other app gets the PNG.
            if (info.activityInfo.packageName.equals("com.facebook.orca")) {
                // facebook messenger
                ImageSender.shareGif(context, sendIntent, gifFile);
            } else {
                ImageSender.sharePng(context, sendIntent, pngFile);
            }

            // Finishing right after handing the intent off closes this activity, with the dialog
            // on top.
            finish();
        }
    }

    /**
     * Label and icon loaded once per app in the adapter constructor, so binding does no
     * package-manager work.
     */
    private class Item {

        public CharSequence text;
        public Drawable image;

        public Item(CharSequence text, Drawable image) {
            this.text = text;
            this.image = image;
        }
    }
}
