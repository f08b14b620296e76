/*
 * Checks SplashPage's three outcomes: a touch while online leads to MainActivity, being offline
 * gives a toast and opens nothing, and leaving with back prevents any later start. It also
 * round-trips SecurityUtils, checking only that decryptECB undoes encryptECB.
 */
package com.Dordavex.Dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.Dordavex.Dordavex.utils.SecurityUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.cdconsult.fihpwebtv.R;

public class LaunchTest extends PortalCase {

	@Test
	public void splashOpensFeaturedVideosWhenOnline() throws Exception {
		SplashPage splash = Robolectric.setupActivity(SplashPage.class);
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		MainActivity main = open(MainActivity.class, started[0]);
		ListView videos = (ListView) main.findViewById(R.id.videos);
		waitFor(() -> videos.getAdapter() != null);
		// The first page's eight featured videos plus one more row, the one that asks for the next
		// page.
		assertEquals(8 + 1, videos.getAdapter().getCount());
	}

	@Test
	public void splashOfflineToastsAndOpensNothing() throws Exception {
		goOffline();
		SplashPage splash = Robolectric.setupActivity(SplashPage.class);
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("You are offline.\nPlease check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void splashLeftWithBackOpensNothing() throws Exception {
		SplashPage splash = Robolectric.setupActivity(SplashPage.class);
		splash.onBackPressed();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A fixed one-second pause leaves time for any pending start to happen before asserting
		// that none did.
		Thread.sleep(1000);
		assertNull(nextStarted());
	}

	@Test
	public void securityUtilsRoundTrip() {
		String sealed = SecurityUtils.encryptECB("secret password");
		// The sealed text must differ from the input and decrypt back to it; its format is not
		// checked.
		assertNotEquals("secret password", sealed);
		assertEquals("secret password", SecurityUtils.decryptECB(sealed));
	}
}
