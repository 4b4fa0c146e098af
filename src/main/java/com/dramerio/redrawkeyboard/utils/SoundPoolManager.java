/*
 * Keeps one shared SoundPool of keyboard sounds. The sounds are downloaded over HTTP into the
 * app's files/sounds folder and then loaded for playback. downloadSounds starts a background task
 * that saves each URL's file and records its file name through addSound. The task then builds the
 * pool with InitializeSoundPool and finally sets the play flag from whether that build succeeded.
 * The name-to-sample map is shared by the load callback, which marks samples loaded, and
 * playSound, which only plays samples that are loaded and have a nonzero id. Callers and the task
 * reach the same state only through getInstance.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPoolManager {

    /**
     * Created lazily by getInstance and never cleared, so every caller shares the same sounds,
     * pool and flags.
     */
    private static SoundPoolManager instance;
    /**
     * File names, taken as the last path segment of each URL, in the order they were added;
     * InitializeSoundPool turns them into the map's keys.
     */
    private List<String> sounds;
    private SoundPool soundPool;
    /**
     * Maps a sound's file name to its sample id and load state; it is also the lock shared by
     * loading, the load callback and playback.
     */
    private final HashMap<String, SoundSampleEntity> hashMap = new HashMap<>();

    /**
     * Stays false until the download task finishes; it then holds whether InitializeSoundPool ran
     * without throwing.
     */
    private boolean isPlaySound;

    /**
     * Synchronized so a first call from the UI thread and one from the download thread cannot
     * create two instances.
     */
    public static synchronized SoundPoolManager getInstance() {
        if (instance == null)
            instance = new SoundPoolManager();
        return instance;
    }

    public List<String> getSounds() {
        return sounds;
    }

    public void setSounds(List<String> sounds) {
        this.sounds = sounds;
    }

    /**
     * Duplicates are kept in the list, but they collapse into one entry when the map is filled.
     */
    public void addSound(String name) {
        if (sounds == null)
            sounds = new ArrayList<>();
        sounds.add(name);
    }

    /**
     * The task downloads on a background thread and holds the context only weakly.
     */
    public void downloadSounds(Context context, List<String> urls) {
        DownloadTask downloadTask = new DownloadTask(context);
        downloadTask.execute(urls.toArray(new String[urls.size()]));
    }

    /**
     * Precondition: sounds must be non-empty, or an Exception is thrown before any pool is built;
     * each call builds a new pool.
     */
    public void InitializeSoundPool(final Context context, final ISoundPoolLoaded callback) throws Exception {
        Log.d("downloader", "Initializing sound pool manager");
        if (sounds == null || sounds.size() == 0) {
            throw new Exception("Sounds not set");
        }

        soundPool = makeSoundPool();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                SoundSampleEntity entity = getEntity(sampleId);
                if (entity != null) {
                    // SoundPool reports status 0 for a successful load; any other status leaves
                    // the sample marked unloaded, and playSound will skip it.
                    entity.setLoaded(status == 0);
                }
                // Compares against the largest id in the map. For example, if load returned 1, 2
                // and 3, onSuccess fires when id 3 completes, whatever its status.
                if (sampleId == maxSampleId()) {
                    callback.onSuccess();
                }
            }
        });

        final int size = sounds.size();
        // The map is filled and the ids are assigned while the lock is held, so a completion
        // callback that calls getEntity or maxSampleId waits until every id is recorded.
        synchronized (hashMap) {
            for (int i = 0; i < size; i++) {
                // Each entry starts with id 0 and not loaded, so playSound ignores it until load
                // assigns an id and the callback confirms it.
                hashMap.put(sounds.get(i), new SoundSampleEntity(0, false));
            }

            for (Map.Entry<String, SoundSampleEntity> entry : hashMap.entrySet()) {
                // This folder must match the one getTempFile writes into.
                String
                        path =
                        context.getFilesDir().getPath() + "/sounds/" + entry.getKey();
                int soundId = soundPool.load(path, 1);
                SoundSampleEntity entity = entry.getValue();
                entity.setSampleId(soundId);
            }
        }
    }

    /**
     * Returns 0 when the map is empty.
     */
    private int maxSampleId() {
        synchronized (hashMap) {
            int maxSampleId = 0;
            for (Map.Entry<String, SoundSampleEntity> entry : hashMap.entrySet()) {
                SoundSampleEntity entity = entry.getValue();
                if (entity.getSampleId() > maxSampleId) {
                    maxSampleId = entity.getSampleId();
                }
            }
            return maxSampleId;
        }
    }

    /**
     * Linear scan of the map; returns null when no entry carries this id.
     */
    private SoundSampleEntity getEntity(int sampleId) {
        synchronized (hashMap) {
            for (Map.Entry<String, SoundSampleEntity> entry : hashMap.entrySet()) {
                SoundSampleEntity entity = entry.getValue();
                if (entity.getSampleId() == sampleId) {
                    return entity;
                }
            }
            return null;
        }
    }

    public boolean isPlaySound() {
        return isPlaySound;
    }

    public void setPlaySound(boolean playSound) {
        isPlaySound = playSound;
    }

    /**
     * Three outcomes: while the flag is false a "loading" toast is shown; an unknown name shows a
     * "not loaded" toast; a known but unready sample is silently skipped.
     */
    public void playSound(Context context, String name) {
        synchronized (hashMap) {
            if (isPlaySound()) {
                SoundSampleEntity entity = hashMap.get(name);
                if (entity == null) {
                    Toast.makeText(context, context.getString(R.string.sound_manager_not_loaded),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (entity.getSampleId() > 0 && entity.isLoaded()) {
                    // Both channels at volume 0.99, priority 1, loop 0 so it plays once, and rate
                    // 1 for normal speed.
                    soundPool.play(entity.getSampleId(), 0.99f, 0.99f, 1, 0, 1f);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.sound_manager_loading),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The field still points at the released pool afterwards.
     */
    public void release() {
        if (soundPool != null)
            soundPool.release();
    }

    public void stop() {
        if (soundPool != null) {
            for (Map.Entry<String, SoundSampleEntity> entry : hashMap.entrySet()) {
                SoundSampleEntity entity = entry.getValue();
                soundPool.stop(entity.getSampleId());
            }
        }
    }

    /**
     * On API 21 and above, the pool is built with sonification attributes; older versions use the
     * legacy constructor on the music stream. Both allow a single stream.
     */
    @SuppressWarnings("deprecation")
    private SoundPool makeSoundPool() {
        SoundPool soundPool = null;
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes
                    audioAttributes =
                    new AudioAttributes
                            .Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(1)
                    .build();
        } else {
            //noinspection deprecation
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        }

        return soundPool;
    }

    /**
     * Static, with a weak context, so a pending download does not keep the Context reachable.
     */
    private static class DownloadTask extends AsyncTask<String, String, Boolean> {

        private WeakReference<Context> context;

        public DownloadTask(Context context) {
            this.context = new WeakReference<>(context);
        }

        /**
         * Downloads run one after another; a URL that fails is logged and skipped. If none
         * succeed, sounds stays empty, InitializeSoundPool throws, and the task returns false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            for (String url : params) {
                String name = downloadFile(url);
                if (name != null) {
                    Log.d("downloader", "" + name);
                    getInstance().addSound(name);
                } else {
                    Log.d("downloader", "Can't download this " + url);
                }
            }

            try {
                getInstance().InitializeSoundPool(context.get(), new ISoundPoolLoaded() {

                    @Override
                    public void onSuccess() {
                        Log.d("Manager", "Successfully initialized sound pool");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            getInstance().setPlaySound(aBoolean);
        }

        /**
         * Returns the saved file's name, or null when the context is gone, no file can be
         * prepared, the server does not answer 200, the task is cancelled, or an exception occurs.
         */
        private String downloadFile(String url) {

            File file = context.get() != null ? getTempFile(context.get(), url) : null;
            if (file == null) {
                return null;
            }

            // A non-empty file is reused without checking it against the server.
            if (!isFileEmpty(file)) {
                Log.d("downloader", "Already downloaded file");
                return file.getName();
            } else {
                Log.d("downloader", "File is empty");
            }

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream output = null;
            boolean completed = false;

            try {
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                connection.connect();

                // The empty placeholder from getTempFile stays empty, so a later run tries this
                // URL again.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                connection.getContentLength();

                inputStream = connection.getInputStream();
                output = new FileOutputStream(file);

                byte[] data = new byte[4096];
                int count;
                // Copies in 4096-byte chunks and checks for cancellation before writing each one.
                while ((count = inputStream.read(data)) != -1) {
                    // allow canceling of download
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }

                    output.write(data, 0, count);
                }
                output.close();
                completed = true;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                // Deletes a partly written file once writing has started, so isFileEmpty will not
                // later mistake a truncated file for a finished download.
                if (!completed && output != null)
                    file.delete();

                if (connection != null)
                    connection.disconnect();
            }

            // Only the name is returned; InitializeSoundPool rebuilds the full path from the same
            // folder.
            return file.getName();

        }

        /**
         * For example, "a/b/click.ogg" maps to files/sounds/click.ogg. A URL ending in the
         * separator gives no name and returns null. A missing file is created empty as a
         * placeholder.
         */
        private File getTempFile(Context context, String url) {
            File cacheDir = new File(context.getFilesDir().getPath() + "/sounds");

            // Check cache directory exists
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                return null;
            }

            String fileName = StringUtils.getFileName(url);
            if (fileName == null) {
                return null;
            }

            File file = new File(cacheDir, fileName);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return file;
        }

        private boolean isFileEmpty(File file) {
            // A missing path, a directory or a zero-length file all count as empty, which triggers
            // a download.
            return !file.isFile() || file.length() == 0;
        }
    }

    /**
     * Non-static inner class holding one sound's sample id and load result.
     */
    private class SoundSampleEntity {

        private boolean isLoaded;
        private int sampleId;

        public SoundSampleEntity(int sampleId, boolean isLoaded) {
            this.isLoaded = isLoaded;
            this.sampleId = sampleId;
        }

        public int getSampleId() {
            return sampleId;
        }

        public void setSampleId(int soundId) {
            this.sampleId = soundId;
        }

        public boolean isLoaded() {
            return isLoaded;
        }

        public void setLoaded(boolean loaded) {
            isLoaded = loaded;
        }
    }
}
