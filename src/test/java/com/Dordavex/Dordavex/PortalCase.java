package com.Dordavex.Dordavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cdconsult.fihpwebtv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.Portal;

/**
 * Runs each test against a fresh portal stand-in that the app's base URL points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalCase {
	protected Portal portal;

	@Before
	public void startPortal() throws Exception {
		portal = new Portal(0);
		MyApplication.setBaseURL(portal.baseURL());
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** Runs the main looper until the condition holds, while worker threads do their part. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen's video list, then gives the titles of its rows, pending row left out. */
	public static List<String> titles(Activity screen) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.videos);
		waitFor(() -> list.getAdapter() != null);
		List<String> titles = new ArrayList<String>();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount() && rows.getItemViewType(i) != -1; i++)
			titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.name)).getText().toString());
		return titles;
	}

	/** Taps a row of the screen's video list and gives the intent the tap starts. */
	public static Intent tap(Activity screen, int position) {
		((ListView) screen.findViewById(R.id.videos)).performItemClick(null, position, 0);
		return nextStarted();
	}

	/** Shows the last, pending row of the screen's video list and waits for the load it starts. */
	public static void showNextPage(Activity screen) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.videos);
		ListAdapter rows = list.getAdapter();
		int shown = rows.getCount();
		rows.getView(shown - 1, null, list);
		waitFor(() -> rows.getCount() != shown);
	}

	public static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Clicks the screen's view that shows this text. */
	public static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Presses a button of the latest alert dialog, which hands the press on through the main looper. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for an alert that is not a progress dialog and gives its message. */
	public static String alert() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
