/*
 * Follows a like through the app. MainActivity shows the favorites section, and
 * DetailsActivityThemes is opened for theme 101 from the intent MainActivity records. Clicking the
 * like button must add the theme to FavoritesManager, the server's like count and the favorites
 * list. A second click must undo all three. favoriteThemes digs the FavoriteThemesFragment out of
 * FavoritesFragment's child fragments so the test can watch its RecyclerView.
 */
package com.dramerio.redrawkeyboard.app.main.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    /** A like in the details stores the item and reaches the server; an unlike removes it. */
    @Test
    public void likeListsAndPostsAndUnlikeRemoves() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = Host.server();
        LaunchApp.pastSetup(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The details bundle needs theme 101's StoreItemInfo, which exists only once the store
        // catalogue has loaded.
        Host.waitFor(() -> OnlineStoreLoader.getInstance().getThemeItem(101) != null); // the store home loads
        main.loadFragment(R.id.nav_favorites);
        Host.idle(100);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_item", OnlineStoreLoader.getInstance().getThemeItem(101));
        // Under Robolectric this only records the intent. The next two lines read it back and
        // build the details screen from it, so the screen gets exactly the extras MainActivity
        // sent.
        main.startActivityForResult(new Intent(main, DetailsActivityThemes.class).putExtra("bundle", bundle), 90);
        Intent started = shadowOf(main).getNextStartedActivity();
        DetailsActivityThemes details = Robolectric.buildActivity(DetailsActivityThemes.class, started).setup().get();
        View like = details.findViewById(R.id.layout_likes_button);

        // The list is captured before the like, so the waits below watch the adapter that is on
        // screen.
        RecyclerView list = favoriteThemes(main).getView().findViewById(R.id.recycler_view);
        like.performClick();
        // The count is polled instead of asserted at once, because the list changes only after the
        // server replies.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1); // the list follows the server's answer
        assertEquals(1, server.likes(101));
        assertTrue(FavoritesManager.getInstance().isItemLiked(101));
        // The list, empty until now, shows the liked theme.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());

        like.performClick();
        // The second click must bring both the list and the server's count back to zero.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, server.likes(101));
        assertFalse(FavoritesManager.getInstance().isItemLiked(101));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Searches only one level of child fragments. It returns null when either fragment is not
     * attached, and the caller then fails with a NullPointerException.
     */
    private static Fragment favoriteThemes(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof FavoriteThemesFragment) {
                        return page;
                    }
                }
            }
        }
        return null;
    }
}
