/*
 * Drives the Facebook SDK session for login and sharing through one shared instance. doLogin
 * reuses an open session, or opens one from a saved token or an interactive login, and the stored
 * purpose code then decides in doTask whether to fetch the profile, fetch friends or tell the
 * caller it may share. Sharing re-enters through publish, which checks publish permission before
 * posting a link or a local photo or video, or before opening a feed dialog. Because mPurpose and
 * mDialog are fields of the single instance, each doLogin replaces the purpose and dialog that
 * later callbacks and publish act on.
 */
package com.velderix.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.velderix.VelderixUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMainWork {

	/**
	 * Publish permission that publish requests before any post is made.
	 */
	private static final List<String> POST_PERMISSIONS = Arrays
			.asList("publish_actions");
	public static List<String> READ_PERMISSIONS = Arrays.asList(
			"public_profile", "user_friends");
	private Context mContext;
	private FacebookCallback mInterface;
	private String mAppId = "";
	private static final String TAG="FacebookMainWork";
	/**
	 * Receives session state changes from both ways of opening a session in doLogin.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private FacebookBean mBean;
	private int mPurpose;
	private static FacebookMainWork sFbMainWork;
	private ProgressDialog mDialog;
	private String mAccessTokenString;

	public FacebookMainWork() {

	}

	

	private FacebookMainWork(Context context, FacebookCallback callBack,
			String appId) {
		mContext = context;
		mInterface = callBack;
		mAppId = appId;
		mBean = new FacebookBean();
	}

	/**
	 * The first call fixes the callback and app id; later calls only swap in the new context.
	 */
	public static FacebookMainWork getInstance(Context context, FacebookCallback callback,
			String appId) {

		if (sFbMainWork == null) {
			sFbMainWork = new FacebookMainWork(context, callback, appId);
		}
		sFbMainWork.mContext=context;
		return sFbMainWork;
	}

	public void doLogin(int purpose, ProgressDialog dialog) {
		mPurpose = purpose;
		mDialog = dialog;
		Session session = Session.getActiveSession();
		// With a session already open, no status callback will fire, so the purpose is handled
		// directly here.
		if (session != null && session.isOpened()) {
			if (mPurpose == FacebookConstants.FB_LOGIN) {
				mAccessTokenString = session.getAccessToken();
				if (mAccessTokenString != null) {
					// The token is saved so a later doLogin can reopen the session without an
					// interactive login.
					PreferenceManager
							.getDefaultSharedPreferences(mContext)
							.edit()
							.putString(
									FacebookConstants.FB_ACCESS_TOKEN_PREF_KEY,
									mAccessTokenString).commit();

				}
				getDataFromFb(session);
			} else if (mPurpose == FacebookConstants.FB_SHARE_IMAGE_SD) {
				// SD purposes go straight to the caller, matching what doTask would do for them.
				mInterface.FbreadyToShare(FacebookConstants.FB_SHARE_IMAGE_SD);
			} else if (mPurpose == FacebookConstants.FB_SHARE_VID_SD) {
				mInterface.FbreadyToShare(FacebookConstants.FB_SHARE_VID_SD);
			} else {
				doTask(session);
			}

		} else {
			// With no open session, an empty saved token means an interactive login, which needs
			// mContext to be an Activity; otherwise the session is rebuilt from the token.
			String access = PreferenceManager.getDefaultSharedPreferences(
					mContext).getString(
					FacebookConstants.FB_ACCESS_TOKEN_PREF_KEY, "");
			if (access.isEmpty()) {
				Session.openActiveSession((Activity) mContext, true,
						statusCallback);
			} else {
				Session.openActiveSessionWithAccessToken(
						mContext,
						AccessToken.createFromExistingAccessToken(access, null,
								null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
								null), statusCallback);
			}

		}
	}

	/**
	 * Requests the profile asynchronously and fills mBean, which is the same object on every
	 * login, so a field missing from a new response keeps the value from an earlier one.
	 */
	private void getDataFromFb(Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				// The dialog is dismissed even when no user comes back, and in that case the
				// caller gets no callback at all.
				VelderixUtils.dismissDialog(mDialog);
				if (user != null) {
					if (mAccessTokenString != null) {
						mBean.setAccessToken(mAccessTokenString);
					}
					if (user.getUsername() != null
							&& !user.getUsername().equals(null))
						mBean.setUserName(user.getUsername());
					if (user.getFirstName() != null
							&& !user.getFirstName().equals(null))
						mBean.setFirstName(user.getFirstName());
					if (user.getLastName() != null
							&& !user.getLastName().equals(null))
						mBean.setLastName(user.getLastName());
					if (user.getBirthday() != null
							&& !user.getBirthday().equals(null))
						mBean.setUserBday(user.getBirthday());
					// Gender is read from the raw property map rather than a typed getter.
					if (user.asMap().get("gender") != null)
						mBean.setUserSex(user.asMap().get("gender").toString());
					if (user.getProperty("email") != null
							&& !user.getProperty("email").equals(null))
						mBean.setEmailId(user.getProperty("email").toString());
					if (user.getId() != null && !user.getId().equals(null)) {
						mBean.setUserID(user.getId());
						mBean.setProfilePic("http://graph.facebook.com/"
								+ user.getId() + "/picture?type=large");
					}
					mInterface.FbafterLogin(mBean);
				}
			}
		}).executeAsync();

	}

	/**
	 * An exception is reported through fbErrorOccured, with a fixed message when it has none; an
	 * opened session runs doTask; all other states are ignored.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if (exception != null) {
				VelderixUtils.dismissDialog(mDialog);
				String errMsg = exception.getLocalizedMessage();
				if (errMsg == null) {
					errMsg = "Exception occured on Session.StatusCallback";
				}
				mInterface.fbErrorOccured(errMsg);
			} else if (session.isOpened()) {
				VelderixUtils.dismissDialog(mDialog);
				doTask(session);
			}
		}

	}

	private void doTask(Session session) {
		switch (mPurpose) {

		// On this path the token is kept for the bean but, unlike in doLogin, it is not written to
		// preferences.
		case FacebookConstants.FB_LOGIN:
			mAccessTokenString = session.getAccessToken();
			getDataFromFb(session);
			break;

		case FacebookConstants.FB_SHARE_IMAGE_URL:
			mInterface.FbreadyToShare(FacebookConstants.FB_SHARE_IMAGE_URL);
			break;
		case FacebookConstants.FB_SHARE_VID_URL:
			mInterface.FbreadyToShare(FacebookConstants.FB_SHARE_VID_URL);
			break;
		case FacebookConstants.FB_SHARE_IMAGE_SD:
			mInterface.FbreadyToShare(FacebookConstants.FB_SHARE_IMAGE_SD);
			break;
		case FacebookConstants.FB_SHARE_VID_SD:
			mInterface.FbreadyToShare(FacebookConstants.FB_SHARE_VID_SD);
			break;
		case FacebookConstants.FB_SHARE_TEXT:
			mInterface.FbreadyToShare(FacebookConstants.FB_SHARE_TEXT);
			break;
		case FacebookConstants.FB_FREINDS:
			getFacebookFreinds(session);
			break;
		// Any code outside 100 to 106 is reported to the caller as an error.
		default:
			mInterface.fbErrorOccured("Invalid purpose code");
			break;
		}
	}

	/**
	 * If user_friends is missing, the method only asks for it and returns, so no friend request is
	 * sent on that call.
	 */
	private void getFacebookFreinds(Session s) {
		List<String> permissions = s.getPermissions();

		if (!isSubsetOf(Arrays.asList("user_friends"), permissions)) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					(Activity) mContext, Arrays.asList("user_friends"));
			s.requestNewReadPermissions(newPermissionsRequest);

		} else {
			Request req = Request.newMyFriendsRequest(s,
					new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> users,
								Response response) {
							Log.e(TAG, "got Freinds");
							mInterface.gotFacebookFriends(users);
						}

					});
			req.executeAsync();
		}
	}

	/**
	 * Returns true when every element of subset is in superset, so an empty subset always passes;
	 * for example publish_actions against public_profile alone returns false.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This function acts as a decider for sharing sd card content or passive
	 * content
	 */
	public void publish(Bundle bundle, boolean isDialogVisible, String path) {
		Session session = Session.getActiveSession();
		VelderixUtils.dismissDialog(mDialog);
		if (session != null) {
			List<String> permissions = session.getPermissions();
			// Without publish permission the method only asks for it and returns, so the content
			// is not posted on that call.
			if (!isSubsetOf(POST_PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						(Activity) mContext, POST_PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);

			} else if (mPurpose == FacebookConstants.FB_SHARE_IMAGE_URL
					|| mPurpose == FacebookConstants.FB_SHARE_VID_URL) {
				if (!isDialogVisible) {
					shareLinkWithoutDialog(session, bundle);
				} else {
					shareLinkWithDialog(session, bundle);
				}
			} else if (mPurpose == FacebookConstants.FB_SHARE_IMAGE_SD
					|| mPurpose == FacebookConstants.FB_SHARE_VID_SD) {
				shareMediaSd(bundle, session, path);
			}else{
				shareLinkWithDialog(session, null);
			}
		}
	}

	private void shareText(Session s){
		
	}
	/**
	 * Only the image SD purpose posts to me/photos; every other purpose posts to me/videos.
	 */
	private void shareMediaSd(Bundle bundle, Session session, String path) {
		String graphPath;
		if (mPurpose == FacebookConstants.FB_SHARE_IMAGE_SD) {
			graphPath = "me/photos";
		} else {
			graphPath = "me/videos";
		}
		// The file is opened read-only and put into the bundle under its own name, so the bundle
		// must not be null.
		File file = new File(path);
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY);
			bundle.putParcelable(file.getName(), pfd);

			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response != null) {
						if (response.getGraphObject() != null) {
							JSONObject graphResponse = response.getGraphObject()
									.getInnerJSONObject();
							try {
								graphResponse.getString("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						FacebookRequestError error = response.getError();
						// Success shows a toast, while a request error goes to the caller through
						// fbErrorOccured.
						if (error == null) {
							try {
								Toast.makeText(mContext.getApplicationContext(),
										"Your post has been shared.",
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mInterface.fbErrorOccured(error.getErrorMessage());
						}
					}
				}
			};

			Request request = new Request(session, graphPath, bundle,
					HttpMethod.POST, callback);
			request.executeAsync();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mInterface.fbErrorOccured("File not found while sharing, check your file path.");
		}
	}

	/**
	 * Builds the feed dialog from Session.getActiveSession() rather than from the session
	 * argument, and tells the user the outcome only by toast.
	 */
	private void shareLinkWithDialog(Session session, Bundle param) {
		WebDialog dialog = new WebDialog.FeedDialogBuilder(mContext,
				Session.getActiveSession(), param)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							final String postId = values.getString("post_id");
							// A completion without post_id means the user closed the dialog, so it
							// is shown as cancelled.
							if (postId != null) {
								Toast.makeText(mContext, "Your post has been shared.",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext.getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							Toast.makeText(mContext.getApplicationContext(),
									"Publish cancelled", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext.getApplicationContext(),
									"Error posting story", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}).build();
		dialog.show();

	}

	/**
	 * Posts the parameters to me/feed on an async task and shows the error message or a success
	 * toast, dismissing the progress dialog in both cases.
	 */
	private void shareLinkWithoutDialog(Session session, Bundle postParams) {
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response != null) {
					if (response.getGraphObject() != null) {
						JSONObject graphResponse = response.getGraphObject()
								.getInnerJSONObject();
						try {
							graphResponse.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					FacebookRequestError error = response.getError();
					if (error != null) {
						VelderixUtils.dismissDialog(mDialog);
						Toast.makeText(mContext.getApplicationContext(),
								error.getErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					} else {
						VelderixUtils.dismissDialog(mDialog);
						Toast.makeText(mContext.getApplicationContext(),
								"Your post has been shared.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		Request request = new Request(session, "me/feed", postParams,
				HttpMethod.POST, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

}
