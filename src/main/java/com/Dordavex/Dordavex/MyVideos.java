/*
 * Shows the current user's own videos, fetched page by page from the server as JSON, and opens a
 * selected one in RelatedVideos. onCreate starts a thread that runs run(), which fetches the first
 * page and posts mUpdateResults to the main thread, where listCollection parses it into
 * listcollection and setadapter attaches DemoAdapter. DemoAdapter wraps a MoreAdapter over that
 * same listcollection, fetches further pages in cacheInBackground and appends them in
 * appendCachedData. The start offset, moreresult, count and receivedData are shared between these
 * steps, and start advances by itemsPerPage after each fetched page.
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
import android.widget.ImageButton;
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
import com.actionbarsherlock.widget.SearchView;
import com.cdconsult.fihpwebtv.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideos extends SherlockActivity implements Runnable, AdapterView.OnItemClickListener {

	public Intent givenIntent;

	int totalvideo;
	int urlcount;
	/**
	 * Page size and offset sent as limit and from; with 8 per page, requests ask for from=0, then
	 * 8, then 16, each with limit=8.
	 */
	int itemsPerPage = 8;
	int start = 0;
	int newvideo_count = 0;
	int userId = 0;

	private ProgressDialog dialog;

	private ListView morelist;
	String catid, categoryid, categoryname;

	/**
	 * Static, so the URL built in onCreate is shared by every instance of this screen.
	 */
	public static String baseURL, subUrl;
	int pos;
	private boolean receivedData = false;
	private String moreresult;

	
	ConnectionDetector cd;

	ArrayList<HashMap<String, String>> listcollection;

	HashMap<String, String> videoHashMap;
	static boolean LoginSession;
	boolean loadingMore = false;
	ImageButton Button;
	ImageButton Refresh;
	MoreAdapter moreAdapter;
	SignIn signin;
	TextView name, header, novideos;
	int count;
	String userid, accesstoken;

	/**
	 * One static Bundle reused for every item click; each click rewrites all 13 keys it sends, so
	 * no value from an earlier click is passed on.
	 */
	public static final Bundle data = new Bundle();

	SearchView searchview;
	MenuItem search, menuitem;

	/**
	 * Created with the activity on the main thread, so runnables posted from the loading thread
	 * run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				// A missing response or a failed fetch shows the retry toast and leaves the list
				// unchanged; a JSON parse error instead dismisses the dialog, sets result 1 and
				// closes the screen.
				if (receivedData) {
					
					if (moreresult != null) {
						listCollection(moreresult);
						setadapter();
					} else {
						retry();
					}
				} else {
					retry();
				}
				if (dialog != null)
					dialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				if (dialog != null)
					dialog.dismiss();
				setResult(1);
				finish();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFFFFF")));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");

		// The user id and the paging parameters are appended to this base at request time.
		baseURL = MyApplication.getBaseURL()
				+ "MyVideos.php?a=show_items&user_id=";

		listcollection = new ArrayList<HashMap<String, String>>();
		morelist = (ListView) findViewById(R.id.videos);
		header = (TextView) findViewById(R.id.header);
		novideos = (TextView) findViewById(R.id.novideo);

		header.setText("My Videos");

		userid = MyApplication.getCurrentUserId();
		accesstoken=MyApplication.getAccessToken();

		cd = new ConnectionDetector(getApplicationContext());
		// Without a connection no request is made and no adapter is set, so only the retry toast
		// appears.
		if (cd.isConnectingToInternet()) {
			dialog = ProgressDialog.show(this, "", "Loading...", true);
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
			// This first request carries no access_token, unlike the pages fetched in
			// cacheInBackground.
			String path = baseURL + userid  + "&from=" + start + "&limit=" + itemsPerPage;
			Log.i("PATH", path);
			moreresult = Utils.getServerResponse(path);
			receivedData = true;
			// The offset moves on only after a response arrives; an exception leaves start where
			// it was.
			start = itemsPerPage + start;
			mHandler.post(mUpdateResults);
		} catch (Exception e) {
			receivedData = false;
			mHandler.post(mUpdateResults);
		}
	}

	public void retry() {
		Toast.makeText(this, getResources().getString(R.string.retry), Toast.LENGTH_LONG).show();
	}

	/**
	 * Parses one page response into listcollection, appending to the rows already there, and
	 * returns that same list. The total in count[0].count sets count, with the text "null" in any
	 * case read as 0, and a total of 0 swaps the list for the no-videos text.
	 */
	public ArrayList<HashMap<String, String>> listCollection(String moreresult)
			throws JSONException {

		JSONObject root = new JSONObject(moreresult);

		JSONArray result = root.getJSONArray("result");

		JSONArray counts = root.getJSONArray("count");
		String countvideo = counts.getJSONObject(0).getString("count");

		if (!countvideo.equalsIgnoreCase("null")) {
			count = Integer.parseInt(countvideo);

		} else {
			count = 0;
		}

		/*****
		 * Update Listcollection
		 ******/
		if (count == 0) {
			morelist.setVisibility(View.INVISIBLE);
			novideos.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < result.length(); i++) {
			videoHashMap = new HashMap<String, String>();
			// videourl is stored under both videourl and ShareURL, and created_date is stored
			// under addedon.
			videoHashMap.put("videourl",
					result.getJSONObject(i).getString("videourl"));
			videoHashMap.put("ShareURL",
					result.getJSONObject(i).getString("videourl"));
			videoHashMap.put("title", result.getJSONObject(i).getString("title"));
			videoHashMap.put("times_viewed", result.getJSONObject(i)
					.getString("times_viewed"));
			videoHashMap.put("filepath",
					result.getJSONObject(i).getString("filepath"));
			videoHashMap.put("thumburl",
					result.getJSONObject(i).getString("thumburl"));
			videoHashMap.put("addedon",
					result.getJSONObject(i).getString("created_date"));
			videoHashMap.put("tags", result.getJSONObject(i).getString("tags"));
			videoHashMap.put("category",
					result.getJSONObject(i).getString("category"));
			videoHashMap.put("description", result.getJSONObject(i)
					.getString("description"));
			videoHashMap.put("catid", result.getJSONObject(i).getString("catid"));
			videoHashMap.put("vid", result.getJSONObject(i).getString("vid"));
			int numberOfVotes = Integer.parseInt(result.getJSONObject(i)
					.getString("number_of_votes"));
			int rateCount = Integer.parseInt(result.getJSONObject(i)
					.getString("ratecount"));
			// The shown rating is number_of_votes divided by ratecount, rounded; for example 14
			// and 3 give 4.67, rounded to 5, shown as "(5/5) - 3 user(s)". If either value is 0
			// the rating is 0, which also avoids dividing by zero.
			int division = 0;
			if (!(numberOfVotes == 0 || rateCount == 0))
				division = Math.round((float) numberOfVotes / rateCount);

			videoHashMap.put("votes", "(" + division + "/5) - " + rateCount
					+ " user(s)");
			videoHashMap.put("user", result.getJSONObject(i).getString("user_name"));
			listcollection.add(videoHashMap);

		}

		// Counts the pages parsed so far.
		urlcount++;
		return listcollection;
	}

	public void setadapter() {
		// A new DemoAdapter is created on each call, wrapping the shared listcollection.
		morelist.setAdapter(new DemoAdapter(this));
		morelist.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 1, 0, null).setIcon(R.drawable.ic_remove)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The remove icon only closes the screen.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, RelatedVideos.class);
		// position indexes listcollection directly, so list rows must stay in the same order as
		// that collection; the "" + prefix turns a missing value into the text "null".
		data.putString("catid", "" + listcollection.get(position).get("catid"));
		data.putString("vid", "" + listcollection.get(position).get("vid"));
		data.putString("Views",
				"" + listcollection.get(position).get("times_viewed"));
		data.putString("name", "" + listcollection.get(position).get("title"));
		data.putString("category",
				"" + listcollection.get(position).get("category"));
		data.putString("thumburl",
				"" + listcollection.get(position).get("thumburl"));
		data.putString("description", ""
				+ listcollection.get(position).get("description"));
		data.putString("videourl",
				"" + listcollection.get(position).get("videourl"));
		data.putString("addedon",
				"" + listcollection.get(position).get("addedon"));
		data.putString("tags", "" + listcollection.get(position).get("tags"));
		data.putString("votes", "" + listcollection.get(position).get("votes"));
		data.putString("filepath",
				"" + listcollection.get(position).get("filepath"));
		data.putString("user",
				"" + listcollection.get(position).get("user"));

		intent.putExtras(data);
		startActivity(intent);

	}

	class DemoAdapter extends EndlessAdapter {
		private RotateAnimation rotate = null;
		private final LayoutInflater inflater;

		public DemoAdapter(Context context) {
			// The wrapped MoreAdapter reads listcollection itself, so rows appended by
			// listCollection show up through it.
			super(new MoreAdapter(listcollection, MyVideos.this));
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Spins the throbber a full turn around its center every 600 ms, repeating without
			// end.
			rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {

			// Row shown while the next page is being fetched.
			View row = inflater.inflate(R.layout.rowitem, null);
			row.setVisibility(View.VISIBLE);
			View child = row.findViewById(R.id.throbber);
			child.setVisibility(View.VISIBLE);
			child.startAnimation(rotate);

			return (row);
		}

		@Override
		protected boolean cacheInBackground() {
			boolean hasMore = true;
			try {
				// no response is left over from the page before
				moreresult = null;
				// Later pages add the URL-encoded access token, and any spaces left in the path
				// are replaced by %20.
				if (cd.isConnectingToInternet()) {
					loadingMore = true;
					String path = baseURL + userid + "&access_token="
							+ URLEncoder.encode(accesstoken, "UTF-8") + "&from="
							+ start + "&limit=" + itemsPerPage;
					path = path.replaceAll(" ", "%20");

					moreresult = Utils.getServerResponse(path);
					receivedData = true;
				} else {
					// Offline, count 0 makes the check below end paging, since any row count is at
					// least 0.
					count = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();

				// A failed fetch leaves moreresult null, so appendCachedData adds nothing for this
				// round.
				if (dialog != null)
					dialog.dismiss();

			}

			// For example, with count 20, paging stops once the wrapped adapter holds 20 or more
			// rows.
			if (getWrappedAdapter().getCount() >= count) {
				hasMore = false;
			}

			return (hasMore);
		}

		@Override
		protected void appendCachedData() {
			try {
				// start advances here, after the page has been fetched, so the next
				// cacheInBackground asks for the following page.
				if (moreresult != null) {
					start = itemsPerPage + start;
					listCollection(moreresult);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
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
