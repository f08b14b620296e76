/*
 * Lets the user give a star rating and a required comment on one video and sends both to the
 * server. onCreate reads the video id from the "videoid" extra and wires the rating bar, the
 * keyboard Done action and the save button. Done and save both call giveRating, which checks the
 * comment, shows a progress dialog and runs ratingProcess. That task builds a GET URL from the
 * stored user id, video id, rating and comment, fetches the reply, then dismisses the dialog. If
 * the reply's first "result" entry holds a message, the screen closes and the message is toasted.
 * Cancel, the close menu item and leaving the app all close the screen.
 */
package com.Dordavex.Dordavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.utils.Utils;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

	public class Rating extends SherlockActivity {	
	/**
	 * Set in onCreate; ratingProcess appends the query parameters to it.
	 */
	public static String  baseURL,subUrl;
	RatingBar rate;
	TextView ratetext,rtitle,post;
	Button save,cancel;
	EditText comments;
	String rateValue,userid,commentValue,accesstoken,path;
	/**
	 * Static, so it holds the most recently opened video's id.
	 */
	public static String videoId;
	int error=0;
	Context context;
	ProgressDialog dialog;
	Intent sender;
	Bundle bundle;
	private String moreresult;
	String message =null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");

		rate=(RatingBar)findViewById(R.id.rating_bar);
		ratetext=(TextView)findViewById(R.id.ratetext);
		post=(TextView)findViewById(R.id.post);
		save=(Button)findViewById(R.id.send);
		cancel=(Button)findViewById(R.id.cancel);
		baseURL=MyApplication.getBaseURL()+"rateandcomment.php?a=rate_and_comment";
		userid=MyApplication.getCurrentUserId();
		accesstoken=MyApplication.getAccessToken();
		sender=getIntent();
		rtitle=(TextView)findViewById(R.id.rtitle);
		comments=(EditText)findViewById(R.id.comments);
		videoId=sender.getStringExtra("videoid");
		context=this;
		dialog=new ProgressDialog(context);


		rate.setNumStars(5);
		rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Stored as float text, so three and a half stars becomes "3.5"; it is set only
				// when the bar changes.
				rateValue = String.valueOf(rating);
			}
		});
		comments.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Returning true consumes the Done key so it only submits; other actions fall through
			// to the default handling.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					giveRating();
					return true;
				}
				return false;
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				giveRating();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	public void giveRating() {
		commentValue=comments.getText().toString();
		// An empty comment marks the field with an error and sends nothing.
		if (TextUtils.isEmpty(commentValue)) {
			comments.setError(getResources().getString(R.string.comments));
		}
		else{
			dialog = ProgressDialog.show(context, "",getResources().getString(R.string.regcustomer_processing), true);
			dialog.show();
			new ratingProcess().execute("rating");
		}
	}

	private class ratingProcess extends AsyncTask<String, Void, String> {		

		protected String doInBackground(String... uri) {
			try {
				// The comment is URL-encoded as UTF-8, so a space becomes "+"; the other values
				// are appended as they are.
				path=baseURL+"&user_id="+userid+"&video_id="+videoId+"&rate="+rateValue+"&comments="+URLEncoder.encode(commentValue, "UTF-8");
				Log.i("PATH", path);
				moreresult=Utils.getServerResponse(path);
			} catch (UnsupportedEncodingException e1) {		
				e1.printStackTrace();
			}
			return moreresult;

		}

		protected void onPostExecute(String jsonResult) {
			if(dialog.isShowing())
	        {
	            dialog.dismiss();
	        }
			try {
				JSONTokener jsonTokener=new JSONTokener(jsonResult);
				// A failed request, or a missing "result" array or field, throws an exception that is
				// only logged and leaves the screen open.
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				JSONArray jsonArray=jsonObject.getJSONArray("result");
				String msg=jsonArray.getJSONObject(0).getString("result");
				if(msg!=null){       				
					finish();
					Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {			
				e.printStackTrace();
			}
		}
	}	
	
	public boolean onCreateOptionsMenu(Menu menu){					
		  // Item id 1 is matched in onOptionsItemSelected, where it closes the screen.
		  menu.add(0, 1, 0,null).setIcon(R.drawable.ic_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
		public boolean onOptionsItemSelected(MenuItem item) {
			Log.i("item.getItemId()", ""+item.getItemId()); 
			if (item.getItemId() == 1) {              
				finish();
			}
			// The Up/home button opens MainActivity and then closes this screen.
			if (item.getItemId() == android.R.id.home) {
			Intent homeintent=new Intent(this, MainActivity.class);
			startActivity(homeintent);
			finish();
			}
			return true;
		}
		/**
		 * Called when the user leaves the screen for another app, so the rating screen does not
		 * stay in the back stack.
		 */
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
