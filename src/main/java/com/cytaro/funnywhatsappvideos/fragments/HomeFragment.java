/*
 * Shows one tab of the home screen as a paged video list: home, latest or most viewed, chosen by
 * the "tab_id" argument. The tab selects the server function name sent with the first request,
 * which starts from onCreateView, and with each load-more request, which adds ten to the offset.
 * Pages are parsed into Video objects field by field. A broadcast receiver built with this
 * fragment as its UpdateLists target is registered while the view exists, and OnUpdate redraws the
 * current rows.
 */
package com.cytaro.funnywhatsappvideos.fragments;

import android.content.IntentFilter;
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
import com.cytaro.funnywhatsappvideos.utils.listeners.UpdateListsBroadcastReciever;
import com.cytaro.funnywhatsappvideos.utils.webservice.NetworkManager;
import com.cytaro.funnywhatsappvideos.utils.webservice.RequestResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnLoadMoreListener, UpdateListsBroadcastReciever.UpdateLists{
    /**
     * Tab read from the arguments. A value matching none of the three cases leaves the function
     * name empty.
     */
    private int tabID=0;
    /**
     * Offset of the last page fetched beyond the first. The first request sends "0" and leaves
     * this untouched.
     */
    private int offset=0;
    /**
     * Backing list shared with the adapter. It holds a trailing null while a later page is
     * loading.
     */
    private ArrayList<Video> videos;
    private ListAdapter adapter;
    private ContentLoadingProgressBar loader;

    private RecyclerView list;
    private RecyclerView.LayoutManager lManager;
    private UpdateListsBroadcastReciever updateListsReciever;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The fragment must be created with an arguments bundle holding "tab_id"; otherwise
        // getArguments() is null here.
        tabID = getArguments().getInt("tab_id");
        init(view);
        // Favourites changed elsewhere reach the list while its view exists.
        updateListsReciever = new UpdateListsBroadcastReciever(this);
        getActivity().registerReceiver(updateListsReciever, new IntentFilter(Constants.FWV_CUSTOM_INTENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each view registers the receiver once.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateListsReciever);
    }

    @Override
    public void OnUpdate() {
        // Only redraws existing rows. Until the first page builds the adapter, there is nothing to
        // refresh.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    private void init(View view) {
        loader = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
        list = (RecyclerView) view.findViewById(R.id.list);
        lManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(lManager);
        // Unlike the category listing, the first request starts here, while the view is still
        // being created. The view passed in anchors the snackbars.
        getVideos(view,tabID);
    }

    private void getVideos(final View view, int tabID) {
        // Maps the tab to the server function. An unknown tab leaves it empty, and the request is
        // still sent.
        String functionName="";
        switch (tabID){
            case Constants.TABS.TAB_HOME: functionName="get_home_videos";
                break;
            case Constants.TABS.TAB_LATEST: functionName="get_latest_videos";
                break;
            case Constants.TABS.TAB_MOST_VIEWED: functionName="get_mostviewed_videos";
                break;
        }

        // show the progress loader
        loader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        //Method to get the first videos
        NetworkManager.getInstance(getActivity()).post(Constants.urlBuilderForListing(functionName,"0"), new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject response) {
                // hide the progress loader
                loader.setVisibility(View.GONE);
                try {
                    if(isSuccess==null){
                        Utils.showSnackBar(view,"No Internet.");
                    }else{
                        if(isSuccess){
                            list.setVisibility(View.VISIBLE);
                            // A positive "success" value means "msg" holds the page. A key missing
                            // from any entry throws, the catch logs it, and no adapter is set.
                            if(response.getInt("success")>0){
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

                                // An empty page leaves the list visible without an adapter, so no
                                // load-more can follow.
                                if(videos.size()>0){
                                    adapter = new ListAdapter(videos,list, false, null);
                                    adapter.setOnLoadMoreListener(HomeFragment.this);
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

    @Override
    public void onLoadMore() {
        // getView() is non-null while the list is showing, since this is only reached through the
        // adapter's listener.
        getMoreVideos(getView(), tabID);
    }

    private void getMoreVideos(final View view, int tabID) {
        // Incremented before the request; the callback takes it back unless the page arrives, so a
        // failed page is asked for again on the next load-more.
        offset=offset+10;
        // Same mapping as getVideos. The parameter shadows the field, but onLoadMore passes the
        // field, so both hold the same value.
        String functionName="";
        switch (tabID){
            case Constants.TABS.TAB_HOME:
                functionName="get_home_videos";
                break;
            case Constants.TABS.TAB_LATEST:
                functionName="get_latest_videos";
                break;
            case Constants.TABS.TAB_MOST_VIEWED:
                functionName="get_mostviewed_videos";
                break;
        }

        try{
            // A null entry at the end stands for the pending page. If the first page never
            // arrived, the exception is only logged.
            videos.add(null);
            adapter.notifyItemInserted(videos.size() - 1);
        }catch(Exception e){
            e.printStackTrace();
        }
        //Method to get next videos based on offset
        NetworkManager.getInstance(getActivity()).post(Constants.urlBuilderForListing(functionName,String.valueOf(offset)), new RequestResponseListener<JSONObject>() {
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
                                // A zero or negative "success" value ends paging for now, and the
                                // offset keeps its earlier value.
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
