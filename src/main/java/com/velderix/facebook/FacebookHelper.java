/*
 * Front end for Facebook login and sharing that forwards to the shared FacebookMainWork instance,
 * plus a static helper that computes the app's signing key hash. A caller is expected to call
 * login with a purpose code first and share afterwards, because share relies on the purpose that
 * the last login stored.
 */
package com.velderix.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookHelper {

	private Context mContext;
	private int mPurpose;
	private FacebookMainWork mFacebookMain;
	private ProgressDialog mDialog;

	public FacebookHelper(Context context, FacebookCallback callBack,
			String appId) {
		mContext = context;
		// The worker is a singleton, so only the first helper's callback and app id are kept,
		// while each new helper replaces the stored context.
		mFacebookMain = FacebookMainWork.getInstance(mContext, callBack, appId);
	}

	/**
	 * @param purpose
	 *            FacebookConstants include following 1.FacebookConstants.FB_LOGIN
	 *             2.FacebookConstants.FB_SHARE_IMAGE_URL
     *             3.FacebookConstants.FB_SHARE_VID_URL
     *             4.FacebookConstants.FB_SHARE_IMAGE_SD
     *             5.FacebookConstants.FB_SHARE_VID_SD
     *             6.FacebookConstants.FB_SHARE_TEXT
	 */
	public void login(int purpose) {
		// The progress dialog is created only for FB_LOGIN; for other purposes mDialog keeps
		// whatever an earlier login assigned, and that value is passed on.
		mPurpose = purpose;
		if(mPurpose == FacebookConstants.FB_LOGIN){
		 mDialog = ProgressDialog.show(mContext, "",
				"Signing in...");
		} 
		mFacebookMain.doLogin(mPurpose, mDialog);
	}

	/**
	 * The bundle and path are used according to the purpose given to the last login call, for
	 * example the file path only for the SD purposes.
	 */
	public void share(Bundle bundle, boolean withDialog, String path) {
		mFacebookMain.publish(bundle, withDialog, path);
	}

	/**
	 * This function calculates the key hash of the app's signing certificates
	 */
	public static String getMDF(Context context) {
		String keyHash = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);

			// Each signature overwrites keyHash, so only the last one's hash is returned, though
			// every one is logged.
			for (Signature data : info.signatures) {
				// "SHA" selects SHA-1, and the digest is Base64 encoded for display and return.
				MessageDigest digest = MessageDigest.getInstance("SHA");
				digest.update(data.toByteArray());
				keyHash = Base64.encodeToString(digest.digest(), Base64.DEFAULT);
				Log.d("KeyHash for facebook:", keyHash);
			}

		} catch (PackageManager.NameNotFoundException e) {
			// On failure a readable message is returned in place of a hash, so callers cannot tell
			// the two apart by type.
			keyHash = "given package, application, or component name cannot be found.";
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			keyHash = "no such algorithm";
			e.printStackTrace();
		}
		return keyHash;
	}

}
