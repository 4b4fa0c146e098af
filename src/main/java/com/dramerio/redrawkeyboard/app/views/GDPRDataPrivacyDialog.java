/*
 * Runs a full-screen dialog that lets the user delete their data, withdraw consent or download
 * their data, all keyed on an advertising id that arrives asynchronously from TmeAdvertisingId.
 * Delete and download send a POST with a JSON user_hash to a remote endpoint through OkHttp. The
 * callbacks run off the main thread, so UI changes go through mHandler or runOnUiThread. While a
 * request is in flight, showProgress hides the content and blocks cancelling; hideProgress undoes
 * this. A successful delete continues into withdrawConsent. That call opens GdprActivity and then
 * finishes the hosting activity.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.setup.GdprActivity;
import com.dramerio.tmelib.TmeAdvertisingId;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class GDPRDataPrivacyDialog extends Dialog {

    private final static transient String TAG = "GDPRPrivacy";
    private static final transient int SUCCESS = 200;
    private final static int TIME_OUT = 10;

    private ViewGroup mDataView;
    private ViewGroup mProgressView;
    /**
     * Used for strings, toasts, permissions and starting activities. It is null unless the context
     * or owner activity is an Activity, and every use after isActivitySafe is skipped in that
     * case.
     */
    private Activity activity;

    /**
     * Stays null until the TmeAdvertisingId listener delivers a value; until then, the buttons
     * take their no-id branches.
     */
    private String advertisingId;
    private Handler mHandler;
    private View mBack;

    /**
     * Kept in a field so hideProgress can reattach it after showProgress removed it.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public GDPRDataPrivacyDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Prefers the owner activity, if one is set, over the context given to the constructor.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity != null) {
            activity = ownerActivity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_data_privacy_dialog);

        mDataView = (ViewGroup) findViewById(R.id.scroll_view);
        mProgressView = (ViewGroup) findViewById(R.id.progress);
        mHandler = new Handler();

        TmeAdvertisingId.getInstance(getContext()).addListener(new TmeAdvertisingId.Listener() {
            @Override
            public void onAdvertisingId(String advertisingId) {
                GDPRDataPrivacyDialog.this.advertisingId = advertisingId;
            }
        });

        View deletePrivateData = findViewById(R.id.delete_private_data);
        if (deletePrivateData != null) {
            deletePrivateData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no id yet, delete only shows an error toast and sends nothing.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        deleteUserData(advertisingId);
                    } else {
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                    }
                }
            });
        }

        View withdrawConsent = findViewById(R.id.withdraw_consent);
        if (withdrawConsent != null) {
            withdrawConsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an id, withdrawing goes through a server delete, which then calls
                    // withdrawConsent on success. Without an id, it withdraws locally at once.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        deleteUserData(advertisingId);
                    } else {
                        withdrawConsent();
                    }
                }
            });
        }

        View downloadUserData = findViewById(R.id.download_data);
        if (downloadUserData != null) {
            downloadUserData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(advertisingId)) {
                        // On API 23 and above, storage permission is requested and the download
                        // does not run in this tap; the user must tap again after granting.
                        // Before R, writing to the public Downloads folder needs the write one.
                        final String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                                ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                                : Manifest.permission.READ_EXTERNAL_STORAGE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                ContextCompat.checkSelfPermission(activity,
                                        permission) == PackageManager.PERMISSION_DENIED) {
                            activity.requestPermissions(new String[]{permission},
                                    1002);
                        } else {
                            downloadUserData();
                        }
                    } else {
                        showToast(activity.getString(R.string.gdpr_download_data_error));
                    }
                }
            });
        }

        mBack = findViewById(R.id.back);
        if (mBack != null) {
            mBack.setOnClickListener(backListener);
        }
    }

    /**
     * Does nothing if the activity is gone. Otherwise it logs the event, clears the data-libs
     * flag, dismisses, and starts GdprActivity in a new task.
     */
    private void withdrawConsent() {
        if (!isActivitySafe(activity)) return;

        sendEvent("gdpr-withdraw", null);

        //Set shared prefs for withdraw consent
        RedrawPreferences.getInstance().setDataLibsInit(false);
        dismiss();
        Intent intent = new Intent(activity, GdprActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Finishes the old activity 50 ms after starting GdprActivity, and rechecks that it is
        // still alive at that point.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivitySafe(activity)) {
                    activity.finish();
                }
            }
        }, 50);
    }

    /**
     * Posts the id to the download endpoint. On 200, it takes the file name from the
     * Content-Disposition header and streams the body into the public Downloads folder. Each
     * outcome gets a toast and a gdpr-download event whose param names the result.
     */
    public void downloadUserData() {
        showProgress(R.string.gdpr_download_data_progress);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Each of connect, read and write gets its own 10-second limit.
        client.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = client.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Builds a body of the form {"user_hash":"<id>"} by plain string substitution.
        final String json = String.format("{\"user_hash\":\"%s\"}", advertisingId);
        Log.v(TAG, "deleteUserDataAndWithdrawConsent " + json);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("https://api.vendor.example/api/gdpr-user-download.php")
                .post(body)
                .build();

        // Captures the quoted value: for a header of filename="data.txt", group 1 is data.txt.
        final Pattern pattern = Pattern.compile("filename=\"([^\"]+)\"");

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Once the dialog is dismissed, results are dropped: no toast and no event.
                if (!isShowing()) {
                    return;
                }
                try {
                    hideProgress();
                    showToast(activity.getString(R.string.gdpr_download_data_error));
                    sendEvent("gdpr-download", e.toString());
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!isShowing()) {
                    return;
                }

                // This runs on an OkHttp thread; hideProgress posts its view changes to mHandler.
                hideProgress();

                try {
                    if (SUCCESS == response.code()) {
                        String data = response.headers().get("Content-Disposition");

                        Matcher matcher = pattern.matcher(data);
                        if (matcher.find()) {
                            String filename = matcher.group(1);

                            File path = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            path = path.getAbsoluteFile();
                            // getName keeps only the last path part: a/b.txt becomes b.txt. The
                            // parent check then rejects names such as .., whose canonical file
                            // resolves to the folder above Downloads; an IOException is thrown and
                            // lands in the catch below.
                            File file = new File(path, new File(filename).getName());
                            if (!path.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                                throw new IOException("Invalid file name: " + filename);
                            }

                            // Writes the whole response body to the file, replacing any file with
                            // the same name.
                            BufferedSink fileSink = Okio.buffer(Okio.sink(file));
                            fileSink.writeAll(response.body().source());
                            fileSink.close();

                            if (file.exists()) {
                                Log.v(TAG, "success " + file.length());

                                DownloadManager downloadManager = (DownloadManager) activity
                                        .getSystemService(Context.DOWNLOAD_SERVICE);
                                if (downloadManager != null) {
                                    // Registers the file with the system download list as
                                    // text/plain, made visible to the media scanner and with a
                                    // notification shown.
                                    downloadManager.addCompletedDownload(
                                            file.getName(),
                                            file.getName(),
                                            true,
                                            "text/plain",
                                            file.getAbsolutePath(),
                                            file.length(),
                                            true);
                                }
                                showToast(activity.getString(R.string.gdpr_download_data_success));
                                sendEvent("gdpr-download", null);
                            } else {
                                showToast(activity.getString(R.string.gdpr_delete_data_error));
                                sendEvent("gdpr-download", "save_file_error");
                            }

                        } else {
                            showToast(activity.getString(R.string.gdpr_download_data_error));
                            sendEvent("gdpr-download", "regex_matching_problem");
                        }
                    } else {
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                        sendEvent("gdpr-download", "code:" + response.code());
                    }
                } catch (Throwable e) {
                    try {
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                        sendEvent("gdpr-download", "code:" + e.toString());
                    } catch (Throwable e1) {
                    }
                }
            }
        });
    }

    /**
     * Posts the id to the delete endpoint. A 200 reports success and goes on to withdrawConsent;
     * any other code or a network failure shows an error and logs a gdpr-delete event with the
     * code or exception text.
     */
    private void deleteUserData(String advertisingId) {
        showProgress(R.string.gdpr_delete_data_progress);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        client.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = client.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final String json = String.format("{\"user_hash\":\"%s\"}", advertisingId);
        Log.v(TAG, "deleteUserData " + json);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("https://api.vendor.example/api/gdpr-user-delete.php")
                .post(body)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!isShowing()) {
                    return;
                }
                try {
                    hideProgress();
                    showToast(activity.getString(R.string.gdpr_delete_data_error));
                    sendEvent("gdpr-delete", e.toString());
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!isShowing()) {
                    return;
                }

                try {
                    hideProgress();
                    if (response.code() == SUCCESS) {
                        sendEvent("gdpr-delete", null);
                        showToast(activity.getString(R.string.gdpr_delete_data_success));
                        // This is called from the OkHttp callback thread.
                        withdrawConsent();
                    } else {
                        sendEvent("gdpr-delete", "code:" + response.code());
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Called from click handlers on the UI thread, so it changes the views directly. Turning off
     * cancel and removing the back listener keeps the dialog open until hideProgress runs.
     */
    private void showProgress(int textId) {
        if (!isActivitySafe(activity)) return;

        setCancelable(false);

        mDataView.setVisibility(View.GONE);

        TextView progressTextView = (TextView) findViewById(R.id.progress_text);
        progressTextView.setText(activity.getText(textId));

        mBack.setOnClickListener(null);
        mProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showProgress. It posts to mHandler because the network callbacks call it from a
     * background thread.
     */
    private void hideProgress() {
        if (!isActivitySafe(activity)) return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setCancelable(true);

                mBack.setOnClickListener(backListener);
                mDataView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses runOnUiThread because it is called from network callbacks as well as from clicks.
     */
    private void showToast(final String text) {
        if (!isActivitySafe(activity)) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns false for null or a finishing activity. From API 17, which added isDestroyed, it
     * also returns false for a destroyed activity.
     */
    private boolean isActivitySafe(Activity activity) {
        if (activity == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        } else if (activity.isFinishing()) {
            return false;
        }

        return true;
    }

    /**
     * With an action, it logs the category with a single param keyed by the category:
     * ("gdpr-delete", "code:500") gives the param gdpr-delete=code:500. With a null action, it
     * logs the bare event.
     */
    private void sendEvent(String category, @Nullable String action) {
        Bundle params = null;

        if (action != null) {
            params = new Bundle();
            params.putString(category, action);
        }

        if (params != null) {
            Analytics.getInstance().logEvent(category, params);
        } else {
            Analytics.getInstance().logEvent(category);
        }
    }
}
