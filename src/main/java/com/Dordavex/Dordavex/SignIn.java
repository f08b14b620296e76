/*
 * Shows a login dialog that reads a username and password, checks that neither is blank, and sends
 * them to the server's login endpoint on a background task. The username goes in the query string
 * and the password in the request body. The reply is read as JSON holding a "login" array, and
 * only its first object is used. A "result" of "1" marks the session as logged in on
 * MyApplication, stores that object's "userid" and closes the dialog. Any other result clears the
 * session flag, and an unreadable reply only shows a failure toast.
 */
package com.Dordavex.Dordavex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.utils.SecurityUtils;
import com.Dordavex.Dordavex.utils.Utils;
import com.cdconsult.fihpwebtv.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class SignIn extends Dialog {

	EditText theEmailAddress, thePassword;
	Button theLoginBtn, theCancel, AddNew;

	MyApplication theApplication;

	Class<?> theSwitchView;

	Intent theIntent, RegistrationIntent;

	/**
	 * Set by startValidate and read by LoginProcess on its worker thread, so each request uses the
	 * trimmed values from the latest submit.
	 */
	String thePasswordValue, theEmailValue;
	Context context;
	ProgressDialog dialog;

	Cursor userDetail;

	int error = 0;
	String message = null;

	private String moreresult;

	SharedPreferences LoginPrefrences;

	JSONObject obj;
	Pattern pattern;
	Matcher matcher;

	HttpParams param;
	List<NameValuePair> nameValuePairs;

	TextView forgotPassword, PageHeading;

	/**
	 * Static, so every SignIn shares it, and each onCreate overwrites it with the login endpoint.
	 * Its query already has one parameter, so later ones must start with "&".
	 */
	public static String baseURL;
	String CustomerId, FirstName, LastName, Email, Subscribe;
	int itemsPerPage = 8, start = 0, pos, total, count, urlcount, totalvideo;
	public static String subUrl;

	public SignIn(Context con) {
		super(con);
		context = con;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.signin);
		theApplication = (MyApplication) context.getApplicationContext();
		dialog = new ProgressDialog(context);

		baseURL = MyApplication.getBaseURL() + "signin.php?a=login";

		AddNew = (Button) findViewById(R.id.AddNew);

		theEmailAddress = (EditText) findViewById(R.id.username);
		thePassword = (EditText) findViewById(R.id.password);
		theLoginBtn = (Button) findViewById(R.id.signin);
		theCancel = (Button) findViewById(R.id.cancel);

		theApplication.changeEditTypeface(thePassword, theEmailAddress);

		// Closes this dialog before starting SignUp, so the registration screen replaces login
		// rather than opening beneath it.
		AddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				RegistrationIntent = new Intent(context, SignUp.class);
				context.startActivity(RegistrationIntent);
			}
		});

		theCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Pressing Done on the keyboard submits the same way as the login button. Only Done
		// returns true, so other editor actions keep their default handling.
		thePassword.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					startValidate();
					handled = true;
				}
				return handled;
			}
		});

		theLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startValidate();
			}
		});
	}

	/**
	 * Trims both fields and flags only the first blank one, moving focus there. For example, with
	 * both empty only the username shows an error. When both are filled it hides the keyboard,
	 * shows an indeterminate spinner and starts the request.
	 */
	public void startValidate() {
		theEmailValue = theEmailAddress.getText().toString().trim();
		thePasswordValue = thePassword.getText().toString().trim();

		if (TextUtils.isEmpty(theEmailValue)) {
			theEmailAddress.setError("Enter valid username");
			theEmailAddress.requestFocus();
		} else if (TextUtils.isEmpty(thePasswordValue)) {
			thePassword.setError(context.getResources().getString(
					R.string.regcustomer_morenumberpwd));
			thePassword.requestFocus();
		} else {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(thePassword.getWindowToken(), 0);

			dialog = ProgressDialog.show(context, "", "Processing...", true);
			dialog.show();

			// The "login" argument is never read by doInBackground.
			new LoginProcess().execute("login");
		}
	}

	public void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private class LoginProcess extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			SecurityUtils.encryptECB(thePasswordValue);

			// Uri.encode already turns a space in the username into %20, so the replaceAll on the
			// next line only changes spaces that sit in baseURL.
			String path = baseURL + "&username=" + Uri.encode(theEmailValue);

			path = path.replaceAll(" ", "%20");
			Log.i("baseURL", "" + baseURL);

			// The body is a form field whose value is URL-encoded, so a password such as "a&b" is
			// sent as "a%26b" and cannot split into another field.
			moreresult = Utils.getServerResponse(path, "password=" + Uri.encode(thePasswordValue));
			Log.i("url", moreresult + " result testing");
			return moreresult;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
				// A reply whose top-level value is an array or a plain string fails the cast on
				// the next line and lands in the catch.
				Object json = new JSONTokener(result).nextValue();
				JSONObject obj = (JSONObject) json;
				JSONArray resultData = obj.getJSONArray("login");

				String resultvalue = resultData.getJSONObject(0)
						.getString("result");

				if (resultvalue.equalsIgnoreCase("1")) {

					MyApplication.setLoginSession(true);
					MyApplication.setUserId(resultData.getJSONObject(0)
							.getString("userid"));

					// The dialog closes only on success, so after a failure the typed values stay
					// in place for another try.
					dismiss();

					showToast("You have logged in successfully.");
				} else {
					MyApplication.setLoginSession(false);
					showToast("Login failed.Please try again.");
				}
			} catch (Exception e) {
				// a failed request or an answer that is not the login object
				e.printStackTrace();
				showToast("Login failed.Please try again.");
			}
		}
	}
}
