/*
 * Shows downloaded and still-downloading videos in a RecyclerView, backed by a list of
 * DownloadFile records supplied by the caller. Binding a finished item shows its menu button.
 * Binding an unfinished one starts a background thread that polls the system DownloadManager,
 * writes completion to the local database through DBHandler and posts progress back to the UI
 * thread. The card and the popup menu pass the chosen record to Utils for play or share intents.
 * Delete asks for confirmation before removing the file, its database row and the list entry.
 */
package com.cytaro.funnywhatsappvideos.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.models.DownloadFile;
import com.cytaro.funnywhatsappvideos.utils.Constants.DownloadStatus;
import com.cytaro.funnywhatsappvideos.utils.DBHandler;
import com.cytaro.funnywhatsappvideos.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored, not copied, so deleteFile's removals shrink the caller's list
     * too.
     */
    private ArrayList<DownloadFile> allfiles;

    public DownloadListAdapter(ArrayList<DownloadFile> allfiles) {
        this.allfiles = allfiles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_list_adapter, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns ListViewHolder, so this check passes; it guards the
        // cast.
        if (holder instanceof ListViewHolder) {
            final ListViewHolder hldr = (ListViewHolder) holder;
            // Set first, so that polling threads from an earlier bind of this recycled holder stop
            // touching it the next time they compare ids.
            hldr.downloadId = allfiles.get(position).getDownloadId();
            hldr.videoName.setText(allfiles.get(position).getVideoName());
            hldr.duration.setText(allfiles.get(position).getVideoDuration());
            // The thumbnail spinner is hidden at once, and displayImage here uses the loader's
            // default options with no listener.
            hldr.loader.setVisibility(View.GONE);
            ImageLoader.getInstance()
                    .displayImage(allfiles.get(position).getVideoImg(), hldr.videoImg);
            // STATUS_COMPLETE is the value the polling thread writes with changeStatus. Any other
            // status counts as in progress and starts a poll, and the status must be non-null.
            if (allfiles.get(position).getStatus().equals(DownloadStatus.STATUS_COMPLETE)) {
                hldr.progress.setVisibility(View.GONE);
                hldr.btnSmallMenu.setVisibility(View.VISIBLE);
            } else {
                hldr.btnSmallMenu.setVisibility(View.GONE);
                hldr.progress.setVisibility(View.VISIBLE);
                // The cast needs the item view to have been inflated from an Activity context.
                // getDownloadId must hold a decimal long, or parseLong throws
                // NumberFormatException. Rebinding the same holder starts another thread, so
                // several threads may poll one id at once.
                runThread((Activity) hldr.itemView.getContext(),
                        Long.parseLong(allfiles.get(position).getDownloadId()), hldr);
            }
        }
    }

    /**
     * Queries DownloadManager for one id every half second until the status is STATUS_SUCCESSFUL.
     * It then saves "complete" and swaps the progress bar for the menu button. It stops as well
     * when the download fails or is gone, or when the screen's activity finishes. The holder is
     * updated only while it still shows this download. Every bind of an unfinished item starts its
     * own thread.
     */
    private void runThread(final Activity context, final long downloadId,
                           final ListViewHolder holder) {

        new Thread(new Runnable() {
            public void run() {
                boolean downloading = true;
                // Checked on each pass, so the thread ends once the activity finishes; until then
                // it keeps a reference to the activity.
                while (downloading && !context.isFinishing()) {
                    // The service and a fresh query are obtained every half second, and the id
                    // filter limits the cursor to at most one row.
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                            Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(q);
                    // No row is left once the download is cancelled in the system's manager.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    final int bytes_downloaded = cursor.getInt(
                            cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    final int bytes_total = cursor.getInt(
                            cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    final int status = cursor.getInt(
                            cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // On success the database row is marked complete, then the swap to the menu
                    // button is posted to the UI thread; the loop ends after this pass.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                        // A new DBHandler is made for this single write on the polling thread.
                        DBHandler db = new DBHandler(context);
                        db.changeStatus(String.valueOf(downloadId), DownloadStatus.STATUS_COMPLETE);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (String.valueOf(downloadId).equals(holder.downloadId)) {
                                    holder.progress.setVisibility(View.GONE);
                                    holder.btnSmallMenu.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // A failed download only ends the loop; the progress bar stays visible and
                        // nothing is saved.
                        downloading = false;
                    }

                    // Multiplying by the long 100L first keeps the product out of int range
                    // limits. For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
                    // 60,000,000 = 50, and an int could not hold that product. This progress is
                    // posted on the final pass too.
                    final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id check skips the update once the holder has been rebound to
                            // another row.
                            if (String.valueOf(downloadId).equals(holder.downloadId)) {
                                holder.progress.setProgress(dl_progress);
                            }
                        }
                    });
                    // The cursor is closed on every path: here after use, or above when no row is
                    // found.
                    cursor.close();
                    SystemClock.sleep(500);
                }
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return allfiles.size();
    }

    /**
     * Each holder sends clicks on the card and on the menu button to one handler, and keeps the
     * download id of its current row.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private ImageButton btnSmallMenu;
        private ImageView videoImg;
        private ContentLoadingProgressBar loader;
        private TextView duration, videoName;
        /**
         * The inflating context, used to start activities and to build the popup menu.
         */
        private Context context;
        private ContentLoadingProgressBar progress;
        /**
         * The download id of the row bound last, so that a poll started for an earlier row leaves
         * this holder alone.
         */
        private String downloadId;

        public ListViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            videoImg = (ImageView) itemView.findViewById(R.id.video_img);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            duration = (TextView) itemView.findViewById(R.id.duration);
            videoName = (TextView) itemView.findViewById(R.id.video_name);
            progress = (ContentLoadingProgressBar) itemView.findViewById(R.id.progress);
            btnSmallMenu = (ImageButton) itemView.findViewById(R.id.small_menu);
            btnSmallMenu.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition is read at click time, so the record matches the row's current place
         * after insertions or removals.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.card_view:
                    context.startActivity(
                            Utils.getMediaPlayerIntent(allfiles.get(getAdapterPosition())));
                    break;
                case R.id.small_menu:
                    popluateSubMenu(context, v, getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Builds the file path from the external storage root joined to the record's stored path, then
     * asks before deleting. On Yes, the file, the media scanner entry, the database row and the
     * list item are removed in that order. position is captured when the dialog is built, so it
     * must still point at the same record when Yes is pressed. When isfromSwip is true, No also
     * calls notifyDataSetChanged so the list is redrawn from allfiles, where the item is still
     * present.
     */
    public void deleteFile(final Context context, final int position, final boolean isfromSwip) {
        final File file = new File(
                Environment.getExternalStorageDirectory() + allfiles.get(position).getFilePath());

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Confirm Delete")
                .setMessage("Note: This video will be removed from gallery as well. " +
                        "Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        file.delete();
                        // Scanning the now-missing path lets the media store drop its entry, so
                        // the video leaves the gallery as well.
                        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null,
                                null);
                        DBHandler db = new DBHandler(context);
                        // The id is read for the database removal before the list entry goes on
                        // the next line.
                        db.removeDownload(allfiles.get(position).getDownloadId());
                        allfiles.remove(position);
                        notifyItemRemoved(position);
                        // The full refresh rebinds every row, which also starts new polling
                        // threads for unfinished downloads.
                        notifyDataSetChanged();
                        Toast.makeText(context, "File Deleted!", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isfromSwip) {
                            notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * position is fixed when the menu opens and indexes allfiles when an item is chosen. Delete
     * passes false, so choosing No does not refresh the list.
     */
    private void popluateSubMenu(final Context context, View v, final int position) {
        PopupMenu menu = new PopupMenu(context, v);
        menu.inflate(R.menu.popupmenu);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_play:
                        context.startActivity(
                                Utils.getMediaPlayerIntent(allfiles.get(position)));
                        break;
                    case R.id.action_share:
                        context.startActivity(
                                Utils.getVideoSharingIntent(allfiles.get(position)));
                        break;
                    case R.id.action_delete:
                        deleteFile(context, position, false);
                        break;
                }
                // Returning false reports the click as not consumed; the chosen action has already
                // run by then.
                return false;
            }
        });
        menu.show();
    }
}
