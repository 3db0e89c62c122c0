/*
 * Lists the downloaded videos recorded in the local database and deletes a row's file when the row
 * is swiped away. Before the views are bound, rows marked complete whose file no longer exists on
 * external storage are removed from the database. An AsyncTask then reads the remaining rows off
 * the main thread and, back on it, builds the adapter and attaches the swipe handler. A
 * screen-view hit is sent in onCreate, and an interstitial ad may be shown once the list has been
 * requested.
 */
package com.cytaro.funnywhatsappvideos.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.cytaro.funnywhatsappvideos.adapters.DownloadListAdapter;
import com.cytaro.funnywhatsappvideos.models.DownloadFile;
import com.cytaro.funnywhatsappvideos.utils.Constants.DownloadStatus;
import com.cytaro.funnywhatsappvideos.utils.DBHandler;
import com.cytaro.funnywhatsappvideos.utils.Session;
import com.cytaro.funnywhatsappvideos.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class DownloadsFragment extends Fragment{

    private ContentLoadingProgressBar loader;
    private RecyclerView list;
    private RecyclerView.LayoutManager lManager;
    private DownloadListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity's application must be FWVApp, or this cast throws before the screen
        // view is sent.
        Tracker t = ((FWVApp) getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("DownloadActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        // This runs synchronously on the main thread before the views are bound. Rows for missing
        // files are removed before getAllDownloads queries the database again.
        updateDB();
        loader = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
        list = (RecyclerView) view.findViewById(R.id.list);
        lManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(lManager);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toast.makeText(getContext(), "Swipe To Remove.", Toast.LENGTH_SHORT).show();
        // getAllDownloads runs after onCreateView, so loader and list are already bound when
        // onPreExecute uses them.
        getAllDownloads();
        loadAd();
    }

    private void getAllDownloads(){
        // get all downloaded files in background
        AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // write visible to the main thread.
            ArrayList<DownloadFile> files;
            // Made here on the main thread: once the fragment is detached, getActivity() is null.
            DBHandler db = new DBHandler(getActivity());

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loader.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                files = db.getAllDownloadFiles();
                // Only an empty result counts as having no files; the rows themselves stay in the
                // field for onPostExecute.
                return (files.size()>0)?true:false;
            }

            @Override
            protected void onPostExecute(Boolean hasFiles) {
                super.onPostExecute(hasFiles);
                loader.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                // The swipe helper is attached only when an adapter exists, so an empty screen has
                // nothing to swipe.
                if(hasFiles){
                    adapter = new DownloadListAdapter(files);
                    list.setAdapter(adapter);

                    //attach swipe listener
                    ItemTouchHelper helper = new ItemTouchHelper(new VideoTouchHelper(adapter));
                    helper.attachToRecyclerView(list);
                }else{
                    // The list stays bound after the view is destroyed, unlike getView().
                    Utils.showSnackBar(list, "No File found in download folder");
                }
            }
        };
        task.execute();
    }

    //method to check and confirm the files status in db and remove if not found in sdcard
    private void updateDB(){
        DBHandler db = new DBHandler(getContext());
        ArrayList<DownloadFile> fls = db.getAllDownloadFiles();

        if(fls.size()>0){
            for (DownloadFile f : fls){
                // Only rows with complete status are checked, so rows still in progress are kept
                // even if their file does not exist yet.
                if(DownloadStatus.STATUS_COMPLETE.equals(f.getStatus())){
                    // The stored path is appended directly to the storage root string, so it is
                    // expected to begin with a path separator.
                    File fl = new File(Environment.getExternalStorageDirectory()+f.getFilePath());
                    if(!fl.exists())
                        db.removeDownload(f.getDownloadId());
                }
            }
        }
    }

    /**
     * Shows a full-screen ad only when the session enables it for this screen and holds a
     * non-empty ad unit id. The ad appears as soon as it finishes loading.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        final Session session = new Session(getActivity());
        if (session.getDownloadScreenAdEnable()){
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

    /**
     * Swipe-only callback: drag directions are 0 and onMove refuses every move, while left and
     * right swipes both lead to the same deletion.
     */
    private class VideoTouchHelper extends ItemTouchHelper.SimpleCallback {
        DownloadListAdapter sadapter;
        public VideoTouchHelper(DownloadListAdapter adapter) {
            super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
            this.sadapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // getAdapterPosition gives the row's current position in the adapter, so earlier
            // deletions do not shift which item is removed.
            sadapter.deleteFile(getContext(), viewHolder.getAdapterPosition(), true);
        }
    }

}
