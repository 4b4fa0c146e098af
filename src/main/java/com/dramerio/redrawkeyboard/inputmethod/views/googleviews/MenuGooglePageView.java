/*
 * Menu page that shows Google Docs and Sheets from Drive in a grid or, depending on state, a
 * no-internet/error panel or a connect-to-Google panel. refresh picks the panel in priority order
 * and, when the Drive connection allows, asks GoogleApiHelper for documents, passing the inner
 * GoogleListener. That listener's callbacks store docs and sheets in separate lists, and
 * refreshRecyclerFiles merges them into the adapter; failures and sign-out route back to refresh.
 * The connect button puts sign-in behind an email consent dialog and then notifies registered
 * Listeners.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.model.File;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuGooglePageView extends FrameLayout {

    /**
     * Listeners are notified in the order they were added; adding the same one twice notifies it
     * twice.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>();
    /**
     * Docs and sheets are kept apart so each completion callback can replace its own half without
     * losing the other.
     */
    private final List<File> mGoogleDocs = new ArrayList<>();
    private final List<File> mGoogleSheets = new ArrayList<>();
    private final GoogleListener mGoogleListener = new GoogleListener();

    private RecyclerView mRecyclerView;

    private ViewGroup mNoInternetContainer;
    private RelativeLayout mSignOutLayout;
    private TextView mRetryButton;
    private TextView mNoInternetMessage;
    private ViewGroup mRequestAccessContainer;

    private GoogleFilesRecyclerAdapter mGoogleItemsAdapter;
    private ProgressWheel mProgressWheel;

    public MenuGooglePageView(Context context) {
        super(context);
        init(context);
    }

    public MenuGooglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void addListener(final Listener listener) {
        mListeners.add(listener);
    }

    public void setAppendLinkListener(AppendLinkListener listener) {
        // init always creates the adapter, so falling back to the recycler's adapter only matters
        // if the field is null.
        if (mGoogleItemsAdapter == null)
            mGoogleItemsAdapter = (GoogleFilesRecyclerAdapter) mRecyclerView.getAdapter();

        mGoogleItemsAdapter.setAppendLinkListener(listener);
    }

    public void setKeyboardTheme(final KeyboardThemeResources theme) {
        mProgressWheel.setBarColor(theme.colorPalette.accent);
        mNoInternetMessage.setTextColor(theme.colorPalette.textBackground);
    }

    public void refreshContents() {
        refresh(true, false);
    }

    /**
     * A new GridLayoutManager is built on each size change so the span count follows the current
     * orientation; the adapter is set again alongside it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int olw, int oldh) {
        super.onSizeChanged(w, h, olw, oldh);

        mRecyclerView.setLayoutManager(makeLayoutManager());
        mRecyclerView.setAdapter(mGoogleItemsAdapter);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_google_page, this);
        mProgressWheel = findViewById(R.id.progress_wheel);

        mNoInternetContainer = findViewById(R.id.no_internet_container);
        mNoInternetMessage = mNoInternetContainer.findViewById(R.id.connection_error_text);
        mRequestAccessContainer = findViewById(R.id.request_access_container);

        mRecyclerView = findViewById(R.id.recycler_view);

        mGoogleItemsAdapter = new GoogleFilesRecyclerAdapter();

        mRecyclerView.setAdapter(mGoogleItemsAdapter);

        mRetryButton = mNoInternetContainer.findViewById(R.id.button_retry);
        mRetryButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh(true, false);
                    }
                }
        );

        mSignOutLayout = mNoInternetContainer.findViewById(R.id.layout_sign_out);
        Button signOutButton = mNoInternetContainer.findViewById(R.id.sign_out_google);
        signOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleApiHelper.getInstance().signOutGoogleApi();
            }
        });
        Button switchAccountButton = mNoInternetContainer.findViewById(R.id.switch_account_google);
        switchAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleApiHelper.getInstance().switchGoogleAccount();
            }
        });

        Button connectGoogleButton = mRequestAccessContainer.findViewById(R.id.connectGoogle);
        connectGoogleButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without stored consent, the dialog is shown with click=true, and
                        // agreeing in it launches sign-in. The dialog method returns true whether
                        // it showed the dialog or opened the overlay-permission screen, so sign-in
                        // starts here only when it returned false after an exception.
                        if (!RedrawPreferences.getInstance().getEmailConsent()) {
                            boolean binder = showEmailConsentDialog(true);
                            if (!binder) {
                                GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                                for (Listener listener : mListeners) {
                                    listener.onSignInClicked();
                                }
                            }
                        } else {
                            GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                            for (Listener listener : mListeners) {
                                listener.onSignInClicked();
                            }
                        }
                    }
                }
        );
    }

    private RecyclerView.LayoutManager makeLayoutManager() {
        final Resources resources = getContext().getResources();

        final int orientation = resources.getConfiguration().orientation;

        // Landscape uses three columns and other orientations two; the span lookup gives the
        // footer every column so it fills its own row, e.g. 3 of 3 in landscape.
        final int spanCount = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mGoogleItemsAdapter.getItemViewType(position)
                        == GoogleFilesRecyclerAdapter.VIEW_TYPE_FOOTER
                        ? spanCount
                        : 1;
            }
        });
        return layoutManager;
    }


    /**
     * Branches are checked in order: no network wins over errorConnection, which wins over
     * tryToGetDocs. Callers pass these flags: refreshContents and retry pass (true, false), fetch
     * failures pass (false, true), and sign-out passes (false, false), which shows the connect
     * panel.
     */
    private void refresh(boolean tryToGetDocs, boolean errorConnection) {
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mRequestAccessContainer.setVisibility(GONE);
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.no_internet_msg));
            mProgressWheel.setVisibility(GONE);
            mSignOutLayout.setVisibility(GONE);
            mRetryButton.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
        } else if (errorConnection) {
            mRecyclerView.setVisibility(GONE);
            mRequestAccessContainer.setVisibility(GONE);
            mProgressWheel.setVisibility(GONE);
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.connection_error_msg));
            mSignOutLayout.setVisibility(GONE);
            mRetryButton.setVisibility(VISIBLE);
        } else {
            mNoInternetContainer.setVisibility(GONE);
            if (tryToGetDocs) {
                GoogleApiHelper apiHelper = GoogleApiHelper.getInstance();

                // Documents are requested only when Drive is connected and auto-reconnect is
                // allowed; otherwise the connect panel is shown. The progress wheel stays visible
                // until a completion callback hides it, or a failure leads to refresh hiding it.
                if (apiHelper.isDriveConnected() && apiHelper.shouldAutoReconnectGoogleApi()) {
                    mProgressWheel.setVisibility(VISIBLE);
                    mRequestAccessContainer.setVisibility(GONE);
                    mRecyclerView.setVisibility(VISIBLE);
                    GoogleApiHelper.getInstance().getGoogleDocs(mGoogleListener);
                } else {
                    mProgressWheel.setVisibility(GONE);
                    mRecyclerView.setVisibility(GONE);
                    mRequestAccessContainer.setVisibility(VISIBLE);
                }
            } else {
                mNoInternetContainer.setVisibility(GONE);
                mProgressWheel.setVisibility(GONE);
                mRecyclerView.setVisibility(GONE);
                mRequestAccessContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * On API 26 and later the dialog window uses TYPE_APPLICATION_OVERLAY, and earlier
     * TYPE_SYSTEM_ALERT. From API 23 such windows need the draw-over-apps permission, so without
     * it the settings page for this package is opened and no dialog appears. Returns true on
     * either path and false only when an exception was thrown and ignored.
     */
    public boolean showEmailConsentDialog(final boolean click) {
        try {
            final Dialog mDialog = new Dialog(getContext());
            if (Build.VERSION.SDK_INT >= 26) {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else {
                mDialog.setContentView(R.layout.dialog_email_consent_view);
                TextView info1 = mDialog.findViewById(R.id.gdpr_info);
                info1.setText(getContext().getString(R.string.gdpr_docs_consent));
                Button agree = mDialog.findViewById(R.id.btn_agree_consent);
                agree.setText(getContext().getString(R.string.gdpr_ok));
                agree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Consent is stored before acting, so later connect taps skip the dialog.
                        // With click=true, agreeing starts sign-in and notifies listeners; with
                        // click=false, it goes straight to loading documents.
                        mDialog.dismiss();
                        RedrawPreferences.getInstance().setEmailConsent(true);
                        if (click) {
                            GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                            for (Listener listener : mListeners) {
                                listener.onSignInClicked();
                            }
                        } else {
                            showConnectingLayout();
                        }
                    }
                });
                mDialog.show();
            }
            return true;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Shows the loading state and requests documents without rechecking the network or the Drive
     * connection, unlike refresh.
     */
    public void showConnectingLayout() {
        mProgressWheel.setVisibility(VISIBLE);
        mRequestAccessContainer.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);
        GoogleApiHelper.getInstance().getGoogleDocs(mGoogleListener);
    }

    /**
     * Builds a fresh list on each call, docs first and then sheets; setFiles also clears the grid
     * selection. Example: if docs arrive with 3 files before sheets, the grid shows 3 cards plus
     * the footer; when sheets with 2 files arrive later, it shows 5 plus the footer. An empty
     * result reuses the error panel as a no-files message with sign-out and switch-account buttons
     * and no retry.
     */
    private void refreshRecyclerFiles() {
        final GoogleFilesRecyclerAdapter googleFilesAdapter = (GoogleFilesRecyclerAdapter) mRecyclerView.getAdapter();
        List<File> listFiles = new ArrayList<>();
        listFiles.addAll(mGoogleDocs);
        listFiles.addAll(mGoogleSheets);
        googleFilesAdapter.setFiles(listFiles);
        if (listFiles.size() == 0) {
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(R.string.google_docs_no_files_text);
            mRetryButton.setVisibility(GONE);
            mSignOutLayout.setVisibility(VISIBLE);
        } else {
            mNoInternetContainer.setVisibility(GONE);
        }
    }

    /**
     * Notified after sign-in has been launched, either from the connect button or from agreeing in
     * the consent dialog.
     */
    public interface Listener {
        void onSignInClicked();
    }

    /**
     * Passes GoogleApiHelper results to this view. Each completion hides the progress wheel and
     * replaces only its own list before the two lists are merged again.
     */
    private class GoogleListener implements GoogleRequestsListener {

        @Override
        public void onGoogleDocsComplete(List<File> files) {
            mProgressWheel.setVisibility(GONE);
            mGoogleDocs.clear();
            mGoogleDocs.addAll(files);
            refreshRecyclerFiles();
        }

        @Override
        public void onGoogleSheetsComplete(List<File> files) {
            mProgressWheel.setVisibility(GONE);
            mGoogleSheets.clear();
            mGoogleSheets.addAll(files);
            refreshRecyclerFiles();
        }

        /**
         * Either failure shows the connection-error panel, and no fetch is retried automatically.
         */
        @Override
        public void onGoogleDocsFailed() {
            refresh(false, true);
        }

        @Override
        public void onGoogleSheetsFailed() {
            refresh(false, true);
        }

        /**
         * Signing out shows the connect panel; the stored file lists are not cleared.
         */
        @Override
        public void onSignOutDocs() {
            refresh(false, false);
        }

        @Override
        public void onTranslateTextComplete(String messageTranslated, String originalLanguage) {
        }

        @Override
        public void onTranslateTextComplete(List<String> messagesTranslated, String originalLanguage) {
        }

    }
}
