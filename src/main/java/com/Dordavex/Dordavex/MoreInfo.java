/*
 * Shows one video's details from the launching intent's extras, and below them a paged list of its
 * comments loaded from the rate-and-comment endpoint. onCreate fills the text views and starts
 * run() on a worker thread for the first page. run() stores the response and posts mUpdateResults
 * to the main-thread handler, which parses it into listCollection and installs DemoAdapter.
 * DemoAdapter fetches further pages with cacheInBackground and appends them with appendCachedData,
 * all sharing start, count, urlcount and serverResult. The action bar offers a close item and a
 * home action that returns to MainActivity.
 */
package com.Dordavex.Dordavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.adapter.CommentAdapter;
import com.Dordavex.Dordavex.adapter.EndlessAdapter;
import com.Dordavex.Dordavex.utils.ConnectionDetector;
import com.Dordavex.Dordavex.utils.Utils;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreInfo extends SherlockActivity implements Runnable {

	/**
	 * Total comment count reported by the server. Together with urlcount, it decides whether the
	 * adapter asks for more pages.
	 */
	int count;

	int pos;
	private ProgressDialog progressDialog;
	private String serverResult;
	ConnectionDetector connectDetect;
	private ListView moreInfoList;
	HashMap<String, String> moreInforHashMap;
	/**
	 * Page size sent as limit; start is the from offset of the next page.
	 */
	int itemsPerPage = 8;
	int start = 0;
	public static String baseURL;
	int totalvideo;
	private boolean receivedData = false;
	boolean loadingMore = false;
	int total;

	int urlcount;
	/**
	 * Id of the video whose comments are loaded. It is read from the vid extra in onCreate and
	 * sent in every request as item_id.
	 */
	public static String videoId;
	/**
	 * Comment rows, each with comments, addtime and commenter keys. The same list is wrapped by
	 * CommentAdapter, so appended rows reach it.
	 */
	ArrayList<HashMap<String, String>> listCollection;
	CommentAdapter commentAdapter;
	final Handler mHandler = new Handler();

	TextView createdOnTxt, tagsTxt, usenameTxt, categoryTxt, descTxt;

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		// Runs on the main thread after the first fetch. It parses the response and installs the
		// adapter on success, and shows the retry toast only when the request threw. A successful
		// request with a null body just closes the dialog.
		public void run() {

			try {
				if (receivedData) {
					if (serverResult != null) {
						listCollection(serverResult);
						setadapter();
					}
				} else {
					retry();
				}
				progressDialog.dismiss();
			} catch (JSONException e) {
				// Malformed JSON ends the screen with result code 1.
				e.printStackTrace();
				progressDialog.dismiss();
				setResult(1);
				finish();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreinfo);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.white)));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");

		// Requires extras carrying vid, addedon, tags, description, user and category. tags and
		// description must be non-null, because equalsIgnoreCase is called on them.
		Bundle b = getIntent().getExtras();
		videoId = b.getString("vid");
		listCollection = new ArrayList<HashMap<String, String>>();

		createdOnTxt = (TextView) findViewById(R.id.createdon);
		tagsTxt = (TextView) findViewById(R.id.tags);
		categoryTxt = (TextView) findViewById(R.id.category);
		usenameTxt = (TextView) findViewById(R.id.username);
		descTxt = (TextView) findViewById(R.id.desc);

		// Reformats the added date from a year-month-day time stamp to day, abbreviated month name
		// and year, with the day not zero-padded and the month name in the default locale. If
		// parsing fails, str keeps the raw value.
		String inputPattern = "yyyy-MM-dd HH:mm:ss";
		String outputPattern = "d-MMM-yyyy";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		String str = b.getString("addedon");
		try {
			Date date = inputFormat.parse(b.getString("addedon"));
			str = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		createdOnTxt.setText(str);

		// An empty tag string shows the no-tags text instead.
		if (b.getString("tags").equalsIgnoreCase("")) {
			tagsTxt.setText(getResources().getString(R.string.notags));
		} else {
			tagsTxt.setText(b.getString("tags"));
		}

		if (b.getString("description").equalsIgnoreCase("")) {
			descTxt.setText(getResources().getString(R.string.nodescription));
		} else {

			// The description is treated as HTML, so markup from the server is rendered rather
			// than shown as text.
			Spanned sp = Html.fromHtml(b.getString("description"));
			descTxt.setText(sp);
		}
		
		// TextUtils.isEmpty also covers a missing user extra, which shows the guest label.
		if(TextUtils.isEmpty(b.getString("user")))
		{
			usenameTxt.setText(getResources().getString(R.string.guest));
		}else{
			usenameTxt.setText(b.getString("user"));
		}

		categoryTxt.setText(b.getString("category"));

		// Comment endpoint; run() and cacheInBackground append the action, item id, offset and
		// limit.
		baseURL = MyApplication.getBaseURL() + "rateandcomment.php";
		moreInfoList = (ListView) findViewById(R.id.commentlist);
		connectDetect = new ConnectionDetector(getApplicationContext());
		// The dialog is created only when online, and only then do the worker and mUpdateResults
		// run.
		if (connectDetect.isConnectingToInternet()) {
			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.loading), true);
			Thread loadComments = new Thread(this);
			loadComments.start();
		} else {
			retry();
		}
	}

	@Override
	public void run() {
		try {

			// Worker-thread request for the first page, with spaces turned into %20. With
			// itemsPerPage 8 it asks for from=0 and then moves start to 8.
			serverResult = Utils.getServerResponse((baseURL
					+ "?a=show_comments&item_id=" + videoId + "&" + "from="
					+ start + "&limit=" + itemsPerPage).replaceAll(" ", "%20"));
			start = itemsPerPage + start;

			receivedData = true;
			mHandler.post(mUpdateResults);
		} catch (Exception e) {
			receivedData = false;
			mHandler.post(mUpdateResults);
		}
	}

	/**
	 * Comment-specific retry message, shown when offline or when the first request threw.
	 */
	public void retry() {
		Toast.makeText(
				MoreInfo.this,
				MoreInfo.this.getResources().getString(R.string.retrycomment),
				Toast.LENGTH_LONG).show();
	}

	public ArrayList<HashMap<String, String>> listCollection(
			String serializedArray) throws JSONException {

		JSONObject ja = new JSONObject(serializedArray);

		// The total comes from the first element of the count array, and the literal text "null"
		// counts as 0.
		JSONArray counts = ja.getJSONArray("count");
		String countvideo = counts.getJSONObject(0).getString("count");

		count = countvideo.equalsIgnoreCase("null") ? 0 : Integer.parseInt(countvideo);

		JSONArray result = ja.getJSONArray("result");

		for (int i = 0; i < result.length(); i++) {
			moreInforHashMap = new HashMap<String, String>();

			moreInforHashMap.put("comments", result.getJSONObject(i)
					.getString("text"));
			// Each comment's addedon is reformatted like the header date, but here a parse failure
			// stores null under addtime instead of the raw text.
			String inputPattern = "yyyy-MM-dd HH:mm:ss";
			String outputPattern = "d-MMM-yyyy";
			SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
			SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
			String str = null;
			try {
				Date date = inputFormat.parse(result.getJSONObject(i)
						.getString("addedon"));
				str = outputFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			moreInforHashMap.put("addtime", str);
			moreInforHashMap.put("commenter", result.getJSONObject(i)
					.getString("user_name"));
			listCollection.add(moreInforHashMap);
		}
		// urlcount counts parsed pages and is subtracted from count in cacheInBackground.
		urlcount++;
		return listCollection;
	}

	public void setadapter() {
		moreInfoList.setAdapter(new DemoAdapter(MoreInfo.this));

	}

	/**
	 * Endless wrapper over CommentAdapter. It shows a spinning row while cacheInBackground fetches
	 * the next page into serverResult, then appendCachedData parses that response into
	 * listCollection.
	 */
	class DemoAdapter extends EndlessAdapter {

		private RotateAnimation rotate = null;
		private final LayoutInflater inflater;

		public DemoAdapter(Context con) {

			super(new CommentAdapter(listCollection, MoreInfo.this));

			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// One full turn about the throbber's centre every 600 ms, repeated without end.
			rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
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
		protected void appendCachedData() {
			// start moves on by itemsPerPage before parsing, even when no response arrived; after
			// the first page it goes from 8 to 16.
			start = itemsPerPage + start;

			try {
				if (serverResult != null) {
					listCollection(serverResult);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected boolean cacheInBackground() {
			try {

				// When offline, count becomes 0, which makes the return false and stops further
				// page requests.
				if (connectDetect.isConnectingToInternet()) {
					String path = (baseURL + "?a=show_comments&item_id="
							+ videoId + "&" + "from=" + start + "&limit="
							+ itemsPerPage).replaceAll(" ", "%20");

					serverResult = Utils.getServerResponse(path);
					receivedData = true;
				} else {
					count = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}

			// More pages are requested while the wrapped adapter holds fewer rows than count minus
			// urlcount. For example, with count 20 after one parsed page of 8 rows, 8 < 19 is
			// true.
			return getWrappedAdapter().getCount() < count - urlcount;
		}

	}

	/**
	 * Long toast helper for arbitrary messages.
	 */
	public void showToast(String msg) {
		Toast.makeText(MoreInfo.this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// Item id 1 is the close action matched in onOptionsItemSelected, and it is shown in the
		// bar when there is room.
		menu.add(0, 1, 0, null).setIcon(R.drawable.ic_remove)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {

			finish();
		}
		// Home starts MainActivity as a new activity and closes this one.
		if (item.getItemId() == android.R.id.home) {
			Intent homeintent = new Intent(MoreInfo.this, MainActivity.class);
			startActivity(homeintent);
			finish();

		}

		return true;
	}

	/**
	 * Leaving the app by Home or a similar user action closes this screen rather than keeping it
	 * in the back stack.
	 */
	@Override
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
