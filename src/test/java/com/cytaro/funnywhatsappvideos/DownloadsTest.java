/*
 * Drives the app in Robolectric against the stub server and checks downloads from end to end. It
 * covers enqueueing with the download manager and recording in the database, the duplicate prompt,
 * permission handling and sharing, as well as the Downloads screen's polling, playing, sharing and
 * deleting. Two shadows replace Robolectric's download request and manager, so saved paths and
 * queried sizes behave as on a device. start launches the app and readies the home list; cardMenu
 * and openDownloads reach the screens; answer taps a dialog button and then runs the main looper
 * so its work finishes before the checks.
 */
package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.cytaro.funnywhatsappvideos.models.DownloadFile;
import com.cytaro.funnywhatsappvideos.ui.MainActivity;
import com.cytaro.funnywhatsappvideos.ui.PlayerActivity;
import com.cytaro.funnywhatsappvideos.utils.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.VideoServer;

/** J11, J12 and J13: downloads, the Downloads screen and sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadsTest.LegacyRequest.class, DownloadsTest.Downloads.class})
public class DownloadsTest extends TestSupport {

    /**
     * Robolectric's request applies the rule of apps targeting Android 10 (standard directories
     * only) to every app; an app targeting 23, as this one does, takes the legacy path, which
     * makes the directory under external storage and saves into it.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow wraps, returned so that calls can keep chaining.
         */
        @RealObject
        private DownloadManager.Request request;

        @Override
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Made under the external storage root and named by dirType, so files land at
            // <storage>/<dirType>/<subPath>, for example <storage>/FWV Videos/Funny Cat Jump.mp4.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
    /**
     * Robolectric's download cursor answers 0 to getInt for sizes; a real cursor gives them, and
     * no row for a removed download. It counts the queries.
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Static, so it counts queries across every manager instance and every test in this JVM;
         * the polling test compares two readings rather than absolute values.
         */
        static final AtomicInteger queries = new AtomicInteger();

        @Override
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            queries.incrementAndGet();
            // One row for each requested id the manager still knows, holding status, total size
            // and bytes so far; an id that has been removed yields no row at all.
            MatrixCursor rows = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            for (long id : ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds()) {
                if (getRequest(id) != null) {
                    ShadowDownloadManager.ShadowRequest request = shadowOf(getRequest(id));
                    rows.addRow(new Object[]{request.getStatus(), request.getTotalSize(), request.getBytesSoFar()});
                }
            }
            return rows;
        }
    }

    private MainActivity main;
    private RecyclerView home;

    // permitted decides whether storage writing is granted; the grant comes after setup but before
    // any download is tried.
    private void start(boolean permitted) throws Exception {
        serve(VideoServer.stubData());
        main = Robolectric.setupActivity(MainActivity.class);
        if (permitted) {
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Tab 1 holds the home list; ten cards mean the stub's list has arrived.
        home = tabList(main, 1);
        waitForItems(home, 10);
        rowTexts(home, 0);
    }

    // Opens the first home card's overflow menu and picks the named item; that card is Funny Cat
    // Jump, video id 1.
    private void cardMenu(String item) {
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.small_menu).performClick();
        clickPopupItem(item);
    }

    private static ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static File saved(String name) {
        // The absolute file a download named name ends up as, for example <external storage>/FWV
        // Videos/Funny Cat Jump.mp4.
        return new File(Environment.getExternalStorageDirectory() + "/FWV Videos/" + name + ".mp4");
    }

    // Flat position 3 of the drawer list is the entry the tests use to reach the Downloads screen;
    // the pending fragment transactions are run so that the fragment's view exists before it is
    // read.
    private RecyclerView openDownloads() {
        ((ExpandableListView) main.findViewById(R.id.navigationmenu)).performItemClick(null, 3, 3);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.list);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper lets the button's handler, and anything it posts, run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A first download enqueues one request and stores a row with status start; a second download
    // of the same video asks about duplicates first and, once confirmed, saves under a numbered
    // name.
    @Test
    public void downloadEnqueuesAndRecordsItThenARepeatIsSavedUnderAnotherName() throws Exception {
        start(true);
        cardMenu("Download");
        ShadowDownloadManager manager = downloads(main);
        assertEquals(1, manager.getRequestCount());
        DownloadFile row = new DBHandler(main).getDownloadFileByVideoId("1");
        assertEquals("start", row.getStatus());
        // The stored path is relative to external storage, while the request's destination is the
        // full path.
        assertEquals("/FWV Videos/Funny Cat Jump.mp4", row.getFilePath());
        DownloadManager.Request request = manager.getRequest(Long.parseLong(row.getDownloadId()));
        assertEquals(Uri.parse("http://app.videoserver.example/videos/1.mp4"), shadowOf(request).getUri());
        assertEquals(saved("Funny Cat Jump").getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        cardMenu("Download");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Duplicate Files"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, manager.getRequestCount());
        DownloadFile repeat = new DBHandler(main).getAllDownloadFiles().get(1);
        // The pattern takes a dash followed by a number that may carry its own minus sign, for
        // example Funny Cat Jump-42.mp4 or Funny Cat Jump--42.mp4.
        assertTrue(repeat.getFilePath(), repeat.getFilePath().matches("/FWV Videos/Funny Cat Jump--?\\d+\\.mp4"));
        assertEquals(Environment.getExternalStorageDirectory() + repeat.getFilePath(),
                shadowOf(manager.getRequest(Long.parseLong(repeat.getDownloadId()))).getDestination().getPath());
    }

    // Without the storage permission, pressing download in the player's list asks for the
    // permission and enqueues nothing.
    @Test
    public void downloadWithoutPermissionAsksForIt() throws Exception {
        start(false);
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        // The card click only records the player's intent; the activity is built from that intent
        // here.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = player.findViewById(R.id.list);
        waitForItems(list, 10);
        rowTexts(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        assertEquals("Please allow the permission and download the file again.", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads(player).getRequestCount());
    }

    // Sharing is refused until the file exists on storage; after that a chooser is started whose
    // inner intent sends the file.
    @Test
    public void shareNeedsTheDownloadedFile() throws Exception {
        start(true);
        cardMenu("Share");
        assertEquals("You Need To Download this video to share it.", ShadowToast.getTextOfLatestToast());
        // Creating the folder and an empty file is enough for the share to go ahead; no download
        // is needed.
        assertTrue(saved("Funny Cat Jump").getParentFile().mkdirs() && saved("Funny Cat Jump").createNewFile());
        cardMenu("Share");
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved("Funny Cat Jump")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void downloadsScreenTracksPlaysSharesAndDeletes() throws Exception {
        start(true);
        cardMenu("Download");
        DBHandler db = new DBHandler(main);
        DownloadManager.Request request = downloads(main).getRequest(
                Long.parseLong(db.getDownloadFileByVideoId("1").getDownloadId()));
        // Gives the first download a total size of 1000 bytes, as a real cursor would report.
        shadowOf(request).setTotalSize(1000);
        saved("Dog Learns To Surf").createNewFile();
        db.addDownloadFile(new DownloadFile("", "2", "7", "/FWV Videos/Dog Learns To Surf.mp4", "",
                "Dog Learns To Surf", "0:36", "complete"));
        // Unlike Dog Learns To Surf, this row's file is never created.
        db.addDownloadFile(new DownloadFile("", "3", "8", "/FWV Videos/Last Second Goal.mp4", "",
                "Last Second Goal", "0:49", "complete"));

        RecyclerView list = openDownloads();
        waitForItems(list, 2);
        // Three rows were stored, yet only two remain once the list loads, and the second card
        // plays Dog Learns To Surf; so loading dropped the complete row whose file is missing.
        assertEquals(2, db.getAllDownloadFiles().size());
        rowTexts(list, 0);
        View unfinished = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, unfinished.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, unfinished.findViewById(R.id.small_menu).getVisibility());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The screen's poll sees the successful status through the Downloads shadow, then shows
        // the menu and marks the row complete.
        waitFor("the finished download", () -> unfinished.findViewById(R.id.small_menu).getVisibility() == View.VISIBLE);
        assertEquals("complete", db.getDownloadFileByVideoId("1").getStatus());

        View done = list.findViewHolderForAdapterPosition(1).itemView;
        done.findViewById(R.id.card_view).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(saved("Dog Learns To Surf")), play.getData());
        done.findViewById(R.id.small_menu).performClick();
        clickPopupItem("Share");
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved("Dog Learns To Surf")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        done.findViewById(R.id.small_menu).performClick();
        clickPopupItem("Delete");
        // Cancelling keeps both the card and the file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(saved("Dog Learns To Surf").exists());
        done.findViewById(R.id.small_menu).performClick();
        clickPopupItem("Delete");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Confirm Delete"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(saved("Dog Learns To Surf").exists());
        // Confirming removes the card, the file and the database row.
        assertEquals(null, db.getDownloadFileByVideoId("2"));
    }

    @Test
    public void pollsEndWithTheirDownloadAndUpdateOnlyTheRowTheyWereStartedFor() throws Exception {
        start(true);
        cardMenu("Download");
        // Two repeats, each confirmed in the duplicate dialog, give three downloads of the same
        // video and three rows in order.
        for (int i = 0; i < 2; i++) {
            cardMenu("Download");
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        DBHandler db = new DBHandler(main);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = Long.parseLong(db.getAllDownloadFiles().get(i).getDownloadId());
            shadowOf(downloads(main).getRequest(ids[i])).setTotalSize(1000);
        }
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on poll threads would otherwise go unnoticed; they are collected here
        // and must be none at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            RecyclerView list = openDownloads();
            waitForItems(list, 3);
            for (int i = 0; i < 3; i++) {
                rowTexts(list, i);
            }
            // A holder that RecyclerView moves from the first row to the second.
            RecyclerView.ViewHolder moved = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(moved, 0);
            // After this rebind the holder shows row 1, so any later update from row 0's poll must
            // leave it alone.
            list.getAdapter().bindViewHolder(moved, 1);

            shadowOf(downloads(main).getRequest(ids[0])).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            shadowOf(downloads(main).getRequest(ids[1])).setStatus(DownloadManager.STATUS_FAILED);
            // The third download disappears from the manager, so its query returns no row at all.
            manager.remove(ids[2]);
            waitFor("the finished download", () -> "complete".equals(db.getAllDownloadFiles().get(0).getStatus()));
            // After a pause and a main-looper run, two readings of the query count taken one
            // second apart must match, which shows that every poll has stopped, including the
            // failed and removed ones.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            int asked = Downloads.queries.get();
            Thread.sleep(1000);
            assertEquals(asked, Downloads.queries.get());
            // Row 1 failed, and row 0's success did not reach the holder that now shows row 1.
            assertEquals(View.GONE, moved.itemView.findViewById(R.id.small_menu).getVisibility());
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    // A list load still queued when the user moves on must not disturb the screen shown by then.
    @Test
    public void leavingTheDownloadsScreenBeforeItsListLoads() throws Exception {
        start(true);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are captured instead of run, so the Downloads list load can be held until
        // after the screen is left.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        openDownloads();
        ((ExpandableListView) main.findViewById(R.id.navigationmenu)).performItemClick(null, 0, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, loads.size());
        // Only now does the captured load run, on the test thread, after the home entry at
        // position 0 has replaced the screen.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The title is still the home screen's, so the late load changed nothing visible.
        assertEquals("Vidly", main.getSupportActionBar().getTitle());
    }
}
