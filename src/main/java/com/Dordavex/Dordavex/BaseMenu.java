package com.Dordavex.Dordavex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.cdconsult.fihpwebtv.R;

/**
 * BaseMenu is designed as a base class to implement the option menu, account access etc.. 
 * 
 */
public class BaseMenu extends SherlockActivity {
	
	//options menu
	private Menu menuObj;
	/**
	 * Static, so every BaseMenu screen shares one Bundle; each submit overwrites the query key
	 * before the Bundle is copied into the intent.
	 */
	public static final Bundle searchdata = new Bundle();
	SignIn signinClsObj;

	/** 
	 * Called when the activity is first created. 
	 * This is where you should do all of your normal static set up to create views, bind data to lists, and so on. 
	 * This method is passed a Bundle object containing the activity's previous state, if that state was captured. Always followed by onStart
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//Adding logo
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	// Options Menu Selection (Called when the user selects an item in the Menu)
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		// Menu item selected using switch
		switch (item.getItemId()) 
		{
		case R.id.featured:
			Intent intent = new Intent(BaseMenu.this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.popular:
			Intent intenta = new Intent(BaseMenu.this, PopularVideos.class);
			startActivity(intenta);
			break;
		// setHomeButtonEnabled in onCreate makes the logo send android.R.id.home, which opens
		// MainActivity just like the featured item.
		case android.R.id.home:
			Intent homeintent = new Intent(BaseMenu.this,MainActivity.class);
			startActivity(homeintent);
			break;
		case R.id.categories:
			Intent intentb = new Intent(BaseMenu.this, Categories.class);
			startActivity(intentb);
			break;
		// My videos, my playlist and upload need a session; without one the SignIn dialog opens
		// instead and no screen is started.
		case R.id.myvideo:
			//Intent to myvideo activity
			if(MyApplication.getLoginSession()) // Check user login status by static method
			{
				Intent intentc = new Intent(BaseMenu.this, MyVideos.class);
				startActivity(intentc);
			}else // Calling SignIn method
			{
				signinClsObj = new SignIn(this);
				signinClsObj.show();
			}
			break;
		case R.id.myplaylist:
			//Intent to myplaylist activity
			if(MyApplication.getLoginSession()) // Check user login status by static method
			{
				Intent intentd = new Intent(BaseMenu.this, MyPlaylist.class);
				startActivity(intentd);
			}else // Calling SignIn method
			{
				signinClsObj = new SignIn(this);
				signinClsObj.show();
			}
			break;
		case R.id.uploadvideos:
			//Intent to upload activity
			if(MyApplication.getLoginSession()) // Check user login status by static method
			{
				Intent intente = new Intent(BaseMenu.this, Upload.class);
				startActivity(intente);
			}else // Calling SignIn method
			{
				signinClsObj = new SignIn(this);
				signinClsObj.show();
			}
			break;
		// The same item signs out when a session exists and signs in when none does;
		// onMenuItemSelected keeps its title in step.
		case R.id.accountstatus:
			//Intent to SignIn activity
			if(MyApplication.getLoginSession()) // Check user login status
			{
				//Check for logout 
				showalertdialog();
			}else
			{
				//Calling SignIn method
				signinClsObj = new SignIn(this);
				signinClsObj.show();
			}
			break;
		}
		// Returns true for every id, so items not matched above also count as handled.
		return true;
	}
	//Create Options Menu - SearchView (Called when the user selects the Menu button) 
	@Override
	public boolean onCreateOptionsMenu (com.actionbarsherlock.view.Menu menu)
	{
		// Kept so onMenuItemSelected can retitle the account item; that method needs this menu to
		// exist before any item is selected.
		menuObj=menu;
		getSupportMenuInflater().inflate(R.menu.main, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setQueryHint(getResources().getString(R.string.search_video));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
		{
			@Override
			public boolean onQueryTextChange(String text) 
			{
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// An empty or null query only shows a centered toast, so SearchVideos never starts
				// with a blank query.
				if(!TextUtils.isEmpty(query))
				{
					//Passing values from one activity to another
					Intent intent = new Intent(BaseMenu.this, SearchVideos.class);
					//Key and value pair
					searchdata.putString(getResources().getString(R.string.searchquery), query);
					intent.putExtras(searchdata);//Returns the extra data in the intent
					startActivity(intent);
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.entersearchkey), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// Returning false lets the SearchView run its own default submit handling as well.
				return false;
			}
		});
		return true;
	}
	//Options Menu Selection (Called when the user selects an item in the Menu)
	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) 
	{
		// Runs before each item is handled, so the account title follows any login or logout made
		// since the menu was built.
		boolean LoginSession = MyApplication.getLoginSession(); // Setting menu icon and title according to user login status
		MenuItem menuitem = menuObj.findItem(R.id.accountstatus);//Returns the id of accountstatus
		if(LoginSession)
		{
			menuitem.setTitle(getResources().getString(R.string.sign_out));//Returns string from resource file
		}else
		{
			menuitem.setTitle(getResources().getString(R.string.sign_in));
		}
		item.getItemId();
		return super.onMenuItemSelected(featureId, item);
	}
	public void showalertdialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // Constructor method
		builder.setMessage(getResources().getString(R.string.logoutmsg))
		.setCancelable(true)
		.setTitle(getResources().getString(R.string.app_name))
		.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() 
		{// setPositiveButton method for Yes button
			public void onClick(DialogInterface dialog, int id) 
			{
				// The session is cleared first, so the MainActivity started below opens logged
				// out; this screen is finished rather than kept behind it.
				MyApplication.setLoginSession(false);
				finish(); // finishing the activity
				Toast.makeText(BaseMenu.this, getResources().getString(R.string.logoutsuccess), Toast.LENGTH_SHORT).show();
				Intent homeinten = new Intent(BaseMenu.this, MainActivity.class);
				startActivity(homeinten);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.No),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel(); // Closing the dialog
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}//End of showalertdialog method
	
	@Override
	protected void onUserLeaveHint() {
		finish();
	}
}
