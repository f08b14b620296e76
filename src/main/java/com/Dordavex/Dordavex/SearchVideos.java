/*
 * Runs a text search against the server and shows the matching videos in a list that is extended
 * page by page. onCreate reads the query from the intent and, when online, starts a thread whose
 * run fetches the first page and posts mUpdateResults to the main thread for parsing and binding.
 * setadapter wraps a MoreAdapter in DemoAdapter, whose cacheInBackground fetches the next page and
 * whose appendCachedData parses it into the same listCollection. startIndex moves forward by
 * itemsPerPage after each page, and tapping a row opens RelatedVideos with that row's fields.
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
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideos extends SherlockActivity implements Runnable,
		AdapterView.OnItemClickListener {

	String searchword;
	/**
	 * Static, so shared by all instances; onCreate resets baseURL each time.
	 */
	public static String baseURL,subUrl;
	public Intent givenIntent;
	int videoCount;
	int itemsPerPage = 8;
	/**
	 * Offset of the next page to request: 0, then 8, 16 and so on.
	 */
	int startIndex = 0;
	int urlCount;
	private ProgressDialog progressDialog;
	private ListView moreListView;
	ArrayList<HashMap<String, String>> listCollection;
	String categoryname, categoryid,catid;
	TextView headerTxt, noVideosTxt;
	/**
	 * Static and final, so one Bundle is shared by every SearchVideos instance; each click
	 * overwrites its keys before they are copied into the intent.
	 */
	public static final Bundle bundleData = new Bundle();
	MoreAdapter moreAdapter;
	ConnectionDetector connectionDetectObj;
	HashMap<String, String> searchHashMap;
	private String serverResult;
	private boolean receivedData = false;
	boolean loadingMore = false;
	/**
	 * Created on the main thread, so mUpdateResults runs there.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Same flow as the first load: parse and bind on success, retry toast on failure, and finish
	 * with result code 1 on a JSON error.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				if (receivedData) {
					if (serverResult != null) {
						listCollection(serverResult);
						setadapter();
					} else {
						retry();
					}
				} else {
					retry();
				}
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				if (progressDialog != null)
					progressDialog.dismiss();
				setResult(1);
				finish();

			}
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		givenIntent = getIntent();

		setContentView(R.layout.activity_main);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.white)));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");
		searchword = givenIntent.getStringExtra("searchquery");

		headerTxt = (TextView) findViewById(R.id.header);
		noVideosTxt = (TextView) findViewById(R.id.novideo);
		headerTxt.setText("Search Result");
		
		baseURL = MyApplication.getBaseURL()+"searchvideos.php?a=show_items&search=";
		listCollection = new ArrayList<HashMap<String, String>>();
		moreListView = (ListView) findViewById(R.id.videos);
		connectionDetectObj = new ConnectionDetector(getApplicationContext());
		// Offline, only the retry toast is shown: no dialog, no thread, and the list stays empty.
		if (connectionDetectObj.isConnectingToInternet()) {
			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.loading), true);
			progressDialog.show();
			Thread loadVideos = new Thread(SearchVideos.this);
			loadVideos.start();

		} else {
			retry();
		}
	}

	public void run() {
		try {
			// URLEncoder turns spaces into "+", so a query of red car is sent as
			// search=red+car&begin=0&limit=8 on the first load.
			serverResult = Utils.getServerResponse((baseURL+URLEncoder.encode(searchword, "UTF-8")+"&begin="+startIndex+"&limit="+itemsPerPage).replaceAll(" ",
					"%20"));
			
			receivedData = true;
			// After the first page startIndex is 8, so the next page DemoAdapter fetches starts
			// there.
			startIndex = itemsPerPage + startIndex;
			mHandler.post(mUpdateResults);
		} catch (Exception e) {

			receivedData = false;
			mHandler.post(mUpdateResults);
		}

	}


	//Retrieve values from JSON array object. Stored in listcollection array list
	public ArrayList<HashMap<String, String>> listCollection(
			String serializedArray) throws JSONException {
		JSONObject json = new JSONObject(serializedArray);
		JSONArray countArray = json.getJSONArray("count");
		String countvideo = countArray.getJSONObject(0).getString("count");
		// A "null" count means no results; any other value must be a number.
		videoCount = countvideo.equalsIgnoreCase("null") ? 0 : Integer.parseInt(countvideo);
		// /Check if number of video is equal to zero then disply the No video available message
		if (videoCount == 0) {
			// INVISIBLE keeps the list's space in the layout while the message is shown.
			moreListView.setVisibility(View.INVISIBLE);
			noVideosTxt.setVisibility(View.VISIBLE);
			noVideosTxt.setText(getResources().getString(R.string.novideos));
		} else {
			JSONArray result = json.getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {

				searchHashMap = new HashMap<String, String>();
				searchHashMap.put("videourl",
						result.getJSONObject(i).getString("videourl"));
				searchHashMap.put("ShareURL",
						result.getJSONObject(i).getString("videourl"));
				searchHashMap.put("title",
						result.getJSONObject(i).getString("title"));
				searchHashMap.put("times_viewed",
						result.getJSONObject(i).getString("times_viewed"));
				searchHashMap.put("filepath",
						result.getJSONObject(i).getString("filepath"));
				searchHashMap.put("thumburl",
						result.getJSONObject(i).getString("thumburl"));
				searchHashMap.put("addedon",
						result.getJSONObject(i).getString("created_date"));
				searchHashMap.put("tags",
						result.getJSONObject(i).getString("tags"));
				searchHashMap.put("category",
						result.getJSONObject(i).getString("category"));
				searchHashMap.put("description",
						result.getJSONObject(i).getString("description"));
				searchHashMap.put("catid",
						result.getJSONObject(i).getString("catid"));
				searchHashMap.put("vid", result.getJSONObject(i)
						.getString("vid"));

				int numberOfVotes = Integer.parseInt(result.getJSONObject(i)
						.getString("number_of_votes"));
				int rateCount = Integer.parseInt(result.getJSONObject(i)
						.getString("ratecount"));

				int division = 0;
				if (numberOfVotes != 0 && rateCount != 0) {
					// Example: 7 votes from 2 raters give 3.5, rounded to 4, stored as "(4/5) - 2
					// user(s)".
					division = Math.round((float) numberOfVotes / rateCount);
				}
				searchHashMap.put(getResources().getString(R.string.Votes), "("
						+ division + "/5) - " + rateCount + " user(s)");
				listCollection.add(searchHashMap);
			}
			// Counts parsed non-empty pages.
			urlCount = urlCount + 1;

		}
		return listCollection;
	}

	public void setadapter() {
		// Called by mUpdateResults after each first-load parse; it builds a new DemoAdapter over
		// the shared listCollection.
		moreListView.setAdapter(new DemoAdapter(this));

		moreListView.setOnItemClickListener(this);
	}



	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the close action handled in onOptionsItemSelected.
		menu.add(0, 1, 0, null).setIcon(R.drawable.ic_remove)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Returning true lets the menu be shown.
		return true;

	}

	/**
	 * The home button opens MainActivity and closes this screen; every item returns true as
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			finish();
		}
		if (item.getItemId() == android.R.id.home) {
			Intent homeintent = new Intent(this, MainActivity.class);
			startActivity(homeintent);
			finish();

		}

		return true;

	}


// retry
	public void retry() {
		// Only shows the message; no new load is started.
		Toast.makeText(this, getResources().getString(R.string.retry),
				Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Rows are looked up by position in listCollection, in the order they were appended, and the
	 * keys match those RelatedVideos reads in its onCreate.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, RelatedVideos.class);
		bundleData.putString("catid",
				"" + listCollection.get(position).get("catid"));
		bundleData.putString("vid",
				"" + listCollection.get(position).get("vid"));
		bundleData.putString("Views",
				"" + listCollection.get(position).get("times_viewed"));
		bundleData.putString("name",
				"" + listCollection.get(position).get("title"));
		bundleData.putString("category",
				"" + listCollection.get(position).get("category"));
		bundleData.putString("thumburl",
				"" + listCollection.get(position).get("thumburl"));
		bundleData.putString("filepath",
				"" + listCollection.get(position).get("filepath"));
		bundleData.putString("description",
				"" + listCollection.get(position).get("description"));
		bundleData.putString("videourl",
				"" + listCollection.get(position).get("videourl"));
		bundleData.putString("addedon",
				"" + listCollection.get(position).get("addedon"));
		bundleData.putString("tags",
				"" + listCollection.get(position).get("tags"));
		bundleData.putString("comments",
				"" + listCollection.get(position).get("comments"));
		bundleData.putString("votes",
				"" + listCollection.get(position).get("votes"));

		intent.putExtras(bundleData);
		startActivity(intent);

	}

	/**
	 * Wraps a MoreAdapter built over listCollection, so rows that appendCachedData adds to that
	 * list are the rows the wrapped adapter counts. One rotate animation is shared by every
	 * pending view.
	 */
	class DemoAdapter extends EndlessAdapter {
		private RotateAnimation rotate = null;
		private final LayoutInflater inflater;

		public DemoAdapter(Context ctxt) {
			super(new MoreAdapter(listCollection, SearchVideos.this));
			inflater = (LayoutInflater) ctxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A full turn around the view's center, 600 ms per turn, restarting without end.
			rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);

		}

		protected View getPendingView(ViewGroup parent) {
			// Shows the rowitem layout with its throbber spinning while the next page is fetched.
			View row = inflater.inflate(R.layout.rowitem, null);

			row.setVisibility(View.VISIBLE);
			View child = row.findViewById(R.id.throbber);
			child.setVisibility(View.VISIBLE);
			child.startAnimation(rotate);

			return (row);
		}

		@SuppressWarnings("static-access")

		protected boolean cacheInBackground() {
			try {
				// no response is left over from the page before
				serverResult = null;
				if (connectionDetectObj.isConnectingToInternet()) {
					loadingMore = true;

					// Same request as run, but with the current startIndex.
					String path = (baseURL+URLEncoder.encode(searchword, "UTF-8")+"&begin="+startIndex+"&limit="+itemsPerPage).replaceAll(" ",
							"%20");
					
					serverResult = Utils.getServerResponse(path);
					receivedData = true;

				} else {
					videoCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null)
					progressDialog.dismiss();
			}

			// More pages are requested while the shown rows number fewer than videoCount.
			// Example: with 20 videos and 8 rows, the check is 8 < 20, so another load follows.
			return getWrappedAdapter().getCount() < videoCount;

		}

		/**
		 * Advances startIndex before parsing, so the next fetch asks for the page after the one
		 * just appended: after fetching begin=8, startIndex becomes 16. A JSON error is only
		 * printed, and rows already in the list stay.
		 */
		protected void appendCachedData() {
			try {
				if (serverResult != null) {
					startIndex = itemsPerPage + startIndex;
					listCollection(serverResult);
				} else {
					retry();
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Leaving through Home closes the search screen instead of keeping it in the back stack.
	 */
	protected void onUserLeaveHint() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen, so a load that ends after Home has closed it dismisses nothing.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
