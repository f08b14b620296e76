/*
 * Lets the user add one video, given as the vid extra of the launching intent, to one of their
 * local playlists. onCreate lists the user's playlists from DatabaseActivity through
 * PlaylistAdapter, or shows the no-playlist text when there are none. callIntents adds the video
 * to the chosen playlist unless it is already there, and finishes in both cases. A new playlist
 * can be created through AddPlaylist, and a RESULT_OK return rebuilds the screen with
 * onCreate(null).
 */
package com.Dordavex.Dordavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.adapter.PlaylistAdapter;
import com.Dordavex.Dordavex.db.DatabaseActivity;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

public class PlayList extends SherlockActivity {
	Button add, cancel;
	ListView list;
	EditText name;
	RelativeLayout background;
	TextView noplaylist, ptitle;
	private DatabaseActivity dataHelper;
	Cursor playlists, playlistscount;
	Cursor result;
	String message = null;
	String nameValue, vid;
	String user_id, playname, videoid;
	String typevideo, thumburl;
	int error = 0;

	Intent sender;

	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newplaylist);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFFFFF")));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");
		user_id = MyApplication.getCurrentUserId();
		list = (ListView) findViewById(R.id.videos);

		// A rerun after a new playlist releases the cursor and helper of the run before.
		if (playlists != null) {
			playlists.close();
			dataHelper.close();
		}
		dataHelper = new DatabaseActivity(this);
		playlists = dataHelper.Playlists(user_id);
		sender = getIntent();
		// The launching intent must carry extras holding vid; every add in callIntents uses this
		// value.
		vid = sender.getExtras().getString("vid");
		noplaylist = (TextView) findViewById(R.id.noplaylist);
		ptitle = (TextView) findViewById(R.id.widget36);

		if (playlists.getCount() == 0) {
			noplaylist.setVisibility(View.VISIBLE);
		} else {
			// Without rows no adapter is set, and the list stays empty behind the no-playlist
			// text.
			playlists.moveToFirst();
			list.setAdapter(new PlaylistAdapter(this, playlists));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, null).setIcon(R.drawable.ic_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 0, null).setIcon(R.drawable.ic_remove)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item 0 opens AddPlaylist for a result; every other item, including the remove icon and
		// Home, closes the screen.
		if (item.getItemId() == 0) {
			Intent intent = new Intent(this, AddPlaylist.class);
			startActivityForResult(intent, 0);
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers the rebuild and the message; a cancelled AddPlaylist leaves the
		// screen as it was.
		if (resultCode == Activity.RESULT_OK) {
			String addPlay = data.getStringExtra("addplay");
			Log.i("resultcode", addPlay);
			onCreate(null);
			showalertdialog("Playlist created successfully.\nTap the playlist to add videos in it.");

		}
	}

	public void callIntents(String playListName) {
		// A video already in the playlist is not added twice; both outcomes show a centered toast
		// and then close the screen.
		boolean isexist = dataHelper.contains(vid, playListName, user_id);
		if (isexist) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Video already exist in this playlist.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		} else {
			dataHelper.addList(playListName, vid, user_id);
			Toast toast = Toast.makeText(getApplicationContext(),
					"Video added to playlist successfully.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}

	}

	public void showalertdialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(true)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each call replaces playlistscount, the cursor that close() releases.
	 */
	public int getvideoCount(String playlistName) {

		playlistscount = dataHelper.Playlistscount(playlistName, user_id);
		return playlistscount.getCount();

	}

	public void close() {
		playlistscount.close();
	}

	@Override
	protected void onUserLeaveHint() {
		finish();
	}

}
