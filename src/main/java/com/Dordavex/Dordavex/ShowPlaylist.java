/*
 * Shows the videos of one playlist, passed in as a list of video ids, in a single list without
 * paging, and opens a related-videos screen for the tapped item. onCreate joins the ids into a
 * comma-separated query. When online it shows a progress dialog and starts run on a worker thread
 * to fetch them. run posts mUpdateResults to the main-thread handler, which parses the JSON
 * through listCollection and sets a PlaylistVideoAdapter. The fetched items live in
 * listcollection, which onItemClick reads by position.
 */
package com.Dordavex.Dordavex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.adapter.PlaylistAdapter;
import com.Dordavex.Dordavex.adapter.PlaylistVideoAdapter;
import com.Dordavex.Dordavex.utils.ConnectionDetector;
import com.Dordavex.Dordavex.utils.Utils;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.cdconsult.fihpwebtv.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPlaylist extends SherlockActivity implements Runnable,OnItemClickListener{
	 
	/**
	 * Static, so one Bundle is shared by all instances; onItemClick rewrites thirteen keys on each
	 * tap.
	 */
	public static final Bundle data = new Bundle();
	TextView header;
    TextView novideos;
	public Intent givenIntent;
	HashMap<String, String> videoHashMap;
	/**
	 * Holds the parsed items; onItemClick indexes it by list position.
	 */
	ArrayList<HashMap<String, String>> listcollection;
	int itemsPerPage =8;
	int newvideo_count=0;
	int userId=0;
	int totalvideo;
	private String moreresult; 
	private ProgressDialog dialog;
	boolean loadingMore = false ;
	ConnectionDetector cd;
	PlaylistAdapter moreAdapter;
	int count;
	MenuItem search,menuitem;
	String categoryname;
	String categoryid,tvalue;
	String catid;
	static boolean LoginSession;
	/**
	 * Set in onCreate only when ids are present; run escapes it and requests it.
	 */
	String path;
	int pos;
	public static String baseURL ; 
	public static String subUrl;      
	int start = 0;
	int urlcount;	
	String ids;
	private ListView morelist;
	SearchView searchview;
	Intent sender;
	final Handler mHandler = new Handler();	
	/**
	 * Video ids from the videoids extra, joined into ids.
	 */
	ArrayList<String> playids;
    SignIn signin;
    boolean fromplaylist=false;
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_main);
	  ActionBar bar = getSupportActionBar();
      bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor( "#FFFFFF")));
      bar.setLogo(R.drawable.ic_logo);
      getSupportActionBar().setTitle("");
         // Static, so every instance overwrites it.
         baseURL= MyApplication.getBaseURL()+"playlistVideos.php";
		 listcollection = new ArrayList<HashMap<String, String>>();
	     morelist= (ListView) findViewById(R.id.videos); 
	     header=(TextView)findViewById(R.id.header);
		 novideos=(TextView)findViewById(R.id.novideo);
		 
		 sender=getIntent(); 
		 
		 header.setText(sender.getStringExtra("playlistname"));
		 // If the playlist extra is absent, the concatenation gives hinull and the rest of
		 // onCreate is skipped: nothing loads and the empty message is not shown.
		 tvalue="hi"+sender.getStringExtra("playlist");
		 if (!tvalue.equals("hinull")) 
		 { 
		 playids=getIntent().getExtras().getStringArrayList("videoids"); 
		 String listStrings = "";
         // Joins with a trailing comma, e.g. ids 12 and 7 become 12,7,.
         for(String s : playids) {
         listStrings += s + ",";
         }
         ids=listStrings;
  
		 // The else-if is the exact complement, so with an empty list path stays null.
		 if(playids.size()!=0)
		 {
			 path=baseURL+"?values="+ids;
		 }
		 else if(playids.size()==0)
		 {
			 morelist.setVisibility(View.INVISIBLE);
			 novideos.setVisibility(View.VISIBLE);
 
		 }
		
		 cd = new ConnectionDetector(getApplicationContext());
	     // With ids present this starts the fetch. With none, path is null, replaceAll in run
	     // throws, and the catch still posts mUpdateResults, so the dialog is dismissed.
	     if (cd.isConnectingToInternet()) 
	     {
	    	dialog = ProgressDialog.show(this, "", "Loading...", true);
	        dialog.show();
			Thread loadVideos = new Thread(this);
			loadVideos.start();
	     }
			else
			{
			retry();
			}
		 }
		  
	 } 
	 @Override
		public void run() {
			try {
		        path=path.replaceAll(" ", "%20"); 
		        Log.i("PATH",path);
                moreresult = Utils.getServerResponse(path);
                // start advances, but this screen requests no further page.
                start =itemsPerPage + start;
				mHandler.post(mUpdateResults);
			} catch(Exception e) {
				// Posting even on failure is what dismisses the dialog; moreresult then stays null
				// and nothing is parsed.
				mHandler.post(mUpdateResults);
			}
			
		}
	 /**
	  * Runs on the main thread. dialog is set here because run only starts after it is created. A
	  * malformed body closes the screen with result code 1.
	  */
	 final Runnable mUpdateResults = new Runnable() {
		    public void run() {
		try
		{
  		if(moreresult!=null)
  		{
  		   listCollection(moreresult);
  		   setadapter();  
  		}
  		    // With no response no toast is shown; only the dialog closes.
  		    dialog.dismiss();
		}
		catch (JSONException e) {
			e.printStackTrace();
			dialog.dismiss();
			setResult(1);
			finish();
		   }	
		 }
		}; 
	 /**
	  * Unlike the category screen, every result object is appended whatever count says; a zero
	  * count only swaps the list for the empty message. result is read first, so a body without it
	  * throws before count is checked.
	  */
	 public ArrayList<HashMap<String, String>> listCollection(String serializedArray) throws JSONException
		{
			JSONObject ja = new JSONObject(serializedArray);
			JSONArray result = ja.getJSONArray("result");
			
			JSONArray counts= ja.getJSONArray("count");
			String countvideo =counts.getJSONObject(0).getString("count");
			count=countvideo.equalsIgnoreCase("null") ? 0 : Integer.parseInt(countvideo);
			if(count==0)
			{
				morelist.setVisibility(View.INVISIBLE);
				novideos.setVisibility(View.VISIBLE);
			}
			
			for (int i = 0; i < result.length(); i++) 
			{
				videoHashMap = new HashMap<String, String>();
				videoHashMap.put("videourl",result.getJSONObject(i).getString("videourl"));
				videoHashMap.put("ShareURL",result.getJSONObject(i).getString("videourl"));
				videoHashMap.put("title",result.getJSONObject(i).getString("title"));
				videoHashMap.put("times_viewed",result.getJSONObject(i).getString("times_viewed"));
				videoHashMap.put("filepath",result.getJSONObject(i).getString("filepath"));
				videoHashMap.put("thumburl",result.getJSONObject(i).getString("thumburl"));
				videoHashMap.put("addedon",result.getJSONObject(i).getString("created_date"));
				videoHashMap.put("tags",result.getJSONObject(i).getString("tags"));
				videoHashMap.put("category",result.getJSONObject(i).getString("category"));
				videoHashMap.put("description",result.getJSONObject(i).getString("description"));
				videoHashMap.put("catid",result.getJSONObject(i).getString("catid"));
				videoHashMap.put("vid",result.getJSONObject(i).getString("vid"));
				
				int numberOfVotes=Integer.parseInt(result.getJSONObject(i).getString("number_of_votes"));
				int rateCount=Integer.parseInt(result.getJSONObject(i).getString("ratecount"));
				int division=0;
				if(numberOfVotes != 0 && rateCount != 0) {
					// 9 votes from 2 raters gives 4.5, which rounds to 5.
					division=Math.round((float)numberOfVotes/rateCount);
				}
				videoHashMap.put("votes","("+division+"/5) - "+rateCount+" user(s)");
				videoHashMap.put("user",result.getJSONObject(i).getString("username"));
				listcollection.add(videoHashMap);

			}
			 // Incremented on every parse, including empty ones.
			 urlcount++;
			return listcollection;
	    }
	 public void setadapter(){
		 
		    // A plain adapter with no pending row, since all ids come back in one request.
		    morelist.setAdapter(new PlaylistVideoAdapter(listcollection, ShowPlaylist.this));
	 		morelist.setOnItemClickListener(this);
	    }
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuItem closeItem=menu.add(0, 0, 0, null);{
	        closeItem.setIcon(R.drawable.ic_remove);
	        closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        }
	    return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	// Item id 0 is the close button added above.
	    	if (item.getItemId() == 0){
	              finish();
	    	 }
	    return true;
	    }
		public void retry(){
			Toast.makeText(this, getResources().getString(R.string.retry),Toast.LENGTH_LONG).show();
			}
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent =new Intent(this,RelatedVideos.class);
		data.putString("catid", ""+listcollection.get(position).get("catid")); 
		data.putString("vid", ""+listcollection.get(position).get("vid")); 
		data.putString("Views", ""+listcollection.get(position).get("times_viewed")); 
		data.putString("name", ""+listcollection.get(position).get("title")); 
		data.putString("category", ""+listcollection.get(position).get("category"));
		data.putString("thumburl", ""+listcollection.get(position).get("thumburl")); 
		data.putString("filepath", ""+listcollection.get(position).get("filepath"));
		data.putString("description", ""+listcollection.get(position).get("description")); 
		data.putString("videourl", ""+listcollection.get(position).get("videourl")); 
		data.putString("addedon", ""+listcollection.get(position).get("addedon")); 
		data.putString("tags", ""+listcollection.get(position).get("tags")); 
		data.putString("votes", ""+listcollection.get(position).get("votes")); 
		data.putString("user", ""+listcollection.get(position).get("user")); 
		intent.putExtras(data); 
		startActivity(intent);  
		
	     }
		/**
		 * Returns RESULT_OK with result=1 in the extras to the starting activity, then closes.
		 */
		public void setResultToFinsh() {
		      Intent returnIntent = new Intent();
		      returnIntent.putExtra("result",1);
		      setResult(RESULT_OK,returnIntent);
		      finish();
		   }
		@Override
		protected  void onUserLeaveHint(){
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
