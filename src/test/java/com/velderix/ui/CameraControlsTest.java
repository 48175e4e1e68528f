/*
 * Drives CameraActivity through Robolectric to check its controls: icon rotation from
 * accelerometer events, the settings sheet with its Bluetooth and rating actions, the exit prompt
 * on back, and the gallery thumbnail that opens FullScreenActivity. Each test starts the camera
 * through CameraActivityTest's static helpers after setUp has run that class's setup on a held
 * instance. idle() is called after actions whose effects the assertions then read.
 */
package com.velderix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.velderix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
	/**
	 * A CameraActivityTest instance is kept only so its setUp can run before each test here;
	 * startCamera and idle are static.
	 */
	private final CameraActivityTest mDevice = new CameraActivityTest();

	@Before
	public void setUp() {
		mDevice.setUp();
	}

	@Test
	public void iconsTurnWithTheDevice() {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		// The sensor is added to the shadow SensorManager before startCamera, so it already exists
		// when the activity starts; sendSensorEventToListeners then reaches only the listeners
		// registered by that time.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		CameraActivity activity = CameraActivityTest.startCamera();
		// Gravity along the device's x axis: it is held on its side, at 90 degrees.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { -9.8f, 0, 0 }).build());
		CameraActivityTest.idle();
		// Each icon must read exactly -90 (tolerance 0), turned the opposite way to the device's
		// 90 degrees.
		assertEquals(-90f, activity.findViewById(R.id.take_pic).getRotation(), 0f);
		assertEquals(-90f, activity.findViewById(R.id.setting).getRotation(), 0f);
		// The rotated view is the first child of rotate_layout, not the layout itself.
		assertEquals(-90f, ((ViewGroup) activity.findViewById(R.id.rotate_layout)).getChildAt(0).getRotation(), 0f);
		// A replaced fragment stops listening: only the new one's listener is left.
		activity.findViewById(R.id.switch_camera).performClick();
		CameraActivityTest.idle();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void settingsSheetShowsHidesAndOpensBluetoothAndRating() {
		CameraActivity activity = CameraActivityTest.startCamera();
		View sheet = activity.findViewById(R.id.action_sheet);
		// Setting opens the sheet and cancel closes it; with the sheet open, back closes the sheet
		// instead of prompting to exit, and the shutter button must be enabled again afterwards.
		activity.findViewById(R.id.setting).performClick();
		assertEquals(View.VISIBLE, sheet.getVisibility());
		activity.findViewById(R.id.cancel_actionsheet).performClick();
		assertEquals(View.GONE, sheet.getVisibility());
		activity.findViewById(R.id.setting).performClick();
		activity.onBackPressed();
		assertEquals(View.GONE, sheet.getVisibility());
		assertTrue(activity.findViewById(R.id.take_pic).isEnabled());

		activity.findViewById(R.id.setting).performClick();
		activity.findViewById(R.id.bluetooth).performClick();
		// Bluetooth starts the system Bluetooth settings screen.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// No store app: the rating opens the store's web page.
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.velderix");
		// With activity checking on, starting an intent that no registered ResolveInfo matches
		// fails, so only the web-page intent registered next can open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		handle(new Intent(Intent.ACTION_VIEW, web));
		activity.findViewById(R.id.setting).performClick();
		activity.findViewById(R.id.rate_now).performClick();
		// Rating shows a dialog; the test presses its negative button, after which the started
		// activity must carry the web URI.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		CameraActivityTest.idle();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	/**
	 * Registers a made-up browser activity for this exact intent, so that it resolves while
	 * checkActivities is on.
	 */
	private static void handle(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.browser";
		info.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void backAsksBeforeExiting() {
		CameraActivity activity = CameraActivityTest.startCamera();
		// With no sheet open, back shows an exit confirmation instead of finishing at once.
		activity.onBackPressed();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Do you want to exit?", dialog.getMessage().toString());
		// The positive button confirms, and the activity must then be finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CameraActivityTest.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thumbnailPicksAnImageOrAVideoToShowFullScreen() {
		CameraActivity activity = CameraActivityTest.startCamera();
		ShadowActivity shadow = shadowOf(activity);
		// In photo mode the thumbnail starts a pick from the images table and waits for its
		// result.
		activity.findViewById(R.id.last_pic).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// receiveResult delivers RESULT_OK with the chosen URI as if the picker returned, and the
		// activity must then open FullScreenActivity with that URI as the string extra pic_uri.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		Intent full = shadow.getNextStartedActivity();
		assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(image.toString(), full.getStringExtra("pic_uri"));

		// After switch_mode the pick targets the video table, and the chosen URI goes under
		// vid_uri instead.
		activity.findViewById(R.id.switch_mode).performClick();
		activity.findViewById(R.id.last_pic).performClick();
		pick = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri video = Uri.parse("content://media/external/video/media/8");
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
		assertEquals(video.toString(), shadow.getNextStartedActivity().getStringExtra("vid_uri"));
	}
}
