/*
 * Plays one video and lists more home videos beneath it, with a fullscreen toggle, thumb votes and
 * ads. init reads the intent. A favorite gives only an id, so playback and the list wait for
 * getVideoDetail's response. A plain video starts playing and listing at once, and the detail
 * response then replaces it. getVideos loads the first page and makes this activity the adapter's
 * load-more listener, so the adapter calls onLoadMore and getMoreVideos pages on through offset.
 * The fullscreen menu item is kept in a field so home and back can leave fullscreen through the
 * same toggle.
 */
package com.cytaro.funnywhatsappvideos.ui;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.devbrackets.android.exomedia.EMVideoView;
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
import com.cytaro.funnywhatsappvideos.models.Favorite;
import com.cytaro.funnywhatsappvideos.models.Video;
import com.cytaro.funnywhatsappvideos.utils.Constants;
import com.cytaro.funnywhatsappvideos.utils.Session;
import com.cytaro.funnywhatsappvideos.utils.Utils;
import com.cytaro.funnywhatsappvideos.utils.listeners.OnLoadMoreListener;
import com.cytaro.funnywhatsappvideos.utils.webservice.NetworkManager;
import com.cytaro.funnywhatsappvideos.utils.webservice.RequestResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity implements OnLoadMoreListener {

    private RecyclerView list;
    private LinearLayout adContainer;
    /**
     * Every view but the player that fullscreen hides; leaving fullscreen shows it again.
     */
    private LinearLayout hideable;
    private RecyclerView.LayoutManager lManager;
    /**
     * The current first-page list. Each successful, non-empty first page replaces it and the
     * adapter together.
     */
    private ArrayList<Video> videos;
    private ListAdapter adapter;
    /**
     * Paging offset for the home list. The first page always asks for "0" and resets it; each
     * load-more adds 10 before its request, so later pages ask for 10, 20, 30 and so on, and takes
     * the 10 back unless its page arrives.
     */
    private int offset = 0;
    private ContentLoadingProgressBar loader;
    private EMVideoView player;
    private RelativeLayout playerContainer;
    /**
     * True while fullscreen is on. Home and back read it to decide between leaving fullscreen and
     * closing the screen.
     */
    private boolean isFullScreen = false;
    /**
     * The fullscreen menu entry, kept because home and back get no reference to it. It stays null
     * until onCreateOptionsMenu runs.
     */
    private MenuItem item;
    /**
     * The video being played. It is set from the intent for a plain video and replaced by each
     * successful detail response, and it is handed to the list adapter with each first page.
     */
    private Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Reports one screen view, named after this class, each time the activity is created.
        Tracker t = ((FWVApp) getApplication()).getDefaultTracker();
        t.setScreenName(PlayerActivity.class.getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees the span during which the
        // screen is started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, so that a closed screen's video neither plays on nor holds it.
        player.stopPlayback();
    }

    private void init() {
        // A favorite carries only its video id under "fav", so the video field stays unset here. A
        // plain video under "video" fills it at once.
        boolean isFav = getIntent().getBooleanExtra("is_fav", false);
        if (isFav) {
            Favorite fav = getIntent().getParcelableExtra("fav");
            getVideoDetail(fav.getVideoId());
        } else {
            video = getIntent().getParcelableExtra("video");
            getVideoDetail(video.getId());
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");

        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        hideable = (LinearLayout) findViewById(R.id.hideable);
        playerContainer = (RelativeLayout) findViewById(R.id.player_container);
        player = (EMVideoView) findViewById(R.id.player);
        // Turns on the player's built-in controls and keeps the display awake while the player
        // view is shown.
        player.setDefaultControlsEnabled(true);
        player.setKeepScreenOn(true);
        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);

        list = (RecyclerView) findViewById(R.id.list);
        lManager = new LinearLayoutManager(this);
        list.setLayoutManager(lManager);

        // Only a plain video starts here. For a favorite, the detail response calls playVideo and
        // getVideos itself. For a plain video, both run again when that response arrives.
        if (!isFav) {
            playVideo(video.getVideoURL());
            getVideos(list);
        }
        // Runs after adContainer is found, since the banner is added into it.
        loadAd();
    }

    private void getVideos(View view) {
        offset = 0;
        // The list stays hidden until a true result. After a null or false result it remains
        // hidden, and only the null case shows a message.
        loader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        NetworkManager.getInstance(this).post(Constants.urlBuilderForListing("get_home_videos", "0"), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                loader.setVisibility(View.GONE);
                try {
                    // A null isSuccess shows "No Internet."; false shows nothing at all.
                    if (isSuccess != null) {
                        if (isSuccess) {
                            list.setVisibility(View.VISIBLE);
                            if (response.getInt("success") > 0) {
                                // Built fresh, so a reload drops earlier pages. A missing key in
                                // any entry makes getString throw, and the catch then drops the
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
                                // An empty page keeps any previous adapter in place. A non-empty
                                // one gets a new adapter, given the current video and this
                                // activity as its load-more listener.
                                if (videos.size() > 0) {
                                    // PlayerActivity.this.video names the field, because the loop
                                    // variable called video hides it inside this callback.
                                    adapter = new ListAdapter(videos, list, true, PlayerActivity.this.video);
                                    adapter.setOnLoadMoreListener(PlayerActivity.this);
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

    private void getVideoDetail(String videoId) {
        // The dialog is dismissed at the top of the callback on every outcome, before any parsing
        // can throw.
        final ProgressDialog dialog = ProgressDialog.show(this,
                null, "Please wait..");
        NetworkManager.getInstance(this).post(Constants.URL_VIDEO_DETAIL + videoId, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                dialog.dismiss();
                try {
                    if (isSuccess != null) {
                        if (isSuccess) {
                            // On success the video field is replaced, then its playback starts and
                            // the list reloads. For a favorite, this is where the screen first
                            // fills.
                            if (response.getInt("success") > 0) {
                                JSONObject obj = response.getJSONObject("msg");
                                video = new Video(obj.getString("id"), obj.getString("cat_id"),
                                        obj.getString("cat_name"), obj.getString("name"), obj.getString("views"),
                                        obj.getString("size"), obj.getString("thumb"), obj.getString("videoURL"),
                                        obj.getString("duration"), obj.getString("date"), obj.getString("time"),
                                        obj.getString("likes"), obj.getString("dislikes"));
                                playVideo(video.getVideoURL());
                                getVideos(list);
                            } else {
                                Utils.showSnackBar(list, "No Video to show right now.");
                            }
                        }
                    } else {
                        Utils.showSnackBar(list, "No Internet.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // ListAdapter calls this, because getVideos registered this activity as its listener.
        getMoreVideos(list);
    }

    /**
     * Appends the next page of 10. A null entry is added first as the loading row. The callback
     * removes the last entry before anything else, on every outcome. The page goes to the list and
     * adapter it was asked for, even when the first page has loaded again and replaced them.
     */
    private void getMoreVideos(View view) {
        final ArrayList<Video> videos = this.videos;
        final ListAdapter adapter = this.adapter;
        offset = offset + 10;
        try {
            videos.add(null);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance(this).post(Constants.urlBuilderForListing("get_home_videos", String.valueOf(offset)), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                videos.remove(videos.size() - 1);
                adapter.notifyDataSetChanged();
                // Called on every outcome, before any parsing can throw.
                adapter.setLoaded();
                // For example, the second load-more raised offset from 10 to 20 and asked for 20.
                // Here it drops back to 10, and a parsed page brings it back to 20. After a
                // failure, the next load asks for 20 again.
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
                                // An empty array still counts as a page here, so the offset moves
                                // on by 10.
                                adapter.notifyDataSetChanged();
                                offset = offset + 10;
                            } else {
                                // A success value of 0 or less is read as the end of the list, and
                                // the 10 stays taken back.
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

    private void playVideo(String link) {
        // Playback starts from the prepared callback rather than here, once the player reports the
        // new source ready.
        player.setVideoURI(Uri.parse(link));
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        // Kept for onOptionsItemSelected's home branch and for onBackPressed.
        item = menu.findItem(R.id.action_fullscreen);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In fullscreen, home leaves fullscreen instead of closing the screen.
        if (item.getItemId() == android.R.id.home) {
            if (isFullScreen) {
                if (this.item != null) {
                    fullscreen(this.item);
                }
            } else {
                finish();
            }
        }
        // This check is separate from the home check above and passes the selected entry straight
        // to the toggle.
        if (item.getItemId() == R.id.action_fullscreen) {
            fullscreen(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void fullscreen(MenuItem item) {
        // Toggles on isFullScreen. The icon and title set at the end name the next action, not the
        // current state.
        if (!isFullScreen) {
            isFullScreen = true;
            hideable.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            // Cleared first, or the flag that leaving added keeps the window from going fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Lets the sensor pick either landscape direction while in fullscreen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // MATCH_PARENT both ways lets the player container fill the window once the other
            // views are gone.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
            item.setIcon(R.mipmap.ic_exit_fullscreen);
            item.setTitle("Exit Fullscreen");
        } else {
            isFullScreen = false;
            hideable.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Brings the status bar back. Entering fullscreen clears this flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Returns the container to the fixed height given by R.dimen.player_height, in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.player_height));
            playerContainer.setLayoutParams(params);
            item.setIcon(R.mipmap.ic_enter_fullscreen);
            item.setTitle("Enter Fullscreen");
        }
    }

    /**
     * Sends a thumb action for videoId. Both thumb actions show "Voted!"; other values
     * succeed silently. callBack gets true when the server reports success and false when it
     * refuses. It is not called on a missing connection, a false result or a parse error.
     */
    public void thumbAction(String videoId, final String action, final ThumbCallBack callBack) {
        final ProgressDialog dialog = ProgressDialog.show(this,
                null, "Please wait..");
        NetworkManager.getInstance(this).post(Constants.urlBuilderForThumbAction(videoId,
                action), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                dialog.dismiss();
                try {
                    if (isSuccess != null) {
                        if (isSuccess) {
                            // The list is made visible on any true result, including a refused
                            // vote.
                            list.setVisibility(View.VISIBLE);
                            if (response.getInt("success") > 0) {
                                if (action.equals(Constants.ACTION_THUMB_UP)) {
                                    Toast.makeText(PlayerActivity.this, "Voted!", Toast.LENGTH_SHORT).show();
                                } else if (action.equals(Constants.ACTION_THUMB_DOWN)) {
                                    Toast.makeText(PlayerActivity.this, "Voted!", Toast.LENGTH_SHORT).show();
                                }
                                callBack.onSuccess(true);
                            } else {
                                callBack.onSuccess(false);
                                Utils.showSnackBar(list, "Something went wrong. Please try again later.");
                            }
                        }
                    } else {
                        Utils.showSnackBar(list, "No Internet.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives from thumbAction whether the server accepted the thumb action.
     */
    public interface ThumbCallBack {
        void onSuccess(boolean success);
    }

    private void loadAd() {
        // The ad unit ids and the interstitial switch are read from the stored Session. An empty
        // id skips that ad.
        Session session = new Session(this);
        // One request object serves both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (session.getBannerAd().length() > 0 && !session.getBannerAd().equals("")) {
            final AdView adView = new AdView(this);
            adView.setAdUnitId(session.getBannerAd());
            adView.setAdSize(AdSize.SMART_BANNER);
            // runOnUiThread adds the view at once when already on the UI thread, as when called
            // from init, and posts it otherwise.
            PlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerActivity.this.adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }
        // Needs both the player-screen switch and an id. The ad is shown over the player as soon
        // as it finishes loading.
        if (session.getPlayerScreenAdEnable() && session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {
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

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen first. Only a press made outside fullscreen closes the screen.
        if (isFullScreen) {
            if (item != null) {
                fullscreen(item);
            }
        } else {
            super.onBackPressed();
        }
    }
}
