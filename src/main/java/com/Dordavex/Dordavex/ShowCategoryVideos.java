/*
 * Shows one category's videos as a list that grows as the user scrolls, and opens a related-videos
 * screen for the tapped item. When online, onCreate builds the category URL and starts run on a
 * worker thread to fetch the first page of 8. run posts mUpdateResults to the main-thread handler,
 * which parses the JSON through listCollection and installs DemoAdapter. Later pages are fetched
 * by DemoAdapter's cacheInBackground and parsed by appendCachedData, which share moreresult, start
 * and count with the activity. Every page is appended to the one listcollection, which both the
 * adapter and onItemClick read by position.
 */
package com.Dordavex.Dordavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.adapter.EndlessAdapter;
import com.Dordavex.Dordavex.adapter.MoreAdapter;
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

public class ShowCategoryVideos extends SherlockActivity implements Runnable,OnItemClickListener {
	 
	/**
	 * Static, so one Bundle is reused across all instances and taps; onItemClick rewrites the same
	 * thirteen keys on each tap before handing it over as extras.
	 */
	public static final Bundle data = new Bundle();
	TextView name;
	TextView novideos;
    TextView header;
	public Intent givenIntent;
	HashMap<String, String> videoHashMap;
	/**
	 * Each parsed page is appended here and nothing is removed, so a list position stays a valid
	 * index for onItemClick.
	 */
	ArrayList<HashMap<String, String>> listcollection;
	/**
	 * Page size sent as limit; start grows by this much per page, e.g. 0, 8, 16.
	 */
	int itemsPerPage =8;
	int newvideo_count=0;
	int userId=0;
	int totalvideo;
	private String moreresult; 
	private ProgressDialog dialog;
	boolean loadingMore = false ;
	private boolean receivedData = false;
	ConnectionDetector cd;
	MoreAdapter moreAdapter;
	ImageButton Button;
	ImageButton Refresh;
	/**
	 * Total video count from the latest response; 0 hides the list and stops further page
	 * requests.
	 */
	int count;
	MenuItem search;
	String categoryname;
	String categoryid;
	String catid;
	int pos;
	public static String baseURL ; 
	public static String subUrl;      
	/**
	 * Offset sent as begin in the next request.
	 */
	int start = 0;
	/**
	 * Counts parsed pages whose count is above 0.
	 */
	int urlcount;
	
	private ListView morelist;
	SearchView searchview;
	/**
	 * Created while the activity is constructed on the main thread, so posts from the worker
	 * thread run mUpdateResults on the UI thread.
	 */
	final Handler mHandler = new Handler();	

	@Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_main);
        ActionBar bar = getSupportActionBar();
    	bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor( "#FFFFFF")));
    	bar.setLogo(R.drawable.ic_logo);
        getSupportActionBar().setTitle("");   
        Bundle bun = getIntent().getExtras();
		categoryid=bun.getString("catid");
		categoryname=bun.getString("catname");
		header=(TextView)findViewById(R.id.header);
		novideos=(TextView)findViewById(R.id.novideo);
		 header.setText(categoryname);
		  // Static, so each new category screen overwrites it; spaces are escaped only later, when
		  // the paged path is built.
		  baseURL= MyApplication.getBaseURL()+"categoryvideo.php?a=show_items&cat_id="+categoryid;
		 listcollection = new ArrayList<HashMap<String, String>>();
	     morelist= (ListView) findViewById(R.id.videos);
	     
	     cd = new ConnectionDetector(getApplicationContext());
        // Without a connection no thread starts and only the retry toast shows, so the list stays
        // empty.
        if (cd.isConnectingToInternet()) 
        {
        	dialog = ProgressDialog.show(this, "", "Loading...", true);
        	dialog.show();
		// The network call runs off the main thread and reads baseURL, start and itemsPerPage set
		// above.
		Thread loadVideos = new Thread(this);
		loadVideos.start();
        }
		
		else
		{
		retry();
		}
    }
    	 @Override
 		public void run() 
    	 {
         		try 
         		{
         			// The first call yields begin=0&limit=8.
         			String path = baseURL+"&begin="+start+"&limit="+itemsPerPage;
         	        // Only spaces are escaped; any other character in the category id passes
         	        // through unchanged.
         	        path=path.replaceAll(" ", "%20");
         	        Log.i("pathscat", path + " categoryurl");
                    moreresult = Utils.getServerResponse(path);
         	        Log.i("pathscat", moreresult + " categoryurl");
         	        receivedData = true;
 				    // Advanced only after a response arrives, so after the first success the next
 				    // request begins at 8.
 				    start =itemsPerPage + start;
 				    mHandler.post(mUpdateResults);
         		}
         		catch(Exception e)
         		{
         			receivedData = false;
 				    mHandler.post(mUpdateResults);
         		}
         		
    	 }
    	 /**
    	  * Touches views, so it runs through mHandler on the main thread. A failed fetch or a null
    	  * response shows the retry toast, and a malformed body closes the screen with result code
    	  * 1.
    	  */
    	 final Runnable mUpdateResults = new Runnable() {
    		    public void run() {
    		try
    		{
    	    if(receivedData){
    	    	
    		if(moreresult!=null)
    		{
    		   listCollection(moreresult);
    		   setadapter();
    		   
    		}
    		else
    		{
    		retry();
    		}		
    	    }else{
    			retry();
    	    }
    		// Reached on both the success path and the retry path.
    		if(dialog!=null){
    			dialog.dismiss();
    		}
    		}
    		catch (JSONException e) {
				e.printStackTrace();
				if(dialog!=null){
	    			dialog.dismiss();
	    		}
				setResult(1);
				finish();
			}	
    		 }
    		};
    /**
     * Parses one page. It reads the total from count[0].count and, only when that is nonzero,
     * turns each result object into a string map appended to listcollection. A missing key throws
     * JSONException; a non-numeric count or vote field throws NumberFormatException.
     */
    public ArrayList<HashMap<String, String>> listCollection(String serializedArray) throws JSONException
	{
		JSONObject ja = new JSONObject(serializedArray);
		JSONArray counts= ja.getJSONArray("count");
		String countvideo =counts.getJSONObject(0).getString("count");
		// The literal text null, in any letter case, counts as 0.
		count = countvideo.equalsIgnoreCase("null") ? 0 : Integer.parseInt(countvideo);
		if(count==0)
		{
			// With a zero count the only effect is swapping the list for the empty message;
			// nothing is appended.
			morelist.setVisibility(View.INVISIBLE);
			novideos.setVisibility(View.VISIBLE);
			
		}
		else
		{
		JSONArray result = ja.getJSONArray("result");
		
		for (int i = 0; i < result.length(); i++) 
		{
			videoHashMap = new HashMap<String, String>();
			videoHashMap.put("videourl",result.getJSONObject(i).getString("videourl"));
			// ShareURL duplicates videourl.
			videoHashMap.put("ShareURL",result.getJSONObject(i).getString("videourl"));
			videoHashMap.put("title",result.getJSONObject(i).getString("title"));
			videoHashMap.put("times_viewed",result.getJSONObject(i).getString("times_viewed"));
			videoHashMap.put("filepath",result.getJSONObject(i).getString("filepath"));
			videoHashMap.put("thumburl",result.getJSONObject(i).getString("thumburl"));
			// Stored as addedon although the JSON key is created_date.
			videoHashMap.put("addedon",result.getJSONObject(i).getString("created_date"));
			videoHashMap.put("tags",result.getJSONObject(i).getString("tags"));
			videoHashMap.put("category",result.getJSONObject(i).getString("category"));
			videoHashMap.put("description",result.getJSONObject(i).getString("description"));
			videoHashMap.put("catid",result.getJSONObject(i).getString("catid"));
			videoHashMap.put("vid",result.getJSONObject(i).getString("vid"));
			
			// Average rating: e.g. 14 votes from 4 raters gives 3.5, rounded to 4 and shown as
			// (4/5) - 4 user(s). Either value at 0 leaves the rating at 0 and avoids dividing by
			// zero.
			int numberOfVotes=Integer.parseInt(result.getJSONObject(i).getString("number_of_votes"));
			int rateCount=Integer.parseInt(result.getJSONObject(i).getString("ratecount"));
			int division=0;
			if(numberOfVotes != 0 && rateCount != 0) {
				division=Math.round((float)numberOfVotes/rateCount);
			}
			videoHashMap.put("votes","("+division+"/5) - "+rateCount+" user(s)");
			videoHashMap.put("user",result.getJSONObject(i).getString("username"));
			listcollection.add(videoHashMap);

		}
		 urlcount++;
		}
		return listcollection;
    }
    /**
     * Builds a new DemoAdapter over the same listcollection and routes taps to onItemClick.
     */
    public void setadapter(){
        morelist.setAdapter(new DemoAdapter(this));
 		morelist.setOnItemClickListener(this);
    }
    
    /**
     * Wraps a MoreAdapter over listcollection and shows a spinning pending row while the next page
     * loads. cacheInBackground stores the raw text in moreresult and appendCachedData parses it,
     * so for each page the fetch must come before the append.
     */
    class DemoAdapter extends EndlessAdapter {
    	private final LayoutInflater inflater;
	    private RotateAnimation rotate=null;
	    public DemoAdapter(Context con) {
	      super(new MoreAdapter(listcollection,ShowCategoryVideos.this));
	       inflater = (LayoutInflater) con
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // One full turn about the view's own centre every 600 ms, repeated without end, for the
	      // throbber.
	      rotate=new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f ,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		    rotate.setDuration(600);
		    rotate.setRepeatMode(Animation.RESTART);
		    rotate.setRepeatCount(Animation.INFINITE);
	     }
	    
	    @Override
	    protected View getPendingView(ViewGroup parent) {
	      // Each call inflates a new row and starts the shared rotation on its throbber child.
	      View row = inflater.inflate(R.layout.rowitem, null);
	      row.setVisibility(View.VISIBLE);
	      View child = row.findViewById(R.id.throbber);
	    child.setVisibility(View.VISIBLE);
		    child.startAnimation(rotate);
	     
	      return(row);
	    }

	    @Override
	    protected boolean cacheInBackground() 
	    {
		// Returns whether another page should follow. With count 20, loading goes on while the
		// wrapped adapter reports fewer than 20.
		try
		{
			// no response is left over from the page before
			moreresult = null;
			/***** Check Internet Connection *****/
			if(cd.isConnectingToInternet())
			{
				loadingMore = true ;
				
				// Uses the start that the last page left, e.g. begin=8 after the first load.
				String path = baseURL+"&begin="+start+"&limit="+itemsPerPage;
				path=path.replaceAll(" ", "%20");
				moreresult = Utils.getServerResponse(path);
				receivedData = true;
			}
			else
			{
				// Zeroing count makes the check below false, so no further page is requested while
				// offline.
				count = 0;
			}
			
		}
		catch(Exception e)
		{
			// On failure moreresult is still null from above, so appendCachedData adds nothing.
			e.printStackTrace();
			if(dialog!=null){
    			dialog.dismiss();
    		}
		}
		// keep loading while fewer items are shown than the server reports
		return (getWrappedAdapter().getCount()<count);
	    	
	    }
	   
	    @Override
	    protected void appendCachedData() 
	    {
	    	try 
			{
	    		if(moreresult!=null)
        		{
        		   // The offset advances before parsing, so the next request moves on even if this
        		   // page fails to parse.
        		   start=itemsPerPage+start;
        		   listCollection(moreresult);
        		}
        	    
        	}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
	      
	    }
	  }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the close button; the braces only group its setup.
        MenuItem closeItem=menu.add(0, 1, 0, null);{
        closeItem.setIcon(R.drawable.ic_remove);
        closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Close only ends this screen; the home branch opens MainActivity first and then ends it.
    	if (item.getItemId() == 1){
              finish();
    	}
    	 if (item.getItemId() == android.R.id.home) {
	          Intent homeintent = new Intent(this, MainActivity.class);
	  		  startActivity(homeintent);
	  		  finish();
        }
    return true;
    }
	/**
	 * Only shows a long toast; it does not start another load.
	 */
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
	data.putString("description", ""+listcollection.get(position).get("description")); 
	data.putString("videourl", ""+listcollection.get(position).get("videourl")); 
	data.putString("addedon", ""+listcollection.get(position).get("addedon")); 
	data.putString("filepath", ""+listcollection.get(position).get("filepath"));
	data.putString("tags", ""+listcollection.get(position).get("tags")); 
	data.putString("votes", ""+listcollection.get(position).get("votes")); 
	data.putString("user", ""+listcollection.get(position).get("user")); 
	intent.putExtras(data); 
	startActivity(intent);  
	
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
