/*
 * Shows a paged list of featured videos fetched as JSON from the server, and opens a detail screen
 * for the tapped one. onCreate starts run() on a worker thread for the first page. run() stores
 * the response in serverResult and posts mUpdateResults to the main-thread handler, which parses
 * it into listCollection and installs DemoAdapter. DemoAdapter then pulls later pages with
 * cacheInBackground and appends them with appendCachedData; start, count, serverResult and
 * listCollection are shared by all of these steps. onItemClick copies the tapped row into the
 * static data bundle and starts RelatedVideos.
 */
package com.Dordavex.Dordavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class MainActivity extends BaseMenu implements Runnable,
		AdapterView.OnItemClickListener {

	/**
	 * Page size sent as the limit parameter. start is the offset of the next page and moves
	 * forward by itemsPerPage after each fetched page, so with 8 the requests ask for offsets 0,
	 * 8, 16 and so on.
	 */
	int itemsPerPage = 8;
	int start = 0;
	int newvideo_count = 0;

	/**
	 * Total number of videos the server reports in its count array. The endless adapter keeps
	 * asking for pages while fewer rows than this are shown.
	 */
	int count;

	/**
	 * Number of parsed pages, incremented once per listCollection call.
	 */
	int urlcount;
	private ProgressDialog dialog;
	ConnectionDetector connectDetect;
	TextView noVideosTxt;
	private String serverResult;
	private ListView morelist;
	/**
	 * Rows shown in the list, one map per video. The same list object is handed to MoreAdapter, so
	 * rows appended by listCollection reach the adapter, and positions in onItemClick index into
	 * it.
	 */
	ArrayList<HashMap<String, String>> listCollection;
	HashMap<String, String> videoHashMap;
	MoreAdapter moreAdapter;
	int totalvideo;
	public static String baseURL;
	int userId = 0;
	public static String subUrl;
	/**
	 * Set by the fetching code before mUpdateResults runs, telling it whether the request finished
	 * without an exception.
	 */
	private boolean receivedData = false;
	String categoryid, categoryname;
	boolean loadingMore = false;
	String url = "featuredvideos.php";
	public Intent givenIntent;
	String catid;
	int pos;
	static boolean LoginSession;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * on the UI thread, where the views may be touched.
	 */
	final Handler mHandler = new Handler();

	// Bundle data
	public static final Bundle data = new Bundle();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		// Runs on the main thread after the first-page fetch. A successful response is parsed and
		// the adapter installed, any failure or missing body shows the retry toast, and the
		// loading dialog is closed on every path.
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

				if (dialog != null) {
					dialog.dismiss();
				}

			} catch (JSONException e) {
				// A response that is not the expected JSON closes the screen with result code 1
				// instead of showing a partial list.
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
				setResult(1);
				finish();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Featured-videos endpoint built from the application's base URL. Being static, it is read
		// by the nested adapter as well as run().
		baseURL = MyApplication.getBaseURL() + url;
		

		
		listCollection = new ArrayList<HashMap<String, String>>();
		morelist = (ListView) findViewById(R.id.videos);
		noVideosTxt = (TextView) findViewById(R.id.novideo);

		connectDetect = new ConnectionDetector(getApplicationContext());
		// When offline, no thread is started and only the retry toast appears, so the list stays
		// empty.
		if (connectDetect.isConnectingToInternet()) {
			// The dialog stays up until mUpdateResults dismisses it after the worker finishes.
			dialog = ProgressDialog.show(this, "", getResources().getString(
					R.string.loading), true);
			dialog.show();
			Thread loadVideos = new Thread(this);
			loadVideos.start();
		} else {
			retry();
		}

	}

	@Override
	public void run() {
		try {
			// Runs on the worker thread, and spaces become %20 so the URL stays valid. start
			// advances only after a response arrives, so a failed first request leaves it at 0.
			serverResult = Utils.getServerResponse((baseURL + "?begin="+start+"&&limit=" + itemsPerPage)
					.replaceAll(" ", "%20"));
			receivedData = true;

			start = itemsPerPage + start;

			mHandler.post(mUpdateResults);
		} catch (Exception e) {
			receivedData = false;
			mHandler.post(mUpdateResults);
		}

	}

	public ArrayList<HashMap<String, String>> listCollection(
			String serializedArray) throws JSONException {

		// Expects an object holding a result array of videos and a count array whose first element
		// carries the total as a string.
		JSONObject ja = new JSONObject(serializedArray);

		JSONArray result = ja.getJSONArray("result");

		JSONArray counts = ja.getJSONArray("count");
		String countvideo = counts.getJSONObject(0).getString("count");

		// The literal text "null" counts as zero; any other value must be an integer string.
		count = countvideo.equalsIgnoreCase("null") ? 0 : Integer.parseInt(countvideo);

		// A zero total swaps the list for the no-videos text, while any rows in the result array
		// are still added below.
		if (count == 0) {
			morelist.setVisibility(View.INVISIBLE);
			noVideosTxt.setVisibility(View.VISIBLE);

		}

		for (int i = 0; i < result.length(); i++) {
			videoHashMap = new HashMap<String, String>();

			videoHashMap.put("videourl",
					result.getJSONObject(i).getString("videourl"));
			// ShareURL holds the same videourl value.
			videoHashMap.put("ShareURL",
					result.getJSONObject(i).getString("videourl"));
			videoHashMap.put("title", result.getJSONObject(i)
					.getString("title"));
			videoHashMap.put("times_viewed",
					result.getJSONObject(i).getString("times_viewed"));
			videoHashMap.put("filepath",
					result.getJSONObject(i).getString("filepath"));
			videoHashMap.put("thumburl",
					result.getJSONObject(i).getString("thumburl"));
			videoHashMap.put("addedon",
					result.getJSONObject(i).getString("addedon"));
			// The server's created_date field is stored under createdon, the key onItemClick
			// copies.
			videoHashMap.put("createdon",
					result.getJSONObject(i).getString("created_date"));
			videoHashMap.put("tags",
					result.getJSONObject(i).getString("tags"));
			videoHashMap.put("category",
					result.getJSONObject(i).getString("category"));
			videoHashMap.put("description",
					result.getJSONObject(i).getString("description"));
			videoHashMap.put("catid",
					result.getJSONObject(i).getString("catid"));
			videoHashMap.put("vid",
					result.getJSONObject(i).getString("vid"));
			// Average rating is votes divided by raters, rounded. For example, 14 votes from 3
			// raters gives round(4.67) = 5 and the text (5/5) - 3 user(s). When either number is
			// 0, the average stays 0.
			int numberOfVotes = Integer.parseInt(result.getJSONObject(i)
					.getString("number_of_votes"));
			int rateCount = Integer.parseInt(result.getJSONObject(i)
					.getString("ratecount"));
			int division = 0;
			if (numberOfVotes != 0 && rateCount != 0) {
				division = Math.round((float) numberOfVotes / rateCount);
			}
			videoHashMap.put("votes", "(" + division + "/5) - " + rateCount
					+ " user(s)");

			videoHashMap.put("user",
						result.getJSONObject(i).getString("username"));

				
			// Rows are appended, so later pages extend the same list the adapter already shows.
			listCollection.add(videoHashMap);
		}
		urlcount++;
		return listCollection;
	}

	/**
	 * Wraps a MoreAdapter over listCollection and adds a spinning placeholder row while the next
	 * page loads. cacheInBackground fetches a page into serverResult, and appendCachedData parses
	 * that response into the list.
	 */
	class DemoAdapter extends EndlessAdapter {

		private RotateAnimation rotate = null;
		private final LayoutInflater inflater;

		public DemoAdapter(Context con) {

			super(new MoreAdapter(listCollection, MainActivity.this));

			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Spins the throbber a full turn about its own centre once per second, restarting
			// without end while the placeholder row is shown.
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);

		}

		@Override
		protected View getPendingView(ViewGroup parent) {

			View row = inflater.inflate(R.layout.rowitem, null);
			row.setVisibility(View.VISIBLE);
			View child = row.findViewById(R.id.throbber);
			child.setVisibility(View.VISIBLE);
			child.startAnimation(rotate);

			return (row);

		}

		@Override
		protected boolean cacheInBackground() {

			try {
				// no response is left over from the page before
				serverResult = null;
				// When offline, count is reset to 0, so the return below is false and no further
				// pages are requested.
				if (connectDetect.isConnectingToInternet()) {
					loadingMore = true;
					// Asks for the page at the current offset; start is advanced in
					// appendCachedData, not here.
					String path = (baseURL + "?begin=" + start + "&limit="
							+ itemsPerPage).replaceAll(" ", "%20");

					serverResult = Utils.getServerResponse(path);

					receivedData = true;

				} else {
					
					count = 0;
				}
			} catch (Exception e) {
				// After a failed request serverResult stays null, so appendCachedData adds nothing
				// and start stays where it is.
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			// more rows remain while fewer items are shown than the server reports
			return getWrappedAdapter().getCount() < count;

		}

		/**
		 * Parses the page fetched by cacheInBackground and advances start by itemsPerPage only
		 * when a response exists. For example, after the first page start is 8, and a second page
		 * moves it to 16.
		 */
		protected void appendCachedData() {

			try {
				if (serverResult != null) {
					start = itemsPerPage + start;
					listCollection(serverResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Called only after the first page is parsed, so the adapter starts with those rows and its
	 * endless loading requests the rest.
	 */
	public void setadapter() {
		morelist.setAdapter(new DemoAdapter(MainActivity.this));
		morelist.setOnItemClickListener(this);
	}

	/**
	 * Shown when offline, when the first request throws, or when it returns no body.
	 */
	public void retry() {
		Toast.makeText(MainActivity.this,
				getResources().getString(R.string.retry), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
	
			// Copies the tapped row's fields into the static data bundle, with times_viewed as
			// Views and title as name, and passes them as extras to RelatedVideos. The "" + prefix
			// turns a missing map value into the text null. The same bundle object is reused for
			// every tap, and each key is overwritten.
			Intent intent = new Intent(MainActivity.this, RelatedVideos.class);
			data.putString("catid", ""
					+ listCollection.get(position).get("catid"));
			data.putString("vid", ""
					+ listCollection.get(position).get("vid"));
			data.putString("Views", ""
					+ listCollection.get(position).get("times_viewed"));
			data.putString("name", ""
					+ listCollection.get(position).get("title"));
			data.putString("filepath", ""
					+ listCollection.get(position).get("filepath"));
			data.putString("category", ""
					+ listCollection.get(position).get("category"));
			data.putString("thumburl", ""
					+ listCollection.get(position).get("thumburl"));
			data.putString("description", ""
					+ listCollection.get(position).get("description"));
			data.putString("videourl", ""
					+ listCollection.get(position).get("videourl"));
			data.putString("addedon", ""
					+ listCollection.get(position).get("addedon"));
			data.putString("createdon", ""
					+ listCollection.get(position).get("createdon"));
			data.putString("tags", ""
					+ listCollection.get(position).get("tags"));
			data.putString("votes", ""
					+ listCollection.get(position).get("votes"));
			data.putString("user", ""
					+ listCollection.get(position).get("user"));
			intent.putExtras(data);
			startActivity(intent);

	}

}
