/*
 * Checks that the settings button clearing search history empties the recent-suggestion store and
 * shows a toast, and that the Up item finishes the screen. A query saved through
 * SearchRecentSuggestions, using the provider's authority and mode, seeds the store first.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;

import com.cytaro.funnywhatsappvideos.ui.SettingsActivity;
import com.cytaro.funnywhatsappvideos.utils.RecentSearchSuggestionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** J15: the settings screen clears the saved searches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends TestSupport {

    private static int savedQueries(SettingsActivity activity) {
        // The plain suggestions path returns every saved row, with no search text.
        Uri uri = Uri.parse("content://" + RecentSearchSuggestionProvider.AUTHORITY + "/suggestions");
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void clearSearchHistoryClearsTheSavedQueries() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        new SearchRecentSuggestions(activity, RecentSearchSuggestionProvider.AUTHORITY,
                RecentSearchSuggestionProvider.MODE).saveRecentQuery("funny cat", null);
        // Polled, because saveRecentQuery writes on a background thread.
        waitFor("the saved query", () -> savedQueries(activity) == 1);

        activity.findViewById(R.id.btn_clear_history).performClick();
        // Read straight after the click, so the clearing must be finished when performClick
        // returns.
        assertEquals(0, savedQueries(activity));
        assertEquals("Search history cleared.", ShadowToast.getTextOfLatestToast());

        // Stands in for the toolbar's Up button.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(up);
        assertTrue(activity.isFinishing());
    }
}
