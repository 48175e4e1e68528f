package com.velderix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velderix.R;
import com.velderix.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {
	static final byte[] JPEG = jpeg();
	private final Bitmap mThumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	/** The device's camera, delivering its own JPEG and noting the flash mode of each capture. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		static String sFlashAtCapture;
		@RealObject Camera mReal;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			sFlashAtCapture = getParameters().getFlashMode();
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

	@Before
	public void setUp() {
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
	}

	/** Starts the camera screen, as the launcher does, and lets the system show the preview. */
	static CameraActivity startCamera() {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		showPreview(activity);
		return activity;
	}

	static void showPreview(Activity activity) {
		idle();
		ViewGroup cameraView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.camera)).getChildAt(0);
		ShadowSurfaceView surface = Shadow.extract((SurfaceView) cameraView.getChildAt(0));
		surface.getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File cameraDirectory() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
	}

	private Bitmap thumbnail(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.last_pic)).getDrawable()).getBitmap();
	}

	@Test
	public void takesAPhotoIntoTheCameraFolder() throws Exception {
		CameraActivity activity = startCamera();
		activity.findViewById(R.id.take_pic).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		File[] photos = cameraDirectory().listFiles();
		assertEquals(1, photos.length);
		assertArrayEquals(JPEG, Files.readAllBytes(photos[0].toPath()));
		assertSame(mThumbnail, thumbnail(activity));
		assertTrue(activity.findViewById(R.id.take_pic).isEnabled());
	}
}
