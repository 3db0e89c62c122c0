/*
 * Holds the app-wide keys and names and builds the server request URLs. Each builder starts from
 * URL, appends the name of a server operation and then its parameters as "&name=value" pairs. The
 * listing and search builders always fix upper at 10 and pass lower through unchanged. DBConstants
 * gives the table and column names DBHandler uses to build its schema, and SessionConstants and
 * GCMConstants give the preference keys Session reads and writes. Only the search query is
 * encoded; every other argument is appended exactly as given.
 */
package com.cytaro.funnywhatsappvideos.utils;

import android.net.Uri;

public class Constants {
	
	public static final String FWV_CUSTOM_INTENT = "com.cytaro.funnywhatsappvideos.UPDATE_LISTS";

	public static final String URL = "http://app.videoserver.example/index.php?q=";
	
	/**
	 * Ends with an open "video_id=" parameter, so a caller only has to append the id.
	 */
	public static final String URL_VIDEO_DETAIL = URL + "get_video_detail&video_id=";

	/**
	 * The tag is the operation name itself. For example, tag "get_categories" and lower "0" give
	 * URL + "get_categories&lower=0&upper=10".
	 */
	public static String urlBuilderForListing(String tag, String lower) {
		
		String url = "";
		url += URL;
		url = url + tag;
		url = url + "&lower=" + lower;
		url = url + "&upper=10";
		return url;
	}

	/**
	 * regId and deviceId are appended as given, so any '&' or '=' inside them would split or
	 * change the query.
	 */
	public static String urlForRegisterGCM(String regId, String deviceId) {
		String url = "";
		url += URL;
		url = url + "register_device_gcm";
		url = url + "&reg_id=" + regId;
		url = url + "&" + "device_id=" + deviceId;

		return url;
	}
	
	/**
	 * Same paging pair as the listing builder, with cat_id added after it. For example, lower "10"
	 * and catId "3" end in "get_cat_videos&lower=10&upper=10&cat_id=3".
	 */
	public static String urlBuilderForListingWithCats(String lower, String catId) {
		String url = "";
		url += URL;
		url = url + "get_cat_videos";
		url = url + "&lower=" + lower;
		url = url + "&upper=10";
		url = url + "&cat_id=" + catId;

		return url;
	}

	/**
	 * Uri.encode keeps the free-text query inside its own parameter. For example, "cat & dog"
	 * becomes "cat%20%26%20dog", so the '&' cannot start a new parameter.
	 */
	public static String urlBuilderForSearch(String lower, String query) {
		String url = "";
		url += URL;
		url = url + "search_videos";
		url = url + "&query=" + Uri.encode(query);
		url = url + "&lower=" + lower;
		url = url + "&upper=10";

		return url;
	}

	/**
	 * The ACTION_THUMB_UP and ACTION_THUMB_DOWN strings below are the values defined for the
	 * action parameter.
	 */
	public static String urlBuilderForThumbAction(String videoId, String action) {
		String url = "";
		url += URL;
		url = url + "set_thumb";
		url = url + "&video_id=" + videoId;
		url = url + "&action=" + action;
		return url;
	}

	/**
	 * Operation names in the same form as the ones written into the builders above, for use as the
	 * tag after URL.
	 */
	public static final String TAG_GET_CATS = "get_categories";
	public static final String TAG_GET_ADS = "get_ads";
	public static final String TAG_GET_TOTAL_VIDEOS = "get_total";
	public static final String TAG_GET_NOTIF = "get_notif";
	public static final String TAG_GET_ADS_OPTION = "get_adsoptions";

	public static final String ACTION_THUMB_UP = "1";
	public static final String ACTION_THUMB_DOWN = "2";

	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static class TABS {
		public static final int TAB_HOME = 1;
		public static final int TAB_LATEST = 2;
		public static final int TAB_MOST_VIEWED = 3;
	}

	public class SessionConstants {
		public static final String SES_ADBANNER = "banner_ad";
		public static final String SES_ADINTERSIAL = "inter_ad";
		public static final String SES_MAIN_SCREEN = "main_screen_ad";
		public static final String SES_SEARCH_SCREEN = "search_screen_ad";
		public static final String SES_PLAYER_SCREEN = "player_screen_ad";
		public static final String SES_FAV_SCREEN = "fav_screen_ad";
		public static final String SES_DOWNLOAD_SCREEN = "download_screen_ad";
	}

	public static class GCMConstants {
		public static final String TAG_GCM_REG_ID = "gcm_reg_id";
		public static final String TAG_APP_VERSION = "app_version";

		public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	}

	/**
	 * Changing DB_VERSION makes DBHandler.onUpgrade drop and recreate both tables, so every stored
	 * favourite and download row is lost. The name strings below become the column names in the
	 * schema, so tables that already exist keep the old names until the version changes.
	 */
	public static class DBConstants {
		public static final String DB_NAME = "fwv_local_db";
		public static final int DB_VERSION = 1;

		public static final String TABLE_FAV_VIDEOS = "fwv_favorite_videos";

		public static final String FAV_KEY_PK_ID = "pk_id";
		public static final String FAV_KEY_VIDEO_ID = "video_id";
		public static final String FAV_KEY_VIDEO_NAME = "video_name";
		public static final String FAV_KEY_VIDEO_CAT_NAME = "video_cat_name";
		public static final String FAV_KEY_VIDEO_IMG = "video_img";
		public static final String FAV_KEY_VIDEO_SIZE = "video_size";
		public static final String FAV_KEY_VIDEO_DURATION = "video_duration";
		public static final String FAV_KEY_VIDEO_URL = "video_url";

		public static final String TABLE_DOWNLOAD = "fwv_download_videos";

		public static final String DL_KEY_PK_ID = "pk_id";
		public static final String DL_KEY_VIDEO_ID = "video_id";
		/**
		 * The literal string is the column name on disk, so edits here must match existing tables
		 * or come with a version bump.
		 */
		public static final String DL_KEY_DOWNLOAD_ID = "downlaod_id";
		public static final String DL_KEY_FILE_PATH = "file_path";
		public static final String DL_KEY_VIDEO_IMG = "video_img";
		public static final String DL_KEY_VIDEO_NAME = "video_name";
		public static final String DL_KEY_VIDEO_DURATION = "video_duration";
		public static final String DL_KEY_STATUS = "status";
	}

	public static class DownloadStatus {
		public static final String STATUS_START = "start";
		public static final String STATUS_COMPLETE = "complete";
	}

}
