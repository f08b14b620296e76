/*
 * Shows the splash layout for up to three seconds on a background thread, and a touch ends the
 * wait early. It then finishes itself and opens MainActivity if a connection is present. Otherwise
 * it posts an offline toast through a handler.
 */
package com.Dordavex.Dordavex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

import com.Dordavex.Dordavex.utils.ConnectionDetector;
import com.cdconsult.fihpwebtv.R;

public class SplashPage extends Activity {

	/**
	 * Written on the UI thread by onTouchEvent and read by the splash thread, which is why it is
	 * volatile.
	 */
	protected volatile boolean _active = true;
	protected int _splashTime = 3000; // time to display the splash screen in ms

	ConnectionDetector cd;
	final Handler internetHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashpage);

		cd=new ConnectionDetector(getApplicationContext());

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Sleeps in 100 ms steps. After a touch the flag turns false and the loop ends
					// on its next check, for example at waited=1000 after one second.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Read before this thread's own finish() call, so it reflects only a Back
					// press made during the wait.
					boolean left = isFinishing();
					finish();

					if (left) {
						// Back during the delay has already closed the splash, so nothing opens.
					} else if (cd.isConnectingToInternet()) {
					
						Intent intent = new Intent(getBaseContext(), MainActivity.class);
						startActivity(intent);
					
					} else {
						// The handler was created with the activity on the main thread, so the
						// toast is shown there rather than on this worker thread.
						internetHandler.post(internetUpdateResults);
					}
					
					interrupt();
				}
			}
		};

		splashTread.start();

	}

	final Runnable internetUpdateResults = new Runnable() {
		public void run() {
			Toast.makeText(
					SplashPage.this,
					getResources().getString(R.string.splshpage_offline) + "\n"
							+ getResources().getString(R.string.splshpage_checknet),
					Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger press ends the wait. Returning true consumes every touch event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
}
