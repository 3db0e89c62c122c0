/*
 * Checks favourites across the app. The home card's menu adds and removes a favourite, and the
 * player's header toggle writes it. A favourite opens the player by its video id, and one whose
 * detail request fails shows a message instead. The Favorites screen holds removals until it is
 * left and offers undo, then notifies other lists by broadcast. Favourites are written straight
 * into the database before the screens open; openPlayerFromFavorites goes through the Favorites
 * list to reach the player's intent.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.cytaro.funnywhatsappvideos.models.Favorite;
import com.cytaro.funnywhatsappvideos.ui.MainActivity;
import com.cytaro.funnywhatsappvideos.ui.PlayerActivity;
import com.cytaro.funnywhatsappvideos.utils.Constants;
import com.cytaro.funnywhatsappvideos.utils.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.VideoServer;

/** J10, and J7 from the Favorites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends TestSupport {

    /**
     * Serves the stub before MainActivity is set up, so its requests are answered.
     */
    private MainActivity start() throws Exception {
        serve(VideoServer.stubData());
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static Favorite favorite(String videoId, String name) {
        // Only the video id and name vary; the other fields are fixed.
        return new Favorite("", videoId, name, "Funny", "", "1 MB", "0:10", "");
    }

    /** The Favorites screen's list, opened from the drawer. */
    private static RecyclerView openFavorites(MainActivity main, int count) {
        ((ExpandableListView) main.findViewById(R.id.navigationmenu)).performItemClick(null, 2, 2);
        main.getSupportFragmentManager().executePendingTransactions();
        // Drawer flat position 2 is the entry used for Favorites; count is how many rows to wait
        // for.
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.list);
        waitForItems(list, count);
        return list;
    }

    @Test
    public void cardMenuAddsAndRemovesTheFavorite() throws Exception {
        MainActivity main = start();
        RecyclerView home = tabList(main, 1);
        waitForItems(home, 10);
        rowTexts(home, 0);
        DBHandler db = new DBHandler(main);

        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.small_menu).performClick();
        // The menu offers only the action that fits the current state: Add before the video is a
        // favourite, Remove after.
        assertTrue(popupItems().contains("Add to Favorites"));
        assertFalse(popupItems().contains("Remove From Favorites"));
        clickPopupItem("Add to Favorites");
        assertTrue(db.isVideoFav("1"));
        assertEquals("Added to favorites!", ShadowToast.getTextOfLatestToast());

        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.small_menu).performClick();
        assertFalse(popupItems().contains("Add to Favorites"));
        clickPopupItem("Remove From Favorites");
        assertFalse(db.isVideoFav("1"));
    }

    @Test
    public void headerToggleWritesTheFavorite() throws Exception {
        serve(VideoServer.stubData());
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addFavorite(favorite("4", "Baby Laughs At Paper"));
        // The favourite exists before the app starts, so the player is opened from the Favorites
        // list with is_fav set.
        PlayerActivity player = openPlayerFromFavorites();
        RecyclerView list = player.findViewById(R.id.list);
        waitForItems(list, 10);
        rowTexts(list, 0);
        ToggleButton fav = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_fav);
        // A video already in favourites shows the header toggle checked, and each click flips the
        // stored state.
        assertTrue(fav.isChecked());
        fav.performClick();
        assertFalse(db.isVideoFav("4"));
        fav.performClick();
        assertTrue(db.isVideoFav("4"));
        assertEquals("Added to favorites!", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app, opens Favorites and taps its first favourite. */
    private PlayerActivity openPlayerFromFavorites() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView favs = openFavorites(main, 1);
        rowTexts(favs, 0);
        favs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Cards on the Favorites screen mark the player intent with is_fav set to true.
        assertTrue(intent.getBooleanExtra("is_fav", false));
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void favoriteOpensThePlayerByItsVideoId() throws Exception {
        serve(VideoServer.stubData());
        new DBHandler(RuntimeEnvironment.getApplication()).addFavorite(favorite("4", "Baby Laughs At Paper"));
        PlayerActivity player = openPlayerFromFavorites();
        waitForItems(player.findViewById(R.id.list), 10);
        // The player asks the stub for video 4, plays its URL and lists it first.
        assertEquals("http://app.videoserver.example/videos/4.mp4",
                shadowOf((VideoView) player.findViewById(R.id.player)).getVideoURIString());
        assertEquals("Baby Laughs At Paper", rowTexts(player.findViewById(R.id.list), 0).get(0));
    }

    @Test
    public void favoriteWhoseDetailFailsShowsNoVideo() throws Exception {
        serve(VideoServer.stubData());
        // Id 999 is one the stub has no video for, so the player's detail request fails.
        new DBHandler(RuntimeEnvironment.getApplication()).addFavorite(favorite("999", "Gone Video"));
        PlayerActivity player = openPlayerFromFavorites();
        waitForText(player, "No Video to show right now.");
        // No adapter is set when the detail request fails.
        assertEquals(null, ((RecyclerView) player.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void removalsUndoAndAreConfirmedOnLeavingThenListsUpdate() throws Exception {
        MainActivity main = start();
        DBHandler db = new DBHandler(main);
        db.addFavorite(favorite("4", "Baby Laughs At Paper"));
        db.addFavorite(favorite("6", "Parrot Sings Along"));
        RecyclerView favs = openFavorites(main, 2);
        assertEquals("Baby Laughs At Paper", rowTexts(favs, 0).get(0));

        // Removal hides the row at once and offers undo in a snackbar; undo puts the row back in
        // its old first position.
        favs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, favs.getAdapter().getItemCount());
        waitForText(main, "Favorite removed.");
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(2, favs.getAdapter().getItemCount());
        assertEquals("Baby Laughs At Paper", rowTexts(favs, 0).get(0));

        favs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete).performClick();
        // A removal that is not undone stays in the database while the screen is open.
        assertEquals(2, db.getAllFavorite().size());
        ((ExpandableListView) main.findViewById(R.id.navigationmenu)).performItemClick(null, 0, 0);
        // Leaving for drawer position 0 commits the removal: only video 4 remains, and the custom
        // intent is broadcast.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, db.getAllFavorite().size());
        assertEquals("4", db.getAllFavorite().get(0).getVideoId());
        assertEquals(Constants.FWV_CUSTOM_INTENT,
                shadowOf(main.getApplication()).getBroadcastIntents().get(0).getAction());

        RecyclerView home = tabList(main, 1);
        waitForItems(home, 10);
        AtomicBoolean redrawn = new AtomicBoolean();
        home.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn.set(true);
            }
        });
        main.sendBroadcast(new Intent(Constants.FWV_CUSTOM_INTENT));
        // The home list's adapter must report a change when that broadcast arrives, so other lists
        // reflect the new favourites.
        waitFor("the redraw", redrawn::get);
    }
}
