/*
 * Tests the player reached from a Home card: playback, the header with counts and the favourite
 * toggle, paging of the list below, opening another video, votes, a refused vote and the
 * fullscreen toggle. openFirstHomeVideo serves the stub data, clicks the first Home card and hands
 * the started intent to playerFor. playerFor builds PlayerActivity through a controller and waits
 * until the loading dialog is gone and the list holds 10 rows. The data and controller fields keep
 * the served JSON and the controller for later steps: votes change the served JSON, and a test
 * drives the lifecycle through the controller.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.cytaro.funnywhatsappvideos.models.Video;
import com.cytaro.funnywhatsappvideos.ui.MainActivity;
import com.cytaro.funnywhatsappvideos.ui.PlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.VideoServer;

/** J7, J8 and J9: the player, its header's votes, and fullscreen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends TestSupport {
    /**
     * The same object passed to serve; the vote test reads the changed counts back from it.
     */
    private JSONObject data;
    /**
     * Kept so that a test can pause, stop and destroy the player.
     */
    private ActivityController<PlayerActivity> controller;

    /** The player opened as a user opens it: by a tap on the first card of the Home tab. */
    private PlayerActivity openFirstHomeVideo() throws Exception {
        data = VideoServer.stubData();
        serve(data);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView home = tabList(main, 1);
        waitForItems(home, 10);
        rowTexts(home, 0);
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The card click must start PlayerActivity; this intent is what the player is then built
        // from.
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return playerFor(intent);
    }

    /** The player once its detail request has answered and its list has loaded. */
    private PlayerActivity playerFor(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        // Taken right after setup, so it is the dialog the player showed while loading; its
        // closing is one condition of loaded.
        Dialog wait = ShadowDialog.getLatestDialog();
        BooleanSupplier loaded = () -> !wait.isShowing() && list(player).getVisibility() == View.VISIBLE
                && list(player).getAdapter() != null && list(player).getAdapter().getItemCount() == 10;
        waitFor("the player", loaded);
        // The list loads twice, from the intent's video and from the detail; let the later one land.
        Thread.sleep(300);
        // Checked again after the pause so that the condition also holds once the later load has
        // landed.
        waitFor("the player", loaded);
        return player;
    }

    private static RecyclerView list(PlayerActivity player) {
        return player.findViewById(R.id.list);
    }

    private static View header(PlayerActivity player) {
        rowTexts(list(player), 0);
        // Position 0 of the player's list is the header for the playing video, not a video row.
        return list(player).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void cardOpensThePlayerWhichPlaysShowsAndListsTheVideos() throws Exception {
        PlayerActivity player = openFirstHomeVideo();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.player));
        assertEquals("http://app.videoserver.example/videos/1.mp4", video.getVideoURIString());
        // Fires the prepared callback by hand with no media player; the activity starts playback
        // in response.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // name, category, date, size, views, likes, dislikes, favourite toggle
        List<String> header = texts(header(player));
        assertEquals(List.of("Funny Cat Jump", "Funny"), header.subList(0, 2));
        assertTrue(header.get(2).endsWith(" ago"));
        // The favourite toggle reads Favorite while the video is not yet saved.
        assertEquals(List.of("4.7 MB", "3019 Views", "31", "17", "Favorite"), header.subList(3, 8));

        ToldRows told = new ToldRows(list(player));
        list(player).scrollBy(0, 100000);
        // At least 20: 10 rows are loaded, and the next page may be full.
        waitFor("the next page", () -> list(player).getAdapter().getItemCount() >= 20);
        assertEquals(list(player).getAdapter().getItemCount(), told.count);

        rowTexts(list(player), 1);
        list(player).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        // Row 1 is the first video after the header; clicking it starts a new player with that
        // video and finishes this one.
        Video next = shadowOf(player).getNextStartedActivity().getParcelableExtra("video");
        assertEquals("Dog Learns To Surf", next.getName());
        assertTrue(player.isFinishing());
        // Taking the lifecycle through to destroy must stop the video.
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void thumbsSendVotesThatTheServerCounts() throws Exception {
        PlayerActivity player = openFirstHomeVideo();
        JSONObject first = data.getJSONArray("videos").getJSONObject(0);
        // The server counts the vote in the served JSON, raising likes from 31 to 32, and the
        // header shows the new count after the Voted! toast.
        header(player).findViewById(R.id.btn_thumb_up).performClick();
        waitFor("the vote", () -> "Voted!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("32", first.getString("likes"));
        assertTrue(texts(header(player)).contains("32"));

        // Resets the toast record so that the second wait needs a new toast.
        ShadowToast.reset();
        header(player).findViewById(R.id.btn_thumb_down).performClick();
        waitFor("the vote", () -> "Voted!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("18", first.getString("dislikes"));
        assertTrue(texts(header(player)).contains("18"));
    }

    @Test
    public void refusedVoteShowsSomethingWentWrong() throws Exception {
        serve(VideoServer.stubData());
        // Id 999 is not in the stub data, so the player finds no such video and the vote is
        // refused; the header keeps the video's own likes, 3, and no toast appears.
        Video gone = new Video("999", "1", "Funny", "Gone Video", "5", "1 MB", "", "http://app.videoserver.example/videos/999.mp4",
                "0:10", "1764442471", "12:00", "3", "1");
        PlayerActivity player = playerFor(new Intent().putExtra("video", gone));
        waitForText(player, "No Video to show right now.");
        header(player).findViewById(R.id.btn_thumb_up).performClick();
        waitForText(player, "Something went wrong. Please try again later.");
        assertTrue(texts(header(player)).contains("3"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullscreenHidesListAndAdsAndTurnsLandscapeUntilLeft() throws Exception {
        PlayerActivity player = openFirstHomeVideo();
        MenuItem item = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_fullscreen);
        // Called directly with the toolbar's item rather than through a click.
        player.onOptionsItemSelected(item);
        assertEquals(View.GONE, player.findViewById(R.id.hideable).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ad_container).getVisibility());
        // Fullscreen hides the list section and the ads, locks to sensor landscape and relabels
        // the item to offer the way back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        assertEquals("Exit Fullscreen", item.getTitle());

        player.onOptionsItemSelected(item);
        assertEquals(View.VISIBLE, player.findViewById(R.id.hideable).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        assertEquals("Enter Fullscreen", item.getTitle());

        player.onOptionsItemSelected(item);
        // Masks both flags, so the check needs FLAG_FULLSCREEN set and FLAG_FORCE_NOT_FULLSCREEN
        // clear.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, player.getWindow().getAttributes().flags
                & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        // Back while in fullscreen only leaves fullscreen; the activity keeps running.
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.findViewById(R.id.hideable).getVisibility());
        assertFalse(player.isFinishing());
        player.onOptionsItemSelected(item);
        // The Up item likewise leaves fullscreen without finishing.
        player.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, player.findViewById(R.id.hideable).getVisibility());
        assertFalse(player.isFinishing());

        // Outside fullscreen, Back finishes the player.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
