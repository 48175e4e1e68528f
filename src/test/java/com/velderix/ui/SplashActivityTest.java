/*
 * Checks that SplashActivity opens CameraActivity after a delay and that back cancels it; both
 * tests wait 3500 ms of real time, half a second past the three seconds the launch should take.
 */
package com.velderix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void opensTheCameraAfterThreeSeconds() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Nothing is started at once.
		assertNull(shadowOf(splash).getNextStartedActivity());
		Thread.sleep(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backCancelsTheLaunch() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back within the delay finishes the splash, and after the same wait no camera activity
		// has been started.
		controller.get().onBackPressed();
		Thread.sleep(3500);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(controller.get().isFinishing());
	}
}
