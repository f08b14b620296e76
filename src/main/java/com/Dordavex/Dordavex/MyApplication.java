/*
 * Holds app-wide settings: the server base URL read by the screens, FTP settings, a font loader
 * for text fields, and static accessors to a private SharedPreferences store for the login flag,
 * user id and access token. onCreate opens the store and its editor, so the static preference
 * methods work only after the application has been created.
 */
package com.Dordavex.Dordavex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.EditText;

public class MyApplication extends Application {
	static Context context;

	public static String PACKAGE_NAME;
	public static String siteURL = "http://www.videoportal.example";
	/**
	 * getBaseURL returns this value and screens read it in their onCreate, so setBaseURL affects
	 * only screens created afterwards.
	 */
	public static String baseURL = siteURL+"/mobile_api/android/"; 
	
	public static String FTPHOST = "provide your ftp host deatail"; 
	public static String FTPUSERNAME = "provide your ftp username deatail"; 
	public static String FTPPASSWORD = "provide your ftp password deatail"; 
	
	public static String getftphost() {
		return FTPHOST;
	}
	
	/**
	 * Loads the font from assets on every call, and changeEditTypeface calls it once per field.
	 */
	public  Typeface getEditTextfont()
	{
		Typeface myTypeface = Typeface.createFromAsset(
				this
						.getAssets(), "fonts/ARIAL.TTF");
	
		return myTypeface;
	}
	public void changeEditTypeface(EditText ...edittext)
	{
	
		for(int i=0;i<edittext.length;i++)
		{
			edittext[i].setTypeface(getEditTextfont());
		}
	}
	
	
	
	public static String getftpusername() {
		return FTPUSERNAME;
	}

	
public static String getftppassword() {
		return FTPPASSWORD;
	}

	public static String getBaseURL() {
		return baseURL;
	}
	
	public static void setBaseURL(String baseURL) {
		MyApplication.baseURL = baseURL;
	}

	
	
	static SharedPreferences myPrefs;
	static SharedPreferences.Editor prefsEditor;
	public static boolean LoginSession;

	public void onCreate() {
		super.onCreate();

		myPrefs = this.getSharedPreferences("tubeplus", MODE_PRIVATE);
		prefsEditor = myPrefs.edit();

	}

	/**
	 * Reads the login flag, which is false when never set, and caches it in LoginSession.
	 */
	public static boolean getLoginSession() {
		LoginSession = myPrefs.getBoolean("login", false);
		return LoginSession;
	}

	/**
	 * commit writes synchronously before the static copy is updated.
	 */
	public static void setLoginSession(boolean sessionvalue) {
		prefsEditor = myPrefs.edit();
		prefsEditor.putBoolean("login", sessionvalue);
		prefsEditor.commit();

		LoginSession = sessionvalue;
	}

	/**
	 * Returns "0" when no user id is stored, the same value ClearData writes.
	 */
	public static String getCurrentUserId() {

		return myPrefs.getString("userid", "0");
	}

	public static String getAccessToken() {

		return myPrefs.getString("accesstoken", "");
	}

	public static void setAccessToken(String accesstoken) {

		prefsEditor.putString("accesstoken", accesstoken);
		prefsEditor.commit();
	}

	/**
	 * Resets only userid; the login flag and access token are left as they are.
	 */
	public static void ClearData() {

		prefsEditor.putString("userid", "0");
		prefsEditor.commit();
	}

	public static void setUserId(String userId) {

		prefsEditor.putString("userid", userId);
		prefsEditor.commit();

	}
}
