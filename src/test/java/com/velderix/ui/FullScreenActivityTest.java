/*
 * Opens FullScreenActivity on media rows inserted through the app's content resolver and checks
 * what it shows and how its share sheet sends the file. addMedia writes a file into the camera
 * folder and registers it, open launches the activity with the row's URI as a string extra, and
 * install fakes an app that answers ACTION_SEND for a MIME type. setUp stubs Robolectric's
 * media-store thumbnails with one bitmap, so the video test can compare by identity.
 */
package com.velderix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.velderix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
	/**
	 * Held only to run CameraActivityTest's setup before each test.
	 */
	private final CameraActivityTest mDevice = new CameraActivityTest();
	/**
	 * An 8x8 bitmap; ShadowMediaStore hands back this same instance as every thumbnail, which
	 * showsAVideoThumbnail checks with assertSame.
	 */
	private final Bitmap mThumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		mDevice.setUp();
		ShadowMediaStore.setStubBitmapForThumbnails(mThumbnail);
	}

	/** A file in the camera folder, registered in the media store as a device's camera app does. */
	static Uri addMedia(Uri table, String name, String mimeType) throws Exception {
		// The file always holds CameraActivityTest.JPEG's bytes, even when named and typed as
		// video; the inserted row records its path and MIME type, and the resolver returns that
		// row's URI.
		File file = new File(CameraActivityTest.cameraDirectory(), name);
		Files.write(file.toPath(), CameraActivityTest.JPEG);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	public static FullScreenActivity open(String extra, Uri uri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class);
		// The URI travels as a string under the given key (pic_uri or vid_uri); setup() runs the
		// activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(FullScreenActivity.class, intent.putExtra(extra, uri.toString())).setup().get();
	}

	public static Uri addImage() throws Exception {
		return addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", "image/jpeg");
	}

	static void install(String action, String type, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		// The activity name is the package plus ".Compose"; the package is also set on
		// applicationInfo, and the ResolveInfo is registered for an intent with only this action
		// and MIME type.
		info.activityInfo.name = packageName + ".Compose";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(action).setType(type), info);
	}

	@Test
	public void showsAnImageAndItsShareSheet() throws Exception {
		Uri image = addImage();
		FullScreenActivity activity = open("pic_uri", image);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.full_image)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		assertEquals(48, shown.getHeight());
		// A photo far larger than the 320x470 screen is decoded at the largest fraction that still covers it.
		ImageIO.write(new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(CameraActivityTest.cameraDirectory(), "IMG_1.jpg"));
		ImageView large = open("pic_uri", image).findViewById(R.id.full_image);
		// ImageIO overwrote IMG_1.jpg, so the same row now points to a 2000x2000 photo; 2000/4 =
		// 500 still covers 470, while 2000/5 = 400 would not, so the decoded width is 500.
		assertEquals(500, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());

		View sheet = activity.findViewById(R.id.share_action_sheet);
		activity.findViewById(R.id.share).performClick();
		assertEquals(View.VISIBLE, sheet.getVisibility());
		// While the share sheet is open the close button is disabled; back hides the sheet without
		// finishing, and only then does cross finish the activity.
		assertFalse(activity.findViewById(R.id.cross).isEnabled());
		activity.onBackPressed();
		assertEquals(View.GONE, sheet.getVisibility());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.cross).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsAVideoThumbnail() throws Exception {
		Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_1.mp4", "video/mp4");
		ImageView full = open("vid_uri", video).findViewById(R.id.full_image);
		// For a video the view shows the store's thumbnail, the very bitmap stubbed in setUp,
		// center-cropped.
		assertSame(mThumbnail, ((BitmapDrawable) full.getDrawable()).getBitmap());
		assertEquals(ImageView.ScaleType.CENTER_CROP, full.getScaleType());
	}

	@Test
	public void emailsTheImageThroughGmailOrSaysItCannot() throws Exception {
		Uri image = addImage();
		FullScreenActivity activity = open("pic_uri", image);
		activity.findViewById(R.id.share).performClick();
		activity.findViewById(R.id.email).performClick();
		// With no app answering ACTION_SEND for images, choosing email only shows a toast and
		// starts nothing.
		assertEquals("Can't send your file", ShadowToast.getTextOfLatestToast());

		install(Intent.ACTION_SEND, "image/*", "com.google.android.gm");
		activity.findViewById(R.id.share).performClick();
		activity.findViewById(R.id.email).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.google.android.gm", sent.getPackage());
		assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sendsAVideoByMms() throws Exception {
		Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_1.mp4", "video/mp4");
		FullScreenActivity activity = open("vid_uri", video);
		activity.findViewById(R.id.share).performClick();
		// With no ACTION_SEND handler for video, MMS starts the compose component named by class
		// directly, still with the video as EXTRA_STREAM.
		activity.findViewById(R.id.mms).performClick();
		Intent compose = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.mms.ui.ComposeMessageActivity", compose.getComponent().getClassName());
		assertEquals(video, compose.getParcelableExtra(Intent.EXTRA_STREAM));

		install(Intent.ACTION_SEND, "video/*", "com.android.mms");
		activity.findViewById(R.id.share).performClick();
		activity.findViewById(R.id.mms).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.mms", sent.getPackage());
		assertEquals(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
