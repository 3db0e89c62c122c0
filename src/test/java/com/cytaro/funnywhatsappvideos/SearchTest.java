/*
 * Tests toolbar search against the stub video server under Robolectric. submit() opens
 * MainActivity, submits a query through its toolbar SearchView and returns the ACTION_SEARCH
 * intent that the view fires, and each test starts SearchActivity with that intent. The
 * Searchables shadow, applied to the whole class through @Config, gives SearchManager the
 * manifest's searchable configuration. The tests check the matched rows, paging by ten up to "End
 * of list.", the no-match message, and that a submitted query comes back as a recent suggestion.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.cytaro.funnywhatsappvideos.ui.MainActivity;
import com.cytaro.funnywhatsappvideos.ui.SearchActivity;
import com.cytaro.funnywhatsappvideos.utils.RecentSearchSuggestionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

import stubserver.VideoServer;

/** J6: search from the toolbar, its results and its recent suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.Searchables.class)
public class SearchTest extends TestSupport {

    /**
     * Robolectric's SearchManager knows no searchable activity; this one reads the activity's
     * searchable configuration from the manifest, as the system's search service does.
     */
    @Implements(SearchManager.class)
    public static class Searchables {
        /**
         * Builds the SearchableInfo by calling SearchableInfo's non-public static
         * getActivityMetaData on the XML that the activity's android.app.searchable meta-data
         * points to.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // GET_META_DATA is needed for the ActivityInfo to carry its meta-data, which
            // loadXmlMetaData reads; an activity missing from the manifest makes this throw
            // instead.
            ActivityInfo info = app.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA);
            Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class,
                    XmlPullParser.class, ComponentName.class);
            read.setAccessible(true);
            // The receiver is null because the method is static.
            return (SearchableInfo) read.invoke(null, app,
                    info.loadXmlMetaData(app.getPackageManager(), "android.app.searchable"), activity);
        }
    }

    /** The search that MainActivity's search field submits. */
    private Intent submit(String query) throws Exception {
        // TestSupport's @After stopServer stops this server after each test.
        serve(VideoServer.stubData());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query as well as setting it; Robolectric records the activity
        // that this starts rather than launching it, which is what getNextStartedActivity reads
        // back.
        search.setQuery(query, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void queryOfTwoWordsListsItsMatchesAndIsSavedAsSuggestion() throws Exception {
        // Built with the captured intent, so SearchActivity gets the query exactly as MainActivity
        // sent it; setup() takes it through create, start and resume.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, submit("funny cat")).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitForItems(list, 2);
        // Index 1 is the second text in the row's view tree; "Funny Cat Jump" matches because the
        // server compares the lowercased name against the lowercased query "funny cat".
        assertEquals("Funny Cat Jump", rowTexts(list, 0).get(1));
        assertEquals("Funny Cat Piano", rowTexts(list, 1).get(1));

        // The search_suggest_query path asks the recent-suggestion provider for suggestions rather
        // than for its raw table.
        Uri suggestions = Uri.parse("content://" + RecentSearchSuggestionProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        // Polled, because the query may not be saved yet when the rows are already shown.
        waitFor("the suggestion", () -> {
            // The first selection argument is the text typed so far; "fun" is part of "funny cat",
            // so the saved query should come back.
            try (Cursor c = activity.getContentResolver().query(suggestions, null, null, new String[]{"fun"}, null)) {
                // An empty cursor makes moveToFirst false, so the wait goes on until the timeout.
                return c.moveToFirst() && "funny cat".equals(
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        });
    }

    @Test
    public void resultsPageByTenUntilTheEndOfTheList() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, submit("i")).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitForItems(list, 10);
        // Registered while the list holds its first 10 rows, so count then follows only the
        // adapter's notifications.
        ToldRows told = new ToldRows(list);
        // A scroll far past the end reaches the last row, which should ask for the next page.
        list.scrollBy(0, 100000);
        // 17 rows after the second scroll means the second page brought the remaining 7, fewer
        // than ten.
        waitForItems(list, 17);
        // Checks the adapter announced exactly those 7 inserts; a mismatch with getItemCount would
        // leave RecyclerView out of step with the adapter.
        assertEquals(17, told.count);
        assertEquals("Marathon Finish", rowTexts(list, 16).get(1));
        list.scrollBy(0, 100000);
        waitForText(activity, "End of list.");
        // Still 17 after the end: the last scroll must add no rows.
        waitForItems(list, 17);
    }

    @Test
    public void queryWithoutMatchShowsNoVideos() throws Exception {
        // No video name contains "zebra", so the server answers with success 0.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, submit("zebra")).setup().get();
        waitForText(activity, "No Videos to show right now.");
        // On no matches the list is never given an adapter.
        assertNull(((RecyclerView) activity.findViewById(R.id.list)).getAdapter());
    }
}
