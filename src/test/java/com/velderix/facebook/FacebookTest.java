/*
 * Robolectric tests of Facebook sharing and login against a fake Graph API: FakeGraph records each
 * sent request in SENT and answers paths from ANSWERS. setUp reuses the camera test's setup so the
 * camera folder and media store exist, makes SDK tasks run inline, and clears FacebookMainWork's
 * static instance; signOut closes any session a test opened. The test class is itself the
 * FacebookCallback, so every callback appends to mResults in call order, and tests read results by
 * position.
 */
package com.velderix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.velderix.R;
import com.velderix.stubs.FakeGraph;
import com.velderix.ui.CameraActivityTest;
import com.velderix.ui.FullScreenActivity;
import com.velderix.ui.FullScreenActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest implements FacebookCallback {
	private final List<Object> mResults = new ArrayList<>();

	@Before
	public void setUp() {
		new CameraActivityTest().setUp();
		FakeGraph.install();
		// SDK tasks handed to this executor run at once on the calling thread.
		Settings.setExecutor(Runnable::run);
		// The helper keeps one instance in a static field; clearing it stops one test's state from
		// leaking into the next.
		ReflectionHelpers.setStaticField(FacebookMainWork.class, "sFbMainWork", null);
	}

	@After
	public void signOut() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
	}

	/** The user signed in earlier: a session opened from a stored token with these permissions. */
	private static void signIn(Context context, String... permissions) {
		// Opening the session from an existing token means no login screen is shown; the listed
		// permissions decide what the helper may do.
		Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken(
				"token", null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, Arrays.asList(permissions)), null);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the request to path, sent from the SDK's background thread, and its callback. */
	private static String sentTo(String path) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, about five seconds in all. Once the request shows up
		// it waits 100 ms more and idles the main looper, so the response callback has run before
		// the caller asserts.
		for (int i = 0; i < 100; i++) {
			for (String request : FakeGraph.SENT) {
				// Requests are matched on their first line, which holds the method and the path.
				if (request.startsWith("POST " + path + "\n")) {
					Thread.sleep(100);
					idle();
					return request;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing sent to " + path + " in " + FakeGraph.SENT);
	}

	@Test
	public void withoutANetworkFacebookSharingSaysSo() throws Exception {
		// With no active network the click stops at the check and sends nothing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FullScreenActivity activity = FullScreenActivityTest.open("pic_uri", FullScreenActivityTest.addImage());
		activity.findViewById(R.id.fb).performClick();
		assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertTrue(FakeGraph.SENT.isEmpty());
	}

	@Test
	public void uploadsThePhotoToTheSignedInUsersPhotos() throws Exception {
		FakeGraph.ANSWERS.put("me/photos", "{\"id\":\"1\"}");
		FullScreenActivity activity = FullScreenActivityTest.open("pic_uri", FullScreenActivityTest.addImage());
		signIn(activity, "publish_actions");
		activity.findViewById(R.id.share).performClick();
		activity.findViewById(R.id.fb).performClick();
		assertTrue(ShadowToast.showedToast("Sharing started.."));
		idle();
		// The upload body carries the file name, the raw JPEG bytes and the caption. ISO-8859-1
		// maps each byte to exactly one char, so the bytes can be found as a substring.
		String upload = sentTo("me/photos");
		assertTrue(upload.contains("IMG_1.jpg"));
		assertTrue(upload.contains(new String(CameraActivityTest.JPEG, StandardCharsets.ISO_8859_1)));
		assertTrue(upload.contains("VeldeRix Share-Pic"));
		assertEquals("Your post has been shared.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingFileIsReported() throws Exception {
		FullScreenActivity activity = FullScreenActivityTest.open("pic_uri", FullScreenActivityTest.addImage());
		signIn(activity, "publish_actions");
		File photo = new File(CameraActivityTest.cameraDirectory(), "IMG_1.jpg");
		// The photo is removed after the screen has opened, so the failure shows up only when
		// sharing starts, as a log entry under fberror.
		assertTrue(photo.delete());
		activity.findViewById(R.id.fb).performClick();
		assertEquals("File not found while sharing, check your file path.",
				ShadowLog.getLogsForTag("fberror").get(0).msg);
	}

	private FacebookHelper helper() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		return new FacebookHelper(activity, this, "");
	}

	@Test
	public void loginHandsTheUserToFbafterLogin() {
		FakeGraph.ANSWERS.put("me", "{\"id\":\"42\",\"first_name\":\"Ada\",\"last_name\":\"Byron\","
				+ "\"gender\":\"female\",\"email\":\"ada@example.com\"}");
		FacebookHelper helper = helper();
		signIn(RuntimeEnvironment.getApplication());
		helper.login(FacebookConstants.FB_LOGIN);
		idle();
		// The first callback result is the bean built from the me answer.
		FacebookBean user = (FacebookBean) mResults.get(0);
		assertEquals("token", user.getAccessToken());
		assertEquals("Ada", user.getFirstName());
		assertEquals("female", user.getUserSex());
		assertEquals("ada@example.com", user.getEmailId());
		assertEquals("http://graph.facebook.com/42/picture?type=large", user.getProfilePic());
	}

	@Test
	public void eachPurposeReachesItsCallback() {
		FakeGraph.ANSWERS.put("me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Bob\"}]}");
		FacebookHelper helper = helper();
		signIn(RuntimeEnvironment.getApplication(), "user_friends");
		// The friends purpose delivers the friend list through gotFacebookFriends.
		helper.login(FacebookConstants.FB_FREINDS);
		idle();
		List<?> friends = (List<?>) mResults.get(0);
		assertEquals(1, friends.size());
		assertEquals("Bob", ((GraphUser) friends.get(0)).getName());
		// With a session already open, each share purpose is answered at once through
		// FbreadyToShare with that purpose, so the three results land at positions 1 to 3.
		helper.login(FacebookConstants.FB_SHARE_IMAGE_URL);
		helper.login(FacebookConstants.FB_SHARE_VID_URL);
		helper.login(FacebookConstants.FB_SHARE_TEXT);
		assertEquals(Arrays.asList(FacebookConstants.FB_SHARE_IMAGE_URL, FacebookConstants.FB_SHARE_VID_URL,
				FacebookConstants.FB_SHARE_TEXT), mResults.subList(1, 4));
	}

	@Test
	public void sharePostsALinkOrOpensTheFeedDialog() throws Exception {
		FakeGraph.ANSWERS.put("me/feed", "{\"id\":\"9\"}");
		FacebookHelper helper = helper();
		signIn(RuntimeEnvironment.getApplication(), "publish_actions");
		helper.login(FacebookConstants.FB_SHARE_IMAGE_URL);
		Bundle link = new Bundle();
		link.putString("link", "http://example.com/a.jpg");
		// With false the link is posted straight to me/feed as a form-encoded parameter; with true
		// the feed WebDialog opens instead.
		helper.share(link, false, "");
		idle();
		assertTrue(sentTo("me/feed").contains("link=http%3A%2F%2Fexample.com%2Fa.jpg"));
		assertEquals("Your post has been shared.", ShadowToast.getTextOfLatestToast());

		helper.share(link, true, "");
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
	}

	@Test
	public void keyHashIsTheBase64Sha1OfTheSignature() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Signature signature = new Signature("0a0b0c");
		PackageInfo info = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName());
		info.signatures = new Signature[] { signature };
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
		// Base64.DEFAULT adds a trailing newline, so getMDF must return the same
		// newline-terminated text.
		assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), FacebookHelper.getMDF(context));
	}

	@Override
	public void FbafterLogin(FacebookBean bean) {
		mResults.add(bean);
	}

	@Override
	public void fbErrorOccured(String msg) {
		// Errors are stored as prefixed strings, so a test that expects another result fails its
		// cast or comparison instead of passing.
		mResults.add("error: " + msg);
	}

	@Override
	public void gotFacebookFriends(List<GraphUser> freindsList) {
		mResults.add(freindsList);
	}

	@Override
	public void FbreadyToShare(int facebookPurpose) {
		mResults.add(facebookPurpose);
	}
}
