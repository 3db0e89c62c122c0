/*
 * Shows paged results for a query that arrives in a search intent. handleIntent runs from init and
 * from onNewIntent. It stores the query as keyword, saves it as a recent suggestion and starts
 * search. search loads the first page and sets up a ListAdapter with this activity as its
 * load-more listener. Scrolling then calls getMoreVideos with the current keyword, appending pages
 * of 10 through offset. A banner ad, and an interstitial when the session enables it, are loaded
 * once in init.
 */
package com.cytaro.funnywhatsappvideos.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cytaro.funnywhatsappvideos.FWVApp;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.adapters.ListAdapter;
import com.cytaro.funnywhatsappvideos.models.Video;
import com.cytaro.funnywhatsappvideos.utils.Constants;
import com.cytaro.funnywhatsappvideos.utils.RecentSearchSuggestionProvider;
import com.cytaro.funnywhatsappvideos.utils.Session;
import com.cytaro.funnywhatsappvideos.utils.Utils;
import com.cytaro.funnywhatsappvideos.utils.listeners.OnLoadMoreListener;
import com.cytaro.funnywhatsappvideos.utils.webservice.NetworkManager;
import com.cytaro.funnywhatsappvideos.utils.webservice.RequestResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements OnLoadMoreListener {

    private RecyclerView list;
    private LinearLayout adContainer;
    private RecyclerView.LayoutManager lManager;
    /**
     * Replaced, together with adapter, by each non-empty first page.
     */
    private ArrayList<Video> videos;
    private ListAdapter adapter;
    /**
     * Paging offset. search resets it to 0 and asks for "0". Each load-more adds 10 before its
     * request and takes it back unless the page arrives, so later pages ask for 10, 20, 30 and so
     * on.
     */
    private int offset = 0;
    private ContentLoadingProgressBar loader;
    /**
     * The last searched query. Load-more reads it when it runs, so later pages follow the latest
     * search.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Reports one screen view, named after this class, each time the activity is created.
        Tracker t = ((FWVApp) getApplication()).getDefaultTracker();
        t.setScreenName(SearchActivity.class.getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Search Results");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        list = (RecyclerView) findViewById(R.id.list);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        lManager = new LinearLayoutManager(this);
        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
        list.setLayoutManager(lManager);

        // Called after the views are found, because search uses list and loader.
        handleIntent(getIntent());
        loadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent() on the latest search. A search delivered to this running
        // screen starts over from the first page.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents with any other action are ignored, and the list stays empty.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            keyword = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    RecentSearchSuggestionProvider.AUTHORITY, RecentSearchSuggestionProvider.MODE);
            // Saved before the request, so the query appears in suggestions even when the search
            // fails.
            suggestions.saveRecentQuery(keyword, null);
            search(list, keyword);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen; there is no other state to leave first.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadMore() {
        // Passes the keyword as it stands now, not the one the first page was loaded for.
        getMoreVideos(list, keyword);
    }

    private void search(View view, String keyword) {
        offset = 0;
        // The list stays hidden until a true result. The loader is turned off after any reply.
        loader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        NetworkManager.getInstance(this).post(Constants.urlBuilderForSearch("0", keyword), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                loader.setVisibility(View.GONE);
                try {
                    // A null isSuccess shows "No Internet."; false shows nothing and leaves the
                    // list hidden.
                    if (isSuccess != null) {
                        if (isSuccess) {
                            list.setVisibility(View.VISIBLE);
                            if (response.getInt("success") > 0) {
                                // Built fresh, so a new search drops the old results. A missing
                                // key in any entry makes getString throw, and the catch drops the
                                // whole page.
                                videos = new ArrayList<>();
                                JSONArray jarray = response.getJSONArray("msg");
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jObj = jarray.getJSONObject(i);
                                    Video video = new Video(jObj.getString("id"), jObj.getString("cat_id"),
                                            jObj.getString("cat_name"), jObj.getString("name"), jObj.getString("views"),
                                            jObj.getString("size"), jObj.getString("thumb"), jObj.getString("videoURL"),
                                            jObj.getString("duration"), jObj.getString("date"), jObj.getString("time"),
                                            jObj.getString("likes"), jObj.getString("dislikes"));
                                    videos.add(video);
                                }
                                // An empty page leaves any earlier search's adapter in place.
                                if (videos.size() > 0) {
                                    // Given no current video, unlike the list on the player
                                    // screen.
                                    adapter = new ListAdapter(videos, list, false, null);
                                    adapter.setOnLoadMoreListener(SearchActivity.this);
                                    list.setAdapter(adapter);
                                }
                            } else {
                                Utils.showSnackBar(view, "No Videos to show right now.");
                            }
                        }
                    } else {
                        Utils.showSnackBar(view, "No Internet.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends the next page using item-level notifications. After insertion, the null loading row
     * sits at index size - 1. After removal, videos.size() equals that old index. For example,
     * with 10 results the row is at 10, size becomes 11, and removal notifies index 10. The page
     * goes to the list and adapter of the search it was asked for, even when a new search has
     * replaced them, and the offset is taken back unless the page arrives.
     */
    private void getMoreVideos(View view, String keyword) {
        final ArrayList<Video> videos = this.videos;
        final ListAdapter adapter = this.adapter;
        offset = offset + 10;
        try {
            videos.add(null);
            adapter.notifyItemInserted(videos.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance(this).post(Constants.urlBuilderForSearch(String.valueOf(offset), keyword), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.setLoaded();
                // For example, the second load-more raised offset from 10 to 20 and asked for 20.
                // Here it drops back to 10 and returns to 20 only if the page parses.
                offset = offset - 10;
                try {
                    if (isSuccess != null) {
                        if (isSuccess) {
                            list.setVisibility(View.VISIBLE);
                            if (response.getInt("success") > 0) {
                                JSONArray jarray = response.getJSONArray("msg");
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject jObj = jarray.getJSONObject(i);
                                    Video video = new Video(jObj.getString("id"), jObj.getString("cat_id"),
                                            jObj.getString("cat_name"), jObj.getString("name"), jObj.getString("views"),
                                            jObj.getString("size"), jObj.getString("thumb"), jObj.getString("videoURL"),
                                            jObj.getString("duration"), jObj.getString("date"), jObj.getString("time"),
                                            jObj.getString("likes"), jObj.getString("dislikes"));
                                    videos.add(video);
                                }
                                // The start index is the size before the loop. With 10 results and
                                // 10 new ones, videos grows to 20 and rows 10 to 19 are inserted.
                                // An empty page inserts nothing but still moves the offset on.
                                adapter.notifyItemRangeInserted(videos.size() - jarray.length(), jarray.length());
                                offset = offset + 10;
                            } else {
                                // A success value of 0 or less is read as the end of the results,
                                // and the 10 stays taken back.
                                Utils.showSnackBar(view, "End of list.");
                            }
                        }
                    } else {
                        Utils.showSnackBar(view, "No Internet.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadAd() {
        Session session = new Session(this);
        // One request object serves both the banner and the interstitial. An empty stored id skips
        // that ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (session.getBannerAd().length() > 0 && !session.getBannerAd().equals("")) {
            final AdView adView = new AdView(this);
            adView.setAdUnitId(session.getBannerAd());
            adView.setAdSize(AdSize.SMART_BANNER);
            // runOnUiThread adds the view at once when already on the UI thread, as when called
            // from init, and posts it otherwise.
            SearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchActivity.this.adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }
        // Needs the search-screen switch as well as an id. The ad shows over the results as soon
        // as it finishes loading.
        if (session.getSearchScreenAdEnable() && session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(session.getIntersitialAd());
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            });
        }
    }
}
