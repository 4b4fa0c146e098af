/*
 * Callback that lets screens refresh on a connectivity recheck, with one shared registry list.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.online;

import java.util.ArrayList;
import java.util.List;

public interface OnRecheckInternet {
    List<OnRecheckInternet> RECHECKS_INTERNET = new ArrayList<>();

    void onInternetRecheck();
}
