/*
 * Robolectric tests of the camera screen, with shadows replacing the hardware calls. JpegCamera
 * answers every takePicture with a fixed JPEG and notes the flash mode, Recorder keeps the last
 * started recorder and can make stop throw, and BusyCamera makes open fail. setUp empties the
 * camera folder, registers a back camera (id 0, mounted at 90) and a front one (id 1, at 270),
 * each with a high-quality recording profile, and installs a media store provider and a stub
 * thumbnail. startCamera also fires the surface change that lets the preview start.
 */
package com.velderix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velderix.R;
import com.velderix.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraActivityTest.JpegCamera.class, CameraActivityTest.Recorder.class })
public class CameraActivityTest {
	// Built once when the class loads from a blank 64x48 image, so tests can compare the saved
	// bytes with it.
	public static final byte[] JPEG = jpeg();
	// Handed to the media store as every thumbnail; assertSame on it proves the screen shows the
	// store's thumbnail.
	private final Bitmap mThumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	/** The device's camera, delivering its own JPEG and noting the flash mode of each capture. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static so a test can read it after the capture; every capture overwrites it.
		 */
		static String sFlashAtCapture;
		@RealObject Camera mReal;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Read before the callback, so it holds the mode in force when the shutter fired.
			sFlashAtCapture = getParameters().getFlashMode();
			// The JPEG callback runs synchronously, so the picture is handled within the click
			// that took it.
			jpeg.onPictureTaken(JPEG, mReal);
		}
	}

	static byte[] jpeg() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The device's recorder; its stop fails when asked to, as on a recording with no data. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static fields outlive a test: setUp resets sFailStop, while sLatest changes only when
		 * the next recorder starts.
		 */
		static Recorder sLatest;
		static boolean sFailStop;

		@Implementation
		protected void start() {
			sLatest = this;
			super.start();
		}

		@Implementation
		protected void stop() {
			if (sFailStop) {
				// Mimics MediaRecorder.stop throwing on a recording with no valid data;
				// CameraView.stopRecording passes that exception on.
				throw new RuntimeException("stop failed");
			}
			super.stop();
		}
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			// CameraView.onResume catches this and reports it to the host as UNKNOWN.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Before
	public void setUp() {
		Recorder.sFailStop = false;
		// Clears files left by earlier tests, so the counts of saved files start at zero.
		File[] left = cameraDirectory().listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
		cameraDirectory().mkdirs();
		// The front camera mounted at 270 ends up with a display orientation of 90 at rotation 0.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowMediaStore.setStubBitmapForThumbnails(mThumbnail);
	}

	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
		// Without a profile for this id, CamcorderProfile.get in CameraView.record would find
		// nothing to record with.
		ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile
				.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
	}

	/** Starts the camera screen, as the launcher does, and lets the system show the preview. */
	static CameraActivity startCamera() {
		// setup drives the activity through create, start and resume.
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		showPreview(activity);
		return activity;
	}

	static void showPreview(Activity activity) {
		idle();
		ViewGroup cameraView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.camera)).getChildAt(0);
		ShadowSurfaceView surface = Shadow.extract((SurfaceView) cameraView.getChildAt(0));
		// Robolectric makes no real surface, so the test emits surfaceChanged itself; it reaches
		// SurfacePreviewStrategy and starts the preview at a portrait 480x640 size.
		surface.getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's camera folder, fixed when the fragment's class loads. */
	public static File cameraDirectory() {
		// Read by reflection from the fragment's static DIRECTORY field.
		return new File((String) ReflectionHelpers.getStaticField(VelderixCameraFragment.class, "DIRECTORY"));
	}

	static int drawableId(Activity activity, int viewId) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	private Bitmap thumbnail(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.last_pic)).getDrawable()).getBitmap();
	}

	@Test
	public void takesAPhotoIntoTheCameraFolder() throws Exception {
		Camera front = Camera.open(1);
		Camera.Parameters params = front.getParameters();
		// The picture size is set on camera 1, the front camera that the screen opens first,
		// before the screen starts.
		params.setPictureSize(3264, 2448);
		front.setParameters(params);
		front.release();
		CameraActivity activity = startCamera();
		// The saved JPEG is 64 px wide, so the quarter-size bitmap used for the animation is 16 px
		// wide.
		activity.findViewById(R.id.take_pic).performClick();
		assertTrue(activity.findViewById(R.id.image_animation).getAnimation() instanceof TranslateAnimation);
		// An 8 MP picture slides out at a quarter of its size.
		assertEquals(16, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_animation)).getDrawable())
				.getBitmap().getWidth());
		// Advances 600 ms of main-looper time so the work delayed after the shot has run before
		// the folder and the thumbnail are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		File[] photos = cameraDirectory().listFiles();
		assertEquals(1, photos.length);
		assertArrayEquals(JPEG, Files.readAllBytes(photos[0].toPath()));
		assertSame(mThumbnail, thumbnail(activity));
		assertTrue(activity.findViewById(R.id.take_pic).isEnabled());
		// A second shot in the same second gets a name of its own.
		activity.findViewById(R.id.take_pic).performClick();
		assertEquals(2, cameraDirectory().list().length);
	}

	@Test
	public void showsTheFrontCameraAndTheNewestPhoto() throws Exception {
		FullScreenActivityTest.addImage();

		CameraActivity activity = startCamera();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof VelderixCameraFragment);
		ViewGroup cameraView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.camera)).getChildAt(0);
		View preview = cameraView.getChildAt(0);
		// Full bleed: the preview covers the whole view, cropped where the shapes differ.
		assertTrue(preview.getWidth() >= cameraView.getWidth() && preview.getHeight() >= cameraView.getHeight());
		assertTrue(preview.getWidth() > cameraView.getWidth() || preview.getHeight() > cameraView.getHeight());
		// Id 1 is the front camera from setUp, so the screen starts on the front camera.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertSame(mThumbnail, thumbnail(activity));
	}

	@Test
	public void aFragmentRestoredFromItsArgumentsKeepsTheFrontCamera() {
		CameraActivity activity = startCamera();
		// The system recreates a fragment through its public constructor and its saved arguments.
		Fragment restored = Fragment.instantiate(activity, VelderixCameraFragment.class.getName(),
				VelderixCameraFragment.newInstance(true).getArguments());
		activity.getFragmentManager().beginTransaction().replace(R.id.container, restored).commit();
		idle();
		// The flash button is off for the front camera, which shows the restored fragment kept
		// that choice.
		assertFalse(activity.findViewById(R.id.flash_on_off).isEnabled());
	}

	@Test
	public void timerCountsDownThenTakesThePhoto() {
		CameraActivity activity = startCamera();
		activity.findViewById(R.id.timer).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Picking a timer choice closes the popup; reopening it shows that choice in pink and the
		// zero choice in white.
		popup.getContentView().findViewById(R.id.menu_pop_up_order).performClick();
		assertFalse(popup.isShowing());
		activity.findViewById(R.id.timer).performClick();
		int pink = activity.getResources().getColor(R.color.pink);
		assertEquals(pink, ((TextView) popup.getContentView().findViewById(R.id.menu_pop_up_order)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.white),
				((TextView) popup.getContentView().findViewById(R.id.menu_pop_up_zero)).getCurrentTextColor());
		popup.dismiss();

		activity.findViewById(R.id.take_pic).performClick();
		// After 2 s the countdown shows 2 and nothing is saved yet; 3 s more and it has hidden
		// itself and one photo exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TextView countdown = activity.findViewById(R.id.timer_value);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		assertEquals("2", countdown.getText().toString());
		assertEquals(0, cameraDirectory().list().length);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, countdown.getVisibility());
		assertEquals(1, cameraDirectory().list().length);
	}

	@Test
	public void volumeKeyPressesTheShutter() {
		CameraActivity activity = startCamera();
		// true means the screen consumed the key, and one photo is saved at once.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(1, cameraDirectory().list().length);
	}

	@Test
	public void flashLightsTheCaptureOnTheBackCamera() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Camera back = Camera.open(0);
		Camera.Parameters params = back.getParameters();
		// Raw parameter keys give the back camera a flash mode of off and supported modes of off,
		// on and torch.
		params.set("flash-mode", Camera.Parameters.FLASH_MODE_OFF);
		params.set("flash-mode-values", "off,on,torch");
		back.setParameters(params);
		back.release();

		CameraActivity activity = startCamera();
		// Flash is off on the front camera; after switching, the new preview needs its own surface
		// event before the button is enabled.
		assertFalse(activity.findViewById(R.id.flash_on_off).isEnabled());
		activity.findViewById(R.id.switch_camera).performClick();
		showPreview(activity);
		assertTrue(activity.findViewById(R.id.flash_on_off).isEnabled());
		activity.findViewById(R.id.flash_on_off).performClick();
		assertEquals(R.drawable.flash_on, drawableId(activity, R.id.flash_on_off));
		activity.findViewById(R.id.take_pic).performClick();
		// The flash-on button puts the camera in torch mode, which is in force at capture.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, JpegCamera.sFlashAtCapture);
		// params is the test's own copy, so the camera's later changes do not reach it.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
		activity.findViewById(R.id.flash_on_off).performClick();
		assertEquals(R.drawable.flash_off, drawableId(activity, R.id.flash_on_off));
	}

	@Test
	public void switchSwapsTheCamerasAndHidesWithOne() {
		CameraActivity activity = startCamera();
		assertEquals(R.drawable.camera_flip_right, drawableId(activity, R.id.switch_camera));
		activity.findViewById(R.id.switch_camera).performClick();
		idle();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(R.drawable.camera_flip_left, drawableId(activity, R.id.switch_camera));

		// With only one camera registered, the switch button is hidden.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		assertEquals(View.GONE, startCamera().findViewById(R.id.switch_camera).getVisibility());
	}

	@Test
	public void recordsAVideoAndShowsItsThumbnail() {
		CameraActivity activity = startCamera();
		activity.findViewById(R.id.switch_mode).performClick();
		assertEquals(R.drawable.shutter_video, drawableId(activity, R.id.take_pic));
		activity.findViewById(R.id.take_pic).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Recorder.sLatest.getState());
		// The recording goes into the camera folder under the name from getVideoPath.
		assertTrue(Recorder.sLatest.getOutputPath().startsWith(cameraDirectory().getPath()));
		assertEquals(R.drawable.shutter_sq, drawableId(activity, R.id.take_pic));
		Chronometer chronometer = activity.findViewById(R.id.video_chronometer);
		assertEquals(View.VISIBLE, chronometer.getVisibility());

		activity.findViewById(R.id.take_pic).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.sLatest.getState());
		assertEquals(View.GONE, chronometer.getVisibility());
		assertEquals(R.drawable.shutter_video, drawableId(activity, R.id.take_pic));
		assertSame(mThumbnail, thumbnail(activity));
	}

	@Test
	public void recorderLimitStopsItAndABrokenRecordingIsDeleted() throws Exception {
		CameraActivity activity = startCamera();
		activity.findViewById(R.id.switch_mode).performClick();
		activity.findViewById(R.id.take_pic).performClick();
		// The max-duration info, delivered through the listener set in record, stops and frees the
		// recorder and resets the shutter.
		Recorder.sLatest.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.sLatest.getState());
		assertEquals(R.drawable.shutter_video, drawableId(activity, R.id.take_pic));

		Recorder.sFailStop = true;
		activity.findViewById(R.id.take_pic).performClick();
		File video = new File(Recorder.sLatest.getOutputPath());
		// The output file is created by hand so the test can see it deleted after the failed stop.
		assertTrue(video.createNewFile());
		activity.findViewById(R.id.take_pic).performClick();
		assertFalse(video.exists());
		assertEquals("Not able to capture media.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shutter_video, drawableId(activity, R.id.take_pic));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatCannotOpenShowsAToast() {
		Robolectric.buildActivity(CameraActivity.class).setup();
		assertEquals("Sorry, but you cannot use the camera now!", ShadowToast.getTextOfLatestToast());
	}
}
