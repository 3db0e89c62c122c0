/*
 * Lists the favourite videos stored in the local database and lets the user swipe rows away.
 * onCreateView binds the views and creates the DBHandler. The AsyncTask started in
 * onActivityCreated reads all favourites off the main thread, and onPostExecute builds the adapter
 * and the swipe handler. Swipes are handed to the adapter. When the fragment is destroyed, the
 * adapter's confirmRemove is called and a broadcast is sent on the action HomeFragment listens
 * for.
 */
package com.cytaro.funnywhatsappvideos.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cytaro.funnywhatsappvideos.FWVApp;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.adapters.FavListAdapter;
import com.cytaro.funnywhatsappvideos.models.Favorite;
import com.cytaro.funnywhatsappvideos.utils.Constants;
import com.cytaro.funnywhatsappvideos.utils.DBHandler;
import com.cytaro.funnywhatsappvideos.utils.Session;
import com.cytaro.funnywhatsappvideos.utils.Utils;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

    private ContentLoadingProgressBar loader;
    private FavListAdapter adapter;

    private RecyclerView list;
    private RecyclerView.LayoutManager lManager;

    /**
     * Created in init and later used on the background thread in getAllFavs, so onCreateView must
     * run before the task starts.
     */
    private DBHandler dbHandler;
    /**
     * Filled on the background thread, then handed to the adapter on the main thread in
     * onPostExecute.
     */
    private ArrayList<Favorite> allFavs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity's application must be FWVApp, or this cast throws.
        Tracker t = ((FWVApp) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("FavoriteActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        loader = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
        lManager = new LinearLayoutManager(getContext());
        dbHandler = new DBHandler(getContext());
        list.setLayoutManager(lManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toast.makeText(getContext(), "Swipe To Remove.", Toast.LENGTH_SHORT).show();
        getAllFavs();
        loadAd();
    }

    private void getAllFavs() {
        // get all favorite videos from local db
        AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loader.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                allFavs = dbHandler.getAllFavorite();
                // An empty table gives false, which shows the snackbar instead of creating an
                // adapter.
                return allFavs.size()>0?true:false;
            }

            @Override
            protected void onPostExecute(Boolean hasFavs) {
                super.onPostExecute(hasFavs);
                loader.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                if(hasFavs){
                    adapter = new FavListAdapter(allFavs, list);
                    list.setAdapter(adapter);

                    //attach swipe listener
                    ItemTouchHelper helper = new ItemTouchHelper(new VideoTouchHelper(adapter));
                    helper.attachToRecyclerView(list);
                }else{
                    Utils.showSnackBar(list, "No Favorite Videos!!");
                }
            }
        };
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null adapter means no favourites were loaded, so there is nothing to confirm and no
        // broadcast is sent.
        if(adapter!=null){
            adapter.confirmRemove();
            // HomeFragment registers a receiver for this same action while its view exists.
            getContext().sendBroadcast(new Intent(Constants.FWV_CUSTOM_INTENT));
        }
    }

    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        final Session session = new Session(getActivity());
        // Gated by the favourites-screen flag rather than the downloads one; otherwise it works as
        // in DownloadsFragment.
        if (session.getFavScreenAdEnable()){
            if(session.getIntersitialAd().length()>0 && !session.getIntersitialAd().equals("")){
                final InterstitialAd interstitial = new InterstitialAd(getContext());
                interstitial.setAdUnitId(session.getIntersitialAd());
                interstitial.loadAd(adRequest);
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
    }

    private class VideoTouchHelper extends ItemTouchHelper.SimpleCallback {
        FavListAdapter sadapter;
        public VideoTouchHelper(FavListAdapter adapter) {
            super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
            this.sadapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The outer list is passed along with the current position. The adapter's
            // confirmRemove is called later, from onDestroy.
            sadapter.remove(viewHolder.getAdapterPosition(), list);
        }
    }
}
