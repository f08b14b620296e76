/*
 * Registration screen that collects a name, username, email, password and password confirmation.
 * startValidate checks these in a fixed order and flags the first failure. When every check passes
 * it runs SignupProcess, which posts the username, name and email in the query string and the
 * password as a form body. The JSON reply's first "login" entry decides the outcome: "0" shows the
 * server's message in an alert, and "1" logs the user in and closes the screen. The cancel button,
 * the remove menu item and leaving the app each finish the activity.
 */
package com.Dordavex.Dordavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.utils.SecurityUtils;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cdconsult.fihpwebtv.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends SherlockActivity {

	EditText theName, theUser, thePassword, theConfirmPassword, theEmailAddress, theUsername;
	Button theLoginBtn, theCancel;
	MyApplication theApplication;
	

	Intent theIntent;
	String  theConfirmPasswordValue, thePasswordValue,encrypt;
	Context context;
	ProgressDialog dialog;
	
	

	int error = 0;
	String message = null;

	String theEmailValue;
	String theUserValue;

	String moreresult;

	JSONObject obj;
	Pattern pattern;
	Matcher matcher;

	/**
	 * Static and rewritten in each onCreate. It ends with "&", so the request path can append
	 * "username=" directly.
	 */
	public static String baseURL;
	public static String subUrl;
	String name;
	String CustomerId, FirstName, LastName, Email, username;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		getSupportActionBar().setLogo(R.drawable.ic_logo); 
		getSupportActionBar().setTitle("");
		
		theApplication = (MyApplication) getApplicationContext();
		baseURL = MyApplication.getBaseURL() + "signup.php?a=signup&";

		// Creating the dialog here means it is never null after onCreate, so onPostExecute can
		// call isShowing on it right away.
		context = this;
		dialog = new ProgressDialog(context);

		theName = (EditText) findViewById(R.id.name);
		theUser = (EditText) findViewById(R.id.username);
		thePassword = (EditText) findViewById(R.id.password);
		theConfirmPassword = (EditText) findViewById(R.id.confirmpassword);
		theEmailAddress = (EditText) findViewById(R.id.email);
		theLoginBtn = (Button) findViewById(R.id.signup);
		theCancel = (Button) findViewById(R.id.cancel);
		
		title = (TextView) findViewById(R.id.title);
		
		pattern = Pattern.compile(".+@.+\\.[a-z]+");

		theApplication.changeEditTypeface(theName, theUser, thePassword,
				theConfirmPassword, theEmailAddress);

		theCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		theConfirmPassword
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {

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

		// The keyboard is hidden after startValidate returns. It hides even when validation fails
		// and focus has just moved to the flagged field.
		theLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startValidate();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(theLoginBtn.getWindowToken(), 0);
			}
		});
	}

	/**
	 * The name and email are read as typed while the other three fields are trimmed. For example,
	 * an email entered with a trailing space fails the pattern match.
	 */
	public void startValidate() {

		name = theName.getText().toString();
		theEmailValue = theEmailAddress.getText().toString();
		thePasswordValue = thePassword.getText().toString().trim();
		theUserValue = theUser.getText().toString().trim();
		theConfirmPasswordValue = theConfirmPassword.getText().toString()
				.trim();

		encrypt = SecurityUtils.encryptECB(thePasswordValue);
		
		matcher = Patterns.EMAIL_ADDRESS.matcher(theEmailValue);

		// Clears earlier errors so that only the current first failure is shown.
		theName.setError(null);
		theUser.setError(null);
		theEmailAddress.setError(null);
		thePassword.setError(null);
		theConfirmPassword.setError(null);

		// Checks run in this order: name, username, email, password length, confirmation present,
		// confirmation matching. A 5-character password is flagged before the confirmation is
		// looked at.
		if (TextUtils.isEmpty(name)) {
			theName.setError(getResources().getString(R.string.regcustomer_entername));
			theName.requestFocus();
		} else if (TextUtils.isEmpty(theUserValue)) {
			theUser.setError(getResources().getString(R.string.regcustomer_enteruname));
			theUser.requestFocus();
		}  else if (!matcher.matches()) {
			theEmailAddress.setError(getResources().getString(R.string.regcustomer_validemail));
			theEmailAddress.requestFocus();
		} else if (TextUtils.isEmpty(thePasswordValue)
				|| thePasswordValue.length() < 6) {
			thePassword.setError(getResources().getString(R.string.regcustomer_morenumberpwd));
			thePassword.requestFocus();
		} else if (TextUtils.isEmpty(theConfirmPasswordValue)) {
			theConfirmPassword
					.setError(getResources().getString(R.string.regcustomer_confirmpwd));
			theConfirmPassword.requestFocus();
		} else if (!theConfirmPasswordValue.equals(thePasswordValue)) {
			theConfirmPassword.setError(getResources().getString(R.string.regcustomer_pwdmismatch));
			theConfirmPassword.requestFocus();
		} else {
			// Shown only when every check has passed. The activity keeps this reference so that
			// onPostExecute and onDestroy can dismiss it.
			dialog = ProgressDialog.show(context, "",
					getResources().getString(R.string.regcustomer_processing), true);
			dialog.show();

			new SignupProcess().execute("register");
		}

	}

	/**
	 * Builds an alert that can be dismissed with Back or by its single Ok button, which cancels
	 * it.
	 */
	public void showalertdialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(true)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showtoast(String message) {
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single icon-only item with id 1, which onOptionsItemSelected treats as close.
		menu.add(0, 1, 0, null).setIcon(R.drawable.ic_remove)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/**
	 * Id 1 simply finishes the activity, while the home id opens MainActivity before finishing.
	 * The method returns true for every item, so all selections count as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			finish();
		}
		
		if(item.getItemId() == android.R.id.home) 
		{
			Intent homeintent = new Intent(this, MainActivity.class);
			startActivity(homeintent);
			finish();
		}

		return true;
	}

	/**
	 * Pressing Home or switching away finishes the form, so anything typed is lost and coming back
	 * does not show it again.
	 */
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

	private class SignupProcess extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			// Each value is encoded on its own, so an "&" or "=" inside one cannot add a
			// parameter.
			String path = baseURL + "username=" + Uri.encode(theUserValue) + "&name="
					+ Uri.encode(name) + "&email=" + Uri.encode(theEmailValue);

			HttpClient httpclient = new DefaultHttpClient();
			Log.i("path", baseURL);
			// Uri.encode has already escaped whitespace in the values, so this step only strips
			// whitespace that sits in baseURL.
			String space_path = path.replaceAll("\\s", "");

			HttpPost httppost = new HttpPost(space_path);

			try {
				// The password goes in the body, as a form.
				StringEntity form = new StringEntity("password=" + Uri.encode(thePasswordValue));
				form.setContentType("application/x-www-form-urlencoded");
				httppost.setEntity(form);
				HttpResponse response = httpclient.execute(httppost);
				InputStream in = response.getEntity().getContent();

				StringBuilder total = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						in));
				String line;

				// readLine drops line breaks, so a reply spread over several lines is joined into
				// one string without separators.
				while ((line = rd.readLine()) != null) {
					total.append(line);
				}
				rd.close();
				moreresult = total.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the request throws, moreresult keeps whatever it held before: null before any
			// successful run, otherwise the previous reply.
			return moreresult;

		}

		@Override
		protected void onPostExecute(String serializedArray) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// no response when the request failed
			if (serializedArray == null) {
				return;
			}

			try {

				// A reply that is not a JSON object throws JSONException here, which the catch
				// below absorbs.
				JSONObject obj = new JSONObject(serializedArray);
				JSONArray result = obj.getJSONArray("login");

				String resultvalue = result.getJSONObject(0).getString(
						"result");

				// A result other than "0" or "1" does nothing beyond the spinner being dismissed.
				if (resultvalue.equalsIgnoreCase("0")) {
					// The "!\\n" literal matches an exclamation mark followed by a backslash and
					// an n. For example, a message read as "Taken!\nRetry" becomes "Taken.Retry".
					String msg1 = result.getJSONObject(0).getString("msg")
							.replace("!\\n", ".");

					showalertdialog(msg1);
				} else if (resultvalue.equalsIgnoreCase("1")) {
					
					// A successful registration logs the user in at once, using the "userid"
					// returned with the result.
					MyApplication.setLoginSession(true);
					MyApplication.setUserId(result.getJSONObject(0).getString("userid"));
					
					showtoast(getResources().getString(R.string.regcustomer_regsuccess));
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
