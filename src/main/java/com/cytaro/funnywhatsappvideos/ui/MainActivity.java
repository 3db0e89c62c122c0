/*
 * Runs the app's main screen: a toolbar with tabs, a navigation drawer whose expandable menu swaps
 * fragments into one container, an ad area, and push-message registration. onCreate records a
 * screen view and then runs init, which wires the views, starts the ad, total-count, category and
 * ad-option server requests, shows the main fragment and registers for cloud messaging when no
 * usable stored ID exists. Every server call goes through NetworkManager with a callback whose
 * Boolean is null, false or true, and only a true result with a positive "success" field is
 * parsed. Values from those responses are kept in Session, where loadAd and the registration check
 * read them back.
 */
package com.cytaro.funnywhatsappvideos.ui;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cytaro.funnywhatsappvideos.FWVApp;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.adapters.ExpandableListAdapter;
import com.cytaro.funnywhatsappvideos.fragments.CategoriesListingFragment;
import com.cytaro.funnywhatsappvideos.fragments.DownloadsFragment;
import com.cytaro.funnywhatsappvideos.fragments.FavoriteFragment;
import com.cytaro.funnywhatsappvideos.fragments.MainFragment;
import com.cytaro.funnywhatsappvideos.models.Category;
import com.cytaro.funnywhatsappvideos.models.ExpandedMenuModel;
import com.cytaro.funnywhatsappvideos.utils.Constants;
import com.cytaro.funnywhatsappvideos.utils.Session;
import com.cytaro.funnywhatsappvideos.utils.Utils;
import com.cytaro.funnywhatsappvideos.utils.webservice.NetworkManager;
import com.cytaro.funnywhatsappvideos.utils.webservice.RequestResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the settings and about buttons in the drawer share one onClick
 * handler.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Taken from the launching intent's "from_notif" extra and passed to the first MainFragment
     * only; choosing Home in the drawer later passes false.
     */
    private boolean fromNotif = false;
    /**
     * Public along with hideTabs and showTabs; the drawer handlers hide it for a category,
     * Favorites and Downloads, and show it for Home.
     */
    public TabLayout tabs;
    private LinearLayout adContainer;
    private DrawerLayout drawer;
    private LinearLayout btnSettings, btnAbout;
    private ExpandableListAdapter mMenuAdapter;
    private ExpandableListView expandableList;
    private List<ExpandedMenuModel> listDataHeader;
    /**
     * Only the Categories header, at index 1, is given a child list; the other headers map to
     * nothing.
     */
    private HashMap<ExpandedMenuModel, List<Category>> listDataChild;
    /**
     * Filled by the getCategories callback; it is the same list object stored in listDataChild, so
     * entries added there are what the menu's Categories group holds.
     */
    private ArrayList<Category> cats = new ArrayList<>();
    private GoogleCloudMessaging gcm;
    /**
     * Either the ID read back from the session or the one assigned on the background thread in
     * registerInBackground.
     */
    private String regid;
    private Session session;
    private TextView totalVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One screen-view hit per creation of the activity; onStart and onStop separately report
        // activity start and stop to analytics.
        Tracker t = ((FWVApp) getApplication()).getDefaultTracker();
        t.setScreenName("MainActivity");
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
        // Defaults to false when the activity was started without the extra.
        fromNotif = getIntent().getBooleanExtra("from_notif", false);
        session = new Session(this);
        Utils.isStoragePermissionGranted(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabs = (TabLayout) findViewById(R.id.tabs);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        btnSettings = (LinearLayout) findViewById(R.id.btn_settings);
        btnAbout = (LinearLayout) findViewById(R.id.btn_about);
        // Must come before getSupportActionBar, which would otherwise return null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Vidly");
        getAds();
        // Needs the toolbar already set, because the drawer toggle is attached to it.
        setupDrawer();
        // replace leaves exactly one fragment in the container; the drawer handlers use the same
        // call to switch screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, getMainFragment(fromNotif)).commit();
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(this);
            // An empty ID means either nothing was stored or the app version changed since it was
            // stored.
            if (regid.isEmpty())
                registerInBackground();
        } else {
            Log.i("FWV/GCM", "No valid Google Play Services APK found.");
        }
        // Reads whatever ad codes and flags the session holds at this moment.
        loadAd();
        btnSettings.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
    }

    /**
     * Wraps the flag in the "from_notif" argument so MainFragment can read it from its arguments.
     */
    private Fragment getMainFragment(boolean fromNotif) {
        MainFragment frag = new MainFragment();
        Bundle b = new Bundle();
        b.putBoolean("from_notif", fromNotif);
        frag.setArguments(b);
        return frag;
    }


    private void setupDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Reads the count label from the first header view of the navigation view.
        totalVideos = (TextView) navigationView.getHeaderView(0).findViewById(R.id.total_videos);
        expandableList = (ExpandableListView) findViewById(R.id.navigationmenu);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
        prepareListData();
    }

    /**
     * Builds the four drawer headers in a fixed order; the group click handler depends on that
     * order, 0 Home, 1 Categories, 2 Favorites, 3 Downloads.
     */
    private void prepareListData() {
        getTotalVideos();
        listDataHeader = new ArrayList<ExpandedMenuModel>();
        listDataChild = new HashMap<ExpandedMenuModel, List<Category>>();
        ExpandedMenuModel item1 = new ExpandedMenuModel();
        item1.setIconName("Home");
        item1.setIconImg(R.drawable.home);
        listDataHeader.add(item1);
        ExpandedMenuModel item2 = new ExpandedMenuModel();
        item2.setIconName("Categories");
        item2.setIconImg(R.drawable.cats);
        listDataHeader.add(item2);
        ExpandedMenuModel item3 = new ExpandedMenuModel();
        item3.setIconName("Favorites");
        item3.setIconImg(R.drawable.favorite);
        listDataHeader.add(item3);
        ExpandedMenuModel item4 = new ExpandedMenuModel();
        item4.setIconName("Downloads");
        item4.setIconImg(R.drawable.download);
        listDataHeader.add(item4);
        // The request is only started here; categories are appended to cats when its response
        // arrives.
        getCategories();
        // Links the cats list object itself, not a copy, to the Categories header.
        listDataChild.put(listDataHeader.get(1), cats);
        mMenuAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expandableList.setAdapter(mMenuAdapter);
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only group 1 has children, so every child returned here is a Category.
                Category cat = (Category) mMenuAdapter.getChild(groupPosition, childPosition);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, getCatListingFragment(cat.getId())).commit();
                getSupportActionBar().setTitle(cat.getName());
                hideTabs();
                drawer.closeDrawer(Gravity.START);
                // Returning true marks the click as handled.
                return true;
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The "Categories" group only expands to show its children
                if (groupPosition != 1) {
                    Fragment frag;
                    String title;
                    switch (groupPosition) {
                        case 0:
                            frag = getMainFragment(false);
                            showTabs();
                            title = "Vidly";
                            break;
                        case 2:
                            frag = new FavoriteFragment();
                            hideTabs();
                            title = "Favorites";
                            break;
                        case 3:
                            frag = new DownloadsFragment();
                            hideTabs();
                            title = "Downloads";
                            break;
                        // Runs only for a position outside 0 to 3, and builds a MainFragment
                        // without the "from_notif" argument.
                        default:
                            frag = new MainFragment();
                            showTabs();
                            title = "Vidly";
                            break;
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit();
                    getSupportActionBar().setTitle(title);
                    drawer.closeDrawer(Gravity.START);
                    return true;
                } else {
                    // Returning false lets the ExpandableListView expand or collapse the group
                    // itself.
                    return false;
                }

            }
        });


    }

    public void hideTabs() {
        tabs.setVisibility(View.GONE);
    }

    public void showTabs() {
        tabs.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the chosen category's ID as the "cat_id" argument.
     */
    private Fragment getCatListingFragment(String catId) {
        Fragment fragment = new CategoriesListingFragment();
        Bundle b = new Bundle();
        b.putString("cat_id", catId);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Only checks the chosen item and closes the drawer; screen changes come from the expandable
     * list handlers.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        drawer.closeDrawer(Gravity.START);
                        return true;
                    }
                });
    }

    private void getCategories() {
        // Shown until the response arrives; the callback dismisses it for every outcome.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait..");
        NetworkManager.getInstance(this).post(Constants.URL + Constants.TAG_GET_CATS, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                // Chains the notification request after the categories response, so it starts
                // whatever the categories result was.
                getNotifcation();
                dialog.dismiss();
                try {
                    // null is treated as no connection, false as a failed request, true as a reply
                    // to be checked.
                    if (isSuccess != null) {
                        if (isSuccess) {
                            JSONArray catsArray;
                            // With "success" above zero, "msg" is an array of objects with "id"
                            // and "name"; for example [{"id":"3","name":"Pranks"}] appends
                            // Category("3", "Pranks").
                            if (response.getInt("success") > 0) {
                                catsArray = response.getJSONArray("msg");
                                for (int i = 0; i < catsArray.length(); i++) {
                                    JSONObject jObj = catsArray.getJSONObject(i);
                                    Category c = new Category(jObj.getString("id"), jObj.getString("name"));
                                    cats.add(c);
                                }
                            } else {
                                Utils.showSnackBar(findViewById(R.id.container), "No Cats to show right now");
                            }
                        } else {
                            Utils.showSnackBar(findViewById(R.id.container), "Something went wrong");
                        }
                    } else {
                        Utils.showSnackBar(findViewById(R.id.container), "No Internet.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        ComponentName cn = new ComponentName(this, SearchActivity.class);
        // Binds the search box to the searchable configuration declared for SearchActivity, so a
        // submitted query opens that activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows at most one dialog, with the "title" and "msg" of the response's "msg" object; any
     * failed, empty or malformed reply shows nothing.
     */
    protected void getNotifcation() {
        NetworkManager.getInstance(this).post(Constants.URL + Constants.TAG_GET_NOTIF, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                try {
                    if (isSuccess != null) {
                        if (isSuccess) {
                            if (response.getInt("success") > 0) {
                                JSONObject job = response.getJSONObject("msg");
                                SpannableString s = new SpannableString(job.getString("msg"));
                                // Turns web URLs, email addresses, phone numbers and map addresses
                                // in the text into link spans.
                                Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(job.getString("title"))
                                        .setMessage(s)
                                        .setNeutralButton("OK", null)
                                        .create();
                                dialog.show();
                                ((TextView) dialog.findViewById(android.R.id.message))
                                        .setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Returns true only when Play services reports SUCCESS; a user-recoverable problem shows the
     * resolution dialog, any other problem finishes the activity, and both return false.
     */
    private boolean checkPlayServices() {
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Saves the app version with the ID so getRegistrationId can detect an upgrade.
     */
    private void storeRegistrationId(Context context, String regId) {
        final int appVersion = Utils.getAppVersion(context);
        session.setAppVersion(appVersion);
        session.setGCMRegId(regId);
    }


    private String getRegistrationId(Context context) {
        // Assumes the session returns an empty string rather than null when nothing is stored.
        String registrationId = session.getGCMRegId();
        if (registrationId.isEmpty()) {
            return "";
        }
        // Discard the stored registration ID if the app version changed
        int registeredVersion = session.getAppVersion();
        int currentVersion = Utils.getAppVersion(context);
        // For example, an ID saved under version 5 read by version 6 gives "", so init registers
        // again.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on every resume, so the resolution dialog appears again until the problem is
        // solved.
        checkPlayServices();
    }


    /**
     * gcm.register blocks, so registration runs in an AsyncTask; the new ID and device ID are then
     * sent to the server and stored only when that reply reports success.
     */
    private void registerInBackground() {
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    regid = gcm.register(Constants.GCMConstants.SENDER_ID);
                    NetworkManager.getInstance().post(Constants.urlForRegisterGCM(regid, Utils.getDeviceID(MainActivity.this)), new RequestResponseListener<JSONObject>() {
                        @Override
                        public void onResult(Boolean isSuccess, JSONObject response) {
                            try {
                                // Only the response is checked, not isSuccess; a null response or
                                // a "success" of zero stores nothing, so the next launch registers
                                // again.
                                if (response != null && response.getInt("success") > 0)
                                    storeRegistrationId(MainActivity.this, regid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException ex) {
                    // On a registration failure nothing is stored and no server call is made.
                    ex.printStackTrace();
                }
                return null;
            }

        }.execute();

    }

    /**
     * Each ad entry with "ad_type" "1" sets the banner code and "2" sets the interstitial code; a
     * later entry of the same type overwrites an earlier one.
     */
    public void getAds() {
        NetworkManager.getInstance(this).post(Constants.URL + Constants.TAG_GET_ADS, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                if (isSuccess != null) {
                    if (isSuccess) {
                        try {

                            if (response.getInt("success") > 0) {
                                JSONArray jary = response.getJSONObject("msg").getJSONArray("ads");
                                for (int i = 0; i < jary.length(); i++) {
                                    JSONObject job = jary.getJSONObject(i);
                                    if (job.getString("ad_type").equals("1"))
                                        session.setBannerAd(job.getString("code"));
                                    if (job.getString("ad_type").equals("2"))
                                        session.setIntersitialAd(job.getString("code"));

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Started right after posting, without waiting for the ads response.
        getAdsOption();
    }

    /**
     * Writes the count into the drawer header, for example a "msg" of 120 shows "Total Videos:
     * 120"; nothing changes on failure.
     */
    public void getTotalVideos() {
        NetworkManager.getInstance(this).post(Constants.URL + Constants.TAG_GET_TOTAL_VIDEOS, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                if (isSuccess != null) {
                    if (isSuccess) {
                        try {

                            if (response.getInt("success") > 0) {
                                int total = response.getInt("msg");
                                totalVideos.setText("Total Videos: " + total);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The ad-option request is also started here, so init triggers it from both getAds and
        // getTotalVideos.
        getAdsOption();
    }

    /**
     * Creates the banner only when a banner code is stored, and the interstitial only when the
     * main-screen flag is on and an interstitial code is stored.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (session.getBannerAd().length() > 0 && !session.getBannerAd().equals("")) {
            final AdView adView = new AdView(this);
            adView.setAdUnitId(session.getBannerAd());
            adView.setAdSize(AdSize.SMART_BANNER);
            // Adds the banner to the container through runOnUiThread before making the container
            // visible and requesting the ad.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }

        if (session.getMainScreenAdEnable() && session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(session.getIntersitialAd());
            interstitial.loadAd(adRequest);
            // The listener shows the interstitial as soon as it finishes loading, covering the
            // main screen.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

            });
        }
    }


    /**
     * Reads four per-screen ad flags into the session; a value of "1" enables a screen and any
     * other string disables it.
     */
    public void getAdsOption() {
        NetworkManager.getInstance(this).post(Constants.URL + Constants.TAG_GET_ADS_OPTION, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                if (isSuccess != null) {
                    if (isSuccess) {
                        try {

                            if (response.getInt("success") > 0) {
                                // Only the first element of the "ads" array is read; an empty
                                // array throws and is caught below, leaving the stored flags
                                // unchanged.
                                JSONObject obj = response.getJSONObject("msg").getJSONArray("ads").getJSONObject(0);
                                if (obj.getString("main_screen").equals("1"))
                                    session.setMainScreenAdEnable(true);
                                else
                                    session.setMainScreenAdEnable(false);
                                if (obj.getString("video_details").equals("1"))
                                    session.setPlayerScreenAdEnable(true);
                                else
                                    session.setPlayerScreenAdEnable(false);
                                if (obj.getString("favorite_videos").equals("1"))
                                    session.setFavScreenAdEnable(true);
                                else
                                    session.setFavScreenAdEnable(false);
                                if (obj.getString("download_videos").equals("1"))
                                    session.setDownloadScreenAdEnable(true);
                                else
                                    session.setDownloadScreenAdEnable(false);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Both buttons live in the drawer, so each branch closes it after acting; any other view ID
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.btn_about:
                Utils.showAboutDialog(this);
                drawer.closeDrawer(Gravity.START);
                break;
        }
    }
}
