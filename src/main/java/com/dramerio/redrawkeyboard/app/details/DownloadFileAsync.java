/*
 * Downloads a store item's zip archive on a background thread, unpacks it into a per-kind folder
 * under the app's files directory, and reports progress and the outcome to a DetailsActivity.
 * doInBackground derives the archive name from the URL, then calls downloadArchive and then unzip,
 * and deletes the archive when both succeed. onPostExecute or onCancelled then finish the work on
 * the main thread. Subclasses supply the folder name, the success action, the notification and the
 * removal from their task registry. The activity, context and item live in fields that
 * updateDownloader can rebind while a download runs and that onCancelled clears.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Only the first URL parameter is read, progress values are percentages passed as strings, and the
 * result tells whether both the download and the unzip succeeded.
 */
public abstract class DownloadFileAsync extends AsyncTask<String, String, Boolean> {

    public static final String TAG = DownloadFileAsync.class.getName();

    private DetailsActivity mActivity;
    private StoreItemInfo mItem;
    /**
     * Expected archive size in bytes, used as the divisor for progress percentages.
     */
    private long mSize;

    /**
     * Set before the download starts so cleanup can delete a partial file; doInBackground unzips
     * from it and then deletes it.
     */
    private String mDownloadedFilePath;

    protected Context mContext;

    /**
     * Subclasses read this to decide whether to notify; it starts true and changes only through
     * setActivityVisible.
     */
    protected boolean mActivityVisible = true;

    public DownloadFileAsync(DetailsActivity activity, StoreItemInfo item) {
        mContext = activity.getBaseContext();
        mActivity = activity;
        mItem = item;
        // The 1024L literal makes the multiplication use long, so large item sizes do not overflow
        // int.
        mSize = item.size * 1024L;
    }

    /**
     * Rebinds a running task to a recreated activity and a refreshed item. The call is ignored
     * when the task already holds an item with a different id; once onCancelled has cleared mItem,
     * any item is accepted.
     */
    public void updateDownloader(DetailsActivity activity, StoreItemInfo item) {
        if (mItem != null && mItem.id != item.id) {
            return;
        }
        mActivity = activity;
        mContext = activity.getBaseContext();
        mItem = item;
    }

    @Override
    protected Boolean doInBackground(String... aurl) {
        String[] downloadUrlParts = aurl[0].split("/");
        // The second-to-last path segment names the archive: a URL ending in /abc/download saves
        // abc.zip in the files directory. A URL with fewer than two segments throws here.
        String fileName = downloadUrlParts[downloadUrlParts.length - 2] + ".zip";

        // download the file
        if (!downloadArchive(aurl[0], fileName)) {
            return false;
        }

        // Everything before the first dot becomes the extraction folder, so abc.zip unpacks into
        // files/<download folder>/abc/.
        String unzipFileName = fileName.split("\\.")[0];

        // unzip the downloaded file
        if (!unzip(mDownloadedFilePath, mContext.getFilesDir() + "/" + getDownloadFolder() + "/" + unzipFileName + "/")) {
            return false;
        }

        // This is reached only when both steps succeeded, so the archive is no longer needed once
        // it has been extracted.
        String mDownloadFilePath = mDownloadedFilePath;
        if(mDownloadFilePath != null){
            new File(mDownloadFilePath).delete();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls onCancelled instead of this method after a cancel, so this check is a
        // second guard against running success or error handling for a cancelled task.
        if(isCancelled()){
            return;
        }

        // The task leaves the subclass registry first, so a lookup by item id no longer finds it,
        // whatever the outcome.
        removeTask();

        if(result) {
            if(mActivity != null){
                showNotification();
                mActivity.finishDownload();
            }


            // The final 100 is sent here rather than from the download loop, because
            // onProgressUpdate drops 100 values published during the download.
            finishWithSuccess();
            mItem.isPurchased = true;
            mActivity.onDownloadProgressUpdate(100);
        }else{
            // A failed download or unzip removes the archive and the item's folder; the error
            // state can be set twice, once inside cleanup and once below.
            cleanupAllFilesOnError();
            if(mActivity != null) {
                mActivity.setNetworkErrorState();
            }
        }
    }

    protected abstract void finishWithSuccess();

    protected abstract void showNotification();

    protected abstract String getDownloadFolder();

    protected abstract void removeTask();

    @Override
    protected void onProgressUpdate(String... progress) {
        // A published value of 100 is ignored, so the bar reaches 100 only through onPostExecute,
        // after the unzip has also finished.
        if(Integer.parseInt(progress[0]) == 100){
            return;
        }
        mActivity.onDownloadProgressUpdate(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);

        // This runs on the main thread after a cancel; downloadArchive and unzip poll isCancelled
        // and return false, which leaves partial files for the cleanup below.
        removeTask();

        if(mActivity != null) {
            mActivity.cancelDownload();
        }

        cleanupAllFilesOnError();

        // Dropping the references keeps the task from holding the activity; afterwards
        // updateDownloader accepts any item.
        mItem = null;
        mActivity = null;
    }

    /**
     * Streams the URL into mDownloadedFilePath in 1 KB chunks and publishes the running percentage
     * after each chunk. It returns false on a malformed URL, on any IOException or on
     * cancellation; in each case the partial file stays on disk for cleanupAllFilesOnError.
     */
    public boolean downloadArchive(String downloadUrl, String fileName) {
        URL url;
        try {
            url = new URL(downloadUrl);
        } catch (MalformedURLException e) {
            Log.w(TAG, "download archive error", e);
            return false;
        }

        long total = 0;

        int count;
        InputStream input = null;
        OutputStream output = null;

        mDownloadedFilePath = mContext.getFilesDir() + "/" + fileName;
        try {
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(mDownloadedFilePath);
            byte data[] = new byte[1024];

            while ((count = input.read(data)) != -1) {

                if (isCancelled()) {
                    return false;
                }

                total += count;
                // Integer percentage of bytes so far over the expected size: with item.size 2048,
                // mSize is 2,097,152, and after 1,048,576 bytes this publishes 50. If the real
                // file is larger than mSize, the value can go past 100.
                publishProgress("" + total * 100 / mSize);

                // writing data to file
                output.write(data, 0, count);
                output.flush();
            }
            Log.d("TAG", "total is final " + total);
            output.flush();
        } catch (IOException e) {
            Log.w(TAG, "download archive error", e);
            return false;
        } finally {
            // Closing both streams in finally means the early returns for cancellation and errors
            // do not leak them.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.w(TAG, "output close error", e);
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w(TAG, "input close error", e);
                }
            }
        }

        return true;
    }

    /**
     * Extracts every entry of zipFile under locationFolder, which must end with a separator
     * because entry names are appended to it directly. It returns false on cancellation or on any
     * exception, including the path check below; files written before the failure remain.
     */
    public boolean unzip(String zipFile, String locationFolder) {
        final int UNZIP_BUFFER_SIZE = 1024;
        int size;
        byte[] buffer = new byte[UNZIP_BUFFER_SIZE];

        // Creates the target folder itself before any entry is written.
        dirChecker(locationFolder, "");

        ZipInputStream zin = null;
        BufferedInputStream bin = null;
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            // Entry data is read through bin, which wraps zin, so reads stop at the end of the
            // current entry.
            bin = new BufferedInputStream(zin);

            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (isCancelled()) {
                    return false;
                }

                Log.v(TAG, "Unzipping " + entry.getName());

                // reject entries that would be written outside the target folder
                String canonicalPath = new File(locationFolder + entry.getName()).getCanonicalPath();
                // Resolving the entry path and requiring it to lie strictly inside the canonical
                // target folder rejects names such as ../x. The exception is caught below and
                // makes unzip return false.
                if (!canonicalPath.startsWith(new File(locationFolder).getCanonicalPath() + File.separator)) {
                    throw new IllegalStateException("Zip path leads out of the target folder!");
                }

                if (entry.isDirectory()) {
                    // A directory entry only creates its folder. An IOException while writing a
                    // single file is logged, and extraction moves on to the next entry.
                    dirChecker(locationFolder, entry.getName());
                } else {

                    // create file and write output
                    FileOutputStream fout = null;
                    BufferedOutputStream bout = null;

                    try {
                        fout = new FileOutputStream(locationFolder + entry.getName());
                        bout = new BufferedOutputStream(fout);

                        // Copies until read returns -1 at the end of the entry; cancellation is
                        // checked after each buffer, so a large entry can be abandoned partway
                        // through.
                        while ((size = bin.read(buffer, 0, buffer.length)) >= 0) {
                            if (isCancelled()) {
                                return false;
                            }
                            bout.write(buffer, 0, size);
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "file process error", e);
                    } finally {
                        if (bout != null) {
                            try {
                                bout.close();
                            } catch (IOException e) {
                                Log.w(TAG, "output close error", e);
                            }
                        }
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                                Log.w(TAG, "file output close error", e);
                            }
                        }

                    }

                    try {
                        // Closing the entry positions zin for the next getNextEntry call.
                        zin.closeEntry();
                    } catch (IOException e) {
                        Log.w(TAG, "zip entry close error", e);
                    }

                }

            }
        } catch (Exception e) {
            Log.w(TAG, "unzip", e);
            return false;
        } finally {

            // The wrappers are closed from the outside in, and each close failure is only logged,
            // so the remaining streams still get closed.
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    Log.w(TAG, "bin close error", e);
                }
            }

            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    Log.w(TAG, "zin close error", e);
                }
            }

            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Log.w(TAG, "fin close error", e);
                }
            }

        }
        return true;
    }

    /**
     * Checks if the directory exist and creates it otherwise
     * @param location location
     * @param dirName directory name
     */
    private void dirChecker(String location, String dirName) {
        File f = new File(location + dirName);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Deletes the downloaded archive and the folder files/<download folder>/<item id>, including
     * its files and the files of its direct subfolders. Only those two levels are emptied, and
     * File.delete does not remove a folder that still has contents. It reads mItem, so it needs
     * the item to still be set.
     */
    private void cleanupAllFilesOnError() {
        if(mDownloadedFilePath != null){
            new File(mDownloadedFilePath).delete();
        }

        File itemFolder = new File(mContext.getFilesDir().toString() + "/" + getDownloadFolder() + "/" + mItem.id);
        File[] fileList = itemFolder.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if(file.isDirectory()){
                    File[] subFiles = file.listFiles();
                    if (subFiles != null) {
                        for(File subFile: subFiles){
                           subFile.delete();
                        }
                    }
                }
                file.delete();
            }
            itemFolder.delete();

            // The activity enters its error state only when the item folder could be listed.
            if(mActivity != null){
                mActivity.setNetworkErrorState();
            }

        } else {
            Log.w("Theme error", "file: There are no files in the item you are trying to delete: " + itemFolder);
        }
    }

    public StoreItemInfo getItem() {
        return mItem;
    }

    /**
     * Subclasses match registered tasks to items by this id.
     */
    protected int getId()
    {
        return mItem.id;
    }

    public void setActivityVisible(boolean activityVisible)
    {
        mActivityVisible = activityVisible;
    }

    protected Context getContext() {
        return mContext;
    }
}
