package com.Dordavex.Dordavex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.db.DatabaseActivity;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

/**
 * AddPlaylist is designed to create a new playlist. 
 *
 */
public class AddPlaylist extends SherlockActivity {
	/**
	 * The lookup below runs before the blank check, so it also runs for an empty name; its cursor
	 * is only read when the name is non-blank.
	 */
	EditText name;//Edittext to enter the new playlist name
	TextView atitle;
	String nameValue;
	String thumburl,typevideo;	
	Intent sender;
	//variables to store error information
	int error = 0;
	String message = null;
	Cursor result;
	Button save;
	TextView create;
	Button home;
	//variables to strore corresponding video details 
	String videoid="0",catid="0",fromplaylist = "0",user_id;
	private DatabaseActivity dataHelper;
	/** 
	 * Called when the activity is first created. 
	 * This is where you should do all of your normal static set up to create views, bind data to lists, and so on. 
	 * This method is passed a Bundle object containing the activity's previous state, if that state was captured. Always followed by onStart
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.add_playlist); //sets the layout for Add to new playlist 
		//Adding logo 
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");
		name = (EditText)findViewById(R.id.editText1);
		save = (Button)findViewById(R.id.save);
		create = (TextView)findViewById(R.id.create);
		sender = getIntent();
		dataHelper = new DatabaseActivity(this);
		atitle = (TextView)findViewById(R.id.atitle);
		user_id = MyApplication.getCurrentUserId();
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nameValue = name.getText().toString();
				result = dataHelper.getPlaylist(nameValue , user_id);
				//check for error condition
				if(nameValue.equals("") || nameValue.length() == 0) {
					//blank alert
					error = 1;
					message = getResources().getString(R.string.palylistname);
				}else{
					// A null cursor means the lookup failed and gets its own message; a cursor
					// with any row means this user already has a playlist with that name.
					if(result == null) {
						//exception in playlist retrieval
						error = 1;
						message = getResources().getString(R.string.palylistnameinvalid);
					}else if(result.getCount() == 0) {
						//no playlist with this name yet
						error = 0;
					} else {
						//duplication alert
						error = 1;
						message = getResources().getString(R.string.palylistnameexists);
					}
				}
				if(result != null) {
					result.close();
				}
				// Every branch above assigns error, so the value from an earlier click never
				// carries over.
				if(error == 0){
					//storing the new playlist in the database
					dataHelper.addPlaylist(nameValue , user_id);	
					Intent  returnIntent = new Intent(); //Intent to set the returning activity
					//sending the playlist referred value to the calling activity
					returnIntent.putExtra("addplay",fromplaylist);
					setResult(RESULT_OK,returnIntent); //setting the result for the calling activity
					finish();
				}
				else {
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	// Options Menu (Called when the user selects the Menu button)
	@Override
	public boolean onCreateOptionsMenu (com.actionbarsherlock.view.Menu menu) {
		menu.add(0, 1, 0, null).setIcon(R.drawable.ic_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	// Options Menu Selection (Called when the user selects an item in the Menu)
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		// Item 1 closes without calling setResult, so the caller receives RESULT_CANCELED and no
		// playlist is added.
		if(item.getItemId() == 1) 
		{
			finish();
		}
		if (item.getItemId() == android.R.id.home) {
			Intent homeintent = new Intent(AddPlaylist.this,MainActivity.class);
			startActivity(homeintent);
			finish();
		}
		return true;
	}
	/**
	 * Leaving by Home or switching apps finishes the screen, dropping any name typed so far.
	 */
	protected void onUserLeaveHint() {
		finish();
	}
}
