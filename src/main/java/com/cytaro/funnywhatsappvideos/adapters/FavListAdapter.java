/*
 * Lists favorite videos in a RecyclerView and lets the user open or remove them. Removal is
 * deferred: the delete button takes the item out of the displayed list and queues it, and a
 * Snackbar offers UNDO to put it back. Only confirmRemove deletes the queued favorites from the
 * database through DBHandler. Thumbnails load through the image loader, with a spinner shown until
 * loading ends.
 */
package com.cytaro.funnywhatsappvideos.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.models.Favorite;
import com.cytaro.funnywhatsappvideos.ui.PlayerActivity;
import com.cytaro.funnywhatsappvideos.utils.DBHandler;

import java.util.ArrayList;

public class FavListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * toRemove holds favorites hidden from the list but not yet deleted from the database; UNDO
     * takes entries back out of it.
     */
    private ArrayList<Favorite> allFavs, toRemove;
    /**
     * Assigned in onCreateViewHolder, so confirmRemove needs at least one holder to have been
     * created first.
     */
    private DBHandler db;
    /**
     * The view the Snackbar attaches to and scrolls on UNDO.
     */
    private RecyclerView list;
    private DisplayImageOptions options;

    public FavListAdapter(ArrayList<Favorite> allFavs, RecyclerView list) {
        toRemove = new ArrayList<>();
        this.allFavs = allFavs;
        this.list = list;
        // no_img replaces empty or failed URIs. RGB_565 stores 2 bytes per pixel instead of 4, and
        // thumbnails fade in over 300 ms. Memory and disk caching are both on.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder replaces db with a fresh DBHandler built on the parent's context.
        db = new DBHandler(parent.getContext());
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fav_list_adapter, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListViewHolder) {
            final ListViewHolder hldr = (ListViewHolder) holder;
            hldr.videoName.setText(allFavs.get(position).getVideoName());
            hldr.catName.setText(allFavs.get(position).getVideoCatName());
            hldr.duration.setText(allFavs.get(position).getVideoDuration());
            Log.e("Fav list", allFavs.get(position).getVideoImg());
            ImageLoader.getInstance()
                    .displayImage(allFavs.get(position).getVideoImg(), hldr.videoImg, options,
                            new SimpleImageLoadingListener() {
                                // The spinner covers the image while it loads. The image comes
                                // back on failure as well as on success, so a failed load shows
                                // the no_img drawable rather than a blank.
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    hldr.loader.setVisibility(View.VISIBLE);
                                    hldr.videoImg.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                    hldr.loader.setVisibility(View.GONE);
                                    hldr.videoImg.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    hldr.loader.setVisibility(View.GONE);
                                    hldr.videoImg.setVisibility(View.VISIBLE);
                                }
                            });
        }
    }

    @Override
    public int getItemCount() {
        return allFavs.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private ImageButton btnDelete;
        private ImageView videoImg;
        private ContentLoadingProgressBar loader;
        private TextView duration, videoName, catName;

        public ListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            videoImg = (ImageView) itemView.findViewById(R.id.video_img);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            duration = (TextView) itemView.findViewById(R.id.duration);
            videoName = (TextView) itemView.findViewById(R.id.video_name);
            catName = (TextView) itemView.findViewById(R.id.cat_name);
            btnDelete = (ImageButton) itemView.findViewById(R.id.btn_delete);
            btnDelete.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.card_view:
                    // Opens the player with is_fav set and the Favorite itself as an extra, taken
                    // from the row's current adapter position.
                    itemView.getContext().startActivity(
                            new Intent(itemView.getContext(), PlayerActivity.class)
                                    .putExtra("is_fav", true)
                                    .putExtra("fav", allFavs.get(getAdapterPosition())));
                    break;
                case R.id.btn_delete:
                    // Uses the RecyclerView passed to the constructor, not the clicked view, as
                    // the Snackbar anchor.
                    remove(getAdapterPosition(), list);
                    break;
            }
        }

    }

    /**
     * The item leaves allFavs at once and is queued in toRemove. UNDO puts the same object back at
     * its old index and takes it off the queue. For example, removing index 2 and tapping UNDO
     * reinserts it at 2 and scrolls there. Until confirmRemove runs, the database still holds the
     * favorite.
     */
    public void remove(final int position, final RecyclerView view) {
        final Favorite fav = allFavs.get(position);
        Snackbar.make(view, "Favorite removed.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        allFavs.add(position, fav);
                        notifyItemInserted(position);
                        view.scrollToPosition(position);
                        toRemove.remove(fav);
                    }
                })
                .show();
        // Removes by object, matching with equals, then notifies at the position captured above.
        allFavs.remove(fav);
        notifyItemRemoved(position);
        toRemove.add(fav);
    }

    /**
     * Deletes each queued favorite from the database by its video id. The remove from allFavs
     * finds nothing when the item is already out of the list, and toRemove is left as it is after
     * the loop.
     */
    public void confirmRemove() {
        for (Favorite fav : toRemove) {
            db.removeFavoriteByVideoId(fav.getVideoId());
            allFavs.remove(fav);
        }
    }
}
