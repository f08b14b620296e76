/*
 * Stores playlists in a SQLite file with two tables: playlists has one row per name and user, and
 * playlistvideos has one row per video in a playlist. The two tables are linked only by matching
 * playlist name and user id, not by a key. Query methods return open cursors for the caller to
 * close, except contains, which closes its own. Every lookup and delete filters on userid, so each
 * user sees only their own lists.
 */
package com.Dordavex.Dordavex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of each user's playlists and of the videos added to them.
 */
public class DatabaseActivity extends SQLiteOpenHelper {

	public DatabaseActivity(Context context) {
		// Version 1: onCreate runs only when the file does not exist yet, and a higher number
		// would call onUpgrade instead.
		super(context, "playlists.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlistname TEXT, userid TEXT)");
		db.execSQL("CREATE TABLE playlistvideos (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlistname TEXT, playvideoid TEXT, userid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Ordered by _id, so playlists come back in the order they were created.
	 */
	public Cursor Playlists(String userId) {
		return getReadableDatabase().query("playlists", null, "userid=?",
				new String[] { userId }, null, null, "_id");
	}

	/**
	 * The video rows of one playlist, with their ids in "playvideoid".
	 */
	public Cursor Playlistscount(String playlistName, String userId) {
		return getReadableDatabase().query("playlistvideos", null,
				"playlistname=? AND userid=?", new String[] { playlistName, userId },
				null, null, "_id");
	}

	/**
	 * The playlists of this user with that name, or null when the lookup fails.
	 */
	public Cursor getPlaylist(String playlistName, String userId) {
		try {
			return getReadableDatabase().query("playlists", null,
					"playlistname=? AND userid=?", new String[] { playlistName, userId },
					null, null, null);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void addPlaylist(String playlistName, String userId) {
		ContentValues values = new ContentValues();
		values.put("playlistname", playlistName);
		values.put("userid", userId);
		getWritableDatabase().insert("playlists", null, values);
	}

	/**
	 * Deletes the playlist together with its videos.
	 */
	public void deletePlayList(String playlistName, String userId) {
		String[] args = { playlistName, userId };
		SQLiteDatabase db = getWritableDatabase();
		// The videos are deleted first, matched by the same name and user, because no key ties
		// them to the playlist row.
		db.delete("playlistvideos", "playlistname=? AND userid=?", args);
		db.delete("playlists", "playlistname=? AND userid=?", args);
	}

	public boolean contains(String videoId, String playlistName, String userId) {
		Cursor cursor = getReadableDatabase().query("playlistvideos", null,
				"playvideoid=? AND playlistname=? AND userid=?",
				new String[] { videoId, playlistName, userId }, null, null, null);
		// Any matching row counts, so duplicate entries still give true.
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	/**
	 * Does not reject a video that is already in the playlist; contains answers that question.
	 */
	public void addList(String playlistName, String videoId, String userId) {
		ContentValues values = new ContentValues();
		values.put("playlistname", playlistName);
		values.put("playvideoid", videoId);
		values.put("userid", userId);
		getWritableDatabase().insert("playlistvideos", null, values);
	}

	/**
	 * The playlist name is not part of the filter, so the video leaves every playlist of that
	 * user.
	 */
	public void deletePlayListVideo(String videoId, String userId) {
		getWritableDatabase().delete("playlistvideos", "playvideoid=? AND userid=?",
				new String[] { videoId, userId });
	}
}
