/*
 * Keeps two local SQLite tables, one for favourite videos and one for downloaded videos, built
 * from the names in Constants.DBConstants. Each public method opens the database, runs one insert,
 * update, delete or query, and closes it before it returns, so no connection is held between
 * calls. Rows map field by field to and from Favorite and DownloadFile, and every column, the
 * primary key included, is read back as a String. Favourites are looked up by video id or primary
 * key. Downloads are changed and removed by download id and looked up by video id.
 */
package com.cytaro.funnywhatsappvideos.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytaro.funnywhatsappvideos.models.DownloadFile;
import com.cytaro.funnywhatsappvideos.models.Favorite;
import com.cytaro.funnywhatsappvideos.utils.Constants.DBConstants;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper {

	public DBHandler(Context context) {
		super(context, DBConstants.DB_NAME, null, DBConstants.DB_VERSION);
	}

	/**
	 * Runs only when no database file exists. Every column except the autoincrement primary key is
	 * TEXT, and video_id has no unique constraint.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_FAV_TABLE_QUERY = "CREATE TABLE "
				+ DBConstants.TABLE_FAV_VIDEOS + "("
				+ DBConstants.FAV_KEY_PK_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DBConstants.FAV_KEY_VIDEO_ID + " TEXT, "
				+ DBConstants.FAV_KEY_VIDEO_NAME + " TEXT, "
				+ DBConstants.FAV_KEY_VIDEO_CAT_NAME + " TEXT, "
				+ DBConstants.FAV_KEY_VIDEO_IMG + " TEXT, "
				+ DBConstants.FAV_KEY_VIDEO_SIZE + " TEXT, "
				+ DBConstants.FAV_KEY_VIDEO_DURATION + " TEXT, "
				+ DBConstants.FAV_KEY_VIDEO_URL + " TEXT )";

		String CREATE_DOWNLOAD_TABLE_QUERY = "CREATE TABLE "
				+ DBConstants.TABLE_DOWNLOAD + "("
				+ DBConstants.DL_KEY_PK_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DBConstants.DL_KEY_VIDEO_ID + " TEXT, "
				+ DBConstants.DL_KEY_DOWNLOAD_ID + " TEXT, "
				+ DBConstants.DL_KEY_FILE_PATH + " TEXT, "
				+ DBConstants.DL_KEY_VIDEO_IMG + " TEXT, "
				+ DBConstants.DL_KEY_VIDEO_NAME + " TEXT, "
				+ DBConstants.DL_KEY_VIDEO_DURATION + " TEXT, "
				+ DBConstants.DL_KEY_STATUS + " TEXT )";

		db.execSQL(CREATE_FAV_TABLE_QUERY);
		db.execSQL(CREATE_DOWNLOAD_TABLE_QUERY);
	}

	/**
	 * Ignores both version numbers and rebuilds from scratch, so any version change discards all
	 * saved favourites and download records.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DBConstants.TABLE_FAV_VIDEOS);
		db.execSQL("DROP TABLE IF EXISTS " + DBConstants.TABLE_DOWNLOAD);
		onCreate(db);
	}

	/**
	 * Each call inserts a new row, even when the same video id is already stored. pk_id is
	 * assigned by AUTOINCREMENT.
	 */
	public void addFavorite(Favorite fav) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBConstants.FAV_KEY_VIDEO_ID, fav.getVideoId());
		values.put(DBConstants.FAV_KEY_VIDEO_NAME, fav.getVideoName());
		values.put(DBConstants.FAV_KEY_VIDEO_CAT_NAME, fav.getVideoCatName());
		values.put(DBConstants.FAV_KEY_VIDEO_IMG, fav.getVideoImg());
		values.put(DBConstants.FAV_KEY_VIDEO_SIZE, fav.getVideoSize());
		values.put(DBConstants.FAV_KEY_VIDEO_DURATION, fav.getVideoDuration());
		values.put(DBConstants.FAV_KEY_VIDEO_URL, fav.getVideoURL());

		db.insert(DBConstants.TABLE_FAV_VIDEOS, null, values);
		db.close();
	}

	/**
	 * Deletes every row with this video id, including duplicates. Nothing happens when none match.
	 */
	public void removeFavoriteByVideoId(String videoId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DBConstants.TABLE_FAV_VIDEOS, DBConstants.FAV_KEY_VIDEO_ID
				+ "=?", new String[] { videoId });
		db.close();
	}

	/**
	 * Deletes at most one row, since pk_id is the primary key.
	 */
	public void removeFavoriteById(String pkId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DBConstants.TABLE_FAV_VIDEOS, DBConstants.FAV_KEY_PK_ID
				+ "=?", new String[] { pkId });
		db.close();
	}

	/**
	 * Returns an empty list when the table is empty. With no ORDER BY, SQLite does not guarantee
	 * the row order.
	 */
	public ArrayList<Favorite> getAllFavorite() {
		ArrayList<Favorite> favs = new ArrayList<Favorite>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DBConstants.TABLE_FAV_VIDEOS, new String[] {
				DBConstants.FAV_KEY_PK_ID, DBConstants.FAV_KEY_VIDEO_ID,
				DBConstants.FAV_KEY_VIDEO_NAME,
				DBConstants.FAV_KEY_VIDEO_CAT_NAME,
				DBConstants.FAV_KEY_VIDEO_IMG, DBConstants.FAV_KEY_VIDEO_SIZE,
				DBConstants.FAV_KEY_VIDEO_DURATION,
				DBConstants.FAV_KEY_VIDEO_URL }, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Columns are located by name with getColumnIndex, so the projection order
					// above does not have to match the constructor order.
					Favorite fav = new Favorite(
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_PK_ID)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_VIDEO_ID)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_VIDEO_NAME)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_VIDEO_CAT_NAME)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_VIDEO_IMG)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_VIDEO_SIZE)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_VIDEO_DURATION)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.FAV_KEY_VIDEO_URL)));
					favs.add(fav);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return favs;
	}

	/**
	 * Only the match count is used, so the two projected columns exist just to run the query.
	 */
	public boolean isVideoFav(String videoId) {
		boolean isFav = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DBConstants.TABLE_FAV_VIDEOS, new String[] {
				DBConstants.FAV_KEY_PK_ID, DBConstants.FAV_KEY_VIDEO_ID },
				DBConstants.FAV_KEY_VIDEO_ID + "=?", new String[] { videoId },
				null, null, null);
		if (cursor != null) {
			// True for any count of one or more, so duplicate rows still give true. The cursor and
			// database are closed before this early return.
			if (cursor.getCount() > 0) {
				isFav = true;
				cursor.close();
				db.close();
				return isFav;
			}
			cursor.close();
		}
		db.close();
		return isFav;
	}

	/**
	 * Like addFavorite, a second call with the same download id adds a second row.
	 */
	public void addDownloadFile(DownloadFile mDownloadFile) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBConstants.DL_KEY_VIDEO_ID, mDownloadFile.getVideoId());
		values.put(DBConstants.DL_KEY_DOWNLOAD_ID,
				mDownloadFile.getDownloadId());
		values.put(DBConstants.DL_KEY_FILE_PATH, mDownloadFile.getFilePath());
		values.put(DBConstants.DL_KEY_VIDEO_IMG, mDownloadFile.getVideoImg());
		values.put(DBConstants.DL_KEY_VIDEO_NAME, mDownloadFile.getVideoName());
		values.put(DBConstants.DL_KEY_VIDEO_DURATION,
				mDownloadFile.getVideoDuration());
		values.put(DBConstants.DL_KEY_STATUS, mDownloadFile.getStatus());

		db.insert(DBConstants.TABLE_DOWNLOAD, null, values);
		db.close();
	}

	/**
	 * Updates the status of every row with this download id. When none match, nothing changes and
	 * nothing is reported.
	 */
	public void changeStatus(String downloadId, String status) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBConstants.DL_KEY_STATUS, status);
		db.update(DBConstants.TABLE_DOWNLOAD, values,
				DBConstants.DL_KEY_DOWNLOAD_ID + "=?",
				new String[] { downloadId });
		db.close();
	}

	/**
	 * Removes only the database rows. The file at file_path is not touched here.
	 */
	public void removeDownload(String downloadId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DBConstants.TABLE_DOWNLOAD, DBConstants.DL_KEY_DOWNLOAD_ID
				+ "=?", new String[] { downloadId });
		db.close();
	}

	/**
	 * Same row-to-object mapping as getAllFavorite, giving an empty list when there are no
	 * downloads.
	 */
	public ArrayList<DownloadFile> getAllDownloadFiles() {
		ArrayList<DownloadFile> dwFiles = new ArrayList<DownloadFile>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DBConstants.TABLE_DOWNLOAD, new String[] {
				DBConstants.DL_KEY_PK_ID, DBConstants.DL_KEY_VIDEO_ID,
				DBConstants.DL_KEY_DOWNLOAD_ID, DBConstants.DL_KEY_FILE_PATH,
				DBConstants.DL_KEY_VIDEO_IMG, DBConstants.DL_KEY_VIDEO_NAME,
				DBConstants.DL_KEY_VIDEO_DURATION, DBConstants.DL_KEY_STATUS },
				null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					DownloadFile mdata = new DownloadFile(
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_PK_ID)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_VIDEO_ID)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_DOWNLOAD_ID)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_FILE_PATH)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_VIDEO_IMG)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_VIDEO_NAME)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_VIDEO_DURATION)),
							cursor.getString(cursor
									.getColumnIndex(DBConstants.DL_KEY_STATUS)));
					dwFiles.add(mdata);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return dwFiles;
	}

	/**
	 * Returns null when no row has this video id. When several rows share it, only the first one
	 * from the cursor is returned.
	 */
	public DownloadFile getDownloadFileByVideoId(String videoId) {
		DownloadFile mdata = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DBConstants.TABLE_DOWNLOAD, new String[] {
				DBConstants.DL_KEY_PK_ID, DBConstants.DL_KEY_VIDEO_ID,
				DBConstants.DL_KEY_DOWNLOAD_ID, DBConstants.DL_KEY_FILE_PATH,
				DBConstants.DL_KEY_VIDEO_IMG, DBConstants.DL_KEY_VIDEO_NAME,
				DBConstants.DL_KEY_VIDEO_DURATION, DBConstants.DL_KEY_STATUS },
				DBConstants.DL_KEY_VIDEO_ID + "=?", new String[] { videoId },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mdata = new DownloadFile(
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_PK_ID)),
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_VIDEO_ID)),
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_DOWNLOAD_ID)),
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_FILE_PATH)),
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_VIDEO_IMG)),
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_VIDEO_NAME)),
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_VIDEO_DURATION)),
						cursor.getString(cursor
								.getColumnIndex(DBConstants.DL_KEY_STATUS)));
			}
			cursor.close();
		}
		db.close();
		return mdata;
	}
}
