/*
 * Prints a walkthrough instead of checking anything: it launches SplashPage, follows whatever
 * screen that starts, and prints the featured list's header and titles. At each stage it waits for
 * either a started screen or a toast. A toast ends the run with its text printed, so the output
 * shows where the launch stopped.
 */
package com.Dordavex.Dordavex;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.cdconsult.fihpwebtv.R;

/**
 * Starts the app as its launcher does, against the portal stand-in, and prints what the first
 * screen lists: SplashPage, then MainActivity's featured videos.
 */
public class Launch extends PortalCase {

	@Test
	public void start() throws Exception {
		System.out.println("Portal stand-in at " + MyApplication.getBaseURL());
		Robolectric.setupActivity(SplashPage.class);
		// A one-element array lets the waitFor lambda store the intent it found, because captured
		// locals must be effectively final.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null || ShadowToast.getLatestToast() != null);
		if (started[0] == null) {
			System.out.println("SplashPage: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println("SplashPage opened " + started[0].getComponent().getShortClassName());
		MainActivity main = open(MainActivity.class, started[0]);
		ListView videos = (ListView) main.findViewById(R.id.videos);
		waitFor(() -> videos.getAdapter() != null || ShadowToast.getLatestToast() != null);
		ListAdapter rows = videos.getAdapter();
		if (rows == null) {
			System.out.println("MainActivity: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println(((TextView) main.findViewById(R.id.header)).getText() + ":");
		for (int i = 0; i < main.listCollection.size(); i++) {
			TextView name = (TextView) rows.getView(i, null, videos).findViewById(R.id.name);
			System.out.println("  " + name.getText());
		}
	}
}
