/*
 * Shows one video's details in a header and loads a list of related videos from the server beneath
 * it. onCreate fills the header from the launching intent's extras, builds baseURL from the
 * category and video ids, shows a progress dialog and starts a background thread on this Runnable.
 * run fetches the response and posts mUpdateResults to the main thread, where listCollection
 * parses it into listcollection and setadapter binds it to the list. Tapping a row starts another
 * RelatedVideos with that row's fields as extras, and the header buttons open rating, playlist,
 * more info or a share chooser.
 */
package com.Dordavex.Dordavex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.adapter.MoreAdapter;
import com.Dordavex.Dordavex.utils.Utils;
import com.cdconsult.fihpwebtv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedVideos extends BaseMenu implements Runnable, AdapterView.OnItemClickListener {

	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it just before starting
	 * its own loading thread.
	 */
	public static String baseURL;
	public TextView nameTxt, categoryTxt, viewsTxt, commentsTxt, votesTxt,
			descriptionTxt, noVideosTxt;
	public static ImageView thumbNail;
	private ListView videoList;
	String videoUrl;
	String categoryId;
	String videoId;
	int count;
	int totalvideo;
	int urlcount;
	int pos;
	/**
	 * One Bundle reused by every onItemClick; each click overwrites the same keys before the
	 * bundle is copied into the new intent.
	 */
	public Bundle data = new Bundle();
	Bundle bundleObj;
	HashMap<String, String> videoHashMap;
	ArrayList<HashMap<String, String>> listcollection;
	MoreAdapter moreAdapter;
	/**
	 * start is advanced by itemsPerPage after each successful fetch in run.
	 */
	int itemsPerPage = 8;
	int start = 0;
	int newvideo_count = 0;
	String query;
	private DisplayImageOptions displayImageOption;
	String filepathId;
	ImageLoader imageLoader;
	String shareUrl;
	int userId = 0;
	private ProgressDialog progressDialog;
	/**
	 * Written on the loading thread and read in mUpdateResults only after the post to mHandler,
	 * together with receivedData.
	 */
	private String serverResult;
	private boolean receivedData = false;
	boolean loadingMore = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there, where views may be touched.
	 */
	final Handler mHandler = new Handler();
	String playName;

	/**
	 * Runs on the main thread after each fetch. A successful fetch with a body is parsed and
	 * bound, while a failed or empty fetch only shows the retry toast. The dialog is dismissed on
	 * both paths, and a JSON error instead ends the activity with result code 1.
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
		setContentView(R.layout.relatedvideos);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Thumbnails show the ic_thumb stub until loaded, the view is reset before each load, and
		// images are cached in memory and on disc.
		displayImageOption = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_thumb).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc().build();

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.white)));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");
		nameTxt = (TextView) findViewById(R.id.name);
		categoryTxt = (TextView) findViewById(R.id.category);
		viewsTxt = (TextView) findViewById(R.id.views);
		thumbNail = (ImageView) findViewById(R.id.thumbnail);
		commentsTxt = (TextView) findViewById(R.id.comments);
		votesTxt = (TextView) findViewById(R.id.votes);
		noVideosTxt = (TextView) findViewById(R.id.novideo);

		// Extras come from the launching activity, such as SearchVideos.onItemClick or this
		// class's own onItemClick, which put these keys.
		bundleObj = getIntent().getExtras();
		categoryId = bundleObj.getString("catid");
		videoId = bundleObj.getString("vid");
		videoUrl = bundleObj.getString("videourl");
		Spanned spanned = Html.fromHtml(bundleObj.getString("name"));
		nameTxt.setText(spanned);
		viewsTxt.setText(bundleObj.getString("Views") + " "
				+ getResources().getString(R.string.views));
		categoryTxt.setText(bundleObj.getString("category"));
		commentsTxt.setText("Comments: " + bundleObj.getString("comments"));
		votesTxt.setText("Rating(s): " + bundleObj.getString("votes"));
		thumbNail.setTag(bundleObj.getString("thumburl"));
		imageLoader.displayImage(bundleObj.getString("thumburl"), thumbNail,
				displayImageOption);

		// Example: with catid 5 and vid 42 the request ends in
		// relatedvideos.php?a=show_related_items&catid=5&videoid=42.
		baseURL = MyApplication.getBaseURL()
				+ "relatedvideos.php?a=show_related_items&catid=" + categoryId
				+ "&videoid=" + videoId;
		listcollection = new ArrayList<HashMap<String, String>>();
		videoList = (ListView) findViewById(R.id.videos);

		// The dialog stays up until mUpdateResults dismisses it.
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading), true);
		progressDialog.show();
		// The fetch runs off the main thread because Android does not allow network access on it.
		Thread loadVideos = new Thread(RelatedVideos.this);
		loadVideos.start();

		/** onclick for thumbnail in header */
		thumbNail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				filepathId = bundleObj.getString("filepath");
				// Only the header video's URL is passed to the player.
				Intent intent = new Intent(RelatedVideos.this, VideoPlay.class);

				intent.putExtra("videourl", videoUrl);
				startActivity(intent);
			}
		});

	}

	/**
	 * Runs on the loading thread. Spaces in the URL become %20 before the request. Any exception,
	 * not only a network error, sets receivedData to false so the main thread shows the retry
	 * toast.
	 */
	public void run() {
		try {
			serverResult = Utils.getServerResponse(baseURL.replaceAll(" ",
					"%20"));
			receivedData = true;
			start = itemsPerPage + start;
			mHandler.post(mUpdateResults);
		} catch (Exception e) {

			receivedData = false;
			mHandler.post(mUpdateResults);
		}

	}

	/**
	 * The response must hold a "count" array whose first object has a "count" string. A "null"
	 * string sets count to 0, and any other value is parsed as an int. With count 0 the list is
	 * hidden and the no-videos text shown; otherwise each element of "result" becomes one map
	 * appended to listcollection, and "shareurl" is kept for shareid.
	 */
	public ArrayList<HashMap<String, String>> listCollection(
			String serializedArray) throws JSONException {
		JSONObject json = new JSONObject(serializedArray);
		JSONArray countArray = json.getJSONArray("count");
		String countvideo = countArray.getJSONObject(0).getString("count");
		if (!countvideo.equalsIgnoreCase("null")) {
			count = Integer.parseInt(countvideo);
		} else if (!countvideo.equalsIgnoreCase("0")) {
			count = 0;
		}
		if (count == 0) {
			videoList.setVisibility(View.GONE);
			noVideosTxt.setVisibility(View.VISIBLE);
		} else {
			JSONArray result = json.getJSONArray("result");
			shareUrl = json.getString("shareurl");
			for (int i = 0; i < result.length(); i++) {

				videoHashMap = new HashMap<String, String>();
				videoHashMap.put("videourl",
						result.getJSONObject(i).getString("videourl"));
				// ShareURL holds the same value as videourl.
				videoHashMap.put("ShareURL",
						result.getJSONObject(i).getString("videourl"));
				videoHashMap.put("title",
						result.getJSONObject(i).getString("title"));
				videoHashMap.put("times_viewed",
						result.getJSONObject(i).getString("times_viewed"));
				videoHashMap.put("filepath",
						result.getJSONObject(i).getString("filepath"));
				videoHashMap.put("thumburl",
						result.getJSONObject(i).getString("thumburl"));
				// The server's created_date is stored under the key addedon.
				videoHashMap.put("addedon",
						result.getJSONObject(i).getString("created_date"));
				videoHashMap.put("tags", result.getJSONObject(i)
						.getString("tags"));
				videoHashMap.put("category", result.getJSONObject(i)
						.getString("category"));
				videoHashMap.put("description", result.getJSONObject(i)
						.getString("description"));
				videoHashMap.put("catid", result.getJSONObject(i)
						.getString("catid"));
				videoHashMap
						.put("vid", result.getJSONObject(i).getString("vid"));
				int numberOfVotes = Integer.parseInt(result.getJSONObject(i)
						.getString("number_of_votes"));
				int rateCount = Integer.parseInt(result.getJSONObject(i)
						.getString("ratecount"));

				// Example: number_of_votes 14 and ratecount 4 give 3.5, rounded to 4, stored as
				// "(4/5) - 4 user(s)"; a zero in either value leaves the rating at 0.
				int division = 0;
				if (numberOfVotes != 0 && rateCount != 0) {
					division = Math.round((float) numberOfVotes / rateCount);
				}
				videoHashMap.put("votes", "(" + division + "/5) - " + rateCount
						+ " user(s)");

				videoHashMap.put("user", result.getJSONObject(i)
						.getString("username"));
				listcollection.add(videoHashMap);
			}
			// Counts each response that held videos.
			urlcount = urlcount + 1;

		}
		return listcollection;
	}

	public void setadapter() {

		// A new MoreAdapter over the whole listcollection replaces any earlier one each time this
		// runs.
		moreAdapter = new MoreAdapter(listcollection, this);
		videoList.setAdapter(moreAdapter);
		videoList.setOnItemClickListener(this);

	}

// retry
	public void retry() {
		// Only shows the message; no new load is started.
		Toast.makeText(this, getResources().getString(R.string.retry),
				Toast.LENGTH_LONG).show();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Opens the rating screen for the header video when MyApplication reports a logged-in session;
	 * otherwise a SignIn dialog is shown instead.
	 */
	public void Rating(View view) {
		if (MyApplication.getLoginSession()) {
			Intent intent = new Intent(this, Rating.class);
			intent.putExtra("videoid", videoId);
			startActivity(intent);
		} else {
			signinClsObj = new SignIn(this);
			signinClsObj.show();
		}
	}

	
	/**
	 * Same login check as Rating; the playlist screen gets playName and the header video's id.
	 */
	public void Playlist(View view) {
		if (MyApplication.getLoginSession()) {
			Intent intent = new Intent(this, PlayList.class);
			intent.putExtra("playname", playName);
			intent.putExtra("vid", videoId);
			startActivity(intent);
		} else {
			signinClsObj = new SignIn(this);
			signinClsObj.show();
		}
	}

	
	/**
	 * Passes on the same extras this screen was started with.
	 */
	public void moreinfo(View view) {
		Intent intent = new Intent(this, MoreInfo.class);
		intent.putExtras(bundleObj);
		startActivity(intent);
	}

	
	/**
	 * shareUrl is set by listCollection only when the response count is non-zero; before that it
	 * is null. The chooser is started with request code 1.
	 */
	public void shareid(View view) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				bundleObj.getString("name"));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
		startActivityForResult(
				Intent.createChooser(sharingIntent, getResources().getString(
						R.string.sharevideo)), 1);
	}

	// on click for each item  
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes listcollection directly, in the order setadapter bound it. Each "" +
		// prefix turns a missing key into the text "null" rather than a null extra.
		Intent intent = new Intent(this, RelatedVideos.class);
		data.putString("catid",
				"" + listcollection.get(position).get("catid"));
		data.putString("vid", "" + listcollection.get(position).get("vid"));
		data.putString("Views",
				"" + listcollection.get(position).get("times_viewed"));
		data.putString("name", "" + listcollection.get(position).get("title"));
		data.putString("category",
				"" + listcollection.get(position).get("category"));
		data.putString("thumburl",
				"" + listcollection.get(position).get("thumburl"));
		data.putString("description",
				"" + listcollection.get(position).get("description"));
		data.putString("videourl",
				"" + listcollection.get(position).get("videourl"));
		data.putString("filepath",
				"" + listcollection.get(position).get("filepath"));
		data.putString("addedon",
				"" + listcollection.get(position).get("addedon"));

		data.putString("tags", "" + listcollection.get(position).get("tags"));
		data.putString("votes", "" + listcollection.get(position).get("votes"));
		data.putString("user", "" + listcollection.get(position).get("user"));
		intent.putExtras(data);
		startActivity(intent);
	}
}
