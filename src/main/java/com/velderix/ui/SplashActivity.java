/*
 * Shows the splash layout for three seconds and then opens CameraActivity and finishes. A back
 * press or destroy cancels the timer and sets a flag, so a task that has already started does not
 * launch the camera.
 */
package com.velderix.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velderix.R;
import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	// Splash screen timer
	private static final int SPLASH_DURATION = 3000;
	private TimerTask mTask;
	private Timer mTimer;
	/**
	 * volatile because the UI thread writes it and the Timer's background thread reads it.
	 */
	private volatile Boolean mIsTimerCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_splash);
		initTimerTask();
		mTimer = new Timer();
		// The task runs once, on the Timer's own thread rather than the UI thread.
		mTimer.schedule(mTask, SPLASH_DURATION);
	}
	
	@Override
	public void onBackPressed() {
		if(mTimer != null)
			mTimer.cancel();
		mIsTimerCancelled = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer != null)
			mTimer.cancel();
		mIsTimerCancelled = true;
	}

	private void initTimerTask(){
		mTask = new TimerTask() {
			@Override
			public void run() {
				if(!mIsTimerCancelled){
					Intent intent = new Intent(SplashActivity.this, CameraActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
	}
}
