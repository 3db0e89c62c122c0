package com.cytaro.funnywhatsappvideos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.VideoServer;

/** Base of the tests: the stub server they run against, and helpers for driving the screens. */
public abstract class TestSupport {
    protected VideoServer server;

    /** Starts the stub server over this data; it stops after the test. */
    protected void serve(JSONObject data) throws Exception {
        server = new VideoServer(data).start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, while the server's answers come in. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown in the tree under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static boolean shows(FragmentActivity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Whether a dialog shown so far holds this text. */
    public static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (texts(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static void waitForText(FragmentActivity activity, String text) {
        waitFor("\"" + text + "\"", () -> shows(activity, text));
    }

    /** The list of the popup menu shown last. */
    private static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    /** The titles of the items that the popup menu shown last offers. */
    public static List<String> popupItems() {
        ListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    public static void clickPopupItem(String title) {
        popupList().performItemClick(null, popupItems().indexOf(title), 0);
    }

    /** The video list of the MainActivity tab whose HomeFragment has this tab id, once it exists. */
    public static RecyclerView tabList(FragmentActivity activity, int tabId) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor("tab " + tabId, () -> {
            Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("tab_id") == tabId && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.list);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    public static void waitForItems(RecyclerView list, int count) {
        waitFor(count + " items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /**
     * The number of rows that a list's adapter has told the list of, which RecyclerView goes by:
     * it follows the adapter's notifications from the count at registration.
     */
    public static class ToldRows extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        public int count;

        public ToldRows(RecyclerView list) {
            adapter = list.getAdapter();
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            count = adapter.getItemCount();
        }

        @Override
        public void onItemRangeInserted(int start, int rows) {
            count += rows;
        }

        @Override
        public void onItemRangeRemoved(int start, int rows) {
            count -= rows;
        }
    }

    /** The texts of the row at this position, scrolled into view. */
    public static List<String> rowTexts(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
