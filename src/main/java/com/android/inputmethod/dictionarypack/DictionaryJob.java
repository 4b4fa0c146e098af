package com.android.inputmethod.dictionarypack;

import java.util.concurrent.TimeUnit;

/**
 * Constants used by the dictionary update job.
 */
public final class DictionaryJob {
    /**
     * Unused within this class; the constants here are only read by other classes of the package.
     */
    private static final String TAG = DictionaryJob.class.getSimpleName();

    public static final String JOB_TAG = "dictionary_job";
    public static final String KEY_ACTION = "action";

    private static final String PACKAGE_NAME = "com.android.inputmethod.latin";
    // The intent sent to get the hosting application to show a download toast
    static final String SHOW_DOWNLOAD_TOAST_INTENT_ACTION = PACKAGE_NAME
            + ".SHOW_DOWNLOAD_TOAST_INTENT_ACTION";
    // Intent argument: the locale of the dictionary
    static final String LOCALE_INTENT_ARGUMENT = "locale";

    /**
     * Derived values: 30 s is 30,000 ms and 4 days is 345,600,000 ms.
     */
    public static final long NO_CANCEL_DOWNLOAD_PERIOD_MILLIS = TimeUnit.SECONDS.toMillis(30);
    private static final long UPDATE_FREQUENCY_MILLIS = TimeUnit.DAYS.toMillis(4);
    /**
     * Cast to int is lossless: 6 h is 21,600,000 ms, well below Integer.MAX_VALUE.
     */
    private static final int MAX_ALARM_DELAY_MILLIS = (int)TimeUnit.HOURS.toMillis(6);
    private static final long VERY_LONG_TIME_MILLIS = TimeUnit.DAYS.toMillis(14);
    private static final String DATE_CHANGED_INTENT_ACTION = "android.intent.action.DATE_CHANGED";

}
