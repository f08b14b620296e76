/*
 * Collects a title, description and tags, lets the user pick a video through the system chooser,
 * and hands the file to UploadService to send. On creation it checks connectivity and fetches the
 * category list in a background task, filling the spinner from the parsed JSON. The spinner's
 * position sets the static current_category. A video can be picked only once all three text fields
 * are filled, and onActivityResult stores the chosen Uri and shows its name, size and thumbnail.
 * The upload button reads the privacy and download choices, cleans the file name and starts the
 * service; the receiver for the local "uploadfinish" broadcast then dismisses the progress dialog
 * and shows the outcome.
 */
package com.Dordavex.Dordavex;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.service.UploadService;
import com.Dordavex.Dordavex.utils.ConnectionDetector;
import com.Dordavex.Dordavex.utils.Utils;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload extends SherlockActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Request code for the video chooser; onActivityResult handles only this code.
	 */
	private static final int VIDEO_STORED_ACTIVITY = 100;
	private ProgressDialog dialog;
	ImageView image;
	EditText title, desc, tags;
	Button selectPhoto, uploadButton, Cancel;
	ImageButton home;
	/**
	 * Raw server response of the category request, kept so onPostExecute can parse it.
	 */
	private String categoryresult;
	TextView videoname, videosize;
	HttpClient client;
	URL connectURL;
	HttpURLConnection conn;
	DataOutputStream dos;
	String params, responseString;
	FileInputStream fis;
	int userid;
	Spinner spinner;
	Intent ServiceIntent;
	private static final int SELECT_PHOTO = 100;
	Context context;
	public static String imageUrl;

	public static String baseURL, subUrl;
	/**
	 * current_category holds the id of the spinner's selected category, taken from cid by
	 * position, and is passed to StartFtpMethod.
	 */
	public static String description, titletxt, current_category;
	/**
	 * privacy is "0" for the Public radio and "1" otherwise; download is "0" for the Disable radio
	 * and "1" otherwise.
	 */
	static String Title, Description, Tags, privacy, download;
	RadioButton radiopublic, radioprivate, privacyRadio, downloadRadio;
	public static String tag;
	RadioGroup mRadioGroup,privacyGroup, downloadGroup;
	ConnectionDetector cd;
	int error = 0;
	String path;
	String message = null;
	String newvideo = "newvideo";
	List<String> Cat_name = null;
	ArrayList<String> Cat_id = null;
	InputStream cateorystream;
	String result;
	Notification notification;
	NotificationManager notificationManager;

	ArrayList<HashMap<String, String>> listcollection;
	HashMap<String, String> cateoryCollection;
	/**
	 * Parallel arrays filled in JSON order, so index i of cname and cid describe the same category
	 * and match spinner position i.
	 */
	String[] cid, cname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFFFFF")));
		getSupportActionBar().setLogo(R.drawable.ic_logo);
		getSupportActionBar().setTitle("");

		context = this;
		title = (EditText) findViewById(R.id.utitle);
		desc = (EditText) findViewById(R.id.description);
		tags = (EditText) findViewById(R.id.tags);
		uploadButton = (Button) findViewById(R.id.upload);
		Cancel = (Button) findViewById(R.id.cancel);

		image = (ImageView) findViewById(R.id.photoview);
		selectPhoto = (Button) findViewById(R.id.selectphoto);
		videoname = (TextView) findViewById(R.id.videoname);
		videosize = (TextView) findViewById(R.id.videosize);
		spinner = (Spinner) findViewById(R.id.spinner);
		privacyGroup = (RadioGroup) findViewById(R.id.privacyGroup);
		downloadGroup = (RadioGroup) findViewById(R.id.downloadGroup);
		
		cd = new ConnectionDetector(getApplicationContext());
		// Offline the screen closes at once; online the fetch runs behind a "Loading..." dialog
		// that onPostExecute dismisses.
		if (cd.isConnectingToInternet()) {
			new Categoryfetch().execute();
			// Assigning dialog after execute still works because onPostExecute runs later on the
			// main thread, never before onCreate returns.
			dialog = ProgressDialog.show(this, "", "Loading...", true);
			dialog.show();
		} else {

			finish();
		}

		Intent intent = new Intent(this, Upload.class);
		// Register mMessageReceiver to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("uploadfinish"));

		selectPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in the order title, description, tags; only the first empty
				// one gets an error and focus, and the chooser opens only when all three are
				// filled.
				Title = title.getText().toString().trim();
				Description = desc.getText().toString().trim();
				Tags = tags.getText().toString().trim();

				// Clears errors left by an earlier click, so a field that has since been filled
				// loses its old message.
				title.setError(null);
				desc.setError(null);
				tags.setError(null);

				if (TextUtils.isEmpty(Title)) {
					title.setError("Enter the title");
					title.requestFocus();

				} else if (TextUtils.isEmpty(Description)) {
					desc.setError("Enter the description");
					desc.requestFocus();
				} else if (TextUtils.isEmpty(Tags)) {
					tags.setError("Enter the tags");
					tags.requestFocus();
				} else {

					// Any app offering video content can answer; the pick comes back to
					// onActivityResult under VIDEO_STORED_ACTIVITY.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("video/*");

					startActivityForResult(
							Intent.createChooser(intent, "Select video"),
							VIDEO_STORED_ACTIVITY);
				}
			}
		});

		// Disable the upload button while an upload is still running
		check = UploadService.getProgress();
		// check is the string "true" or "false" from UploadService.getProgress, read once here;
		// the upload click handler acts only when it equals "false".
		if (check.equals("true")) {
			uploadButton.setEnabled(false);
			uploadButton.setClickable(false);
			uploadButton.setText("Uploading now");
		} else {
			uploadButton.setEnabled(true);
			uploadButton.setClickable(true);
			uploadButton.setText("Upload now");
		}

		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check.equals("false")) {
				//Privacy
           			 int selectedId = privacyGroup.getCheckedRadioButtonId();
						// The checked radio's label text decides the flag, so renaming a label in
						// the layout changes the value sent.
						privacyRadio = (RadioButton) findViewById(selectedId);
						if (privacyRadio.getText().toString().contentEquals("Public")) {
							privacy = "0";
						} else {
							privacy = "1";
						}
				//Download		
					  int selectedId2 = downloadGroup.getCheckedRadioButtonId();
					  downloadRadio = (RadioButton) findViewById(selectedId2);
						if (downloadRadio.getText().toString().contentEquals("Disable")) {
							download = "0";
						} else {
							download = "1";
						}		
		//		Code to strip spaces and hyphens from the file name -Start					
					String filepath = getRealPathFromURI(selectedImage);
					// getRealPathFromURI gives null, after its own toast, when no video has been
					// chosen yet, so the click then does nothing more.
					if (filepath == null) {
						return;
					}
					File file = new File(filepath.replace("file://", ""));
					String Videoname = file.getName().trim();
				
					// The extension follows the last dot, if there is one. For example,
					// "my clip-1.mp4" becomes "myclip1.mp4".
					int dot = Videoname.lastIndexOf('.');
					String name = dot < 0 ? Videoname : Videoname.substring(0, dot);
					
					name = name.replaceAll(" ", "");
					name = name.replaceAll("-", "");
				
					// With no dot the type is empty and only spaces and hyphens are removed, e.g.
					// "clip 2" becomes "clip2".
					String type = dot < 0 ? "" : Videoname.substring(dot);
					Videoname = name + type;

				//		Code to strip spaces and hyphens from the file name -End								
					UploadService uploadService = new UploadService();

					// The current text is sent, edits made after picking the video included.
					Title = title.getText().toString().trim();
					Description = desc.getText().toString().trim();
					Tags = tags.getText().toString().trim();
					// The cleaned Videoname is the name sent, while filepath stays the raw path
					// the file is read from.
					uploadService.StartFtpMethod(filepath, Videoname, context, Title,Description,
							Tags, current_category,privacy,download);

					
				
					// Keeps the screen on while this view is visible, so the device does not sleep
					// during the upload.
					uploadButton.setKeepScreenOn(true);
					
					// The non-cancelable dialog replaces the reference in dialog; the broadcast
					// receiver dismisses it once the upload result arrives.
					dialog = ProgressDialog.show(Upload.this, "",
							"Uploading...", true);
					dialog.setCancelable(false);
					dialog.show();

				}
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Unregister once the screen is gone; while it is only paused the outcome still arrives.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	// handler for received Intents for the "uploadfinish" event
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			String message = intent.getStringExtra("message");
			// A message of "1" means success and the server's response extra is shown; any other
			// value shows the failure text. Both paths go through showalertdialog, whose Ok
			// returns to MainActivity.
			if (message.equalsIgnoreCase("1")) {
				String res = intent.getStringExtra("response");
				showalertdialog(res);
				dialog.dismiss();
			}

			else {
				showalertdialog("Sorry! uploading failed. Please try again.");
				dialog.dismiss();
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1, shown with the remove icon; onOptionsItemSelected closes the screen for it.
		menu.add(0, 1, 0, null).setIcon(R.drawable.ic_remove)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			finish();
		}
		// The action bar's home item opens MainActivity and closes this screen.
		if (item.getItemId() == android.R.id.home) {
			Intent homeintent = new Intent(this, MainActivity.class);
			startActivity(homeintent);
			finish();
		}
		return true;
	}

	/**
	 * Parses an object with a "result" array of {"id","category"} entries and an optional
	 * "user_permission". A new map is built on each pass, so the returned map holds only the last
	 * entry; with an empty array it returns whatever cateoryCollection held before, null on the
	 * first call.
	 */
	public HashMap<String, String> listCollection(String serializedArray)
			throws JSONException {

		JSONObject ja = new JSONObject(serializedArray);
		JSONArray result = ja.getJSONArray("result");
		cid = new String[result.length()];
		cname = new String[result.length()];

		// A permission other than 1 toasts and calls finish, but parsing still continues because
		// finish only schedules the close; a non-numeric value throws and ends in onPostExecute's
		// catch.
		if (ja.has("user_permission")) {
			String userpermission =ja.getString("user_permission");
			if(Integer.parseInt(userpermission)!=1)
			{
				Toast.makeText(context, "Sorry, you don't have permission to upload videos.",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
		for (int i = 0; i < result.length(); i++) {
			cateoryCollection = new HashMap<String, String>();
			cname[i] = result.getJSONObject(i).getString("category");
			cid[i] = result.getJSONObject(i).getString("id");
			cateoryCollection.put("id", result.getJSONObject(i).getString("id"));
			cateoryCollection.put("name", result.getJSONObject(i)
					.getString("category"));

		}
		return cateoryCollection;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case VIDEO_STORED_ACTIVITY:

			if (resultCode == RESULT_OK) {
				// Kept in a field so the upload button can resolve the path again later.
				selectedImage = imageReturnedIntent.getData();
				imageUrl = getRealPathFromURI(selectedImage);
				String filepath = getRealPathFromURI(selectedImage);
				try {
					String name, filesize, Value, Value2;
					File fil = new File(filepath);
					// Bytes to megabytes, e.g. 5,242,880 bytes gives 5.0 and is shown as "05.00".
					double megabytes = fil.length() / (1024.0 * 1024.0);
					filesize = formatFigureToTwoPlaces(megabytes);

					Value = fil.getName().replaceAll(" ", "");
					Value2 = Value.replaceAll("-", "");
					Log.i("FILENAME2", Value2);
					StringTokenizer tokens = new StringTokenizer(Value2, ".");
					name = tokens.nextToken();

					videoname.setText("File name: " + fil.getName());
					videosize.setText("File size: " + filesize + "MB");
					Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(filepath,
							MediaStore.Video.Thumbnails.MICRO_KIND);
					image.setImageBitmap(bmThumbnail);
				} catch (Exception e) {
					finish();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(context, "Error occurred while upload the video.",Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}

	/**
	 * The pattern "00.00" pads to two integer digits and rounds to two decimals: 0.5 gives "00.50"
	 * and 123.456 gives "123.46".
	 */
	public String formatFigureToTwoPlaces(double value) {
		java.text.DecimalFormat myFormatter = new java.text.DecimalFormat(
				"00.00");
		return myFormatter.format(value);
	}

	// getting path.....
	public String getRealPathFromURI(Uri contentUri) {
		// The shared _data column holds the file path for video entries too; managedQuery ties the
		// cursor to this activity's lifecycle.
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the file path from the DATA column of the first row; with no video chosen it toasts
		// and gives null.
		Cursor cursor = contentUri == null ? null : managedQuery(contentUri, proj, null, null, null);
		if (cursor == null) {
			Toast.makeText(context, "Select video to upload.", Toast.LENGTH_SHORT).show();
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public class Categoryfetch extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Categories are requested for the current user, so the response can also carry that
			// user's upload permission.
			String cpath = MyApplication.getBaseURL() + "Categories.php?a=show_categories&user_id="+MyApplication.getCurrentUserId();
			Log.i("videos", cpath + "");
			categoryresult = Utils.getServerResponse(cpath);
			return categoryresult;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Parsing comes first, so an empty or malformed response throws here and lands in
				// the catch before the adapter is built.
				listCollection(categoryresult);
				if (!result.equalsIgnoreCase("")) {
					// The adapter shows cname; when the listener is set the spinner reports its
					// initial selection, so current_category gets the first id without any touch.
					ArrayAdapter<String> aa = new ArrayAdapter<String>(
							Upload.this, android.R.layout.simple_spinner_item,
							cname);

					aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(aa);
					spinner.setOnItemSelectedListener(Upload.this);
					dialog.dismiss();
				}

			} catch (Exception e) {
				// With no categories to choose from the screen closes, as it does offline.
				e.printStackTrace();
				dialog.dismiss();
				finish();
			}
			super.onPostExecute(Upload.this.result);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes cid in step with the cname entries the adapter shows.
		current_category = cid[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Null until a video is picked; getRealPathFromURI treats null as no video chosen.
	 */
	private Uri selectedImage;
	/**
	 * Static, set from UploadService.getProgress in onCreate.
	 */
	static String check;

	/**
	 * The alert can be dismissed with Back and stay here; its Ok button opens MainActivity and
	 * closes this screen.
	 */
	public void showalertdialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(true)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						startActivity(new Intent(getBaseContext(),
								MainActivity.class));
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving by Home or a switch to another app closes the screen, so typed fields and a
		// picked video are not kept.
		finish();
	}
}
