/*
 * Drives MainActivity against a stub video server and checks the home feed: its three tabs, the
 * first card's fields, each tab's ordering, the no-connection and empty-feed messages, and paging.
 * Each test calls serve before the activity is set up, because the activity asks for its feed
 * while it is being created. The stub data holds 24 videos, so the feed loads in pages of 10, 10
 * and 4 and then reports the end of the list.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.cytaro.funnywhatsappvideos.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.VideoServer;

/** J1 and J2: the home feed's tabs, their first page, paging and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends TestSupport {

    /**
     * The data is served first so that the feed request made during setup finds a running server.
     */
    private MainActivity start(JSONObject data) throws Exception {
        serve(data);
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void homeTabShowsTheFirstTenVideos() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        assertEquals("Vidly", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("Latest", tabs.getTabAt(1).getText());
        assertEquals("Top", tabs.getTabAt(2).getText());

        // tabList counts tabs from 1, unlike getTabAt, so 1 is Home here.
        RecyclerView home = tabList(activity, 1);
        waitForItems(home, 10);
        // duration, name, category, date, views, likes, dislikes
        List<String> card = rowTexts(home, 0);
        assertEquals(List.of("0:23", "Funny Cat Jump", "Funny"), card.subList(0, 3));
        // The date is relative to now, so only its suffix is fixed.
        assertTrue(card.get(3), card.get(3).endsWith(" ago"));
        assertEquals(List.of("3019", "31", "17"), card.subList(4, 7));
    }

    @Test
    public void latestAndTopTabsOrderByDateAndViews() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        RecyclerView latest = tabList(activity, 2);
        waitForItems(latest, 10);
        assertTrue(rowTexts(latest, 0).contains("Funny Cat Jump"));
        // Selects Top by its 0-based index 2 before reading its list, which tabList numbers 3.
        tabsSelect(activity, 2);
        RecyclerView top = tabList(activity, 3);
        waitForItems(top, 10);
        assertTrue(rowTexts(top, 0).contains("Wedding Cake Disaster"));
    }

    private static void tabsSelect(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    @Test
    public void noConnectionShowsNoInternet() throws Exception {
        serve(VideoServer.stubData());
        // The server is stopped after serving, so the activity's first request finds nothing
        // listening.
        server.stop();
        server = null;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitForText(activity, "No Internet.");
    }

    @Test
    public void emptyFeedShowsNoVideos() throws Exception {
        JSONObject data = VideoServer.stubData();
        // An empty videos array is a successful answer with no rows; the test expects the message
        // and no adapter at all, not an empty one.
        data.put("videos", new JSONArray());
        MainActivity activity = start(data);
        waitForText(activity, "No Videos to show right now.");
        assertTrue(tabList(activity, 1).getAdapter() == null);
    }

    @Test
    public void scrollingToTheEndAppendsPagesUntilTheEndOfTheList() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        RecyclerView home = tabList(activity, 1);
        waitForItems(home, 10);
        ToldRows told = new ToldRows(home);
        // Scrolling far past the content reaches the last row, which loads the next page: 10 rows
        // become 20, then 20 become 24.
        home.scrollBy(0, 100000);
        waitForItems(home, 20);
        // ToldRows must have counted the same 20 rows that the adapter holds.
        assertEquals(20, told.count);
        assertTrue(rowTexts(home, 10).contains("Bicycle Backflip"));
        home.scrollBy(0, 100000);
        waitForItems(home, 24);
        assertEquals(24, told.count);
        // The short page of 4 does not show the end message by itself; only the next scroll does,
        // and the row count stays at 24.
        assertFalse(shows(activity, "End of list."));
        home.scrollBy(0, 100000);
        waitForText(activity, "End of list.");
        waitForItems(home, 24);
    }
}
