/*
 * Holds one downloaded video's record as eight strings and passes it between Android components as
 * a Parcelable. The public constructor fills the fields, and getters expose them read-only.
 * writeToParcel flattens the object and the Parcel constructor rebuilds it, and both must use one
 * fixed field order.
 */
package com.cytaro.funnywhatsappvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * class for Download files Model
 */
public class DownloadFile implements Parcelable {

    private String pkId;
    private String videoId;
    private String downloadId;
    private String filePath;
    private String videoDuration;
    private String status;
    private String videoName;
    private String videoImg;

    /**
     * The argument order differs from the field declaration order: videoImg comes before
     * videoName, which matches the parcel order.
     */
    public DownloadFile(String pkId, String videoId, String downloadId, String filePath, String videoImg, String videoName,
                        String videoDuration, String status) {
        this.pkId = pkId;
        this.videoId = videoId;
        this.downloadId = downloadId;
        this.filePath = filePath;
        this.videoImg = videoImg;
        this.videoName = videoName;
        this.videoDuration = videoDuration;
        this.status = status;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Every field is a String, so
     * swapping two reads would not fail. It would silently put, for example, the image value into
     * videoName.
     */
    protected DownloadFile(Parcel in) {
        pkId = in.readString();
        videoId = in.readString();
        downloadId = in.readString();
        filePath = in.readString();
        videoImg = in.readString();
        videoName = in.readString();
        videoDuration = in.readString();
        status = in.readString();
    }

    /**
     * Android calls this when unparcelling, for instance from Intent extras or a saved Bundle, to
     * rebuild single objects or typed arrays.
     */
    public static final Creator<DownloadFile> CREATOR = new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel in) {
            return new DownloadFile(in);
        }

        @Override
        public DownloadFile[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new DownloadFile[size];
        }
    };

    public String getPkId() {
        return pkId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getStatus() {
        return status;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoImg() {
        return videoImg;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Any field added to the class must be written here and read in the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkId);
        dest.writeString(videoId);
        dest.writeString(downloadId);
        dest.writeString(filePath);
        dest.writeString(videoImg);
        dest.writeString(videoName);
        dest.writeString(videoDuration);
        dest.writeString(status);
    }
}
