/*
 * Shows a scrolling list of videos in a RecyclerView, with an optional header row describing one
 * video and a progress footer wherever the list holds a null entry. The constructor hooks a scroll
 * listener that asks for more data near the end and then blocks further requests until setLoaded
 * is called. getItemViewType maps each position to header, footer or item, and onCreateViewHolder
 * inflates the matching layout and creates the DBHandler that binding, the popup menu and the
 * favorite toggle all read and write. Row and header holders turn clicks into player launches,
 * downloads, shares, favorite changes and thumb votes.
 */
package com.cytaro.funnywhatsappvideos.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.models.Favorite;
import com.cytaro.funnywhatsappvideos.models.Video;
import com.cytaro.funnywhatsappvideos.ui.PlayerActivity;
import com.cytaro.funnywhatsappvideos.utils.Constants;
import com.cytaro.funnywhatsappvideos.utils.DBHandler;
import com.cytaro.funnywhatsappvideos.utils.Utils;
import com.cytaro.funnywhatsappvideos.utils.listeners.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Positions map one-to-one onto indexes of videos, so a null element becomes a footer and, when
 * the header is on, index 0 is always drawn as the header and never as a video.
 */
public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private final int VIEW_PROG = 0;
    private final int VIEW_ITEM = 1;
    private final int VIEW_HEADER = 2;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load-more request fires until setLoaded is called, so fast scrolling
     * near the end triggers only one request.
     */
    private boolean loading;
    private DisplayImageOptions options;
    private ArrayList<Video> videos;
    /**
     * Video shown in the header row and used by every header button; may be null, in which case
     * the header is left unfilled.
     */
    private Video video;

    /**
     * Rows from the end at which loading starts, plus the last values the scroll listener read
     * from the layout manager.
     */
    private int visibleThreshold = 3, lastVisibleItem, totalItemCount;
    private boolean isHeaderEnable = false;
    /**
     * Created in onCreateViewHolder, so it exists before any bind or click needs it; each new
     * holder replaces it with a fresh instance.
     */
    private DBHandler dbHandler;


    public ListAdapter(ArrayList<Video> videos, RecyclerView recyclerView, boolean isHeaderEnable, Video video) {
        this.videos = videos;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        this.isHeaderEnable = isHeaderEnable;
        this.video = video;

        // Load-more only works with a LinearLayoutManager (or a subclass); with any other layout
        // manager no scroll listener is added and onLoadMore never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Fires when the last visible position is within three of the end, e.g. 20
                    // items and last visible 17 gives 20 <= 20 and loads, while last visible 16
                    // gives 20 <= 19 and does not.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached

                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so loading stays blocked until
                        // setLoaded is called either way.
                        loading = true;
                    }
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder creation makes a new DBHandler from the parent's context and overwrites the
        // field.
        dbHandler = new DBHandler(parent.getContext());
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VIEW_ITEM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter, parent, false);
                vh = new ListViewHolder(v);
                break;

            case VIEW_HEADER:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_list_header, parent, false);
                vh = new HeaderViewHolder(view);
                break;

            case VIEW_PROG:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loadmore_footer, parent, false);
                vh = new LoadingViewHolder(v2);
                break;

            // Reached only if getItemViewType returns a code not handled above.
            default:
                throw new RuntimeException("No Viewtype defined for viewtype = " + viewType);

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ListViewHolder) {
            final ListViewHolder hldr = ((ListViewHolder) holder);

            // Every row field is read from videos at the same position; the date must be a string
            // Long.parseLong accepts or binding throws NumberFormatException.
            hldr.duration.setText((videos.get(position).getDuration()));
            hldr.thumbsdown.setText(videos.get(position).getDislikes());
            hldr.thumbsup.setText(videos.get(position).getLikes());
            hldr.view.setText(videos.get(position).getViews());
            hldr.catName.setText(videos.get(position).getCatName());
            hldr.date.setText(Utils.getTimeAgo(Long.parseLong(videos.get(position).getDate())));
            hldr.videoName.setText(videos.get(position).getName());

            // The listener hides the image and shows the spinner while loading, then swaps back on
            // both success and failure; on failure or an empty URI the options set above display
            // the no_img drawable instead.
            ImageLoader.getInstance().displayImage(videos.get(position).getThumb(), hldr.videoImg, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    hldr.loader.setVisibility(View.VISIBLE);
                    hldr.videoImg.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    hldr.loader.setVisibility(View.GONE);
                    hldr.videoImg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    hldr.loader.setVisibility(View.GONE);
                    hldr.videoImg.setVisibility(View.VISIBLE);
                }
            });

        }

        if (holder instanceof LoadingViewHolder) {
            final LoadingViewHolder hldr = ((LoadingViewHolder) holder);
            hldr.loader.setVisibility(View.VISIBLE);
        }

        // Header holders are only created when isHeaderEnable is true, so the flag check here
        // matches the type chosen in getItemViewType.
        if (holder instanceof HeaderViewHolder && isHeaderEnable) {
            HeaderViewHolder hldr = ((HeaderViewHolder) holder);
            if (video != null) {
                hldr.totalThumbDown.setText(video.getDislikes());
                hldr.totalThumbUp.setText(video.getLikes());
                hldr.videoName.setText(video.getName());
                hldr.catName.setText(video.getCatName());
                hldr.date.setText(Utils.getTimeAgo(Long.parseLong(video.getDate())));
                hldr.size.setText(video.getSize());
                // Views must parse as an int here, unlike the row binding, which shows the raw
                // string.
                hldr.totalViews.setText((Integer.parseInt(video.getViews())) + " Views");
                // The toggle starts from the database's favorite state so that its later click
                // handler adds or removes correctly.
                hldr.btnFav.setChecked(dbHandler.isVideoFav(video.getId()));
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderEnable) {
            // With the header on and videos = [x, a, b, null], position 0 is the header whatever x
            // is, positions 1 and 2 are items, and position 3 is the footer.
            return (position <= 0) ? VIEW_HEADER : (videos.get(position) == null) ? VIEW_PROG : VIEW_ITEM;
        } else {
            return (videos.get(position) == null) ? VIEW_PROG : VIEW_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Counts null footer entries and the header slot, since both occupy indexes of videos.
        return videos.size();
    }

    /**
     * Callers must call this after adding the requested items, or the scroll listener never asks
     * for more again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holder for the footer row; binding only makes its progress bar visible.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ContentLoadingProgressBar loader;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
        }

    }

    /**
     * Holder for one video row; the card opens the player and the small menu button opens the
     * popup for that row.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        ImageView videoImg;
        TextView videoName, catName, date, view, thumbsup, thumbsdown, duration;
        ImageButton smallMenu;
        ContentLoadingProgressBar loader;


        public ListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            videoImg = (ImageView) itemView.findViewById(R.id.video_img);
            videoName = (TextView) itemView.findViewById(R.id.video_name);
            catName = (TextView) itemView.findViewById(R.id.cat_name);
            date = (TextView) itemView.findViewById(R.id.date);
            view = (TextView) itemView.findViewById(R.id.total_views);
            thumbsup = (TextView) itemView.findViewById(R.id.total_thumbs_up);
            thumbsdown = (TextView) itemView.findViewById(R.id.total_thumbs_down);
            duration = (TextView) itemView.findViewById(R.id.duration);
            this.loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            smallMenu = (ImageButton) itemView.findViewById(R.id.small_menu);
            smallMenu.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.card_view:
                    // In header mode the hosting context must be a PlayerActivity, which is
                    // finished after the new player is started so the current player screen is
                    // replaced rather than stacked.
                    if (!isHeaderEnable) {
                        itemView.getContext().startActivity(new
                                Intent(itemView.getContext(), PlayerActivity.class)
                                .putExtra("video", videos.get(getAdapterPosition())));
                    } else {
                        itemView.getContext().startActivity(new
                                Intent(itemView.getContext(), PlayerActivity.class)
                                .putExtra("video", videos.get(getAdapterPosition())));
                        ((PlayerActivity) itemView.getContext()).finish();
                    }


                    break;
                case R.id.small_menu:
                    // Passes the holder's current adapter position so the menu acts on the video
                    // now shown in this row.
                    showPopupMenu(smallMenu, getAdapterPosition());
                    break;
            }

        }
    }

    /**
     * Builds a four-entry menu whose ids equal their order, so getItem(2) and getItem(3) are the
     * add and remove entries, and only the one matching the video's current favorite state is
     * shown.
     */
    private void showPopupMenu(final View v, final int position) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenu().add(Menu.NONE, 0, 0, "Download");
        popupMenu.getMenu().add(Menu.NONE, 1, 1, "Share");
        popupMenu.getMenu().add(Menu.NONE, 2, 2, "Add to Favorites");
        popupMenu.getMenu().add(Menu.NONE, 3, 3, "Remove From Favorites");
        if (dbHandler.isVideoFav(videos.get(position).getId())) {
            popupMenu.getMenu().getItem(2).setVisible(false);
            popupMenu.getMenu().getItem(3).setVisible(true);
        } else {
            popupMenu.getMenu().getItem(2).setVisible(true);
            popupMenu.getMenu().getItem(3).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: //Download
                        Utils.fileDownloader(v.getContext(), videos.get(position));
                        break;
                    case 1: //share
                        // A null sharing intent means the video has no local copy, so the user is
                        // told to download it first instead of launching a share.
                        if (Utils.getVideoSharingIntent(videos.get(position)) == null) {
                            Toast.makeText(v.getContext(), "You Need To Download this video to share it.", Toast.LENGTH_LONG).show();
                        } else {
                            v.getContext().startActivity(Utils.getVideoSharingIntent(videos.get(position)));
                        }
                        break;

                    case 2: //add to favorite

                        // Stores the row's video details in the favorites table; the first
                        // argument is "0" here but "" in the header path.
                        Favorite fav = new Favorite("0", videos.get(position).getId(), videos.get(position).getName(),
                                videos.get(position).getCatName(), videos.get(position).getThumb(),
                                videos.get(position).getSize(), videos.get(position).getDuration(), videos.get(position).getVideoURL());
                        dbHandler.addFavorite(fav);
                        Toast.makeText(v.getContext(), "Added to favorites!", Toast.LENGTH_SHORT).show();
                        break;

                    case 3: //remove from favorites
                        // Removes every favorite stored under this video id through DBHandler.
                        dbHandler.removeFavoriteByVideoId(videos.get(position).getId());
                        Toast.makeText(v.getContext(), "Removed from favorites!", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Returning true marks the click as handled for every menu id, including ids not
                // matched above.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Holder for the header row; its buttons act on the field video and assume the hosting context
     * is a PlayerActivity for thumb votes.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView videoName, catName, totalViews, date, size, totalThumbUp, totalThumbDown;
        ImageButton btnThumbUp, btnThumbDown, btnShare, btnDownload;
        ToggleButton btnFav;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            videoName = (TextView) itemView.findViewById(R.id.video_name);
            catName = (TextView) itemView.findViewById(R.id.cat_name);
            totalViews = (TextView) itemView.findViewById(R.id.total_views);
            date = (TextView) itemView.findViewById(R.id.date);
            size = (TextView) itemView.findViewById(R.id.size);
            totalThumbUp = (TextView) itemView.findViewById(R.id.total_thumbs_up);
            totalThumbDown = (TextView) itemView.findViewById(R.id.total_thumbs_down);
            btnThumbUp = (ImageButton) itemView.findViewById(R.id.btn_thumb_up);
            btnThumbDown = (ImageButton) itemView.findViewById(R.id.btn_thumb_down);
            btnShare = (ImageButton) itemView.findViewById(R.id.btn_share);
            btnDownload = (ImageButton) itemView.findViewById(R.id.btn_download);
            btnFav = (ToggleButton) itemView.findViewById(R.id.btn_fav);

            btnThumbDown.setOnClickListener(this);
            btnThumbUp.setOnClickListener(this);
            btnDownload.setOnClickListener(this);
            btnFav.setOnClickListener(this);
            btnShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_share:
                    // Same share rule as the popup menu: without a sharing intent the user is
                    // asked to download first.
                    if (Utils.getVideoSharingIntent(video) == null) {
                        Toast.makeText(itemView.getContext(), "You Need To Download this video to share it.", Toast.LENGTH_LONG).show();
                    } else {
                        itemView.getContext().startActivity(Utils.getVideoSharingIntent(video));
                    }
                    break;

                case R.id.btn_thumb_up:
                    // Disabling the pressed thumb and re-enabling the other keeps the same vote
                    // from being sent twice in a row while still allowing a switch.
                    btnThumbDown.setClickable(true);
                    btnThumbUp.setClickable(false);
                    ((PlayerActivity) itemView.getContext()).thumbAction(video.getId(), Constants.ACTION_THUMB_UP, new PlayerActivity.ThumbCallBack() {
                        @Override
                        public void onSuccess(boolean flag) {
                            if (flag) {
                                // The shown count is computed from the video's stored likes plus
                                // one, not from the text on screen, so repeated successful votes
                                // keep showing the same number.
                                totalThumbUp.setText(Integer.parseInt(video.getLikes()) + 1 + "");
                            }
                        }
                    });
                    break;

                case R.id.btn_thumb_down:
                    btnThumbDown.setClickable(false);
                    btnThumbUp.setClickable(true);
                    ((PlayerActivity) itemView.getContext()).thumbAction(video.getId(), Constants.ACTION_THUMB_DOWN, new PlayerActivity.ThumbCallBack() {
                        @Override
                        public void onSuccess(boolean flag) {
                            if (flag) {
                                // Same rule as thumbs up: stored dislikes plus one, shown only
                                // when the callback reports success.
                                totalThumbDown.setText(Integer.parseInt(video.getDislikes()) + 1 + "");

                            }
                        }
                    });
                    break;
                case R.id.btn_download:
                    Utils.fileDownloader(itemView.getContext(), video);
                    break;
                case R.id.btn_fav:

                    // ToggleButton flips its checked state before the click listener runs, so
                    // isChecked already holds the new state: unchecked means remove, checked means
                    // add.
                    if (!btnFav.isChecked()) {
                        dbHandler.removeFavoriteByVideoId(video.getId());
                        Toast.makeText(v.getContext(), "Removed from favorites!", Toast.LENGTH_SHORT).show();
                        btnFav.setChecked(false);
                    } else {
                        Favorite fav = new Favorite("", video.getId(), video.getName(),
                                video.getCatName(), video.getThumb(),
                                video.getSize(), video.getDuration(), video.getVideoURL());
                        dbHandler.addFavorite(fav);
                        Toast.makeText(v.getContext(), "Added to favorites!", Toast.LENGTH_SHORT).show();
                        // Re-sets the state the toggle already has, keeping the button and the
                        // database record in agreement.
                        btnFav.setChecked(true);
                    }
                    break;
            }
        }
    }
}
