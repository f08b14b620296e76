package com.Dordavex.Dordavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.utils.ConnectionDetector;
import com.Dordavex.Dordavex.utils.Utils;
import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.cdconsult.fihpwebtv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories is designed to show a list of categories and subcategories.  
 *
 */
public class Categories extends SherlockExpandableListActivity {
	//Handle progress dialog
	private  ProgressDialog dialog;
	public static final Bundle searchdata = new Bundle();
	String serverResult;
	TextView titleTxt;
	//Array list
	final List<List<Map<String,String>>> subMapList = new ArrayList<List<Map<String,String>>>();//second level
	List<Map<String,String>> categoryList = new ArrayList<Map<String,String>>(); //first level
	//Adapter 
	SimpleExpandableListAdapter adapter;
	ExpandableListView expandLst;
	ConnectionDetector connectDetect;
	String serverSubResult;
	private Menu menu;
	MenuItem menuitem;
	SignIn signInObj;

	/** 
	 * Called when the activity is first created. 
	 * This is where you should do all of your normal static set up to create views, bind data to lists, and so on. 
	 * This method is passed a Bundle object containing the activity's previous state, if that state was captured. Always followed by onStart
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorylistview);
		expandLst = getExpandableListView();
		titleTxt = (TextView) findViewById(R.id.catlist);
		//Adding logo
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");
		connectDetect = new ConnectionDetector(getApplicationContext());
		if (connectDetect.isConnectingToInternet()) { //detects connectivity status
			/*Calling inner class categoryRetrieve to display categories	*/
			new categoryRetrieve().execute();
			// Shown after execute(), yet still before onPostExecute can run, because that callback
			// waits on the main thread until onCreate returns; dialog is therefore set when it is
			// dismissed.
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);//Shows the progress of the webservice
			dialog.show();//Display the progress dialog box
		}else{
			// With no connection only a toast appears; the task never runs and no list adapter is
			// set on this screen.
			retry(); //network failure popup
		}

		//adding it to the adapter
		adapter = new SimpleExpandableListAdapter(getApplicationContext(),categoryList,R.layout.categorylist,new String[] {"cid","cname"}, 
				new int[] { R.id.item_title,R.id.item_subtitle },
				subMapList,R.layout.subcategory,new String[] {"sid","sname"}, 
				new int[] { R.id.sub_item_title,R.id.sub_item_subtitle });

		expandLst.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {// adding click listner
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {

				Map<String, String> val = subMapList.get(groupPosition).get(childPosition);//getting the value from subMapList
				String catid = val.get("sid");
				String catname = val.get("sname");

				Intent intent = new Intent(getBaseContext(),ShowCategoryVideos.class);
				Bundle bun = new Bundle();
				bun.putString("catid", catid);
				bun.putString("catname", catname);
				intent.putExtras(bun);
				startActivity(intent);
				return false;
			}
		});
	}
	/**
	 * Communicates with webservice and returns the response.
	 *
	 */
	public class categoryRetrieve extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// Only spaces in the URL are encoded, e.g. "my host/" becomes "my%20host/"; no other
			// character is escaped.
			String path = (MyApplication.getBaseURL() + "Categories.php?a=show_categories").replaceAll(" ","%20");
			serverSubResult = Utils.getServerResponse(path);
			// Decodes only the &amp; entity, e.g. "Arts &amp; Music" becomes "Arts & Music"; other
			// entities stay as sent.
			serverResult = serverSubResult == null ? null : serverSubResult.replace("&amp;", "&");
			return serverResult;
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();//dialog box dismiss method
			// parse the response and pass the maps to the category adapter
			try
			{	
				JSONObject category = new JSONObject(result);
				JSONArray ja = category.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					Map<String,String> map = new HashMap<String,String>();
					JSONObject e = ja.getJSONObject(i);
					// The adapter shows the category id in item_title and its text in item_subtitle.
					map.put("cid",e.getString("id"));
					map.put("cname", e.getString("category"));
					categoryList.add(map);
					// loading the subcategory list of this category
					List<Map<String,String>> children = new ArrayList<Map<String,String>>();
					// The children of each category sit in a top-level array keyed by that
					// category's id, e.g. id "5" reads category["5"].
					JSONArray sub_category = category.getJSONArray(e.getString("id"));
					for (int j = 0; j < sub_category.length(); j++) {
						Map<String,String> map_sub = new HashMap<String,String>();
						JSONObject p = sub_category.getJSONObject(j);
						children.add(map_sub);
						map_sub.put("sid", p.getString("id"));
						map_sub.put("sname",p.getString("category"));
					}
					subMapList.add(children);
				}
				// Set only after the whole response has parsed; a JSONException skips this line
				// and leaves the list without an adapter.
				setListAdapter(adapter);
			}catch(Exception e)
			{
				// A failed request or an unreadable answer leaves the list empty with the retry toast.
				e.printStackTrace();
				retry();
			}
			super.onPostExecute(result);
		}
	}
	public void retry() {
		Toast.makeText(this,getResources().getString(R.string.retry),Toast.LENGTH_LONG).show();
	}

	// Options Menu Selection (Called when the user selects an item in the Menu) 
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		switch (item.getItemId()) 
		{
		case R.id.featured:
			Intent intent = new Intent(Categories.this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.popular:
			Intent intenta = new Intent(Categories.this, PopularVideos.class);
			startActivity(intenta);
			break;
		case android.R.id.home:
			Intent homeintent = new Intent(Categories.this,MainActivity.class);
			startActivity(homeintent);
			break;
		case R.id.categories:
			Intent intentb = new Intent(Categories.this, Categories.class);
			startActivity(intentb);
			break;
		case R.id.myvideo:
			//Intent to myvideo activity
			if(MyApplication.getLoginSession()) // Check user login status by static method
			{
				Intent intentc = new Intent(Categories.this, MyVideos.class);
				startActivity(intentc);
			}else // Calling SignIn method
			{
				signInObj = new SignIn(this);
				signInObj.show();
			}
			break;
		case R.id.myplaylist:
			//Intent to myplaylist activity
			if(MyApplication.getLoginSession()) // Check user login status by static method
			{

				Intent intentd = new Intent(Categories.this, MyPlaylist.class);
				startActivity(intentd);
			}else // Calling SignIn method
			{
				signInObj = new SignIn(this);
				signInObj.show();
			}
			break;
		case R.id.uploadvideos:
			//Intent to upload activity
			if(MyApplication.getLoginSession()) // Check user login status by static method
			{
				Intent intente = new Intent(Categories.this, Upload.class);
				startActivity(intente);
			}else // Calling SignIn method
			{
				signInObj = new SignIn(this);
				signInObj.show();
			}
			break;
		case R.id.accountstatus:
			//Intent to SignIn activity
			if(MyApplication.getLoginSession()) // Check user login status
			{
				//Check for logout 
				showalertdialog();
			}else
			{
				//Calling SignIn method
				signInObj = new SignIn(this);
				signInObj.show();
			}
			break;
		}
		return true;
	}
	//Create Options Menu - SearchView (Called when the user selects the Menu button) 
	@Override
	public boolean onCreateOptionsMenu (com.actionbarsherlock.view.Menu menu)
	{
		this.menu=menu;
		getSupportMenuInflater().inflate(R.menu.main, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setQueryHint(getResources().getString(R.string.categoryRetrieve));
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
					Intent intent = new Intent(Categories.this, SearchVideos.class);
					//Key and value pair
					searchdata.putString(getResources().getString(R.string.searchquery), query);
					intent.putExtras(searchdata);
					//Returns the extra data in the intent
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
		boolean LoginSession = MyApplication.getLoginSession(); // Setting menu icon and title according to user login status
		// Runs before each item is handled, so the account title matches the current session; the
		// menu must already have been created.
		menuitem=menu.findItem(R.id.accountstatus);//Returns the id of accountstatus
		if(LoginSession)
		{
			menuitem.setTitle(getResources().getString(R.string.sign_out));//Returns string from resource file
		}else
		{
			menuitem.setTitle(getResources().getString(R.string.sign_in));
		}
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
				// Clears the session and finishes only this screen; no other screen is started.
				MyApplication.setLoginSession(false);
				finish(); // finishing the activity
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
	}
	@Override
	protected void onUserLeaveHint() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen, so a load that ends after Home has closed it dismisses nothing.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}
}
