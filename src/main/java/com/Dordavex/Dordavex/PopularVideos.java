/*
 * Shows a paged list of popular videos loaded as JSON from the server, with more rows fetched as
 * the list grows. onCreate checks the connection, shows a progress dialog and starts run on a new
 * thread to fetch the first page. mHandler then posts mUpdateResults back to the activity's
 * thread, where the page is parsed into popularListCollection and DemoAdapter is attached.
 * DemoAdapter fetches later pages in cacheInBackground and appends them in appendCachedData. Both
 * steps share serverResult, start and count with the activity. Tapping a row copies that row's
 * fields into the static bundleData and opens RelatedVideos.
 */
package com.Dordavex.Dordavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.adapter.EndlessAdapter;
import com.Dordavex.Dordavex.adapter.MoreAdapter;
import com.Dordavex.Dordavex.utils.ConnectionDetector;
import com.Dordavex.Dordavex.utils.Utils;
import com.cdconsult.fihpwebtv.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularVideos extends BaseMenu implements Runnable,AdapterView.OnItemClickListener{

	public static String baseURL,subUrl;

	private ListView popularVideoList;

	private ProgressDialog progressDialog;
	
	TextView noVideosTxt,headerTxt;
	int pos,urlcount,count,totalvideo;
	public Intent givenIntent;
	/**
	 * start is the offset of the next page to request, advancing by itemsPerPage after each
	 * successful fetch: the first request asks for begin=0&limit=8, the next for begin=8&limit=8.
	 */
	int itemsPerPage=8,start=0,newvideo_count=0;
	int userId=0;
	ConnectionDetector connectDetect; 
	/**
	 * One map per video, appended page by page; MoreAdapter shows this same list and onItemClick
	 * indexes it by row position, so rows and entries must stay in the same order.
	 */
	ArrayList<HashMap<String, String>> popularListCollection;
	MoreAdapter moreAdapter;
	HashMap<String,String> popularHashMap;
	/**
	 * Written by the fetching thread or cacheInBackground and read afterwards by mUpdateResults or
	 * appendCachedData.
	 */
	private String serverResult;
	/**
	 * A single static Bundle shared by every click; each click overwrites the same keys before it
	 * is attached to the intent.
	 */
	public static final Bundle bundleData=new Bundle();
	private boolean receivedData=false;
	boolean loadingMore=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");
		
		
		headerTxt=(TextView)findViewById(R.id.header);
		headerTxt.setText(getResources().getString(R.string.popular_videos));
        baseURL=MyApplication.getBaseURL()+"popularvideos.php?a=show_items&popular=1";
		noVideosTxt=(TextView)findViewById(R.id.novideo);
		popularListCollection = new ArrayList<HashMap<String, String>>();
		popularVideoList=(ListView)findViewById(R.id.videos);
		connectDetect=new ConnectionDetector(getApplicationContext());


		// Without a connection only the retry toast appears; no dialog is shown and no list is
		// attached.
		if(connectDetect.isConnectingToInternet()){

			progressDialog = ProgressDialog.show(PopularVideos.this,"",getResources().getString(R.string.loading), true);
			progressDialog.show();
			
			Thread loadVideos = new Thread(this);
			loadVideos.start();

		}

		else{ 

			retry();
		}
	}

	/**
	 * Created while the activity is constructed, so it binds to that thread's looper and
	 * mUpdateResults runs there, where views may be touched.
	 */
	final Handler mHandler = new Handler();
	/**
	 * A response that is not valid JSON dismisses the dialog, sets result code 1 and closes the
	 * screen; a failed fetch only shows the retry toast.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				if(receivedData){ 
					if(serverResult!=null){	
						
						listCollection(serverResult);
						setadapter();
					}
					else{

						retry();
					}
				}
				else{ 
					retry();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				setResult(1);
				finish();
			}
		}
	};

	/**
	 * On success the offset moves past the first page before the UI update is posted. Any
	 * exception clears receivedData, so mUpdateResults shows the retry toast instead of parsing.
	 */
	public void run() {
		try {
			
				serverResult=Utils.getServerResponse((baseURL + "&begin=" +start + "&limit=" +	itemsPerPage).replaceAll(" ", "%20"));
				receivedData=true;
				start=start+itemsPerPage;
				mHandler.post(mUpdateResults);
		} 
		catch(Exception e) {
			receivedData=false;
			mHandler.post(mUpdateResults);
		}
	}

	/**
	 * Expects an object with a "result" array of videos and a "count" array whose first element
	 * holds the total number of videos; count is that total, not the size of this page. Each video
	 * becomes a map appended to popularListCollection, and the same list is returned.
	 */
	public ArrayList<HashMap<String, String>> listCollection(String uri) throws JSONException{
		
				JSONObject	jsonobj=new JSONObject(uri);
				JSONArray jsonArray = jsonobj.getJSONArray("result");
				JSONArray jsonarrayCount=jsonobj.getJSONArray("count");
				String countvideo=jsonarrayCount.getJSONObject(0).getString("count");
				// The text null, in any case, counts as zero videos.
				if(!countvideo.equalsIgnoreCase("null")){
				count=Integer.parseInt(countvideo);
				}
				else{
					count=0;
				}
			
			// With a total of zero the list is hidden and the no-videos text shown instead.
			if(count==0){
				popularVideoList.setVisibility(View.INVISIBLE);
				noVideosTxt.setVisibility(View.VISIBLE);
			}		
			for (int i = 0; i < jsonArray.length(); i++) {		
				popularHashMap = new HashMap<String, String>();
				popularHashMap.put("videourl",jsonArray.getJSONObject(i).getString("videourl"));
				popularHashMap.put("ShareURL",jsonArray.getJSONObject(i).getString("videourl"));
				popularHashMap.put("title",  jsonArray.getJSONObject(i).getString("title"));
				popularHashMap.put("times_viewed",jsonArray.getJSONObject(i).getString("times_viewed"));
				popularHashMap.put("filepath",  jsonArray.getJSONObject(i).getString("filepath"));
				popularHashMap.put("thumburl", jsonArray.getJSONObject(i).getString("thumburl"));
				popularHashMap.put("addedon",  jsonArray.getJSONObject(i).getString("created_date"));
				popularHashMap.put("tags",jsonArray.getJSONObject(i).getString("tags"));
				popularHashMap.put("category",  jsonArray.getJSONObject(i).getString("category"));
				popularHashMap.put("description",jsonArray.getJSONObject(i).getString("description"));
				popularHashMap.put("catid",  jsonArray.getJSONObject(i).getString("catid"));
				popularHashMap.put("vid",jsonArray.getJSONObject(i).getString("vid"));
				int numberofvotes=Integer.parseInt(jsonArray.getJSONObject(i).getString("number_of_votes"));
            	int ratecount=Integer.parseInt(jsonArray.getJSONObject(i).getString("ratecount"));
            	
            	int rate=0;
            	// Checking both values avoids a division by zero. The quotient is rounded, so 14
            	// votes over 4 raters gives 3.5, shown as "(4/5) - 4 user(s)".
            	if(numberofvotes!=0&&ratecount!=0){ 
            	rate=Math.round((float)numberofvotes/ratecount);
            	}
				// When either number is zero the rate stays 0, giving "(0/5) - 0 user(s)".
				popularHashMap.put("votes","("+rate+"/5) - "+ratecount+" user(s)");
				popularHashMap.put("user",  jsonArray.getJSONObject(i).getString("username"));
				popularListCollection.add(popularHashMap);
			}
			

			// Counts parsed pages.
			urlcount++;
		return popularListCollection;
	}

	/**
	 * Called only from mUpdateResults after the first page; later pages reach the list through the
	 * same DemoAdapter.
	 */
	public void setadapter() {
			popularVideoList.setAdapter(new DemoAdapter(PopularVideos.this));
			popularVideoList.setOnItemClickListener(PopularVideos.this);
	}

	public void retry() {


		Toast.makeText(PopularVideos.this,getResources().getString(R.string.retry), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {

		Intent intents=new Intent(PopularVideos.this, RelatedVideos.class);
		// The "" + prefix turns a missing map value into the text null rather than passing null.
		bundleData.putString("catid","" + popularListCollection.get(position).get("catid"));		
		bundleData.putString("vid","" + popularListCollection.get(position).get("vid"));
		bundleData.putString("Views","" + popularListCollection.get(position).get("times_viewed"));
		bundleData.putString("name","" + popularListCollection.get(position).get("title"));
		bundleData.putString("category","" + popularListCollection.get(position).get("category"));
		bundleData.putString("thumburl","" + popularListCollection.get(position).get("thumburl"));
		bundleData.putString("description","" + popularListCollection.get(position).get("description"));
		bundleData.putString("videourl","" + popularListCollection.get(position).get("videourl"));
		bundleData.putString("addedon","" + popularListCollection.get(position).get("addedon"));
		bundleData.putString("tags","" + popularListCollection.get(position).get("tags"));
		bundleData.putString("votes","" + popularListCollection.get(position).get("votes"));
		bundleData.putString("filepath","" + popularListCollection.get(position).get("filepath"));
		bundleData.putString("user","" + popularListCollection.get(position).get("user"));
		intents.putExtras(bundleData);
		startActivity(intents);
	}

	/**
	 * Wraps a MoreAdapter over the shared popularListCollection. appendCachedData consumes the
	 * serverResult that cacheInBackground leaves, so the two share the activity's fields rather
	 * than passing data directly.
	 */
	class DemoAdapter extends EndlessAdapter {
		private RotateAnimation rotateAnim=null;
		private final LayoutInflater layoutInflater;
		
		public DemoAdapter(Context ctxt) {
			super(new MoreAdapter(popularListCollection,PopularVideos.this));
			layoutInflater = (LayoutInflater)ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// One full turn about the view's own centre every second, restarting forever, used for
			// the loading throbber.
			rotateAnim=new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotateAnim.setDuration(1000L);
			rotateAnim.setRepeatMode(Animation.RESTART);
			rotateAnim.setRepeatCount(Animation.INFINITE);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = layoutInflater.inflate(R.layout.rowitem, null);
			row.setVisibility(View.VISIBLE);
			View child = row.findViewById(R.id.throbber);
			child.setVisibility(View.VISIBLE);
			child.startAnimation(rotateAnim);
			return(row);
		}

		@Override
		protected boolean cacheInBackground() {
			try {
				// no response is left over from the page before
				serverResult=null;
				// Offline, count becomes 0, so the check below is false for any row count and no
				// further page is asked for.
				if (connectDetect.isConnectingToInternet()) {			
					loadingMore=true;
					// start is not advanced here but only in appendCachedData once a response
					// exists, so a failed fetch asks for the same offset next time.
					String path = (baseURL + "&begin=" +start + "&limit=" +	itemsPerPage).replaceAll(" ", "%20");
					serverResult=Utils.getServerResponse(path);
					receivedData=true;
				}
				else
				{
					count=0;		
				}	 
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
			}

			// For example, with count 20 and 8 rows loaded, 8 < 20 holds, so another page is
			// requested.
			return (getWrappedAdapter().getCount() < count);
		}

		@Override
		protected void appendCachedData() {    		
			try {
				if(serverResult!=null){	
					// The offset moves before parsing, so a JSONException still leaves start past
					// this page.
					start=start+itemsPerPage;
					listCollection(serverResult);	
				}
				else{
					// No response from cacheInBackground shows the retry toast and appends
					// nothing.
					retry();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
