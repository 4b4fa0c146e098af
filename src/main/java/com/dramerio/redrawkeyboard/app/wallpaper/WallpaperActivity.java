/*
 * Shows one store wallpaper item passed in the intent, loads its preview with Picasso, and offers
 * a floating menu to set, download, like or share it. Set and download both go through
 * checkPurchased, which runs the action at once for an owned item or asks to spend coins first.
 * Download streams the image on a background DownloadTask into a public Pictures folder and then
 * registers it with the media store. Set downloads into a private temp.png, opens the uCrop
 * cropper, and on a successful crop result enqueues WallpaperSetService, which reads that same
 * temp.png. The downloadTask field keeps the latest task so onDestroy can cancel it.
 */
package com.dramerio.redrawkeyboard.app.wallpaper;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.SmallBang;
import com.dramerio.redrawkeyboard.app.main.BeforeShareDialog;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.StringUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardItem;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class WallpaperActivity extends TmeAppCompatActivity {


    /**
     * Passed to startActivityForResult in openCropper; onActivityResult starts wallpaper setting
     * only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_CROP = 121;
    /**
     * Request code of the storage permission prompt; onRequestPermissionsResult retries the
     * download only for this code.
     */
    public static final int PERMSSION_REQUEST_WRITE_STORAGE = 101;

    static {
        // Static initializer, so vector drawables from resources are enabled once when the class
        // loads, before any layout of this activity is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Intent extra key; onCreate expects a Parcelable StoreItemInfo stored under it.
     */
    public static final String WALLPAPER_ITEM_EXTRA = "wallpaper_item_extra";
    private StoreItemInfo item;
    private ImageView mImagePreview;
    private FloatingActionButton fabSet;
    private FloatingActionButton fabDownload;
    private FloatingActionButton fabLike;
    private FloatingActionButton fabShare;

    /**
     * Dimming layer shown together with progressBar by displayProgressBar while something loads.
     */
    private View mOverlay;

    private FloatingActionButton fam;

    private ProgressBar progressBar;

    private Toolbar mToolbar;

    private LinearLayout m_fabLayoutDwd;
    private LinearLayout m_fabLayoutSet;
    private LinearLayout m_fabLayoutShare;
    private LinearLayout m_fabLayoutLike;
    private TextView m_fabLikeLabel;
    private View m_fabBgLayout;
    /**
     * True while the mini buttons are expanded; showFABMenu and closeFABMenu check it so a
     * repeated call never rotates the main button twice, and onBackPressed uses it to close the
     * menu instead of leaving.
     */
    private boolean m_isFabMenuOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper);

        // Any exception from the orientation lock is only printed, and the activity goes on
        // without the lock.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Window.setStatusBarColor exists only from Lollipop on.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(Compat.getDrawable(this, R.drawable.ic_arrow_back));

        // Without a StoreItemInfo extra, onCreate returns with only the toolbar set up: item,
        // buttons and listeners stay unset, and displayProgressBar null-checks its views for this
        // reason.
        Parcelable parcelable = getIntent().getParcelableExtra(WALLPAPER_ITEM_EXTRA);
        if (!(parcelable instanceof StoreItemInfo)) {
            return;
        }
        item = (StoreItemInfo) parcelable;

        mImagePreview = (ImageView) findViewById(R.id.image_preview);

        fam = (FloatingActionButton) findViewById(R.id.fab_menu);
        fabSet = (FloatingActionButton) findViewById(R.id.fab_set_wallpaper);
        fabDownload = (FloatingActionButton) findViewById(R.id.fab_download_wallpaper);
        fabLike = (FloatingActionButton) findViewById(R.id.fab_like_wallpaper);
        fabShare = (FloatingActionButton) findViewById(R.id.fab_share_wallpaper);

        m_fabLayoutDwd = (LinearLayout) findViewById(R.id.fab_layout_dwd);
        m_fabLayoutSet = (LinearLayout) findViewById(R.id.fab_layout_set);
        m_fabLayoutLike = (LinearLayout) findViewById(R.id.fab_layout_like);
        m_fabLayoutShare = (LinearLayout) findViewById(R.id.fab_layout_share);

        m_fabLikeLabel = (TextView) findViewById(R.id.fab_like_wallpaper_label);

        // Background layer behind the open menu; a tap on it closes the menu.
        m_fabBgLayout = findViewById(R.id.fab_bg_Layout);
        m_fabBgLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                closeFABMenu();
            }
        });
        fam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_isFabMenuOpen)
                    showFABMenu();
                else
                    closeFABMenu();
            }
        });

        mOverlay = findViewById(R.id.overlay);
        progressBar  = (ProgressBar) findViewById(R.id.progress_loading_bar);

        fabSet.setOnClickListener(mListenerApply);
        fabDownload.setOnClickListener(mListenerDownload);
        fabLike.setOnClickListener(mListenerLike);
        fabShare.setOnClickListener(mListenerShare);

        updateLikeUI();

        // The progress overlay stays up until Picasso reports success or error.
        loadPreview(item.path);
    }

    /**
     * Makes the four mini rows visible, then slides each up by its own dimension, share lowest and
     * set highest, while the main button turns by 90 degrees.
     */
    private void showFABMenu(){
        if (!m_isFabMenuOpen) {
            m_isFabMenuOpen = true;
            m_fabBgLayout.setVisibility(View.VISIBLE);

            m_fabLayoutLike.setVisibility(View.VISIBLE);
            m_fabLayoutShare.setVisibility(View.VISIBLE);
            m_fabLayoutSet.setVisibility(View.VISIBLE);
            m_fabLayoutDwd.setVisibility(View.VISIBLE);
            fam.animate().rotationBy(90);

            m_fabLayoutShare.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_first_y));
            m_fabLayoutLike.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_second_y));
            m_fabLayoutDwd.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_third_y));
            m_fabLayoutSet.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_fourth_y));

        }
    }

    /**
     * Slides all rows back to zero and turns the main button back; the rows are hidden only when
     * the share animation ends, so they stay visible while moving.
     */
    private void closeFABMenu(){
        if (m_isFabMenuOpen) {
            m_isFabMenuOpen = false;
            m_fabBgLayout.setVisibility(View.GONE);
            fam.animate().rotationBy(-90);
            m_fabLayoutDwd.animate().translationY(0);
            m_fabLayoutSet.animate().translationY(0);
            m_fabLayoutLike.animate().translationY(0);
            // A listener set on a view's animator stays for its later animations too, including
            // the next opening one.
            m_fabLayoutShare.animate().translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Since the listener also fires after a reopening animation, hiding happens
                    // only if the menu is still closed.
                    if (!m_isFabMenuOpen) {
                        m_fabLayoutDwd.setVisibility(View.GONE);
                        m_fabLayoutSet.setVisibility(View.GONE);
                        m_fabLayoutShare.setVisibility(View.GONE);
                        m_fabLayoutLike.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (downloadTask != null) {
            // cancel(true) interrupts the worker; doInBackground also checks isCancelled per
            // chunk, and onCancelled releases the wake lock.
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop leaves the wallpaper unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CROP) {
            Intent wallpaperSetServiceIntent = new Intent(this, WallpaperSetService.class);
            // Forwards the cropper's scroll flag, defaulting to true when the result intent lacks
            // it.
            wallpaperSetServiceIntent.putExtra("com.yalantis.ucrop.WallpaperScroll", data
                    .getBooleanExtra("com.yalantis.ucrop.WallpaperScroll", true));
            WallpaperSetService.enqueueWork(this, wallpaperSetServiceIntent);
        }
    }

    /** Runs the download or set action if the item is owned, otherwise offers to buy it first. */
    void checkPurchased(final boolean download) {
        if (CashierManager.getInstance().isItemPurchased(item.id)) {
            if (download)
                handleClickDownload();
            else
                handleClickWallpaperSet();
        } else if (CashierManager.getInstance().hasEnoughCoins(item)) {
            String text = getResources().getString(R.string.store_purchase_wallpaper_confirmation_format_start);

            VisualUtils.showDialogConfirmPurchase(this, R.layout.purchase_text_view, item.cost, text, new Runnable() {
                @Override
                public void run() {
                    // user confirmed to buy the item
                    if (CashierManager.getInstance().purchase(item)) {
                        if (download)
                            handleClickDownload();
                        else
                            handleClickWallpaperSet();
                    } // else purchase failed
                }
            });
        } else {
            // not enough coins
            VisualUtils.showDialogNotEnoughCoins(this);
        }
    }

    /**
     * Returns true when write access is granted; otherwise starts the system prompt and returns
     * false, and onRequestPermissionsResult calls handleClickDownload again if the user grants it.
     */
    boolean hasPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMSSION_REQUEST_WRITE_STORAGE);    //请求权限
            return false;
        }
        return true;
    }

    /**
     * Latest task, from download or set; a new one replaces the reference, and onDestroy cancels
     * whichever was started last.
     */
    private DownloadTask downloadTask ;
    void handleClickDownload() {
        if (!hasPermission()) {
            return ;
        }
        // The public copy keeps the item's own file name; without one nothing is downloaded.
        String fileName = StringUtils.getFileName(item.path);
        if (fileName == null) {
            return ;
        }
        File dataDir  = Environment.getExternalStorageDirectory();
        // For example, with external storage at /storage/emulated/0 this gives
        // /storage/emulated/0/Pictures/RedrawWallpapers.
        String directoryPath = dataDir.getPath() + "/Pictures" + "/" + "RedrawWallpapers";
        downloadTask = new DownloadTask(this, directoryPath, fileName);
        // Runs on the thread pool so it can overlap other AsyncTasks, unlike downloadAndCrop,
        // which uses execute() and the serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.path);
    }

    /**
     * Creates an empty temp.png in the private files directory if absent; a failure is only
     * printed, and downloadAndCrop then writes the image into that path.
     */
    private void handleClickWallpaperSet() {
        String directoryPath = getFilesDir().getPath();
        String fileName = "/temp.png";

        File file = new File(directoryPath + fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        downloadAndCrop();
    }

    private void downloadAndCrop() {
        // The name is only checked for null; the target is always temp.png, the file
        // WallpaperSetService reads.
        String fileName = StringUtils.getFileName(item.path);
        if (fileName == null) {
            return ;
        }
        String directoryPath = getFilesDir().getPath();
        // File(dir, "/temp.png") resolves to temp.png inside dir, despite the leading slash.
        downloadTask = new DownloadTask(this, directoryPath, "/temp.png");
        downloadTask.setOpenCropper(true);
        downloadTask.execute(item.path);
    }

    // Opens the uCrop cropper, writing the result to the given file
    private void openCropper(File file) {
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorAccent));
        options.setToolbarTitle(getString(R.string.activity_ucrop_wallpaper_title));
        options.setFreeStyleCropEnabled(true);
        options.setAllowedGestures(1, 3, 1);

        // The crop source is item.path parsed as a URI and the output is the downloaded file, so
        // the cropped image overwrites temp.png, capped at 1920 by 1920 pixels.
        startActivityForResult(UCrop.of(Uri.parse(item.path), Uri.fromFile(file))
                .withMaxResultSize(1920, 1920)
                .withOptions(options)
                .withScope(1)
                .getIntent(this), REQUEST_CODE_CROP);
    }

    private void loadPreview(String url) {
        displayProgressBar(true);
        // fit() sizes to the ImageView's measured bounds and centerCrop fills it; both callbacks
        // hide the overlay, so a failed load just leaves the view empty.
        Picasso.get().load(url)
                .fit()
                .centerCrop()
                .into(mImagePreview, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        displayProgressBar(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        displayProgressBar(false);
                    }
                });
    }

    /**
     * Before Q the new media row points at the existing file through DATA; from Q on it gets a
     * relative folder and the bytes are copied into the row's stream. Returns the row's URI, or
     * null when insert fails or the copy fails.
     */
    public Uri addImageToGallery(File filepath)
    {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, "redraw");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "redraw");
        values.put(MediaStore.Images.Media.DESCRIPTION, "");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // From Q on the media store refuses DATA: the row names its folder and gets the bytes itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            values.put(MediaStore.Images.ImageColumns.DATA, filepath.toString());
        else
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + filepath.getParentFile().getName());

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                Files.copy(filepath.toPath(), out);
            } catch (IOException e) {
                Log.e("WallpaperActivity", "could not copy image to gallery", e);
                // The empty row is deleted so the gallery does not list an image without content.
                getContentResolver().delete(uri, null, null);
                return null;
            }
        }
        return uri;
    }

    /**
     * Streams one URL into dir/fileName while holding a partial wake lock; the result is the
     * written File, or null on any error, non-200 status or cancel. On success it either opens the
     * cropper or adds the file to the gallery, depending on openCropper.
     */
    private class DownloadTask extends AsyncTask<String, Integer, File> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private File dir;
        private String fileName;
        private boolean openCropper = false;

        public DownloadTask(Context context, String directoryPath, String fileName) {
            this.context = context;
            this.fileName = fileName;
            // The directory is made on the calling thread; mkdirs' result is only logged, and if
            // it failed, opening the output stream throws and the task returns null.
            this.dir = new File(directoryPath);
            if (!dir.exists()) {
                boolean isDirectoryCreated= dir.mkdirs();
                Log.d("dir","mkdirs() returned "+isDirectoryCreated);
            }
        }

        public void setOpenCropper(boolean openCropper) {
            this.openCropper = openCropper;
        }

        @Override
        protected File doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File file = null;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                // this will be useful to display download percentage
                // might be -1: server didn't report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                file = new File(dir, fileName);
                output = new FileOutputStream(file);

                // Copies in 1 KB chunks until read returns -1.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task has been cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow; for 512000 of 1024000
                    // bytes, progress is 51200000 / 1024000 = 50.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Partial lock keeps the CPU running with the screen off; the tag is this task's class
            // name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... result) {
            // Published progress reaches only the base method, so no view shows it.
            super.onProgressUpdate(result);
        }

        @Override
        protected void onCancelled(File result) {
            // onPostExecute is skipped for a cancelled task, so release the CPU lock here
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // Released unconditionally because onPreExecute always acquired it; cancelled tasks
            // release it in onCancelled instead.
            mWakeLock.release();
            if (result != null) {
                Toast.makeText(context, R.string.wallpaper_activity_download_success, Toast.LENGTH_SHORT).show();
                if (openCropper) {
                    openCropper(result);
                } else {
                    //目前是先存入本地，再添加一条图片到系统媒体
                    addImageToGallery(new File(dir, fileName));
                }
            } else
                Toast.makeText(context, R.string.wallpaper_activity_download_failure, Toast.LENGTH_LONG).show();
        }
    }

    /** ClickListener for set button. The whole set process is impl by handleClickWallpaperSet. */
    private OnClickListener mListenerApply = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The purchase or download flow starts first, then the menu closes.
            checkPurchased(false);
            closeFABMenu();
        }
    };

    private OnClickListener mListenerDownload = new OnClickListener() {
        @Override
        public void onClick(View view) {
            checkPurchased(true);
            closeFABMenu();
        }
    };

    /**
     * The label text changes only on Oreo and newer; the icon switches on every version.
     */
    private void updateLikeUI() {
        if (item.isLiked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                m_fabLikeLabel.setText(getResources().getString(R.string.apply_wallpaper_fab_unlike));

            fabLike.setImageResource(R.drawable.ic_wallpaper_favorites);
        } else {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                m_fabLikeLabel.setText(getResources().getString(R.string.apply_wallpaper_fab_like));

            fabLike.setImageResource(R.drawable.ic_wallpaper_favorite_border);
        }
    }

    private OnClickListener mListenerLike = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final int color = Compat.getColor(WallpaperActivity.this, R.color.redraw_color_orange);
            // The item's flag is flipped before redrawing, so the icon and label show the new
            // state at once.
            item.reverseLike();
            updateLikeUI();
            FavoritesManager.getInstance().toggleItemLike(item);
            // Bursts from the like button in orange, the same color passed twice.
            SmallBang mSmallBang = SmallBang.attach2Window(WallpaperActivity.this);
            mSmallBang.setColors(new int[]{color, color});
            mSmallBang.bang(fabLike, null);
            closeFABMenu();
        }
    };

    private OnClickListener mListenerShare = new OnClickListener() {
        @Override
        public void onClick(View view) {
            BeforeShareDialog beforeShareDialog = new BeforeShareDialog();
            beforeShareDialog.show(
                    getSupportFragmentManager(),
                    null
            );
            closeFABMenu();
        }
    };

    /**
     * Does nothing if onCreate returned before finding the overlay and progress bar.
     */
    public void displayProgressBar(boolean display) {
        if (mOverlay != null && progressBar != null) {
            if (display) {
                mOverlay.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                mOverlay.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed(){
        if(m_isFabMenuOpen){
            closeFABMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a denial does nothing and the download is not retried.
        if (requestCode == PERMSSION_REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //申请成功

                handleClickDownload();

            }
        }
    }

    /**
     * Shows the overlay while the reward ad loads through the base class's loadReward; onReady
     * hides it and plays the video, either failure callback hides it and shows a no-video dialog,
     * and onRewarded credits the watch-video reward through CashierManager.
     */
    public void displayRewardVideo(String location) {

        displayProgressBar(true);
        TmeRewardConfig config = new TmeRewardConfig()
                .setLocation(location)
                .setCallback(new TMERewardCallback() {
                    @Override
                    public void onReady(TMEReward reward) {
                        displayProgressBar(false);
                        // when video is ready, we show it to the user
                        reward.show();
                    }

                    @Override
                    public void onProviderFailed(String status, TMEAdsException e) {
                        displayProgressBar(false);
                        VisualUtils.showDialogNoVideoRewardAvailable(WallpaperActivity.this);
                    }

                    @Override
                    public void onFailed(TMEAdsException e) {
                        displayProgressBar(false);
                        VisualUtils.showDialogNoVideoRewardAvailable(WallpaperActivity.this);
                    }

                    @Override
                    public void onVideoStarted(TMEReward reward) {
                    }

                    @Override
                    public void onVideoAdClosed(TMEReward reward) {
                    }

                    @Override
                    public void onRewarded(TMERewardItem tmeRewardItem) {
                        // here we give the reward to the user
                        CashierManager.getInstance().claimReward(RewardModel.SKU_WATCH_VIDEO);
                    }
                });
        loadReward(config);
    }
}
