/*
 * Checks what MainActivity offers besides the feed: the drawer menu and its categories, screen
 * switching, the startup notice, ad settings kept in Session, the about dialog's intents, the
 * settings button and analytics screen views. Most tests go through start, which serves the data,
 * sets up the activity and waits until the notice dialog and its message view exist. The drawer is
 * an ExpandableListView whose flat positions shift when a group expands. After a drawer click,
 * screen applies the queued fragment change and waits for the new screen's list before its type is
 * checked.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaro.funnywhatsappvideos.fragments.CategoriesListingFragment;
import com.cytaro.funnywhatsappvideos.fragments.DownloadsFragment;
import com.cytaro.funnywhatsappvideos.fragments.FavoriteFragment;
import com.cytaro.funnywhatsappvideos.fragments.MainFragment;
import com.cytaro.funnywhatsappvideos.models.Category;
import com.cytaro.funnywhatsappvideos.ui.MainActivity;
import com.cytaro.funnywhatsappvideos.ui.SettingsActivity;
import com.cytaro.funnywhatsappvideos.utils.Session;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.VideoServer;

/** J3, J4, J5, J14 and J17: what MainActivity offers besides the feed. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {

    private MainActivity start(JSONObject data) throws Exception {
        serve(data);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A dialog without its message view does not count yet; both must exist before start
        // returns.
        waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return activity;
    }

    private static ExpandableListView menu(MainActivity activity) {
        return activity.findViewById(R.id.navigationmenu);
    }

    /** The screen in the container, once its list has loaded. */
    private static Fragment screen(MainActivity activity) {
        // Applies any fragment transaction that the drawer click queued, so findFragmentById
        // returns the new screen and not the old one.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View list = screen.getView().findViewById(R.id.list);
        // Screens without an R.id.list view are returned at once; the others only after their list
        // turns visible.
        if (list != null) {
            waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
        }
        return screen;
    }

    @Test
    public void drawerShowsTotalGroupsAndCategories() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        // 24 is the number of videos in the stub data.
        waitForText(activity, "Total Videos: 24");
        ExpandableListAdapter adapter = menu(activity).getExpandableListAdapter();
        String[] groups = {"Home", "Categories", "Favorites", "Downloads"};
        int[] icons = {R.drawable.home, R.drawable.cats, R.drawable.favorite, R.drawable.download};
        for (int i = 0; i < groups.length; i++) {
            // Each group row is built straight from the adapter, with a null convertView so that a
            // fresh view is inflated, and its label and icon resource are checked.
            View group = adapter.getGroupView(i, false, null, menu(activity));
            assertEquals(groups[i], ((TextView) group.findViewById(R.id.icon_name)).getText());
            assertEquals(icons[i], shadowOf(((ImageView) group.findViewById(R.id.icon_img)).getDrawable())
                    .getCreatedFromResId());
        }
        // Home has no children; only Categories expands.
        assertEquals(0, adapter.getChildrenCount(0));

        // With nothing expanded, flat position 1 is the Categories group; clicking it expands the
        // group to its 4 category children.
        menu(activity).performItemClick(null, 1, 1);
        assertTrue(menu(activity).isGroupExpanded(1));
        assertEquals(4, adapter.getChildrenCount(1));
        // Child 1 of group 1 is the second category.
        assertEquals("Animals", ((Category) adapter.getChild(1, 1)).getName());
        assertEquals("Animals", ((TextView) adapter.getChildView(1, 1, false, null, menu(activity))).getText());
    }

    @Test
    public void categoryOpensItsVideosTitledWithItsNameAndPages() throws Exception {
        JSONObject data = VideoServer.stubData();
        // Moves the first 12 videos into category 2, Animals, so that its list runs past one page.
        for (int i = 0; i < 12; i++) {
            data.getJSONArray("videos").getJSONObject(i).put("cat_id", "2").put("cat_name", "Animals");
        }
        MainActivity activity = start(data);
        menu(activity).performItemClick(null, 1, 1);
        // With Categories expanded the flat positions are Home 0, Categories 1 and its children
        // from 2, so 3 is child 1, Animals.
        menu(activity).performItemClick(null, 3, 1);
        assertEquals("Animals", activity.getSupportActionBar().getTitle());
        // Category screens hide the tab strip.
        assertEquals(View.GONE, activity.tabs.getVisibility());
        Fragment screen = screen(activity);
        assertTrue(screen instanceof CategoriesListingFragment);
        RecyclerView list = screen.getView().findViewById(R.id.list);
        waitForItems(list, 10);
        ToldRows told = new ToldRows(list);
        list.scrollBy(0, 100000);
        // 15 rows are a first page of 10 and a second of 5, and every row must carry the category
        // name at index 2.
        waitForItems(list, 15);
        assertEquals(15, told.count);
        for (int i = 0; i < 15; i++) {
            assertEquals("Animals", rowTexts(list, i).get(2));
        }
        list.scrollBy(0, 100000);
        waitForText(activity, "End of list.");
        waitForItems(list, 15);
    }

    @Test
    public void drawerGroupsSwitchScreenAndTitle() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        // Nothing is expanded here, so flat positions 0 to 3 are the four groups in order.
        menu(activity).performItemClick(null, 2, 2);
        assertTrue(screen(activity) instanceof FavoriteFragment);
        assertEquals("Favorites", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.tabs.getVisibility());
        menu(activity).performItemClick(null, 3, 3);
        assertTrue(screen(activity) instanceof DownloadsFragment);
        assertEquals("Downloads", activity.getSupportActionBar().getTitle());
        menu(activity).performItemClick(null, 0, 0);
        assertTrue(screen(activity) instanceof MainFragment);
        // Back at Home, the title reverts and the tabs show again.
        assertEquals("Vidly", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.tabs.getVisibility());
    }

    @Test
    public void categoriesErrorsAreShown() throws Exception {
        JSONObject data = VideoServer.stubData();
        // An empty categories array gives the no-categories message and leaves the Categories
        // group with no children.
        data.put("categories", new JSONArray());
        serve(data);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitForText(activity, "No Cats to show right now");
        assertEquals(0, menu(activity).getExpandableListAdapter().getChildrenCount(1));
        // This server is stopped before serve is called again for the second activity.
        server.stop();

        // With the key absent rather than empty, the answer is treated as an error and the general
        // message appears.
        data.remove("categories");
        serve(data);
        waitForText(Robolectric.setupActivity(MainActivity.class), "Something went wrong");
    }

    @Test
    public void noticeShowsTitleAndTextWithClickableLinks() throws Exception {
        start(VideoServer.stubData());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        TextView message = notice.findViewById(android.R.id.message);
        assertEquals("New videos every day. See http://exampleapp.example for more.", message.getText().toString());
        // LinkMovementMethod is what makes the URLSpan in the message clickable.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("http://exampleapp.example", links[0].getURL());
        // The title is not in the message view, so it is searched among all texts of the dialog's
        // decor view.
        assertTrue(texts(notice.getWindow().getDecorView()).contains("Welcome to Vidly"));
    }

    @Test
    public void adsAreStoredAndShownWhereTheirSwitchIsOn() throws Exception {
        JSONObject data = VideoServer.stubData();
        // Turns on the main-screen and favourites switches; the player and downloads switches stay
        // off, as the Session checks below confirm.
        data.getJSONObject("adsoptions").put("main_screen", "1").put("favorite_videos", "1");
        MainActivity first = start(data);
        Session session = new Session(first);
        // Session reads what the activity saved, so this waits until the loaded settings have been
        // stored.
        waitFor("the ad settings", () -> session.getMainScreenAdEnable());
        assertEquals("banner-unit-1", session.getBannerAd());
        assertEquals("interstitial-unit-1", session.getIntersitialAd());
        assertTrue(session.getFavScreenAdEnable());
        assertFalse(session.getPlayerScreenAdEnable());
        assertFalse(session.getDownloadScreenAdEnable());
        LinearLayout ads = first.findViewById(R.id.ad_container);
        // The first activity was set up before the settings were stored and has no banner; only an
        // activity started afterwards shows one.
        assertEquals(0, ads.getChildCount());

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        ads = second.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner's text names the unit taken from the stored setting.
        assertEquals("Ad banner-unit-1", ((AdView) ads.getChildAt(0)).getText().toString());
        waitFor("the interstitial", () -> dialogShows("interstitial-unit-1"));

        // Clears the recorded dialogs so the next check sees only an interstitial that the
        // Favorites screen opens.
        ShadowDialog.reset();
        menu(second).performItemClick(null, 2, 2);
        screen(second);
        waitFor("the favourites' interstitial", () -> dialogShows("interstitial-unit-1"));
        ShadowDialog.reset();
        menu(second).performItemClick(null, 3, 3);
        screen(second);
        // The downloads switch is off, so no interstitial follows.
        assertFalse(dialogShows("interstitial-unit-1"));
    }

    @Test
    public void aboutDialogButtonsStartTheirIntents() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        activity.findViewById(R.id.btn_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());

        about.findViewById(R.id.btn_like).performClick();
        assertEquals(Uri.parse("https://www.facebook.com/exampleapp"), nextStarted(activity).getData());
        // Registers the package with the shadow package manager so that the follow button finds it
        // installed; the started intent then uses that app's own URI scheme.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        about.findViewById(R.id.btn_follow).performClick();
        assertEquals("twitter", nextStarted(activity).getData().getScheme());
        about.findViewById(R.id.btn_share).performClick();
        // Share and email start a wrapping intent; the real intent sits under Intent.EXTRA_INTENT,
        // and its MIME type is checked.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        about.findViewById(R.id.btn_email).performClick();
        Intent email = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());

        about.findViewById(R.id.btn_close).performClick();
        assertFalse(about.isShowing());
    }

    private static Intent nextStarted(MainActivity activity) {
        // Takes a started intent off the shadow's record, so a call after each click reads the
        // intent that click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsOpensFromTheDrawer() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        activity.findViewById(R.id.btn_settings).performClick();
        // Only the target class of the intent is checked; SettingsActivity itself is not run here.
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void screensSendTheirScreenViewsToTheTracker() throws Exception {
        MainActivity activity = start(VideoServer.stubData());
        menu(activity).performItemClick(null, 2, 2);
        screen(activity);
        menu(activity).performItemClick(null, 3, 3);
        screen(activity);
        // Screen views are read back from the log under the Analytics tag, and each visited screen
        // must appear as "screenview" followed by its name.
        String hits = ShadowLog.getLogsForTag("Analytics").toString();
        for (String screen : new String[]{"MainActivity", "FavoriteActivity", "DownloadActivity"}) {
            assertTrue(hits, hits.contains("screenview " + screen));
        }
    }
}
