/*
 * Static helpers for the app's screens: downloading a video through the system DownloadManager
 * while keeping a record in DBHandler, building intents to share, play or open pages and email,
 * showing an about dialog, formatting times, and reading the device id and app version.
 * fileDownloader is the entry point for downloads. It checks storage permission, looks up any
 * earlier row for the video id, and only then calls download. download enqueues the request and
 * stores the returned id with a path relative to external storage.
 * getVideoSharingIntent(DownloadFile) and getMediaPlayerIntent rebuild the full file location by
 * appending that stored path to the external storage root.
 */
package com.cytaro.funnywhatsappvideos.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ocpsoft.pretty.time.PrettyTime;
import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.models.DownloadFile;
import com.cytaro.funnywhatsappvideos.models.Video;
import com.cytaro.funnywhatsappvideos.utils.Constants.DownloadStatus;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class Utils {

    /**
     * Shows a long snackbar whose Dismiss action has a null listener, so tapping it only closes
     * the bar.
     */
    public static void showSnackBar(View view, String msg){
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
                .setAction("Dismiss", null).show();
    }

    /**
     * Accepts seconds or milliseconds. Values below 10^12 are taken as seconds, so 1500000000
     * becomes 1500000000000 ms, while a millisecond value passes through unchanged. PrettyTime
     * then renders the gap to now as relative text.
     */
    public static String getTimeAgo(long time) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }
        PrettyTime p = new PrettyTime();
        return p.format(new Date(time));
    }

    /**
     * Without the permission, this requests it with request code 1 and drops the current download,
     * so the user has to tap download again after granting it. The cast means context must be an
     * Activity in that branch.
     */
    public static void fileDownloader(final Context context, final Video video){
        if(isStoragePermissionGranted(context)){
            DBHandler db = new DBHandler(context);
            // A row for this video id means it was downloaded before. Answering Yes passes
            // isDuplicate, so the new copy gets a different file name from the earlier one.
            DownloadFile df = db.getDownloadFileByVideoId(video.getId());
            if(df!=null){
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Duplicate Files")
                        .setMessage("This file is already downloaded, Do you want to download it again?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(context, video, true);
                            }
                        })
                        .setNegativeButton("No", null).create();
                dialog.show();
            }else{
                download(context, video, false);
            }
        }else{
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Toast.makeText(context, "Please allow the permission and download the file again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enqueues the video URL with DownloadManager into the public "/FWV Videos" folder as
     * name.mp4, then records it in DBHandler with STATUS_START. The row keeps the download id as
     * text and the path relative to external storage, which the sharing and player helpers
     * rebuild.
     */
    private static void download(Context context, Video video, boolean isDuplicate){
        File direct = new File(Environment.getExternalStorageDirectory() + "/FWV Videos");

        // Creates the target folder ahead of the request when it is absent.
        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(video.getVideoURL());
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        String filename = video.getName();
        // Duplicates get a random int suffix, so a video named clip is saved as, for example,
        // clip-48213.mp4, while the notification title stays the plain name.
        if(isDuplicate){
            Random rand = new Random();
            filename = filename + "-" + String.valueOf(rand.nextInt());
        }
        // The download may use Wi-Fi or mobile data but not roaming. Its notification stays after
        // completion, it is hidden from the Downloads UI, and the media scanner may index the
        // file.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(video.getName())
                .setDescription("Downloading file...")
                .setNotificationVisibility(DownloadManager.
                        Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setVisibleInDownloadsUi(false)
                .setDestinationInExternalPublicDir("/FWV Videos",
                        filename + ".mp4")
                .allowScanningByMediaScanner();

        // enqueue returns the id DownloadManager uses for this download, and the DownloadFile row
        // stores it as a string.
        long id = mgr.enqueue(request);
        new DBHandler(context).addDownloadFile(new DownloadFile("", video.getId(),
                String.valueOf(id), "/FWV Videos/" + filename + ".mp4",
                video.getThumb(), video.getName(), video.getDuration(), DownloadStatus.STATUS_START));

        Toast.makeText(context, "Download started", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the installed versionCode. A failed lookup of the app's own package is rethrown as
     * an unchecked RuntimeException.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the ANDROID_ID value from secure settings as a string.
     */
    public static String getDeviceID(Context context)  {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Inflates the about layout and wires each button: like and follow open pages through the
     * helpers below, share and email open choosers, and close dismisses the dialog. The dialog is
     * final so the close listener can reach it, and setView runs before show.
     */
    public static void showAboutDialog(final Context context){
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.about_dialoge, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        TextView btn_website = (TextView) dialogLayout.findViewById(R.id.btn_website);
        btn_website.setMovementMethod(LinkMovementMethod.getInstance());
        Button btn_like = (Button) dialogLayout.findViewById(R.id.btn_like);
        Button btn_follow = (Button) dialogLayout.findViewById(R.id.btn_follow);
        Button btn_share = (Button) dialogLayout.findViewById(R.id.btn_share);
        Button btn_email = (Button) dialogLayout.findViewById(R.id.btn_email);
        ImageButton btn_close = (ImageButton) dialogLayout.findViewById(R.id.btn_close);
        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(getOpenFacebookIntent(context));
            }
        });
        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(getOpenTwitterIntent(context));
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(getSharingIntent());
            }
        });
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(getEmailOpenIntent());
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogLayout);
        dialog.show();
    }

    /**
     * getPackageInfo succeeding means the app is installed, so its deep-link URI is used. Any
     * exception, including not found, falls back to the web page URL. The caller starts the
     * intent.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/0000000000000000"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
        }
        return intent;
    }

    /**
     * Uses the same pattern as above: the app URI when the package is installed, the web URL
     * otherwise.
     */
    public static Intent getOpenTwitterIntent(Context context) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp"));
        }
        return intent;
    }

    public static Intent getEmailOpenIntent() {

        final Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@exampleapp.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "New Query from FWV App");
        email.putExtra(Intent.EXTRA_TEXT, "");
        // The message/rfc822 type narrows the chooser to mail apps. The recipient and subject are
        // prefilled and the body is empty.
        email.setType("message/rfc822");

        return Intent.createChooser(email, "Suggest Us Your Ideas");
    }

    /**
     * Shares a fixed promotional text as plain text through a chooser.
     */
    public static Intent getSharingIntent() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Watch your favorite Videos on FWV Android App. Download the app: http://exampleapp.example";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return Intent.createChooser(sharingIntent, "Tell your friends about us..");
    }

    /**
     * Looks for name.mp4 in the download folder and returns null when the file is missing, so
     * callers must check for null before starting it. The video is passed as a file URI stream.
     */
    public static Intent getVideoSharingIntent(Video video) {
        File file = new File(Environment.getExternalStorageDirectory() + "/FWV Videos/" + video.getName() + ".mp4");
        if (file.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, video.getName());
            shareIntent.putExtra(Intent.EXTRA_TITLE, video.getVideoURL());
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            return Intent.createChooser(shareIntent, "Choose an application to share");
        }else{
            return null;
        }
    }

    public static Intent getVideoSharingIntent(DownloadFile video) {
        // The file at the row's stored path, as getMediaPlayerIntent plays it, and null when it
        // does not exist.
        File file = new File(Environment.getExternalStorageDirectory() + video.getFilePath());
        if (file.exists()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // Subject and title both carry the stored video name.
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, video.getVideoName());
            shareIntent.putExtra(Intent.EXTRA_TITLE, video.getVideoName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            return Intent.createChooser(shareIntent, "Choose an application to share");
        }else{
            return null;
        }
    }

    /**
     * Unlike the sharing helper, this does not check that the file exists. The viewer app receives
     * the file URI with a generic video type.
     */
    public static Intent getMediaPlayerIntent(DownloadFile video) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStorageDirectory() + video.getFilePath());
        viewIntent.setDataAndType(Uri.fromFile(file), "video/*");
        return viewIntent;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        // checkSelfPermission on Context exists only from API 23, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

}
