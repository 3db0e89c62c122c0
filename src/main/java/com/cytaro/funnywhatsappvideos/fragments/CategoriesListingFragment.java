/*
 * Shows the videos of one category in a vertical RecyclerView and fetches more pages of ten as the
 * user scrolls. onCreateView reads the category id and binds the views, and onActivityCreated
 * requests the first page. onLoadMore then requests the page at the running offset. Both requests
 * go through NetworkManager, and each entry of the response's "msg" array becomes a Video. The
 * first page creates the list and adapter that later pages append to, and onLoadMore can only be
 * reached through the adapter's listener, which is set when that first page arrives.
 */
package com.cytaro.funnywhatsappvideos.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.adapters.ListAdapter;
import com.cytaro.funnywhatsappvideos.models.Video;
import com.cytaro.funnywhatsappvideos.utils.Constants;
import com.cytaro.funnywhatsappvideos.utils.Utils;
import com.cytaro.funnywhatsappvideos.utils.listeners.OnLoadMoreListener;
import com.cytaro.funnywhatsappvideos.utils.webservice.NetworkManager;
import com.cytaro.funnywhatsappvideos.utils.webservice.RequestResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesListingFragment extends Fragment implements OnLoadMoreListener{

    /**
     * Offset of the last page fetched beyond the first. The first request always sends "0" and
     * leaves this at 0.
     */
    private int offset=0;
    /**
     * Category id sent with every listing request, both the first page and each later one.
     */
    private String catId;

    /**
     * Backing list shared with the adapter. The first page creates it, later pages append to it,
     * and it holds a trailing null while a later page is loading.
     */
    private ArrayList<Video> videos;
    private ListAdapter adapter;
    private ContentLoadingProgressBar loader;

    private RecyclerView list;
    private RecyclerView.LayoutManager lManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories_listing, container, false);
        // The fragment must be created with an arguments bundle holding "cat_id"; otherwise
        // getArguments() is null here and view creation fails.
        catId = getArguments().getString("cat_id");
        init(view);
        return view;
    }

    private void init(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        loader = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
        lManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(lManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated view,
        // which the callback then uses as the snackbar anchor.
        getVideos(getView());
    }

    @Override
    public void onLoadMore() {
        // Reached only through the adapter's load-more listener, which is registered once the
        // first page has produced at least one video.
        getMoreVideos(getView());
    }

    private void getVideos(final View view) {
        // show the progress loader
        loader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        //Method to get the first videos
        NetworkManager.getInstance(getActivity()).post(Constants.urlBuilderForListingWithCats("0",catId), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                // hide the progress loader
                loader.setVisibility(View.GONE);
                try {
                    // A null result is reported as no connection. A false result shows no message
                    // and leaves the list hidden with the loader gone.
                    if(isSuccess==null){
                        Utils.showSnackBar(view,"No Internet.");
                    }else{
                        if(isSuccess){
                            list.setVisibility(View.VISIBLE);
                            // A positive "success" value means "msg" holds the page. Every field
                            // is read with getString, so one entry missing a key throws, the catch
                            // logs it, and no adapter is set.
                            if(response.getInt("success")>0){
                                // A fresh list replaces any earlier one, so calling this again
                                // starts the listing over rather than appending.
                                videos     = new ArrayList<>();
                                JSONArray jarray = response.getJSONArray("msg");
                                for (int i=0;i<jarray.length();i++) {
                                    JSONObject jObj = jarray.getJSONObject(i);
                                    Video video     = new Video(
                                                            jObj.getString("id"),
                                                            jObj.getString("cat_id"),
                                                            jObj.getString("cat_name"),
                                                            jObj.getString("name"),
                                                            jObj.getString("views"),
                                                            jObj.getString("size"),
                                                            jObj.getString("thumb"),
                                                            jObj.getString("videoURL"),
                                                            jObj.getString("duration"),
                                                            jObj.getString("date"),
                                                            jObj.getString("time"),
                                                            jObj.getString("likes"),
                                                            jObj.getString("dislikes")
                                                    );

                                        videos.add(video);
                                }

                                // An empty page leaves the list visible but with no adapter, so no
                                // load-more can ever follow.
                                if(videos.size()>0){
                                    adapter = new ListAdapter(videos,list, false, null);
                                    adapter.setOnLoadMoreListener(CategoriesListingFragment.this);
                                    list.setAdapter(adapter);
                                }

                            }else{
                                Utils.showSnackBar(view, "No Videos to show right now.");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void getMoreVideos(final View view) {
        // The offset advances before the request is sent; the callback takes it back unless the
        // page arrives.
        offset=offset+10;

        try{
            // A null entry at the end stands for the pending page. If the first page never
            // arrived, videos or adapter is null, and the exception is only logged.
            videos.add(null);
            adapter.notifyItemInserted(videos.size() - 1);
        }catch(Exception e){
            e.printStackTrace();
        }
        //Method to get next videos based on offset
        NetworkManager.getInstance(getActivity()).post(Constants.urlBuilderForListingWithCats(String.valueOf(offset),catId), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                // remove last null value
                videos.remove(videos.size()-1);
                adapter.notifyItemRemoved(videos.size());
                adapter.setLoaded();
                offset=offset-10;

                try {
                    if(isSuccess==null){
                        Utils.showSnackBar(view,"No Internet.");
                    }else{
                        if(isSuccess){
                            list.setVisibility(View.VISIBLE);
                            if(response.getInt("success")>0){
                                JSONArray jarray = response.getJSONArray("msg");
                                for (int i=0;i<jarray.length();i++) {
                                    JSONObject jObj = jarray.getJSONObject(i);
                                    Video video     = new Video(
                                            jObj.getString("id"),
                                            jObj.getString("cat_id"),
                                            jObj.getString("cat_name"),
                                            jObj.getString("name"),
                                            jObj.getString("views"),
                                            jObj.getString("size"),
                                            jObj.getString("thumb"),
                                            jObj.getString("videoURL"),
                                            jObj.getString("duration"),
                                            jObj.getString("date"),
                                            jObj.getString("time"),
                                            jObj.getString("likes"),
                                            jObj.getString("dislikes")
                                    );

                                    videos.add(video);
                                }
                                // The start index is the size before the loop. With 10 videos and
                                // a page of 10, size becomes 20, so items 10 through 19 are
                                // reported as inserted.
                                adapter.notifyItemRangeInserted(videos.size()-jarray.length(), jarray.length());
                                offset=offset+10;

                            }else{
                                // A zero or negative "success" value is taken as the end of the
                                // list, and the offset stays at its earlier value.
                                Utils.showSnackBar(view, "End of list.");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
