/*
 * Lists the current user's saved playlists from the local database and lets the user add, delete
 * or open them. onCreate queries the playlists cursor and binds it to MyPlaylistAdapter, and it is
 * called again as a rebuild after a playlist is created or deleted. Deletion reads the row
 * positions the adapter reports as selected and deletes each playlist by name, then shows a
 * progress dialog and runs an AsyncTask whose onPostExecute rebuilds the screen. getvideoCount and
 * getvideoids share one count cursor field with close(), and callIntents opens a playlist with
 * request code 1, whose return finishes this screen.
 */
package com.Dordavex.Dordavex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.adapter.MyPlaylistAdapter;
import com.Dordavex.Dordavex.db.DatabaseActivity;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

import java.util.ArrayList;

public class MyPlaylist extends SherlockActivity{
	MyPlaylistAdapter myPlaylist;
	ListView playList;
	private DatabaseActivity dataHelper;
	/**
	 * playListsCur holds the user's playlists and is the cursor whose row positions the adapter's
	 * selections refer to; playListsCountCur is replaced by each getvideoCount or getvideoids
	 * call.
	 */
	Cursor playListsCur,playListsCountCur;
	String userId;
    TextView noPlaylistTxt,widgetTitleTxt;
    String[] strPos;
    SharedPreferences sharedPreference;
    ProgressDialog dialog;
    int MENU_EDIT_SONG=1;
	
	@Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // A rebuild through onCreate(null) inflates the layout again, so the views found below are
       // fresh and visibility set by an earlier run does not carry over.
       setContentView(R.layout.myplaylist);
       getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
       getSupportActionBar().setLogo(R.drawable.ic_logo);
       getSupportActionBar().setTitle("");
       userId=MyApplication.getCurrentUserId();
       sharedPreference = getSharedPreferences("DeletePlaylist", MODE_PRIVATE);
		noPlaylistTxt=(TextView)findViewById(R.id.novideo);	
		playList=(ListView)findViewById(R.id.videos);
		widgetTitleTxt=(TextView)findViewById(R.id.widget36);
		dataHelper=new DatabaseActivity(this);
		playListsCur=dataHelper.Playlists(userId);
		int totalcount=playListsCur.getCount();
		// With no playlists the empty-state text replaces the list; the adapter is still attached
		// to the empty cursor below.
		if (totalcount==0) 
			{
			noPlaylistTxt.setVisibility(View.VISIBLE);
			playList.setVisibility(View.INVISIBLE);
			}
		// startManagingCursor lets the activity deactivate and requery this cursor along with its
		// own lifecycle, so it is not closed here.
		startManagingCursor(playListsCur);
		myPlaylist=new MyPlaylistAdapter(this, playListsCur,getApplicationContext());
		playList.setAdapter(myPlaylist);
      registerForContextMenu(playList);
   }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 comes from callIntents: returning from a playlist finishes this screen
		// whatever the result. Other requests, here the AddPlaylist launch with code 0, rebuild
		// the list and confirm creation only on RESULT_OK.
		if(requestCode==1)
		{
			finish();
		}
		 else if (resultCode == Activity.RESULT_OK) 
	        {
				onCreate(null);
				showalertdialog(getResources().getString(R.string.playlistcreated));
	            
	        }	
	}
	
	public void showalertdialog(String msg)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
			       .setCancelable(true)
			       .setNegativeButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
			                    
					      }
					 });
			AlertDialog alert = builder.create();
			alert.show();
	}
/**
 * Counts the video rows of one playlist for the current user; the query cursor is stored in
 * playListsCountCur, and each call replaces the cursor that close() will release.
 */
public int getvideoCount(String playlistName) 
{
	
	playListsCountCur=dataHelper.Playlistscount(playlistName,userId);
	return playListsCountCur.getCount();
		
}
/**
 * Collects the playvideoid column of every row of the playlist in cursor order; an empty playlist
 * gives an empty list, since moveToFirst fails and isAfterLast is then true.
 */
public ArrayList<String> getvideoids(String playlistName)
{
	
	playListsCountCur=dataHelper.Playlistscount(playlistName,userId);
	String vid;
	ArrayList<String>videoids=new ArrayList<String>();
	playListsCountCur.moveToFirst();
	while(!playListsCountCur.isAfterLast())
	{
     
		
		vid=playListsCountCur.getString(playListsCountCur.getColumnIndex("playvideoid"));
		videoids.add(vid);
		playListsCountCur.moveToNext();
	}
	return videoids;

}
	
	/**
	 * The playlist extra is always the fixed label "My Playlist", and request code 1 makes
	 * onActivityResult finish this screen on return.
	 */
	public void callIntents(ArrayList<String> videoids,String playListName,Class<ShowPlaylist> destinationClass)
	{
		
		Intent i = new Intent(this, destinationClass);
	    i.putStringArrayListExtra("videoids",videoids);
	    i.putExtra("playlist",	"My Playlist");
	    i.putExtra("playlistname",	playListName);
	    startActivityForResult(i,1);
		
	}
	
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
			// Item ids drive onOptionsItemSelected: 0 adds a playlist, 1 deletes the selected
			// ones, 2 to 4 open other screens and 5 signs out.
			menu.add(0, 0, 0, null)
					.setIcon(R.drawable.ic_add)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 1, 0, null)
			.setIcon(R.drawable.ic_discard)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 2, 0, null).setTitle(getResources().getString(R.string.featured_videos))
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
			;
			menu.add(0, 3, 0, null).setTitle(getResources().getString(R.string.popular_videos))
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
			;
			menu.add(0, 4, 0, null).setTitle(getResources().getString(R.string.categories))
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 5, 0, null).setTitle(getResources().getString(R.string.sign_out))
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
			;
	    return true;
	    
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			if(item.getItemId()==1)
			{
	    	        int d=0;
			  		 // Each non-empty entry of strPos is parsed as a row position in playListsCur,
			  		 // and d records whether any playlist was deleted. For example, {"", "2", ""}
			  		 // moves to row 2, deletes that playlist by its name and sets d to 1.
			  		 strPos=myPlaylist.getStringPos();
			     for(int i=0;i<strPos.length;i++)
			     {
						if(!TextUtils.isEmpty(strPos[i]))
						{
							 playListsCur.moveToPosition(Integer.parseInt(strPos[i]));
							 dataHelper.deletePlayList(playListsCur.getString(playListsCur.getColumnIndex("playlistname")), userId);
							  d=1;
						}
					 
			     }
			      
					  // Nothing selected, either no entries or only empty ones, gives a prompt
					  // instead of the refresh.
					  if(strPos.length==0||d==0)
						{
							Toast.makeText(getBaseContext(), getResources().getString(R.string.pls_select_video), Toast.LENGTH_SHORT).show();				
						}
					  else
						{
							// The deletes have already run above; the dialog and task only frame
							// the rebuild that onPostExecute performs.
							dialog = ProgressDialog.show(this,"",getResources().getString(R.string.refreshing), true);
							dialog.show();
							new processing().execute();				
						}
			  }else if(item.getItemId()==0)
			  {
				  Intent intent=new Intent(this,AddPlaylist.class);
				   startActivityForResult(intent, 0);
			  }else if(item.getItemId()==2)
			  {
				  Intent homeintent=new Intent(this,MainActivity.class);
				  startActivity(homeintent);
				
			  }else if(item.getItemId()==3)
			  {
				  Intent popularIntent=new Intent(this,PopularVideos.class);
				  startActivity(popularIntent);
				
			  }else if(item.getItemId()==4)
			  {
				  Intent categoriesIntent=new Intent(this,Categories.class);
				  startActivity(categoriesIntent);
			  }else if(item.getItemId()==5)
			  {
				  showalertLogoutDialog();
			  }else  if(item.getItemId()==android.R.id.home)
			    {
			    	 // Home closes this screen before opening MainActivity, while item 2 opens
			    	 // MainActivity and leaves this screen in place.
			    	 finish();
			    	 Intent homeintent=new Intent(this,MainActivity.class);
					 startActivity(homeintent);
			    	
			    }
				return true;
			}
	 
	 /**
	  * Releases only the cursor from the most recent getvideoCount or getvideoids call.
	  */
	 public void close() {
			playListsCountCur.close();
		}
	 
	 public class processing extends AsyncTask<String,Void,String>{

			@Override
			protected String doInBackground(String... params) {
				return null;
			}
			
			
			@Override
			protected void onPostExecute(String result) {
				if (dialog != null && dialog.isShowing()) {
				    dialog.dismiss();
				}
				Toast.makeText(getBaseContext(), getResources().getString(R.string.playlistdeleted), Toast.LENGTH_SHORT).show();
				onCreate(null);
							}
			 
		 }
	 
	 /**
	  * Variant whose dialog is titled with the playlist name and whose OK button also finishes
	  * this screen.
	  */
	 public void showalertdialog(String msg,String useid,String playname)
		{
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg)
				       .setCancelable(true).setTitle(playname)
				       .setNegativeButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
				                    
						      }
						 });
				AlertDialog alert = builder.create();
				alert.show();
		}
	public void showalertLogoutDialog()
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.logoutmsg))
			       .setCancelable(true).setTitle(getResources().getString(R.string.app_name))
			       .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
					// Confirming ends the login session through MyApplication, closes this screen
					// and opens MainActivity; No only dismisses the dialog.
					public void onClick(DialogInterface dialog, int id) {
							MyApplication.setLoginSession(false);
					      finish();
					      Toast.makeText(MyPlaylist.this, getResources().getString(R.string.logoutsuccess), Toast.LENGTH_SHORT).show();
					      Intent mainIntent=new Intent(MyPlaylist.this,MainActivity.class);
					      startActivity(mainIntent);
				                    
						      }
						 });
				builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
			                    
					      }
					 });
				AlertDialog alert = builder.create();
				alert.show();
		
	}
	@Override
	protected void onUserLeaveHint() {
		finish();
	}
	
}
