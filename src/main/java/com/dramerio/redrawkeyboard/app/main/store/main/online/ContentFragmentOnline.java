/*
 * Base for store screens that load content from the network and must first confirm the device is
 * online. A retry tap and a swipe-to-refresh both run a background ping. If it succeeds, the list
 * is shown and the subclass's refreshItems loads it; if it fails, a toast and a no-connection
 * panel replace the list. Each instance sits in the shared RECHECKS_INTERNET list between onCreate
 * and onDestroy, so a recheck can call refresh(true) on it. Subclasses supply the refresh, the
 * item loading and the failure message, and call finishRefreshing when a load ends.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.online;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreContentFragment;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class ContentFragmentOnline extends StoreContentFragment implements OnRecheckInternet {
    protected Button mButtonRetry;
    protected SwipeRefreshLayout mLayoutSwipeRefresh;
    protected View mNoNet;
    /**
     * Starts out holding null, so onPause can call get() before any ping has run.
     */
    protected WeakReference<AsyncTask> mAsyncCheckOnline = new WeakReference<>(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so a destroyed fragment drops out of the shared
        // recheck list.
        RECHECKS_INTERNET.add(this);
    }

    @Override
    public void onDestroy() {
        RECHECKS_INTERNET.remove(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mNoNet = view.findViewById(R.id.layout_no_net);

        if (mNoNet != null) {
            // INVISIBLE keeps the panel's space in the layout until a failed check makes it
            // visible.
            mNoNet.setVisibility(View.INVISIBLE);
        }

        mButtonRetry = (Button) view.findViewById(R.id.button_retry);

        if (mButtonRetry != null) {
            mButtonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshIfOnline();
                }
            });
        }

        mLayoutSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        if (mLayoutSwipeRefresh != null) {
            mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshIfOnline();
                }
            });
        }

        // The first load runs without a connectivity check. tryToReload is false here and true
        // when the load comes from onInternetRecheck.
        refresh(false);

        return view;
    }

    public void startRefreshProcess() {
        mNoNet.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        refreshItems();
    }

    public void setupNoInternetConnection() {
        // Skipped once the activity is gone or finishing, because the toast and the view changes
        // would have no live screen to act on.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();

        if (mLayoutSwipeRefresh != null) {
            mLayoutSwipeRefresh.setRefreshing(false);
        }

        if (mNoNet != null) {
            mNoNet.setVisibility(View.VISIBLE);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        AsyncTask task = mAsyncCheckOnline.get();
        if (task != null) {
            // Once an AsyncTask is cancelled, onPostExecute is not called. A ping that finishes
            // after the pause therefore leaves the views untouched.
            task.cancel(true);
        }
        super.onPause();
    }

    public void refreshIfOnline() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Runtime runtime = Runtime.getRuntime();
                try {
                    // The command can be replaced through the redraw.ping system property. An exit
                    // status of zero counts as online; any other status, an I/O error or an
                    // interruption counts as offline.
                    Process ping = runtime.exec(System.getProperty("redraw.ping", "/system/bin/ping -c 1 8.8.8.8"));
                    int exitValue = ping.waitFor();
                    return (exitValue == 0);     //returns true if ping gives response code 0 (online)
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isonline) {
                if (isonline) {
                    startRefreshProcess();
                } else {
                    setupNoInternetConnection();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Held only weakly, so the fragment keeps no strong reference to the task. onPause cancels
        // whatever task is still reachable.
        mAsyncCheckOnline = new WeakReference<AsyncTask>(task);
    }

    public void refresh(boolean tryToReload) {

        refresh(tryToReload, getName());

    }

    protected abstract void refresh(boolean tryToReload, String name);

    @Override
    public void onInternetRecheck() {
        this.refresh(true);
    }

    protected abstract int getSuccessStringId();

    protected abstract int getFailStringId();

    public void finishRefreshing(boolean success) {
        if (mLayoutSwipeRefresh != null) {
            mLayoutSwipeRefresh.setRefreshing(false);
        }

        if (success) {
            if (mNoNet != null) {
                mNoNet.setVisibility(View.INVISIBLE);
            }

        } else {
            if (getContext() != null) {
                // A failed load shows the subclass's failure message as a snackbar, but only while
                // the fragment has a context. The no-connection panel is left as it was.
                VisualUtils.makeTextSnackbar(getActivity(), getContext().getString(getFailStringId()));
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_online;
    }

    public abstract void refreshItems();

}
